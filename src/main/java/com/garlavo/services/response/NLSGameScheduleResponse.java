/*
 * Holds one page of scheduled games with their league groups and paging. It also holds the date
 * window the schedule covers, and the dates, week, month and season around it. Every field has a
 * getter, and no value is converted, so the date strings keep the reply's format. Unset strings
 * are null and unset lists are null as well.
 */
package com.garlavo.services.response;

import com.garlavo.services.ServiceResponse;
import com.garlavo.services.bean.NLSGame;
import com.garlavo.services.bean.NLSLeagueGroup;
import com.garlavo.services.bean.NLSPaging;

import java.util.List;

public class NLSGameScheduleResponse extends ServiceResponse {

    /**
     * The previous and next dates and months sit beside the current window, so a caller can ask
     * for the adjacent schedule without working out the dates itself.
     */
    private String currentDate, leagueGroupId, gameType, startDate, endDate, previousDate, nextDate, week, month, previousMonth, nextMonth;

    private String day, season;

    private NLSPaging paging;
    private List<NLSGame> games;
    private List<NLSLeagueGroup> leagueGroups;

    public String getGameType() {
        return gameType;
    }

    public String getPreviousDate() {
        return previousDate;
    }

    public String getNextDate() {
        return nextDate;
    }

    public NLSPaging getPaging() {
        return paging;
    }

    public List<NLSGame> getGames() {
        return games;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getDay() {
        return day;
    }

    public String getLeagueGroupId() {
        return leagueGroupId;
    }

    public String getPreviousMonth() {
        return previousMonth;
    }

    public String getMonth() {
        return month;
    }

    public String getNextMonth() {
        return nextMonth;
    }

    public List<NLSLeagueGroup> getLeagueGroups() {
        return leagueGroups;
    }

    public String getWeek() {
        return week;
    }

    public String getSeason() {
        return season;
    }

    public String getCurrentDate() {
        return currentDate;
    }

}
