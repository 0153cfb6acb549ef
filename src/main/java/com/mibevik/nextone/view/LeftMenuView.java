/*
 * Builds the slide-out left menu of nine items from a layout, highlights the selected item and, on
 * a click, switches the main content that MyMoveView shows to the matching item view held by
 * MainActivity. The constructor inflates the layout and sets fonts. createView must run before
 * setViewProperty, because the click wiring reads the itemsLayout slots that createView fills. A
 * click passes a 1-based index to startItemByIndex, which asks startInit whether the tab changed,
 * tears down the previous view and shows the new one. The static currentTab is the selected index,
 * shared by every instance, and lastTabIndex records the last view shown so it can be destroyed.
 */
package com.mibevik.nextone.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibevik.nextone.R;
import com.mibevik.nextone.activities.MainActivity;
import com.mibevik.nextone.common.CommonUtils;
import com.mibevik.nextone.common.MyApplication;

public class LeftMenuView{

	private MainActivity mainActivity;
	private MyMoveView moveView;
	//指示当前tab
	public static int currentTab = 1;
	
	private TextView leftmenu_text1;
	private TextView leftmenu_text2;
	private TextView leftmenu_text3;
	private TextView leftmenu_text4;
	private TextView leftmenu_text5;
	private TextView leftmenu_text6;
	private TextView leftmenu_text7;
	private TextView leftmenu_text8;
	private TextView leftmenu_text9;

	private LinearLayout ly_title;
	private ImageView iv_title_image;
	/**
	 * Slot i holds the menu row for 1-based tab i+1, in the order createView assigns them, from
	 * home first to device last.
	 */
	private LinearLayout[] itemsLayout = new LinearLayout[9];
	
	private View view;
	
	/**
	 * Starts at 1 to match the tab that createView selects, so the first switch away destroys
	 * item01View.
	 */
	private int lastTabIndex = 1;
	
	public LeftMenuView(MainActivity activity, MyMoveView moveView){
		this.mainActivity = activity;
		this.moveView = moveView;
		LayoutInflater mInflater = LayoutInflater.from(activity); 
		view = mInflater.inflate(R.layout.main_leftmenu, null);
		ly_title = (LinearLayout)view.findViewById(R.id.leftmenu_ly_title);
		iv_title_image = (ImageView)view.findViewById(R.id.leftmenu_title_image);
		// Only the exact string "0" picks the alternate icon; any other value uses the default
		// icon.
		String roles = CommonUtils.getStrFromSP(activity, "roles");
		if("0".equals(roles)){
			iv_title_image.setImageResource(R.drawable.default_user_icon1);
		}else{
			iv_title_image.setImageResource(R.drawable.default_user_icon);
		}
		leftmenu_text1 = (TextView) view.findViewById(R.id.leftmenu_text1);
		leftmenu_text2 = (TextView) view.findViewById(R.id.leftmenu_text2);
		leftmenu_text3 = (TextView) view.findViewById(R.id.leftmenu_text3);
		leftmenu_text4 = (TextView) view.findViewById(R.id.leftmenu_text4);
		leftmenu_text5 = (TextView) view.findViewById(R.id.leftmenu_text5);
		leftmenu_text6 = (TextView) view.findViewById(R.id.leftmenu_text6);
		leftmenu_text7 = (TextView) view.findViewById(R.id.leftmenu_text7);
		leftmenu_text8 = (TextView) view.findViewById(R.id.leftmenu_text8);
		leftmenu_text9 = (TextView) view.findViewById(R.id.leftmenu_text9);
		
		leftmenu_text1.setTypeface(MyApplication.typeFace3);
		leftmenu_text2.setTypeface(MyApplication.typeFace3);
		leftmenu_text3.setTypeface(MyApplication.typeFace3);
		leftmenu_text4.setTypeface(MyApplication.typeFace3);
		leftmenu_text5.setTypeface(MyApplication.typeFace3);
		leftmenu_text6.setTypeface(MyApplication.typeFace3);
		leftmenu_text7.setTypeface(MyApplication.typeFace3);
		leftmenu_text8.setTypeface(MyApplication.typeFace3);
		leftmenu_text9.setTypeface(MyApplication.typeFace3);
		
		//装载控件
		createView();
		//设置点击事件
		setViewProperty();
	}
	
	
	
	/**
	 * 创建整的界面
	 */
	public void createView(){
		itemsLayout[0] = (LinearLayout)view.findViewById(R.id.leftmenu_ly_home);
		itemsLayout[1] = (LinearLayout)view.findViewById(R.id.leftmenu_ly_rankings);
		itemsLayout[2] = (LinearLayout)view.findViewById(R.id.leftmenu_ly_friends);
		itemsLayout[3] = (LinearLayout)view.findViewById(R.id.leftmenu_ly_groups);
		itemsLayout[4] = (LinearLayout)view.findViewById(R.id.leftmenu_ly_message);
		itemsLayout[5] = (LinearLayout)view.findViewById(R.id.leftmenu_ly_setting_target);
		itemsLayout[6] = (LinearLayout)view.findViewById(R.id.leftmenu_ly_settings);
		itemsLayout[7] = (LinearLayout)view.findViewById(R.id.leftmenu_ly_sleep);
		itemsLayout[8] = (LinearLayout)view.findViewById(R.id.leftmenu_ly_device);

		// Both the highlight and currentTab start on tab 1 whenever createView runs.
		setLeftMenuBackGround(1);
		currentTab = 1;
	}
	
	
	/**
	 *核心思想就是识别当前页面（currentTab）、当前动作下（now_state,操作对象，index。）
	 */
	public void setViewProperty(){
		
		// Each row starts the tab numbered one above its slot, e.g. itemsLayout[4] starts tab 5.
		itemsLayout[0].setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				startItemByIndex(1);
			}
		});
		
		itemsLayout[1].setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				startItemByIndex(2);
			}
		});
		itemsLayout[2].setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				startItemByIndex(3);
			}
		});
		itemsLayout[3].setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				startItemByIndex(4);
			}
		});
		itemsLayout[4].setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				startItemByIndex(5);
			}
		});
		itemsLayout[5].setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				startItemByIndex(6);
			}
		});
		itemsLayout[6].setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				startItemByIndex(7);
			}
		});
		itemsLayout[7].setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				startItemByIndex(8);
			}
		});
		itemsLayout[8].setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				startItemByIndex(9);
			}
		});
	}
	
	
	public void startItemByIndex(int index){
		
			// Clicks do nothing while moveView.now_state is 0.
			if(moveView.now_state != 0){
				// startInit returns false only when a different tab was picked and has already
				// been highlighted. For the same tab it only moves the panels and rebuilds no
				// view.
				if(!startInit(index)){
					// Only the views for tabs 1, 8 and 9 are torn down here; when leaving tabs 6
					// and 7, nothing is destroyed before the next view starts.
					if(lastTabIndex == 1){
						mainActivity.item01View.onItemDestroy();
					}else if(lastTabIndex == 8){
						mainActivity.item08View.onItemDestroy();
					}else if(lastTabIndex == 9){
						mainActivity.item09View.onItemDestroy();
					}
					setCurrentTab(index);
					// Tabs 1, 6, 7, 8 and 9 each get their view initialised, handed the MyMoveView
					// and set as the main view with their own index. Example: going from tab 8 to
					// tab 1 destroys item08View, shows item01View and sets lastTabIndex to 1.
					switch (index) {
					case 1:
						lastTabIndex = 1;
						mainActivity.item01View.init();
						mainActivity.item01View.setMyMoveView(moveView);
						moveView.setMainView(mainActivity.item01View,null,1);
						break;
					case 6:
						lastTabIndex = 6;
						mainActivity.item06View.init();
						mainActivity.item06View.setMyMoveView(moveView);
						moveView.setMainView(mainActivity.item06View,null, 6);
						break;
					case 7:
						lastTabIndex = 7;
						mainActivity.item07View.init();
						mainActivity.item07View.setMyMoveView(moveView);
						moveView.setMainView(mainActivity.item07View, null, 7);
						break;
					case 8:
						lastTabIndex = 8;
						mainActivity.item08View.init();
						mainActivity.item08View.setMyMoveView(moveView);
						moveView.setMainView(mainActivity.item08View, null, 8);
						break;
					case 9:
						lastTabIndex = 9;
						mainActivity.item09View.init();
						mainActivity.item09View.setMyMoveView(moveView);
						moveView.setMainView(mainActivity.item09View, null, 9);
						break;
					// Tabs 2 to 5 land here. The highlight and currentTab change, but the main
					// content stays as it was.
					default:
						lastTabIndex = index;// no view of its own: the torn-down one is not torn down again
						break;
					}
				}
			}
	}
	
	/**
	 * 把左边菜单依次去掉选中的效果，之后再设置背景
	 * @param index
	 * @return 是否相同
	 */
	public boolean startInit(int index){
		
			// Stays true when the state is 0 or the same tab is picked; in both cases the caller
			// skips the switch.
			boolean isTheSame = true;
			//初始化、保证所有的View复制过来的视图已经创建
			if(moveView.getNowState() != 0){
				// Re-selecting the current tab moves panels instead of rebuilding. The state read
				// again below chooses between moveToLeft and moveToMain(true, 0).
				if(currentTab == index){
					int now_state = moveView.getNowState();
					if(now_state == 0){
						moveView.moveToLeft(true);
					}else{
						moveView.moveToMain(true, 0);
					}
				}else{
					// The highlight changes here, before the caller updates currentTab.
					setLeftMenuBackGround(index);
					isTheSame = false;
				}
			}
			return isTheSame;
	}
	
	private void setLeftMenuBackGround(int index){
		// index is 1-based: index 3 highlights itemsLayout[2] and resets the other eight rows. An
		// index outside 1 to 9 leaves every row unselected.
		for(int i = 0; i < itemsLayout.length; i++){
			if(index - 1 == i){
				itemsLayout[i].setBackgroundResource(R.drawable.leftmenu_selected); 
			}
			else{
				itemsLayout[i].setBackgroundResource(R.color.leftmenu_bg_color);
			}
		}
	}
	
	/**
	 * 设置左边菜单的宽度
	 */
	public void setWidth(int width){
		
		// The root was inflated with no parent, so its layout params stay null until it has been
		// added to a container; call this only after that.
		ViewGroup.LayoutParams viewParam = view.getLayoutParams();
		viewParam.width = width;
		view.setLayoutParams(viewParam);
		
		// Gives the title strip the same width as the menu.
		ViewGroup.LayoutParams params = ly_title.getLayoutParams();
		params.width = width;
		ly_title.setLayoutParams(params);
		
	}
	
	public void setCurrentTab(int index){
		currentTab = index;
	}
	
	public int getCurrentTab(){
		return currentTab;
	}
	
	public View getView() {
		return view;
	}
	
	/**
	 * Resolves a string resource through the activity's resources.
	 */
	String myGetStringById(int id)
	{
		return mainActivity.getResources().getString(id);
	}
	
}
