/*
 * Builds a request for one category's programs, with the category id placed in the path and
 * optional paging and sort values sent as the ps, pn and sort query parameters. Each value is
 * added only when it is set.
 */
package com.garlavo.services.request2;

import android.text.TextUtils;

import com.garlavo.services.response.NLSCategoryProgramsResponse;

import java.util.HashMap;
import java.util.Map;

public class CategoryProgramsRequest extends GenericRequest<NLSCategoryProgramsResponse>{
    /**
     * Integer.MIN_VALUE marks the value as not set; getParams2 sends only values above 0, so 0 or
     * a negative number is left out just like the default.
     */
    private int pageSize=Integer.MIN_VALUE;
    private int pageNumber=Integer.MIN_VALUE;
    private String sortOrder;

    private String categoryId;

    public CategoryProgramsRequest(String categoryId){
        this.categoryId = categoryId;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public Map<String,String> getParams2(){
        Map<String,String> map=new HashMap<>();
        if(pageSize>0){
            map.put("ps", String.valueOf(pageSize));
        }
        // For example, after setPageNumber(2) the map holds pn=2, while setPageNumber(0) adds
        // nothing.
        if(pageNumber>0){
            map.put("pn",String.valueOf(pageNumber));
        }
        // TextUtils.isEmpty is true for both null and "", so an unset sortOrder adds no sort key.
        if(!TextUtils.isEmpty(sortOrder)){
            map.put("sort", sortOrder);
        }
        return map;
    }

    @Override
    public String getPath() {
        // The id is joined in as given, so a null categoryId produces "/category/null".
        return "/category/"+categoryId;
    }

    @Override
    public Class<NLSCategoryProgramsResponse> getResponseClass() {
        return NLSCategoryProgramsResponse.class;
    }
}
