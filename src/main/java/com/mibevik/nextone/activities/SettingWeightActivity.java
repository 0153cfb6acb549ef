/*
 * Lets the user set a body weight by dragging across a ruler view, then saves it and opens the
 * birth-date screen. The weight starts from the stored "weight" value, or 50 if none is stored.
 * The touch listener turns each drag of one dotted spacing into a one-unit change and copies the
 * result into the ruler view, the activity's currWeight and the label. The image beside it shows a
 * woman or a man, chosen from the pending role or, when none is pending, the saved role.
 */
package com.mibevik.nextone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibevik.nextone.R;
import com.mibevik.nextone.common.BaseActivity;
import com.mibevik.nextone.common.CommonUtils;
import com.mibevik.nextone.common.MyApplication;
import com.mibevik.nextone.view.MyWeightRulerView;

@SuppressWarnings("deprecation")
public class SettingWeightActivity extends BaseActivity implements View.OnClickListener{
	public final static int maxWeight = 100;
	public final static int minWeight = 20;
	private ImageView leftImageView;
	private TextView tv_title;
	private ImageView rightImageView;

	private TextView tv_weight;
	private TextView setting_weight_text1;
	public int currWeight = 50;
	private MyWeightRulerView rulerView;
	private ImageView setting_weight_roles;
	
	//真实标尺滚动
	float startX = 0;
	/**
	 * Multiplier on the ruler's dotted spacing, giving the drag distance needed for one unit of
	 * weight.
	 */
	int beiShu = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_weight);
		MyApplication.getInstance().addActivity(this);
		initTopMenu();
		initView();
	}

	/**
	 * 初始化菜单栏
	 */
	private void initTopMenu(){
		
		leftImageView = (ImageView) this.findViewById(R.id.topmenu_leftButton);
		leftImageView.setImageResource(R.drawable.topmenu_back);
		leftImageView.setOnClickListener(this);
		
		tv_title = (TextView)findViewById(R.id.topmenu_title);
		tv_title.setText(R.string.title_setting_weight);
		tv_title.setTypeface(MyApplication.typeFace3);
		
		rightImageView = (ImageView) this.findViewById(R.id.topmenu_rightButton);
		rightImageView.setImageResource(R.drawable.topmenu_next);
		rightImageView.setOnClickListener(this);
	}
	
	/**
	 * 功能效果方面的初始化
	 */
	private void initView(){
		tv_weight = (TextView)findViewById(R.id.setting_weight_text);
		setting_weight_text1 = (TextView)findViewById(R.id.setting_weight_text1);
		tv_weight.setTypeface(MyApplication.typeFace1);
		setting_weight_text1.setTypeface(MyApplication.typeFace3);
		setting_weight_roles=(ImageView)findViewById(R.id.setting_weight_roles);
		
		String rolesNew = CommonUtils.getStrFromSP(getApplicationContext(), "roles_new");
		// A non-empty "roles_new" wins over "roles". For either key, "0" selects the woman image
		// and any other value, including a missing one, selects the man image.
		if(rolesNew == null || "".equals(rolesNew)){
			String roles = CommonUtils.getStrFromSP(getApplicationContext(), "roles");
			if("0".equals(roles)){
				setting_weight_roles.setImageResource(R.drawable.setting_women);
			}else{
				setting_weight_roles.setImageResource(R.drawable.setting_man);
			}
		}else{
			if("0".equals(rolesNew)){
				setting_weight_roles.setImageResource(R.drawable.setting_women);
			}else{
				setting_weight_roles.setImageResource(R.drawable.setting_man);
			}
		}
		
		//初始化标尺界面
		String result = CommonUtils.getStrFromSP(getApplicationContext(), "weight");
		if(result != null && !"".equals(result)){
			currWeight = Integer.parseInt(result);
		}
		
		tv_weight.setText(currWeight+"");
		rulerView = (MyWeightRulerView)findViewById(R.id.setting_weight_myRulerView);
		// The ruler draws from its own currWeight, which this line and the touch listener keep
		// equal to the activity's value.
		rulerView.currWeight = currWeight;

		//真实标尺滚动实现
		rulerView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					float moveX = event.getX() - startX;
					// Dragging left by at least one step adds one unit, and dragging right
					// subtracts one, within the ruler's own minWeight and maxWeight. startX moves
					// by one step rather than jumping to the finger, so leftover distance carries
					// over. With spacing 10 and beiShu 1, startX 100 and the finger at 75 give +1
					// and startX 90. The next move event at 75 gives +1 and startX 80, and the
					// remaining -5 is less than a step. At most one unit changes per move event.
					if(moveX <= (-beiShu)*rulerView.oneDottedSpacing){
						//左移
						if(currWeight + 1 <= rulerView.maxWeight){
							rulerView.currWeight = rulerView.currWeight + 1;
							startX = startX - beiShu*rulerView.oneDottedSpacing;
							rulerView.invalidate();
							currWeight = rulerView.currWeight;
							tv_weight.setText(currWeight+"");
						}else{
							// At the limit the anchor follows the finger, so a drag past the end
							// does not build up and reversing direction responds at once.
							startX = event.getX();
						}
						
					}else if(moveX >= beiShu*rulerView.oneDottedSpacing){
						//右移
						if(currWeight - 1 >= rulerView.minWeight){
							rulerView.currWeight = rulerView.currWeight -1;
							startX = startX + beiShu*rulerView.oneDottedSpacing;
							rulerView.invalidate();
							currWeight = rulerView.currWeight;
							tv_weight.setText(currWeight+"");
						}else{
							startX = event.getX();
						}
						
					}
					break;
				default:
					break;
				}
				rulerView.invalidate();
				// Returning false leaves the event unconsumed, so it also reaches the view's own
				// touch handling.
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.topmenu_leftButton:
			//返回上一界面
			finish();
			break;
		case R.id.topmenu_rightButton:
			goNextSetting();

			break;

		default:
			break;
		}
		
	}

	/**
	 * 下一步跳转
	 */
	private void goNextSetting() {
		
		// The weight is saved only here; leaving with back calls finish() without storing
		// anything.
		CommonUtils.putStrToSP(getApplicationContext(), "weight", currWeight + "");
		Intent intent = new Intent();
		intent.setClass(SettingWeightActivity.this, SettingBirthActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
	}

}
