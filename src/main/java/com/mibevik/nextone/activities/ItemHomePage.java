/*
 * Drives the home screen of a step-tracking band app. It shows one day's steps, calories, distance
 * and goal percentage around a ring, or a week of them as a bar chart, all read through DBUtil. It
 * runs the sync with the band by broadcasting orders to BluetoothLeService and reacting in
 * MyHomeReceiver: scan, connect, password write, then a chain where each write or read result
 * triggers the next step (device info, time, target, settings and, after the first sync, step-data
 * packets that myAnalyzeData reassembles, checks and passes to Common.suanfa). The handshake flags
 * and syncDataList carry state across these callbacks, and myClearFlag resets them when the link
 * drops or Bluetooth turns off. init must run first, since it inflates the view and registers both
 * receivers that onItemDestroy later removes.
 */
package com.mibevik.nextone.activities;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibevik.nextone.R;
import com.mibevik.nextone.common.Common;
import com.mibevik.nextone.common.CommonUtils;
import com.mibevik.nextone.common.CrashHandler;
import com.mibevik.nextone.common.CustomDialog;
import com.mibevik.nextone.common.CustomProgressDialog;
import com.mibevik.nextone.common.MyApplication;
import com.mibevik.nextone.common.OnItemStateChange;
import com.mibevik.nextone.db.DBUtil;
import com.mibevik.nextone.model.SyncModel;
import com.mibevik.nextone.services.BluetoothLeService;
import com.mibevik.nextone.view.BaseView;
import com.mibevik.nextone.view.MyWeekStepShowView;
import com.mibevik.nextone.view.RingLineView;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for every control on the page and as the host's item lifecycle
 * listener, so onClick and the onItem methods share the fields below.
 */
public class ItemHomePage extends BaseView implements View.OnClickListener,OnItemStateChange{

	public static final String TAG=ItemHomePage.class.getSimpleName();

	/**
	 * The two sync modes set by mySyncCommendCheckNum; after the settings write succeeds, time
	 * mode ends the sync there and data mode goes on to request step packets.
	 */
	private final int STATE_SYNC_TIME=0;
	private final int STATE_SYNC_DATA=1;

	private Context context;
	MainActivity mainActivity;
	MyHomeReceiver listReceiver;
	private ListView listView;
	private DBUtil dbUtil;
	/**
	 * Prefix put before the goal value in the ring, built in init as the goal label plus a space.
	 */
	String targetStr="";
	/**
	 * Suffix after the rice-equivalent number, built in init as a space plus the equality label.
	 */
	String riceStr="";
	/**
	 * Shown for steps, calories and distance when Common.getDayStrByIndex has no date for the
	 * chosen day.
	 */
	String whenWrong="0";

	/**0:get time;1:read data**/
	private int currSyncState=STATE_SYNC_TIME;
	/**
	 * Passed as the duration argument of most toasts on this page.
	 */
	int toastShort=300;

	/**
	 * One builder makes every progress dialog: setTitle and setMessage on it shape the next
	 * create, and progressDialog points at the latest one, which the later cancel checks use.
	 */
	CustomProgressDialog.Builder progressBuilder;
	CustomProgressDialog progressDialog;

	/** 顶栏左侧按钮*/
	private ImageView leftImageView;
	/** 顶栏左标题*/
	private TextView topmenu_title;
	/** 顶栏下拉标志*/
	private ImageView iv_icon;
	/** 顶栏右侧按钮*/
	private TextView rightImageView2;
	private ImageView rightImageView;
	/** 选择日期/周的RLY*/
	private RelativeLayout rly_choose;
	/** 周选中标志*/
	private ImageView iv_choose_week;
	/** 日选中标志*/
	private ImageView iv_choose_day;
	private LinearLayout ly_choose_week;
	private LinearLayout ly_choose_day;

	/** 日/周切换时为显示用户选择的是单位卡路里还是步数 */
	private LinearLayout ly_heat;
	private LinearLayout ly_step;
	private LinearLayout ly_target;
	private LinearLayout ly_precent;
	/** 日圆圈*/
	RingLineView day_texts_bg;
	LinearLayout homepage_week_show_ly;
	LinearLayout homepage_day_texts_ly;

	/** 圆环内的单位名称*/
	private TextView tv_show1;
	/** 圆环内的数值*/
	private TextView tv_show2;
	/** 圆环内的目标值*/
	private TextView tv_show3;

	/** 热量、步数、距离、百分比数字*/
	private TextView tv_show10;
	private TextView tv_show20;
	private TextView tv_show30;
	private TextView tv_show40;

	private TextView homepage_text1;
	private TextView homepage_text2;
	private TextView homepage_text3_equals;
	private TextView homepage_text4;

	private TextView homepage_text5;
	private TextView homepage_text6;
	private TextView homepage_text7;

	/** 分享按钮及前后切换按钮**/
	private ImageView homepage_btn_share;
	private ImageView homepage_left_btn;
	private ImageView homepage_right_btn;
	/** 周柱状图*/
	MyWeekStepShowView mChartView;

	/**
	 * How many days back from today the day view shows; 0 is today, the left button adds one, the
	 * right button subtracts one and is hidden at 0, so the index stays at 0 or above.
	 */
	private int currDayIndex=0;
	/**
	 * Same as currDayIndex but counted in weeks for the week view.
	 */
	private int currWeekIndex=0;
	/**
	 * true shows calories in the ring and chart, false shows steps; initDayView resets it to
	 * steps.
	 */
	private boolean isHeatLYSelected=true;
	private boolean isDayWeekViewShow=false;
	private boolean isDayView=true;
	private boolean isBleStateOn=false;
	/**
	 * Cleared at the start of startScan and on disconnect, and set true only after the scan's
	 * progress dialog is up; while false, the receiver's scan, service-found and read cases only
	 * close the progress dialog.
	 */
	private boolean isSyncCotinue=false;
	/**
	 * Set together with isSenddingCommon when the password command is written and cleared only by
	 * myClearFlag; a write success seen while it is false ends in an error toast.
	 */
	private boolean isConnectDevice=false;
	/**
	 * This flag and the next two mark how far the handshake has got: password accepted, device
	 * info read, and a finished sync, which picks the message shown on disconnect.
	 */
	private boolean isCheckPwdOk=false;
	private boolean isReadInfoOk=false;
	private boolean isSysncOk=false;
	/**
	 * Set when the password write starts the handshake; read results are ignored while it is
	 * false, so clearing it stops any further packet handling.
	 */
	private boolean isSenddingCommon=false;
	/**
	 * Replaced with all stored sync rows when a sync that is not the first one starts.
	 */
	ArrayList<SyncModel> dbSyncDataList=new ArrayList<SyncModel>();

	/**
	 * Address the current connect attempt targets; it becomes the bound address only after the
	 * band accepts the password.
	 */
	private String currTryBindDevice="";
	/**
	 * Bound address from the preference "bindDeviceAddress"; empty means no band is bound.
	 */
	private String currBindDevice="";
	private String currDeviceName="";
	private Boolean hasBindDevice=false;
	/**
	 * Password saved after a successful bind; an empty value makes the next sync ask the user for
	 * one.
	 */
	private String theSavePwd="";
	/**
	 * Earliest date with data, from preferences; day and week browsing stops before it, and older
	 * rows are deleted on a first sync.
	 */
	public String firstStartTime="";
	/**
	 * Password sent with the next connect, either the saved one or four characters typed in the
	 * password dialog.
	 */
	public String passwordByUser="";
	EditText et_pwd;
	Dialog pwdDialog;
	/**
	 * Tracks the adapter's on/off state; turning off closes any progress dialog and clears the
	 * handshake flags so a running sync stops reacting.
	 */
	BroadcastReceiver bluetoothState=new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
				// -1 is the fallback when the extra is missing; it matches no case, so the
				// broadcast is ignored.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					isBleStateOn=false;
					Toast.makeText(context, myGetStringById(R.string.toast_ble_off), toastShort).show();
					if (progressDialog!=null&&progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					myClearFlag();
					break;
				case BluetoothAdapter.STATE_ON:
					isBleStateOn=true;

					break;
				}
		}
	};

	/**
	 * Seven slots per week, one per day; -1 marks a slot never filled because the date list ended
	 * early.
	 */
	int[] weekDataSteps={-1,-1,-1,-1,-1,-1,-1};
	int[] weekDataCalorics={-1,-1,-1,-1,-1,-1,-1};
	int[] colors={Color.BLUE};
	/**
	 * Values handed to the bar chart, rebuilt from the calories or steps array on every week
	 * change.
	 */
	ArrayList<Integer> data=new ArrayList<Integer>();

	/**
	 * Display strings; the day values below come from one database row, and the week values are
	 * sums over up to seven rows.
	 */
	public String currWeekStepByDB="0";
	public String currWeekCalorieByDB="0";

	public String currStepByDB="0";
	public String currCalorieByDB="0";

	/**
	 * Calories divided by 1.16, rounded to a whole number.
	 */
	public String currBootleOfRiceByDayCal="0";
	public String currBootleOfRiceByWeekCal="0";
	public String currDistanceByDB="0";

	/**
	 * Goal values formatted with grouping separators; currStepPrecentByDB is kept as a
	 * whole-number string so it can be parsed back as an int.
	 */
	public String currTargetStepByDB="0";
	public String currTargetCalorieByDB="0";
	public String currStepPrecentByDB="0";

	DecimalFormat df0=new DecimalFormat("0");
	DecimalFormat df2=new DecimalFormat("0.00");

	/**
	 * Row highlighted in the device list dialog; the adapter reads it when drawing each row.
	 */
	private int curr_list_selected=0;


	/**
	 * Only keeps references and opens the database helper; views and receivers are created later
	 * by init.
	 */
	public ItemHomePage(Context context,MainActivity act) {
		super();
		this.context = context;
		dbUtil=new DBUtil(context);
		mainActivity=act;
	}

	/**
	 * Item按钮初始化
	 */
	public void init() {

		// Loads the saved start date and password, then inflates the layout; initTopMenu and
		// initView look views up in it, so the inflate must come first, and initView ends by
		// drawing today's data.
		firstStartTime=CommonUtils.getStrFromSP(context, "firstStartTime");
		theSavePwd=CommonUtils.getStrFromSP(context, "password");

	 	targetStr=context.getResources().getString(R.string.string_target)+" ";
		riceStr=" "+context.getResources().getString(R.string.test_homepage_text_equal);
		view = LayoutInflater.from(context).inflate(R.layout.item_homepage, null);
		initTopMenu();
		 initView();

		 listReceiver=new MyHomeReceiver();
		 IntentFilter myIntentFilter = new IntentFilter();
		 myIntentFilter.addAction(BluetoothLeService.ACTION_HOME_RECEIVER);
		 // From API level 33 the flag form is available, and RECEIVER_NOT_EXPORTED lets only this
		 // app's broadcasts reach the list receiver.
		 if (Build.VERSION.SDK_INT >= 33) {
			 context.registerReceiver(listReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		 } else {
			 context.registerReceiver(listReceiver, myIntentFilter);
		 }

		progressBuilder = new CustomProgressDialog.Builder(context);

		// Reading the adapter state before registering the state receiver gives isBleStateOn a
		// value before any change event arrives.
		getBleState();
		context.registerReceiver(bluetoothState,new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	 }


	void getBleState()
	{
		// A device without a Bluetooth adapter is treated the same as Bluetooth turned off.
		BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			isBleStateOn=false;
		}
		else if(mBluetoothAdapter.isEnabled())
		{
			isBleStateOn=true;
		}
		else
		{
			isBleStateOn=false;
		}
	}

	private void myDisConnectedDevice()
	{
		// Clears the flags before asking the service to disconnect, so packets still arriving are
		// ignored; with Bluetooth off nothing is sent at all.
		if(isBleStateOn)
		{
			myClearFlag();
			Intent intent=new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
			intent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_DISCONNECT);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 中间layout初始化
	 */
	private void initView() {
		// Looks up the widgets, hooks clicks, sets fonts and starts in day mode with steps
		// selected.
		homepage_btn_share=(ImageView) view.findViewById(R.id.homepage_btn_share);
		homepage_btn_share.setOnClickListener(this);

		// 日期/周指示器区
		rly_choose=(RelativeLayout) view.findViewById(R.id.homepage_choose_ry);
		iv_choose_week=(ImageView) view.findViewById(R.id.homepage_choose_week_btn);
		iv_choose_day=(ImageView) view.findViewById(R.id.homepage_choose_day_btn);
		isDayView=true;
		iv_choose_day.setVisibility(View.VISIBLE);
		iv_choose_week.setVisibility(View.INVISIBLE);
		ly_choose_week=(LinearLayout) view.findViewById(R.id.homepage_choose_week_ly);
		ly_choose_week.setOnClickListener(this);
		ly_choose_day=(LinearLayout) view.findViewById(R.id.homepage_choose_day_ly);
		ly_choose_day.setOnClickListener(this);

		// 热量/步数
		ly_heat=(LinearLayout) view.findViewById(R.id.homepage_ly_heat);
		ly_step=(LinearLayout)  view.findViewById(R.id.homepage_ly_step);
		ly_target=(LinearLayout)  view.findViewById(R.id.homepage_ly_target);
		ly_precent=(LinearLayout)  view.findViewById(R.id.homepage_ly_precent);
		ly_heat.setOnClickListener(this);
		ly_step.setOnClickListener(this);

		/**小圆环部分*/
		day_texts_bg=(RingLineView) view.findViewById(R.id.homepage_day_texts_bg);
		day_texts_bg.setOnClickListener(this);

		 // 初始化日期/周的显示 normal
		homepage_day_texts_ly=(LinearLayout)view.findViewById(R.id.homepage_day_texts_ly);
		homepage_week_show_ly=(LinearLayout)view.findViewById(R.id.homepage_week_show_ly);
		homepage_day_texts_ly.setVisibility(View.VISIBLE);
		homepage_week_show_ly.setVisibility(View.INVISIBLE);

		// 文字
		tv_show1=(TextView) view.findViewById(R.id.homepage_text_show1);
		tv_show2=(TextView) view.findViewById(R.id.homepage_text_show2);
		tv_show3=(TextView) view.findViewById(R.id.homepage_text_show3);

		tv_show10=(TextView) view.findViewById(R.id.homepage_heat_text);
		tv_show20=(TextView) view.findViewById(R.id.homepage_step_text);
		tv_show30=(TextView) view.findViewById(R.id.homepage_target_text);
		tv_show40=(TextView) view.findViewById(R.id.homepage_precent_text);


		homepage_text1=(TextView) view.findViewById(R.id.homepage_text1);
		homepage_text2=(TextView) view.findViewById(R.id.homepage_text2);
		homepage_text3_equals=(TextView) view.findViewById(R.id.homepage_text3);
		homepage_text4=(TextView) view.findViewById(R.id.homepage_text4);
		homepage_text5=(TextView) view.findViewById(R.id.homepage_text5);
		homepage_text6=(TextView) view.findViewById(R.id.homepage_text6);
		homepage_text7=(TextView) view.findViewById(R.id.homepage_text7);

		tv_show1.setTypeface(MyApplication.typeFace3);
		tv_show2.setTypeface(MyApplication.typeFace1);
		tv_show3.setTypeface(MyApplication.typeFace3);

		tv_show10.setTypeface(MyApplication.typeFace1);
		tv_show20.setTypeface(MyApplication.typeFace1);
		tv_show30.setTypeface(MyApplication.typeFace1);
		tv_show40.setTypeface(MyApplication.typeFace1);

		homepage_text1.setTypeface(MyApplication.typeFace3);
		homepage_text2.setTypeface(MyApplication.typeFace3);
		homepage_text3_equals.setTypeface(MyApplication.typeFace3);
		homepage_text4.setTypeface(MyApplication.typeFace3);
		homepage_text5.setTypeface(MyApplication.typeFace3);
		homepage_text6.setTypeface(MyApplication.typeFace3);
		homepage_text7.setTypeface(MyApplication.typeFace3);

		// The assignment inside the call stores false in the field and passes it on; it must come
		// after the text views are looked up, since setSelectedLYBg writes to them.
		setSelectedLYBg(isHeatLYSelected=false);
		// 前后切换按钮
		homepage_left_btn=(ImageView) view.findViewById(R.id.homepage_left_btn);
		homepage_right_btn=(ImageView) view.findViewById(R.id.homepage_right_btn);
		homepage_left_btn.setOnClickListener(this);
		homepage_right_btn.setOnClickListener(this);
		// Hidden at start because index 0 is the newest day and there is nothing later to move to.
		homepage_right_btn.setVisibility(ImageView.INVISIBLE);

		// Sets the day-mode widgets and fills them from the database for today.
		initDayView();
	}

	/**
	 * 顶栏初始化
	 */
	private void initTopMenu() {
		// Sets up the title bar: the menu button, a title with a down arrow that opens the
		// day/week chooser, and the sync button in the second right slot.
		leftImageView=(ImageView) view.findViewById(R.id.topmenu_leftButton);
		leftImageView.setImageResource(R.drawable.topmenu_list);
		leftImageView.setOnClickListener(this);
		topmenu_title=(TextView) view.findViewById(R.id.topmenu_title);
		topmenu_title.setText(R.string.title_home_default);
		topmenu_title.setTypeface(MyApplication.typeFace3);
		topmenu_title.setOnClickListener(this);
		iv_icon=(ImageView) view.findViewById(R.id.topmenu_icon);
		iv_icon.setVisibility(View.VISIBLE);
		iv_icon.setImageResource(R.drawable.topmenu_homepage_down);
		iv_icon.setOnClickListener(this);
		rightImageView=(ImageView) view.findViewById(R.id.topmenu_rightButton);
		rightImageView.setVisibility(View.GONE);
		//rightImageView2 is for sync
		rightImageView2=(TextView) view.findViewById(R.id.topmenu_rightButton2);
		rightImageView2.setTypeface(MyApplication.typeFace3);
		rightImageView2.setVisibility(View.VISIBLE);
		rightImageView2.setOnClickListener(this);
	}

	/**
	 * 选择热量/步数
	 */
	private void setSelectedLYBg(boolean isHeat) {
		// In day mode the ring, label and goal switch to the chosen quantity; in week mode the
		// chart is rebuilt, because changeWeekViewAfterWeekChange plots calories or steps
		// according to isHeatLYSelected.
		isHeatLYSelected =isHeat;
		if(isHeatLYSelected)
		{
			if (isDayView) {
				day_texts_bg.setPrecent(Integer.parseInt(currStepPrecentByDB));
				tv_show1.setText(R.string.homepage_heat);
				tv_show2.setText(currCalorieByDB);
				tv_show3.setText(targetStr+currTargetCalorieByDB);
				tv_show40.setText(currStepPrecentByDB);
			} else {
				tv_show2.setText(currWeekCalorieByDB);
				changeWeekViewAfterWeekChange();

			}
			// The selected box gets the light background and the other goes transparent.
			ly_heat.setBackgroundColor(context.getResources().getColor(R.color.write_transparent));
			ly_step.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}
		else
		{
			if (isDayView) {
				day_texts_bg.setPrecent((int)Float.parseFloat(currStepPrecentByDB));
				tv_show1.setText(R.string.homepage_step);
				tv_show2.setText(currStepByDB);
				tv_show3.setText(targetStr+currTargetStepByDB);
				tv_show40.setText(currStepPrecentByDB);
			} else {
				tv_show2.setText(currWeekStepByDB);
				changeWeekViewAfterWeekChange();
			}
			ly_heat.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			ly_step.setBackgroundColor(context.getResources().getColor(R.color.write_transparent));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homepage_ly_step:
			setSelectedLYBg(isHeatLYSelected=false);
			break;
		case R.id.homepage_ly_heat:
			setSelectedLYBg(isHeatLYSelected=true);
			break;
		case R.id.homepage_choose_day_ly:
			if(!isDayView)
			{
				initDayView();
			}
			break;
		case R.id.homepage_choose_week_ly:
			if(isDayView)
			{
				initWeekView();
			}
			break;
		case R.id.homepage_day_texts_bg:
			// Tapping the ring toggles between calories and steps.
			setSelectedLYBg(isHeatLYSelected=!isHeatLYSelected);
			break;
		case R.id.homepage_btn_share:
			myShareBtnStart();
			break;
		case R.id.homepage_left_btn:
			if(isDayView)
			{
				// Tries one day further back; getTitleDay returns null once that day lies before
				// the start date, and then the index stays put and a toast shows.
				String dayStr=getTitleDay(currDayIndex+1);
				if(dayStr!=null)
				{
					currDayIndex++;
					topmenu_title.setText(dayStr);
					// After the increment the index is at least 1, so the right button becomes
					// visible.
					if(currDayIndex!=0)
					homepage_right_btn.setVisibility(ImageView.VISIBLE);
					changeDayViewAfterDayChange();
				}
				else {
					Toast.makeText(context, context.getResources().getString(R.string.toast_jian_wrong), toastShort).show();
				}
			}
			else {
				String weekStr=getTitleWeek(currWeekIndex+1);
				if(weekStr!=null)
				{
					currWeekIndex++;
					topmenu_title.setText(weekStr);
					if(currWeekIndex!=0)
					homepage_right_btn.setVisibility(ImageView.VISIBLE);
					changeWeekViewAfterWeekChange();
				}
				else {
					Toast.makeText(context, context.getResources().getString(R.string.toast_jian_wrong),toastShort).show();
				}
			}
			break;
		case R.id.homepage_right_btn:
			if(isDayView)
			{
				// One day forward; because the button is hidden at index 0, the index never goes
				// below 0 through it.
				currDayIndex--;
				topmenu_title.setText(getTitleDay(currDayIndex));

				if(currDayIndex==0)
				homepage_right_btn.setVisibility(ImageView.INVISIBLE);
				changeDayViewAfterDayChange();
			}
			else {
				currWeekIndex--;
				topmenu_title.setText(getTitleWeek(currWeekIndex));
				if(currWeekIndex==0)
				homepage_right_btn.setVisibility(ImageView.INVISIBLE);
				changeWeekViewAfterWeekChange();
			}
			break;
		case R.id.topmenu_leftButton:
			myMoveView.showHideLeftMenu();
			break;
		case R.id.topmenu_title:
			// Toggles the day/week chooser panel and flips the arrow icon with it.
			if(isDayWeekViewShow)
			{
				iv_icon.setImageResource(R.drawable.topmenu_homepage_down);
				rly_choose.setVisibility(View.GONE);
				this.isDayWeekViewShow=false;
			}
			else {
				iv_icon.setImageResource(R.drawable.topmenu_homepage_top);
				rly_choose.setVisibility(View.VISIBLE);
				this.isDayWeekViewShow=true;
			}
			break;
			case R.id.topmenu_rightButton2:
				// A sync needs Bluetooth on; otherwise only a toast shows.
				if(!isBleStateOn)
				{
					Toast.makeText(context, myGetStringById(R.string.toast_ble_off), toastShort).show();
				}
				else
					mySyncBtnStart();
			break;
		default:
			break;
		}
	}

	/**
	 * With a bound address the scan starts at once; without one, a dialog asks the user to bind
	 * first and its OK button starts the same scan.
	 */
	private void mySyncBtnStart()
	{
		currTryBindDevice="";
		passwordByUser="";
		currBindDevice=CommonUtils.getStrFromSP(context, "bindDeviceAddress");
		if (currBindDevice != null
				&& !"".equals(currBindDevice)) {

			hasBindDevice = true;
			startScan();
		} else {
			hasBindDevice = false;
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setTitle(null);
			builder.setMessage(myGetStringById(R.string.toast_go_bind));
			builder.setPositiveButton(
					myGetStringById(R.string.string_btn_ok),
					new android.content.DialogInterface.OnClickListener() {

						public void onClick(DialogInterface d, int which) {
							d.cancel();
							startScan();
						}
					});

			builder.setNegativeButton(
					myGetStringById(R.string.string_btn_cancle),
					new android.content.DialogInterface.OnClickListener() {

						public void onClick(DialogInterface d, int which) {
							d.cancel();
						}
					});
			builder.create().show();
		}

	}

	/**
	 * Picks the sync mode, resets the handshake flags, broadcasts the scan order and shows an
	 * uncancellable progress dialog. isSyncCotinue becomes true last, so the receiver acts on scan
	 * results only after all of this ran; if Common.initCommondData returns false nothing is sent.
	 */
	void startScan()
	{
			isSyncCotinue=false;
			Boolean boo = Common.initCommondData(context);
			if (boo) {
				mySyncCommendCheckNum();
				isSenddingCommon=false;
				Intent intent=new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
				intent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_SCAN_DEVICES);
				context.sendBroadcast(intent);
				isSysncOk=false;
				isCheckPwdOk=false;
				isReadInfoOk=false;
				progressBuilder.setTitle(R.string.dialog_title0_scan);
				progressBuilder.setMessage("");
				progressDialog=progressBuilder.create();
				progressDialog.setCancelable(false);
				progressDialog.show();
				isSyncCotinue=true;
			}
	}

	/**
	 * 根据是否首次同步决定同步时间还是同步数据
	 */
	private void mySyncCommendCheckNum() {
		// A first sync only sets the band's time and removes rows dated after today or before the
		// start date; later syncs go on to read step data.
		if (Common.isFirstSync(context)) {
			this.currSyncState=STATE_SYNC_TIME;
			// delete future and outdated data
			dbUtil.deleteFutureSyncData(Common.getNowDateStr());
			dbUtil.deleteOldSyncData(firstStartTime);
			}
		else {
			dbSyncDataList = dbUtil.getAllSync();
			this.currSyncState=STATE_SYNC_DATA;
			}
	}

	/**
	 * share btn start
	 */
	private void myShareBtnStart() {
		// 启动分享
		Intent intent1 = new Intent(Intent.ACTION_SEND);
		// The view gets its full background before capture so the shared image shows it, then the
		// bitmap saved under "share" is offered through the system chooser.
		intent1.setType("image/*");
		view.setBackgroundResource(R.drawable.commom_bg);
		Bitmap bmp = CommonUtils.getViewBitmap(view);
		Uri uri = CommonUtils.saveMyBitmap("share", bmp);
		intent1.putExtra(Intent.EXTRA_STREAM, uri);
		// NEW_TASK lets the chooser start from a context that may not be an Activity.
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent1,
				myGetStringById(R.string.string_share)));
	}

	/**
	 * 更换Day模式下的界面文字
	 */
	private void changeDayViewAfterDayChange() {
		// Builds the goal strings from the saved step goal, loads the row for the day at
		// currDayIndex and redraws every day widget. Example: goal 10000 and a row with steps
		// "8,000" and calories "232" show steps "8,000", percent 8000*100.0/10000 = 80 as "80",
		// and rice 232/1.16 = 200 as "200".
		int target=CommonUtils.getIntFromSP(context,"targetInt");
		double targetCal=Common.getTargetCalByStepTarget(context, target);
		// "%1$,d" adds the default locale's grouping, so 10000 becomes "10,000" in English.
		currTargetStepByDB=String.format("%1$,d", target);
		currTargetCalorieByDB=String.format("%1$,d", (int)targetCal);
		String dayStr=Common.getDayStrByIndex(currDayIndex);
		if(dayStr!=null)
		{
			SyncModel model= dbUtil.getOneSyncByDate(dayStr);
			if(model!=null)
			{
				currCalorieByDB=model.getCalorie();
				currStepByDB=model.getStep();
				currDistanceByDB=model.getDistance();
				int stepNum=Integer.parseInt(currStepByDB.replace(",", ""));// days of a multi-day sync have grouping separators
				currStepByDB=String.format("%1$,d", stepNum);
				// formatFor4and5 rounds to a whole number so the string can be parsed with
				// Integer.parseInt further down.
				currStepPrecentByDB=formatFor4and5(stepNum*100.0/target);
				// Requires the stored calorie string to be a plain integer.
				currBootleOfRiceByDayCal=df0.format(Integer.parseInt(currCalorieByDB)/1.16);
			}
			else {
				currCalorieByDB="0";
				currStepByDB="0";
				currDistanceByDB="0";
				currStepPrecentByDB="0";
				currBootleOfRiceByDayCal="0";
			}
		}
		else {//要显示为0
			// With no date for this index, every value shows whenWrong and the ring stays empty.
			currCalorieByDB=whenWrong;
			currStepByDB=whenWrong;
			currDistanceByDB=whenWrong;
			currStepPrecentByDB="0";
			currBootleOfRiceByDayCal="0";
		}


		homepage_text3_equals.setText(currBootleOfRiceByDayCal+riceStr);
		// The ring fill and the percent box use the same rounded percent.
		day_texts_bg.setPrecent(Integer.parseInt(currStepPrecentByDB));

		tv_show40.setText(currStepPrecentByDB);

		if (isHeatLYSelected) {
			tv_show2.setText(currCalorieByDB);
			tv_show3.setText(targetStr+currTargetCalorieByDB);
		} else {

			tv_show2.setText(currStepByDB);
			tv_show3.setText(targetStr+currTargetStepByDB);
		}
		tv_show10.setText(currCalorieByDB);
		tv_show20.setText(currStepByDB);

		// With unit "in" the stored kilometres become miles: 5 km gives 5*0.62137 = 3.10685, shown
		// as "3.11"; any other value keeps the kilometres as stored.
		String unitValue=CommonUtils.getStrFromSP(context, "unit");
		String _distance;
		if(unitValue!=null&&"in".equals(unitValue))
			{
			double _value=Double.valueOf(currDistanceByDB);
			_distance=df2.format(0.62137*_value);
			homepage_text6.setText("mi");
			}
			else
			{
				_distance=currDistanceByDB;
				homepage_text6.setText("km");
			}
		tv_show30.setText(_distance);
	}

	/**格式化为整数*/
    private static String formatFor4and5(double num) {

        // DecimalFormat rounds half-even by default, so 80.5 becomes "80" and 81.5 becomes "82".
        NumberFormat formatter = new DecimalFormat("0");

        String s = formatter.format(num);

        return s;
    }


	/**
	 * 初始化Week模式下的界面
	 */
	private void initWeekView() {
		// Switches to this week, hides the ring, goal and percent widgets, shows the chart area
		// and closes the chooser panel.
		isDayView=false;
		currWeekIndex=0;
		topmenu_title.setText(getTitleWeek(0));
		homepage_right_btn.setVisibility(ImageView.INVISIBLE);

		// 日,周切换时
		day_texts_bg.setVisibility(View.INVISIBLE);
		homepage_day_texts_ly.setVisibility(View.INVISIBLE);
		// 初始化日期/周的显示 week
		homepage_week_show_ly.setVisibility(View.VISIBLE);

		iv_choose_day.setVisibility(View.INVISIBLE);
		iv_choose_week.setVisibility(View.VISIBLE);
		iv_icon.setImageResource(R.drawable.topmenu_homepage_down);
		this.rly_choose.setVisibility(View.GONE);
		this.ly_target.setVisibility(View.INVISIBLE);
		this.ly_precent.setVisibility(View.INVISIBLE);
		changeWeekViewAfterWeekChange();
	}

	/**
	 * 更换Week柱状图数据显示
	 */
	private void changeWeekViewAfterWeekChange() {
		// Fresh arrays each call, so a shorter date list cannot leave values from an earlier week
		// behind.
		weekDataSteps=new int[]{-1,-1,-1,-1,-1,-1,-1};
		weekDataCalorics=new int[]{-1,-1,-1,-1,-1,-1,-1};

		String[] weekStrs=Common.getWeekStrsByIndex(currWeekIndex);
		int maxY_num=0;
		// Common.getWeekStrsByIndex gives seven date strings; an empty string stops the loop and
		// leaves -1 in the rest, while a null string or a missing row counts as 0.
		for(int i=0;i<7;i++)
		{
			String tempStr=weekStrs[i];
			if("".equals(tempStr))
			break;
			if(tempStr!=null)
			{
				SyncModel model= dbUtil.getOneSyncByDate(tempStr);
				if(model!=null)
				{
					// Step strings may carry grouping commas, which are stripped before parsing;
					// calories are parsed as a double and truncated.
					weekDataSteps[i]=Integer.parseInt(model.getStep().replace(",", ""));
					weekDataCalorics[i]=(int) Double.parseDouble(model.getCalorie());
				}
				else {
					weekDataSteps[i]=0;
					weekDataCalorics[i]=0;
				}
			}
			else {//要显示为0
				weekDataSteps[i]=0;
				weekDataCalorics[i]=0;
			}
		}

		int tempWeekSteps=0;
		int tempWeekCalorics=0;
		data.clear();
		// Totals add only positive days, so -1 slots do not lower them; the chart still receives
		// the -1 values for those slots.
		for(int i=0;i<7;i++)
		{
			if(weekDataSteps[i]>0)
			{
				tempWeekSteps+=weekDataSteps[i];
			}
			if(weekDataCalorics[i]>0)
			{
				tempWeekCalorics+=weekDataCalorics[i];
			}

			if(isHeatLYSelected)
			{
				data.add(weekDataCalorics[i]);
				if(weekDataCalorics[i]>maxY_num)
				{
					maxY_num=weekDataCalorics[i];
				}
			}
			else {
				data.add(weekDataSteps[i]);
				if(weekDataSteps[i]>maxY_num)
				{
					maxY_num=weekDataSteps[i];
				}
			}
		}
		currWeekStepByDB=df0.format(tempWeekSteps)+"";
		currWeekCalorieByDB=df0.format(tempWeekCalorics)+"";
		currBootleOfRiceByWeekCal=df0.format(tempWeekCalorics/1.16);

		homepage_text3_equals.setText(currBootleOfRiceByWeekCal+riceStr);
		tv_show10.setText(currWeekCalorieByDB+"");
		tv_show20.setText(currWeekStepByDB+"");

		if(maxY_num!=0)
		{
			// Gives the axis 20% headroom over the tallest bar in integer math: a maximum of 5000
			// becomes 6000, while an all-zero week passes 0.
			maxY_num=maxY_num*6/5;
			if(maxY_num==0)
			maxY_num=5;
		}
		// A new chart view replaces the previous one in the container on each call.
		mChartView =new MyWeekStepShowView(context,null,data,maxY_num);
		homepage_week_show_ly.removeAllViews();
		homepage_week_show_ly.addView(mChartView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		mChartView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		homepage_week_show_ly.setBackgroundColor(context.getResources().getColor(R.color.transparent));
	}

	/**
	 * 初始化Day模式下的界面
	 */
	private void initDayView() {
		// Resets to today with steps selected, shows the ring, goal and percent widgets, hides the
		// chart and reloads today's values.
		isDayView=true;
		isHeatLYSelected=false;
		setSelectedLYBg(isHeatLYSelected);
		currDayIndex=0;
		topmenu_title.setText(R.string.title_home_default);
		homepage_right_btn.setVisibility(ImageView.INVISIBLE);

		// 日,周切换时
		day_texts_bg.setVisibility(View.VISIBLE);
		homepage_day_texts_ly.setVisibility(View.VISIBLE);
		// 初始化日期/周的显示 day
		homepage_week_show_ly.setVisibility(View.INVISIBLE);

		iv_choose_day.setVisibility(View.VISIBLE);
		iv_choose_week.setVisibility(View.INVISIBLE);
		iv_icon.setImageResource(R.drawable.topmenu_homepage_down);
		this.rly_choose.setVisibility(View.GONE);
		this.ly_target.setVisibility(View.VISIBLE);
		this.ly_precent.setVisibility(View.VISIBLE);
		changeDayViewAfterDayChange();
	}

	private void sendDataToService(String data,int character)
	{
		// Writes only while Bluetooth is on; setPackage keeps the order inside this app, and the
		// "character" extra tells the service which characteristic to write.
		if(isBleStateOn)
		{
			Intent intent=new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
			intent.setPackage(context.getPackageName());
			intent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_WRITE_CHARACTERISTIC);
			intent.putExtra("dataToWrite", data);//hex data
			intent.putExtra("character", character);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Builds the password dialog. OK with a length other than four shows a toast and leaves the
	 * dialog open; four characters replace the progress dialog with a connecting one and broadcast
	 * a connect order for currTryBindDevice.
	 */
	private Dialog getPwdDialog()
	{
		View myPwdContentView= LayoutInflater.from(context).inflate(R.layout.dialog_pwd, null);
		et_pwd=(EditText) myPwdContentView.findViewById(R.id.dialog_pwd_text);
		CustomDialog.Builder pwdBuilder=new CustomDialog.Builder(context);
		pwdBuilder.setContentView(myPwdContentView);
		pwdBuilder.setTitle(myGetStringById(R.string.string_tips_pwd));
		pwdBuilder.setNegativeButton(null,null);
		pwdBuilder.setPositiveButton(myGetStringById(R.string.string_btn_ok),new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface d, int which) {
				passwordByUser=et_pwd.getText().toString();
				if(passwordByUser.length()==4)
				{
					// progressDialog exists here, since this dialog is reached only after
					// startScan has created one.
					if (progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					progressBuilder.setTitle(myGetStringById(R.string.dialog_title1_connect));
					progressBuilder.setMessage(myGetStringById(R.string.dialog_msg1_find_Service));
					progressDialog =progressBuilder.create();
					progressDialog.setCancelable(false);
					progressDialog.show();

					newIntent = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
					newIntent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_CONNECT_DEVICES);
					newIntent.putExtra("address", currTryBindDevice);
					context.sendBroadcast(newIntent);
					d.cancel();
				}
				else {
					Toast.makeText(context, myGetStringById(R.string.string_device_pwd_length), toastShort).show();
				}
			}
		});
		return  pwdBuilder.create();
	}

	String intentData="";
	String commondData="";
	String tempStr="";

	/*
	save name of device and update db, name maybe null
	 */
	private void saveDeviceNameAndBattery(String intentData) {

		//11 电量 设备名(必为最后参数,utf8编码) 0000
		if(intentData.length()>=4){
			//获得电量
			int dianLiang = CommonUtils.fromHex(intentData.substring(
					2, 4));
			// The battery level is the byte at hex chars 2–4, so "0A" gives 10; a level of 10 or
			// less adds a low-battery line to a long toast.
			if (dianLiang <= 10) {
				Toast.makeText(
						context,
						myGetStringById(R.string.toast_battery1)
								+ dianLiang
								+ "%"
								+ "\n"
								+ myGetStringById(R.string.toast_battery_low),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						context,
						myGetStringById(R.string.toast_battery1)
								+ dianLiang + "%", 3000).show();
			}

			// 设备名
			String data=intentData.substring(4, intentData.length());
			// The name is the bytes after the battery up to the first "00". An odd index means the
			// match straddles two bytes, so it moves up by one; with no "00" at all, -1 becomes 0
			// and the name is empty.
			int endZeroIndex=data.indexOf("00");
			if(endZeroIndex%2!=0)
				endZeroIndex+=1;
			data=data.substring(0, endZeroIndex);
			// Each pair of hex chars becomes one byte, and the bytes are decoded as UTF-8.
			byte[] nameBs=new byte[data.length()/2];
			currDeviceName="";
			if(data.length()!=0)
			{
				for (int i=0;i<data.length();i+=2) {
					nameBs[i/2]=CommonUtils.fromHexToByte(data.substring(i, i+2));
				}
				try {
					currDeviceName=new String(nameBs, "utf-8");
					// A non-empty name is saved to preferences and written to the database row of
					// the bound address.
					if(currDeviceName.length()>0)
					{
						//存储起来 然后alert数据库
						CommonUtils.putStrToSP(context, "bindDeviceName", currDeviceName);
						new DBUtil(context).alertDeviceNameByDeviceAddress(currDeviceName, currBindDevice);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}}}
	}

	/**
	 * isSyncCotinue is left unchanged; case 1 of the receiver clears it on disconnect. Packets of
	 * a message cut off by the disconnect are dropped.
	 */
	private void myClearFlag()
	{
		// Dropping the partial packet list and resetting the mode makes the next message start
		// from a header packet and lets the next startScan choose the mode again.
		syncDataList.clear();
		isSenddingCommon=false;
		currSyncState=STATE_SYNC_TIME;
		isConnectDevice=false;
		isCheckPwdOk=false;
		isReadInfoOk=false;
	}

	/**
	 * Packets still expected after the header packet of the message being assembled.
	 */
	int needBaoNum=0;

	private void myAnalyzeData()
	{

		//01 和 00
		if(syncDataList==null||syncDataList.size()==0)
		{
			// An empty list means this packet must be a header starting "01" or "00"; anything
			// else aborts the sync. The payload byte count at hex chars 10–14 fits in this packet
			// when it is 11 or less; otherwise (count-11)/20, rounded up, more packets follow: 50
			// bytes give 39/20 = 1 plus 1 for the remainder, so 2.
			if(intentData.startsWith("01")||intentData.startsWith("00"))
			{
				needBaoNum=0;
				syncDataList.add(intentData);
				//计算需要多少包
				String len=intentData.substring(10, 14);
				int lenNum=Common.fromHexStrToInt(len);
				if(lenNum>11)
				{
					needBaoNum=(lenNum-11)/20;
					if((lenNum-11)%20!=0)
					{
						needBaoNum++;
					}
				}
				else{
					if(doChecksum(syncDataList))
					{
						Log.v(TAG,"写入应答开始");

						readOneOk(syncDataList);
					}
					else {
						myAfterGetWrongData();
					}
					// Cleared after pass or fail, so the next packet is read as a new header.
					syncDataList.clear();
				}
			}
			else {
				myAfterGetWrongData();
			}

		}
		else {

			// Later packets are appended without checking their content; the message closes when
			// the count reaches 0.
			syncDataList.add(intentData);
			needBaoNum--;
			if(needBaoNum==0)
			{
				if(doChecksum(syncDataList))
				{
					Log.v(TAG,"写入应答开始");
					readOneOk(syncDataList);
				}
				else {
					myAfterGetWrongData();
				}
				syncDataList.clear();
			}
		}

	}

	/**
	 * Joins the packets into one hex string and checks it. The payload byte count sits at hex
	 * chars 10–14 and is doubled to get hex chars. The checksum sits at 14–18, and the payload
	 * starts at 18. The sum of the payload bytes, masked to the field's 2 bytes, must equal the
	 * checksum: payload "0102ff" sums to 1+2+255=258 and matches a checksum field of 0x0102.
	 * Input shorter than 40 hex chars always fails, and a zero length always passes. The raw data
	 * is written to the crash log whatever the result.
	 */
	private boolean doChecksum(ArrayList<String> syncDataList)
	{
		boolean result=false;
		String myData="";
		for (String str : syncDataList) {
			myData+=str;
		}
		//检验和

		if(myData.length()>=40)
		{
			int len=Common.fromHexStrToInt(myData.substring(10, 14))*2;
			//无数据返回
			if(len==0)
			{
				result=true;
			}
			else
			{
				int checksum=Common.fromHexStrToInt(myData.substring(14, 18));
				String dataStr=myData.substring(18, len+18);
				int temp=0;
				for (int i=0;i<dataStr.length();i+=2) {
					temp+=Integer.parseInt(dataStr.substring(i, i+2),16);
				}
				if((temp&0xffff)==checksum)
					result=true;
			}
		}
		CrashHandler.getInstance().saveInfo2File(myData);
		return result;
	}

	/**
	 * Ends the sync after bad or unexpected data: it stops packet handling, closes the progress
	 * dialog, disconnects and shows a read-failure dialog.
	 */
	private void myAfterGetWrongData()
	{
		isSenddingCommon=false;
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		myDisConnectedDevice();
		CustomDialog.Builder builder=new CustomDialog.Builder(context);
		builder.setMessage(myGetStringById(R.string.dialog_msg4_read_fail));
		builder.setPositiveButton(myGetStringById(R.string.string_btn_ok),
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface d,
							int which) {
						d.cancel();
					}
				});
		builder.create().show();
	}

	private void mySendCommond(final String commond,final int charactor)
	{
		// Each command reaches the service 500 ms after it is requested.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sendDataToService(commond, charactor);
			}
		}, 500);
	}

	private void myCommondReadData(int charactor)
	{
		// Asks the service to read the given characteristic; incoming data is handled by the
		// receiver's read-success case.
		Intent newIntent = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
		newIntent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_READ_CHARACTERISTIC);//read,
		newIntent.putExtra("currReadState", charactor);
		context.sendBroadcast(newIntent);
	}

	private void myAfterScanCpmplete()
	{
		//1 read bind done
		currTryBindDevice = "";
		// The bound address is reloaded from preferences instead of reusing what mySyncBtnStart
		// read.
		passwordByUser = "";
		currBindDevice = CommonUtils.getStrFromSP(context, "bindDeviceAddress");
		if (currBindDevice != null
				&& !"".equals(currBindDevice)) {

			hasBindDevice = true;
		}
		else {
			hasBindDevice = false;
		}

		//2bind has value
		if(hasBindDevice)
		{
			// A bound band is looked up by address in a copy of the service's scanned list. With a
			// saved password the connect is sent at once, and without one the password dialog
			// opens; no match or an empty list disconnects and shows a toast.
			rightDeviceList.clear();
			rightDeviceList.addAll(BluetoothLeService.bleDeviceList);
			if(rightDeviceList.size()>0)
			{
				Boolean hasRightOne=false;
				for (BluetoothDevice d : rightDeviceList) {
					// Addresses are compared ignoring case.
					if(currBindDevice.equalsIgnoreCase(d.getAddress()))
					{
						hasRightOne=true;
						theSavePwd=CommonUtils.getStrFromSP(context, "password");
						currTryBindDevice = currBindDevice;
						//直接连接具有保存密码
						if (theSavePwd != null
								&& !"".equals(theSavePwd)) {
							passwordByUser=theSavePwd;
							progressBuilder.setTitle(myGetStringById(R.string.dialog_title1_connect));
							progressBuilder.setMessage(myGetStringById(R.string.dialog_msg1_find_Service));
							if (progressDialog.isShowing()) {
								progressDialog.cancel();
							}
							progressDialog =progressBuilder.create();
							progressDialog.setCancelable(false);
							progressDialog.show();

							newIntent = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
							newIntent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_CONNECT_DEVICES);
							newIntent.putExtra("address", currTryBindDevice);
							context.sendBroadcast(newIntent);

						}
						else {
							if (progressDialog.isShowing()) {
								progressDialog.cancel();
							}

							pwdDialog=getPwdDialog();
							pwdDialog.setCancelable(false);
							pwdDialog.setTitle(myGetStringById(R.string.string_tips_pwd));
							pwdDialog.show();
						}
						// The first match wins.
						break;
					}
				}
				if(!hasRightOne)
				{
					if (progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					myDisConnectedDevice();
					Toast.makeText(
						context,
						myGetStringById(R.string.dialog_tips_no_right_device),
						toastShort).show();
				}

			}
			else {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				myDisConnectedDevice();
				Toast.makeText(
						context,
						myGetStringById(R.string.toast_lanya_find_null),
						toastShort).show();
			}
		}
		else {//3not bind has value
			if(currTryBindDevice!=null&&!"".equals(currTryBindDevice))
			{
				myConnectOneDevice();
			}
			else {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				// Without a bound band, the scanned list is copied 500 ms later and shown for the
				// user to pick from; an empty list only shows a toast.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						rightDeviceList.clear();
						rightDeviceList.addAll(BluetoothLeService.bleDeviceList);
						if(rightDeviceList.size()>0)
							myShowDeviceListDialog();
						else {
							if (progressDialog.isShowing()) {
								progressDialog.cancel();
							}
							Toast.makeText(
									context,
									myGetStringById(R.string.toast_lanya_find_null),
									toastShort).show();
						}

					}
				},500);
				}
		}
	}

	/**
	 * Snapshot of the scanned devices, and the name/address maps built from it for the list
	 * dialog.
	 */
	ArrayList<BluetoothDevice> rightDeviceList=new ArrayList<BluetoothDevice>();
	ArrayList<HashMap<String,String>> deviceListData=new ArrayList<HashMap<String,String>>();
	CustomDialog.Builder myDeviceListDialogBuilder;
	/**
	 * Shared connect intent, replaced before each connect broadcast.
	 */
	Intent newIntent=new Intent();
	DialogDeviceListAdapter adapter;
	CustomDialog deviceListDialog;
	private void myShowDeviceListDialog()
	{
		// The first device is preselected, matching the selection the new adapter resets to 0. A
		// tap changes both, OK opens the password dialog for the chosen address, and cancel closes
		// the progress dialog and disconnects. The caller shows this only for a non-empty list, so
		// get(0) has an entry.
		deviceListData.clear();
		for (BluetoothDevice d : rightDeviceList) {
			HashMap<String,String> map=new HashMap<String,String>();
			map.put("name", d.getName());
			map.put("address", d.getAddress());
			deviceListData.add(map);
		}

		adapter=new DialogDeviceListAdapter(context);
		adapter.setDataSource(deviceListData);
		currTryBindDevice = deviceListData.get(0).get("address");
		myDeviceListDialogBuilder=new CustomDialog.Builder(context);
		myDeviceListDialogBuilder.setListViewAdapterAndListenerHome(adapter,new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				currTryBindDevice = deviceListData.get(pos).get("address");
				curr_list_selected=pos;
				// Redraws the rows so the highlight follows the tap.
				adapter.notifyDataSetInvalidated();
			}
		});
		myDeviceListDialogBuilder.setTitle(myGetStringById(R.string.dialog_device_titlename));
		myDeviceListDialogBuilder.setPositiveButton(myGetStringById(R.string.string_btn_ok), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					deviceListDialog.dismiss();
					pwdDialog=getPwdDialog();
					pwdDialog.setCancelable(false);
					pwdDialog.setTitle(myGetStringById(R.string.string_tips_pwd));
					pwdDialog.show();
			}
		});
		myDeviceListDialogBuilder.setNegativeButton(myGetStringById(R.string.string_btn_cancle), new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				myDisConnectedDevice();
			}
		});

		deviceListDialog=myDeviceListDialogBuilder.create();
		deviceListDialog.setCancelable(false);
		deviceListDialog.show();
	}

	/**
	 * Lists scanned devices by name and address and paints the curr_list_selected row gray.
	 */
	public class DialogDeviceListAdapter extends BaseAdapter {

		List<HashMap<String,String>> dataSource = new ArrayList<HashMap<String,String>>();
		LayoutInflater mInflater;

		public DialogDeviceListAdapter(Context ctx) {
			// Each new adapter starts with the first row selected; the inflater comes from the
			// page's context, not the ctx argument.
			curr_list_selected=0;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return dataSource.size();
		}

		@Override
		public Object getItem(int position) {
			return dataSource.get(position);
		}

		@Override
		public long getItemId(int id) {
			// Every row reports id 0.
			return 0;
		}

		private class FriendViewHolder {
			TextView name;
			TextView address;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendViewHolder holder;
			// Reuses row views through a holder kept in each view's tag.
			if (convertView == null) {
				holder = new FriendViewHolder();
				convertView = mInflater.inflate(
						R.layout.dialog_device_listitem, null);
				holder.name = (TextView) convertView.findViewById(R.id.device_listitem_name);
				holder.address = (TextView) convertView.findViewById(R.id.device_listitem_address);
				convertView.setTag(holder);
			} else {
				holder = (FriendViewHolder) convertView.getTag();
			}

			// The background is set on every bind, since a recycled row keeps the color of the row
			// it showed before.
			if(curr_list_selected==position){
				convertView.setBackgroundColor(context.getResources().getColor(R.color.gray));
			}else{
				convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
			}

			HashMap<String,String> model = dataSource.get(position);
			String name=model.get("name");
			String s=model.get("address");
			holder.name.setText(name);
			holder.address.setText(model.get("address"));
			return convertView;
		}

		public void setDataSource(List<HashMap<String,String>> data) {
			// Copies the entries into its own list; null leaves it empty.
			dataSource.clear();
			if (data != null) {
				dataSource.addAll(data);
			}
			notifyDataSetChanged();
		}
	}

	private void myConnectOneDevice()
	{
		// Sends a connect order for currTryBindDevice without touching any dialog.
		newIntent = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
		newIntent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_CONNECT_DEVICES);
		newIntent.putExtra("address", currTryBindDevice);
		context.sendBroadcast(newIntent);
	}

	private void goReadSyncDataOk()
	{
		// Stops packet handling, redraws today from the database, disconnects and reports success.
		isSenddingCommon=false;
		initDayView();//update date
		//2 show dialog
		myDisConnectedDevice();
		if (progressDialog.isShowing())
			progressDialog.cancel();
		CustomDialog.Builder builder=new CustomDialog.Builder(context);
		builder.setMessage(myGetStringById(R.string.dialog_title2_sycn_ok));
		builder.setPositiveButton(myGetStringById(R.string.string_btn_ok),
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface d,
							int which) {
						d.cancel();
					}
				});
		builder.create().show();
	}

	private void readOneOk(ArrayList<String> syncDataList)
	{
		// Joins the packets of a checked message, marks the sync done, writes "24" to the
		// sync-walks characteristic at once and passes the joined hex with the current time to
		// Common.suanfa. The write success for that characteristic is what calls goReadSyncDataOk.
		String myData="";
		for (String str : syncDataList) {
			myData+=str;
		}
		isSysncOk=true;
		sendDataToService("24",BluetoothLeService.Characteristic_control_sync_walks);
		Common.suanfa(myData,new Date(),context);
	}

	/**
	 * Packets of the message being assembled by myAnalyzeData, in arrival order.
	 */
	ArrayList<String> syncDataList=new ArrayList<String>();

	/**
	 * 获取对应的时间字符串的日
	 */
	 private String getTitleDay(int dateIndex)
	{
		 // Index 0 gives the default title. Other indexes give the date that many days back, as
		 // full month name and day in English or "MM月dd日" otherwise, or null when
		 // Common.daysBetween of that date and the start date is above zero.
		 SimpleDateFormat sdfCompare = new SimpleDateFormat("yyyyMMdd");
		 String lanStr=Locale.getDefault().getLanguage();
		 SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		 if ("en".equalsIgnoreCase(lanStr)) {
			 sdf = new SimpleDateFormat("MMMM.dd",Locale.ENGLISH);
		 }
		 String title=context.getResources().getString(R.string.title_home_default);
			if(dateIndex!=0)
			{
				Calendar c = Calendar.getInstance();
				int day = c.get(Calendar.DAY_OF_YEAR);
				// Calendar is lenient, so a day of year below 1 rolls into the previous year: on
				// day 3 with index 5, day -2 becomes December 29.
				c.set(Calendar.DAY_OF_YEAR, day - dateIndex );
				int days=Common.daysBetween(sdfCompare.format(c.getTime()), firstStartTime);
				if(days>0)
				{
					title=null;
				}else
				{
					title=sdf.format(c.getTime());
				}
			}
			return title;

	}

	/**
	 * 获取对应的时间字符串的周
	 */
		public String getTitleWeek(int dateIndex)
		{
			// Weeks run Sunday to Saturday, because DAY_OF_WEEK is 1 on Sunday. Example: if today
			// is day 100 and a Wednesday (4), index 0 spans days 97–103 and index 1 spans 90–96.
			String lanStr=Locale.getDefault().getLanguage();
			SimpleDateFormat sdfCompare = new SimpleDateFormat("yyyyMMdd");
			int days;
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
			if ("en".equalsIgnoreCase(lanStr)) {
				sdf = new SimpleDateFormat("MMM.dd",Locale.ENGLISH);
			}
			Calendar c = Calendar.getInstance();
			int dayOfYear=c.get(Calendar.DAY_OF_YEAR);//今天在一年中的第几天
			int dayOfWeek=c.get(Calendar.DAY_OF_WEEK);

			Calendar cStart=Calendar.getInstance();
			Calendar cEnd=Calendar.getInstance();
			cStart.set(Calendar.DAY_OF_YEAR,dayOfYear-dateIndex*7-dayOfWeek+1);
			String dayStart=sdf.format(cStart.getTime());
			cEnd.set(Calendar.DAY_OF_YEAR,dayOfYear-dateIndex*7-dayOfWeek+7);
			days=Common.daysBetween(sdfCompare.format(cEnd.getTime()), firstStartTime);
			// Only past weeks are checked against the start date, so the current week always gets
			// a title.
			if(days>0&&dateIndex!=0)
			{
				return 	null;
			}else
			{
				 String dayEnd=sdf.format(cEnd.getTime());
				 return dayStart+"~"+dayEnd;
			}
		}


	String myGetStringById(int id) {
		return context.getResources().getString(id);
	}

	/**
	 * The Bluetooth state is read first so that myDisConnectedDevice sees the current state.
	 * Each call undoes one init: init makes the list receiver anew, and registers the kept
	 * Bluetooth-state receiver again.
	 */
	@Override
	public void onItemDestroy() {
		getBleState();
		if(listReceiver!=null)
		{
			context.unregisterReceiver(listReceiver);
			listReceiver=null;
		}
		if(bluetoothState!=null)
		{
			context.unregisterReceiver(bluetoothState);
		}
		myDisConnectedDevice();
		myCloseBle();
	}

	/**
	 * Re-reads the adapter state when the page starts.
	 */
	@Override
	public void onItemStart() {
		getBleState();
	}

	@Override
	public void onItemReStart() {
		getBleState();
	}

	/**
	 * Created with the looper of the thread that builds this page, so delayed posts run on that
	 * thread.
	 */
	Handler handler=new Handler();

	private void myCloseBle()
	{
		// Sends the close order to the service; onItemDestroy sends it after the disconnect order.
		Intent intent=new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
		intent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_CLOSE_BLE);
		context.sendBroadcast(intent);
	}

	class MyHomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The service's event code picks the case; the scratch strings are reset so data from
			// an earlier broadcast cannot carry into this one.
			int order = intent.getIntExtra(BluetoothLeService.ACTIVITY_ORDER, 0);
			intentData="";
			commondData="";
			tempStr="";
			switch (order) {
			case BluetoothLeService.STATE_INIT_BLE_FALSE:
				Toast.makeText(context, context.getResources().getString(R.string.toast_lanya_dakai), toastShort).show();
				if (progressDialog!=null&&progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				break;

			case BluetoothLeService.STATE_DISCONNECTED:
				// Any disconnect ends the sync; with a bound band, one message follows a finished
				// sync and another follows an unfinished one.
				isSyncCotinue=false;
				if (hasBindDevice) {
					if (isSysncOk) {
						Toast.makeText(context, context.getResources().getString(R.string.toast_lanya_duankai), toastShort).show();
					} else {
						Toast.makeText(context, context.getResources().getString(R.string.toast_lanya_duankai2), toastShort).show();
					}
				}
				myClearFlag();
				if (progressDialog!=null&&progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				break;

			case BluetoothLeService.STATE_SCAN_COMPLETE://Scan complete
				if(!isBleStateOn)
				{
					Toast.makeText(context, myGetStringById(R.string.toast_ble_off), toastShort).show();
				}
				else
				{
					if (!isSyncCotinue) {
						if (progressDialog!=null&&progressDialog.isShowing()) {
							progressDialog.cancel();
						}
					}
					else
					{
						// The scan result is processed 500 ms later, and only while a sync is
						// running.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								myAfterScanCpmplete();
							}
						},500);

					}
				}
				break;

			case BluetoothLeService.ORDER_READ_CHARACTERISTIC_SUCCESS:// 接收蓝牙传过来的数据

				if(isBleStateOn)
				{
					if (!isSyncCotinue) {
						if (progressDialog!=null&&progressDialog.isShowing()) {
							progressDialog.cancel();
						}
					}
					else
					{
						if (isSenddingCommon) {
							// Read data passes through three stages in order: the password reply,
							// the device info reply, then step-data packets for myAnalyzeData.
							intentData = intent.getStringExtra(BluetoothLeService.ACTIVITY_DATA);
							if (!isCheckPwdOk)
							{
								// Common.getDeviceIdResult classifies the reply; a result other
								// than wrong or right password aborts the sync.
								int result=Common.getDeviceIdResult(intentData);
								switch (result) {
								case Common.DEVICE_ID_WRONG://密码错误
									// A rejected password is erased so the next sync asks for it
									// again.
									CommonUtils.putStrToSP(context, "password", "");
									if (progressDialog!=null&&progressDialog.isShowing()) {
										progressDialog.cancel();
									}
									CustomDialog.Builder builder=new CustomDialog.Builder(context);
									builder.setMessage(myGetStringById(R.string.dialog_tips_pwd_wrong));
									builder.setPositiveButton(myGetStringById(R.string.string_btn_ok),
											new android.content.DialogInterface.OnClickListener() {

												public void onClick(DialogInterface d,
														int which) {
													d.cancel();
												}
											});
									builder.create().show();
									myDisConnectedDevice();


									break;

								case Common.DEVICE_ID_OK://密码正确
									// The band accepted the password, so the address, name and
									// password are saved as the binding and the device info
									// command follows.
									currBindDevice=currTryBindDevice;
									//1.place the device address
									//2.save pwd
									CommonUtils.putStrToSP(context, "bindDeviceAddress", currTryBindDevice);
									CommonUtils.putStrToSP(context, "bindDeviceName", BluetoothLeService.getConnectedName());
									CommonUtils.putStrToSP(context, "password", passwordByUser);

									isCheckPwdOk=true;
									//show dialog
									progressBuilder.setTitle(myGetStringById(R.string.dialog_title1_1sync_start));
									Log.v(TAG, "开始获取设备信息");
									mySendCommond("02", BluetoothLeService.Characteristic_control_read_info);
									break;

								default:
									myAfterGetWrongData();
									break;
								}
							}else if (!isReadInfoOk) {

								// The info reply must start with "11"; after it the time command,
								// Common.commondDatas[1], is written.
								if(intentData.startsWith("11"))
								{
									saveDeviceNameAndBattery(intentData);
									isReadInfoOk=true;
									mySendCommond(Common.commondDatas[1], BluetoothLeService.Characteristic_time);
								}
								else {
									myAfterGetWrongData();
								}

							}else {

								myAnalyzeData();
							}
						}
					}
				}
				break;

			case BluetoothLeService.STATE_SERVICE_FIND_ERROR:// 与蓝牙连接失败
				Toast.makeText(context, context.getResources().getString(R.string.toast_lanya_service_error), Toast.LENGTH_LONG).show();
				if (progressDialog!=null&&progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				break;

			// Once the service reports the device's services, the password command is written,
			// only once per handshake and only if a password is known.
			case BluetoothLeService.STATE_SERVICE_FIND_SUCCESS://连接设备后发送密码
				if(isBleStateOn)
				{
					if (!isSyncCotinue) {
						if (progressDialog!=null&&progressDialog.isShowing()) {
							progressDialog.cancel();
						}
					}
					else
					{
						String connectDevice=intent.getStringExtra(BluetoothLeService.ACTIVITY_DATA);
						if (connectDevice!=null&&!connectDevice.isEmpty()) {
							if(!isSenddingCommon)
							{
								if(passwordByUser!=null&&!"".equals(passwordByUser))
								{
									isSenddingCommon=true;
									isConnectDevice=true;
									progressBuilder.setTitle(myGetStringById(R.string.dialog_msg1_2pwd));
									// The hex of the password is left-padded to four chars and
									// split by a comma: "4D2" becomes "04D2" and then "04,D2"; a
									// longer result keeps only its first four chars.
									String hexStr=CommonUtils.toHex(passwordByUser);
									int length=hexStr.length();
									for (int i=0;i<4-length;i++)
										hexStr="0"+hexStr;
									hexStr=hexStr.substring(0, 2)+","+hexStr.substring(2, 4);
									// The command starts with "07," and ends with the tag from
									// CommonUtils.getFristBindTag.
									commondData="07,"+hexStr+CommonUtils.getFristBindTag(context);
									sendDataToService(commondData,BluetoothLeService.Characteristic_control_device);
								}
							}
						}
					}
				}

				break;

			case BluetoothLeService.STATE_SCAN_NULL:
				if(isBleStateOn)
				{
					if (!isSyncCotinue) {
						if (progressDialog!=null&&progressDialog.isShowing()) {
							progressDialog.cancel();
						}
					}
					else
					{
						// During a sync an empty scan shows a toast before the progress dialog
						// closes.
						Toast.makeText(
								context,
								myGetStringById(R.string.toast_lanya_scan_null),
								toastShort).show();
						if (progressDialog!=null&&progressDialog.isShowing()) {
							progressDialog.cancel();
						}
					}
				}
				break;

			// Each write success carries the written characteristic id as a string, and that id
			// picks the next step; before the password is sent, a write is treated as an error.
			case BluetoothLeService.STATE_WRITE_CHARACTERISTIC_SUCCESS:// 指令写入结果
				if(!isBleStateOn)
				{
					if (progressDialog!=null&&progressDialog.isShowing()) {
						progressDialog.cancel();
					}
				}
				else
				{
					if (!isSyncCotinue) {
						if (progressDialog!=null&&progressDialog.isShowing()) {
							progressDialog.cancel();
						}
					}
					else if(!isSenddingCommon)
					{
						if (progressDialog!=null&&progressDialog.isShowing()) {
							progressDialog.cancel();
						}
					}
					else if(!isConnectDevice)
					{
						if (progressDialog!=null&&progressDialog.isShowing()) {
							progressDialog.cancel();
						}
						Toast.makeText(context, context.getResources().getString(R.string.toast_lanya_wrong1), toastShort).show();
					}
					else
					{
						intentData = intent.getStringExtra(BluetoothLeService.ACTIVITY_DATA);
						Log.v(TAG, "intentData:"+intentData);
						// The password write is followed by a read of the same characteristic,
						// whose reply is checked in the read-success case.
						if((Integer.toString(BluetoothLeService.Characteristic_control_device)).equals(intentData))
						{
							progressBuilder.setMessage(myGetStringById(R.string.dialog_msg3_send_ok));
							Intent newIntent = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
							newIntent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_READ_CHARACTERISTIC);//read,
							newIntent.putExtra("currReadState", BluetoothLeService.Characteristic_control_device);
							context.sendBroadcast(newIntent);
						}
						else if((Integer.toString(BluetoothLeService.Characteristic_control_read_info)).equals(intentData)) {
							// After the info command, the reply is read back.
							myCommondReadData(BluetoothLeService.Characteristic_control_read_info);
						}
						else if((Integer.toString(BluetoothLeService.Characteristic_time)).equals(intentData)) {
							// The chain goes time, then target with Common.commondDatas[2], then
							// settings with Common.commondDatas[3], each written after the
							// previous write succeeds.
							Log.v(TAG, "开始设置目标运动步数值");
							mySendCommond(Common.commondDatas[2],BluetoothLeService.Characteristic_control_target);
						}
						else if((Integer.toString(BluetoothLeService.Characteristic_control_target)).equals(intentData)) {
							Log.v(TAG, "开始设置用户参数");
							mySendCommond(Common.commondDatas[3],BluetoothLeService.Characteristic_setting);
						}
						else if((Integer.toString(BluetoothLeService.Characteristic_setting)).equals(intentData)) {
							Log.v(TAG, "开始同步步数数据");
							Log.v(TAG, "currSyncState:"+currSyncState);
							switch (currSyncState) {
							// Time mode ends here: the sync date is saved, success is shown and
							// the band is disconnected.
							case STATE_SYNC_TIME:
								CommonUtils.putStrToSP(context, "lastSyncTime", Common.getNowDateStr());
								isSysncOk=true;
								if (progressDialog!=null&&progressDialog.isShowing()) {
									progressDialog.cancel();
								}
								CustomDialog.Builder builder=new CustomDialog.Builder(context);
								builder.setMessage(myGetStringById(R.string.dialog_msg_sync_time_ok));
								builder.setPositiveButton(myGetStringById(R.string.string_btn_ok),
										new android.content.DialogInterface.OnClickListener() {

											public void onClick(DialogInterface d,
													int which) {
												d.cancel();
											}
										});
								builder.create().show();
								myDisConnectedDevice();
								break;
							case STATE_SYNC_DATA:
								// Data mode writes the read command from
								// Common.getCommendDataOfRead(0) next.
								progressBuilder.setTitle(myGetStringById(R.string.dialog_title_sync_data));
								mySendCommond(Common.getCommendDataOfRead(0),BluetoothLeService.Characteristic_control_readStepData);
								break;

							default:
								break;
							}


						}
						else if((Integer.toString(BluetoothLeService.Characteristic_control_sync_walks)).equals(intentData)) {
							// The write sent by readOneOk ends the sync.
							goReadSyncDataOk();
						}
						else if(("5").equals(intentData))
						{
							// In data mode a write success reported as "5" leads, 100 ms later, to
							// a read of the sync characteristic, whose packets reach
							// myAnalyzeData.
							switch (currSyncState) {
							case STATE_SYNC_TIME:
								break;
							case STATE_SYNC_DATA:
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										progressBuilder.setMessage(myGetStringById(R.string.dialog_msg3_send_ok));
										myCommondReadData(BluetoothLeService.Characteristic_control_sync);
									}
								},100);
								break;

							default:
								break;
							}

						}
					}
				}
				break;

			// A failed write is only printed; the flags and the progress dialog stay as they are.
			case BluetoothLeService.STATE_WRITE_CHARACTERISTIC_FALSE://写入数据失败
				System.out.println("写入数据失败---【】【】【】");
				break;

			default:
				break;
			}

		}
	}
}
