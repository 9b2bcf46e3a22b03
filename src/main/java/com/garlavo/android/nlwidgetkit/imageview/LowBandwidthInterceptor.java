/*
 * OkHttp interceptor that handles image requests tagged with the _checkLowBandwidth suffix. While
 * LowBandwidthMonitor reports low bandwidth, it answers tagged requests locally with a synthetic
 * 666 response instead of going to the network. Otherwise it strips the suffix and forwards the
 * request. Untagged requests always pass through unchanged. NLImageView adds the suffix and looks
 * for code=666 in the failure message.
 */
package com.garlavo.android.nlwidgetkit.imageview;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.nlwidgetkit.drawable.LowBandwidthMonitor;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

/**
 *  实现对图片加载请求的的拦截处理，判断 Suffix === '_checkLowBandwidth'
 *  返回（任意值） Code === 666 特定的表示 Low Bandwidth 的 code
 *  其它正常返回
 */
public class LowBandwidthInterceptor implements Interceptor {

    /**
     * Application context, taken in the constructor so that a passed activity is not retained.
     */
    private Context appContext;

    public LowBandwidthInterceptor(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response;
        // The monitor is queried on every request, so a change in bandwidth state applies to the
        // next request without rebuilding the client.
        if (LowBandwidthMonitor.getInstance().isLowBandwidth(appContext)) {
            // No network call is made on this path; the built response carries the original
            // request, a JSON body and code 666, which is outside the normal HTTP status range.
            if (isCheckLowBandwidthRequest(chain)) {
                // 当存在 666 Code 来标志为当前极大可能为“Low Bandwidth”状态
                response = new Response.Builder()
                        .code(666)
                        .request(chain.request())
                        .protocol(Protocol.HTTP_2)
                        .header("Content-Type", "application/json")
                        .body(ResponseBody.create(MediaType.parse("application/json"),
                                        "{\"code\": 666, \"message\": \"Mobile Data in Low Bandwidth Mode\"}"))
                        .message("Mobile Data in Low Bandwidth Mode")
                        .build();
            } else {
                response = chain.proceed(chain.request());
            }
        } else {
            if (isCheckLowBandwidthRequest(chain)) {
                // 去掉 LowBandwidth 标识串后再请求
                final Request originalRequest = chain.request();
                // Removes every occurrence of the suffix, not just the trailing one; if the result
                // can't be parsed, the original tagged request is sent unchanged.
                final HttpUrl url = HttpUrl.parse(originalRequest.url().toString().replace("_checkLowBandwidth", ""));
                if (url == null) {
                    response = chain.proceed(originalRequest);
                } else {
                    // Copies method, body, tag and headers so that only the URL differs from the
                    // original request.
                    Request request = new Request.Builder()
                            .url(url)
                            .method(originalRequest.method(), originalRequest.body())
                            .tag(originalRequest.tag())
                            .headers(originalRequest.headers())
                            .build();
                    response = chain.proceed(request);
                }
            } else {
                response = chain.proceed(chain.request());
            }
        }
        return response;
    }

    /**
     * True only when the full URL string, query included, ends with the suffix:
     * img.png_checkLowBandwidth matches, but img.png_checkLowBandwidth?x=1 does not.
     */
    private boolean isCheckLowBandwidthRequest(Interceptor.Chain chain) {
        String urlPath = chain.request().url().toString();
        return !TextUtils.isEmpty(urlPath) && urlPath.endsWith("_checkLowBandwidth");
    }

}
