/*
 * Shows a screen explaining that a geographic check failed. createIntent stores the failure info
 * as an extra. onHostCreate then applies the orientation, inflates the layout and sets up the
 * toolbar. showGeoMessage reads the info back, writes the localized message plus the location into
 * the text view, and, when info is present, asks the map view to load an image from a localized
 * URL built from the location.
 */
package com.garlavo.app.core.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.nlwidgetkit.imageview.ImageLoadable;
import com.garlavo.app.core.AppResources;
import com.garlavo.app.core.application.manager.DeviceManager;
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable;
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable.LocalizationLookup;
import com.garlavo.engine.ui.activity.BaseActionBarActivity;
import com.garlavo.services.bean.NLSFailedgeoInfo;

import java.net.URLEncoder;

/**
 * The Activity which will be start when the geo check failed.
 */
public class AppGeoActivity extends BaseActionBarActivity {
    private TextView messageView;
    private View mapView;

    /**
     * Create the intent for this Intent target.
     *
     * @param context    The {@link Context} to create the Intent
     * @param blackoutInfo The geo block information
     * @return The new Intent when start this activity
     */
    public static Intent createIntent(Context context, NLSFailedgeoInfo blackoutInfo) {
        final Intent intent = new Intent(context, AppGeoActivity.class);
        // The extra key must match the one read in showGeoMessage; the info is read back with
        // getSerializableExtra, so it travels as a Serializable.
        intent.putExtra("com.garlavo.app.core.ui.activity.EXTRAS_APP_GEO_INFO", blackoutInfo);
        return intent;
    }

    @Override
    public void onHostCreate(Bundle savedInstanceState) {
        super.onHostCreate(savedInstanceState);
        //set the orientation
        DeviceManager.getInstance().applyOrientation(this);

        // The layout must be set before any findViewById below, or the toolbar and geo views would
        // be null.
        setContentView(AppResources.Layout.activity_appgeo);

        Toolbar toolbar = (Toolbar) findViewById(AppResources.Id.app_geo_toolbar);
        // View.setElevation exists only from API 21, so older devices keep the toolbar flat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(getResources().getDimension(AppResources.Dimen.app_bars_elevation));
        }
        setSupportActionBar(toolbar);

        showGeoMessage();
    }

    private void showGeoMessage() {
        messageView = (TextView) findViewById(AppResources.Id.geo_message);
        mapView = findViewById(AppResources.Id.geo_map);


        StringBuilder sb = new StringBuilder(LocalizationLookup.getString("nl.message.failedgeo"));

        NLSFailedgeoInfo info = (NLSFailedgeoInfo) getIntent()
                .getSerializableExtra("com.garlavo.app.core.ui.activity.EXTRAS_APP_GEO_INFO");

        // Without info only the localized message is shown and no map is loaded. Example: city
        // Austin, state TX, country US gives the message text, a newline, then "Austin, TX, US".
        if(info!=null) {
            sb.append("\n");
            sb.append(info.getCity());
            sb.append(", ");
            sb.append(info.getState());
            sb.append(", ");
            sb.append(info.getCountry());

            // Parameters are URL-encoded, so a city of New York is passed as New+York; the third
            // parameter uses the country name, not the country value shown in the text.
            String url = LocalizationTable.getUrl("nl.service.app.blackout",
                    LocalizationTable.Params.of("city", URLEncoder.encode(info.getCity()))
                                        .put("state", URLEncoder.encode(info.getState()))
                                        .put("countryName", URLEncoder.encode(info.getCountryName())));

            loadMapImage(url);
        }

        messageView.setText(sb.toString());

        sb.setLength(0);
    }

    private void loadMapImage(String url) {
        // The image is requested only when the URL resolved and the map view supports image
        // loading; otherwise the view stays as inflated.
        if (url != null && mapView instanceof ImageLoadable) {
            ((ImageLoadable)mapView).reloadImage(url, false);
        }
    }
}
