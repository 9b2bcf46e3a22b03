/*
 * Parcelable league with ids, a name, a group number, a tournament string and a list of
 * V5LeagueTeam entries. It is parcelled inside V5LeagueGroups. The parcel order differs from the
 * field order: id, name, leagueGroup, extId, tournament, then teams.
 */
package com.garlavo.app.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class V5League implements Parcelable {

    private String tournament;
    private ArrayList<V5LeagueTeam> teams;
    private String id;
    private String extId;
    private String name;
    private int leagueGroup;

    public V5League() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLeagueGroup() {
        return leagueGroup;
    }

    public String getExtId() {
        return extId;
    }

    public String getTournament() {
        return tournament;
    }

    public ArrayList<V5LeagueTeam> getTeams() {
        return teams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change here must be mirrored in the Parcel constructor, because values are read back
        // by position, not by name.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.leagueGroup);
        dest.writeString(this.extId);
        dest.writeString(this.tournament);
        dest.writeTypedList(this.teams);
    }

    private V5League(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.leagueGroup = in.readInt();
        this.extId = in.readString();
        this.tournament = in.readString();
        // Teams are rebuilt with V5LeagueTeam.CREATOR, and a null list written as -1 comes back as
        // null.
        this.teams = in.createTypedArrayList(V5LeagueTeam.CREATOR);
    }

    public static final Parcelable.Creator<V5League> CREATOR = new Parcelable.Creator<V5League>() {
        public V5League createFromParcel(Parcel source) {
            return new V5League(source);
        }

        public V5League[] newArray(int size) {
            return new V5League[size];
        }
    };
}
