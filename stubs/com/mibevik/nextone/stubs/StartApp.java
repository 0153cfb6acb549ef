/*
 * Starts the app as a user would, but on Robolectric: screens are built by hand from recorded
 * intents, and each is printed as its visible texts and drawn into a PNG instead of onto a
 * display.
 */
package com.mibevik.nextone.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mibevik.nextone.R;
import com.mibevik.nextone.activities.MainActivity;
import com.mibevik.nextone.activities.SettingRolesActivity;
import com.mibevik.nextone.common.CustomProgressDialog;
import com.mibevik.nextone.view.MyMoveView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.LocalDateTime;

/**
 * The host's part of starting the app: `mvn test -Dtest=StartApp` starts MainActivity under
 * Robolectric with Bluetooth on and a band in range, prints what each screen shows and writes
 * it as a PNG under target/: the first start, the home page once the profile is saved, and
 * home again after two syncs with the band.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.bluetoothOn();
		StandInBand band = new StandInBand("C8:0F:10:00:00:01", "NextOne Band");
		band.comeIntoRange();
		ActivityController<MainActivity> main = Host.launch();

		// what a new user sees first: the screen the first start opens
		show("1-first-start", Robolectric.buildActivity(SettingRolesActivity.class,
				shadowOf(Host.app()).peekNextStartedActivity()).setup().get());
		Host.firstRunSetup(main);
		show("2-home", main.get());

		band.walk(LocalDateTime.now().minusMinutes(20), 1234);
		band.walk(LocalDateTime.now().minusDays(1), 4321);
		sync(main.get(), true);
		sync(main.get(), false);
		show("3-home-after-sync", main.get());
	}

	/** Presses sync on home and answers the dialogs as a user would. */
	private void sync(MainActivity main, boolean firstBinding) {
		main.findViewById(R.id.topmenu_rightButton2).performClick();
		if (firstBinding) {
			Host.clickInDialog(R.id.custondialog_confirm_btn); // search for a band
			Host.runUntil(() -> Host.latestDialog().findViewById(R.id.custondialog_lv_device_list) != null
					&& Host.latestDialog().findViewById(R.id.custondialog_lv_device_list).getVisibility() == View.VISIBLE, 30000);
			Host.clickInDialog(R.id.custondialog_confirm_btn); // the first band found
			((EditText) Host.latestDialog().findViewById(R.id.dialog_pwd_text)).setText("0000");
			Host.clickInDialog(R.id.custondialog_confirm_btn);
		}
		Host.runUntil(() -> !(Host.latestDialog() instanceof CustomProgressDialog), 30000);
		Dialog result = Host.latestDialog();
		System.out.println("[sync] " + Host.texts(result.getWindow().getDecorView()));
		Host.clickInDialog(R.id.custondialog_confirm_btn);
	}

	private void show(String name, Activity activity) throws Exception {
		View screen = activity.getWindow().getDecorView();
		View page = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		if (page instanceof MyMoveView) { // the page lies over the left menu
			page = ((MyMoveView) page).getChildAt(((MyMoveView) page).getChildCount() - 1);
		}
		System.out.println("[" + name + "] " + Host.texts(page));
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
