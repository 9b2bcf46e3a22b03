/*
 * Shows a dialog listing device and app details as key and value rows, followed by a footer with a
 * logo and an email button. Arguments carry the resolved location and channel id, and optionally a
 * logo URL and a dark-background flag. setupViews reads them once the activity exists, builds a
 * DeviceInfo and fills the list. The footer's logo opens a configured URL. Its button, when the
 * localized configuration enables email, opens a mail chooser whose body lists the same DeviceInfo
 * entries.
 */
package com.garlavo.app.core.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garlavo.android.nlwidgetkit.imageview.ImageLoadable;
import com.garlavo.app.core.AppResources;
import com.garlavo.app.core.helper.ViewHelper;
import com.garlavo.app.core.network.DeviceInfo;
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable;
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable.LocalizationLookup;
import com.garlavo.engine.ui.fragment.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class AppInfoFragment extends BaseDialogFragment {

    private DeviceInfo infoProvider;
    private RecyclerView list;
    /**
     * Logo URL used by the footer; starts as the light logo, setupViews overwrites it, and the
     * footer reads it when its holder is created.
     */
    private String logoUrl = "https://assets.example/images/logo/powered-by-light.png";

    public static AppInfoFragment newInstance(String resolvedLocation, String channelId) {
        final Bundle bundle = new Bundle();

        bundle.putString("appinfo_resolved_location", resolvedLocation);
        bundle.putString("appinfo_channel_id", channelId);

        // Both keys set here are read back in setupViews; callers using the Bundle overload must
        // use the same keys.
        return newInstance(bundle);
    }

    /**
     * Use this to also pass "appinfo_garlavo_logo" or "appinfo_background_dark".
     */
    public static AppInfoFragment newInstance(Bundle bundle) {
        final AppInfoFragment fragment = new AppInfoFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.fragment_appinfo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews(getView());
    }

    private void setupViews(View root) {
        if (getDialog() != null) {
            getDialog().setTitle(LocalizationLookup.getString("nl.ui.appinfotitle"));
        }
        // Arguments must be set before this runs, as both factory methods do.
        final String resolvedLocation = getArguments().getString("appinfo_resolved_location");
        final String channelId = getArguments().getString("appinfo_channel_id");
        final String logoUrl = getArguments().getString("appinfo_garlavo_logo");
        // getBoolean defaults to false when the key is absent, which selects the light logo.
        final boolean backgroundDark = getArguments().getBoolean("appinfo_background_dark");

        // The same provider feeds both the list and the email body, so the two show the same
        // entries.
        infoProvider = new DeviceInfo(getActivity(), resolvedLocation, channelId);

        list = (RecyclerView) root.findViewById(AppResources.Id.list_view);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new InfoAdapter(infoProvider.getItems()));

        // An explicit logo argument wins; otherwise the dark flag chooses between the dark and
        // light logo. Example: no logo argument and background dark true selects the dark logo.
        if (!TextUtils.isEmpty(logoUrl)) {
            this.logoUrl = logoUrl;
        } else {
            if (backgroundDark) {
                this.logoUrl = "https://assets.example/images/logo/powered-by-dark.png";
            } else {
                this.logoUrl = "https://assets.example/images/logo/powered-by-light.png";
            }
        }
    }

    /**
     * Adds one footer row after the device entries; row type 0 is an entry and type 1 is the
     * footer.
     */
    private class InfoAdapter extends RecyclerView.Adapter<InfoViewHolder> {

        private List<DeviceInfo.Entry> items = new ArrayList<>();

        public InfoAdapter(List<DeviceInfo.Entry> items) {
            this.items = items;
        }

        @Override
        public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(InfoViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public InfoViewHolder createItemHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new ItemViewHolder(getActivity().getLayoutInflater().inflate(AppResources.Layout.item_appinfo, parent, false));
            } else {
                return new FooterViewHolder(getActivity().getLayoutInflater().inflate(AppResources.Layout.comp_appinfo_list_footer, parent, false));
            }
        }

        public void bindItem(InfoViewHolder holder, int position) {
            // Footer rows skip bind; the footer is fully set up in its constructor.
            if (getItemViewType(position) == 0) {
                holder.bind(items.get(position));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Example: with 3 entries the count is 4, positions 0 to 2 are entries and position 3
            // is the footer; with no entries only the footer shows.
            return position < items.size() ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return items.size() + 1;
        }
    }

    /**
     * Common holder type so both row kinds fit one adapter; entries use bind, the footer ignores
     * it.
     */
    private abstract class InfoViewHolder extends RecyclerView.ViewHolder {

        public InfoViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(DeviceInfo.Entry entity);
    }

    private class ItemViewHolder extends InfoViewHolder {

        private TextView nameView;
        private TextView valueView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(AppResources.Id.name);
            valueView = (TextView) itemView.findViewById(AppResources.Id.value);
        }

        @Override
        public void bind(DeviceInfo.Entry entity) {
            nameView.setText(entity.getKey());
            valueView.setText(entity.getValue());
        }
    }

    private class FooterViewHolder extends InfoViewHolder {

        /**
         * All footer wiring happens here, once per created holder, since bind is empty for the
         * footer.
         */
        public FooterViewHolder(View itemView) {
            super(itemView);

            final View logoView = itemView.findViewById(AppResources.Id.app_info_garlavo_logo);
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(getActivity(), LocalizationTable.getValue("nl.app.info", "nlurl"));
                }
            });
            // The logo loads only if the view supports image loading, using the logoUrl field as
            // it stands when this holder is created.
            if (logoView instanceof ImageLoadable) {
                ((ImageLoadable)logoView).reloadImageKeepMemory(logoUrl, false);
            }

            final Button sendBtn = (Button) itemView.findViewById(AppResources.Id.app_info_send_btn);
            // Read once when the holder is built and captured by the click listener below.
            final String isEmailEnabled = LocalizationTable.getValue("nl.app.info", "email.enable");

            ViewHelper.setText(sendBtn, LocalizationLookup.getString("nl.ui.sentusemail"));
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a value of true, in any letter case, sends mail; a missing value leaves
                    // the button shown but inert.
                    if (isEmailEnabled != null && isEmailEnabled.equalsIgnoreCase("true")) {

                        final String emailTo = LocalizationTable.getValue("nl.app.info", "email.to");
                        final String emailSubject = LocalizationTable.getValue("nl.app.info", "email.subject");

                        String[] to = {emailTo};

                        StringBuilder sb = new StringBuilder();
                        // Each entry becomes one line; for example key Model and value X1 give
                        // "Model: X1" followed by CRLF.
                        for (DeviceInfo.Entry entry : infoProvider.getItems()) {
                            sb.append(entry.getKey()).append(": ").append(entry.getValue());
                            sb.append("\r\n");
                        }

                        final Intent mail = new Intent(Intent.ACTION_SEND);
                        mail.setType("text/html");
                        mail.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                        mail.putExtra(Intent.EXTRA_TEXT, sb.toString());
                        mail.putExtra(Intent.EXTRA_EMAIL, to);

                        // The chooser lets the user pick a mail app; the recipient list holds a
                        // single address from configuration.
                        startActivity(Intent.createChooser(mail, "Send Email"));
                    }
                }
            });
            // Only an explicit false hides the button; any other value, including none, keeps it
            // visible.
            if ("false".equalsIgnoreCase(isEmailEnabled)) {
                ViewHelper.setVisible(sendBtn, false);
            }
        }

        @Override
        public void bind(DeviceInfo.Entry entity) {

        }
    }

    /**
     * If no app can open the URL, the exception is printed and nothing else happens.
     */
    private void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
