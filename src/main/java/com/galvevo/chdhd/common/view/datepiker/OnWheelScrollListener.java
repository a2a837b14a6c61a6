package com.galvevo.chdhd.common.view.datepiker;

/**
 * 构造WheelView条目滚动监听器 Interface OnWheelScrollListener.
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时的回调，调用此用户可以执行加载数据等事件
     * @param wheel 监听的WheelView
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动结束时的回调，调用此用户可以执行加载数据等事件
     * @param wheel 监听的WheelView
     */
    void onScrollingFinished(WheelView wheel);
}
