/*
 * Horizontal bottom menu that builds one child view per MenuElement and keeps at most one item
 * selected. setMenu rebuilds the children, storing each BottomMenuItemHolder in its view's tag.
 * setSelection uses those tags to repaint the selected state by index. A tap, or the initial match
 * against MenuManager's current menu, updates the selection and reports the element to the
 * ResultFilter listener. It registers with MenuManager only while attached to a window.
 */
package com.garlavo.app.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garlavo.app.core.AppResources;
import com.garlavo.app.core.application.manager.MenuManager;
import com.garlavo.app.core.network.ResultFilter;
import com.garlavo.engine.application.config.MenuElement;

import java.util.List;

public class BottomNavigationView extends LinearLayout {

    private List<MenuElement> menuItems;
    private MenuElement selectedItem;
    private ResultFilter selectListener;

    private MenuManager.DynamicMenuListener menuListener = new MenuManager.DynamicMenuListener() {
        @Override
        public void onMenuChanged(MenuManager manager, MenuElement menu) {
        }
    };

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so the manager stops referencing this
        // view once it leaves the window.
        MenuManager.getInstance().addListener(menuListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MenuManager.getInstance().removeListener(menuListener);
    }

    public void setMenuSelectListener(ResultFilter listener) {
        this.selectListener = listener;
    }

    public void setSelection(MenuElement menu) {
        // Elements are compared by reference, and selecting the current item again does nothing.
        if (selectedItem != menu) {
            selectedItem = menu;
            int count = getChildCount();
            // Repainting only happens when the child count equals the menu size, so child i
            // corresponds to menuItems.get(i). For example, 4 children with 4 items are repainted,
            // but 4 children with 3 items only update selectedItem.
            if (count > 0 && menuItems != null && menuItems.size() > 0 && count == menuItems.size()) {
                BottomMenuItemHolder holder;
                for (int i = 0; i < count; i++) {
                    holder = (BottomMenuItemHolder) getChildAt(i).getTag();
                    if (holder != null) {
                        holder.setSelected(isSelectedItem(menuItems.get(i)));
                    }
                }
            }
        }
    }

    public boolean isSelectedItem(MenuElement item) {
        return selectedItem == item;
    }

    public void setMenu(List<MenuElement> menu) {
        menuItems = menu;

        // Drops the old children before building new ones. selectedItem is kept, so a selection
        // made under a previous menu carries over.
        removeAllViews();

        if (menuItems != null) {
            for (int i = 0; i < menuItems.size(); i++) {

                final MenuElement element = this.menuItems.get(i);
                BottomMenuItemHolder holder = createItemHolder();
                holder.bind(element, isSelectedItem(element), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is notified even when the tapped item was already selected.
                        setSelection(element);
                        if (selectListener != null) {
                            selectListener.accept(element);
                        }
                    }
                });

                View view = holder.getItemView();
                // The tag lets setSelection find the holder from the child view later.
                view.setTag(holder);

                addView(view);
            }

            // select the manager's current menu if nothing is selected yet
            for (MenuElement element : menu) {
                // Once an element is selected, the remaining elements are skipped. An existing
                // selection from an earlier setMenu call also blocks the match against the
                // manager's current menu.
                if (selectedItem == null) {
                    if (element == MenuManager.getInstance().getCurrentMenu()) {
                        setSelection(element);
                        if (selectListener != null) {
                            selectListener.accept(element);
                        }
                    }
                }
            }

        }
    }

    protected BottomMenuItemHolder createItemHolder() {
        // The view is inflated with attachToRoot false because setMenu adds it itself with
        // addView.
        final View mainView = LayoutInflater.from(getContext()).inflate(AppResources.Layout.item_bottom_navigation, this, false);
        return new BottomMenuItemHolder(mainView);
    }
}
