/*
 * Parcelable group with id, name, extId and a list of V5League entries. Each league carries its
 * own team list, so parcelling a group writes the whole league and team tree beneath it.
 */
package com.garlavo.app.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class V5LeagueGroups implements Parcelable {

    private ArrayList<V5League> leagues;
    private String id;
    private String name;
    private String extId;

    public V5LeagueGroups() {
    }

    public ArrayList<V5League> getLeagues() {
        return leagues;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExtId() {
        return extId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as id, name, extId, then leagues, and the constructor reads them back in this
        // same order.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.extId);
        dest.writeTypedList(this.leagues);
    }

    private V5LeagueGroups(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.extId = in.readString();
        // Each league is rebuilt through V5League.CREATOR, which in turn rebuilds its teams.
        this.leagues = in.createTypedArrayList(V5League.CREATOR);
    }

    public static final Parcelable.Creator<V5LeagueGroups> CREATOR = new Parcelable.Creator<V5LeagueGroups>() {
        public V5LeagueGroups createFromParcel(Parcel source) {
            return new V5LeagueGroups(source);
        }

        public V5LeagueGroups[] newArray(int size) {
            return new V5LeagueGroups[size];
        }
    };
}
