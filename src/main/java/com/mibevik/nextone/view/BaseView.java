/*
 * Base for a tab page: a subclass builds view in init, and getView returns null until then.
 */
package com.mibevik.nextone.view;

import android.view.View;

/**
 * 主页面里一个 tab 的页面：init() 建好 view，MyMoveView 把它显示出来
 */
public abstract class BaseView {

	protected View view;
	/**
	 * Set by setMyMoveView, and stays null for pages that never receive it.
	 */
	protected MyMoveView myMoveView;

	public abstract void init();

	public void setMyMoveView(MyMoveView myMoveView) {
		this.myMoveView = myMoveView;
	}

	public View getView() {
		return view;
	}
}
