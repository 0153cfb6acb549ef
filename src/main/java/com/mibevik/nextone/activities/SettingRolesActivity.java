/*
 * Lets the user choose one of two roles by tapping a picture, highlights it and moves straight on
 * to the strength screen. The choice is stored under roles_new, not roles, so it stays pending
 * while later screens read roles_new first. The committed roles value only decides which picture
 * starts highlighted. Back finishes without writing anything.
 */
package com.mibevik.nextone.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibevik.nextone.R;
import com.mibevik.nextone.common.BaseActivity;
import com.mibevik.nextone.common.CommonUtils;
import com.mibevik.nextone.common.MyApplication;

public class SettingRolesActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_girl, iv_boy;
	private ImageView leftImageView;
	/**
	 * -1 means nothing has been chosen; 0 and 1 match the two pictures and the stored roles
	 * values.
	 */
	private int chooseResult = -1;
	private TextView tv_title,setting_roles_text1,setting_roles_text2,setting_roles_text3;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.item_settings);
		initTopMenu();
		initView();
		
	}

	private void initView() {
		iv_girl = (ImageView)findViewById(R.id.setting_roles_iv_girl);
		iv_girl.setOnClickListener(this);
		iv_boy = (ImageView)findViewById(R.id.setting_roles_iv_boy);
		iv_boy.setOnClickListener(this);
		iv_girl.setImageResource(R.drawable.setting_roles_gril);
		iv_boy.setImageResource(R.drawable.setting_roles_boy);
		
		setting_roles_text1 = (TextView)findViewById(R.id.setting_roles_text1);
		setting_roles_text2 = (TextView)findViewById(R.id.setting_roles_text2);
		setting_roles_text3 = (TextView)findViewById(R.id.setting_roles_text3);
		setting_roles_text1.setTypeface(MyApplication.typeFace3);
		setting_roles_text2.setTypeface(MyApplication.typeFace3);
		setting_roles_text3.setTypeface(MyApplication.typeFace3);
		
		
		String result =  CommonUtils.getStrFromSP(context,"roles");
		// Only "0" or "1" highlights a picture; a missing or other value leaves both plain.
		if(result!=null && !"".equals(result))
		{
			if("0".equals(result))
			{
				setSelectedLYBg(0);
			}
			else if("1".equals(result))
			{
				setSelectedLYBg(1);
			}
		}
	}
	
	/**
	 * Records the index, gives the matching role its selected drawable and the other role its
	 * plain one. An index other than 0 or 1 is recorded but changes no picture.
	 */
	void setSelectedLYBg(int currSelectIndex) {
		chooseResult = currSelectIndex;
		 switch (currSelectIndex) {
		case 0:
			iv_girl.setImageResource(R.drawable.setting_roles_gril_select);
			iv_boy.setImageResource(R.drawable.setting_roles_boy);
			break;
		case 1:
			iv_girl.setImageResource(R.drawable.setting_roles_gril);
			iv_boy.setImageResource(R.drawable.setting_roles_boy_select);
			break;
		}
	}
	
	private void initTopMenu() {
		leftImageView = (ImageView) findViewById(R.id.topmenu_leftButton);
		leftImageView.setImageResource(R.drawable.topmenu_back);
		leftImageView.setOnClickListener(this);
		tv_title = (TextView)findViewById(R.id.topmenu_title);
		tv_title.setText(R.string.title_setting_roles);
		tv_title.setTypeface(MyApplication.typeFace3);
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		case R.id.setting_roles_iv_girl:
			chooseResult = 0;
			setSelectedLYBg(chooseResult);
			goNextSetting();
			break;
		case R.id.setting_roles_iv_boy:
			chooseResult = 1;
			setSelectedLYBg(chooseResult);
			goNextSetting();
			break;
		case R.id.topmenu_leftButton:
			finish();
			break;
		}
	}
	
	private void goNextSetting()
	{
		// The pending value is written as a string, so 0 becomes "0".
		CommonUtils.putStrToSP(context,"roles_new",""+chooseResult);
		Intent intent = new Intent();
		intent.setClass(context, SettingStrengthActivity.class);
		// The intent is started from the application context, not from this activity, and Android
		// requires FLAG_ACTIVITY_NEW_TASK when starting from a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
