/*
 * Plays the band over Robolectric's Bluetooth shadows. A connect attempt is intercepted and given
 * the band's services, the app's writes come back through AirCallback to command, and every answer
 * is posted to the main looper as a notification, so nothing reaches the app until Host idles that
 * looper.
 */
package com.mibevik.nextone.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.mibevik.nextone.common.Common;
import com.mibevik.nextone.parameter.DefaultValue;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

/**
 * STAND-IN for the Bluetooth LE step and sleep band, a device these machines lack. It is not
 * part of the app: it plays the band through Robolectric's Bluetooth shadows, keeps its own
 * state (name, password, battery, recorded 5-minute step counts, sleep samples, the time,
 * target and profile last written) and computes every answer from that state and from what
 * the app writes, as notifications on characteristic 0000cd20.
 */
public class StandInBand {

	static final UUID SERVICE = uuid("fe01");
	static final UUID CONTROL = uuid("cd01");
	static final UUID SETTING = uuid("cd02");
	static final UUID DATA = uuid("cd20");
	static final UUID TIME_SERVICE = uuid("1806");
	static final UUID TIME = uuid("2a16");
	/** Samples a day: one every 5 minutes. */
	static final int SLOTS_A_DAY = 24 * 60 / 5;
	static final int PACKET = 20;

	public final String address;
	public String name;
	public String password = DefaultValue.DEVICE_PASSWORD;
	public int battery = 80;
	public boolean sleepStarted;
	public final List<Integer> sleepSamples = new ArrayList<Integer>();
	public byte[] time;
	public byte[] target;
	public byte[] profile;
	/** Notifications of a message that still go out before the link drops; -1: it holds. */
	public int packetsBeforeLinkLoss = -1;
	/** Step counts by slot: days since 1970 * 288 + the 5-minute slot of that day. */
	private final TreeMap<Long, Integer> steps = new TreeMap<Long, Integer>();
	private long lastSentSlot = -1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BluetoothDevice device;
	private boolean inRange;
	private BluetoothGatt gatt;
	private BluetoothGattCallback appCallback;
	private BluetoothGattCharacteristic data;

	public StandInBand(String address, String name) {
		this.address = address;
		this.name = name;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::onConnect);
	}

	private static UUID uuid(String shortId) {
		return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
	}

	/** The band comes into range and advertises once a second to every running LE scan. */
	public void comeIntoRange() {
		inRange = true;
		advertise();
	}

	public void leaveRange() {
		inRange = false;
	}

	private void advertise() {
		if (!inRange) {
			return;
		}
		byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		// flags, then the 16-bit service UUID fe01 (little endian), then the name
		record.writeBytes(new byte[] { 2, 1, 6, 3, 3, 1, (byte) 0xfe, (byte) (nameBytes.length + 1), 9 });
		record.writeBytes(nameBytes);
		byte[] scanRecord = new byte[62];
		System.arraycopy(record.toByteArray(), 0, scanRecord, 0, record.size());
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			// The RSSI is always -60 here, where a real scan reports the measured signal strength.
			callback.onLeScan(device, -60, scanRecord);
		}
		// The next advert comes only when the main looper's clock has moved a second, which
		// happens only while Host idles it.
		handler.postDelayed(this::advertise, 1000);
	}

	/** The wearer walks: steps are counted in the 5-minute slot of that time. */
	public void walk(LocalDateTime when, int count) {
		long slot = when.toLocalDate().toEpochDay() * SLOTS_A_DAY + (when.getHour() * 60 + when.getMinute()) / 5;
		steps.merge(slot, count, Integer::sum);
	}

	/** Movement samples, one per half hour, recorded only while sleep monitoring runs. */
	public void sleep(int... samples) {
		if (sleepStarted) {
			for (int sample : samples) {
				sleepSamples.add(sample);
			}
		}
	}

	// ---------------------------------------------------------------- GATT

	private void onConnect(BluetoothGatt newGatt) {
		if (!inRange) {
			return;
		}
		gatt = newGatt;
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		appCallback = shadow.getGattCallback();
		shadow.setGattCallback(new AirCallback());

		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(writable(CONTROL));
		service.addCharacteristic(writable(SETTING));
		data = new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		data.addDescriptor(new BluetoothGattDescriptor(Common.NOTIFICATION_DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(data);
		BluetoothGattService timeService = new BluetoothGattService(TIME_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		timeService.addCharacteristic(writable(TIME));
		shadow.addDiscoverableService(service);
		shadow.addDiscoverableService(timeService);
		shadow.allowCharacteristicNotification(data);
		// the link comes up after connectGatt has returned, as over the air
		handler.post(() -> shadow.notifyConnection(address));
	}

	private static BluetoothGattCharacteristic writable(UUID uuid) {
		return new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
	}

	/** Passes every event on to the app and reads what the app wrote. */
	private class AirCallback extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			appCallback.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			appCallback.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			appCallback.onDescriptorWrite(g, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			byte[] value = c.getValue().clone();
			appCallback.onCharacteristicWrite(g, c, status);
			received(c.getUuid(), value);
		}
	}

	/** Every notification is a full 20-byte packet, padded with zeros. */
	private void notifyApp(byte[] packet) {
		byte[] value = Arrays.copyOf(packet, Math.max(PACKET, packet.length));
		// A phone delivers GATT callbacks on a Bluetooth binder thread by default. Here they run
		// on the main looper, in the order they were posted, and only when that looper is idled.
		handler.post(() -> {
			data.setValue(value);
			appCallback.onCharacteristicChanged(gatt, data, value);
		});
	}

	private void answer(String hex) {
		notifyApp(bytes(hex));
	}

	// ---------------------------------------------------------------- commands

	private void received(UUID characteristic, byte[] value) {
		if (characteristic.equals(TIME)) {
			time = value;
		} else if (characteristic.equals(SETTING)) {
			profile = value;
		} else if (characteristic.equals(CONTROL)) {
			command(value);
		}
	}

	private void command(byte[] value) {
		switch (value[0]) {
		case 0x07: // password check: 07,hi,lo,first-binding tag
			answer(word(value, 1) == Integer.parseInt(password) ? Common.RESULT_CODE_OK : Common.RESULT_CODE_WRONG);
			break;
		case 0x02: // info: 11, battery, name in UTF-8, 00
			ByteArrayOutputStream info = new ByteArrayOutputStream();
			info.write(0x11);
			info.write(battery);
			info.writeBytes(name.getBytes(StandardCharsets.UTF_8));
			info.write(0);
			notifyApp(info.toByteArray());
			break;
		case 0x04: // step target
			target = value;
			break;
		case 0x01: // read the recorded step counts
			sendSteps();
			break;
		case 0x24: // the app got the counts: forget them
			steps.headMap(lastSentSlot, true).clear();
			break;
		case 0x22:
			if (value[1] == 0x01) {
				sleepStarted = true;
				sleepSamples.clear();
				answer(Common.RESULT_CODE_SLEEP_START);
			} else if (sleepSamples.isEmpty()) {
				answer(Common.RESULT_CODE_SLEEP_SYNC_NULL);
			} else {
				ByteArrayOutputStream payload = new ByteArrayOutputStream();
				for (int sample : sleepSamples) {
					payload.write(sample >> 8);
					payload.write(sample);
				}
				sendMessage(0x02, payload.toByteArray());
				sleepSamples.clear();
				sleepStarted = false;
			}
			break;
		case 0x08: // rename
			name = new String(value, 1, value.length - 1, StandardCharsets.UTF_8);
			shadowOf(device).setName(name);
			answer(Common.RESULT_CHANGE_NAME_OK);
			break;
		case 0x09: // new password: 09,hi,lo
			password = String.format("%04d", word(value, 1));
			answer(Common.RESULT_CHANGE_PWD_OK);
			break;
		case 0x10: // back to the factory state
			password = DefaultValue.DEVICE_PASSWORD;
			steps.clear();
			sleepSamples.clear();
			sleepStarted = false;
			time = null;
			target = null;
			profile = null;
			answer(Common.RESULT_CODE_RESET_PWD_OK);
			break;
		default:
			break;
		}
	}

	/**
	 * Every count from the first recorded slot up to the slot now running (once a minute of it
	 * has passed), 2 bytes each, zero runs compressed.
	 */
	private void sendSteps() {
		LocalDateTime now = LocalDateTime.now();
		int minutes = now.getHour() * 60 + now.getMinute();
		long last = now.toLocalDate().toEpochDay() * SLOTS_A_DAY + (minutes + 4) / 5 - 1;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		if (!steps.isEmpty()) {
			for (long slot = steps.firstKey(); slot <= last; slot++) {
				int count = steps.getOrDefault(slot, 0);
				raw.write(count >> 8);
				raw.write(count);
			}
		}
		lastSentSlot = last;
		sendMessage(0x01, compress(raw.toByteArray()));
	}

	/**
	 * A run of 8 or more zero bytes that starts on a sample becomes 00 ff ff ff ff and the run's
	 * length in 2 bytes.
	 */
	static byte[] compress(byte[] raw) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < raw.length) {
			if (i % 2 == 0) {
				int run = 0;
				while (i + run < raw.length && raw[i + run] == 0 && run < 0xffff) {
					run++;
				}
				if (run >= 8) {
					out.writeBytes(new byte[] { 0, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) (run >> 8), (byte) run });
					i += run;
					continue;
				}
			}
			out.write(raw[i]);
			i++;
		}
		return out.toByteArray();
	}

	/**
	 * Header: type, year (2 bytes), month, day, payload length (2 bytes), byte sum of the payload
	 * (2 bytes); then the payload. Sent in 20-byte notifications, the last one padded.
	 */
	private void sendMessage(int type, byte[] payload) {
		LocalDate today = LocalDate.now();
		int sum = 0;
		for (byte b : payload) {
			sum += b & 0xff;
		}
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		message.writeBytes(new byte[] { (byte) type, (byte) (today.getYear() >> 8), (byte) today.getYear(),
				(byte) today.getMonthValue(), (byte) today.getDayOfMonth(), (byte) (payload.length >> 8),
				(byte) payload.length, (byte) (sum >> 8), (byte) sum });
		message.writeBytes(payload);
		byte[] all = message.toByteArray();
		for (int start = 0; start < all.length; start += PACKET) {
			byte[] packet = new byte[Math.min(PACKET, all.length - start)];
			System.arraycopy(all, start, packet, 0, packet.length);
			if (packetsBeforeLinkLoss-- == 0) { // the wearer walks out of reach
				handler.post(() -> shadowOf(gatt).notifyDisconnection(address));
				return;
			}
			notifyApp(packet);
		}
	}

	private static int word(byte[] value, int at) {
		return ((value[at] & 0xff) << 8) | (value[at + 1] & 0xff);
	}

	private static byte[] bytes(String hex) {
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}
}
