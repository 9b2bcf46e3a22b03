package com.garlavo.android.tracking.core;

/**
 * 内部使用的标记接口，由事件构建器实现
 *
 */
public interface TrackingMarker {
}
