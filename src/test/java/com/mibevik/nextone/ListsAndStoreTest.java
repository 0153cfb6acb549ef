/*
 * Robolectric tests of the three list adapters and of DBUtil's tables. The adapter test feeds
 * model lists in through setDataSource and builds each row with getView into a throwaway
 * FrameLayout. It then checks texts, images and the own-row marker, including the marker on a
 * recycled view. The store tests go through DBUtil only. They cover the sync table's one-row-a-day
 * lookups and its date-bounded deletes, friends read unsorted or ranked by steps as numbers,
 * whole-table deletes for groups and messages, and the device and device-status tables, where a
 * new status insert replaces the earlier row.
 */
package com.mibevik.nextone;

import static com.mibevik.nextone.TestApp.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibevik.nextone.adapter.ItemFriendListAdapter;
import com.mibevik.nextone.adapter.ItemMessageListAdapter;
import com.mibevik.nextone.adapter.ItemRankingListAdapter;
import com.mibevik.nextone.db.DBUtil;
import com.mibevik.nextone.model.FriendModel;
import com.mibevik.nextone.model.GroupModel;
import com.mibevik.nextone.model.MessageModel;
import com.mibevik.nextone.model.SyncModel;
import com.mibevik.nextone.model.TempDevices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** J14: the list adapters and the local store. */
@RunWith(RobolectricTestRunner.class)
public class ListsAndStoreTest {

	/**
	 * Sets only the four fields the adapters and tables read here. Url is a picture location used
	 * by the friend list; image is a drawable id in string form used by the ranking list.
	 */
	private static FriendModel friend(String name, String step, String url, String image) {
		FriendModel f = new FriendModel();
		f.setName(name);
		f.setStep(step);
		f.setUrl(url);
		f.setImage(image);
		return f;
	}

	/**
	 * Passing null as convertView forces the adapter to inflate a new row instead of reusing one.
	 */
	private static View row(BaseAdapter adapter, int position) {
		return adapter.getView(position, null, new FrameLayout(context()));
	}

	/**
	 * Casts without a check, so an id that does not belong to a TextView fails the test with a
	 * ClassCastException.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void adaptersTurnModelsIntoRows() throws Exception {
		// A real 4 by 4 PNG in the app's files directory gives the first friend a file URI that
		// can be decoded, while the second friend's URI points at no file.
		File picture = new File(context().getFilesDir(), "ann.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The ranking and message adapters take their image as a drawable resource id written as a
		// decimal string.
		String icon = "" + R.drawable.default_user_icon;

		ItemFriendListAdapter friends = new ItemFriendListAdapter(context());
		friends.setDataSource(Arrays.asList(friend("Ann", "4,200", picture.toURI().toString(), null),
				friend("Bob", "900", "file:///no/such/picture.png", null)));
		assertEquals(2, friends.getCount());
		View ann = row(friends, 0);
		assertEquals("Ann", text(ann, R.id.listitem_friends_name));
		assertEquals("4,200", text(ann, R.id.listitem_friends_step));
		// A readable picture ends up as a bitmap in the row's image view. An unreadable one still
		// leaves a BitmapDrawable in the row, but one with no bitmap.
		assertNotNull(((BitmapDrawable) ((ImageView) ann.findViewById(R.id.listitem_friends_image)).getDrawable()).getBitmap());
		assertNull(((BitmapDrawable) ((ImageView) row(friends, 1).findViewById(R.id.listitem_friends_image)).getDrawable()).getBitmap());

		ItemRankingListAdapter ranking = new ItemRankingListAdapter(context());
		// The second entry's name is the one whose row shows the own-user marker checked below.
		ranking.setDataSource(Arrays.asList(friend("Ann", "9000", null, icon), friend("sampleuser", "8000", null, icon)));
		View first = row(ranking, 0);
		View second = row(ranking, 1);
		// Ranks count from 1 by list position.
		assertEquals("1", text(first, R.id.listitem_ranking_rank));
		assertEquals("2", text(second, R.id.listitem_ranking_rank));
		assertEquals("9000", text(first, R.id.listitem_ranking_step));
		assertEquals(View.GONE, first.findViewById(R.id.listitem_ranking_me).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.listitem_ranking_me).getVisibility());
		// Reusing the marked row for the first entry checks that getView hides the marker again,
		// instead of keeping the visibility the recycled view already had.
		View recycled = ranking.getView(0, second, new FrameLayout(context())); // Ann in the marked row
		assertEquals(View.GONE, recycled.findViewById(R.id.listitem_ranking_me).getVisibility());
		assertNotNull(first.findViewById(R.id.listitem_ranking_image).getBackground());

		MessageModel message = new MessageModel();
		message.setTitle("Goal reached");
		message.setContent("10,000 steps today");
		message.setImage(icon);
		ItemMessageListAdapter messages = new ItemMessageListAdapter(context());
		messages.setDataSource(Arrays.asList(message));
		View m = row(messages, 0);
		assertEquals("Goal reached", text(m, R.id.listitem_message_title));
		assertEquals("10,000 steps today", text(m, R.id.listitem_message_content));
		assertNotNull(m.findViewById(R.id.listitem_message_image).getBackground());
		// A null data source counts as an empty list.
		messages.setDataSource(null);
		assertEquals(0, messages.getCount());
	}

	/**
	 * A sync row with only the date and step set; the other fields stay unset.
	 */
	private static SyncModel day(String date, String step) {
		SyncModel s = new SyncModel();
		s.setSyncDate(date);
		s.setStep(step);
		return s;
	}

	@Test
	public void syncTableKeepsOneRowADayAndDropsFutureAndOldDays() {
		DBUtil db = new DBUtil(context());
		db.insertSyncList(new ArrayList<SyncModel>(Arrays.asList(day("20260301", "10"), day("20260305", "50"),
				day("20260310", "100"), day("20260320", "200"))));
		assertEquals("50", db.getOneSyncByDate("20260305").getStep());
		assertNull(db.getOneSyncByDate("20260306"));
		// getAllSync returns the newest date first, so the latest of the four rows comes back at
		// index 0.
		assertEquals("20260320", db.getAllSync().get(0).getSyncDate());

		// With the four dates in order d1 to d4, deleteFutureSyncData(d3) removes only d4 and
		// deleteOldSyncData(d2) removes only d1. Both bounds are exclusive, which is why d3 needs
		// its own delete and only d2 is left.
		db.deleteFutureSyncData("20260310");
		db.deleteOldSyncData("20260305");
		db.deleteOneSyncDataByDate("20260310");
		assertEquals(1, db.getAllSync().size());
		assertEquals("20260305", db.getAllSync().get(0).getSyncDate());
		db.close();
	}

	@Test
	public void friendGroupMessageAndDeviceTables() {
		DBUtil db = new DBUtil(context());
		db.insertFriendList(new ArrayList<FriendModel>(Arrays.asList(friend("Ann", "900", "a", null), friend("Bob", "1000", "b", null),
				friend("Cid", "80", "c", null))));
		assertEquals("Ann", db.getAllFriend(false).get(0).getName());
		ArrayList<String> ranked = new ArrayList<String>();
		// Ranked reading compares step counts as numbers: 1000, then 900, then 80. A string
		// comparison would have put 900 first.
		for (FriendModel f : db.getAllFriend(true)) {
			ranked.add(f.getName());
		}
		assertEquals(Arrays.asList("Bob", "Ann", "Cid"), ranked); // most steps first, as numbers
		db.deleteAllFriend();
		assertEquals(0, db.getAllFriend(false).size());

		GroupModel group = new GroupModel();
		group.setName("Walkers");
		group.setSummary("every morning");
		db.insertGroupList(new ArrayList<GroupModel>(Arrays.asList(group)));
		assertEquals("every morning", db.getAllGroup().get(0).getSummary());
		db.deleteAllGroup();
		assertEquals(0, db.getAllGroup().size());

		MessageModel message = new MessageModel();
		message.setTitle("Hi");
		db.insertMessageList(new ArrayList<MessageModel>(Arrays.asList(message)));
		assertEquals("Hi", db.getAllMessage().get(0).getTitle());
		db.deleteAllMessage();
		assertEquals(0, db.getAllMessage().size());

		TempDevices device = new TempDevices();
		device.setDevicesAddress("C8:0F:10:00:00:01");
		device.setDeviceName("NextOne Band");
		db.insertDeviceData(device);
		// Renaming returns the number of changed rows, 1 for the single stored device.
		assertEquals(1, db.alertDeviceNameByDeviceAddress("Morning Band", "C8:0F:10:00:00:01"));
		assertEquals("Morning Band", db.getDeviceByDeviceAddress("C8:0F:10:00:00:01").getDeviceName());
		// An unknown address yields a TempDevices with no address rather than null, which is why
		// the field can be read here.
		assertNull(db.getDeviceByDeviceAddress("00:00:00:00:00:00").getDevicesAddress());
		assertEquals(1, db.getAllDevicesFromDB().size());

		db.insertDeviceStatus("C8:0F:10:00:00:01", 1);
		db.insertDeviceStatus("C8:0F:10:00:00:02", 0); // replaces the first
		// Only the second status, inserted with 0, is left, so the query with 1 returns no rows.
		Cursor nearby = db.getDeviceForNearby(1);
		assertEquals(0, nearby.getCount());
		nearby.close();
		Cursor status = db.getDeviceStatus();
		status.moveToFirst();
		// The status row holds the address in column 1.
		assertEquals("C8:0F:10:00:00:02", status.getString(1));
		status.close();
		db.close();
	}
}
