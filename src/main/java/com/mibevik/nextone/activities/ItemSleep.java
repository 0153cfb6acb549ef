/*
 * Drives a sleep-tracking screen that talks to a bound Bluetooth band only by sending broadcasts
 * to BluetoothLeService and receiving its replies. A button press either starts a sleep session
 * or, once enough time has passed since the stored start time, syncs sleep data. Both paths go
 * through scan, connect, password check, command write and read, and MySleepReceiver advances each
 * step using shared flags. Synced states and durations are saved to shared preferences as comma
 * strings and redrawn by initSleepShowView into the chart and the text rows. init must run before
 * anything else, and onItemDestroy undoes its receiver registrations and pending timers.
 */
package com.mibevik.nextone.activities;

import android.app.AlertDialog;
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
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibevik.nextone.R;
import com.mibevik.nextone.common.Common;
import com.mibevik.nextone.common.CommonSleep;
import com.mibevik.nextone.common.CommonUtils;
import com.mibevik.nextone.common.CustomDialog;
import com.mibevik.nextone.common.CustomProgressDialog;
import com.mibevik.nextone.common.MyApplication;
import com.mibevik.nextone.common.OnItemStateChange;
import com.mibevik.nextone.services.BluetoothLeService;
import com.mibevik.nextone.view.BaseView;
import com.mibevik.nextone.view.MyStepShowView;

import java.util.ArrayList;

/**
 * Screen item that owns the layout, two broadcast receivers and the set of flags that orders the
 * Bluetooth exchange with the band.
 */
public class ItemSleep extends BaseView implements View.OnClickListener, OnItemStateChange {
	private Context context;
	private TextView sleep_btn_start;
	private LinearLayout sleep_ly_show;
	private LinearLayout ly_time,ly_light,ly_deep,ly_awake;
	private ImageView leftImageView,rightImageView;
	private TextView tv_title;
	/**
	 * Packets of one sync reply, kept in arrival order until needBaoNum reaches zero. The list is
	 * cleared after processing and by myClearFlag, so a broken transfer is never joined with the
	 * next one.
	 */
	ArrayList<String> syncDataList = new ArrayList<String>();
	Dialog pwdDialog;
	AlertDialog.Builder myDialogBuilder;
	EditText et_pwd;
	CustomProgressDialog.Builder progressBuilder;
	CustomProgressDialog progressDialog;
	int toastShort = 300;
	private MySleepReceiver myReceiver;
	/**
	 * Threshold compared with the betweenMins value from Common.checkSleepStartTime. The sync
	 * button is enabled only once that value exceeds 1800, and the remaining gap also sets the
	 * timer delay.
	 */
	private int waitMinToSyncSleepData = 1800;
	private String currBindDevice = "";
	private String passwordByUser = "";
	private String theSavePwd = "";
	/**
	 * Start time of the current session, read from and written to the "lastStartSleepTime"
	 * preference; an empty value means no session is running.
	 */
	private String lastStartSleepTime = "";
	private boolean hasBindDevice = false;
	/**
	 * True while a session is running; decides whether the button and the password-success branch
	 * start a session or sync one.
	 */
	private boolean hasStartSleep = false;
	private boolean isSyncEnable = false;
	private boolean isBleStateOn = false;
	private boolean isConnectDevice = false;
	/**
	 * Becomes true once the device accepts the password; before that every read reply is parsed as
	 * a password result, afterwards as a start or sync result.
	 */
	private boolean isCheckPwdOk = false;
	private boolean isSysncOk = false;
	/**
	 * Set when a connection begins a command exchange. Read replies are dropped while it is false,
	 * and it also stops a repeated service-found broadcast from sending the password twice.
	 */
	private boolean isSenddingCommon = false;
	
	
	Handler isSyncEnableHandler = new Handler();
	/**
	 * Keeps isBleStateOn current after getBleState's first check. Turning Bluetooth off also
	 * closes the progress dialog and abandons any partial exchange through myClearFlag.
	 */
	BroadcastReceiver bluetoothState = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			switch (state) {
			case BluetoothAdapter.STATE_OFF:
				isBleStateOn = false;
				Toast.makeText(context, myGetStringById(R.string.toast_ble_off), toastShort).show();
				cancleProgressDialog();
				myClearFlag();
				break;
			case BluetoothAdapter.STATE_ON:
				isBleStateOn = true;
				break;
			default:
				break;
			}
		}
	};
	
	private Handler handler = new Handler();
	String intentData = "";
	String commondData = "";//指令内容
	String tempStr = "";
	/**
	 * Number of further packets still expected for the current sync reply, set from the length
	 * field of the first packet.
	 */
	int needBaoNum = 0;
	/**
	 * Refilled from BluetoothLeService.bleDeviceList after each scan and searched for the bound
	 * address.
	 */
	ArrayList<BluetoothDevice> rightDeviceList = new ArrayList<BluetoothDevice>();
	//通过Intent传递数据
	Intent newIntent = new Intent();
	ArrayList<double[]> value = new ArrayList<double[]>();
	double[] weekDataSteps = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
	double[] weekDataCalorics = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
	int[] colors = {-16776961};
	
	/**
	 * Only stores the context; init must be called before the item is used because it inflates the
	 * view and registers the receivers.
	 */
	public ItemSleep(Context context) {
		this.context = context;
	}
	
	/**
	 * Inflates the layout and registers the receiver for service replies on ACTION_SLEEP_RECEIVER,
	 * then sets up the top bar and the content. The receiver stays registered until onItemDestroy.
	 */
	public void init(){
		view = LayoutInflater.from(context).inflate(R.layout.item_sleep,null);
		//注册服务返回数据接收广播
		myReceiver = new MySleepReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothLeService.ACTION_SLEEP_RECEIVER);
		context.registerReceiver(myReceiver, intentFilter);
		initTopMenu();
		initView();
	}
	
	/**
	 * The button is given its start look before myStartSyncEnableHandler runs, because that method
	 * may overwrite its text and background to reflect a stored session. The adapter state is read
	 * before the state receiver is registered.
	 */
	private void initView(){
		sleep_ly_show = (LinearLayout) view.findViewById(R.id.sleep_show_ly);
		
		sleep_btn_start = (TextView) view.findViewById(R.id.sleep_button_start);
		sleep_btn_start.setOnClickListener(this);
		sleep_btn_start.setText(myGetStringById(R.string.sleep_btn_start));
		sleep_btn_start.setBackgroundResource(R.drawable.sleep_btn_selected);
		myStartSyncEnableHandler();
		
		ly_time = (LinearLayout) view.findViewById(R.id.sleep_ly_time);
		ly_light = (LinearLayout) view.findViewById(R.id.sleep_ly_light);
		ly_deep = (LinearLayout) view.findViewById(R.id.sleep_ly_deep);
		ly_awake = (LinearLayout) view.findViewById(R.id.sleep_ly_awake);
		
		tv_show11 = (TextView) view.findViewById(R.id.sleep_show11);
		tv_show12 = (TextView) view.findViewById(R.id.sleep_show12);
		tv_show21 = (TextView) view.findViewById(R.id.sleep_show21);
		tv_show22 = (TextView) view.findViewById(R.id.sleep_show22);
		tv_show31 = (TextView) view.findViewById(R.id.sleep_show31);
		tv_show32 = (TextView) view.findViewById(R.id.sleep_show32);
		tv_show41 = (TextView) view.findViewById(R.id.sleep_show41);
		tv_show42 = (TextView) view.findViewById(R.id.sleep_show42);
		
		sleep_text1 = (TextView) view.findViewById(R.id.sleep_text1);
		sleep_text11 = (TextView) view.findViewById(R.id.sleep_text11);
		sleep_text12 = (TextView) view.findViewById(R.id.sleep_text12);
		sleep_text2 = (TextView) view.findViewById(R.id.sleep_text2);
		sleep_text21 = (TextView) view.findViewById(R.id.sleep_text21);
		sleep_text22 = (TextView) view.findViewById(R.id.sleep_text22);
		sleep_text3 = (TextView) view.findViewById(R.id.sleep_text3);
		sleep_text31 = (TextView) view.findViewById(R.id.sleep_text31);
		sleep_text32 = (TextView) view.findViewById(R.id.sleep_text32);
		sleep_text4 = (TextView) view.findViewById(R.id.sleep_text4);
		sleep_text41 = (TextView) view.findViewById(R.id.sleep_text41);
		sleep_text42 = (TextView) view.findViewById(R.id.sleep_text42);
		
		tv_show11.setTypeface(MyApplication.typeFace1);
		tv_show12.setTypeface(MyApplication.typeFace1);
		tv_show21.setTypeface(MyApplication.typeFace1);
		tv_show22.setTypeface(MyApplication.typeFace1);
		tv_show31.setTypeface(MyApplication.typeFace1);
		tv_show32.setTypeface(MyApplication.typeFace1);
		tv_show41.setTypeface(MyApplication.typeFace1);
		tv_show42.setTypeface(MyApplication.typeFace1);
		
		sleep_text1.setTypeface(MyApplication.typeFace3);
		sleep_text11.setTypeface(MyApplication.typeFace3);
		sleep_text12.setTypeface(MyApplication.typeFace3);
		sleep_text2.setTypeface(MyApplication.typeFace3);
		sleep_text21.setTypeface(MyApplication.typeFace3);
		sleep_text22.setTypeface(MyApplication.typeFace3);
		sleep_text3.setTypeface(MyApplication.typeFace3);
		sleep_text31.setTypeface(MyApplication.typeFace3);
		sleep_text32.setTypeface(MyApplication.typeFace3);
		sleep_text4.setTypeface(MyApplication.typeFace3);
		sleep_text41.setTypeface(MyApplication.typeFace3);
		sleep_text42.setTypeface(MyApplication.typeFace3);
		
		progressBuilder = new CustomProgressDialog.Builder(context);
		getBleState();
		context.registerReceiver(bluetoothState, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		//构造对象
		String lastSleepDataTime = CommonUtils.getStrFromSP(context, "lastSleepDataTime");
		// An empty chart is placed first so the area has content even when no sleep data has been
		// stored; initSleepShowView replaces it when saved data exists.
		mChartView = new MyStepShowView(context,null,null);
		sleep_ly_show.removeAllViews();
		sleep_ly_show.addView(mChartView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mChartView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		sleep_ly_show.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		initSleepShowView();
	}
	
	
	/**
	 * Restores the session state from preferences. With no stored start time nothing changes and
	 * the button keeps its start label. With one, the button shows sync: enabled if betweenMins
	 * already exceeds 1800, otherwise disabled until a timer enables it. Example: betweenMins 600
	 * gives a delay of (1800-600)*1000 = 1,200,000 ms.
	 */
	private void myStartSyncEnableHandler(){
		//1、先看看有木有保存上次开启睡眠的时间，有则说明已经有开启，需要同步了
		lastStartSleepTime = CommonUtils.getStrFromSP(context, "lastStartSleepTime");
		if((lastStartSleepTime != null)&&(!"".equals(lastStartSleepTime))){
			hasStartSleep = true;
			//2、比较两个时间，看是否过去了指定时间
			int betweenMins = Common.checkSleepStartTime(lastStartSleepTime, Common.getNowTimeStrForSleep());
			System.out.println("--sleep---startSyncEnableHandler()--,-betweenMins = "+betweenMins);
			if(betweenMins > waitMinToSyncSleepData){
				isSyncEnable= true;
				sleep_btn_start.setText(myGetStringById(R.string.sleep_btn_sync));
				sleep_btn_start.setBackgroundResource(R.drawable.sleep_btn_selected);
			}else{
				isSyncEnable= false;
				sleep_btn_start.setText(myGetStringById(R.string.sleep_btn_sync));
				sleep_btn_start.setBackgroundResource(R.drawable.sleep_btn_unselected);
				//启动计时器
				isSyncEnableHandler.postDelayed(new Runnable() {
					public void run() {
						isSyncEnable = true;
						sleep_btn_start.setText(myGetStringById(R.string.sleep_btn_sync));
						sleep_btn_start.setBackgroundResource(R.drawable.sleep_btn_selected);
					}
				}, (waitMinToSyncSleepData-betweenMins)*1000);
			}
		}
	}

	/**
	 * Top bar wiring: the left button toggles the side menu and the right one shares a screenshot,
	 * both routed through onClick.
	 */
	private void initTopMenu(){
		leftImageView = (ImageView) view.findViewById(R.id.topmenu_leftButton);
		leftImageView.setImageResource(R.drawable.topmenu_list);
		leftImageView.setOnClickListener(this);
		rightImageView = (ImageView) view.findViewById(R.id.topmenu_rightButton);
		rightImageView.setImageResource(R.drawable.topmenu_share);
		rightImageView.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.topmenu_title);
		tv_title.setText(R.string.leftmenu_sleep);
		tv_title.setTypeface(MyApplication.typeFace3);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sleep_button_start:
			currBindDevice = CommonUtils.getStrFromSP(context, "bindDeviceAddress");
			if((currBindDevice != null)&&(!"".equals(currBindDevice))){
				
				if(!isBleStateOn){
					Toast.makeText(context, myGetStringById(R.string.toast_ble_off), toastShort).show();
					break;
				}
				if(!hasStartSleep){
					//当前没有开启睡眠，则开启睡眠
					isSyncEnable = false;
					myBtnStartScan();
				}else{
					if(isSyncEnable){
						//有开启睡眠，可以同步
						if(isBleStateOn){
							myBtnStartScan();
						}else{
							Toast.makeText(context, myGetStringById(R.string.toast_ble_off), toastShort).show();
						}
					}else{
						Toast.makeText(context, myGetStringById(R.string.sleep_btn_sync_tips), 500).show();
					}
				}
			}else{
				hasBindDevice = false;
				Toast.makeText(context, myGetStringById(R.string.dialog_tips_no_bind_one), toastShort).show();
			}
			break;
		case R.id.topmenu_leftButton:
			myMoveView.showHideLeftMenu();
			break;
		case R.id.topmenu_rightButton:
			myShareBtnStart();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets the common background, renders the whole item view to a bitmap, saves it through
	 * CommonUtils.saveMyBitmap under "share" and offers it in a send chooser.
	 * FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an Activity.
	 */
	private void myShareBtnStart(){
		//分享
		Intent intent=new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		view.setBackgroundResource(R.drawable.commom_bg);
		Bitmap bmp =CommonUtils.getViewBitmap(view);
		Uri uri = CommonUtils.saveMyBitmap("share", bmp);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, myGetStringById(R.string.string_share)));
	}
	
	/**
	 * Entry point of every exchange, acting only when Common.initCommondData returns true; if it
	 * returns false, nothing happens and no dialog appears. It resets the sending and password
	 * flags so the next replies count as a fresh exchange, asks the service to scan, and shows a
	 * non-cancelable scanning dialog that later steps replace.
	 */
	private void myBtnStartScan(){
		Boolean boo = Common.initCommondData(context);
		if(boo){
			isSenddingCommon = false;
			//通知服务开始扫描蓝牙
			Intent intent =  new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
			intent.setPackage(context.getPackageName());
			intent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_SCAN_DEVICES);
			context.sendBroadcast(intent);
			
			isCheckPwdOk = false;
			isConnectDevice = false;
			//扫描蓝牙，并在提示对话框中提示扫描蓝牙
			progressBuilder.setTitle(R.string.dialog_title0_scan);
			progressBuilder.setMessage("");
			progressDialog = progressBuilder.create();
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	//取消进度条
	private void cancleProgressDialog(){
		if(progressDialog != null){
			progressDialog.cancel();
		}
	}
	
	//负责拼接数据
	private void myAnalyzeData(){
		if((syncDataList == null)||(syncDataList.size() == 0)){
			//当syncDataList为空时，（接收的数据必须是02开头）
			if(intentData.startsWith("02")){
				//初始化变量(变量用于放需要接受多少包数据)
				needBaoNum = 0;
				syncDataList.add(intentData);
				//然后看看此次接收的数据长度
			    String len = intentData.substring(10, 14);
			    int lenNum = Common.fromHexStrToInt(len);
			    if(lenNum > 11){
			    	//本次接收的数据长度超过11，说明要分多包接收
			    	needBaoNum = (lenNum-11)/20+1;
			    }else{
			    	//本次接收的数据就可以处理了
			    	int result = readOneOk(syncDataList);
			    	syncDataList.clear();
			    	if(result == 1){
			    		goReadOk();
			    	}else{
			    		goReadNull();
			    	}
			    }
			}else{
				//提示读取失败或不完整
				isSenddingCommon = false;
				cancleProgressDialog();
				myDisConnectedDevice();
				CustomDialog.Builder builder = new CustomDialog.Builder(context);
				builder.setMessage(myGetStringById(R.string.dialog_msg4_read_fail));
				builder.setPositiveButton(myGetStringById(R.string.string_btn_ok),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}else{
			//已经开始拼接数据了
			syncDataList.add(intentData);
			needBaoNum--;
			if(needBaoNum == 0){
			   //已经拼接完整了，才进行数据处理
				int result = readOneOk(syncDataList);
				syncDataList.clear();
				if(result == 1){
					goReadOk();
				}else{
					goReadNull();
				}
			}
		}
		
	}
	
	//没有睡眠数据（手环无数据，或数据不可用）：不保存睡眠数据，结束同步
	private void goReadNull(){
		cancleProgressDialog();
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(myGetStringById(R.string.dialog_sleep_syncdata_null));
		builder.setPositiveButton(myGetStringById(R.string.string_btn_ok),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
		
		isSysncOk = true;
		isSenddingCommon = false;
		
		//----（不保存睡眠数据），只记录睡眠时间---
		hasStartSleep = false;
		isSyncEnable = false;
		//清空开始睡眠的时间
		CommonUtils.putStrToSP(context, "lastStartSleepTime","");
		sleep_btn_start.setText(myGetStringById(R.string.sleep_btn_start));
		sleep_btn_start.setBackgroundResource(R.drawable.sleep_btn_selected);
		myDisConnectedDevice();
		myClearFlag();
	}
	
	/**
	 * Ends a successful sync; readOneOk has already left the parsed results in
	 * CommonSleep.realState and statesTime. The session start becomes "lastSleepDataTime" and the
	 * start entry is cleared so the button returns to start. Both arrays are saved as comma
	 * strings that initSleepShowView parses back, e.g. realState {0,1,2} is stored as "0,1,2".
	 */
	private void goReadOk(){
		isSysncOk = true;
		isSenddingCommon = false;
		
		//----并，存到sp里---
		hasStartSleep = false;
		isSyncEnable = false;
		//设置最后一次保存睡眠数据的时间
		CommonUtils.putStrToSP(context, "lastSleepDataTime", lastStartSleepTime);
		//清空开始睡眠的时间
		CommonUtils.putStrToSP(context, "lastStartSleepTime","");
		sleep_btn_start.setText(myGetStringById(R.string.sleep_btn_start));
		sleep_btn_start.setBackgroundResource(R.drawable.sleep_btn_selected);
		
		//再取出睡眠数据，转成字符串，并初始化显示
		int[] data = CommonSleep.realState;   //有效的睡眠数据，0清醒，1浅睡，2深睡
		int[] times = CommonSleep.statesTime;  //各睡眠数据占的时间，[0]是清醒时间，[1]是浅睡时间，[2]是深睡时间，[3]是有效睡眠时间，[4未入睡时间]
		String dataStr = "";
		String dataTimesStr = "";
		//拼接成逗号分隔的字符串
		for(int i=0;i<data.length-1;i++){
			dataStr += data[i]+",";
		}
		dataStr += data[data.length-1];
		for(int i=0;i<times.length-1;i++){
			dataTimesStr += times[i]+",";
		}
		dataTimesStr += times[times.length-1];
		//保存睡眠时间及数据
		CommonUtils.putStrToSP(context, "lastSleepData", dataStr);
		CommonUtils.putStrToSP(context, "lastSleepDataTimes", dataTimesStr);
		//最后睡眠时间
		String endSleepDataDate = CommonSleep.getSleepDataEndByDataSize(lastStartSleepTime, data.length);
		CommonUtils.putStrToSP(context, "lastEndSleepTime", endSleepDataDate);

		// The redraw runs after the preferences are written, because initSleepShowView reads only
		// from them.
		initSleepShowView();
		myDisConnectedDevice();
		cancleProgressDialog();
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(myGetStringById(R.string.dialog_title2_sycn_ok));
		builder.setPositiveButton(myGetStringById(R.string.string_btn_ok),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	//获取sp中存储的睡眠数据，并初始化显示(目前显示的是上次存储的数据)
	private TextView tv_show11,tv_show12,tv_show21,tv_show22,tv_show31,tv_show32,tv_show41,tv_show42;
	private TextView sleep_text1,sleep_text11,sleep_text12,sleep_text2,sleep_text21,sleep_text22;
	private TextView sleep_text3,sleep_text31,sleep_text32,sleep_text4,sleep_text41,sleep_text42;
	MyStepShowView mChartView;

	/**
	 * 初始化睡眠显示
	 */
	private void initSleepShowView(){
		String sleepData = CommonUtils.getStrFromSP(context, "lastSleepData");
		String sleepDataTimes = CommonUtils.getStrFromSP(context, "lastSleepDataTimes");
		CommonUtils.getStrFromSP(context, "lastStartSleepTime");
		if((sleepData != null)&&(!"".equals(sleepData))&&(sleepDataTimes != null)&&(!"".equals(sleepDataTimes))){
			//有保存的睡眠数据，则要画图
			String[] dataStr = sleepData.split(",");
			int[] realState = new int[dataStr.length];
			for(int i=0;i<dataStr.length;i++){
				realState[i] = Integer.parseInt(dataStr[i]);
			}
			ArrayList<Integer> data = new ArrayList<Integer>();
			String printStr = "realState =";
			for(int i=0;i<realState.length;i++){
				if(realState[i]<0){
					data.add(0);
				}else{
					data.add(realState[i]);
				}
				printStr += data.get(i)+",";
			}
			System.out.println("zpp--拿到的上次存储的睡眠数据："+printStr);
			String lastSleepDataTime1 = CommonUtils.getStrFromSP(context, "lastSleepDataTime");
			//构造对象
			mChartView = new MyStepShowView(context,null,data);
			sleep_ly_show.removeAllViews();
			sleep_ly_show.addView(mChartView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			mChartView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			sleep_ly_show.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			//另取sleepTime
			String[] dataTimeStr = sleepDataTimes.split(",");
			int[] times = new int[dataTimeStr.length];
			for(int i=0;i<dataTimeStr.length;i++){
				times[i] = Integer.parseInt(dataTimeStr[i]);
			}
			// Row one splits the entry count times 30 by 60; the other rows split a stored
			// duration by 60: row two from times[1], row three from times[0], row four from
			// times[2]. Example: 17 entries give 510, shown as 8 and 30, and times[1] of 95 shows
			// 1 and 35.
			int[] nums = new int[]{data.size()*30/60,data.size()*30%60,times[1]/60,times[1]%60,times[0]/60,times[0]%60,times[2]/60,times[2]%60};
			tv_show11.setText(nums[0]+"");
			tv_show12.setText(nums[1]+"");
			tv_show21.setText(nums[2]+"");
			tv_show22.setText(nums[3]+"");
			tv_show31.setText(nums[4]+"");
			tv_show32.setText(nums[5]+"");
			tv_show41.setText(nums[6]+"");
			tv_show42.setText(nums[7]+"");
		}
	}
	
	/**
	 * 完成一组数据的接收：拼接后进行睡眠数据处理
	 * @param syncDataList
	 */
	private int readOneOk(ArrayList<String> syncDataList){
		String myData = "";
		System.out.println("syncDataList.size() = "+syncDataList.size());
		for (String str : syncDataList) {
			myData += str;
		}
		System.out.println("myData = "+myData);
		int result = CommonSleep.suanfaSleep(myData);
		return result;
	}
	
	
	//接收广播数据
	class MySleepReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int order = intent.getIntExtra(BluetoothLeService.ACTIVITY_ORDER, 0);
			intentData = "";
			commondData = "";
			tempStr = "";
			switch (order) {
			case BluetoothLeService.STATE_INIT_BLE_FALSE:
				//打开的时候
				Toast.makeText(context, context.getResources().getString(R.string.toast_lanya_dakai), toastShort).show();
				cancleProgressDialog();
				break;
			// A disconnect drops partial state through myClearFlag; the toast appears only after a
			// scan has confirmed a bound address.
			case BluetoothLeService.STATE_DISCONNECTED:
				//关闭的时候
				if(hasBindDevice){
					Toast.makeText(context, context.getResources().getString(R.string.toast_lanya_duankai), toastShort).show();
				}
				myClearFlag();
				cancleProgressDialog();
				break;
			case BluetoothLeService.STATE_SCAN_NULL:
				if(isBleStateOn){
					Toast.makeText(context, myGetStringById(R.string.toast_lanya_scan_null), 500).show();
					cancleProgressDialog();
				}
				break;
			case BluetoothLeService.STATE_SCAN_COMPLETE:
				//查询完service及所有character后
				if(isBleStateOn){
					// The 500 ms delay runs the device matching after this broadcast has returned.
					handler.postDelayed(new Runnable() {
						public void run() {
							myAfterScanCpmplete();
						}
					}, 500);
				}else{
					Toast.makeText(context, myGetStringById(R.string.toast_ble_off), toastShort).show();
				}
				break;
			// The first service-found event after a scan sets isSenddingCommon and proceeds, while
			// any repeat while it is set returns early. After 500 ms the password is written to
			// the control characteristic.
			case BluetoothLeService.STATE_SERVICE_FIND_SUCCESS://已连接上设备，延时后发送密码验证命令
				if(isBleStateOn){
					String connectDevice = intent.getStringExtra(BluetoothLeService.ACTIVITY_DATA);
					if((connectDevice != null)&&(!"".equals(connectDevice))){
						if(!isSenddingCommon){
							isSenddingCommon = true;
						}else{
							return;
						}
						isConnectDevice = true;
						cancleProgressDialog();
						//连接上了某个设备,则发送命令二
						progressBuilder.setTitle(context.getResources().getString(R.string.dialog_title1_connect));
						progressBuilder.setMessage(context.getResources().getString(R.string.dialog_msg1_2pwd));
						progressDialog = progressBuilder.create();
						progressDialog.setCancelable(false);
						progressDialog.show();
						handler.postDelayed(new Runnable() {
							public void run() {
								// Builds the password command. The hex form of the password is
								// left-padded with zeros to four characters, split into two
								// comma-separated pairs, prefixed with "07" and followed by the
								// bind tag. Example: a hex string "4d2" becomes "04d2", then
								// "04,d2", giving "07,04,d2" plus the tag. A longer hex string
								// contributes only its first four characters.
								String hexStr = CommonUtils.toHex(passwordByUser);//将输入的密码转成16进制字符串
								int length = hexStr.length();
								for(int i=0;i<4-length;i++){
									String startStr = "0";
									hexStr = startStr+hexStr;
								}
								hexStr = hexStr.substring(0, 2) +","+ hexStr.substring(2, 4);
								commondData = "07"+","+hexStr+CommonUtils.getFristBindTag(context);
								sendDataToService(commondData,BluetoothLeService.Characteristic_control_device);
							}
						}, 500);
					}
				}
				break;
			// Read replies are interpreted by stage. Before the password is accepted they go to
			// Common.getDeviceIdResult; afterwards, a running session means sync data and no
			// session means the start-session answer.
			case BluetoothLeService.ORDER_READ_CHARACTERISTIC_SUCCESS:
				//收到蓝牙返回的数据后（返回数据分两种：1--命令一和命令二的反馈数据。2--向14写入内容时的反馈数据；）
				if(isBleStateOn){
					//1.--如果起初没有、都有没发送命令，则跳过接收到的数据
					if(!isSenddingCommon){
						return;
					}
					
					//2.--记录接收到的返回数据
					intentData = intent.getStringExtra(BluetoothLeService.ACTIVITY_DATA); 
					System.out.println("接收到data:"+intentData);
					//3.--根据命令码，决定动作码：：：：：命令一和命令二的反馈数据格式相同，解析一样
					if(!isCheckPwdOk){
						int result = Common.getDeviceIdResult(intentData);
						switch(result){
						case Common.DEVICE_ID_WRONG://验证密码失败
							// A rejected password is erased from preferences, so the next attempt
							// asks the user again through the password dialog.
							CommonUtils.putStrToSP(context, "password", "");
							cancleProgressDialog();
							CustomDialog.Builder builder = new CustomDialog.Builder(context);
							builder.setMessage(myGetStringById(R.string.dialog_tips_pwd_wrong));
							builder.setPositiveButton(myGetStringById(R.string.string_btn_ok),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
							myDisConnectedDevice();
							break;
						case Common.DEVICE_ID_OK://验证密码成功
							isCheckPwdOk = true;
							// Writes "22,01" on the start-sleep characteristic or "22,02" on the
							// sync characteristic after a delay. The write acknowledgement then
							// reports "10" or "11" and triggers the matching read.
							if(!hasStartSleep){
								//验证成功，则直接发送开始睡眠指令
								cancleProgressDialog();
								progressBuilder.setTitle(context.getResources().getString(R.string.dialog_title1_2sleep_start));
								progressBuilder.setMessage(context.getResources().getString(R.string.dialog_title1_2sleep_start));
								progressDialog = progressBuilder.create();
								progressDialog.setCancelable(false);
								progressDialog.show();
								mySendCommond("22,01",BluetoothLeService.Characteristic_control_start_sleep);
							}else{
								//则直接发送命令二
								cancleProgressDialog();
								progressBuilder.setTitle(context.getResources().getString(R.string.dialog_title1_1sync_start));
								progressBuilder.setMessage(context.getResources().getString(R.string.dialog_title1_1sync_start));
								progressDialog = progressBuilder.create();
								progressDialog.setCancelable(false);
								progressDialog.show();
								mySendCommond("22,02",BluetoothLeService.Characteristic_control_sync_sleep);
							}
							break;
						}
					}else{
						//同步或者开始睡眠的数据结果反馈
						if(hasStartSleep){
							// A reply starting with RESULT_CODE_SLEEP_SYNC_NULL ends the sync
							// without data; any other reply goes to packet assembly.
							if(!intentData.startsWith(Common.RESULT_CODE_SLEEP_SYNC_NULL)){
								myAnalyzeData();
							}else{
								//没有数据可以返回--做一些处理
								goReadNull();
							}
						}else{
							//判断intentData是否等于开始睡眠的返回结果数据
							if(intentData.startsWith(Common.RESULT_CODE_SLEEP_START)){
								//保存此次开启睡眠的时间
								lastStartSleepTime = Common.getNowTimeStrForSleep();
								CommonUtils.putStrToSP(context, "lastStartSleepTime", lastStartSleepTime);
								CustomDialog.Builder builder = new CustomDialog.Builder(context);
								builder.setMessage(myGetStringById(R.string.dialog_sleep_start_ok));
								builder.setPositiveButton(myGetStringById(R.string.string_btn_ok),new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();
								hasStartSleep = true;
								//启动计时器
								sleep_btn_start.setText(myGetStringById(R.string.sleep_btn_sync));
								sleep_btn_start.setBackgroundResource(R.drawable.sleep_btn_unselected);
								myStartSyncEnableHandler();
							}else{
								//开始睡眠失败啦
								hasStartSleep = false;
								CustomDialog.Builder builder = new CustomDialog.Builder(context);
								builder.setMessage(myGetStringById(R.string.dialog_sleep_start_fail));
								builder.setPositiveButton(myGetStringById(R.string.string_btn_ok),new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();
							}
							//断开设备
							myDisConnectedDevice();
							cancleProgressDialog();
							//取消数据发送标志、是否同步标志
							isSenddingCommon = false;
							isSyncEnable = false;
						}
					}
				}
				break;
			// Write acknowledgements. "0" follows the password write and triggers a read of the
			// control characteristic, while "10" and "11" follow the start and sync writes and
			// read their own characteristics. Other values are ignored, and without
			// isSenddingCommon only the dialog is closed.
			case BluetoothLeService.STATE_WRITE_CHARACTERISTIC_SUCCESS:
				//某个读情况的反馈数据
				if(isBleStateOn){
					if(isSenddingCommon){
						if(isConnectDevice){
							intentData = intent.getStringExtra(BluetoothLeService.ACTIVITY_DATA);
							if("0".equals(intentData)){//结果是0，则可以进行读取操作了
								//进行读取操作(isSenddingCommon此时还是true，因为连接还未断)
								cancleProgressDialog();
								progressBuilder.setTitle(context.getResources().getString(R.string.dialog_title_sync_data));
								progressBuilder.setMessage(context.getResources().getString(R.string.dialog_msg3_send_ok));
								progressDialog = progressBuilder.create();
								progressDialog.setCancelable(false);
								progressDialog.show();
								Intent newIntent  = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
								newIntent.setPackage(context.getPackageName());
								newIntent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_READ_CHARACTERISTIC);
								newIntent.putExtra("currReadState", BluetoothLeService.Characteristic_control_device);
								context.sendBroadcast(newIntent);
							}else if("10".equals(intentData)){
								cancleProgressDialog();
								progressBuilder.setTitle(context.getResources().getString(R.string.dialog_title1_connect));
								progressBuilder.setMessage(context.getResources().getString(R.string.dialog_msg1_2pwd));
								progressDialog = progressBuilder.create();
								progressDialog.setCancelable(false);
								progressDialog.show();
								//读服务的10号特征
								myCommondReadData(BluetoothLeService.Characteristic_control_start_sleep);
							}else if("11".equals(intentData)){
								cancleProgressDialog();
								progressBuilder.setTitle(context.getResources().getString(R.string.dialog_title_sync_data));
								progressBuilder.setMessage(context.getResources().getString(R.string.dialog_msg3_send_ok));
								progressDialog = progressBuilder.create();
								progressDialog.setCancelable(false);
								progressDialog.show();
								//读服务的11号特征
								myCommondReadData(BluetoothLeService.Characteristic_control_sync_sleep);
							}
						}else{
							//设备没有连接上，则可能设备断开了
							cancleProgressDialog();
							Toast.makeText(context, context.getResources().getString(R.string.toast_lanya_wrong1), toastShort).show();
						}
					}else{
						cancleProgressDialog();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	//读取某个命令反馈的数据
	private void myCommondReadData(int charactor){
		Intent newIntent  = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
		newIntent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_READ_CHARACTERISTIC);
		newIntent.putExtra("currReadState", charactor);
		newIntent.setPackage(context.getPackageName());
		context.sendBroadcast(newIntent);
	}
	
	//经过命令广播发送延时后再发送数据
	private void mySendCommond(final String commond,final int charactor){
		handler.postDelayed(new Runnable() {
			public void run() {
				sendDataToService(commond,charactor);
			}
		}, 500);
	}
	
	//在broadcase中扫描完蓝牙后
	private void myAfterScanCpmplete(){
		passwordByUser = "";
		currBindDevice = CommonUtils.getStrFromSP(context, "bindDeviceAddress");
		if((currBindDevice != null)&&(!"".equals(currBindDevice))){
			hasBindDevice = true;
		}else{
			hasBindDevice = false;
		}
		if(!hasBindDevice){
			Toast.makeText(context, myGetStringById(R.string.toast_lanya_find_null), toastShort).show();
		}else{
			//1.---在扫描到的设备数中匹配已绑定的设备，
			rightDeviceList.clear();
			rightDeviceList.addAll(BluetoothLeService.bleDeviceList);
			
			if(rightDeviceList.size()>0){
				//2.---1--有，则连接
				Boolean hasRightOne = false;
				for(BluetoothDevice d : rightDeviceList){
					if(currBindDevice.equalsIgnoreCase(d.getAddress())){
						//有绑定设备
						hasRightOne = true;
						//检查存储的是否有密码
						theSavePwd = CommonUtils.getStrFromSP(context, "password");
						if((theSavePwd != null)&&(!"".equals(theSavePwd))){
							//存储过有密码，则直接连接，连接后判定连接情况
							passwordByUser = theSavePwd;
							cancleProgressDialog();
							progressBuilder.setTitle(context.getResources().getString(R.string.dialog_title1_connect));
							progressBuilder.setMessage(context.getResources().getString(R.string.dialog_msg1_find_Service));
							progressDialog = progressBuilder.create();
							progressDialog.setCancelable(false);
							progressDialog.show();
							newIntent = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
							newIntent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_CONNECT_DEVICES);
							newIntent.putExtra("address", currBindDevice);
							newIntent.setPackage(context.getPackageName());
							context.sendBroadcast(newIntent);
						}else{
							//没有存储密码，则让用户输入
							cancleProgressDialog();
							pwdDialog = getPwdDialog();
							pwdDialog.setCancelable(false);
							pwdDialog.setTitle(myGetStringById(R.string.string_tips_pwd));
							pwdDialog.show();
						}
						break;
					}
				}
				if(!hasRightOne){
					//3.---2--无，提示用户没有绑定设备，并断开蓝牙设备
					cancleProgressDialog();
					myDisConnectedDevice();
					Toast.makeText(context, myGetStringById(R.string.dialog_tips_no_right_device), toastShort).show();
				}
			}else{
				//3.---3---找不到设备
				//取消进度条并提示，断开蓝牙
				cancleProgressDialog();
				myDisConnectedDevice();
				Toast.makeText(context, myGetStringById(R.string.toast_lanya_find_null), toastShort).show();
			}
		}
	}
	
	//获取连接设备密码的dialog
	private Dialog getPwdDialog(){
		View myPwdContentView = LayoutInflater.from(context).inflate(R.layout.dialog_pwd, null);
		et_pwd = (EditText) myPwdContentView.findViewById(R.id.dialog_pwd_text);
		CustomDialog.Builder pwdBuilder = new CustomDialog.Builder(context);
		pwdBuilder.setContentView(myPwdContentView);
		pwdBuilder.setTitle(myGetStringById(R.string.string_tips_pwd));
		pwdBuilder.setNegativeButton(null, null);
		pwdBuilder.setPositiveButton(myGetStringById(R.string.string_btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				passwordByUser = et_pwd.getText().toString();
				if(passwordByUser.length()!=4){
					Toast.makeText(context, myGetStringById(R.string.string_device_pwd_length), toastShort).show();
				}else{
					//连接设备,取消当前提示对话框
					cancleProgressDialog();
					progressBuilder.setTitle(myGetStringById(R.string.dialog_title1_connect));
					progressBuilder.setMessage(myGetStringById(R.string.dialog_msg1_find_Service));
					progressDialog = progressBuilder.create();
					progressDialog.setCancelable(false);
					progressDialog.show();
					newIntent = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
					newIntent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_CONNECT_DEVICES);
					newIntent.putExtra("address", currBindDevice);
					newIntent.setPackage(context.getPackageName());
					context.sendBroadcast(newIntent);
					dialog.cancel();
				}
			}
		});
		return pwdBuilder.create();
	}
	
	
	/**
	 * Writes are dropped silently while Bluetooth is off; otherwise the service writes the data
	 * string to the given characteristic and answers with STATE_WRITE_CHARACTERISTIC_SUCCESS.
	 */
	private void sendDataToService(String data,int character){
		if(isBleStateOn){
			Intent intent  = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
			intent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_WRITE_CHARACTERISTIC);
			intent.putExtra("dataToWrite", data);
			intent.setPackage(context.getPackageName());
			intent.putExtra("character", character);
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onItemDestroy() {
		System.out.println("--test2---onItemDestroy-");
		if(myReceiver != null){
			context.unregisterReceiver(myReceiver);
			myReceiver = null;
		}
		if(bluetoothState != null){
			context.unregisterReceiver(bluetoothState);
		}
		myClearFlag();
		handler.removeCallbacksAndMessages(null);
		isSyncEnableHandler.removeCallbacksAndMessages(null);//init 会重新启动计时器
		//断开蓝牙，关闭蓝牙服务
		myDisConnectedDevice();
		myCloseBle();
	}

	@Override
	public void onItemStart() {
		System.out.println("--test2---onItemStart-");
		getBleState();
		
	}

	@Override
	public void onItemReStart() {
		System.out.println("--test2---onItemReStart-");
		getBleState();
		
	}
	
	
	//获取蓝牙状态
	void getBleState(){
		// 初始化 Bluetooth adapter, 通过蓝牙管理器得到一个参考蓝牙适配器(API必须在以上android4.3或以上和版本)  
		final BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);  
		BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
		// 检查设备上是否支持蓝牙  
		if (mBluetoothAdapter == null) { 
			//没有蓝牙设备
			isBleStateOn = false;
		} else {
			if (!mBluetoothAdapter.isEnabled()) { 
				//蓝牙未开启
				isBleStateOn = false;
			}else{
				//蓝牙已开启
				isBleStateOn = true;
			}
		}
	}
	
	//断开连接
	private void myDisConnectedDevice(){
		// Flags are cleared before the disconnect order, so replies arriving afterwards are
		// ignored by the receiver.
		myClearFlag();
		Intent intent  = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
		intent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_DISCONNECT);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	//关闭蓝牙
	private void myCloseBle(){
		//断开蓝牙连接、关闭蓝牙服务
		Intent intent  = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
		intent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_CLOSE_BLE);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	/**
	 * Resets only per-exchange state; hasStartSleep, isSyncEnable and the stored start time are
	 * kept, so a dropped connection does not end a session.
	 */
	private void myClearFlag(){
		syncDataList.clear();//断开时丢掉未收完的数据包
		isSysncOk = false;
		isCheckPwdOk = false;
		isSenddingCommon = false;
	}
	
	//封装根据id=》返回string
	String myGetStringById(int id){
		return context.getResources().getString(id);
	}
}
