/*
 * Helpers the app tests share, all working through CommonUtils on the app's shared preferences or
 * on views of a running activity. saveProfile and bind write the keys that a finished first start
 * and a bound band leave behind, so a test can begin past those screens, while openTab and text
 * drive and read MainActivity.
 */
package com.mibevik.nextone;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.mibevik.nextone.activities.MainActivity;
import com.mibevik.nextone.common.Common;
import com.mibevik.nextone.common.CommonTarget;
import com.mibevik.nextone.common.CommonUtils;
import com.mibevik.nextone.stubs.Host;
import com.mibevik.nextone.stubs.StandInBand;

/** What the tests share: a saved profile, a bound band, the menu. */
class TestApp {

	static Context context() {
		return Host.app();
	}

	static String sp(String key) {
		return CommonUtils.getStrFromSP(context(), key);
	}

	/** A girl of 160 cm and 60 kg, born 1990, normal activity, who started daysAgo days ago. */
	static void saveProfile(int daysAgo) {
		Context c = context();
		CommonUtils.putStrToSP(c, "roles", "0");
		CommonUtils.putStrToSP(c, "strength", "2");
		CommonUtils.putStrToSP(c, "height", "160");
		CommonUtils.putStrToSP(c, "weight", "60");
		CommonUtils.putStrToSP(c, "birthYear", "1990");
		CommonUtils.putStrToSP(c, "unit", "cm");
		// The target is computed from the keys written just above, so it must come after them, and
		// it is stored twice: as a string under target and as an int under targetInt.
		int target = CommonTarget.getTarget(c);
		CommonUtils.putStrToSP(c, "target", "" + target);
		CommonUtils.putIntToSP(c, "targetInt", target);
		// daysAgo is passed straight to Common.getDayStrByIndex, and the string it returns is
		// saved unchanged.
		CommonUtils.putStrToSP(c, "firstStartTime", Common.getDayStrByIndex(daysAgo));
	}

	/** The band as an earlier sync left it bound, with its password saved. */
	static void bind(StandInBand band) {
		// These are copies of the band's current strings, so a test that later changes
		// band.password or band.name must call bind again.
		CommonUtils.putStrToSP(context(), "bindDeviceAddress", band.address);
		CommonUtils.putStrToSP(context(), "bindDeviceName", band.name);
		CommonUtils.putStrToSP(context(), "password", band.password);
	}

	/** Opens the left menu with the top-left button and picks an entry. */
	static void openTab(MainActivity main, int entryId) {
		// performClick runs each listener at once on the calling thread, so the menu has reacted
		// before the entry is clicked.
		main.findViewById(R.id.topmenu_leftButton).performClick();
		main.findViewById(entryId).performClick();
	}

	static String text(Activity activity, int id) {
		// The view with this id must be a TextView, or the cast throws.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
