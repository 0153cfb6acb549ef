/*
 * Unit tests of the shared static helpers: the daily step target from the profile, the command
 * strings sent to the band, the date and week helpers, decoding of step and sleep messages, and
 * hex conversion. Most tests start from TestApp.saveProfile and then overwrite single preferences
 * through put, so each assertion depends on what was set earlier in the same method. Step decoding
 * needs Common.initCommondData to run first, and its results are read back through DBUtil. Sleep
 * decoding leaves its results in the static arrays CommonSleep.realState and statesTime.
 */
package com.mibevik.nextone;

import static com.mibevik.nextone.TestApp.context;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mibevik.nextone.common.Common;
import com.mibevik.nextone.common.CommonSleep;
import com.mibevik.nextone.common.CommonTarget;
import com.mibevik.nextone.common.CommonUtils;
import com.mibevik.nextone.db.DBUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The rules the jobs rest on: target, band commands, dates, step and sleep decoding, hex. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Overwrites one string preference in the shared preferences that the helpers read.
	 */
	private static void put(String key, String value) {
		CommonUtils.putStrToSP(context(), key, value);
	}

	@Test
	public void targetFollowsProfileAndStaysBetween3000And15000() {
		TestApp.saveProfile(0);
		put("weight", "60");
		assertEquals(6300, CommonTarget.getTarget(context())); // (60 - 54) * 1.1 * 200 + 5000, to 50
		put("roles_new", "1"); // a pending gender wins: (160 - 80) * 0.7 = 56
		assertEquals(5850, CommonTarget.getTarget(context()));
		put("roles_new", "");
		put("unit", "in");
		put("height", "63"); // 160 cm
		assertEquals(6300, CommonTarget.getTarget(context()));
		// Extreme weights are clamped: 150 gives 15000 and 20 gives 3000, the bounds in the test
		// name.
		put("weight", "150");
		assertEquals(15000, CommonTarget.getTarget(context()));
		put("weight", "20");
		assertEquals(3000, CommonTarget.getTarget(context()));
		// An empty strength returns -1 instead of a clamped value.
		put("strength", "");
		assertEquals(-1, CommonTarget.getTarget(context()));
	}

	@Test
	public void bandCommandsAreBuiltFromTheProfile() {
		Context c = context();
		TestApp.saveProfile(0);
		put("target", "8000");
		// initCommondData fills the static commondDatas array and returns true when the profile is
		// complete.
		assertTrue(Common.initCommondData(c));
		assertEquals("06,00", Common.commondDatas[0]);
		// A target of 8000 is 0x1f40, sent as the bytes 1f and 40 after 04,0,0.
		assertEquals("04,0,0,1f,40", Common.commondDatas[2]);
		// Computed the same way as the code under test, so the expectation holds in any year.
		String age = Integer.toHexString(Common.getCurrYearNum() - 1990);
		assertEquals("0,a0,3c," + age + ",48", Common.commondDatas[3]); // step width 45% of 160
		// The time command has seven fields, with the year split over the first two; joined and
		// read as hex, they give the current year.
		String[] time = Common.commondDatas[1].split(",");
		assertEquals(7, time.length);
		assertEquals(Common.getCurrYearNum(), Integer.parseInt(time[0] + time[1], 16));

		// Second build: a target of 3000 is 0x0bb8, sent as b,b8 without leading zeros. With
		// lastSyncTime set to now, the first command becomes 06,01.
		put("target", "3000");
		put("lastSyncTime", Common.getNowDateStr());
		put("unit", "in");
		put("height", "63");
		Common.initCommondData(c);
		assertEquals("06,01", Common.commondDatas[0]);
		assertEquals("04,0,0,b,b8", Common.commondDatas[2]);
		assertEquals("0,a0,3c," + age + ",48", Common.commondDatas[3]); // inches are sent as cm

		put("weight", "");
		assertFalse(Common.initCommondData(c));

		Calendar today = Calendar.getInstance();
		// The read command for day index 0 is 1,7 followed by the low byte of today's year, the
		// month and the day, all in unpadded hex. The month needs + 1 because Calendar months
		// start at 0.
		assertEquals("1,7," + Integer.toHexString(today.get(Calendar.YEAR) & 0xff) + ","
				+ Integer.toHexString(today.get(Calendar.MONTH) + 1) + "," + Integer.toHexString(today.get(Calendar.DAY_OF_MONTH)),
				Common.getCommendDataOfRead(0));
	}

	@Test
	public void targetCaloriesAreTheSameForCmAndInches() {
		TestApp.saveProfile(0);
		// The calorie target is linear in steps, since 1000 = 3 × 300 + 100, and it is the same
		// whether the height is stored in cm or in inches.
		double cm = Common.getTargetCalByStepTarget(context(), 1000);
		assertEquals(3 * Common.getTargetCalByStepTarget(context(), 300) + Common.getTargetCalByStepTarget(context(), 100), cm, 1e-9);
		put("unit", "in");
		put("height", "63");
		assertEquals(cm, Common.getTargetCalByStepTarget(context(), 1000), 1e-9);
	}

	@Test
	public void bandAnswersAreMatchedByPrefix() {
		// The result is matched by prefix, so bytes after the OK code are ignored; a code other
		// than OK or WRONG gives -1.
		assertEquals(Common.DEVICE_ID_OK, Common.getDeviceIdResult(Common.RESULT_CODE_OK + "00"));
		assertEquals(Common.DEVICE_ID_WRONG, Common.getDeviceIdResult(Common.RESULT_CODE_WRONG));
		assertEquals(-1, Common.getDeviceIdResult(Common.RESULT_CODE_NUMLIMIT));
	}

	@Test
	public void dateHelpers() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(day.format(c.getTime()), Common.getDayStrByIndex(1));
		// daysBetween is end minus start in whole days: from the 1st to the 10th of the month is
		// 9.
		assertEquals(9, Common.daysBetween("20260301", "20260310"));
		// The result is in seconds: 30 minutes is 1800.
		assertEquals(1800, Common.checkSleepStartTime("2026-03-10 22:00:00", "2026-03-10 22:30:00"));
		// Three samples after 22:00 end at 23:30, which means each sample covers 30 minutes.
		assertEquals("2026-03-10 23:30:00", CommonSleep.getSleepDataEndByDataSize("2026-03-10 22:00:00", 3));

		// A week is seven consecutive days starting on Sunday, and this week's slot for today's
		// weekday holds today's date.
		String[] lastWeek = Common.getWeekStrsByIndex(1);
		for (int i = 1; i < 7; i++) {
			assertEquals(1, Common.daysBetween(lastWeek[i - 1], lastWeek[i]));
		}
		c.setTime(Common.getDateByStr(lastWeek[0]));
		assertEquals(Calendar.SUNDAY, c.get(Calendar.DAY_OF_WEEK));
		String[] thisWeek = Common.getWeekStrsByIndex(0);
		assertEquals(Common.getNowDateStr(), thisWeek[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
	}

	/** A step message of the band: type 01, date, payload length, checksum (not read here), payload. */
	private static String stepMessage(String payload) {
		// payload.length() / 2 turns hex digits into the byte count the header carries; for
		// example, 14 digits give 0007.
		return "0107ea030a" + String.format("%04x", payload.length() / 2) + "0000" + payload;
	}

	private static Date at(String time) throws Exception {
		return new SimpleDateFormat("yyyyMMddHHmmss").parse(time);
	}

	@Test
	public void stepDataIsDecompressedAndMergedIntoTheSyncDay() throws Exception {
		TestApp.saveProfile(0);
		Common.initCommondData(context());
		// 18 steps, a run of 5 zero bytes (two empty samples and the high byte of the next), 52 steps
		String message = stepMessage("0012" + "00ffffffff0005" + "34");
		// Decoding merges into the day's existing row: 18 + 52 = 70 steps the first time, and the
		// same message again on that day gives 140.
		Common.suanfa(message, at("20260310080730"), context());
		DBUtil db = new DBUtil(context());
		assertEquals("70", db.getOneSyncByDate("20260310").getStep());
		assertEquals("0.05", db.getOneSyncByDate("20260310").getDistance()); // 70 steps of 72 cm
		Common.suanfa(message, at("20260310090000"), context());
		assertEquals("140", db.getOneSyncByDate("20260310").getStep());
		db.close();
	}

	@Test
	public void stepDataOfSeveralDaysIsSplitBackFromTheSyncTime() throws Exception {
		TestApp.saveProfile(0);
		Common.initCommondData(context());
		StringBuilder payload = new StringBuilder();
		// 500 samples of 10 steps each, 5000 steps that reach back over three days.
		for (int i = 0; i < 500; i++) {
			payload.append("000a"); // 10 steps in every 5 minutes
		}
		// 08:07:30 is 98 slots into the day: today the last 98, the day before 288, then 114
		Locale.setDefault(Locale.GERMANY); // groups with dots, decimals with commas: the merge reads the rows all the same
		try {
			// Decoding the same message twice doubles every day: today 98 × 20 = 1960, the day
			// before 288 × 20 = 5760, then 114 × 20 = 2280, and 98 + 288 + 114 = 500 samples.
			Common.suanfa(stepMessage(payload.toString()), at("20260310080730"), context());
			Common.suanfa(stepMessage(payload.toString()), at("20260310080730"), context());
		} finally {
			// The default locale is restored even if decoding throws, so later tests format
			// numbers with US grouping.
			Locale.setDefault(Locale.US);
		}
		DBUtil db = new DBUtil(context());
		assertEquals("1,960", db.getOneSyncByDate("20260310").getStep());
		assertEquals("5,760", db.getOneSyncByDate("20260309").getStep());
		// Distance is cut to two decimals: 5760 steps × 72 cm = 4.147 km is stored as 4.14.
		assertEquals("4.14", db.getOneSyncByDate("20260309").getDistance());
		assertEquals("2,280", db.getOneSyncByDate("20260308").getStep());
		// Only the three days the payload reaches get rows.
		assertEquals(3, db.getAllSync().size());
		db.close();
	}

	/** A sleep message: type 02, date, length, checksum, 2 bytes a sample. */
	private static String sleepMessage(int... samples) {
		StringBuilder payload = new StringBuilder();
		for (int s : samples) {
			payload.append(String.format("%04x", s));
		}
		// Each sample is two bytes, or four hex digits, so the header length is samples × 2.
		return "0207ea030a" + String.format("%04x", samples.length * 2) + "0000" + payload;
	}

	@Test
	public void sleepSamplesBecomeStatesAndTimes() {
		// suanfaSleep returns 1 on success and fills realState and statesTime.
		assertEquals(1, CommonSleep.suanfaSleep(sleepMessage(0, 12, 6, 2, 9, 3, 0)));
		// the leading 0 is dropped; the threshold is 32 / 6 * 2 / 3
		assertArrayEquals(new int[] { -4, 55, 25, 55, 55, 25 }, CommonSleep.realState);
		assertArrayEquals(new int[] { 34, 114, 32 }, CommonSleep.statesTime);
		// A failing call returns a negative code and leaves the static arrays as the earlier call
		// set them.
		assertEquals(-3, CommonSleep.suanfaSleep(sleepMessage(0, 0, 0))); // fewer than 2 samples left
		assertArrayEquals(new int[] { -4, 55, 25, 55, 55, 25 }, CommonSleep.realState); // kept
	}

	@Test
	public void hexHelpers() {
		// toHex accepts a decimal string or an int and writes lowercase hex without padding, and
		// fromHex reverses it: 8000 is 1f40.
		assertEquals("1f40", CommonUtils.toHex("8000"));
		assertEquals("ff", CommonUtils.toHex(255));
		assertEquals(8000, CommonUtils.fromHex("1f40"));
		assertEquals((byte) 0xfe, CommonUtils.fromHexToByte("fe"));
		// Each byte is padded to two digits and read as unsigned, so 0x0a stays 0a and (byte) 0xff
		// gives ff.
		assertEquals("0ad1ff", CommonUtils.bytesToHexString(new byte[] { 0x0a, (byte) 0xd1, (byte) 0xff }));
		// With no bound device address stored the tag is ,01; once an address is saved it is ,00.
		assertEquals(",01", CommonUtils.getFristBindTag(context()));
		put("bindDeviceAddress", "C8:0F:10:00:00:01");
		assertEquals(",00", CommonUtils.getFristBindTag(context()));
	}
}
