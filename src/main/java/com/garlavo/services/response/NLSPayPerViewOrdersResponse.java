/*
 * Holds the PPV orders from a reply; the list is null if the reply has no orders field.
 */
package com.garlavo.services.response;

import com.garlavo.services.ServiceResponse;
import com.garlavo.services.bean.NLSOrder;

import java.util.List;

public class NLSPayPerViewOrdersResponse extends ServiceResponse {

    private List<NLSOrder> orders;

    public List<NLSOrder> getOrders() {
        return orders;
    }

}
