/*
 * Holds one program, or video, as read-only data: text and images, run time in several string
 * forms, schedule strings, purchase and access flags, categories, tags, and lists of related and
 * event programs. Its live state is an int code that the isUpcoming, isLive and isDVR checks
 * compare against the LIVESTATE_ constants, and getLiveState returns it raw. Related lists hold
 * further NLSProgram objects, so one record can nest others. No setter exists here, so unset
 * fields stay null, false or 0, apart from liveState, which starts at LIVESTATE_OTHER.
 */
package com.garlavo.services.bean;

import java.io.Serializable;
import java.util.List;

/**
 *
 * description：期次信息
 */

public class NLSProgram implements Serializable {
    private static final long serialVersionUID = -3540467415659793693L;
    /**
     * Live-state codes compared by the is-checks below; LIVESTATE_OTHER is the initial value of
     * liveState.
     */
    public static final int LIVESTATE_UPCOMING = 0;
    public static final int LIVESTATE_LIVE = 1;
    public static final int LIVESTATE_DVR = 2;
    public static final int LIVESTATE_OTHER = 3;

    private String id;
    private String name;
    private String seoName;
    private String programCode;
    private String description;
    private String image;
    private String bigImage;
    private String share;

    /**
     * The run time is kept in three separate string forms, and none is derived from another here.
     */
    private String runtime;
    private String runtimeMins;
    private String runtimeHours;
    /**
     * Starting at LIVESTATE_OTHER, which is 3, rather than the int default 0 keeps a program with
     * no state from reading as upcoming.
     */
    private int liveState = LIVESTATE_OTHER;
    private String beginDateTime;
    private String beginDateTimeGMT;
    private String endDateTimeGMT;
    private String releaseDate;
    private String location;
    private String venue;
    private String extId;
    private String extUrl;

    /**
     * Purchase-related identifiers, all kept as strings; purchasable is a separate flag that is
     * not derived from them.
     */
    private String purchaseTypeId;
    private String mainProgramId;
    private String eventId;
    private boolean purchasable;

    private NLSBlackoutInfo blackout;
    private boolean noAccess;
    private String style;
    private boolean drm;
    private boolean trailer;
    private boolean highRes;
    private List<NLSProgramPurchase> programPurchases;
    private List<NLSBundlePurchase> bundlePurchases;
    private List<NLSCategory> categories;
    /**
     * These lists hold NLSProgram objects of this same class, so a program can nest related
     * programs; each list may be null.
     */
    private List<NLSProgram> relatedSimilar;
    private List<NLSProgram> relatedCategory;
    private List<NLSProgram> relatedKeyword;
    private List<String> tags;
    /**
     * Other programs grouped under the same event; the list may be null.
     */
    private List<NLSProgram> eventPrograms;

    private String tvRating;
    private String showName;
    private String seasonName;
    private boolean vr;

    /**
     * All three checks are false for LIVESTATE_OTHER or for any code they do not name. For
     * example, a liveState of 3 or 5 gives false from each of them.
     */
    public boolean isUpcoming() {
        return liveState == LIVESTATE_UPCOMING;
    }

    public boolean isLive() {
        return liveState == LIVESTATE_LIVE;
    }

    public boolean isDVR() {
        return liveState == LIVESTATE_DVR;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSeoName() {
        return seoName;
    }

    public String getProgramCode() {
        return programCode;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getRuntime() {
        return runtime;
    }

    public String getRuntimeMins() {
        return runtimeMins;
    }

    public String getRuntimeHours() {
        return runtimeHours;
    }

    /**
     * Returns the raw code, including values that none of the three checks recognise.
     */
    public int getLiveState() {
        return liveState;
    }

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public String getBeginDateTimeGMT() {
        return beginDateTimeGMT;
    }

    public String getEndDateTimeGMT() {
        return endDateTimeGMT;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getLocation() {
        return location;
    }

    public String getVenue() {
        return venue;
    }

    public String getExtId() {
        return extId;
    }

    public String getExtUrl() {
        return extUrl;
    }

    public String getBigImage() {
        return bigImage;
    }

    public String getShare() {
        return share;
    }

    public String getPurchaseTypeId() {
        return purchaseTypeId;
    }

    public String getMainProgramId() {
        return mainProgramId;
    }

    public String getEventId() {
        return eventId;
    }

    public boolean isPurchasable() {
        return purchasable;
    }

    public NLSBlackoutInfo getBlackout() {
        return blackout;
    }

    public boolean isNoAccess() {
        return noAccess;
    }

    public String getStyle() {
        return style;
    }

    public boolean isDRM() {
        return drm;
    }

    public boolean isTrailer() {
        return trailer;
    }

    public boolean isHighRes() {
        return highRes;
    }

    public List<NLSProgramPurchase> getProgramPurchases() {
        return programPurchases;
    }

    public List<NLSBundlePurchase> getBundlePurchases() {
        return bundlePurchases;
    }

    public List<NLSCategory> getCategories() {
        return categories;
    }

    public List<NLSProgram> getRelatedSimilar() {
        return relatedSimilar;
    }

    public List<NLSProgram> getRelatedCategory() {
        return relatedCategory;
    }

    public List<NLSProgram> getRelatedKeyword() {
        return relatedKeyword;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<NLSProgram> getEventPrograms() {
        return eventPrograms;
    }

    public String getTvRating() {
        return tvRating;
    }

    public String getShowName() {
        return showName;
    }

    public String getSeasonName() {
        return seasonName;
    }

    /**
     * The accessor is named isVR while the field is vr.
     */
    public boolean isVR() {
        return vr;
    }
}
