/*
 * Holds the list of products from a reply; the list is null if the reply has none.
 */
package com.garlavo.services.response;

import com.garlavo.services.ServiceResponse;
import com.garlavo.services.bean.NLSProduct;

import java.util.List;

public class NLSGetProductsResponse extends ServiceResponse {

    private List<NLSProduct> products;

    public List<NLSProduct> getProducts() {
        return products;
    }

}
