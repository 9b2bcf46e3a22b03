/*
 * Extends the registration request with purchase fields and adds them to the map built by
 * RegistrationRequest.getParams2. Each optional field is written only when set: strings when not
 * null or empty, renew options when not DEFAULT, and gift only when true. The device flag is
 * always sent. The response is parsed into NLSPurchaseResponse. The many overrides only forward to
 * the parent, so the path and account fields behave exactly as in RegistrationRequest.
 */
package com.garlavo.services.request2;

import android.text.TextUtils;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.response.NLSPurchaseResponse;
import com.garlavo.services.util.ResponseParser;

import java.util.ArrayList;
import java.util.Map;

/**
 * <pre>
 * Parameters added to the registration parameters:
 *     [sku=]
 *     [&id=]
 *     [&ids=]
 *     [&promo=]
 *     [&autorenew=true|false]
 *     [&optinrenew=true|false]
 *     [&referurl=]
 *     [&gift=true]
 *     [&paytype=googleplay|amazon|roku]
 *     [&receipt=]
 *     [&googleplaysignature=]
 *     [&amazonuid=]
 *     [&googleplayautorenew=true|false]
 *     [&rokuautorenew=true|false]
 *     &device=true|false
 * </pre>
 */

public class PurchaseRequest extends RegistrationRequest {

    /**
     * None of these purchase fields has a setter here, so from this class they keep their defaults
     * of null or false.
     */
    private String sku;
    private String id;
    private ArrayList<String> ids;
    private String promo;
    private String referUrl;
    private boolean gift;

    // DEFAULT leaves the parameter out of the request
    private RenewOption autoRenew = RenewOption.DEFAULT;
    private RenewOption optInRenew = RenewOption.DEFAULT;

    private PayType payType;
    private String receipt;
    private String amazonUid;
    private String googlePlaySignature;
    /**
     * These two start as null rather than DEFAULT; getParams2 treats null and DEFAULT the same and
     * leaves the key out.
     */
    private RenewOption googlePlayAutoRenew ;
    private RenewOption rokuAutoRenew;

    /**
     * Defaults to true, and it is the one field written on every call, as "true" or "false".
     */
    private boolean device = true;

    @Override
    public String getPath() {
        return super.getPath();
    }

    @Override
    public ServiceResponse parse(String content) throws ParseException2 {
        return parsePurchaseResponse(content);
    }

    @Override
    public void setDobYear(int dobYear) {
        super.setDobYear(dobYear);
    }

    @Override
    public void setDobMonth(int dobMonth) {
        super.setDobMonth(dobMonth);
    }

    @Override
    public void setUsername(String username) {
        super.setUsername(username);
    }

    @Override
    public void setDobDate(int dobDate) {
        super.setDobDate(dobDate);
    }

    @Override
    public void setPassword(String password) {
        super.setPassword(password);
    }

    @Override
    public void setFirstName(String firstName) {
        super.setFirstName(firstName);
    }

    @Override
    public void setLastName(String lastName) {
        super.setLastName(lastName);
    }

    @Override
    public void setOptInNews(String optInNews) {
        super.setOptInNews(optInNews);
    }

    @Override
    public String getUsername() {
        return super.getUsername();
    }

    @Override
    public String getPassword() {
        return super.getPassword();
    }

    @Override
    public String getEmail() {
        return super.getEmail();
    }

    public NLSPurchaseResponse parsePurchaseResponse(String content) throws ParseException2 {
        return ResponseParser.parse(content, NLSPurchaseResponse.class);
    }

    @Override
    public Map<String, String> getParams2() {
        // The purchase keys are added to the map from the parent. A key with the same name would
        // replace the parent's value, because this code writes afterwards.
        Map<String, String> map = super.getParams2();
        if (!TextUtils.isEmpty(sku)) {
            map.put("sku", sku);
        }
        if (!TextUtils.isEmpty(id)) {
            map.put("id", id);
        }
        // Each id is followed by a comma, including the last one. For example, ["a","b"] becomes
        // "a,b,".
        if (ids != null && !ids.isEmpty()) {
            StringBuilder str = new StringBuilder();
            for (String idv : ids) {
                str.append(idv).append(",");
            }
            map.put("ids", str.toString());
        }
        if (!TextUtils.isEmpty(promo)) {
            map.put("promo", promo);
        }
        // DEFAULT's label is "", so the key is left out; ENABLE sends "true" and DISABLE sends
        // "false".
        if (!TextUtils.isEmpty(autoRenew.getLabel())) {
            map.put("autorenew", autoRenew.getLabel());
        }
        if (!TextUtils.isEmpty(optInRenew.getLabel())) {
            map.put("optinrenew", optInRenew.getLabel());
        }
        if (!TextUtils.isEmpty(referUrl)) {
            map.put("referurl", referUrl);
        }
        if (gift) {
            map.put("gift", "true");
        }
        if (payType != null) {
            map.put("paytype", payType.getLabel());
        }
        if (!TextUtils.isEmpty(receipt)) {
            map.put("receipt", receipt);
        }
        if(!TextUtils.isEmpty(googlePlaySignature)){
            map.put("googleplaysignature", googlePlaySignature);
        }
        if (!TextUtils.isEmpty(amazonUid)) {
            map.put("amazonuid", amazonUid);
        }
        // Checked against null as well as DEFAULT because these fields start as null.
        if (googlePlayAutoRenew!=null && googlePlayAutoRenew!=RenewOption.DEFAULT) {
            map.put("googleplayautorenew", googlePlayAutoRenew.getLabel());
        }
        if (rokuAutoRenew!=null && rokuAutoRenew!=RenewOption.DEFAULT) {
            map.put("rokuautorenew", rokuAutoRenew.getLabel());
        }
        map.put("device", String.valueOf(device));
        return map;
    }


    /**
     * The label is the literal parameter value; DEFAULT's empty label is what getParams2 tests for
     * to leave a renew key out.
     */
    public enum RenewOption {

        ENABLE("true"), DISABLE("false"), DEFAULT("");

        private String label;

        RenewOption(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

    }

    /**
     * The label is the value sent as paytype.
     */
    public enum PayType {

        GOOGLEPLAY("googleplay"), AMAZON("amazon"), ROKU("roku");

        private String label;

        PayType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

}
