/*
 * Holds the pid, exp and ttl values of a reply; exp is a long and ttl an int, and both are 0 when
 * unset.
 */
package com.garlavo.services.response;

import com.garlavo.services.ServiceResponse;

public class NLSPCMResponse extends ServiceResponse {

    private String pid;
    private long exp;
    private int ttl;

    public String getPid() {
        return pid;
    }

    public long getExp() {
        return exp;
    }

    public int getTtl() {
        return ttl;
    }

}
