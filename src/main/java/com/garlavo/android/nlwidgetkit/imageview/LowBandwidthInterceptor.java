package com.garlavo.android.nlwidgetkit.imageview;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.nlwidgetkit.drawable.LowBandwidthMonitor;

import d.ab;
import d.ac;
import d.t;
import d.u;
import d.v;
import d.x;
import d.z;

import java.io.IOException;

/**
 *  实现对图片加载请求的的拦截处理，判断 Suffix === '_checkLowBandwidth'
 *  返回（任意值） Code === 666 特定的表示 Low Bandwidth 的 code
 *  其它正常返回
 */
public class LowBandwidthInterceptor implements u {

    /**
     * Application context, so the shared client does not keep an activity alive.
     */
    private Context appContext;

    public LowBandwidthInterceptor(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public ab a(u.a_2 chain) throws IOException {
        ab response;
        // Only urls ending in "_checkLowBandwidth" are handled here. Other requests pass through
        // unchanged in both states.
        if (LowBandwidthMonitor.getInstance().isLowBandwidth(appContext)) {
            // In low-bandwidth state a tagged request never reaches the network, and this built
            // response is what NLImageView sees as failing with code 666.
            if (isCheckLowBandwidthRequest(chain)) {
                // 当存在 666 Code 来标志为当前极大可能为“Low Bandwidth”状态
                response = new ab.a_2()
                        .a(666)
                        .a(chain.a())
                        .a(x.HTTP_2)
                        .a("Content-Type", "application/json")
                        .a(ac.a(v.a("application/json"),
                                        "{\"code\": 666, \"message\": \"Mobile Data in Low Bandwidth Mode\"}"))
                        .a("Mobile Data in Low Bandwidth Mode")
                        .a();
            } else {
                response = chain.a(chain.a());
            }
        } else {
            if (isCheckLowBandwidthRequest(chain)) {
                // 去掉 LowBandwidth 标识串后再请求
                final z originalRequest = chain.a();
                // Removes every copy of the marker, not only the trailing one. If no url results,
                // the tagged request is sent unchanged.
                final t url = t.e(originalRequest.a().toString().replace("_checkLowBandwidth", ""));
                if (url == null) {
                    response = chain.a(originalRequest);
                } else {
                    // Only the url changes, and the other values are copied from the original
                    // request.
                    z request = new z.a_2()
                            .a(url)
                            .a(originalRequest.b(), originalRequest.d())
                            .a(originalRequest.e())
                            .a(originalRequest.c())
                            .d();
                    response = chain.a(request);
                }
            } else {
                response = chain.a(chain.a());
            }
        }
        return response;
    }

    /**
     * Only a marker at the very end of the full url counts.
     */
    private boolean isCheckLowBandwidthRequest(u.a_2 chain) {
        String urlPath = chain.a().a().toString();
        return !TextUtils.isEmpty(urlPath) && urlPath.endsWith("_checkLowBandwidth");
    }

}
