/*
 * Robolectric tests of the band jobs, each run with Bluetooth on and a band in range. They cover
 * the first sync that binds and sets up the band, later step syncs merged into the sync table,
 * sleep start and sync, and connect, rename, password change, reset and search timing on the
 * device page. The tests click through MainActivity, then wait for the latest CustomDialog message
 * or a toast, with Host.runUntil advancing time until a condition holds. Afterwards they check
 * saved preferences, DBUtil rows and the fields the band recorded.
 */
package com.mibevik.nextone;

import static com.mibevik.nextone.TestApp.context;
import static com.mibevik.nextone.TestApp.sp;
import static com.mibevik.nextone.TestApp.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mibevik.nextone.activities.MainActivity;
import com.mibevik.nextone.common.Common;
import com.mibevik.nextone.common.CommonSleep;
import com.mibevik.nextone.common.CommonTarget;
import com.mibevik.nextone.common.CommonUtils;
import com.mibevik.nextone.db.DBUtil;
import com.mibevik.nextone.model.SyncModel;
import com.mibevik.nextone.services.BluetoothLeService;
import com.mibevik.nextone.stubs.Host;
import com.mibevik.nextone.stubs.StandInBand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** J6 step sync, J8 sleep, J9-J12 band management, against the band stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BandJobsTest {

	/**
	 * The band each test talks to. Its fields record what the app wrote and set what the band will
	 * answer.
	 */
	private StandInBand band;

	@Before
	public void bandInRange() {
		// Bluetooth is switched on before the band appears, so scans can find it.
		Host.bluetoothOn();
		// Address and name as the band advertises them. The first sync test expects both saved as
		// the binding.
		band = new StandInBand("C8:0F:10:00:00:01", "NextOne Band");
		band.comeIntoRange();
	}

	/** A user with a profile and the band bound by an earlier sync, its password saved. */
	private MainActivity launchBound() {
		// saveProfile(3) gives a full profile, so launch goes straight to home.
		TestApp.saveProfile(3);
		TestApp.bind(band);
		return Host.launch().get();
	}

	/**
	 * Returns "" rather than null when there is no dialog, the dialog is hidden or it has no
	 * message view, so awaitMessage can poll it at any moment.
	 */
	private static String message() {
		Dialog dialog = Host.latestDialog();
		View message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.custondialog_tv_message);
		return message == null ? "" : ((TextView) message).getText().toString();
	}

	/**
	 * True only for a VISIBLE view in the showing dialog. The device list becomes visible once
	 * CustomDialog is built with an adapter.
	 */
	private static boolean shows(int dialogViewId) {
		Dialog dialog = Host.latestDialog();
		View view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(dialogViewId);
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	private static void awaitMessage(String expected, long maxMillis) {
		// The result of runUntil is ignored here. The assert then fails with the last message seen
		// if the expected one never came.
		Host.runUntil(() -> expected.equals(message()), maxMillis);
		assertEquals(expected, message());
	}

	/**
	 * Types into a field of the latest dialog, such as its password box.
	 */
	private static void typeInDialog(int id, String text) {
		((EditText) Host.latestDialog().findViewById(id)).setText(text);
	}

	/** Band commands, passwords among them, are ordered from the app to its own service alone. */
	private static void assertCommandsStayInTheApp() {
		// Only broadcasts that carry "dataToWrite" are band commands, and each of them must name
		// this app's package.
		for (Intent sent : shadowOf(Host.app()).getBroadcastIntents()) {
			if (sent.hasExtra("dataToWrite")) {
				assertEquals(context().getPackageName(), sent.getPackage());
			}
		}
	}

	private static int word(byte[] bytes, int at) {
		// Reads a big-endian 16-bit value, so bytes 0x1f and 0x40 give 8000.
		return ((bytes[at] & 0xff) << 8) | (bytes[at + 1] & 0xff);
	}

	@Test
	public void firstSyncBindsTheBandAndSetsItsTimeTargetAndProfile() {
		TestApp.saveProfile(3);
		MainActivity main = Host.launch().get();
		// The second right button of the top menu starts a sync.
		main.findViewById(R.id.topmenu_rightButton2).performClick();
		Host.clickInDialog(R.id.custondialog_confirm_btn); // no band bound yet: search
		// The device list shows once the scan has found the band.
		assertTrue(Host.runUntil(() -> shows(R.id.custondialog_lv_device_list), 30000));
		Host.clickInDialog(R.id.custondialog_confirm_btn); // the band found
		// "0000" is the band's factory password, the one the reset test returns it to.
		typeInDialog(R.id.dialog_pwd_text, "0000");
		Host.clickInDialog(R.id.custondialog_confirm_btn);

		awaitMessage("Time, target and profile are set on the band. Sync again to read your steps.", 20000);
		// A first sync saves today as lastSyncTime, and saves the band's address, name and
		// password as the binding.
		assertEquals(Common.getNowDateStr(), sp("lastSyncTime"));
		assertEquals(band.address, sp("bindDeviceAddress"));
		assertEquals("NextOne Band", sp("bindDeviceName"));
		assertEquals("0000", sp("password"));
		assertTrue(ShadowToast.showedToast("Battery: 80%"));
		// The time command starts with the current year as a 16-bit value.
		assertEquals(Common.getCurrYearNum(), word(band.time, 0));
		// The target sits in bytes 3 and 4 of the target command.
		assertEquals(CommonTarget.getTarget(context()), word(band.target, 3));
		int age = Common.getCurrYearNum() - 1990;
		// The profile bytes as the app sends them: gender 0, height 160, weight 60, the age from
		// the profile's 1990 birth year, then 72.
		assertArrayEquals(new byte[] { 0, (byte) 160, 60, (byte) age, 72 }, band.profile);
		assertCommandsStayInTheApp();
	}

	@Test
	public void laterSyncReadsTheStepsSplitsThemOverDaysAndMergesThemIntoTheTable() {
		// A sync already done today makes this a later sync, which reads steps instead of setting
		// up the band.
		CommonUtils.putStrToSP(context(), "lastSyncTime", Common.getNowDateStr());
		DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyyMMdd");
		LocalDateTime now = LocalDateTime.now();
		SyncModel earlier = new SyncModel();
		earlier.setSyncDate(now.minusDays(1).format(day));
		earlier.setStep("700");
		earlier.setCalorie("20");
		earlier.setDistance("0.50");
		// A row already stored for yesterday. The sync must add to it, not replace it: 700 + 1500
		// = 2200.
		new DBUtil(context()).insertOneSync(earlier);
		Map<String, Integer> expected = new TreeMap<String, Integer>();
		expected.put(now.minusDays(1).format(day), 700);
		// Walks five minutes ago, one day ago and two days ago. merge sums the counts per date,
		// the same way the app's table must.
		LocalDateTime[] walks = { now.minusMinutes(5), now.minusDays(1), now.minusDays(2) };
		int[] counts = { 600, 1500, 2500 };
		for (int i = 0; i < walks.length; i++) {
			band.walk(walks[i], counts[i]);
			expected.merge(walks[i].format(day), counts[i], Integer::sum);
		}
		// Midnight three days back, so the 288 slots below cover that whole day.
		LocalDateTime threeDaysAgo = now.minusDays(3).toLocalDate().atStartOfDay();
		for (int slot = 0; slot < 288; slot++) { // 240 steps every 5 minutes: the payload's byte sum passes 65,535
			band.walk(threeDaysAgo.plusMinutes(slot * 5), 240);
		}
		// 240 * 288 = 69,120 steps on one day.
		expected.put(threeDaysAgo.format(day), 240 * 288);
		MainActivity main = launchBound();
		main.findViewById(R.id.topmenu_rightButton2).performClick();

		awaitMessage("Sync complete", 20000);
		DBUtil db = new DBUtil(context());
		for (Map.Entry<String, Integer> e : expected.entrySet()) {
			// The table keeps steps with thousands separators, so each expected sum is formatted
			// the same way.
			assertEquals(String.format("%1$,d", e.getValue()), db.getOneSyncByDate(e.getKey()).getStep());
		}
		// Today has no walk when five minutes ago fell on yesterday, and then home shows 0.
		Integer today = expected.get(Common.getNowDateStr());
		assertEquals(String.format("%1$,d", today == null ? 0 : today), text(main, R.id.homepage_step_text));
		main.findViewById(R.id.homepage_left_btn).performClick(); // yesterday, merged
		assertEquals(String.format("%1$,d", expected.get(now.minusDays(1).format(day))), text(main, R.id.homepage_step_text));

		// Closes the "Sync complete" dialog before the next sync.
		Host.clickInDialog(R.id.custondialog_confirm_btn);
		main.findViewById(R.id.topmenu_rightButton2).performClick(); // again: no new counts
		awaitMessage("Sync complete", 20000);
	}

	@Test
	public void sleepStartsOnTheBandAndIsSyncedHalfAnHourLater() {
		MainActivity main = launchBound();
		TestApp.openTab(main, R.id.leftmenu_ly_sleep);
		// Starting sleep sends a start command to the band and turns the button into the sync
		// action.
		main.findViewById(R.id.sleep_button_start).performClick();
		awaitMessage("Sleep monitoring started", 20000);
		assertTrue(band.sleepStarted);
		assertEquals("Sync sleep", text(main, R.id.sleep_button_start));

		// The night's raw samples that the band will return.
		band.sleep(0, 12, 9, 3, 1, 7, 2, 11, 4, 0);
		main.findViewById(R.id.sleep_button_start).performClick();
		// A sync before 30 minutes is refused with this toast, and nothing is read.
		assertEquals("Sleep can be synced 30 minutes after the start", ShadowToast.getTextOfLatestToast());
		// Advances the main looper's clock past the 30-minute wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		band.packetsBeforeLinkLoss = 1; // the band's link drops in the middle of its message
		ShadowToast.reset();
		main.findViewById(R.id.sleep_button_start).performClick();
		// A link that drops mid-message ends the sync with this toast.
		assertTrue(Host.runUntil(() -> ShadowToast.showedToast("Disconnected from the band"), 20000));
		band.sleepStarted = true; // the band records the night again
		band.sleep(0, 12, 9, 3, 1, 7, 2, 11, 4, 0);
		main.findViewById(R.id.sleep_button_start).performClick();

		awaitMessage("Sync complete", 20000);
		// A finished sync ends the sleep: the button goes back to start and lastStartSleepTime is
		// emptied.
		assertEquals("Start sleep", text(main, R.id.sleep_button_start));
		assertEquals("", sp("lastStartSleepTime"));
		assertEquals("-4,-4,55,25,55,55,55,55,25", sp("lastSleepData")); // the night's 10 samples, read whole
		String[] states = sp("lastSleepData").split(",");
		// Total sleep is the number of states times 30 minutes, in whole hours: 9 * 30 / 60 = 4.
		assertEquals(states.length * 30 / 60 + "", text(main, R.id.sleep_show11));
		// statesTime holds minutes: here the hours for state 1, and below the minutes left over
		// for state 0.
		assertEquals(CommonSleep.statesTime[1] / 60 + "", text(main, R.id.sleep_show21));
		assertEquals(CommonSleep.statesTime[0] % 60 + "", text(main, R.id.sleep_show32));

		// The chart is the first child of the sleep area.
		View chart = ((ViewGroup) main.findViewById(R.id.sleep_show_ly)).getChildAt(0);
		List<Integer> barColors = new ArrayList<Integer>();
		// Records the Paint colour of every drawRect(Rect, Paint) call in order. Other draw calls
		// are not recorded.
		chart.draw(new Canvas() {
			@Override
			public void drawRect(Rect r, Paint paint) {
				barColors.add(paint.getColor());
			}
		});
		List<Integer> stateColors = new ArrayList<Integer>();
		for (String state : states) { // one bar a half hour, the first one included
			// States 20, 25 and 55 each have their own colour, and any other state, such as -4, is
			// white.
			int color = "20".equals(state) ? R.color.sleep_20 : "25".equals(state) ? R.color.sleep_25 : "55".equals(state) ? R.color.sleep_55 : R.color.white;
			stateColors.add(context().getColor(color));
		}
		// One bar per state, in the same order.
		assertEquals(stateColors, barColors);

		main.findViewById(R.id.topmenu_rightButton).performClick(); // share: draws the chart
		Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
		// A chooser shows that the chart was drawn and the share was sent.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
	}

	@Test
	public void sleepSyncWithoutDataIsAnsweredAndEndsTheSleep() {
		MainActivity main = launchBound();
		TestApp.openTab(main, R.id.leftmenu_ly_sleep);
		main.findViewById(R.id.sleep_button_start).performClick();
		awaitMessage("Sleep monitoring started", 20000);
		// 31 minutes passes the 30-minute wait, with nothing recorded on the band.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		main.findViewById(R.id.sleep_button_start).performClick();

		// An empty answer still ends the sleep, as the next two asserts show.
		awaitMessage("The band has no sleep data", 20000);
		assertEquals("Start sleep", text(main, R.id.sleep_button_start));
		assertEquals("", sp("lastStartSleepTime"));

		// Closes the dialog and starts a second night.
		Host.clickInDialog(R.id.custondialog_confirm_btn);
		main.findViewById(R.id.sleep_button_start).performClick();
		awaitMessage("Sleep monitoring started", 20000);
		band.sleep(0, 0, 0, 0, 0, 0); // a night the sleep rules reject
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		main.findViewById(R.id.sleep_button_start).performClick();

		awaitMessage("The band has no sleep data", 20000);
		assertEquals("Start sleep", text(main, R.id.sleep_button_start));
		// A rejected night saves nothing, so lastSleepData was never written.
		assertNull(sp("lastSleepData"));
	}

	/** Tab 9, link: the band list is scanned for the full 10 seconds. */
	private void connectOnDevicePage(MainActivity main, String typedPassword) {
		TestApp.openTab(main, R.id.leftmenu_ly_device);
		main.findViewById(R.id.topmenu_rightButton).performClick();
		// Null when the saved password is used and no password box is expected.
		if (typedPassword != null) {
			assertTrue(Host.runUntil(() -> shows(R.id.dialog_pwd_text), 30000));
			typeInDialog(R.id.dialog_pwd_text, typedPassword);
			Host.clickInDialog(R.id.custondialog_confirm_btn);
		}
		awaitMessage("Connected to the band", 30000);
		Host.clickInDialog(R.id.custondialog_confirm_btn);
	}

	@Test
	public void connectSendsThePasswordTheUserTyped() {
		MainActivity main = launchBound();
		band.password = "1234";
		// An empty saved password makes the app ask for one.
		CommonUtils.putStrToSP(context(), "password", "");

		connectOnDevicePage(main, "1234");
		// The typed password is saved once the band accepts it.
		assertEquals("1234", sp("password"));
	}

	@Test
	public void renameTakesSevenToFifteenCharacters() {
		MainActivity main = launchBound();
		connectOnDevicePage(main, null);

		((EditText) main.findViewById(R.id.device_edittext)).setText("Band");
		// "Band" has 4 characters, below the minimum of 7, so only a toast follows.
		main.findViewById(R.id.device_btn1).performClick();
		assertEquals("The name must have 7 to 15 characters", ShadowToast.getTextOfLatestToast());
		((EditText) main.findViewById(R.id.device_edittext)).setText("Morning Band");
		// "Morning Band" has 12 characters, within 7 to 15.
		main.findViewById(R.id.device_btn1).performClick();

		awaitMessage("The band is renamed", 20000);
		assertEquals("Morning Band", band.name);
		// The new name also becomes the saved binding name.
		assertEquals("Morning Band", sp("bindDeviceName"));
	}

	@Test
	public void passwordChangeChecksOldNewAndConfirmation() {
		MainActivity main = launchBound();
		connectOnDevicePage(main, null);
		main.findViewById(R.id.device_btn2).performClick();

		// The checks run in order: the old password, then the new one against the old, then the
		// confirmation against the new.
		typeInDialog(R.id.dialog_change_pwd_old, "1111");
		Host.clickInDialog(R.id.custondialog_confirm_btn);
		assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast());
		typeInDialog(R.id.dialog_change_pwd_old, "0000");
		typeInDialog(R.id.dialog_change_pwd_new, "0000");
		Host.clickInDialog(R.id.custondialog_confirm_btn);
		assertEquals("The new password is the same as the old one", ShadowToast.getTextOfLatestToast());
		typeInDialog(R.id.dialog_change_pwd_new, "2468");
		typeInDialog(R.id.dialog_change_pwd_renew, "2460");
		Host.clickInDialog(R.id.custondialog_confirm_btn);
		assertEquals("The two new passwords differ", ShadowToast.getTextOfLatestToast());
		typeInDialog(R.id.dialog_change_pwd_renew, "2468");
		Host.clickInDialog(R.id.custondialog_confirm_btn);

		awaitMessage("The password is changed: connect again with the new one", 20000);
		assertEquals("2468", band.password);
		// The saved password is emptied, so the next connect asks for the new one.
		assertEquals("", sp("password"));
		assertCommandsStayInTheApp();
	}

	@Test
	public void resetClearsTheBindingThePasswordAndTodaysData() {
		MainActivity main = launchBound();
		// A password the app does not know, since reset must work without it.
		band.password = "4321";
		SyncModel today = new SyncModel();
		today.setSyncDate(Common.getNowDateStr());
		today.setStep("900");
		today.setCalorie("35");
		today.setDistance("0.65");
		// The reset must delete today's row.
		new DBUtil(context()).insertOneSync(today);
		TestApp.openTab(main, R.id.leftmenu_ly_device);
		main.findViewById(R.id.device_btn3).performClick();
		// Reset searches first and lists the bands it found.
		assertTrue(Host.runUntil(() -> shows(R.id.custondialog_lv_device_list), 30000));
		Host.clickInDialog(R.id.custondialog_confirm_btn);

		awaitMessage("The band is reset to its factory password", 20000);
		// The band is back to "0000", and the app keeps no binding or password.
		assertEquals("0000", band.password);
		assertEquals("", sp("bindDeviceAddress"));
		assertEquals("", sp("password"));
		assertNull(new DBUtil(context()).getOneSyncByDate(Common.getNowDateStr()));
	}

	@Test
	public void aSearchSoonAfterAnotherScansItsFullTime() {
		MainActivity main = launchBound();
		// The time the first search starts. Its scan runs for 10 seconds.
		long start = SystemClock.uptimeMillis();
		main.findViewById(R.id.topmenu_rightButton2).performClick(); // its search stops on the band
		awaitMessage("Time, target and profile are set on the band. Sync again to read your steps.", 9000);
		// The band leaves, so the second search finds nothing until after the first search's 10
		// seconds.
		band.leaveRange();
		TestApp.openTab(main, R.id.leftmenu_ly_device);
		main.findViewById(R.id.topmenu_rightButton).performClick(); // searches within the first 10 seconds
		// Moves time to 12 seconds after the first search began. The first search's timer has
		// fired by then, and the second search must still be scanning.
		Host.pass(start + 12000 - SystemClock.uptimeMillis()); // the first search's time is over, this one goes on
		// Coming back now, the band can only be found by the second search.
		band.comeIntoRange();

		awaitMessage("Connected to the band", 30000);
	}

	@Test
	public void aWrongPasswordClearsTheSavedOne() {
		MainActivity main = launchBound();
		// A password other than the saved one, so the band refuses it.
		band.password = "9999";
		main.findViewById(R.id.topmenu_rightButton2).performClick();

		awaitMessage("Wrong password", 20000);
		// A refused password is cleared, so the next connect asks for it.
		assertEquals("", sp("password"));
	}

	@Test
	public void noBandInRangeIsToldAfterTheScan() {
		// With no band in range, the scan runs out.
		band.leaveRange();
		TestApp.saveProfile(3);
		MainActivity main = Host.launch().get();
		main.findViewById(R.id.topmenu_rightButton2).performClick();
		Host.clickInDialog(R.id.custondialog_confirm_btn);

		Host.runUntil(() -> "No band found".equals(ShadowToast.getTextOfLatestToast()), 30000);
		assertEquals("No band found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWrongChecksumShowsTheReadFailDialog() {
		MainActivity main = launchBound();
		CommonUtils.putStrToSP(context(), "lastSyncTime", Common.getNowDateStr());
		main.findViewById(R.id.topmenu_rightButton2).performClick();
		// Waits until the profile has been written, so the sync has reached the stage that reads
		// steps.
		assertTrue(Host.runUntil(() -> band.profile != null, 20000));
		// a step message whose checksum field does not match its payload, as the service hands it on
		Intent garbled = new Intent(BluetoothLeService.ACTION_HOME_RECEIVER);
		garbled.putExtra(BluetoothLeService.ACTIVITY_ORDER, BluetoothLeService.ORDER_READ_CHARACTERISTIC_SUCCESS);
		garbled.putExtra(BluetoothLeService.ACTIVITY_DATA, "0107ea0c0f00040099001200340000000000");
		// Delivered as if from BluetoothLeService to the home page's receiver.
		context().sendBroadcast(garbled);

		awaitMessage("Reading from the band failed or was incomplete", 20000);
	}
}
