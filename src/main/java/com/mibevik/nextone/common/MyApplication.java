/*
 * Application subclass that records itself as a static singleton and creates the two shared
 * typefaces at startup. It also keeps a list of activities and hands out one lazily created
 * DBUtil.
 */
package com.mibevik.nextone.common;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;

import com.mibevik.nextone.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：共用的字体、打开过的页面和数据库
 */
public class MyApplication extends Application {

	/** 数字用的字体 */
	public static Typeface typeFace1;
	/** 文字用的字体 */
	public static Typeface typeFace3;

	/**
	 * Null until onCreate runs, and set once per process.
	 */
	private static MyApplication instance;
	private List<Activity> activityList = new ArrayList<Activity>();
	private DBUtil dbUtil;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		typeFace1 = Typeface.create("sans-serif-condensed", Typeface.BOLD);
		typeFace3 = Typeface.create("sans-serif", Typeface.NORMAL);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public DBUtil getDBUtil() {
		// The first call creates the DBUtil, and every later call returns the same object.
		if (dbUtil == null) {
			dbUtil = new DBUtil(this);
		}
		return dbUtil;
	}
}
