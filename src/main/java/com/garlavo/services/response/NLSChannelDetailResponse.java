/*
 * Makes one channel the detail of this response. parseDetail parses the body into a channel with
 * the shared parser, and the access and blackout checks then read that channel. Until a parse
 * succeeds the channel stays null, and both checks report false.
 */
package com.garlavo.services.response;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.bean.NLSChannel;
import com.garlavo.services.util.ResponseParser;

public class NLSChannelDetailResponse extends ServiceResponse {

    private NLSChannel channel;

    @Override
    public NLSChannel getDetail() {
        return channel;
    }

    @Override
    public void parseDetail(String content) throws ParseException2 {
        channel = ResponseParser.parse(content, NLSChannel.class);
    }

    @Override
    public boolean isNoAccess() {
        return channel != null && channel.isNoAccess();
    }

    @Override
    public boolean isBlackout() {
        // Any blackout object at all counts as a blackout; its contents are not examined here.
        return (channel != null) && (channel.getBlackout() != null);
    }

}
