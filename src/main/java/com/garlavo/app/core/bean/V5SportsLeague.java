/*
 * Parcelable root holding a list of V5LeagueGroups. It is the only bean here with a setter, so its
 * content can be replaced after creation. Parcelling it writes the full group, league and team
 * tree.
 */
package com.garlavo.app.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class V5SportsLeague implements Parcelable {

    private List<V5LeagueGroups> leagueGroups;

    public V5SportsLeague() {
    }

    public List<V5LeagueGroups> getLeagueGroups() {
        return leagueGroups;
    }

    public void setLeagueGroups(List<V5LeagueGroups> leagueGroups) {
        this.leagueGroups = leagueGroups;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.leagueGroups);
    }

    /**
     * Protected rather than private, so subclasses can call it. It reads the one typed list that
     * writeToParcel wrote, and a null list stays null.
     */
    protected V5SportsLeague(Parcel in) {
        this.leagueGroups = in.createTypedArrayList(V5LeagueGroups.CREATOR);
    }

    public static final Creator<V5SportsLeague> CREATOR = new Creator<V5SportsLeague>() {
        public V5SportsLeague createFromParcel(Parcel source) {
            return new V5SportsLeague(source);
        }

        public V5SportsLeague[] newArray(int size) {
            return new V5SportsLeague[size];
        }
    };
}
