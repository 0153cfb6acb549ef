/*
 * Lets MainActivity pass destroy, start and restart on to whichever tab page is showing.
 */
package com.mibevik.nextone.common;

/**
 * MainActivity 的生命周期转给当前显示的页面
 */
public interface OnItemStateChange {

	void onItemDestroy();

	void onItemStart();

	void onItemReStart();
}
