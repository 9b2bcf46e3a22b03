package com.garlavo.android.tracking.core;

import android.app.Activity;

import com.garlavo.android.tracking.params.TrackParams;
import com.garlavo.android.tracking.params.event.EventParams;
import com.garlavo.android.tracking.params.event.PageParams;

/**
 * 监控模块接口
 *
 */
public interface TrackingModule {
    /**
     * 获取Module的名称
     *
     * @return Module的名称
     */
    String getName();

    /**
     * 获取module的版本号
     *
     * @return 版本号
     */
    String getVersion();

    /**
     * Module是否生效
     *
     * @return true：生效，false：关闭
     */
    boolean isActive();

    /**
     * 监听ActivityCreated事件。
     *
     * @param activity creating activity
     */
    void onActivityCreated(Activity activity);

    /**
     * 监听ActivityStarted事件。
     *
     * @param activity starting activity
     */
    void onActivityStarted(Activity activity);

    /**
     * 监听ActivityResumed事件。
     *
     * @param activity resuming activity
     */
    void onActivityResumed(Activity activity);

    /**
     * 监听ActivityPaused事件。
     *
     * @param activity pausing activity
     */
    void onActivityPaused(Activity activity);

    /**
     * 监听ActivityStopped事件。
     *
     * @param activity stopping activity
     */
    void onActivityStopped(Activity activity);

    /**
     * 监听ActivityDestroyed事件。
     *
     * @param activity destroying activity
     */
    void onActivityDestroyed(Activity activity);

    /**
     * 监听AppForeground事件。
     */
    void onAppForeground();

    /**
     * 监听AppBackground事件。
     */
    void onAppBackground();

    /**
     * 接收{@link TrackParams}参数。
     *
     * @param params 事件参数
     */
    void onTrack(TrackParams params);

    /**
     * 接收{@link PageParams}事件。
     *
     * @param params 事件参数
     */
    void onPlayerEvent(PageParams params);

    /**
     * 接收{@link EventParams}事件。
     *
     * @param params 事件参数
     */
    void onPlaybackEvent(EventParams params);

}
