package com.garlavo.android.tracking.core;

import java.util.Map;

/**
 * 播放相关信息
 *
 */
public interface PlayerInfo {
    /**
     * 获取播放器当前播放时间，以毫秒为单位。
     *
     * @return 当前播放时间
     */
    long getPlayPosition();

    /**
     * 获取播放器窗口模式。
     *
     * @return 窗口模式
     */
    String getWindowMode();

    /**
     * 获取码率切换方式。
     *
     * @return 码率切换方式
     */
    String getSwitchMethod();

    /**
     * 获取当前播放码率
     *
     * @return 当前播放码率
     */
    int getBitrate();

    /**
     * 获取已经丢弃的帧数
     *
     * @return 丢弃帧数
     */
    int getDroppedFrames();

    /**
     * 获取带宽
     *
     * @return 带宽
     */
    int getBandwidth();

    /**
     * 获取CDN文件加载列表
     *
     * @return CDN列表
     */
    String getCdnInfo();

    /**
     * 获取播放器信息字典。
     *
     * @return 播放器信息字典
     */
    Map<String, String> getPlayerDetails();
}
