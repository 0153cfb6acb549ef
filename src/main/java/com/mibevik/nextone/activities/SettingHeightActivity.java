/*
 * Lets the user set a height by dragging a ruler view and choose between centimetres and inches
 * with a switch. The height lives in currHeight and is mirrored into the ruler's own currHeight
 * and the number text. oldHeight is the value found on entry, or the value after the last unit
 * change. The unit switch and both buttons write the height preference: back writes oldHeight, and
 * next writes currHeight and opens the weight screen. The role picture follows roles_new, falling
 * back to roles.
 */
package com.mibevik.nextone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.mibevik.nextone.R;
import com.mibevik.nextone.common.BaseActivity;
import com.mibevik.nextone.common.CommonUtils;
import com.mibevik.nextone.common.MyApplication;
import com.mibevik.nextone.view.MyHeightRulerView;

public class SettingHeightActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView leftImageView,rightImageView;
	private TextView tv_height,tv_title,setting_height_text1;
	/**
	 * Defaults used when no height is stored; the number is in whatever unit the unit preference
	 * names.
	 */
	public int currHeight = 160;
	public int oldHeight = 160;
	private MyHeightRulerView rulerView;
	/**
	 * Y position the current drag is measured from; it moves by one tick spacing for each step
	 * taken.
	 */
	float startY = 0;
	private Switch unitSwitch;
	private ImageView setting_height_roles;
	public static final int maxHeight = 180;
	public static final int minHeight = 150;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_height);
		MyApplication.getInstance().addActivity(this);
		initTopMenu();
		initView();
	}

	private void initTopMenu() {
		leftImageView = (ImageView) findViewById(R.id.topmenu_leftButton);
		leftImageView.setImageResource(R.drawable.topmenu_back);
		leftImageView.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.topmenu_title);
		tv_title.setText(R.string.title_setting_height);
		tv_title.setTypeface(MyApplication.typeFace3);
		rightImageView = (ImageView) findViewById(R.id.topmenu_rightButton);
		rightImageView.setImageResource(R.drawable.topmenu_next);
		rightImageView.setOnClickListener(this);

	}

	private void initView() {
		unitSwitch = (Switch)findViewById(R.id.unitSwitch);
		tv_height = (TextView) findViewById(R.id.setting_height_text);
		setting_height_text1 = (TextView)findViewById(R.id.setting_height_text1);
		tv_height.setTypeface(MyApplication.typeFace1);
		setting_height_text1.setTypeface(MyApplication.typeFace3);
		// This must come before the listener is set: the stored height is already in the stored
		// unit, so showing the unit must not convert it again.
		String unitValue= CommonUtils.getStrFromSP(getApplicationContext(),"unit");
		if(unitValue!=null && "in".equals(unitValue))
		{
			unitSwitch.setChecked(true);
		}
		// Conversion rounds each way, so 160 cm becomes 63 in and switching back gives 160 cm.
		// The converted height is saved with the unit, and oldHeight follows it, so back stores
		// the converted value.
		unitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				String unit = "";
				if (isChecked) {//打开
					unit = "in";
					currHeight = (int)Math.round(currHeight/2.54);
				}else{//关闭
					unit = "cm";
					currHeight = (int)Math.round(currHeight*2.54);
				}
				tv_height.setText(""+currHeight);
				oldHeight = currHeight;
				rulerView.currHeight = currHeight;
				rulerView.invalidate();
				
				CommonUtils.putStrToSP(getApplicationContext(),"unit",unit);
				CommonUtils.putStrToSP(getApplicationContext(),"height",""+currHeight);
			}
			
		});
		
		
		setting_height_roles = (ImageView)findViewById(R.id.setting_height_roles);
		String rolesNew =  CommonUtils.getStrFromSP(getApplicationContext(),"roles_new");
		// Same role lookup as the other setting screens: a non-empty roles_new wins over roles,
		// and only "0" gives the women picture.
		if(rolesNew==null || "".equals(rolesNew))
		{
			String roles =  CommonUtils.getStrFromSP(getApplicationContext(),"roles");
			if("0".equals(roles))
			{
				setting_height_roles.setImageResource(R.drawable.setting_women);
			}
			else
			{
				setting_height_roles.setImageResource(R.drawable.setting_man);
			}
		}
		else
		{
			if("0".equals(rolesNew))
			{
				setting_height_roles.setImageResource(R.drawable.setting_women);
			}
			else
			{
				setting_height_roles.setImageResource(R.drawable.setting_man);
			}
		}
		
		String result =  CommonUtils.getStrFromSP(getApplicationContext(),"height");
		// A null preference keeps 160; a stored value that is not a number makes parseInt throw.
		if(result!=null)
		{
			currHeight = Integer.parseInt(result);
			oldHeight = currHeight;
		}
		rulerView = (MyHeightRulerView)findViewById(R.id.setting_height_myRulerView);
		// The ruler draws from its own currHeight, so every change here has to be copied there and
		// followed by invalidate.
		rulerView.currHeight = currHeight;
		tv_height.setText(""+currHeight);
		rulerView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startY = event.getY();

					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					// Dragging down gives a positive distance and raises the height. Each move
					// event takes at most one step: with a spacing of 10 px, a 25 px move adds 1
					// and moves startY on by 10 px, so the remaining 15 px counts toward the next
					// event.
					float moveY = event.getY() - startY;
					if (moveY >= rulerView.oneDottedSpacing) {
						// The limits come from the ruler view, not from this class's constants.
						if (currHeight + 1 <= rulerView.maxHeight) {
							rulerView.currHeight++;
							startY += rulerView.oneDottedSpacing;
							rulerView.invalidate();
							currHeight = rulerView.currHeight;
							tv_height.setText(currHeight + "");
						} else {
							// At a limit the start point jumps to the finger, so dragging past the
							// end does not build up distance that would have to be dragged back
							// before the height moves again.
							startY = event.getY();
						}

					} else if (moveY <= -rulerView.oneDottedSpacing) {

						if (currHeight - 1 >= rulerView.minHeight) {
							rulerView.currHeight--;
							startY -= rulerView.oneDottedSpacing;
							rulerView.invalidate();
							currHeight = rulerView.currHeight;
							tv_height.setText(currHeight + "");
						} else {
							startY = event.getY();
						}

					}

					break;
				}

				rulerView.invalidate();// 重新绘画rulerView
				// Returning false leaves the event unconsumed, so the ruler's own touch handling
				// still receives it.
				return false;
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topmenu_leftButton:
			// Back writes the height held on entry, or the converted one if the unit was changed
			// on this screen.
			CommonUtils.putStrToSP(getApplicationContext(),"height",""+oldHeight);
			finish();
			break;
		case R.id.topmenu_rightButton:
			// 去体重页面
			goNextSetting();
			break;
		}
	}

	
	private void goNextSetting()
	{
		// Saves the ruler value before leaving; CLEAR_TOP clears the screens above an existing
		// weight screen in the back stack.
		CommonUtils.putStrToSP(getApplicationContext(),"height",""+currHeight);
		Intent intent = new Intent();
		intent.setClass(this, SettingWeightActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
