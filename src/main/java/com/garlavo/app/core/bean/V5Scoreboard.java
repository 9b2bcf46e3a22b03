/*
 * Parcelable score entry holding team ids and scores, a game id and time, a sport id, an int
 * status and the string fields c, p and s, all copied into and out of a Parcel in declaration
 * order.
 */
package com.garlavo.app.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class V5Scoreboard implements Parcelable {

    private String awayTeamId;
    private String awayTeamScore;
    private String c;
    private String gameId;
    private String gameTime;
    private String homeTeamId;
    private String homeTeamScore;
    private String id;
    private String p;
    private String sportId;
    /**
     * status starts at -1, so an instance built without a status reports -1 rather than 0.
     */
    private int status = -1;
    private String s;

    public String getAwayTeamId() {
        return awayTeamId;
    }

    public String getAwayTeamScore() {
        return awayTeamScore;
    }

    public String getC() {
        return c;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameTime() {
        return gameTime;
    }

    public String getHomeTeamId() {
        return homeTeamId;
    }

    public String getHomeTeamScore() {
        return homeTeamScore;
    }

    public String getId() {
        return id;
    }

    public String getP() {
        return p;
    }

    public String getSportId() {
        return sportId;
    }

    public int getStatus() {
        return status;
    }

    public String getS() {
        return s;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Twelve values go out in a fixed sequence, and the Parcel constructor reads them back by
        // position, so both lists must change together.
        dest.writeString(this.awayTeamId);
        dest.writeString(this.awayTeamScore);
        dest.writeString(this.c);
        dest.writeString(this.gameId);
        dest.writeString(this.gameTime);
        dest.writeString(this.homeTeamId);
        dest.writeString(this.homeTeamScore);
        dest.writeString(this.id);
        dest.writeString(this.p);
        dest.writeString(this.sportId);
        // status is the only int in the sequence. Moving it or writing it with another type would
        // shift every string read after it.
        dest.writeInt(this.status);
        dest.writeString(this.s);
    }

    public V5Scoreboard() {
    }

    private V5Scoreboard(Parcel in) {
        this.awayTeamId = in.readString();
        this.awayTeamScore = in.readString();
        this.c = in.readString();
        this.gameId = in.readString();
        this.gameTime = in.readString();
        this.homeTeamId = in.readString();
        this.homeTeamScore = in.readString();
        this.id = in.readString();
        this.p = in.readString();
        this.sportId = in.readString();
        // readInt restores the written value, including the -1 default.
        this.status = in.readInt();
        this.s = in.readString();
    }

    public static final Creator<V5Scoreboard> CREATOR = new Creator<V5Scoreboard>() {
        @Override
        public V5Scoreboard createFromParcel(Parcel source) {
            return new V5Scoreboard(source);
        }

        @Override
        public V5Scoreboard[] newArray(int size) {
            return new V5Scoreboard[size];
        }
    };
}
