/*
 * now_state changes when a move is called, while the slide animates afterwards. So the state tells
 * where the page is heading, not where it is mid-slide.
 */
package com.mibevik.nextone.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * 滑动容器：左侧菜单在下面，页面在上面；页面向右滑开就露出菜单。
 * now_state 为 0 时显示页面，否则显示菜单。
 */
public class MyMoveView extends FrameLayout {

	public int now_state = 0;
	private View mainView;

	public MyMoveView(Context context) {
		super(context);
	}

	public int getNowState() {
		return now_state;
	}

	/** 页面滑到右边，露出左侧菜单(第一个子 view) */
	public void moveToLeft(boolean isAnim) {
		now_state = 1;
		// setMainView must run first, because mainView is null until then. A duration of 0 jumps
		// at once.
		mainView.animate().translationX(getChildAt(0).getLayoutParams().width)
				.setStartDelay(0).setDuration(isAnim ? 300 : 0);
	}

	/** 页面滑回来，盖住菜单 */
	public void moveToMain(boolean isAnim, int delay) {
		now_state = 0;
		// delay holds the page still for that many milliseconds before it slides back over the
		// menu.
		mainView.animate().translationX(0).setStartDelay(delay).setDuration(isAnim ? 300 : 0);
	}

	public void showHideLeftMenu() {
		if (now_state == 0) {
			moveToLeft(true);
		} else {
			moveToMain(true, 0);
		}
	}

	/**
	 * 换上 tab 的页面并显示；animation 不为 null 时页面带动画出现
	 */
	public void setMainView(BaseView baseView, Animation animation, int tabIndex) {
		if (mainView != null) {
			// The old page is removed, so only one page sits above the menu.
			removeView(mainView);
		}
		mainView = baseView.getView();
		addView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The new page covers the menu, so the state goes back to showing the page.
		now_state = 0;
		if (animation != null) {
			mainView.startAnimation(animation);
		}
	}
}
