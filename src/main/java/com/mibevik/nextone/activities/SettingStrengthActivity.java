/*
 * Lets the user pick one of three activity levels, shown as tappable rows with an icon each, and
 * continues to the height screen. The stored strength preference decides which row starts
 * highlighted. Tapping a row highlights it, saves its number under strength and opens the height
 * screen; back finishes without saving. The role picture follows roles_new, falling back to roles.
 */
package com.mibevik.nextone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibevik.nextone.R;
import com.mibevik.nextone.common.BaseActivity;
import com.mibevik.nextone.common.CommonUtils;
import com.mibevik.nextone.common.MyApplication;

public class SettingStrengthActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_level1_icon, iv_level2_icon, iv_level3_icon;
	private LinearLayout ly_level1, ly_level2, ly_level3;
	/**
	 * Selected level, 1 to 3; it stays 0 until a stored or tapped level sets it.
	 */
	private int currSelectLY = 0;
	private ImageView leftImageView;
	private TextView tv_title,setting_strength_text1,setting_strength_text2,setting_strength_text3;;
	private ImageView setting_strength_roles;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_strength);
		MyApplication.getInstance().addActivity(this);
		initTopMenu();
		initView();
	}

	private void initView() {
		setting_strength_text1 = (TextView)findViewById(R.id.setting_strength_text1);
		setting_strength_text2 = (TextView)findViewById(R.id.setting_strength_text2);
		setting_strength_text3 = (TextView)findViewById(R.id.setting_strength_text3);
		setting_strength_text1.setTypeface(MyApplication.typeFace3);
		setting_strength_text2.setTypeface(MyApplication.typeFace3);
		setting_strength_text3.setTypeface(MyApplication.typeFace3);
		
		setting_strength_roles = (ImageView)findViewById(R.id.setting_strength_roles);
		String rolesNew =  CommonUtils.getStrFromSP(getApplicationContext(),"roles_new");
		// Same role lookup as the other setting screens: a non-empty roles_new wins over roles,
		// and only "0" gives the women picture.
		if(rolesNew==null || "".equals(rolesNew))
		{
			String roles =  CommonUtils.getStrFromSP(getApplicationContext(),"roles");
			if("0".equals(roles))
			{
				setting_strength_roles.setImageResource(R.drawable.setting_women);
			}
			else
			{
				setting_strength_roles.setImageResource(R.drawable.setting_man);
			}
		}
		else
		{
			if("0".equals(rolesNew))
			{
				setting_strength_roles.setImageResource(R.drawable.setting_women);
			}
			else
			{
				setting_strength_roles.setImageResource(R.drawable.setting_man);
			}
		}
		iv_level1_icon = (ImageView) findViewById(R.id.setting_strength_level1_icon);
		iv_level2_icon = (ImageView) findViewById(R.id.setting_strength_level2_icon);
		iv_level3_icon = (ImageView) findViewById(R.id.setting_strength_level3_icon);

		ly_level1 = (LinearLayout) findViewById(R.id.setting_strength_level1_ly);
		ly_level2 = (LinearLayout) findViewById(R.id.setting_strength_level2_ly);
		ly_level3 = (LinearLayout) findViewById(R.id.setting_strength_level3_ly);

		ly_level1.setOnClickListener(this);
		ly_level2.setOnClickListener(this);
		ly_level3.setOnClickListener(this);
		String result =  CommonUtils.getStrFromSP(getApplicationContext(),"strength");
		// A null preference leaves every row plain; a stored value that is not a number makes
		// parseInt throw. setSelectedLYBg sets currSelectLY again.
		if(result!=null)
		{
			currSelectLY = Integer.parseInt(result);
			setSelectedLYBg(Integer.parseInt(result));
		}
	}
	
	/**
	 * Highlights one row: its icon gets the _select drawable and its layout the write_transparent
	 * background, while the other two get plain icons and transparent backgrounds. An index
	 * outside 1 to 3 is recorded but leaves the views as they were.
	 */
	void setSelectedLYBg(int currSelectIndex) {
		currSelectLY = currSelectIndex;
		switch (currSelectIndex) {
		case 1:
			iv_level1_icon
					.setImageResource(R.drawable.setting_activity_level1_select);
			iv_level2_icon
					.setImageResource(R.drawable.setting_activity_level2);
			iv_level3_icon
					.setImageResource(R.drawable.setting_activity_level3);
			ly_level1.setBackgroundColor(getResources().getColor(
					R.color.write_transparent));
			ly_level2.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			ly_level3.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			break;
		case 2:
			iv_level1_icon
					.setImageResource(R.drawable.setting_activity_level1);
			iv_level2_icon
					.setImageResource(R.drawable.setting_activity_level2_select);
			iv_level3_icon
					.setImageResource(R.drawable.setting_activity_level3);
			ly_level1.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			ly_level2.setBackgroundColor(getResources().getColor(
					R.color.write_transparent));
			ly_level3.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			break;
		case 3:
			iv_level1_icon
					.setImageResource(R.drawable.setting_activity_level1);
			iv_level2_icon
					.setImageResource(R.drawable.setting_activity_level2);
			iv_level3_icon
					.setImageResource(R.drawable.setting_activity_level3_select);

			ly_level1.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			ly_level2.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			ly_level3.setBackgroundColor(getResources().getColor(
					R.color.write_transparent));
			break;
		}
	}
	private void initTopMenu() {
		leftImageView = (ImageView) findViewById(R.id.topmenu_leftButton);
		leftImageView.setImageResource(R.drawable.topmenu_back);
		leftImageView.setOnClickListener(this);
		tv_title = (TextView)findViewById(R.id.topmenu_title);
		tv_title.setText(R.string.title_setting_strength);
		tv_title.setTypeface(MyApplication.typeFace3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_strength_level1_ly:
			// The row is highlighted before goNextSetting because that method saves currSelectLY,
			// and setSelectedLYBg is what sets it.
			setSelectedLYBg(1);
			// 去身高页面
			goNextSetting();
			break;
		case R.id.setting_strength_level2_ly:
			setSelectedLYBg(2);
			goNextSetting();
			break;
		case R.id.setting_strength_level3_ly:
			setSelectedLYBg(3);
			goNextSetting();
			break;
		case R.id.topmenu_leftButton:
			finish();
			break;
		}
	}

	private void goNextSetting()
	{
		// Saved as a string such as "2", the form initView parses on the next visit.
		CommonUtils.putStrToSP(getApplicationContext(),"strength",""+currSelectLY);
		Intent intent = new Intent();
		intent.setClass(this, SettingHeightActivity.class);
		// CLEAR_TOP removes the screens above an existing height screen in the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
