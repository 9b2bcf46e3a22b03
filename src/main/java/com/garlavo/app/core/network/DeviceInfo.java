/*
 * Builds an ordered list of label and value pairs that describe the app and the device, with each
 * label looked up as a localized string. The constructor fills the list once, in display order:
 * app version code and name, a fixed player version, device id, model, manufacturer, OS release
 * and network carrier. When the nl.app.info advInfo setting is true, it also adds the last known
 * location, the given location key and device token, and whether location services are on.
 * getItems returns the list itself, not a copy.
 */
package com.garlavo.app.core.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable;
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable.LocalizationLookup;
import com.garlavo.cipher.ConfigProvider;
import com.garlavo.cipher.ConfigValues;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {

    private Context context;
    /**
     * These defaults are overwritten by the constructor, and the values are read only for the
     * advanced items.
     */
    private String locationKey = "";
    private String deviceToken = "";
    private ArrayList<DeviceInfo.Entry> infoItems;

    public DeviceInfo(Context context, String locationKey, String deviceToken) {
        this.context = context;
        this.locationKey = locationKey;
        this.deviceToken = deviceToken;
        this.infoItems = new ArrayList();
        PackageManager pm = context.getPackageManager();

        try {
            // If the package lookup fails, both version entries are left out and the rest of the
            // list still follows.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 1);
            this.addItem(LocalizationLookup.getString("nl.ui.infoversion"), String.valueOf(pi.versionCode));
            this.addItem(LocalizationLookup.getString("nl.ui.infobuildnumber"), pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String playerVersion = "7.0503  (18.3.2)";
        this.addItem(LocalizationLookup.getString("nl.ui.infoplayerversion"), playerVersion);
        this.addItem(LocalizationLookup.getString("nl.ui.infodeviceid"), ConfigProvider.getDeviceUniqueId(context));
        this.addItem(LocalizationLookup.getString("nl.ui.infohardwaremodel"), Build.MODEL);
        this.addItem(LocalizationLookup.getString("nl.ui.infomanufacturer"), Build.MANUFACTURER);
        // The release is prefixed; for example, release 9 gives android_9.
        this.addItem(LocalizationLookup.getString("nl.ui.infosystemver"), "android_" + Build.VERSION.RELEASE);
        this.addItem(LocalizationLookup.getString("nl.ui.infocarrier"), this.getCarrierName(context));
        if(ConfigValues.toBoolean(LocalizationTable.getValue("nl.app.info", "advInfo"))) {
            this.addItem(LocalizationLookup.getString("nl.ui.infolocation"), this.getLastLocation(context));
            this.addItem(LocalizationLookup.getString("nl.ui.inforlocation"), this.locationKey);
            this.addItem(LocalizationLookup.getString("nl.ui.infodevicetoken"), this.deviceToken);
            // Status 0 shows as the localized true, while 1 (only passive) and 2 (none or unknown)
            // show as false.
            boolean locationServiceOn = this.getLocationServiceStatus(context) == 0;
            this.addItem(LocalizationLookup.getString("nl.ui.infolocationservice"), locationServiceOn?LocalizationLookup.getString("nl.ui.true"):LocalizationLookup.getString("nl.ui.false"));
        }

    }

    public List<DeviceInfo.Entry> getItems() {
        return this.infoItems;
    }

    private String getCarrierName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service, the carrier entry holds an empty string.
        return telephonyManager != null?telephonyManager.getNetworkOperatorName():"";
    }

    // Last known location as "lat, lng" truncated to four decimals; null if unknown, "" without permission or on error.
    private String getLastLocation(Context context) {
        if (ActivityCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") != 0 && ActivityCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            return "";
        } else {
            try {
                LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                // The best provider is chosen from all providers, enabled or not, because the
                // second argument is false. Any exception from these calls is printed and gives
                // the empty string.
                String provider = locationManager.getBestProvider(criteria, false);
                Location location = locationManager.getLastKnownLocation(provider);
                if(location != null) {
                    String latitude = String.valueOf(location.getLatitude());
                    String longitude = String.valueOf(location.getLongitude());
                    int latStart = latitude.indexOf(".");
                    int lngStart = longitude.indexOf(".");
                    // Keeps four digits after the point: 37.774929 has its point at index 2, so
                    // substring(0, 7) gives 37.7749. Values that are already shorter stay as they
                    // are.
                    if(latStart > -1 && latitude.length() > latStart + 5) {
                        latitude = latitude.substring(0, latStart + 5);
                    }

                    if(latStart > -1 && longitude.length() > lngStart + 5) {
                        longitude = longitude.substring(0, lngStart + 5);
                    }

                    String locationString = latitude + ", " + longitude;
                    return locationString;
                }
                // With no last known fix the method returns null, and addItem stores that null as
                // the value.
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
    }

    // 0: enabled, 1: only the passive provider, 2: none or unknown
    private int getLocationServiceStatus(Context context) {
        // Starts at 2, so an exception or an empty provider list keeps that result.
        byte status = 2;

        try {
            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            List providers = locationManager.getProviders(true);
            if(providers != null) {
                int size = providers.size();
                if(size > 0) {
                    // A list holding only passive gives 1, and any other non-empty list, such as
                    // gps plus passive, gives 0.
                    status = (byte)(size == 1 && providers.contains("passive")?1:0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    private void addItem(String key, String value) {
        this.infoItems.add(new DeviceInfo.Entry(key, value));
    }

    /**
     * A label and value pair that does not change after construction.
     */
    public static class Entry {
        private String key;
        private String value;

        public Entry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return this.key;
        }

        public String getValue() {
            return this.value;
        }
    }
}
