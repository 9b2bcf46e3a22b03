/*
 * Makes one game the detail of this response. parseDetail parses the body into a game with the
 * shared parser, and the access and blackout checks read that game. Both checks report false while
 * the game is null, before a parse succeeds.
 */
package com.garlavo.services.response;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.bean.NLSGame;
import com.garlavo.services.util.ResponseParser;

public class NLSGameDetailResponse extends ServiceResponse {

    private NLSGame game;

    @Override
    public NLSGame getDetail() {
        return game;
    }

    @Override
    public void parseDetail(String content) throws ParseException2 {
        game = ResponseParser.parse(content, NLSGame.class);
    }

    @Override
    public boolean isNoAccess() {
        return game != null && game.isNoAccess();
    }

    @Override
    public boolean isBlackout() {
        return (game != null) && (game.getBlackout() != null);
    }

}
