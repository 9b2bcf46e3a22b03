/*
 * Holds one game or event record as read-only data: teams, league and sport, schedule strings,
 * blackout and access flags, related and highlight programs, purchase options and downloads. The
 * raw integer state code is stored as is and turned into the nested GameState enum only on demand
 * by getGameState, while getOriginalGameState returns the untouched code. No constructor or setter
 * assigns the fields here, so unset values stay null, false or 0.
 */
package com.garlavo.services.bean;

import java.io.Serializable;
import java.util.List;

public class NLSGame implements Serializable {
    private static final long serialVersionUID = 3733277704825112025L;
    /**
     * Raw state codes; each has the same number as the matching GameState constant's value.
     */
    public static final int GAMESTATE_UNAVAILABLE = -1;
    public static final int GAMESTATE_UPCOMING = 0;
    public static final int GAMESTATE_LIVE = 1;
    public static final int GAMESTATE_DVR = 2;
    public static final int GAMESTATE_ARCHIVE = 3;
    public static final int GAMESTATE_PENDING = 4;

    private String id;
    private String extId;
    private String date;
    private String dateTimeGMT;
    private String logo;
    private String sportId;
    private String leagueId;
    private String leagueName;
    private String season;
    private boolean isGame;
    private NLSTeam awayTeam;
    private NLSTeam homeTeam;
    private int availablePrograms;
    /**
     * An int defaults to 0, which is GAMESTATE_UPCOMING, so a game whose state was never set reads
     * as UPCOMING rather than UNAVAILABLE.
     */
    private int gameState;
    private String statsId;
    private NLSBlackoutInfo blackout;
    private boolean noAccess;
    private String seoName;
    private String endDateTimeGMT;
    private String sportName;
    private String result;
    private String name;
    private String location;
    private String round;
    private String multiCameras;
    private int gameType;
    private String notes;
    private String blackoutStations;
    private String tbd;
    /**
     * Kept as a String, not a boolean; no parsing happens here.
     */
    private String free;
    /**
     * Lists of full NLSProgram records; both may be null.
     */
    private List<NLSProgram> highlight;
    private List<NLSProgram> related;
    private boolean sportHomeFirst;
    private String extraTeams;
    private String sportGender;
    private String week;
    private String gamePack;
    private List<NLSProgramPurchase> gamePurchases;
    private List<NLSBundlePurchase> bundlePurchases;
    private List<NLSDownload> downloads;
    private List<String> accessSkus;
    private String type;
    private String grouping;
    private String image;
    private boolean drm;

    public String getId() {
        return id;
    }

    public String getExtId() {
        return extId;
    }

    public String getDate() {
        return date;
    }

    public String getDateTimeGMT() {
        return dateTimeGMT;
    }

    public String getLogo() {
        return logo;
    }

    public String getSportId() {
        return sportId;
    }

    public String getLeagueId() {
        return leagueId;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public String getSeason() {
        return season;
    }

    /**
     * The field and its getter share the name isGame; the getter simply returns the flag.
     */
    public boolean isGame() {
        return isGame;
    }

    public NLSTeam getAwayTeam() {
        return awayTeam;
    }

    public NLSTeam getHomeTeam() {
        return homeTeam;
    }

    public int getAvailablePrograms() {
        return availablePrograms;
    }

    /**
     * Maps the raw code to the enum through the constants above; for example 2 gives LIVE_DVR. Any
     * code outside -1 to 4, such as 7, falls to the default branch and gives UNAVAILABLE, so
     * getGameState().getValue() differs from getOriginalGameState() in that case.
     */
    public GameState getGameState() {
        GameState state;
        switch (gameState) {
            case GAMESTATE_UPCOMING:
                state = GameState.UPCOMING;
                break;
            case GAMESTATE_LIVE:
                state = GameState.LIVE;
                break;
            case GAMESTATE_DVR:
                state = GameState.LIVE_DVR;
                break;
            case GAMESTATE_ARCHIVE:
                state = GameState.ARCHIVE;
                break;
            case GAMESTATE_PENDING:
                state = GameState.PENDING;
                break;
            // Grouped with default so that -1 and every unknown code share one result.
            case GAMESTATE_UNAVAILABLE:
            default:
                state = GameState.UNAVAILABLE;
                break;
        }
        return state;
    }

    /**
     * Returns the stored code unchanged, including values that getGameState collapses to
     * UNAVAILABLE.
     */
    public int getOriginalGameState() {
        return gameState;
    }

    public String getStatsId() {
        return statsId;
    }

    public NLSBlackoutInfo getBlackout() {
        return blackout;
    }

    public boolean isNoAccess() {
        return noAccess;
    }

    public String getSeoName() {
        return seoName;
    }

    public String getEndDateTimeGMT() {
        return endDateTimeGMT;
    }

    public String getSportName() {
        return sportName;
    }

    public String getResult() {
        return result;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getRound() {
        return round;
    }

    public String getMultiCameras() {
        return multiCameras;
    }

    public int getGameType() {
        return gameType;
    }

    public String getNotes() {
        return notes;
    }

    public String getBlackoutStations() {
        return blackoutStations;
    }

    public String getTbd() {
        return tbd;
    }

    public String getFree() {
        return free;
    }

    public List<NLSProgram> getHighlight() {
        return highlight;
    }

    public List<NLSProgram> getRelated() {
        return related;
    }

    public boolean isSportHomeFirst() {
        return sportHomeFirst;
    }

    public String getExtraTeams() {
        return extraTeams;
    }

    public String getSportGender() {
        return sportGender;
    }

    public String getWeek() {
        return week;
    }

    public String getGamePack() {
        return gamePack;
    }

    public List<NLSProgramPurchase> getGamePurchases() {
        return gamePurchases;
    }

    public List<NLSBundlePurchase> getBundlePurchases() {
        return bundlePurchases;
    }

    public List<NLSDownload> getDownloads() {
        return downloads;
    }

    public List<String> getAccessSkus() {
        return accessSkus;
    }

    public String getType() {
        return type;
    }

    public String getGrouping() {
        return grouping;
    }

    public String getImage() {
        return image;
    }

    /**
     * The accessor name is upper-case DRM while the field is drm.
     */
    public boolean isDRM() {
        return drm;
    }

    /**
     * Each constant carries the same numeric code as the GAMESTATE_ constants, so getValue() turns
     * an enum back into the raw code.
     */
    public enum GameState {

        UNAVAILABLE(-1), UPCOMING(0), LIVE(1), LIVE_DVR(2), ARCHIVE(3), PENDING(4);

        private int value;

        GameState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }
}
