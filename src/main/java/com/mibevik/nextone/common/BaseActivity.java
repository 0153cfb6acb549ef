package com.mibevik.nextone.common;

import android.app.Activity;

/**
 * 设置页面的基类
 */
public class BaseActivity extends Activity {
}
