/*
 * Queued work item for ScriptDispatcher that names a script, the parameters to run it with, and
 * the listener that receives the result. Type 0 is a normal run and type 1 an asynchronous one.
 * ScriptDispatcher.enqueue assigns the sequence, which orders requests of equal priority in its
 * priority queue.
 */
package com.garlavo.android.tracking.core2;

import java.util.Map;

public class DispatchRequest implements Comparable {

    public final int type;
    public final String scriptName;
    public final Map<String, Object> params;
    public final ScriptDispatcher.ResultListener listener;
    public Map<String, String> resultParams;
    /**
     * Stays null until the request is enqueued. compareByPriority unboxes it, so only requests
     * that have been enqueued can be compared.
     */
    Integer sequence;

    @Override
    public int compareTo(Object another) {
        return compareByPriority((DispatchRequest) another);
    }

    public static DispatchRequest createNormal(String scriptName, Map<String, Object> params, ScriptDispatcher.ResultListener listener) {
        return new DispatchRequest(0, scriptName, params, listener);
    }

    public static DispatchRequest createAsync(String scriptName, Map<String, Object> params, ScriptDispatcher.ResultListener listener) {
        return new DispatchRequest(1, scriptName, params, listener);
    }

    protected DispatchRequest(int type, String scriptName, Map<String, Object> params, ScriptDispatcher.ResultListener listener) {
        this.type = type;
        this.scriptName = scriptName;
        this.params = params;
        this.listener = listener;
    }

    public boolean isAsync() {
        return type == 1;
    }

    /**
     * The higher priority sorts first. Ties fall back to arrival order: sequences 3 and 5 give -2,
     * so the earlier request is taken first.
     */
    public int compareByPriority(DispatchRequest another) {
        return getPriority() == another.getPriority() ?
                this.sequence - another.sequence :
                another.getPriority() - this.getPriority();
    }

    /**
     * The base priority is 0, so without an override in a subclass the queue behaves first-in,
     * first-out.
     */
    protected int getPriority() {
        return 0;
    }

}
