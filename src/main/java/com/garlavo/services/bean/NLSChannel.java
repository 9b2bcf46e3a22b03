/*
 * Holds one channel record as read-only data: its identifiers, display text, flags for guide data,
 * access and DRM, optional blackout details and the bundle purchases offered for it. No
 * constructor or setter assigns the fields here, so any field not filled in stays null or false.
 */
package com.garlavo.services.bean;

import java.io.Serializable;
import java.util.List;

public class NLSChannel implements Serializable {
    private static final long serialVersionUID = -1114049040307204702L;
    /**
     * Returned as the stored list itself, not a copy; it is null when no bundles were supplied.
     */
    private List<NLSBundlePurchase> bundlePurchases;
    private String id;
    private String seoName;
    private String name;
    private String description;
    private String extId;
    private boolean epg;
    private boolean noAccess;
    private boolean drm;
    private NLSBlackoutInfo blackout;

    public String getId(){
        return id;
    }

    public String getSeoName(){
        return seoName;
    }

    public String getName(){
        return name;
    }

    public String getDescription(){
        return description;
    }

    public boolean isEpg(){
        return epg;
    }

    public List<NLSBundlePurchase> getBundlePurchases(){
        return bundlePurchases;
    }

    public boolean isNoAccess(){
        return noAccess;
    }

    public String getExtId(){
        return extId;
    }

    public NLSBlackoutInfo getBlackout(){
        return blackout;
    }

    public boolean isDRM(){
        return drm;
    }
}
