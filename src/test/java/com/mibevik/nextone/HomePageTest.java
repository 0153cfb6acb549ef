/*
 * Robolectric tests of the home screen. Each test writes step, calorie and distance rows into the
 * sync table through DBUtil and sets the profile and preferences, then launches MainActivity
 * through Host and reads the shown texts. The rows are inserted before the launch so the first
 * screen already shows them. The day test moves backwards and forwards with the left and right
 * buttons and changes the unit preference part way through, so the later assertions depend on the
 * next redraw reading the unit again. The week test opens the day/week drop-down first, then
 * checks this week's and last week's totals.
 */
package com.mibevik.nextone;

import static com.mibevik.nextone.TestApp.context;
import static com.mibevik.nextone.TestApp.text;
import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;

import com.mibevik.nextone.activities.MainActivity;
import com.mibevik.nextone.common.Common;
import com.mibevik.nextone.common.CommonUtils;
import com.mibevik.nextone.db.DBUtil;
import com.mibevik.nextone.model.SyncModel;
import com.mibevik.nextone.stubs.Host;
import com.mibevik.nextone.view.MyWeekStepShowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J4 home day view and J5 week view, from rows of the sync table. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	/**
	 * Inserts one sync row for a yyyyMMdd date, the form the Common date helpers return, and opens
	 * and closes its own DBUtil for it. Step, calorie and distance stay strings, so a grouped
	 * value such as 2,200 is stored exactly as written.
	 */
	private static void row(String date, String step, String calorie, String distance) {
		SyncModel model = new SyncModel();
		model.setSyncDate(date);
		model.setStep(step);
		model.setCalorie(calorie);
		model.setDistance(distance);
		model.setData("");
		DBUtil db = new DBUtil(context());
		db.insertOneSync(model);
		db.close();
	}

	@Test
	public void dayViewShowsTodayAndEarlierDaysInKmOrMiles() {
		TestApp.saveProfile(2);
		// The percentage comes from this target: 7500 / 10000 = 75.
		CommonUtils.putIntToSP(context(), "targetInt", 10000);
		row(Common.getDayStrByIndex(0), "7500", "300", "5.40");
		row(Common.getDayStrByIndex(1), "2,200", "90", "1.58"); // a day of a multi-day sync
		MainActivity main = Host.launch().get();

		assertEquals("7,500", text(main, R.id.homepage_text_show2));
		assertEquals("7,500", text(main, R.id.homepage_step_text));
		assertEquals("300", text(main, R.id.homepage_heat_text));
		assertEquals("5.40", text(main, R.id.homepage_target_text));
		assertEquals("km", text(main, R.id.homepage_text6));
		assertEquals("75", text(main, R.id.homepage_precent_text));
		assertEquals("259 bowls of rice", text(main, R.id.homepage_text3)); // 300 / 1.16

		// Tapping the calorie block switches the large number at the top from steps to calories.
		main.findViewById(R.id.homepage_ly_heat).performClick();
		assertEquals("Calories", text(main, R.id.homepage_text_show1));
		assertEquals("300", text(main, R.id.homepage_text_show2));

		// The unit changes only after launch, so the next left press redraws yesterday in miles:
		// 1.58 km × 0.621 ≈ 0.98.
		CommonUtils.putStrToSP(context(), "unit", "in");
		main.findViewById(R.id.homepage_left_btn).performClick();
		assertEquals("2,200", text(main, R.id.homepage_step_text));
		assertEquals("0.98", text(main, R.id.homepage_target_text)); // 1.58 km
		assertEquals("mi", text(main, R.id.homepage_text6));
		main.findViewById(R.id.homepage_left_btn).performClick();
		// Two days back has no row, so the day shows 0 steps.
		assertEquals("0", text(main, R.id.homepage_step_text));
		main.findViewById(R.id.homepage_left_btn).performClick(); // before the first start
		// The third press would go past the earliest day allowed, so the view stays two days back
		// and only a toast appears.
		assertEquals("No earlier data", ShadowToast.getTextOfLatestToast());
		// Two right presses bring the view back to today only because the refused press did not
		// move it: from two days back, 2 − 2 = 0.
		main.findViewById(R.id.homepage_right_btn).performClick();
		main.findViewById(R.id.homepage_right_btn).performClick();
		assertEquals("Today", text(main, R.id.topmenu_title));
		assertEquals("7,500", text(main, R.id.homepage_step_text));
	}

	@Test
	public void weekViewTotalsStepsAndCaloriesOfTheWeek() {
		TestApp.saveProfile(14);
		// Index 0 is the current week and 1 the week before, each as seven dates starting on
		// Sunday. A slot later than today can be an empty string, which is the case the check
		// below handles when today is Sunday.
		String[] thisWeek = Common.getWeekStrsByIndex(0);
		String[] lastWeek = Common.getWeekStrsByIndex(1);
		row(thisWeek[0], "1,234", "50", "0.90");
		if (!"".equals(thisWeek[1])) {
			row(thisWeek[1], "800", "30", "0.60");
		}
		row(lastWeek[3], "12,000", "464", "8.60");
		row(lastWeek[4], "3000", "116", "2.10");
		MainActivity main = Host.launch().get();

		main.findViewById(R.id.topmenu_title).performClick(); // the day / week drop-down
		main.findViewById(R.id.homepage_choose_week_ly).performClick();
		boolean twoDays = !"".equals(thisWeek[1]);
		// Week totals are shown without grouping and are added from the stored strings even though
		// one of them contains a comma: 1,234 + 800 = 2034.
		assertEquals(twoDays ? "2034" : "1234", text(main, R.id.homepage_step_text));
		assertEquals(twoDays ? "80" : "50", text(main, R.id.homepage_heat_text));

		// One press moves to last week: 12,000 + 3000 = 15000 steps and 464 + 116 = 580 calories,
		// and 580 / 1.16 = 500 bowls.
		main.findViewById(R.id.homepage_left_btn).performClick();
		assertEquals("15000", text(main, R.id.homepage_step_text));
		assertEquals("580", text(main, R.id.homepage_heat_text));
		assertEquals("500 bowls of rice", text(main, R.id.homepage_text3));

		main.findViewById(R.id.homepage_ly_heat).performClick();
		assertEquals("580", text(main, R.id.homepage_text_show2));
		// Drawing a view that has no values must not throw; the test passes simply by returning.
		new MyWeekStepShowView(main, null).draw(new Canvas()); // as a layout builds it: no values yet
	}
}
