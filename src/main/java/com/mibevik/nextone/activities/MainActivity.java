/*
 * Runs the app's main screen: a MyMoveView holds the left menu underneath and the current tab's
 * page on top, and the Bluetooth service is started for the activity's life.
 * LeftMenuView.currentTab decides which page gets this activity's start, restart and destroy calls
 * through OnItemStateChange. Coming back from the goal or profile screens, or getting a new
 * intent, rebuilds the home page from freshly saved values. A missing firstStartTime sends the
 * user straight to profile setup.
 */
package com.mibevik.nextone.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mibevik.nextone.R;
import com.mibevik.nextone.common.CommonUtils;
import com.mibevik.nextone.common.MyApplication;
import com.mibevik.nextone.common.OnItemStateChange;
import com.mibevik.nextone.services.BluetoothLeService;
import com.mibevik.nextone.view.BaseView;
import com.mibevik.nextone.view.LeftMenuView;
import com.mibevik.nextone.view.MyMoveView;
import com.mibevik.nextone.view.TabView;

/**
 * 主页面：左侧菜单和各个 tab 的页面，启动蓝牙服务；首次启动先去设置个人信息
 */
public class MainActivity extends Activity {

	private MyMoveView moveView;
	private LeftMenuView leftMenuView;
	public ItemHomePage item01View;
	/** 菜单“设置目标”：打开目标设置页面 */
	public BaseView item06View;
	/** 菜单“设置”：从性别开始重新设置个人信息 */
	public BaseView item07View;
	public ItemSleep item08View;
	public ItemDevices item09View;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		moveView = new MyMoveView(this);
		leftMenuView = new LeftMenuView(this, moveView);
		// The menu is added before any page, so it is child 0 and lies under the page that
		// setMainView adds later.
		moveView.addView(leftMenuView.getView());
		setContentView(moveView);
		// Four fifths of the screen width: a 1080 px screen gives 864 px of menu.
		leftMenuView.setWidth(getResources().getDisplayMetrics().widthPixels * 4 / 5);

		item01View = new ItemHomePage(this, this);
		// These two pages only launch their setting screen when init runs. They are not
		// OnItemStateChange, so they get no lifecycle calls.
		item06View = new SettingItemView(SettingTargetActivity.class);
		item07View = new SettingItemView(SettingRolesActivity.class);
		item08View = new ItemSleep(this);
		item09View = new ItemDevices(this);
		startService(new Intent(this, BluetoothLeService.class));

		// init must come first, because getView stays null until init builds the page.
		item01View.init();
		item01View.setMyMoveView(moveView);
		moveView.setMainView(item01View, null, TabView.TAB_ITEM01_NUM);

		String firstStartTime = CommonUtils.getStrFromSP(this, "firstStartTime");
		// Null (never saved) and empty both mean setup never finished, so profile setup opens over
		// home.
		if (firstStartTime == null || "".equals(firstStartTime)) {
			startActivity(new Intent(this, SettingRolesActivity.class));
		}
	}

	/** 目标设置页面点了确定回到这里 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showHome();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从“设置目标”或“设置”打开的页面返回
		if (LeftMenuView.currentTab == TabView.TAB_ITEM06_NUM
				|| LeftMenuView.currentTab == TabView.TAB_ITEM07_NUM) {
			// 没有设置完就返回：放弃待定的性别
			CommonUtils.putStrToSP(this, "roles_new", "");
			showHome();
		}
		// This is asked after showHome, so the restart call goes to the page that showHome just
		// selected.
		if (getShownItem() != null) {
			getShownItem().onItemReStart();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (getShownItem() != null) {
			getShownItem().onItemStart();
		}
	}

	@Override
	protected void onDestroy() {
		if (getShownItem() != null) {
			getShownItem().onItemDestroy();
		}
		// This stop pairs with the start in onCreate.
		stopService(new Intent(this, BluetoothLeService.class));
		super.onDestroy();
	}

	/** 用新保存的数据重新显示首页 */
	private void showHome() {
		if (LeftMenuView.currentTab == TabView.TAB_ITEM01_NUM) {
			// The old page gets onItemDestroy before init builds a new one from the saved values.
			item01View.onItemDestroy();
			item01View.init();
			moveView.setMainView(item01View, null, TabView.TAB_ITEM01_NUM);
		} else {
			// 和用户一样：打开菜单，点首页
			moveView.moveToLeft(false);
			leftMenuView.startItemByIndex(TabView.TAB_ITEM01_NUM);
		}
	}

	/**
	 * Returns null for tabs with no lifecycle page, such as the two setting tabs, so every caller
	 * checks for null first.
	 */
	private OnItemStateChange getShownItem() {
		switch (LeftMenuView.currentTab) {
		case TabView.TAB_ITEM01_NUM:
			return item01View;
		case TabView.TAB_ITEM08_NUM:
			return item08View;
		case TabView.TAB_ITEM09_NUM:
			return item09View;
		default:
			return null;
		}
	}

	/** 菜单项的页面只负责打开对应的设置页面 */
	private class SettingItemView extends BaseView {
		private Class<?> settingClass;

		SettingItemView(Class<?> settingClass) {
			this.settingClass = settingClass;
		}

		@Override
		public void init() {
			// A blank page with the common background fills the main area while the setting screen
			// is open. Every call to init launches settingClass again.
			view = new View(MainActivity.this);
			view.setBackgroundResource(R.drawable.commom_bg);
			startActivity(new Intent(MainActivity.this, settingClass));
		}
	}
}
