/*
 * Parcelable team record holding string ids, names, a code, an active flag, a stats id and a
 * league id, written and read field by field in declaration order.
 */
package com.garlavo.app.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class V5LeagueTeam implements Parcelable {

    private String id;
    private String extId;
    private String shortName;
    private String name;
    private String code;
    private boolean active;
    private String statsId;
    private String leagueId;

    public String getId() {
        return id;
    }

    public String getExtId() {
        return extId;
    }

    public String getShortName() {
        return shortName;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public boolean isActive() {
        return active;
    }

    public String getStatsId() {
        return statsId;
    }

    public String getLeagueId() {
        return leagueId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eight values go out in a fixed order. A new field must be added at the same position in
        // the Parcel constructor, or every later value is read into the wrong field.
        dest.writeString(this.id);
        dest.writeString(this.extId);
        dest.writeString(this.shortName);
        dest.writeString(this.name);
        dest.writeString(this.code);
        // active is stored as one byte: 1 for true, 0 for false.
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeString(this.statsId);
        dest.writeString(this.leagueId);
    }

    public V5LeagueTeam() {
    }

    private V5LeagueTeam(Parcel in) {
        this.id = in.readString();
        this.extId = in.readString();
        this.shortName = in.readString();
        this.name = in.readString();
        this.code = in.readString();
        // Any non-zero byte reads back as true, so the 1 written above gives true and 0 gives
        // false.
        this.active = in.readByte() != 0;
        this.statsId = in.readString();
        this.leagueId = in.readString();
    }

    public static final Parcelable.Creator<V5LeagueTeam> CREATOR = new Parcelable.Creator<V5LeagueTeam>() {
        public V5LeagueTeam createFromParcel(Parcel source) {
            return new V5LeagueTeam(source);
        }

        public V5LeagueTeam[] newArray(int size) {
            return new V5LeagueTeam[size];
        }
    };
}
