/*
 * Lets the user pick a daily target between 3000 and 15000 on a seek bar and saves it when OK is
 * pressed. The seek bar works in offsets above the minimum. Every progress change goes through
 * setThumbOfSeekBar, which swaps the thumb face, lights up to three level images and keeps
 * currTarget and the number label in step. Confirming writes the target, settles the pending role
 * value, records the first confirm time and returns to MainActivity, while the back button only
 * finishes.
 */
package com.mibevik.nextone.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibevik.nextone.R;
import com.mibevik.nextone.common.BaseActivity;
import com.mibevik.nextone.common.Common;
import com.mibevik.nextone.common.CommonTarget;
import com.mibevik.nextone.common.CommonUtils;
import com.mibevik.nextone.common.MyApplication;

/**
 * Suppresses deprecation warnings such as those for Resources.getDrawable(int), used when swapping
 * the thumb.
 */
@SuppressWarnings("deprecation")
public class SettingTargetActivity extends BaseActivity{
	
	/**
	 * The seek bar spans maxTarget - minTarget = 12000 steps, so its progress is always read as an
	 * offset above minTarget.
	 */
	public final static int maxTarget = 15000;
	public final static int minTarget = 3000;
	private Context context;
	private ImageView leftImageView;
	private TextView tv_title;
	
	private TextView settingtarget_text1;	
	private TextView settingtarget_text2;	
	private TextView settingtarget_text_num;	
	private ImageView settingtarget_bnt_left;	
	private ImageView settingtarget_bnt_mid;	
	private ImageView settingtarget_bnt_right;	
	private SeekBar seekbar_Target;	
	private TextView settingtarget_btn_reset;	
	private TextView settingtarget_btn_ok;

	public int currTarget = 5000;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);		
		this.context = getApplicationContext();	
		setContentView(R.layout.item_settingtarget);					
		init();
	}

	public void init(){
		initTopMenu();			
		// Read before the seek bar is set up so that the label and the progress both start from
		// the stored value.
		currTarget = CommonTarget.getTarget(context);		
		
		settingtarget_text1=(TextView)findViewById(R.id.settingtarget_text1);
		settingtarget_text2=(TextView)findViewById(R.id.settingtarget_text2);
		settingtarget_text1.setTypeface(MyApplication.typeFace3);
		settingtarget_text2.setTypeface(MyApplication.typeFace3);
		settingtarget_text_num=(TextView)findViewById(R.id.settingtarget_text_num);
		settingtarget_text_num.setTypeface(MyApplication.typeFace1);
		
		settingtarget_bnt_left=(ImageView)findViewById(R.id.settingtarget_bnt_left);
		settingtarget_bnt_mid=(ImageView)findViewById(R.id.settingtarget_bnt_mid);
		settingtarget_bnt_right=(ImageView)findViewById(R.id.settingtarget_bnt_right);
		
		seekbar_Target=(SeekBar)findViewById(R.id.setting_target_seekBar);
		seekbar_Target.setMax(maxTarget-minTarget);		
		seekbar_Target.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}			
			@Override
			public void onProgressChanged(SeekBar seekBar, int num, boolean fromUser) {
				setThumbOfSeekBar(num);
			}
		});		
		// Called directly because setProgress fires onProgressChanged only when the progress
		// actually changes. A stored target whose offset equals the bar's current progress would
		// otherwise leave the thumb and the label unset.
		setThumbOfSeekBar(currTarget-minTarget);
		seekbar_Target.setProgress(currTarget-minTarget);
		
		settingtarget_btn_reset=(TextView)findViewById(R.id.settingtarget_bnt_reset);
		// The reset button is hidden, so OK and back are the only actions on this screen.
		settingtarget_btn_reset.setVisibility(View.GONE);
		
		settingtarget_btn_ok=(TextView)findViewById(R.id.settingtarget_bnt_ok);
		settingtarget_btn_ok.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {					
				// Confirming promotes a pending, non-empty "roles_new" value to "roles" and then
				// empties it. Opened from the menu, "roles_new" is empty and "roles" stays. The
				// weight screen falls back to "roles" only while "roles_new" is empty.
				String newRoles = CommonUtils.getStrFromSP(getApplicationContext(), "roles_new");
				if (newRoles != null && !"".equals(newRoles)) {
					CommonUtils.putStrToSP(getApplicationContext(), "roles", newRoles + "");
				}
				CommonUtils.putStrToSP(getApplicationContext(), "roles_new", "");
				// The target is stored twice: as a string under "target" and as an int under
				// "targetInt".
				CommonUtils.putStrToSP(context, "target", currTarget+"");
				CommonUtils.putIntToSP(context, "targetInt", currTarget);
				
				// The confirm time is saved as "firstStartTime" only the first time OK is pressed.
				String firstStartTime = CommonUtils.getStrFromSP(context, "firstStartTime");
				if (firstStartTime == null || "".equals(firstStartTime)) {
					CommonUtils.putStrToSP(context, "firstStartTime", Common.getNowDateStr());
				}
				Intent intent = new Intent(context,MainActivity.class);								
				// CLEAR_TOP with SINGLE_TOP closes the activities above an existing MainActivity
				// and hands this intent to that instance instead of creating a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * moreThanMinNum is the seek bar progress, from 0 to 12000. The percentage uses integer
	 * division before it is widened to double, so it is a whole number: progress 4199 gives 34 and
	 * the left face, while 4200 gives 35. By target value, below 7200 shows the left face with
	 * nothing lit, 7200 to 10679 the mid face with left lit, 10680 to 13559 the right face with
	 * left and mid lit, and 13560 and up the right face with all three lit.
	 */
	private void setThumbOfSeekBar(int moreThanMinNum){
		double precent = (moreThanMinNum)*100/(maxTarget-minTarget);		
		// All three images are reset first so that sliding back down clears the levels lit by a
		// higher value.
		settingtarget_bnt_left.setImageResource(R.drawable.settingtarget_left);
		settingtarget_bnt_mid.setImageResource(R.drawable.settingtarget_mid);
		settingtarget_bnt_right.setImageResource(R.drawable.settingtarget_right);		
		if(precent<35d){			
			seekbar_Target.setThumb(context.getResources().getDrawable(R.drawable.settingtarget_leftface));
		}else if(precent<64d){
			settingtarget_bnt_left.setImageResource(R.drawable.settingtarget_left_selected);			
			seekbar_Target.setThumb(context.getResources().getDrawable(R.drawable.settingtarget_midface));
		}else if(precent<88d){
			settingtarget_bnt_left.setImageResource(R.drawable.settingtarget_left_selected);
			settingtarget_bnt_mid.setImageResource(R.drawable.settingtarget_mid_selected);			
			seekbar_Target.setThumb(context.getResources().getDrawable(R.drawable.settingtarget_rightface));
		}else{
			settingtarget_bnt_left.setImageResource(R.drawable.settingtarget_left_selected);
			settingtarget_bnt_mid.setImageResource(R.drawable.settingtarget_mid_selected);
			settingtarget_bnt_right.setImageResource(R.drawable.settingtarget_right_selected);			
			seekbar_Target.setThumb(context.getResources().getDrawable(R.drawable.settingtarget_rightface));			
		}
		// Rounds down to a multiple of 50. For example, progress 2049 gives 2000 + 3000 = 5000, so
		// the saved target can be up to 49 below the thumb position.
		currTarget = (moreThanMinNum/50)*50+minTarget;		
		// The format adds the default locale's grouping separator, e.g. 12500 shows as "12,500" in
		// an English locale.
		settingtarget_text_num.setText(String.format("%1$,d", currTarget));
	}
	
	private void initTopMenu(){
		leftImageView = (ImageView) this.findViewById(R.id.topmenu_leftButton);
		leftImageView.setImageResource(R.drawable.topmenu_back);
		leftImageView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		tv_title = (TextView)this.findViewById(R.id.topmenu_title);
		tv_title.setText(R.string.leftmenu_setting_target);
		tv_title.setTypeface(MyApplication.typeFace3);
	}
	
}
