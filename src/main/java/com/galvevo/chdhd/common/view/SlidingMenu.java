/*
 * Opens and hides a menu by horizontal scrolling: toggle_click_zpm scrolls to x 0 to open or by
 * the menu width to close, flipping isOpen each call. The width is the first grandchild's, or 0
 * when missing.
 */
package com.galvevo.chdhd.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 侧滑菜单: 第一个子布局中的第一个控件为菜单
 */
public class SlidingMenu extends HorizontalScrollView {

	private boolean isOpen = false;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 切换菜单: 打开时关闭, 关闭时打开
	 */
	public void toggle_click_zpm() {
		if (isOpen) {
			smoothScrollTo(getMenuWidth(), 0);
		} else {
			smoothScrollTo(0, 0);
		}
		isOpen = !isOpen;
	}

	private int getMenuWidth() {
		if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			if (wrapper.getChildCount() > 0) {
				return wrapper.getChildAt(0).getWidth();
			}
		}
		return 0;
	}
}
