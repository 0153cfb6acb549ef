/*
 * Robolectric tests that walk the app's user flows through MainActivity. They cover first-run
 * profile setup, editing the profile from the menu, the height ruler and unit switch, setting a
 * step target, sliding the menu between tabs, and sharing the home page. Each test makes real
 * clicks, then checks SharedPreferences through TestApp.sp and the text shown on screen. Host
 * launches activities and reaches the ones the app started, and TestApp saves profiles and opens
 * menu tabs.
 */
package com.mibevik.nextone;

import static com.mibevik.nextone.TestApp.context;
import static com.mibevik.nextone.TestApp.sp;
import static com.mibevik.nextone.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import com.mibevik.nextone.activities.MainActivity;
import com.mibevik.nextone.activities.SettingBirthActivity;
import com.mibevik.nextone.activities.SettingHeightActivity;
import com.mibevik.nextone.activities.SettingRolesActivity;
import com.mibevik.nextone.activities.SettingStrengthActivity;
import com.mibevik.nextone.activities.SettingTargetActivity;
import com.mibevik.nextone.activities.SettingWeightActivity;
import com.mibevik.nextone.common.Common;
import com.mibevik.nextone.common.CommonTarget;
import com.mibevik.nextone.common.CommonUtils;
import com.mibevik.nextone.stubs.Host;
import com.mibevik.nextone.view.LeftMenuView;
import com.mibevik.nextone.view.MyMoveView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J1 first-run profile, J2 edit profile, J3 step target, J13 left menu, J7 share from home. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

	@Test
	public void firstStartWalksTheProfileScreensAndHomeShowsTheRecommendedTarget() {
		// Launching with nothing saved makes MainActivity open profile setup, which firstRunSetup
		// then completes.
		ActivityController<MainActivity> main = Host.launch();
		Host.firstRunSetup(main);

		int target = CommonTarget.getTarget(context());
		assertEquals(4100, target); // girl, 160 cm, 50 kg, normal activity
		// The target is saved twice, as text under "target" and as an int under "targetInt", and
		// the two must agree.
		assertEquals("" + target, sp("target"));
		assertEquals(target, CommonUtils.getIntFromSP(context(), "targetInt"));
		assertEquals("0", sp("roles"));
		// firstStartTime, whose absence triggers setup on launch, holds today's date once setup
		// ends.
		assertEquals(Common.getNowDateStr(), sp("firstStartTime"));
		// The home page shows the target with a thousands separator.
		assertEquals("Target 4,100", text(main.get(), R.id.homepage_text_show3));
	}

	@Test
	public void editingTheProfileFromTheMenuCommitsItAndRecomputesTheTarget() {
		// saveProfile(3) stores a complete profile with roles "0" and firstStartTime
		// Common.getDayStrByIndex(3), so launch goes straight to home.
		TestApp.saveProfile(3);
		ActivityController<MainActivity> controller = Host.launch();
		MainActivity main = controller.get();
		TestApp.openTab(main, R.id.leftmenu_ly_settings);
		Host.open(SettingRolesActivity.class).findViewById(R.id.setting_roles_iv_boy).performClick();
		// Pausing, stopping and restarting runs MainActivity.onRestart on the settings tab, which
		// empties roles_new and returns to home, tab 1.
		controller.pause().stop().restart().resume(); // Back, Back: the boy is dropped
		assertEquals("", sp("roles_new"));
		assertEquals(1, LeftMenuView.currentTab);

		TestApp.openTab(main, R.id.leftmenu_ly_settings);
		Host.open(SettingRolesActivity.class).findViewById(R.id.setting_roles_iv_boy).performClick();
		// The choice waits as a pending value, and roles changes only when the birth screen
		// confirms.
		assertEquals("0", sp("roles")); // pending until the chain is done
		Host.open(SettingStrengthActivity.class).findViewById(R.id.setting_strength_level3_ly).performClick();
		SettingHeightActivity height = Host.open(SettingHeightActivity.class);
		assertEquals("160", text(height, R.id.setting_height_text)); // opens on the stored height
		// The right top-menu button confirms each step and opens the next screen.
		height.findViewById(R.id.topmenu_rightButton).performClick();
		Host.open(SettingWeightActivity.class).findViewById(R.id.topmenu_rightButton).performClick();
		Host.open(SettingBirthActivity.class).findViewById(R.id.topmenu_rightButton).performClick();

		assertEquals("1", sp("roles"));
		assertEquals("", sp("roles_new"));
		int target = CommonTarget.getTarget(context());
		assertEquals(5800, target); // boy, 160 cm, 60 kg, faster: 5000 + (60 - 56) * 1.0 * 200
		// Host.open picks up the MainActivity that the last screen started.
		MainActivity home = Host.open(MainActivity.class);
		// Same format as the home page: %1$,d turns 5800 into "5,800".
		assertEquals("Target " + String.format("%1$,d", target), text(home, R.id.homepage_text_show3));
	}

	@Test
	public void heightOpensOnTheStoredValueAndTheUnitSwitchRoundsAndSavesIt() {
		TestApp.saveProfile(3);
		// In inches, 63 is about 160 cm, since 63 * 2.54 = 160.02.
		CommonUtils.putStrToSP(context(), "unit", "in");
		CommonUtils.putStrToSP(context(), "height", "63");
		SettingHeightActivity height = org.robolectric.Robolectric.buildActivity(SettingHeightActivity.class).setup().get();
		assertEquals("63", text(height, R.id.setting_height_text));
		// A drawn ruler has at least one line of nonzero length, which proves it drew at its first
		// layout.
		assertTrue(longestLine(height.findViewById(R.id.setting_height_myRulerView)) > 0); // drawn at its first layout
		SettingWeightActivity weight = org.robolectric.Robolectric.buildActivity(SettingWeightActivity.class).setup().get();
		assertTrue(longestLine(weight.findViewById(R.id.setting_weight_myRulerView)) > 0);
		height.findViewById(R.id.topmenu_leftButton).performClick();
		assertEquals("63", sp("height")); // Back without a change keeps it
		Switch unit = (Switch) height.findViewById(R.id.unitSwitch);
		// Unchecking the switch changes to centimetres, so 63 in shows as 160.
		unit.setChecked(false);
		assertEquals("160", text(height, R.id.setting_height_text));
		assertEquals("160", sp("height")); // saved with the unit: the phone's Back keeps both
		assertEquals("cm", sp("unit"));
		unit.setChecked(true);
		// Back in inches, 160 / 2.54 = 62.99, rounded to 63.
		assertEquals("63", text(height, R.id.setting_height_text)); // 62.99
		height.findViewById(R.id.topmenu_rightButton).performClick();
		assertEquals("63", sp("height"));
	}

	/**
	 * Draws the view into a Canvas that intercepts only drawLine and keeps the largest |dx| +
	 * |dy|. A line from (0,0) to (3,4) counts 7. Other draw calls go to the plain Canvas and are
	 * not measured.
	 */
	private static float longestLine(View view) {
		// A one-element array, because the anonymous Canvas can only update captured state through
		// an effectively final reference.
		float[] longest = { 0 };
		view.draw(new Canvas() {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				longest[0] = Math.max(longest[0], Math.abs(stopX - startX) + Math.abs(stopY - startY));
			}
		});
		return longest[0];
	}

	@Test
	public void targetFromTheMenuIsSavedKeepsTheGenderAndShowsOnHome() {
		TestApp.saveProfile(3);
		ActivityController<MainActivity> main = Host.launch();
		TestApp.openTab(main.get(), R.id.leftmenu_ly_setting_target);

		SettingTargetActivity target = Host.open(SettingTargetActivity.class);
		((SeekBar) target.findViewById(R.id.setting_target_seekBar)).setProgress(7020);
		assertEquals("10,000", text(target, R.id.settingtarget_text_num)); // steps of 50
		// Confirm starts MainActivity again, instead of returning to it.
		target.findViewById(R.id.settingtarget_bnt_ok).performClick();
		// Hands the intent that SettingTargetActivity started to the running MainActivity, whose
		// onNewIntent calls showHome.
		main.newIntent(shadowOf(Host.app()).getNextStartedActivity());

		assertEquals("10000", sp("target"));
		assertEquals("0", sp("roles"));
		// Setting a target must not touch firstStartTime, which keeps the value saveProfile(3)
		// stored.
		assertEquals(Common.getDayStrByIndex(3), sp("firstStartTime")); // kept
		assertTrue(Common.initCommondData(context())); // a sync can still start
		// Home is showing again after showHome.
		assertEquals(1, LeftMenuView.currentTab);
		assertEquals("Target 10,000", text(main.get(), R.id.homepage_text_show3));
		// The left button steps back a day. Because firstStartTime was kept, earlier days exist
		// and no toast appears.
		main.get().findViewById(R.id.homepage_left_btn).performClick();
		assertFalse(ShadowToast.showedToast("No earlier data"));
	}

	@Test
	public void leftMenuSlidesAndSwitchesTabs() {
		TestApp.saveProfile(3);
		MainActivity main = Host.launch().get();
		// Two getParent steps up from the menu's title row reach the MyMoveView container, as the
		// cast requires.
		MyMoveView moveView = (MyMoveView) main.findViewById(R.id.leftmenu_ly_title).getParent().getParent();
		assertEquals(View.GONE, main.findViewById(R.id.leftmenu_ly_rankings).getVisibility());

		main.findViewById(R.id.leftmenu_ly_sleep).performClick(); // the menu is covered: nothing
		assertEquals(1, LeftMenuView.currentTab);
		// The top-menu left button toggles the slide: state 1 shows the menu, state 0 shows the
		// page.
		main.findViewById(R.id.topmenu_leftButton).performClick();
		assertEquals(1, moveView.getNowState());
		main.findViewById(R.id.topmenu_leftButton).performClick();
		assertEquals(0, moveView.getNowState());

		// Opening a tab through the menu also slides the page back, so the state returns to 0.
		TestApp.openTab(main, R.id.leftmenu_ly_sleep);
		assertEquals(8, LeftMenuView.currentTab);
		assertEquals("Sleep", text(main, R.id.topmenu_title));
		assertEquals(0, moveView.getNowState());
		TestApp.openTab(main, R.id.leftmenu_ly_device);
		assertEquals("Band", text(main, R.id.topmenu_title));
		TestApp.openTab(main, R.id.leftmenu_ly_home);
		TestApp.openTab(main, R.id.leftmenu_ly_rankings); // no page of its own: the menu stays open
		main.findViewById(R.id.leftmenu_ly_home).performClick();
		assertEquals("Today", text(main, R.id.topmenu_title));
		Intent off = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
		off.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
		context().sendBroadcast(off); // home hears it again after the tab switches
		// Running the main looper delivers the broadcast before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bluetooth is off", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareFromHomeSendsAPngOfThePage() {
		TestApp.saveProfile(3);
		MainActivity main = Host.launch().get();
		// Share saves the home page as a PNG through saveMyBitmap and sends it through a chooser.
		main.findViewById(R.id.homepage_btn_share).performClick();

		Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
		// The chooser wraps the real ACTION_SEND intent under EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// A content Uri from the media store, which the receiving app can read.
		assertEquals("content", uri.getScheme());
		// The first insert into the content resolver is the row for the saved image.
		ContentValues saved = shadowOf(context().getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals("image/png", saved.getAsString("mime_type"));
	}
}
