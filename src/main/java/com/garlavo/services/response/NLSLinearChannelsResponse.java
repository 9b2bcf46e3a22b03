/*
 * Holds the list of linear channels with the current date, kept as the string from the reply.
 */
package com.garlavo.services.response;

import com.garlavo.services.ServiceResponse;
import com.garlavo.services.bean.NLSChannel;

import java.util.List;

public class NLSLinearChannelsResponse extends ServiceResponse {

    private String currentDate;
    private List<NLSChannel> channels;

    public String getCurrentDate() {
        return currentDate;
    }

    public List<NLSChannel> getChannels() {
        return channels;
    }

}
