/*
 * Parcelable holder of a curGameDate string, a list of V5Scoreboard entries and a string t,
 * written and read in that same order.
 */
package com.garlavo.app.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class V5GamesScoreboard implements Parcelable {

    private String curGameDate;
    private ArrayList<V5Scoreboard> sb;
    private String t;

    public String getCurGameDate() {
        return curGameDate;
    }

    public ArrayList<V5Scoreboard> getSb() {
        return sb;
    }

    public String getT() {
        return t;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.curGameDate);
        // writeTypedList writes -1 for a null list and createTypedArrayList turns that back into
        // null, so a missing list survives a round trip.
        dest.writeTypedList(this.sb);
        dest.writeString(this.t);
    }

    public V5GamesScoreboard() {
    }

    private V5GamesScoreboard(Parcel in) {
        this.curGameDate = in.readString();
        // Reads must follow the write order exactly, and each element is rebuilt through
        // V5Scoreboard.CREATOR.
        this.sb = in.createTypedArrayList(V5Scoreboard.CREATOR);
        this.t = in.readString();
    }

    public static final Parcelable.Creator<V5GamesScoreboard> CREATOR = new Parcelable.Creator<V5GamesScoreboard>() {
        public V5GamesScoreboard createFromParcel(Parcel source) {
            return new V5GamesScoreboard(source);
        }

        public V5GamesScoreboard[] newArray(int size) {
            return new V5GamesScoreboard[size];
        }
    };
}
