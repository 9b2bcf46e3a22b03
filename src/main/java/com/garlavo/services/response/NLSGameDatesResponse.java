/*
 * Holds the game dates of one month, together with the current date and the labels of the months
 * before and after it. All values stay as the strings the reply gave.
 */
package com.garlavo.services.response;

import com.garlavo.services.ServiceResponse;
import com.garlavo.services.bean.NLSGameDate;

import java.util.List;

public class NLSGameDatesResponse extends ServiceResponse {

    /**
     * No date parsing happens here, so the format of these values follows the reply as received.
     */
    private String currentDate, previousMonth, month, nextMonth;
    private List<NLSGameDate> gamedates;

    public String getCurrentDate() {
        return currentDate;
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

    public List<NLSGameDate> getGamedates() {
        return gamedates;
    }

}
