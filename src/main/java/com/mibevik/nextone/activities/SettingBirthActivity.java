/*
 * Lets the user pick a birth date on a DatePicker and decides where the setup flow goes next.
 * onCreate reads birthYear, birthMonth and birthDay from shared preferences into two field sets
 * before initView builds the picker. The curr* fields follow the picker, and the old* fields keep
 * the values found on entry. The role picture comes from roles_new, falling back to roles. Back
 * writes the entry year and finishes; next writes the picked year, then either opens target
 * setting on a first run or commits the pending role and target and returns to the main screen.
 */
package com.mibevik.nextone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibevik.nextone.R;
import com.mibevik.nextone.common.BaseActivity;
import com.mibevik.nextone.common.CommonTarget;
import com.mibevik.nextone.common.CommonUtils;
import com.mibevik.nextone.common.MyApplication;

public class SettingBirthActivity extends BaseActivity implements
		View.OnClickListener {
	private DatePicker setting_birth_roles_datePicker;
	private ImageView setting_birth_roles;
	/**
	 * Defaults used when a preference is missing; curr* changes with the picker, while old* keeps
	 * the entry value so back can write it again.
	 */
	private int currYearNum = 1990,currMonthNum = 5,currDayNum = 15;
	private int oldYearNum = 1990,oldMonthNum = 5,oldDayNum = 15;
	private ImageView leftImageView, rightImageView;
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_birth);
		MyApplication.getInstance().addActivity(this);
		initTopMenu();

		String birthYearData = CommonUtils.getStrFromSP(this,"birthYear");
		String birthMonthData = CommonUtils.getStrFromSP(this,"birthMonth");
		String birthDayData = CommonUtils.getStrFromSP(this,"birthDay");
		// A null preference keeps the default; a stored value that is not a number, including an
		// empty string, makes parseInt throw and onCreate fails.
		if(birthYearData!=null)
		{
			currYearNum = Integer.parseInt(birthYearData);
			oldYearNum = currYearNum;
		}
    	
		if(birthMonthData!=null)
		{
			currMonthNum = Integer.parseInt(birthMonthData);
			oldMonthNum = currMonthNum;
		}
		if(birthDayData!=null)
		{
			currDayNum = Integer.parseInt(birthDayData);
			oldDayNum = currDayNum;
		}
		// Must run after the preferences are read, because the picker is initialised from curr*.
		initView();
	}

	private void initTopMenu() {
		leftImageView = (ImageView)findViewById(R.id.topmenu_leftButton);
		leftImageView.setImageResource(R.drawable.topmenu_back);
		leftImageView.setOnClickListener(this);
		tv_title = (TextView)findViewById(R.id.topmenu_title);
		tv_title.setText(R.string.title_setting_birth);
		tv_title.setTypeface(MyApplication.typeFace3);
		rightImageView = (ImageView)findViewById(R.id.topmenu_rightButton);
		rightImageView.setImageResource(R.drawable.topmenu_next);
		rightImageView.setOnClickListener(this);
	}
	private void initView() {
		setting_birth_roles = (ImageView)findViewById(R.id.setting_birth_roles);
		String rolesNew =  CommonUtils.getStrFromSP(getApplicationContext(),"roles_new");
		// roles_new holds a choice made earlier in this setup pass and not yet committed; when it
		// is null or empty, the committed roles value decides. Only "0" shows the women picture;
		// anything else, including null, shows the man picture.
		if(rolesNew==null || "".equals(rolesNew))
		{
			String roles =  CommonUtils.getStrFromSP(getApplicationContext(),"roles");
			if("0".equals(roles))
			{
				setting_birth_roles.setImageResource(R.drawable.setting_women);
			}
			else
			{
				setting_birth_roles.setImageResource(R.drawable.setting_man);
			}
		}
		else
		{
			if("0".equals(rolesNew))
			{
				setting_birth_roles.setImageResource(R.drawable.setting_women);
			}
			else
			{
				setting_birth_roles.setImageResource(R.drawable.setting_man);
			}
		}
		
		setting_birth_roles_datePicker = (DatePicker)findViewById(R.id.setting_birth_roles_datePicker);
		setting_birth_roles_datePicker.init(currYearNum, currMonthNum, currDayNum,new DatePicker.OnDateChangedListener(){//初始化DatePicker，并设置事件监听器
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				currYearNum = year;
				// DatePicker reports months from 0, so this field holds 1 to 12: picking June
				// gives monthOfYear 5 and currMonthNum 6.
				currMonthNum = monthOfYear+1;
				currDayNum = dayOfMonth;
				
				System.out.println("year = " + currYearNum);
                System.out.println("currMonthNum = " + currMonthNum);
                System.out.println("currDayNum = " + currDayNum);
			}
			
		});
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topmenu_leftButton:
			// Only the year is written, using the value held on entry.
			CommonUtils.putStrToSP(getApplicationContext(),"birthYear",""+oldYearNum);
			finish();
			break;
		case R.id.topmenu_rightButton:
			CommonUtils.putStrToSP(getApplicationContext(),"birthYear",""+currYearNum);
			//去主页面
			String isFirstStart =  CommonUtils.getStrFromSP(getApplicationContext(),"firstStartTime");
			// An absent or empty firstStartTime counts as a first run, which continues to target
			// setting instead of the main screen.
			if(isFirstStart==null || "".equalsIgnoreCase(isFirstStart))
			{
				Intent setting = new Intent(this, SettingTargetActivity.class);
				startActivity(setting);
			}
			else
			{
				String newRoles = CommonUtils.getStrFromSP(getApplicationContext(),"roles_new");
				// The target is recomputed from the settings stored so far and saved twice, as a
				// string under target and as an int under targetInt.
				int setTarget = CommonTarget.getTarget(getApplicationContext());
				
				CommonUtils.putStrToSP(getApplicationContext(),"target",""+setTarget);
				CommonUtils.putIntToSP(getApplicationContext(),"targetInt",setTarget);
				// Commits the pending role: roles takes the roles_new value and roles_new is
				// cleared, so the setting screens fall back to roles again. If roles_new is null,
				// the concatenation stores the text "null".
				CommonUtils.putStrToSP(getApplicationContext(),"roles",""+newRoles);
				CommonUtils.putStrToSP(getApplicationContext(),"roles_new","");
				
				Intent settingRoles = new Intent(SettingBirthActivity.this,
						MainActivity.class);
				// CLEAR_TOP removes the screens above an existing MainActivity in the back stack
				// when returning to it.
				settingRoles.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(settingRoles);
			}
			break;
		}
	}

}
