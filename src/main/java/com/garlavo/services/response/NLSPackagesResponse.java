/*
 * Holds the purchase options offered for each kind of content: game, game-team, program, linear
 * channel and bundle. Each kind has its own list, and any list the reply omits stays null.
 */
package com.garlavo.services.response;

import com.garlavo.services.ServiceResponse;
import com.garlavo.services.bean.NLSPurchaseModel;

import java.util.List;

public class NLSPackagesResponse extends ServiceResponse {

    /**
     * All five lists share one element type, so a single display path can handle any of them; only
     * the source list tells the kinds apart.
     */
    private List<NLSPurchaseModel> gamePurchaseModels, gameTeamPurchaseModels, programPurchaseModels, linearChannelPurchaseModels, bundlePurchaseModels;

    public List<NLSPurchaseModel> getGamePurchaseModels() {
        return gamePurchaseModels;
    }

    public List<NLSPurchaseModel> getGameTeamPurchaseModels() {
        return gameTeamPurchaseModels;
    }

    public List<NLSPurchaseModel> getProgramPurchaseModels() {
        return programPurchaseModels;
    }

    public List<NLSPurchaseModel> getLinearChannelPurchaseModels() {
        return linearChannelPurchaseModels;
    }

    public List<NLSPurchaseModel> getBundlePurchaseModels() {
        return bundlePurchaseModels;
    }

}
