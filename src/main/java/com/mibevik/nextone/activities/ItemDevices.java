/*
 * Drives a Bluetooth LE device screen that binds to one stored device address, connects to it with
 * a four-character password, renames it, changes its password and resets it. Button handlers and
 * dialogs send order intents to BluetoothLeService by broadcast, and the service answers through
 * MyDeviceReceiver with state codes that move each flow to its next step: scan, pick or match a
 * device, connect, write a command, then read the reply. The boolean flags and currChanging are
 * shared between these steps and tell the receiver which flow a reply belongs to, so each write
 * has to be followed by its read before another flow starts. init must run before the view is
 * used, and onItemDestroy undoes its receiver registrations.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mibevik.nextone.R;
import com.mibevik.nextone.common.Common;
import com.mibevik.nextone.common.CommonUtils;
import com.mibevik.nextone.common.CustomDialog;
import com.mibevik.nextone.common.CustomProgressDialog;
import com.mibevik.nextone.common.MyApplication;
import com.mibevik.nextone.common.OnItemStateChange;
import com.mibevik.nextone.db.DBUtil;
import com.mibevik.nextone.model.SyncModel;
import com.mibevik.nextone.services.BluetoothLeService;
import com.mibevik.nextone.view.BaseView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnItemStateChange so the hosting screen can call onItemStart, onItemReStart and
 * onItemDestroy; init stores the inflated layout in the inherited view field.
 */
public class ItemDevices extends BaseView implements View.OnClickListener, OnItemStateChange {
	public static final String TAG = ItemDevices.class.getSimpleName();
	private Context context;
	MyDeviceReceiver bleReceiver;
	CustomDialog.Builder myDeviceListDialogBuilder;
	CustomProgressDialog.Builder progressBuilder;
	CustomProgressDialog progressDialog;
	CustomDialog deviceListDialog;
	DialogDeviceListAdapterDevice adapter;
	Dialog pwdDialog;
	Dialog pwdChangeDialog;
	private ImageView leftImageView, rightImageView;
	private TextView tv_title;
	private EditText device_edittext;
	EditText et_pwd, et_old_pwd, et_new_pwd, et_renew_pwd;
	private TextView device_btn1, device_btn2, device_btn3, device_text1,
			device_text2, device_text3;
	private ListView listView;
	/**
	 * Passed as the duration of every toast here except the scan-null and service-error toasts,
	 * which use LENGTH_LONG.
	 */
	private int toastShort = 300;

	// ble flag
	private boolean isBleStateOn = false;

	// read Flag
	private boolean isReseting = false;
	/**
	 * True while a command has been written and its reply is awaited; when it is false, a read
	 * reply only closes the progress dialog.
	 */
	private boolean isSenddingCommon = false;
	/**
	 * Set when the service reports a found service for the connect request; name and password
	 * changes are refused until it is true.
	 */
	private boolean isConnectingCurrBindOne = false;
	/**
	 * Set only after the device accepts the connect password (DEVICE_ID_OK); until then every read
	 * reply is parsed as a password check rather than as a name or password change result.
	 */
	private boolean isCheckPwdOk = false;
	/**
	 * Consulted only once the password check has passed, to pick how a read reply is handled; it
	 * goes back to 0 after each result.
	 */
	private int currChanging = 0; // 0:nothing
									// 1:changing
									// name
									// 2:changing
									// pwd

	private String currTryUnBindDevice = null;
	/**
	 * Address read from the bindDeviceAddress preference; the connect flow always targets it,
	 * while a reset connects to whatever the user picks from the list.
	 */
	private String currBindDevice = null;
	/**
	 * Used only to block editing of the name field and to decide whether a disconnect toast is
	 * shown.
	 */
	private Boolean hasBindDevice = false;

	// user data
	public String passwordByUser = "";
	public String currBindDeviceNameBySP = "";
	/**
	 * Kept after the command is sent so the name can be stored in preferences and the database
	 * once the device confirms the change.
	 */
	public String changeNameByUser = "";

	// ble receiver
	BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
		// Keeps isBleStateOn in step with adapter broadcasts; turning off closes any progress
		// dialog and clears all flow flags, so replies arriving afterwards are handled as if no
		// flow were running.
		@Override
		public void onReceive(Context context, Intent intent) {
			String stateExtra = BluetoothAdapter.EXTRA_STATE;
			// -1 matches none of the cases, so an intent without the extra is ignored.
			int state = intent.getIntExtra(stateExtra, -1);
			switch (state) {
			case BluetoothAdapter.STATE_ON:
				isBleStateOn = true;
				break;
			case BluetoothAdapter.STATE_OFF:
				isBleStateOn = false;
				Toast.makeText(context,
						myGetStringById(R.string.toast_ble_off), toastShort)
						.show();
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				myClearFlag();
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				break;
			case BluetoothAdapter.STATE_TURNING_ON:
				break;
			}
		}
	};

	/**
	 * Posts the delayed steps (the reset scan after 1000 ms, scan-result handling and the password
	 * write after 500 ms) on the thread that created this object.
	 */
	private Handler handler = new Handler();

	public ItemDevices(Context activity) {
		super();
		this.context = activity;
	}

	/**
	 * Must run once before the view is shown: it inflates the layout, wires the controls,
	 * registers the service reply receiver and the adapter state receiver, and reads the current
	 * adapter state.
	 */
	public void init() {
		view = LayoutInflater.from(context).inflate(R.layout.item_devices, null);
		initTopMenu();
		initView();
		bleReceiver = new MyDeviceReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothLeService.ACTION_DEVICE_RECEIVER);
		// From API 33 a receiver registered at runtime must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits delivery of service replies to this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(bleReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(bleReceiver, intentFilter);
		}
		// One builder serves every progress dialog; each step sets the title and message and calls
		// create again.
		progressBuilder = new CustomProgressDialog.Builder(context);
		getBleState();
		context.registerReceiver(bluetoothStateReceiver, new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED));
	}

	/**
	 * A device with no Bluetooth adapter is treated the same as a disabled one, so every action
	 * later shows the Bluetooth-off toast.
	 */
	void getBleState() {
		BluetoothManager mBluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			isBleStateOn = false;
		} else if (mBluetoothAdapter.isEnabled()) {
			isBleStateOn = true;
		} else {
			isBleStateOn = false;
		}
	}

	/**
	 * The stored name is shown only when a bound address exists; an address with no stored name,
	 * or no address at all, leaves the field empty.
	 */
	private void initView() {
		device_edittext = (EditText) view.findViewById(R.id.device_edittext);
		currBindDevice = CommonUtils.getStrFromSP(context, "bindDeviceAddress");
		currBindDeviceNameBySP = CommonUtils.getStrFromSP(context,
				"bindDeviceName");

		if (currBindDevice == null || currBindDevice.isEmpty()) {
			hasBindDevice = false;
			device_edittext.setText("");
		} else {
			hasBindDevice = true;
			if (currBindDeviceNameBySP == null
					|| "".equals(currBindDeviceNameBySP)) {
				device_edittext.setText("");
			} else {
				device_edittext.setText(currBindDeviceNameBySP);
			}
		}

		// Without a bound device, focusing the name field disables it and shows a hint; no code in
		// this class enables it again.
		device_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasBindDevice) {
					device_edittext.setEnabled(false);
					Toast.makeText(context,
							myGetStringById(R.string.dialog_tips_no_bind_one),
							toastShort).show();
				}
			}
		});

		device_text1 = (TextView) view.findViewById(R.id.device_text1);
		device_text2 = (TextView) view.findViewById(R.id.device_text2);
		device_text3 = (TextView) view.findViewById(R.id.device_text3);
		device_btn1 = (TextView) view.findViewById(R.id.device_btn1);
		device_btn2 = (TextView) view.findViewById(R.id.device_btn2);
		device_btn3 = (TextView) view.findViewById(R.id.device_btn3);
		device_btn1.setTypeface(MyApplication.typeFace3);
		device_btn2.setTypeface(MyApplication.typeFace3);
		device_btn3.setTypeface(MyApplication.typeFace3);
		// All three buttons share onClick, which dispatches by view id.
		device_btn1.setOnClickListener(this);
		device_btn2.setOnClickListener(this);
		device_btn3.setOnClickListener(this);

		device_text1.setTypeface(MyApplication.typeFace3);
		device_text2.setTypeface(MyApplication.typeFace3);
		device_text3.setTypeface(MyApplication.typeFace3);
		device_edittext.setTypeface(MyApplication.typeFace3);
	}

	private void initTopMenu() {
		leftImageView = (ImageView) view.findViewById(R.id.topmenu_leftButton);
		leftImageView.setImageResource(R.drawable.topmenu_list);
		leftImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myMoveView.showHideLeftMenu();
			}
		});
		tv_title = (TextView) view.findViewById(R.id.topmenu_title);
		tv_title.setText(R.string.title_devices);
		tv_title.setTypeface(MyApplication.typeFace3);

		rightImageView = (ImageView) view
				.findViewById(R.id.topmenu_rightButton);
		rightImageView.setImageResource(R.drawable.topmenu_link);
		// Starts the connect flow: scan, then myAfterScanCpmplete matches the bound address among
		// the results and supplies the password.
		rightImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isBleStateOn) {
					Toast.makeText(context,
							myGetStringById(R.string.toast_ble_off), toastShort)
							.show();
				} else {
					// Read again because a completed reset clears this preference after initView
					// has run.
					currBindDevice = CommonUtils.getStrFromSP(context,
							"bindDeviceAddress");
					if (currBindDevice == null
							|| "".equals(currBindDevice)) {
						hasBindDevice = false;
						Toast.makeText(context,
								myGetStringById(R.string.dialog_tips_no_bind_one),
								toastShort).show();
					} else {
						// A connection whose password was accepted blocks a new scan; a connection
						// still waiting for the password check does not.
						if (isConnectingCurrBindOne && isCheckPwdOk) {
							Toast.makeText(
									context,
									myGetStringById(R.string.dialog_tips_already_connecting),
									toastShort).show();
						} else {
							// Scanning starts only when Common.initCommondData returns true;
							// otherwise nothing is sent and no dialog appears.
							Boolean boo = Common.initCommondData(context);
							if (boo) {
								isSenddingCommon = false;
								Intent intent = new Intent(
										BluetoothLeService.ACTION_SERVICE_RECEIVER);
								intent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_SCAN_DEVICES);
								intent.putExtra(BluetoothLeService.SERVICES_EXT, true);
								context.sendBroadcast(intent);
								// The flags are cleared before the scan reply arrives, so the
								// result follows the connect branch of myAfterScanCpmplete rather
								// than the reset branch.
								isConnectingCurrBindOne = false;
								isCheckPwdOk = false;
								isReseting = false;
								progressBuilder.setTitle(context.getResources()
										.getString(R.string.dialog_title0_scan));
								progressBuilder.setMessage("");
								progressDialog = progressBuilder.create();
								// Not cancelable, so it stays up until a service reply or an error
								// handler cancels it.
								progressDialog.setCancelable(false);
								progressDialog.show();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Every button first requires Bluetooth to be on; renaming and password changes also require
	 * an active connection, while reset does not because it scans and connects by itself.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_btn1:
			if (!isBleStateOn) {
				Toast.makeText(context,
						myGetStringById(R.string.toast_ble_off), toastShort)
						.show();
			} else {
				mChangeNameStart();
			}
			break;
		case R.id.device_btn2:
			if (!isBleStateOn) {
				Toast.makeText(context,
						myGetStringById(R.string.toast_ble_off), toastShort)
						.show();
			} else {
				if (!isConnectingCurrBindOne) {
					Toast.makeText(
							context,
							myGetStringById(R.string.dialog_tips_connecting_first),
							toastShort).show();
				} else {
					pwdChangeDialog = getPwdChangeDialog();
					pwdChangeDialog.setTitle(myGetStringById(R.string.string_tips_pwd));
					pwdChangeDialog.show();
				}
			}
			break;
		case R.id.device_btn3:

			if (!isBleStateOn) {
				Toast.makeText(context,
						myGetStringById(R.string.toast_ble_off), toastShort)
						.show();
			} else {
				// Set before myResetDeviceStart even though that method clears it again; the
				// delayed task there sets it once more.
				isReseting = true;
				System.out.println("--test-3- 294 - isReseting = " + isReseting);
				myResetDeviceStart();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the flags before ordering the disconnect, so the STATE_DISCONNECTED reply finds
	 * isConnectingCurrBindOne false and does not cancel a progress dialog shown afterwards.
	 */
	private void myDisConnectedDevice() {
		myClearFlag();
		Intent intent = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
		intent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_DISCONNECT);
		context.sendBroadcast(intent);
	}

	/**
	 * Reset flow: disconnect, show the scan progress dialog, and send the scan order one second
	 * later with isReseting set. The scan result then goes to the reset branch of
	 * myAfterScanCpmplete, which lists every device found.
	 */
	private void myResetDeviceStart() {
		myDisConnectedDevice();
		progressBuilder.setTitle(context.getResources().getString(
				R.string.dialog_title0_scan)); // 0.正在搜索
		progressBuilder.setMessage("");
		progressDialog = progressBuilder.create();
		progressDialog.setCancelable(false);
		progressDialog.show();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				isSenddingCommon = false;
				Intent intent = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
				intent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_SCAN_DEVICES);
				context.sendBroadcast(intent);
				// myDisConnectedDevice cleared isReseting through myClearFlag, so it is set again
				// here, before the scan result can arrive.
				isReseting = true;
				System.out.println("--test-5- 335 - isReseting = "
						+ isReseting);
			}
		}, 1000);
	}

	/**
	 * Rename flow: checks the text, encodes it and writes it to the change-name characteristic;
	 * the write result "8" triggers a read whose reply is handled under currChanging 1.
	 */
	private void mChangeNameStart() {
		if (!isConnectingCurrBindOne) {
			Toast.makeText(context,
					myGetStringById(R.string.dialog_tips_connecting_first),
					toastShort).show();
		} else {
			currBindDeviceNameBySP = CommonUtils.getStrFromSP(context,
					"bindDeviceName");
			changeNameByUser = device_edittext.getText().toString();

			// The length is counted in characters and must be 7 to 15 inclusive; an empty field
			// fails the same check.
			if (changeNameByUser == null || "".equals(changeNameByUser)
					|| changeNameByUser.length() < 7
					|| changeNameByUser.length() > 15) {
				Toast.makeText(
						context,
						myGetStringById(R.string.string_device_name_length),
						toastShort).show();
			} else {
				currChanging = 1;
				isSenddingCommon = true;
				byte[] bs = null;
				try {
					bs = changeNameByUser.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String hexStr = CommonUtils.bytesToHexString(bs);
				// length counts bytes, not characters, so a multi-byte character produces more
				// comma-separated pairs than its character count.
				int length = hexStr.length() / 2;
				// With two hex digits per byte, as length / 2 expects, "abcdefg" gives
				// "61626364656667" and length 7; this insert makes "61,626364656667", the loop
				// adds a comma every three characters to reach "61,62,63,64,65,66,67,", and the
				// last step drops the trailing comma.
				hexStr = hexStr.substring(0, 2) + ","
						+ hexStr.substring(2, hexStr.length());
				for (int i = 1; i < length; i++) {
					hexStr = hexStr.substring(0, 2 + i * 3) + ","
							+ hexStr.substring(2 + i * 3, hexStr.length());
				}
				hexStr = hexStr.substring(0, hexStr.length() - 1);

				// The finished command is the prefix "08," followed by the byte pairs, for example
				// "08,61,62,63,64,65,66,67".
				commondData = "08," + hexStr;
				sendDataToService(commondData, BluetoothLeService.Characteristic_control_change_name);
			}
		}
	}

	/**
	 * Builds a new dialog on every call and rebinds the three password fields to it. The OK
	 * handler checks, in this order, that the old entry equals the password used to connect, that
	 * the new one has four characters, that it differs from the current one and that it matches
	 * the confirmation; only then does it write the change.
	 */
	private Dialog getPwdChangeDialog() {
		View myPwdChangeContentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_change_pwd, null);
		et_old_pwd = (EditText) myPwdChangeContentView
				.findViewById(R.id.dialog_change_pwd_old);
		et_new_pwd = (EditText) myPwdChangeContentView
				.findViewById(R.id.dialog_change_pwd_new);
		et_renew_pwd = (EditText) myPwdChangeContentView
				.findViewById(R.id.dialog_change_pwd_renew);
		CustomDialog.Builder pwdBuilder = new CustomDialog.Builder(context);
		pwdBuilder.setContentView(myPwdChangeContentView);
		pwdBuilder.setTitle(myGetStringById(R.string.dialog_title3_change_pwd));
		pwdBuilder.setNegativeButton(null, null);
		pwdBuilder.setPositiveButton(myGetStringById(R.string.string_btn_ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						String pwd_oldByUser = et_old_pwd.getText().toString();
						String pwd_newByUser = et_new_pwd.getText().toString();
						String pwd_reNewByUser = et_renew_pwd.getText()
								.toString();
						if (!passwordByUser.equals(pwd_oldByUser)) {
							Toast.makeText(context,
									myGetStringById(R.string.dialog_tips_pwd1),
									300).show();
						} else {
							if (pwd_newByUser.length() != 4) {
								Toast.makeText(
										context,
										myGetStringById(R.string.dialog_tips_pwd2),
										300).show();
							} else {
								if (passwordByUser.equals(pwd_newByUser)) {
									Toast.makeText(
											context,
											myGetStringById(R.string.dialog_tips_pwd3),
											300).show();
								} else {
									if (pwd_reNewByUser.equals(pwd_newByUser)) {
										// Replaces the progress dialog with a send-data one that
										// stays up until the read reply for the change arrives.
										progressDialog.cancel();
										progressBuilder
												.setTitle(myGetStringById(R.string.dialog_title3_change_pwd)); // 3.写命令
										progressBuilder
												.setMessage(myGetStringById(R.string.dialog_msg2_send_data));
										progressDialog = progressBuilder
												.create();
										progressDialog.setCancelable(false);
										progressDialog.show();

										currChanging = 2;
										isSenddingCommon = true;

										// Left-pads to four characters and splits the result into
										// two comma-separated pairs: a toHex result of "4d2"
										// becomes "04d2" and then "04,d2"; only the first four
										// characters are kept when the result is longer.
										String hexStr = CommonUtils
												.toHex(pwd_newByUser);
										int length = hexStr.length();
										for (int i = 0; i < 4 - length; i++) {
											hexStr = "0" + hexStr;
										}
										hexStr = hexStr.substring(0, 2) + ","
												+ hexStr.substring(2, 4);

										// Written to the change-password characteristic; the write
										// result "9" triggers the read handled under currChanging
										// 2.
										commondData = "09," + hexStr;
										sendDataToService(commondData, BluetoothLeService.Characteristic_control_change_pwd);
										// The dialog closes only after a successful send; each
										// failed check leaves it open and shows a toast.
										d.cancel();
									} else {
										Toast.makeText(
												context,
												myGetStringById(R.string.dialog_tips_pwd4),
												300).show();
									}
								}
							}
						}
					}
				});
		return pwdBuilder.create();
	}

	/**
	 * Asks for the connect password when none is saved. A four-character entry replaces the
	 * progress dialog with the connecting one and connects to the bound address. The entry is kept
	 * in passwordByUser and written to preferences only after the device accepts it.
	 */
	private Dialog getPwdDialog() {
		View myPwdContentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_pwd, null);
		et_pwd = (EditText) myPwdContentView.findViewById(R.id.dialog_pwd_text);
		CustomDialog.Builder pwdBuilder = new CustomDialog.Builder(context);
		pwdBuilder.setContentView(myPwdContentView);
		pwdBuilder.setTitle(myGetStringById(R.string.string_tips_pwd));
		pwdBuilder.setNegativeButton(null, null);
		pwdBuilder.setPositiveButton(myGetStringById(R.string.string_btn_ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						passwordByUser = et_pwd.getText().toString();
						if (passwordByUser.length() != 4) {
							Toast.makeText(
									context,
									myGetStringById(R.string.string_device_pwd_length),
									toastShort).show();
						} else {
							progressDialog.cancel();
							progressBuilder
									.setTitle(myGetStringById(R.string.dialog_title1_connect)); // 1.正在连接
							progressBuilder
									.setMessage(myGetStringById(R.string.dialog_msg1_find_Service));
							progressDialog = progressBuilder.create();
							progressDialog.setCancelable(false);
							progressDialog.show();
							myConnectOneDevice(currBindDevice);
							d.cancel();
						}
					}
				});
		return pwdBuilder.create();
	}

	/**
	 * Returns every flow flag to idle, including the saved-password copy and the list highlight;
	 * it runs on adapter off, on disconnect, before each disconnect order and on destroy.
	 */
	private void myClearFlag() {
		System.out.println("--test-.- myClearFlag" + isReseting);
		currChanging = 0;
		isCheckPwdOk = false;
		isConnectingCurrBindOne = false;
		isSenddingCommon = false;
		isReseting = false;
		theSavePwd = "";
		curr_list_selected = 0;
	}

	/**
	 * Runs 500 ms after a scan completes. With isReseting set it offers every device found in a
	 * list; otherwise it looks for the bound address among the devices found and connects with the
	 * saved password or asks for one.
	 */
	private void myAfterScanCpmplete() {
		// Both are reset for each scan: the list dialog picks a new target, and the password is
		// taken again from preferences or from the dialog.
		currTryUnBindDevice = "";
		passwordByUser = "";
		System.out.println("--test-1-isReseting = " + isReseting);
		if (isReseting) /** 重置 **/
		{
			progressDialog.cancel();
			// Copied into this class's own list, which is what the list dialog and the address
			// match read from.
			rightDeviceList.clear();
			rightDeviceList.addAll(BluetoothLeService.bleDeviceList);
			if (rightDeviceList.size() > 0) {
				myShowDeviceListDialog();
			} else {
				progressDialog.cancel();
				Toast.makeText(context,
						myGetStringById(R.string.toast_lanya_find_null),
						toastShort).show();
			}

		} else {
			if (currBindDevice != null) {
				/** 连接 **/
				rightDeviceList.clear();
				rightDeviceList.addAll(BluetoothLeService.bleDeviceList);
				Boolean hasRightOne = false;
				Log.v(TAG, "rightDeviceList count:" + rightDeviceList.size()); 
					if (rightDeviceList.size() > 0) {
						for (BluetoothDevice d : rightDeviceList) {
							// Addresses are compared ignoring case.
							if (currBindDevice
									.equalsIgnoreCase(d.getAddress())) {
								hasRightOne = true;
								// A saved password skips the dialog; an empty one, such as one
								// erased after a wrong password or after a password change, opens
								// it.
								theSavePwd = CommonUtils.getStrFromSP(context, "password");
								if (theSavePwd == null || theSavePwd.isEmpty()) {
									progressDialog.cancel();
									pwdDialog = getPwdDialog();
									pwdDialog.setCancelable(false);
									pwdDialog
									.setTitle(myGetStringById(R.string.string_tips_pwd));
									pwdDialog.show();
								} else {
									passwordByUser = theSavePwd;
									progressDialog.cancel();
									progressBuilder
									.setTitle(myGetStringById(R.string.dialog_title1_connect)); // 1.正在连接
									progressBuilder
									.setMessage(myGetStringById(R.string.dialog_msg1_find_Service));
									progressDialog = progressBuilder.create();
									progressDialog.setCancelable(false);
									progressDialog.show();
									myConnectOneDevice(currBindDevice);
								}
								// Stops at the first matching device.
								break;
							}
						}
						// The bound device was not among the results, so the service is told to
						// disconnect and a toast is shown.
						if(!hasRightOne){
							progressDialog.cancel();
							myDisConnectedDevice();
							Toast.makeText(context,
									myGetStringById(R.string.dialog_tips_no_right_device),
									toastShort).show();
						}
					} else {
						progressDialog.cancel();
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.toast_lanya_find_null),
								toastShort).show();
					}
			}
		}
	}

	/**
	 * Builds name and address maps from rightDeviceList for the adapter, and preselects the first
	 * device both as the target address and as the highlighted row. The caller only calls this
	 * when the list is non-empty, so get(0) has an entry.
	 */
	private void myShowDeviceListDialog() {
		deviceListData.clear();
		for (BluetoothDevice d : rightDeviceList) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", d.getName());
			map.put("address", d.getAddress());
			deviceListData.add(map);
		}
		adapter = new DialogDeviceListAdapterDevice(context);
		adapter.setDataSource(deviceListData);
		currTryUnBindDevice = deviceListData.get(0).get("address");
		myDeviceListDialogBuilder = new CustomDialog.Builder(context);
		myDeviceListDialogBuilder.setListViewAdapterAndListenerDevice(adapter,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// A tap moves both the target and the highlight; notifyDataSetInvalidated
						// redraws the rows so getView recolours them.
						currTryUnBindDevice = deviceListData.get(position).get(
								"address");
						curr_list_selected = position;
						adapter.notifyDataSetInvalidated();
					}
				});

		myDeviceListDialogBuilder
				.setTitle(myGetStringById(R.string.dialog_device_titlename));
		myDeviceListDialogBuilder.setPositiveButton(
				myGetStringById(R.string.string_btn_ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (currTryUnBindDevice == null
								|| "".equals(currTryUnBindDevice)) {
							Toast.makeText(
									context,
									myGetStringById(R.string.dialog_tips_choose_one),
									toastShort).show();
						} else {
							// Shows again the scan progress dialog that the caller cancelled, then
							// connects to the chosen address; the service-found reply then sends
							// the reset command because isReseting is still set.
							deviceListDialog.dismiss();
							progressDialog.show();
							myConnectOneDevice(currTryUnBindDevice);
						}
					}
				});
		myDeviceListDialogBuilder.setNegativeButton(
				myGetStringById(R.string.string_btn_cancle),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						progressDialog.cancel();
					}
				});
		deviceListDialog = myDeviceListDialogBuilder.create();
		deviceListDialog.setCancelable(false);
		deviceListDialog.show();
	}

	/**
	 * Sends the connect order with the target under the "address" extra; MyDeviceReceiver
	 * continues the flow when STATE_SERVICE_FIND_SUCCESS arrives.
	 */
	private void myConnectOneDevice(String address) {
		newIntent = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
		newIntent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_CONNECT_DEVICES);
		newIntent.putExtra("address", address);
		context.sendBroadcast(newIntent);
	}

	/**
	 * Holds the last ACTIVITY_DATA string taken from a write or read reply.
	 */
	String intentData = "";

	/**
	 * Asks the service to write the comma-separated command in data to the characteristic selected
	 * by character; setPackage limits delivery to receivers in this app's package.
	 */
	private void sendDataToService(String data, int character) {
		Intent intent = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
		intent.setPackage(context.getPackageName());
		intent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_WRITE_CHARACTERISTIC);
		intent.putExtra("dataToWrite", data);
		intent.putExtra("character", character);
		context.sendBroadcast(intent);
	}

	String myGetStringById(int id) {
		return context.getResources().getString(id);
	}

	/**
	 * The last command built for a write; it is a field so the delayed password write in the
	 * receiver can assign it.
	 */
	String commondData = "";
	Intent newIntent = new Intent();

	ArrayList<BluetoothDevice> rightDeviceList = new ArrayList<BluetoothDevice>();
	ArrayList<HashMap<String, String>> deviceListData = new ArrayList<HashMap<String, String>>();

	/**
	 * Central step machine: each state code from the service either ends the current flow with a
	 * dialog or toast, or sends the next order. The branch taken depends first on isReseting, then
	 * on isSenddingCommon, isCheckPwdOk and currChanging.
	 */
	class MyDeviceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0, and codes matching no case are ignored.
			int order = intent.getIntExtra(BluetoothLeService.ACTIVITY_ORDER, 0);
			switch (order) {
			case BluetoothLeService.STATE_INIT_BLE_FALSE:
				Toast.makeText(context,
						context.getResources().getString(R.string.toast_lanya_dakai_device), toastShort)
						.show();
				progressDialog.cancel();
				break;
			case BluetoothLeService.STATE_DISCONNECTED:
				System.out.println("--test-0- 563 - isReseting = " + isReseting);
				// The progress dialog is closed here only when a connection drops during a reset.
				if (isConnectingCurrBindOne && isReseting) {
					progressDialog.cancel();
				}
				myClearFlag();
				if (hasBindDevice) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.toast_lanya_duankai), toastShort)
							.show();
				}
				break;
			case BluetoothLeService.STATE_SCAN_COMPLETE:
				if (!isBleStateOn) {
					Toast.makeText(context,
							myGetStringById(R.string.toast_ble_off),
							toastShort).show();
				} else {
					// Handling is delayed 500 ms and reads BluetoothLeService.bleDeviceList at
					// that moment.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							myAfterScanCpmplete();
						}
					}, 500);
				}
				break;
			case BluetoothLeService.ORDER_READ_CHARACTERISTIC_SUCCESS:
				Log.v(TAG,"BroadcastReceiver ORDER_READ_CHARACTERISTIC_SUCCESS isBleStateOn:" + isBleStateOn + "，isSenddingCommon：" + isSenddingCommon); 
				if (!isBleStateOn) {
					Toast.makeText(context,
							myGetStringById(R.string.toast_ble_off),
							toastShort).show();
					progressDialog.cancel();
				} else {
					// A reply that arrives with no command pending only closes the progress
					// dialog.
					if (!isSenddingCommon) {
						progressDialog.cancel();
					} else {
						intentData = intent
								.getStringExtra(BluetoothLeService.ACTIVITY_DATA);
						if(isReseting){
							// Reset accepted: deletes today's sync record, sets lastSyncTime to
							// the date of the first remaining sync record or to empty when none
							// remain, and clears the bound address, name, password and last sleep
							// start, so the top button then reports that no device is bound.
							if(intentData.startsWith(Common.RESULT_CODE_RESET_PWD_OK)){
								DBUtil dbUtil = new DBUtil(context);
								dbUtil.deleteOneSyncDataByDate(Common.getNowDateStr());
								ArrayList<SyncModel> dbSyncDataList = dbUtil.getAllSync();
								CommonUtils.putStrToSP(context, "lastSyncTime", "");
								if(dbSyncDataList.size() >= 1){
									CommonUtils.putStrToSP(context, "lastSyncTime", dbSyncDataList.get(0).getSyncDate());
								}
								device_edittext.setText("");
								CommonUtils.putStrToSP(context, "lastStartSleepTime", "");
								CommonUtils.putStrToSP(context, "bindDeviceAddress", "");
								CommonUtils.putStrToSP(context, "bindDeviceName", "");
								CommonUtils.putStrToSP(context, "password", "");
								progressDialog.cancel();
								CustomDialog.Builder builder = new CustomDialog.Builder(context);
								builder.setMessage(myGetStringById(R.string.dialog_reset_ok));
								builder.setPositiveButton(
								myGetStringById(R.string.string_btn_ok),
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface d, int which) {
										d.dismiss();
									}
								});
								builder.create().show();
							}else{
								progressDialog.cancel();
								CustomDialog.Builder builder = new CustomDialog.Builder(context);
								builder.setMessage(myGetStringById(R.string.dialog_not_allow_reset));
								builder.setPositiveButton(
								myGetStringById(R.string.string_btn_ok),
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface d, int which) {
										d.dismiss();
									}
								});
								builder.create().show();
							}
							// Whatever the result, the reset ends with a disconnect and cleared
							// reset flags.
							myDisConnectedDevice();
							progressDialog.cancel();
							isSenddingCommon = false;
							isReseting = false;
						}else{
							if(!isCheckPwdOk){
								// The first read after the connect write is the password check; a
								// result of -1 changes nothing, so the progress dialog stays open.
								int result = Common.getDeviceIdResult(intentData);
								switch (result) {
								case -1:
									break;
								case Common.DEVICE_ID_WRONG:
									// Wrong password: the saved password is erased so the next
									// connect asks for it, and the device is disconnected.
									CommonUtils.putStrToSP(context, "password", "");
									progressDialog.cancel();
									CustomDialog.Builder builder1 = new CustomDialog.Builder(context);
									builder1.setMessage(myGetStringById(R.string.dialog_tips_pwd_wrong));
									builder1.setPositiveButton(
											myGetStringById(R.string.string_btn_ok),
											new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface d, int which) {
													d.dismiss();
												}
											});
									builder1.create().show();
									myDisConnectedDevice();
									break;
								case Common.DEVICE_ID_OK:
									// Right password: it is saved for later connects, and the
									// connection counts as ready for name and password changes.
									CommonUtils.putStrToSP(context, "password", passwordByUser);
									isCheckPwdOk = true;
									isSenddingCommon = false;
									progressDialog.cancel();
									CustomDialog.Builder builder = new CustomDialog.Builder(context);
									builder.setMessage(myGetStringById(R.string.dialog_connect_ok));
									builder.setPositiveButton(
											myGetStringById(R.string.string_btn_ok),
											new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface d, int which) {
													d.dismiss();
												}
											});
									builder.create().show();
									break;
								default:
									break;
								}
							}else{
								switch (currChanging) {
								case 1: 
									// On success the new name is stored under bindDeviceName, and
									// the database record for the bound address is updated to it.
									if(intentData.startsWith(Common.RESULT_CHANGE_NAME_OK)){
										CommonUtils.putStrToSP(context, "bindDeviceName", changeNameByUser);
										DBUtil dbUtil1 = new DBUtil(context);
										dbUtil1.alertDeviceNameByDeviceAddress(
												changeNameByUser, currBindDevice);
										System.out.println("--zpp---alert-Address:" + changeNameByUser + ","
												+ currBindDevice);
										CustomDialog.Builder builder = new CustomDialog.Builder(context);
										builder.setMessage(myGetStringById(R.string.dialog_change_name_ok));
										builder.setPositiveButton(
												myGetStringById(R.string.string_btn_ok),
												new android.content.DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface d, int which) {
														d.dismiss();
													}
												});
										builder.create().show();
									}else{
										progressDialog.cancel();
										CustomDialog.Builder builder1 = new CustomDialog.Builder(context);
										builder1.setMessage(myGetStringById(R.string.dialog_change_name_fail));
										builder1.setPositiveButton(
												myGetStringById(R.string.string_btn_ok),
												new android.content.DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface d, int which) {
														d.dismiss();
													}
												});
										builder1.create().show();
									}
									progressDialog.cancel();
									isSenddingCommon = false;
									currChanging = 0;
									break;
								case 2: 
									// After any password-change reply the saved password is
									// cleared and the device disconnected, so the next connect
									// asks for a password whether or not the change succeeded.
									CommonUtils.putStrToSP(context, "password", "");
									progressDialog.cancel();
									myDisConnectedDevice();
									if(intentData.startsWith(Common.RESULT_CHANGE_PWD_OK)){
										CustomDialog.Builder builder = new CustomDialog.Builder(context);
										builder.setMessage(myGetStringById(R.string.dialog_change_pwd_ok));
										builder.setPositiveButton(
												myGetStringById(R.string.string_btn_ok),
												new android.content.DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface d, int which) {
														d.dismiss();
													}
												});
										builder.create().show();
									}else{
										CustomDialog.Builder builder1 = new CustomDialog.Builder(context);
										builder1.setMessage(myGetStringById(R.string.dialog_change_pwd_fail));
										builder1.setPositiveButton(
												myGetStringById(R.string.string_btn_ok),
												new android.content.DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface d, int which) {
														d.dismiss();
													}
												});
										builder1.create().show();
									}
									isSenddingCommon = false;
									currChanging = 0;
									break;
								default:
									break;
								}
							}
						}
					}
				}
				break;
			case BluetoothLeService.STATE_SERVICE_FIND_SUCCESS:
				if (!isBleStateOn) {
					Toast.makeText(context,
							myGetStringById(R.string.toast_ble_off),
							toastShort).show();
				} else {
					String connectDevice = "";
					System.out.println("--test-0- 528+ - isReseting = " + isReseting);
					// During a reset the connected device receives command "10" on the reset
					// characteristic instead of the password.
					if(isReseting){
						isSenddingCommon = true;
						sendDataToService("10", BluetoothLeService.Characteristic_control_reset_device);
					}else{
						connectDevice = intent.getStringExtra(BluetoothLeService.ACTIVITY_DATA);
						// Nothing is sent when ACTIVITY_DATA is missing or empty.
						if (connectDevice != null && !"".equals(connectDevice)) {
							// With a write already pending, a second service-found report does not
							// send the password again.
							if (!isSenddingCommon) {
								isSenddingCommon = true;
								isConnectingCurrBindOne = true;
								progressBuilder.setTitle(context.getResources().getString(R.string.dialog_msg1_2pwd));
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										// Uses the same four-character padding as the password
										// change, prefixed with "07," and followed directly by
										// CommonUtils.getFristBindTag, with no comma in between.
										String hexStr = CommonUtils.toHex(passwordByUser);
										int length = hexStr.length();
										for (int i = 0; i < 4 - length; i++) {
											hexStr = "0" + hexStr;
										}
										hexStr = hexStr.substring(0, 2) + ","
												+ hexStr.substring(2, 4);
										commondData = "07," + hexStr + CommonUtils.getFristBindTag(context);

										sendDataToService(commondData, BluetoothLeService.Characteristic_control_device);
									}
								}, 500);
							}
						} 
					}
				}
				break;
			case BluetoothLeService.STATE_WRITE_CHARACTERISTIC_SUCCESS:
				if (!isBleStateOn) {
					Toast.makeText(context,
							myGetStringById(R.string.toast_ble_off),
							toastShort).show();
				} else {
					System.out.println("--test-0- 580 - isReseting = " + isReseting);
					// During a reset only the write result "6" leads to a read of the reset
					// characteristic; other results are not acted on.
					if(isReseting){
						isSenddingCommon = true;
						intentData = intent.getStringExtra(BluetoothLeService.ACTIVITY_DATA);
						if ("6".equals(intentData)) {
							progressBuilder.setMessage(context.getResources().getString(R.string.dialog_msg3_send_ok));//3.发送成功
							Intent newIntent = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
							newIntent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_READ_CHARACTERISTIC);
							newIntent.putExtra("currReadState", BluetoothLeService.Characteristic_control_reset_device);
							context.sendBroadcast(newIntent);
						}
					}else{
						if (isSenddingCommon) {
							// A write success with a command pending but no connection ends the
							// flow with an error toast.
							if (!isConnectingCurrBindOne) {
								progressDialog.cancel();
								Toast.makeText(context,
										context.getResources().getString(R.string.toast_lanya_wrong1),
										toastShort).show();
							} else {
								isSenddingCommon = true;
								intentData = intent.getStringExtra(BluetoothLeService.ACTIVITY_DATA);
								// The write result selects which characteristic is read back: "0"
								// the connect one, "8" the change-name one, "9" the
								// change-password one; the answer arrives as
								// ORDER_READ_CHARACTERISTIC_SUCCESS.
								if ("0".equals(intentData)) // 正在连接
								{
									progressBuilder.setMessage(context.getResources().getString(R.string.dialog_msg3_send_ok));//3.发送成功
									Intent newIntent = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
									newIntent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_READ_CHARACTERISTIC);
									newIntent.putExtra("currReadState", BluetoothLeService.Characteristic_control_device);
									context.sendBroadcast(newIntent);
								} else if ("8".equals(intentData)) {
									progressBuilder.setMessage(context.getResources().getString(R.string.dialog_msg3_send_ok));//3.发送成功
									Intent newIntent = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
									newIntent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_READ_CHARACTERISTIC);
									newIntent.putExtra("currReadState", BluetoothLeService.Characteristic_control_change_name);
									context.sendBroadcast(newIntent);
								} else if ("9".equals(intentData)) {
									progressBuilder.setMessage(context.getResources().getString(R.string.dialog_msg3_send_ok));//3.发送成功
									Intent newIntent = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
									newIntent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_READ_CHARACTERISTIC);
									newIntent.putExtra("currReadState", BluetoothLeService.Characteristic_control_change_pwd);
									context.sendBroadcast(newIntent);
								} 
							}
						}
					}
				}
				break;
			case BluetoothLeService.STATE_SCAN_NULL:
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.toast_lanya_scan_null), Toast.LENGTH_LONG).show();
				progressDialog.cancel();
				break;
			case BluetoothLeService.STATE_SERVICE_FIND_ERROR:
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.toast_lanya_service_error), Toast.LENGTH_LONG).show();
				progressDialog.cancel();
				break;
			}
		}
	};

	/**
	 * Row index drawn with the gray background in the device list; 0 marks the first row, which
	 * matches the default target chosen in myShowDeviceListDialog.
	 */
	private int curr_list_selected = 0; // 刷新 listview 样式

	/**
	 * Renders name and address rows for the device list dialog and highlights the row at
	 * curr_list_selected; its constructor resets that index to 0.
	 */
	public class DialogDeviceListAdapterDevice extends BaseAdapter {

		List<HashMap<String, String>> dataSource = new ArrayList<HashMap<String, String>>();
		LayoutInflater mInflater;

		public DialogDeviceListAdapterDevice(Context ctx) {
			curr_list_selected = 0;
			// The inflater is obtained through the outer class's context field.
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendViewHolder holder;
			// Recycled rows are reused through the holder stored in the view tag, so findViewById
			// runs only when a row is first inflated.
			if (convertView == null) {
				holder = new FriendViewHolder();
				convertView = mInflater.inflate(
						R.layout.dialog_device_listitem, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.device_listitem_name);
				holder.address = (TextView) convertView
						.findViewById(R.id.device_listitem_address);
				convertView.setTag(holder);
			} else {
				holder = (FriendViewHolder) convertView.getTag();
			}

			// 刷新 listview 样式
			if (curr_list_selected == position) {
				// The background is set on every call because a recycled row still carries the
				// colour of its previous position.
				convertView.setBackgroundColor(context.getResources()
						.getColor(R.color.gray));
			} else {
				convertView.setBackgroundColor(context.getResources()
						.getColor(R.color.white));
			}

			final HashMap<String, String> model = dataSource.get(position);
			String name = model.get("name");
			String s = model.get("address");
			holder.name.setText(name);
			holder.address.setText(model.get("address"));
			return convertView;
		}

		/**
		 * Copies the entries into the adapter's own list, so later changes to deviceListData show
		 * only when this is called again; null leaves the list empty.
		 */
		public void setDataSource(List<HashMap<String, String>> dataSource) {
			this.dataSource.clear();
			if (dataSource != null) {
				this.dataSource.addAll(dataSource);
			}
			this.notifyDataSetChanged();
		}

		private class FriendViewHolder {
			TextView name;
			TextView address;
		}

	}

	String theSavePwd = "";

	/**
	 * Undoes init: unregisters both receivers, clears the flags, then orders a disconnect and a
	 * BLE close. It must follow init, since unregistering a receiver that was never registered
	 * throws; nulling bleReceiver makes a second call skip that one.
	 */
	@Override
	public void onItemDestroy() {
		System.out.println("--test2---onItemDestroy-");
		if (bleReceiver != null) {
			context.unregisterReceiver(bleReceiver);
			bleReceiver = null;
		}
		if (bluetoothStateReceiver != null) {
			context.unregisterReceiver(bluetoothStateReceiver);
		}
		myClearFlag();
		myDisConnectedDevice();
		myCloseBle();
	}

	/**
	 * Reads the adapter state again on start, and in onItemReStart on restart, so the flag does
	 * not rely on state broadcasts alone.
	 */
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

	/**
	 * Sent right after the disconnect order in onItemDestroy.
	 */
	private void myCloseBle() {
		Intent intent = new Intent(BluetoothLeService.ACTION_SERVICE_RECEIVER);
		intent.putExtra(BluetoothLeService.SERVICES_ORDER, BluetoothLeService.ORDER_CLOSE_BLE);
		context.sendBroadcast(intent);
	}
}
