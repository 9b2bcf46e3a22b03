/*
 * Flattens subscriptions and pay-per-view orders into one RecyclerView list with two sections.
 * Each section is a title row followed by either an empty-state row, or a column label row plus
 * one row per entry. Callers set the data with setSubscriptions and setOrders, then must call
 * buildItems, which rebuilds the row list and notifies the view. Until buildItems runs, the
 * adapter reports zero rows. Each row's Item carries a view type that selects both the inflated
 * layout and how the shared OrderViewHolder binds it.
 */
package com.garlavo.app.core.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.app.core.AppResources;
import com.garlavo.app.core.helper.ViewHelper;
import com.garlavo.app.core.ui.widget.NLTextView;
import com.garlavo.engine.application.manager.DateManager;
import com.garlavo.services.bean.NLSOrder;
import com.garlavo.services.bean.NLSSubscription;

import java.util.ArrayList;
import java.util.List;

/**
 * Order history adapter, generate orders and subscriptions list items.
 */
public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.OrderViewHolder> {

    private LayoutInflater inflater;

    /**
     * Lists filled by the setters. They are null until a setter runs, and buildItems treats null
     * as empty.
     */
    private List<NLSOrder> orders;
    private List<NLSSubscription> subscriptions;
    /**
     * Flat row model read by getItemViewType, bindItem and getItemCount.
     */
    private List<Item> items;

    /**
     * View type ids. Each title, label and empty pair shares one layout, and the two entry types
     * share the content layout.
     */
    private final int subscriptionTitleType = 1;
    private final int subscriptionLabelType = 2;
    private final int subscriptionEmptyType = 3;
    private final int subscriptionItemType = 4;
    private final int orderTitleType = 5;
    private final int orderLabelType = 6;
    private final int orderEmptyType = 7;
    private final int orderItemType = 8;

    /**
     * Display pattern that both kinds of date are reformatted into.
     */
    private String dateFormat = "dd/MM/yyyy";

    public OrderHistoryAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Active subscriptions are listed before cancelled ones, and null or empty lists add nothing.
     * Changes show only after buildItems runs.
     */
    public void setSubscriptions(List<NLSSubscription> activeSubscriptions, List<NLSSubscription> cancelledSubscriptions) {
        this.subscriptions = new ArrayList<>();
        if (!isEmpty(activeSubscriptions)) {
            this.subscriptions.addAll(activeSubscriptions);
        }
        if (!isEmpty(cancelledSubscriptions)) {
            this.subscriptions.addAll(cancelledSubscriptions);
        }
    }

    public void setOrders(List<NLSOrder> ppvOrders) {
        this.orders = new ArrayList<>();
        if (!isEmpty(ppvOrders)) {
            this.orders.addAll(ppvOrders);
        }
    }

    /**
     * Example: two subscriptions and no orders give six rows: subscription title, label, two
     * subscription rows, order title and order empty row. Title and empty rows carry localization
     * keys, not display text.
     */
    public void buildItems() {
        items = new ArrayList<>();
        items.add(new Item(subscriptionTitleType, "nl.order.history.mysubscription"));
        if (isEmpty(subscriptions)) {
            items.add(new Item(subscriptionEmptyType, "nl.order.history.nosubscription"));
        } else {
            items.add(new Item(subscriptionLabelType));
            for (NLSSubscription subscription : subscriptions) {
                items.add(new Item(subscription));
            }
        }
        items.add(new Item(orderTitleType, "nl.order.history.myvideos"));
        if (isEmpty(orders)) {
            items.add(new Item(orderEmptyType, "nl.oder.history.noppv"));
        } else {
            items.add(new Item(orderLabelType));
            for (NLSOrder order : orders) {
                items.add(new Item(order));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Any type other than title, empty or label falls through to the content layout, which serves
     * both order and subscription rows.
     */
    public OrderViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == subscriptionTitleType || viewType == orderTitleType) {
            return new OrderViewHolder(inflater.inflate(AppResources.Layout.item_order_history_title, parent, false));
        } else if (viewType == subscriptionEmptyType || viewType == orderEmptyType) {
            return new OrderViewHolder(inflater.inflate(AppResources.Layout.item_order_history_empty, parent, false));
        } else if (viewType == subscriptionLabelType || viewType == orderLabelType) {
            return new OrderViewHolder(inflater.inflate(AppResources.Layout.item_order_history_label, parent, false));
        } else {
            return new OrderViewHolder(inflater.inflate(AppResources.Layout.item_order_history_content, parent, false));
        }
    }

    public void bindItem(OrderViewHolder holder, int position) {
        // The dispatch by view type mirrors inflateViewHolder, so each binder runs on the layout
        // that holds its views.
        if (getItemViewType(position) == subscriptionTitleType || getItemViewType(position) == orderTitleType) {
            holder.setTitle(items.get(position).getTitle());
        } else if (getItemViewType(position) == subscriptionLabelType || getItemViewType(position) == orderLabelType) {
            holder.bindLabels();
        } else if (getItemViewType(position) == subscriptionEmptyType || getItemViewType(position) == orderEmptyType) {
            holder.setEmptyText(items.get(position).getTitle());
        } else if (getItemViewType(position) == subscriptionItemType) {
            holder.bindSubscription(items.get(position).getSubscription());
        } else if (getItemViewType(position) == orderItemType) {
            holder.bindOrder(items.get(position).getOrder());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // Before buildItems the list is null, so the adapter shows nothing.
        return items == null ? 0 : items.size();
    }

    private boolean isEmpty(List list) {
        return list == null || list.size() == 0;
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {

        private NLTextView titleView;
        private NLTextView nameView;
        private NLTextView activeView;
        private NLTextView emptyView;
        private NLTextView dateView;

        /**
         * All five views are looked up in every layout. Those a layout lacks stay null, and the
         * ViewHelper setters skip them.
         */
        public OrderViewHolder(View itemView) {
            super(itemView);
            nameView = (NLTextView) itemView.findViewById(AppResources.Id.item_order_name);
            activeView = (NLTextView) itemView.findViewById(AppResources.Id.item_order_active);
            dateView = (NLTextView) itemView.findViewById(AppResources.Id.item_order_create_date);
            titleView = (NLTextView) itemView.findViewById(AppResources.Id.item_order_title);
            emptyView = (NLTextView) itemView.findViewById(AppResources.Id.item_order_empty);
        }

        public void bindOrder(NLSOrder order) {
            ViewHelper.setText(nameView, order.getDescription());
            // Order rows show active or not from the order itself, whereas subscription rows
            // always show active.
            ViewHelper.setLocalizedText(activeView, order.isActive() ? "nl.order.history.active.yes" : "nl.order.history.active.no");
            // Purchase dates are parsed as timestamps with milliseconds, while billed dates are
            // parsed as plain dates; both print as day/month/year.
            ViewHelper.setText(dateView, DateManager.DateUtils.reformatDate(order.getPurchaseDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS", dateFormat));
        }

        public void bindSubscription(NLSSubscription subscription) {
            ViewHelper.setText(nameView, subscription.getName());
            ViewHelper.setLocalizedText(activeView, "nl.order.history.active.yes");
            ViewHelper.setText(dateView, DateManager.DateUtils.reformatDate(subscription.getBilledDate(), "yyyy-MM-dd", dateFormat));
        }

        public void setTitle(String title) {
            ViewHelper.setLocalizedText(titleView, title);
        }

        public void setEmptyText(String emptyText) {
            ViewHelper.setLocalizedText(emptyView, emptyText);
        }

        /**
         * Reuses the name, active and date views to show localized column headings. These are
         * called directly rather than through ViewHelper, so the label layout must contain all
         * three views.
         */
        public void bindLabels() {
            dateView.setLocalizationText("nl.order.history.create.date");
            nameView.setLocalizationText("nl.order.history.name");
            activeView.setLocalizationText("nl.order.history.active");
        }
    }

    /**
     * Row model. Title, label and empty rows set their type explicitly, while the order and
     * subscription constructors pick the entry type themselves.
     */
    private class Item {

        private String title;
        private int type;
        private NLSOrder order;
        private NLSSubscription subscription;

        public Item(int type, String title) {
            this.title = title;
            this.type = type;
        }

        public Item(int type) {
            this.type = type;
        }

        public Item(NLSOrder order) {
            this.order = order;
            this.type = orderItemType;
        }

        public Item(NLSSubscription subscription) {
            this.subscription = subscription;
            this.type = subscriptionItemType;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public NLSOrder getOrder() {
            return order;
        }

        public NLSSubscription getSubscription() {
            return subscription;
        }
    }
}
