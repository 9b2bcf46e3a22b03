/*
 * Promoted entry that is read through getters only. platform is tested bit by bit against
 * DynamicLeadPlatform values, and isProgram and isLink choose between its two kinds of target.
 */
package com.garlavo.services.bean;

import android.text.TextUtils;

import com.garlavo.services.response.NLSHomeResponse.DynamicLeadPlatform;

import java.io.Serializable;

/**
 * A promoted entry at the head of a category. It opens its program when it carries one, otherwise
 * its link. platform is a bit mask of DynamicLeadPlatform values naming the devices it is meant
 * for.
 */
public class NLSDynamicLead implements Serializable {

    private static final long serialVersionUID = 1L;

    private int platform;
    private String id;
    private String title;
    private String description;
    private String link;
    private NLSProgram program;

    public int getPlatform() {
        return platform;
    }

    public boolean isPhoneEnable() {
        // Each check tests only its own bit, so a lead marked for several platforms passes both
        // checks, and a platform of 0 passes neither.
        return (platform & DynamicLeadPlatform.PHONE.getValue()) != 0;
    }

    public boolean isTabletEnable() {
        return (platform & DynamicLeadPlatform.TABLET.getValue()) != 0;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public boolean isProgram() {
        // isProgram and isLink are independent, so a lead may carry both; a null or empty link
        // counts as no link.
        return program != null;
    }

    public boolean isLink() {
        return !TextUtils.isEmpty(link);
    }

    public NLSProgram getProgram() {
        return program;
    }
}
