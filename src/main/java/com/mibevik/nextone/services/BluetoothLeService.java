/*
 * Runs Bluetooth LE scanning, connection and GATT traffic in a background Service that takes its
 * orders only through broadcasts and answers through broadcasts. ServiceReceiver reads an integer
 * order from the SERVICES_ORDER extra and drives initBleInfo, the scan callback, connect,
 * writeCommandToRemote, disconnect and close. The GATT callback then reports connection, service
 * discovery, write results and notifications through broadcastUpdate, whose target action depends
 * on LeftMenuView.currentTab. The expected order is: scan (which also initializes the adapter),
 * connect to an address, wait for the notification descriptor write to succeed, then read or
 * write. Characteristic handles found during discovery are kept in fields that later writes depend
 * on.
 */
package com.mibevik.nextone.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.mibevik.nextone.R;
import com.mibevik.nextone.common.Common;
import com.mibevik.nextone.common.CommonUtils;
import com.mibevik.nextone.common.MyApplication;
import com.mibevik.nextone.db.DBUtil;
import com.mibevik.nextone.parameter.DefaultValue;
import com.mibevik.nextone.parameter.Keys;
import com.mibevik.nextone.symbol.CustomType;
import com.mibevik.nextone.view.LeftMenuView;

import java.util.ArrayList;
import java.util.List;

public class BluetoothLeService extends Service {
	public final static String SERVICES_ORDER = "services_order";
	public final static String SERVICES_EXT = "services_ext";
	public static final String TAG = BluetoothLeService.class.getSimpleName();
	/**
	 * Order codes that ServiceReceiver reads from the SERVICES_ORDER extra; the STATE_ codes go
	 * the other way, in the ACTIVITY_ORDER extra of broadcastUpdate.
	 */
	public final static int ORDER_SCAN_DEVICES = 1;
	public final static int ORDER_CONNECT_DEVICES = 2;
	public final static int ORDER_READ_CHARACTERISTIC = 3;
	public final static int ORDER_WRITE_CHARACTERISTIC = 4;
	public final static int STATE_WRITE_CHARACTERISTIC_SUCCESS = 11;
	public final static int STATE_WRITE_CHARACTERISTIC_FALSE = 12;
	public final static int ORDER_DISCONNECT = 5;
	public final static int ORDER_CLOSE_BLE = 6;
	public final static int ORDER_EXIT = 7;
	public static final int ORDER_READ_CHARACTERISTIC_SUCCESS = 7;
	public final static int STATE_INIT_BLE_FALSE = 0;
	public final static int STATE_DISCONNECTED = 1;
	public final static int STATE_CONNECTED = 3;
	public final static int STATE_SCAN_COMPLETE = 5;
	public final static int STATE_SCAN_NULL = 10;
	public final static int ORDER_CONNECT_DEVICES_fail = 32;
	public final static int STATE_SERVICE_FIND_ERROR = 8;
	public final static int STATE_SERVICE_FIND_SUCCESS = 9;
	public final static String ACTIVITY_ORDER = "activity_order";
	public final static String ACTIVITY_DATA = "activity_data";

	/**
	 * Write target codes: getTempCharacter maps each one to a stored characteristic, and write
	 * results echo them back as decimal strings, e.g. a successful target write reports "3"; a
	 * code outside its switch selects nothing and the write is dropped.
	 */
	public final static int Characteristic_control_device = 0;
	public final static int Characteristic_control_sync = 1;
	public final static int Characteristic_time = 2;
	public final static int Characteristic_control_target = 3;
	public final static int Characteristic_setting = 4;
	public final static int Characteristic_control_readStepData = 5;
	public final static int Characteristic_control_reset_device = 6;
	public final static int Characteristic_control_change_name = 8;
	public final static int Characteristic_control_change_pwd = 9;
	public final static int Characteristic_control_start_sleep = 10;
	public final static int Characteristic_control_sync_sleep = 11;
	public final static int Characteristic_control_read_info = 12;
	public final static int Characteristic_control_sync_walks = 13;

	/**
	 * Set from the "currReadState" extra of each read order; -1 when the extra is absent.
	 */
	public static int curr_ReadState = -1; // 当前读取的状态
	/**
	 * Code of the latest write order; a failed write reports this value, not one derived from the
	 * failing characteristic.
	 */
	public static int curr_Characteristic = 0; // 当前写入的类型

	/**
	 * Devices whose scan record passes the filter in onLeScan; contains() keeps duplicates out,
	 * and the list is cleared at each scan start and on a disconnect order.
	 */
	public static ArrayList<BluetoothDevice> bleDeviceList = new ArrayList<BluetoothDevice>();
	/**
	 * Reloaded from the "bindDeviceAddress" preference on every scan order, together with
	 * hasBindDevice.
	 */
	private String currBindDevice = "";
	// 当前绑定的设备，如果没有绑定设备，则设置为“”，stop扫描后不需要广播设备发现，如果有，则判断是不是扫描到的设备，有则立即停止扫描。
	private Boolean hasBindDevice = false;

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDevicesAddress;
	private BluetoothGatt mBluetoothGatt;
	private static BluetoothDevice mBluetoothDevice;
	private BluetoothGattCharacteristic mBluetoothGattCharacteristic_control;
	private BluetoothGattCharacteristic mBluetoothGattCharacteristic_setting;
	private BluetoothGattCharacteristic mBluetoothGattCharacteristic_time;
	private BluetoothGattCharacteristic mBluetoothGattCharacteristic_readData;
	private BluetoothGattCharacteristic tempBluetoothGattCharacteristic;
	/**
	 * Holds only the scan timeout, so removeCallbacksAndMessages(null) on it cancels nothing else.
	 */
	private Handler mHandler = new Handler();
	private Handler handler = new Handler();

	private boolean isScanning = false;
	ServiceReceiver mServiceReceiver;
	public static final String ACTION_HOME_RECEIVER = "com.mibevik.nextone.Action_Home_Receive";
	public static final String ACTION_SLEEP_RECEIVER = "com.mibevik.nextone.Action_Sleep_Receive";
	public static final String ACTION_DEVICE_RECEIVER = "com.mibevik.nextone.Action_Device_Receive";
	public static final String ACTION_SERVICE_RECEIVER = "com.mibevik.nextone.Action_Service_Receive";
	/**
	 * Comma-separated hex tokens of the next write, copied by writeCommandToRemote before its
	 * thread starts.
	 */
	String currDataToWrite = "";
	/**
	 * Set only after connect returns true and sent as the data of the service-find broadcasts;
	 * cleared on disconnect.
	 */
	String currDeviceAddress = null;
	MyApplication myApplication;
	DBUtil dbUtil;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(Common.ServiceTag, "service创建");
		mServiceReceiver = new ServiceReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_SERVICE_RECEIVER);
		// ---------------------特殊需求------------------
		if (DefaultValue.CURR_CUSTOM == CustomType.Lenovo) {
			intentFilter.addAction(Keys.SMS_RECEIVED);
			TelephonyManager tpm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			tpm.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		// ----------------------------------------------------------

		if (Build.VERSION.SDK_INT >= 33) {
			// From API 33 on, the receiver is registered as not exported, so only broadcasts from
			// this app reach it.
			registerReceiver(mServiceReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			// only senders holding the app's signature permission reach the receiver
			registerReceiver(mServiceReceiver, intentFilter, getPackageName() + ".permission.SERVICE_ORDER", null);
		}
		// The database helper is fetched here, but no code below uses it.
		myApplication = (MyApplication) getApplication();
		dbUtil = myApplication.getDBUtil();
	}

	/**
	 * Picks the receiver action from the visible tab: 1 to home, 8 to sleep, 9 to device. For
	 * example, tab 8 with STATE_CONNECTED sends ACTION_SLEEP_RECEIVER with ACTIVITY_ORDER 3. On
	 * any other tab the update is dropped, not queued.
	 */
	private void broadcastUpdate(int action) {
		String tempAction = "";
		switch (LeftMenuView.currentTab) {
		case 1:
			tempAction = ACTION_HOME_RECEIVER;
			break;
		case 8:
			tempAction = ACTION_SLEEP_RECEIVER;
			break;
		case 9:
			tempAction = ACTION_DEVICE_RECEIVER;
			break;
		default:
			break;
		}
		if (!"".equals(tempAction)) {
			final Intent intent = new Intent(tempAction);
			intent.putExtra(ACTIVITY_ORDER, action);
			sendBroadcast(intent);
		}
	}

	/**
	 * Same tab mapping as the one-argument form, with the string payload added as ACTIVITY_DATA;
	 * hex data and device addresses both travel this way.
	 */
	private void broadcastUpdate(int action, String data) {
		String tempAction = "";
		switch (LeftMenuView.currentTab) {
		case 1:
			tempAction = ACTION_HOME_RECEIVER;
			break;
		case 8:
			tempAction = ACTION_SLEEP_RECEIVER;
			break;
		case 9:
			tempAction = ACTION_DEVICE_RECEIVER;
			break;
		default:
			break;
		}
		Log.v(TAG, "tempAction:" + tempAction);

		if (!"".equals(tempAction)) {
			final Intent intent = new Intent(tempAction);
			intent.putExtra(ACTIVITY_ORDER, action);
			intent.putExtra(ACTIVITY_DATA, data);
			sendBroadcast(intent);
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {

			// STATE_CONNECTED goes out before the services are known; the link is usable only
			// after STATE_SERVICE_FIND_SUCCESS from onDescriptorWrite.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.d(TAG, "4.【回调方法】蓝牙连接成功,status=" + status);
				// 连接成功，发现服务
				mBluetoothGatt.discoverServices();
				broadcastUpdate(STATE_CONNECTED);

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// close() releases and nulls mBluetoothGatt, so the next connect order builds a
				// new GATT through connectGatt instead of calling connect() on the old one.
				Log.d(TAG, "-1【回调方法】与远程设备断开连接" + newState);
				close();
				broadcastUpdate(STATE_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {

			// A failed discovery status sends no broadcast at all.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Becomes true only once the descriptor write has been issued; any earlier failure
				// leads to STATE_SERVICE_FIND_ERROR below.
				Boolean b = false;
				Log.d(Common.Tag, "5.【回调方法】发现可用的远程设备Services服务,status=" + status);
				List<BluetoothGattService> list = gatt.getServices();
				for (BluetoothGattService bluetoothGattService : list) {
					String serviceUUID = bluetoothGattService.getUuid()
							.toString();
					// Services and characteristics are matched by UUID string prefix; if several
					// characteristics match one prefix, the last one in the list is kept.
					if (serviceUUID.startsWith("0000fe01")) {
						List<BluetoothGattCharacteristic> charList = bluetoothGattService
								.getCharacteristics();
						for (BluetoothGattCharacteristic bluetoothGattCharacteristic : charList) {
							String charUUID = bluetoothGattCharacteristic
									.getUuid().toString();
							if (charUUID.startsWith("0000cd01")) {
								mBluetoothGattCharacteristic_control = bluetoothGattCharacteristic;
							}
							if (charUUID.startsWith("0000cd02")) {
								mBluetoothGattCharacteristic_setting = bluetoothGattCharacteristic;
							}
							if (charUUID.startsWith("0000cd20")) {
								mBluetoothGattCharacteristic_readData = bluetoothGattCharacteristic;
							}
						}
					} else if (serviceUUID.startsWith("00001806")) {
						List<BluetoothGattCharacteristic> charList = bluetoothGattService
								.getCharacteristics();
						for (BluetoothGattCharacteristic bluetoothGattCharacteristic : charList) {
							if (bluetoothGattCharacteristic.getUuid()
									.toString().startsWith("00002a16")) {
								mBluetoothGattCharacteristic_time = bluetoothGattCharacteristic;
							}
						}
					}
				}
				// Notifications need both the local setCharacteristicNotification call and the
				// descriptor value written to the device; the device's answer arrives in
				// onDescriptorWrite.
				if (mBluetoothGattCharacteristic_readData != null) {
					Boolean readBool = mBluetoothGatt
							.setCharacteristicNotification(
									mBluetoothGattCharacteristic_readData, true);
					Log.v(TAG, "setCharacteristicNotification readBool "
							+ readBool);
					if (readBool) {
						BluetoothGattDescriptor des = mBluetoothGattCharacteristic_readData
								.getDescriptor(Common.NOTIFICATION_DESCRIPTOR_UUID);
						if (des != null) {
							boolean desset = des
									.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							if (desset) {
								b = true;
								mBluetoothGatt.writeDescriptor(des);
							}
						}
					}
				}

				if (!b) {
					// 未能开启数据通知
					broadcastUpdate(STATE_SERVICE_FIND_ERROR,
							currDeviceAddress);
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.d(Common.Tag, "6.【回调方法】读取services服务的Charaterisitic属性,status="
					+ status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.d(TAG, "【回调方法】onCharacteristicWrite");
			// On success the characteristic is identified by equality with the stored setting and
			// time handles; anything else is treated as the control characteristic and told apart
			// by the first hex byte of the written value.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// 写入成功
				byte[] readChar = characteristic.getValue();
				String data = CommonUtils.bytesToHexString(readChar);
				Log.v(TAG, "onCharacteristicWrite data:" + data);
				if (characteristic.equals(mBluetoothGattCharacteristic_setting)) {
					Log.v(TAG, "设置用户参数完成");
					broadcastUpdate(STATE_WRITE_CHARACTERISTIC_SUCCESS,
							Integer.toString(Characteristic_setting));
				} else if (characteristic
						.equals(mBluetoothGattCharacteristic_time)) {
					Log.v(TAG, "设置同步日期和时间完成");
					broadcastUpdate(STATE_WRITE_CHARACTERISTIC_SUCCESS,
							Integer.toString(Characteristic_time));
				} else {
					if (data.length() >= 0) {
						// "04" reports Characteristic_control_target (3) and "24" reports
						// Characteristic_control_sync_walks (13); any other first byte sends no
						// broadcast.
						String first = data.substring(0, 2);
						if (first.equals("04")) {
							Log.v(TAG, "设置目标运动步数值完成");
							broadcastUpdate(STATE_WRITE_CHARACTERISTIC_SUCCESS,
									Integer.toString(Characteristic_control_target));

						} else if (first
								.equals("24")) {
							Log.v(TAG, "写入应答完成");
							broadcastUpdate(STATE_WRITE_CHARACTERISTIC_SUCCESS,
									Integer.toString(Characteristic_control_sync_walks));
						}
					}
				}
			} else {
				// 写入失败
				Log.d(TAG, "【回调方法】onCharacteristicWrite error code :" + status);
				// Any non-success status is reported as STATE_WRITE_CHARACTERISTIC_FALSE with the
				// latest write order's code.
				broadcastUpdate(STATE_WRITE_CHARACTERISTIC_FALSE,
						curr_Characteristic + "");
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			Log.d(TAG, "7.【回调方法】onCharacteristicChanged："
					+ characteristic.getUuid().toString());
			// Notification bytes are forwarded unparsed as a hex string under
			// ORDER_READ_CHARACTERISTIC_SUCCESS; the receiving screen does the decoding.
			byte[] readChar = characteristic.getValue();
			String data = CommonUtils.bytesToHexString(readChar);
			Log.d(TAG, "直接返回的数据，解析出的data:" + data);
			broadcastUpdate(ORDER_READ_CHARACTERISTIC_SUCCESS, data);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			Log.d(TAG, "8.【回调方法】onDescriptorWrite");
			// The descriptor write result is the point at which the connection counts as ready or
			// failed, and the device address travels with it.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// 直接发送连接成功广播
				broadcastUpdate(STATE_SERVICE_FIND_SUCCESS, currDeviceAddress);
			} else {
				broadcastUpdate(STATE_SERVICE_FIND_ERROR, currDeviceAddress);
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null makes the service unbindable; it is controlled only through the
		// ServiceReceiver broadcasts.
		return null;
	}

	private BluetoothAdapter.LeScanCallback mleScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			Log.d(Common.Tag, "发现周边设备------" + device.getAddress() + ","
					+ device.getName());
			// 判断是否是我们需要的特征值
			if ((scanRecord[20] == 1 && scanRecord[21] == -2)
					|| (scanRecord[5] == 1 && scanRecord[6] == -2)) {
			 
				if (!bleDeviceList.contains(device)) {
					System.out.println("扫描到设备：----" + device.getAddress()
							+ "," + device.getName());
					bleDeviceList.add(device);
					// 判断是否绑定设备
					if (hasBindDevice) {
						if (currBindDevice.equals(device.getAddress())) {
							// 如果在非设备连接页面，就立即停止扫描
							if (LeftMenuView.currentTab != 9) {
								isScanning = false;
								mBluetoothAdapter.stopLeScan(mleScanCallback);
								broadcastUpdate(STATE_SCAN_COMPLETE);
							}
						}
					}
				}
			}
		}
	};

	class ServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Log.v(TAG, "mySystemReceiverMonitor action:" + action);
			// The SMS action is registered only for the custom build and is ignored here; every
			// other intent is read as an order, and a missing extra gives 0, which falls to
			// default.
			if (!action.equals(Keys.SMS_RECEIVED)) {
				int order = intent.getIntExtra(SERVICES_ORDER, 0);
				switch (order) {
				case ORDER_SCAN_DEVICES:

					Log.d(Common.ServiceTag, "1,2-0接收扫描命令，开始初始化蓝牙");
					currBindDevice = CommonUtils.getStrFromSP(context,
							"bindDeviceAddress");
					if (currBindDevice == null || "".equals(currBindDevice)) {
						hasBindDevice = false;
					} else {
						hasBindDevice = true;
					}
					// 判断蓝牙是否可用
					Boolean b = initBleInfo();
					// If Bluetooth LE is missing, or the adapter is unavailable or was just
					// switched on, no scan starts and the UI gets STATE_INIT_BLE_FALSE.
					if (!b) {
						broadcastUpdate(STATE_INIT_BLE_FALSE);
					} else {
						bleDeviceList.clear();
						// 扫描超时后停止扫描
						mHandler.removeCallbacksAndMessages(null);// an earlier scan's timeout must not stop this one
						// After Common.SCAN_TIME the scan stops and STATE_SCAN_COMPLETE is sent,
						// but only if nothing else has already cleared isScanning.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (isScanning) {
									isScanning = false;
									Log.d(Common.Tag, "2-2停止扫描周边蓝牙设备.....");
									mBluetoothAdapter
											.stopLeScan(mleScanCallback);
									broadcastUpdate(STATE_SCAN_COMPLETE);
								}
							}
						}, Common.SCAN_TIME);
						isScanning = true;
						Log.d(Common.Tag, "2-1开始扫描周边蓝牙设备.....");
						boolean isScanAll = intent.getBooleanExtra(SERVICES_EXT,
								false);
						if (isScanAll) {
							mBluetoothAdapter.startLeScan(mleScanCallback);
						} else {
							mBluetoothAdapter.startLeScan(mleScanCallback);
						}
					}
					break;
				case ORDER_CONNECT_DEVICES:

					// Connecting stops any scan first; if no scan has ever run the adapter is
					// still null, so connect returns false and the fail broadcast is sent.
					isScanning = false;
					Log.d(Common.Tag, "queren 停止扫描周边蓝牙设备.....");
					if (mBluetoothAdapter != null) {
						mBluetoothAdapter.stopLeScan(mleScanCallback);
					}
					Log.d(Common.ServiceTag, "3-0接收连接命令");
					String address = intent.getStringExtra("address");
					// An empty or missing address is ignored without a broadcast.
					if (address != null && !"".equals(address)) {
						mBluetoothDevicesAddress = address;// MAC address
						isConnectOk = connect(mBluetoothDevicesAddress);// 根据地址连接BLE
						// True only means the connection was requested; the real outcome arrives
						// later through onConnectionStateChange.
						if (isConnectOk) {
							currDeviceAddress = address;
							System.out.println("连接设备成功：..." + address);
						} else {// 连接失败，后续发送广播操作，
							broadcastUpdate(ORDER_CONNECT_DEVICES_fail);
							System.out.println("连接设备失败while true2..false.");
							isConnectOk = false;
						}
					}
					break;
				case ORDER_READ_CHARACTERISTIC:

					// With no GATT the read is skipped and boo is false; a started read ends in
					// onCharacteristicRead, which only logs.
					curr_ReadState = intent.getIntExtra("currReadState", -1);
					System.out.println("------接收读物命令时,curr_ReadState："
							+ curr_ReadState);
					Boolean boo = mBluetoothGatt != null && mBluetoothGatt
							.readCharacteristic(mBluetoothGattCharacteristic_readData);
					Log.v(TAG, "8--------boo = " + boo);

					break;
				case ORDER_WRITE_CHARACTERISTIC:

					String dataToWrite = intent.getStringExtra("dataToWrite");
					// A missing "character" extra gives -1, which getTempCharacter maps to no
					// characteristic, so the write is skipped.
					int character = intent.getIntExtra("character", -1);
					curr_Characteristic = character;
					Log.d(TAG, "接收写入数据命令-----" + dataToWrite
							+ ",and curr_Characteristic = " + curr_Characteristic);
					// The worker thread gets the value this field has when the order arrives.
					currDataToWrite = dataToWrite;
					writeCommandToRemote(curr_Characteristic);
					break;
				case ORDER_DISCONNECT:
					Log.v(TAG, "接收断开命令");
					// The address and device list are cleared before disconnecting; the GATT
					// itself is closed later, when the disconnect callback calls close().
					currDeviceAddress = null;
					bleDeviceList.clear();
					disconnect();
					break;
				case ORDER_CLOSE_BLE:
					Log.v(TAG, "接收断开关闭蓝牙命令");
					close();
					break;
				case ORDER_EXIT:
					Log.v(TAG, "接收关闭服务命令");
					// close() runs before stopSelf so the GATT is released before onDestroy
					// unregisters the receiver.
					close();
					stopSelf();
					break;
				default:
					break;
				}
			}
		}

	}

	// ----------------------------方法--------------------------

	// 根据获取到的地址来连接设备。
	private boolean connect(final String address) {
		// With a GATT already open for the same address it asks that GATT to reconnect; otherwise
		// it opens a new one with autoConnect true, which lets the system connect whenever the
		// device comes into range.
		Log.d(Common.Tag, "3-1连接远程设备.....");
		if (mBluetoothAdapter == null || address == null) {
			Log.d(Common.Tag, "3-1-0连接远程设备失败1");
			return false;
		}
		if (mBluetoothGatt != null
				&& mBluetoothGatt.getDevice().getAddress().equals(address)) {
			Log.d(Common.Tag, "3-1-1已经在连接了。");
			// Returns the platform's result of the reconnect request, not whether the link is up.
			return mBluetoothGatt.connect();
		} else {
			mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
			if (mBluetoothDevice == null) {
				Log.d(Common.Tag, "3-1-1连接远程设备失败2");
				return false;
			}

			mBluetoothGatt = mBluetoothDevice.connectGatt(this, true,
					mGattCallback);
			Log.d(Common.Tag, "3-2连接远程设备结束--------");
			return true;
		}
	}

	// 往指定的服务，写入指令
	private void writeToCharacteristic(String dataToWrite, int character) {
		// Turns comma-separated hex tokens into bytes, one byte per token, so "04,10,27" gives a
		// 3-byte value; it returns silently when there is no adapter, no GATT or no characteristic
		// for the code.
		tempBluetoothGattCharacteristic = getTempCharacter(character);

		if (mBluetoothAdapter == null || mBluetoothGatt == null
				|| tempBluetoothGattCharacteristic == null) {
			return;
		}
		Log.d(TAG, "写入：" + dataToWrite);

		String[] comList = dataToWrite.split(",");
		byte[] command = new byte[comList.length];
		for (int i = 0; i < comList.length; i++) {
			command[i] = CommonUtils.fromHexToByte(comList[i]);
			System.out.println("command  " + command[i]);
		}
		tempBluetoothGattCharacteristic.setValue(command);
		// The outcome of the write is reported later through onCharacteristicWrite.
		mBluetoothGatt.writeCharacteristic(tempBluetoothGattCharacteristic);
	}

	/**
	 * Eleven control codes share the control characteristic, and the device tells them apart by
	 * the command bytes; time and setting each have their own characteristic.
	 */
	private BluetoothGattCharacteristic getTempCharacter(int character) {
		BluetoothGattCharacteristic temp = null;
		// 判断需要写入的特征的UUID
		switch (character) {
		case Characteristic_control_device:
		case Characteristic_control_sync:
		case Characteristic_control_target:
		case Characteristic_control_readStepData:
		case Characteristic_control_reset_device:
		case Characteristic_control_change_name:
		case Characteristic_control_change_pwd:
		case Characteristic_control_start_sleep:
		case Characteristic_control_sync_sleep:
		case Characteristic_control_read_info:
		case Characteristic_control_sync_walks:
			temp = mBluetoothGattCharacteristic_control;
			break;
		case Characteristic_time:
			temp = mBluetoothGattCharacteristic_time;
			break;
		case Characteristic_setting:
			temp = mBluetoothGattCharacteristic_setting;
			break;
		default:
			break;
		}
		return temp;
	}

	/**
	 * Reads currDataToWrite into a final local on the receiver's thread, so a later order cannot
	 * change this write; each call starts a new thread.
	 */
	private void writeCommandToRemote(final int character) {
		final String dataToWrite = currDataToWrite;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				writeToCharacteristic(dataToWrite, character);
			}
		});
		thread.start();
	}

	/**
	 * Drops the control, time and setting handles so later writes to them are skipped until
	 * discovery fills them again; the GATT object stays set until the disconnect callback closes
	 * it.
	 */
	public void disconnect() {
		currDeviceAddress = null;
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.disconnect();
		tempBluetoothGattCharacteristic = null;
		mBluetoothGattCharacteristic_control = null;
		mBluetoothGattCharacteristic_time = null;
		mBluetoothGattCharacteristic_setting = null;

	}

	/**
	 * Nulling the field makes the next connect take the connectGatt path.
	 */
	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		mBluetoothGatt = null;
	}

	// 只在首次初始化时获取适配器并检查蓝牙是否开启
	private boolean initBleInfo() {
		Log.d(Common.Tag, "初始化蓝牙信息.....");
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			return false;
		}
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				return false;
			}
			if (mBluetoothAdapter == null) {
				mBluetoothAdapter = mBluetoothManager.getAdapter();
				if (mBluetoothAdapter == null) {
					return false;
				}
				if (!mBluetoothAdapter.isEnabled()) {
					
					Toast.makeText(BluetoothLeService.this,getResources().getString(R.string.toast_lanya_dakai1), Toast.LENGTH_SHORT).show();

					// enable() only starts switching the radio on, so this call still reports
					// failure and the scan order has to be sent again.
					mBluetoothAdapter.enable();
					return false;
				}
			}
		}
		Log.d(Common.Tag, "初始化蓝牙信息success");
		return true;
	}

	/**
	 * Reports the device of the last connect that opened a new GATT, even after a disconnect; an
	 * empty string before any such connect.
	 */
	public static String getConnectedName() {
		return mBluetoothDevice != null ? mBluetoothDevice.getName() : "";
	}

	@Override
	public void onDestroy() {
		// Stops listening for orders and, in the custom build, for call state, before the service
		// goes away.
		unregisterReceiver(mServiceReceiver);
		if (DefaultValue.CURR_CUSTOM == CustomType.Lenovo) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}

	/**
	 * Result of the latest connect order; nothing else here reads it.
	 */
	Boolean isConnectOk = false;
	// 电话管理器PhoneStateListener
	private PhoneStateListener myPhoneStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.v(TAG, "onCallStateChanged state:" + state
					+ " incomingNumber:" + incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				break;
			}
		}
	};

	

}
