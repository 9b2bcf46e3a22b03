package com.garlavo.app.core.network;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable.LocalizationLookup;

/**
 * 网络请求接口抽象
 */
public abstract class NetworkResponseHandler<T> implements ErrorCallback, ResponseCallback<T> {

    /**
     * 处理请求失败
     *
     * @param error VolleyError
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Only errors of type NoConnectionError become the localized network message. Subclasses handle all other
        // errors in onError.
        if (isNetworkError(error)) {
            onMessage(LocalizationLookup.getString("nl.message.networkerrormsg"));
        } else {
            onError(error);
        }
    }

    /**
     * 判断异常类型是否网络连接出错
     *
     * @param error VolleyError
     * @return boolean
     */
    public static boolean isNetworkError(VolleyError error) {
        return error instanceof NoConnectionError;
    }
}
