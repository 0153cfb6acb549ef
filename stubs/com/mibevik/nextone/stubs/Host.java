/*
 * Stands in for Android around the app under Robolectric, which only records the services and
 * screens the app starts; launch, open and firstRunSetup create them by hand from that record, and
 * posted answers and timers run only while runUntil or pass idles the main looper and moves its
 * clock.
 */
package com.mibevik.nextone.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibevik.nextone.R;
import com.mibevik.nextone.activities.MainActivity;
import com.mibevik.nextone.activities.SettingBirthActivity;
import com.mibevik.nextone.activities.SettingHeightActivity;
import com.mibevik.nextone.activities.SettingRolesActivity;
import com.mibevik.nextone.activities.SettingStrengthActivity;
import com.mibevik.nextone.activities.SettingTargetActivity;
import com.mibevik.nextone.activities.SettingWeightActivity;
import com.mibevik.nextone.services.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * STAND-IN for the host, Android, around the app under Robolectric: Robolectric only records
 * started services and screens, so this creates them as Android would; it turns Bluetooth on,
 * and runs the main looper while the band's answers come in from other threads.
 */
public class Host {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A phone with Bluetooth LE, switched on. */
	public static void bluetoothOn() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	/** Launches the app, and creates the service it starts. */
	public static ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent service = shadowOf(app()).getNextStartedService();
		// Only onCreate runs here, whereas Android also hands the start intent to onStartCommand.
		Robolectric.buildService(BluetoothLeService.class, service).create();
		return main;
	}

	/**
	 * What a new user does on the screens that the first start opens: girl, normal activity,
	 * the height, weight and birthday shown, and OK on the recommended target; Android then
	 * hands the OK's intent back to MainActivity.
	 */
	public static void firstRunSetup(ActivityController<MainActivity> main) {
		open(SettingRolesActivity.class).findViewById(R.id.setting_roles_iv_girl).performClick();
		open(SettingStrengthActivity.class).findViewById(R.id.setting_strength_level2_ly).performClick();
		open(SettingHeightActivity.class).findViewById(R.id.topmenu_rightButton).performClick();
		open(SettingWeightActivity.class).findViewById(R.id.topmenu_rightButton).performClick();
		open(SettingBirthActivity.class).findViewById(R.id.topmenu_rightButton).performClick();
		open(SettingTargetActivity.class).findViewById(R.id.settingtarget_bnt_ok).performClick();
		main.newIntent(shadowOf(app()).getNextStartedActivity());
	}

	/** Opens the screen the app started last. */
	public static <T extends Activity> T open(Class<T> type) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		// Android would simply show whatever screen was started, but here any other class stops
		// the test.
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new IllegalStateException("the app started " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets the given time pass on the main looper. */
	public static void pass(long millis) {
		runUntil(() -> false, millis);
	}

	/** Runs the main looper in 50 ms steps until done holds, at most maxMillis; true if it held. */
	public static boolean runUntil(BooleanSupplier done, long maxMillis) {
		for (long t = 0; t <= maxMillis; t += 50) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(1); // the service writes to the band from threads of its own
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return done.getAsBoolean();
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks a view of the dialog shown last. */
	public static void clickInDialog(int id) {
		latestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a view shows, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
