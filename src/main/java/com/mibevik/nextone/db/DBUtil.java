/*
 * Wraps one writable SQLite database and maps rows of its sync, friend, group, message, device and
 * device-state tables to and from model objects. The constructor opens the database through
 * MySQLiteOpenHelper at schema version 13. Every query and write then goes through that one
 * database field, so calls made after close() fail. Each reader runs a query, copies every row's
 * columns into a new model with cursor getString, and closes its cursor, except the two
 * device-state queries, which return theirs. The delete-all methods clear a whole table, so
 * calling one before the matching list insert replaces that table's contents.
 */
package com.mibevik.nextone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mibevik.nextone.common.Common;
import com.mibevik.nextone.model.FriendModel;
import com.mibevik.nextone.model.GroupModel;
import com.mibevik.nextone.model.MessageModel;
import com.mibevik.nextone.model.SyncModel;
import com.mibevik.nextone.model.TempDevices;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the database open from construction until close(), so one instance serves many calls
 * without reopening.
 */
public class DBUtil {

	/**
	 * Owns the connection; closing it in close() also releases the database it handed out.
	 */
	MySQLiteOpenHelper mySQLiteOpenHelper;
	/**
	 * Shared handle used by every method below, obtained once in the constructor.
	 */
	SQLiteDatabase sqLiteDatabase;

	public DBUtil(Context context) {
		mySQLiteOpenHelper = new MySQLiteOpenHelper(context,
				MySQLiteOpenHelper.DATABASE_NAME, 13);
		// Opens or creates the database here rather than lazily, so any create or upgrade work in
		// the helper runs during construction and can throw from it.
		sqLiteDatabase = mySQLiteOpenHelper.getWritableDatabase();
	}

	public void close() {
		mySQLiteOpenHelper.close();
		// The handle may already be closed by the helper's close just above, so it is checked
		// before closing again.
		if (sqLiteDatabase.isOpen()) {
			sqLiteDatabase.close();
		}
	}

	// 删除某条同步数据
	public void deleteOneSyncDataByDate(String date) {
		// Removes every row whose sync date equals the argument, so duplicates stored under one
		// date all go at once.
		sqLiteDatabase.delete(MySQLiteOpenHelper.TABLE_SYNC_NAME,
				MySQLiteOpenHelper.COLUMN_SYNC_syncDate + " = ?",
				new String[] { date });
	}

	// 删除未来同步数据
	public void deleteFutureSyncData(String date) {
		// The argument is bound as a string, so "later" means whatever SQLite's comparison of the
		// stored value with that string gives.
		sqLiteDatabase.delete(MySQLiteOpenHelper.TABLE_SYNC_NAME,
				MySQLiteOpenHelper.COLUMN_SYNC_syncDate + " > ?",
				new String[] { date });
	}

	// 删除过去同步数据
	public void deleteOldSyncData(String date) {
		// Mirror of deleteFutureSyncData: rows comparing lower than the argument are removed and
		// the row equal to it is kept.
		sqLiteDatabase.delete(MySQLiteOpenHelper.TABLE_SYNC_NAME,
				MySQLiteOpenHelper.COLUMN_SYNC_syncDate + " < ?",
				new String[] { date });
	}

	// 获取一个Sync
	public SyncModel getOneSyncByDate(String date) {
		// Stays null when no row matches, so callers must check for null.
		SyncModel syncModel = null;
		Log.d(Common.Tag, "获getOneSyncByDate");
		String sqlString = "select * from "
				+ MySQLiteOpenHelper.TABLE_SYNC_NAME + " where "
				+ MySQLiteOpenHelper.COLUMN_SYNC_syncDate + " = ?";
		System.out.println("sqlString ：" + sqlString);
		Cursor cursor = sqLiteDatabase.rawQuery(sqlString, new String[] { date });
		// If several rows share the date, each pass builds a fresh model and the one from the last
		// row read is returned.
		while (cursor.moveToNext()) {
			syncModel = new SyncModel();
			syncModel
					.setData(cursor.getString(cursor
							.getColumnIndex(MySQLiteOpenHelper.COLUMN_SYNC_data)));
			syncModel
					.setSyncDate(cursor.getString(cursor
							.getColumnIndex(MySQLiteOpenHelper.COLUMN_SYNC_syncDate)));
			syncModel
					.setStep(cursor.getString(cursor
							.getColumnIndex(MySQLiteOpenHelper.COLUMN_SYNC_step)));
			syncModel
					.setCalorie(cursor
							.getString(cursor
									.getColumnIndex(MySQLiteOpenHelper.COLUMN_SYNC_calorie)));
			syncModel
					.setDistance(cursor
							.getString(cursor
									.getColumnIndex(MySQLiteOpenHelper.COLUMN_SYNC_distance)));
		}
		cursor.close();
		return syncModel;
	}

	// 获取所有的SYNC
	public ArrayList<SyncModel> getAllSync() {
		ArrayList<SyncModel> syncModelList = new ArrayList<SyncModel>();
		SyncModel syncModel = null;
		Log.d(Common.Tag, "获取所有数据getAllSync");
		String sqlString = "select * from "
				+ MySQLiteOpenHelper.TABLE_SYNC_NAME + " order by "
				+ MySQLiteOpenHelper.COLUMN_SYNC_syncDate + " desc";
		Cursor cursor = sqLiteDatabase.rawQuery(sqlString, null);
		while (cursor.moveToNext()) {
			syncModel = new SyncModel();
			syncModel
					.setData(cursor.getString(cursor
							.getColumnIndex(MySQLiteOpenHelper.COLUMN_SYNC_data)));
			syncModel
					.setSyncDate(cursor.getString(cursor
							.getColumnIndex(MySQLiteOpenHelper.COLUMN_SYNC_syncDate)));
			syncModel
					.setStep(cursor.getString(cursor
							.getColumnIndex(MySQLiteOpenHelper.COLUMN_SYNC_step)));
			syncModel
					.setCalorie(cursor
							.getString(cursor
									.getColumnIndex(MySQLiteOpenHelper.COLUMN_SYNC_calorie)));
			syncModel
					.setDistance(cursor
							.getString(cursor
									.getColumnIndex(MySQLiteOpenHelper.COLUMN_SYNC_distance)));
			syncModelList.add(syncModel);
		}
		cursor.close();
		// Empty list, not null, when the table has no rows.
		return syncModelList;
	}

	// 插入一条新数据
	public void insertOneSync(SyncModel syncModel) {
		Log.d(Common.Tag, "插入新数据");
		ContentValues values = new ContentValues();
		values.put(MySQLiteOpenHelper.COLUMN_SYNC_data, syncModel.getData());
		values.put(MySQLiteOpenHelper.COLUMN_SYNC_syncDate,
				syncModel.getSyncDate());
		values.put(MySQLiteOpenHelper.COLUMN_SYNC_step, syncModel.getStep());
		values.put(MySQLiteOpenHelper.COLUMN_SYNC_calorie, syncModel.getCalorie());
		values.put(MySQLiteOpenHelper.COLUMN_SYNC_distance,
				syncModel.getDistance());
		// insertOrThrow raises an SQLException on a failed insert instead of returning -1.
		sqLiteDatabase.insertOrThrow(MySQLiteOpenHelper.TABLE_SYNC_NAME, null,
				values);
	}

	// 插入新表list
	public void insertSyncList(ArrayList<SyncModel> syncModelList) {
		Log.d(Common.Tag, "插入新数据，insertFriendList条数：" + syncModelList.size());
		// No transaction wraps the loop, so if one insert throws, rows already inserted stay in
		// the table and the rest are not attempted.
		for (SyncModel syncModel : syncModelList) {
			ContentValues values = new ContentValues();
			values.put(MySQLiteOpenHelper.COLUMN_SYNC_data, syncModel.getData());
			values.put(MySQLiteOpenHelper.COLUMN_SYNC_syncDate,
					syncModel.getSyncDate());
			values.put(MySQLiteOpenHelper.COLUMN_SYNC_step, syncModel.getStep());
			values.put(MySQLiteOpenHelper.COLUMN_SYNC_calorie,
					syncModel.getCalorie());
			values.put(MySQLiteOpenHelper.COLUMN_SYNC_distance,
					syncModel.getDistance());
			sqLiteDatabase.insertOrThrow(MySQLiteOpenHelper.TABLE_SYNC_NAME,
					null, values);
		}
	}

	// 删除所有的好友
	public void deleteAllFriend() {
		// Null where clause and args delete every friend row.
		sqLiteDatabase.delete(MySQLiteOpenHelper.TABLE_FRIEND_NAME, null, null);
	}

	// 获取所有数据
	public ArrayList<FriendModel> getAllFriend(boolean isRank) {
		ArrayList<FriendModel> friendModelList = new ArrayList<FriendModel>();
		FriendModel friendModel = null;
		Log.d(Common.Tag, "获取所有数据");
		Cursor cursor = null;
		// isRank orders by steps as numbers. Step is read back with getString, so without the cast
		// "900" would sort above "1200" as text; cast to integer, 1200 comes first.
		if (isRank) {
			String sqlString = "select * from "
					+ MySQLiteOpenHelper.TABLE_FRIEND_NAME + " order by cast("
					+ MySQLiteOpenHelper.COLUMN_FRIEND_step + " as integer) desc";
			cursor = sqLiteDatabase.rawQuery(sqlString, new String[] {});
		} else {
			// Without isRank no order by is given, so row order is whatever SQLite returns.
			String sqlString = "select * from "
					+ MySQLiteOpenHelper.TABLE_FRIEND_NAME;
			cursor = sqLiteDatabase.rawQuery(sqlString, new String[] {});
		}
		while (cursor.moveToNext()) {
			friendModel = new FriendModel();
			friendModel.setName(cursor.getString(cursor
					.getColumnIndex(MySQLiteOpenHelper.COLUMN_FRIEND_name)));
			friendModel.setUrl(cursor.getString(cursor
					.getColumnIndex(MySQLiteOpenHelper.COLUMN_FRIEND_url)));
			friendModel.setStep(cursor.getString(cursor
					.getColumnIndex(MySQLiteOpenHelper.COLUMN_FRIEND_step)));
			friendModelList.add(friendModel);
		}
		cursor.close();
		return friendModelList;
	}

	// 插入新表list
	public void insertFriendList(ArrayList<FriendModel> friendModelList) {
		Log.d(Common.Tag, "插入新数据，insertFriendList条数："
				+ friendModelList.size());
		// Each friend becomes its own insertOrThrow with no transaction, so a failure partway
		// leaves the earlier friends stored.
		for (FriendModel friendModel : friendModelList) {
			ContentValues values = new ContentValues();
			values.put(MySQLiteOpenHelper.COLUMN_FRIEND_name,
					friendModel.getName());
			values.put(MySQLiteOpenHelper.COLUMN_FRIEND_step,
					friendModel.getStep());
			values.put(MySQLiteOpenHelper.COLUMN_FRIEND_url,
					friendModel.getUrl());
			sqLiteDatabase.insertOrThrow(MySQLiteOpenHelper.TABLE_FRIEND_NAME,
					null, values);
		}
	}

	// 删除所有的群组
	public void deleteAllGroup() {
		// Clears the whole group table; pair with insertGroupList to replace its contents.
		sqLiteDatabase.delete(MySQLiteOpenHelper.TABLE_GROUP_NAME, null, null);
	}

	// 获取所有数据
	public ArrayList<GroupModel> getAllGroup() {
		ArrayList<GroupModel> groupModelList = new ArrayList<GroupModel>();
		GroupModel groupModel = null;
		Log.d(Common.Tag, "获取所有数据");
		String sqlString = "select * from "
				+ MySQLiteOpenHelper.TABLE_GROUP_NAME;
		Cursor cursor = sqLiteDatabase.rawQuery(sqlString, new String[] {});
		while (cursor.moveToNext()) {
			groupModel = new GroupModel();
			groupModel.setName(cursor.getString(cursor
					.getColumnIndex(MySQLiteOpenHelper.COLUMN_GROUP_name)));
			groupModel.setImage(cursor.getString(cursor
					.getColumnIndex(MySQLiteOpenHelper.COLUMN_GROUP_image)));
			groupModel.setSummary(cursor.getString(cursor
					.getColumnIndex(MySQLiteOpenHelper.COLUMN_GROUP_summary)));
			groupModelList.add(groupModel);
		}
		cursor.close();
		return groupModelList;
	}

	// 插入新表list
	public void insertGroupList(ArrayList<GroupModel> groupModelList) {
		Log.d(Common.Tag, "插入新数据，insertGroupList条数：" + groupModelList.size());
		// Same one-row-per-item pattern as the friend list, with the same partial result if an
		// insert throws.
		for (GroupModel groupModel : groupModelList) {
			ContentValues values = new ContentValues();
			values.put(MySQLiteOpenHelper.COLUMN_GROUP_name,
					groupModel.getName());
			values.put(MySQLiteOpenHelper.COLUMN_GROUP_image,
					groupModel.getImage());
			values.put(MySQLiteOpenHelper.COLUMN_GROUP_summary,
					groupModel.getSummary());
			sqLiteDatabase.insertOrThrow(MySQLiteOpenHelper.TABLE_GROUP_NAME,
					null, values);
		}
	}

	// 删除所有消息
	public void deleteAllMessage() {
		// Clears every message row.
		sqLiteDatabase.delete(MySQLiteOpenHelper.TABLE_MESSAGE_NAME, null, null);
	}

	// 获取所有数据
	public ArrayList<MessageModel> getAllMessage() {
		ArrayList<MessageModel> messageModelList = new ArrayList<MessageModel>();
		MessageModel messageModel = null;
		Log.d(Common.Tag, "获取所有数据");
		String sqlString = "select * from "
				+ MySQLiteOpenHelper.TABLE_MESSAGE_NAME;
		Cursor cursor = sqLiteDatabase.rawQuery(sqlString, new String[] {});
		while (cursor.moveToNext()) {
			messageModel = new MessageModel();
			messageModel.setTitle(cursor.getString(cursor
					.getColumnIndex(MySQLiteOpenHelper.COLUMN_MESSAGE_title)));
			messageModel.setImage(cursor.getString(cursor
					.getColumnIndex(MySQLiteOpenHelper.COLUMN_MESSAGE_image)));
			messageModel
					.setContent(cursor.getString(cursor
							.getColumnIndex(MySQLiteOpenHelper.COLUMN_MESSAGE_content)));
			messageModelList.add(messageModel);
		}
		cursor.close();
		return messageModelList;
	}

	// 插入新表list
	public void insertMessageList(ArrayList<MessageModel> messageModelList) {
		Log.d(Common.Tag, "插入新数据，insertMessageList条数："
				+ messageModelList.size());
		// Inserts messages in list order, and a thrown insert stops the loop after the rows
		// already written.
		for (MessageModel messageModel : messageModelList) {
			ContentValues values = new ContentValues();
			values.put(MySQLiteOpenHelper.COLUMN_MESSAGE_title,
					messageModel.getTitle());
			values.put(MySQLiteOpenHelper.COLUMN_MESSAGE_image,
					messageModel.getImage());
			values.put(MySQLiteOpenHelper.COLUMN_MESSAGE_content,
					messageModel.getContent());
			sqLiteDatabase.insertOrThrow(MySQLiteOpenHelper.TABLE_MESSAGE_NAME,
					null, values);
		}
	}

	/**
	 * 插入设备信息到数据库
	 * 
	 * @param devices
	 *            TempDevices对象
	 */
	public void insertDeviceData(TempDevices devices) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteOpenHelper.COLUMN_DEVICES_NAME, devices.getDeviceName());
		values.put(MySQLiteOpenHelper.COLUMN_DEVICES_ADDRESS, devices.getDevicesAddress());
		// No check for an existing address is made here, so the same device can be stored more
		// than once unless the table definition prevents it.
		sqLiteDatabase.insertOrThrow(MySQLiteOpenHelper.TABLE_DEVICES_NAME,
				null, values);
		Log.d(Common.Tag, "插入新数据");
	}

	/**
	 * 查询数据库获取设备信息
	 * 
	 * @return 返回List<TempDevices>
	 */
	public List<TempDevices> getAllDevicesFromDB() {
		String sql = "select * from " + MySQLiteOpenHelper.TABLE_DEVICES_NAME;
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] {});
		// Empty list when no devices are stored.
		List<TempDevices> listDevices = new ArrayList<TempDevices>();
		TempDevices devices = null;
		while (cursor.moveToNext()) {
			devices = new TempDevices();
			devices.setDeviceName(cursor.getString(cursor.getColumnIndex(
					MySQLiteOpenHelper.COLUMN_DEVICES_NAME)));
			devices.setDevicesAddress(cursor.getString(cursor.getColumnIndex(
					MySQLiteOpenHelper.COLUMN_DEVICES_ADDRESS)));
			listDevices.add(devices);
		}
		cursor.close();
		Log.d(Common.Tag, "获取所有数据");
		return listDevices;
	}

	/**
	 * 通过设备地址修改设备名称
	 * 
	 * @param deviceName
	 *            设备名称
	 * @param deviceAddress
	 *            设备地址
	 * @return 受影响的行数
	 */
	public int alertDeviceNameByDeviceAddress(String deviceName, String deviceAddress) {
		Log.d(Common.Tag, "修改数据");
		ContentValues values = new ContentValues();
		values.put(MySQLiteOpenHelper.COLUMN_DEVICES_NAME, deviceName);
		// Every row with this address is renamed; the returned count is 0 when no row matches.
		String whereClause = MySQLiteOpenHelper.COLUMN_DEVICES_ADDRESS + "=?";
		return sqLiteDatabase.update(MySQLiteOpenHelper.TABLE_DEVICES_NAME, values, whereClause,
				new String[] { deviceAddress });
	}

	/**
	 * 通过deviceAddress在数据库中获得TempDevices
	 * 
	 * @param deviceAddress
	 *            设备地址
	 * @return 返回TempDevices
	 */
	public TempDevices getDeviceByDeviceAddress(String deviceAddress) {
		String sql = "select * from " + MySQLiteOpenHelper.TABLE_DEVICES_NAME
				+ " where " + MySQLiteOpenHelper.COLUMN_DEVICES_ADDRESS + " =?";
		// Created before the query, so a non-matching address returns an empty TempDevices rather
		// than null, and the last matching row wins when there are several.
		TempDevices devices = new TempDevices();
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { deviceAddress });
		while (cursor.moveToNext()) {
			devices.setDeviceName(cursor.getString(cursor.getColumnIndex(
					MySQLiteOpenHelper.COLUMN_DEVICES_NAME)));
			devices.setDevicesAddress(cursor.getString(cursor.getColumnIndex(
					MySQLiteOpenHelper.COLUMN_DEVICES_ADDRESS)));
		}
		cursor.close();
		Log.d(Common.Tag, "根据Address获取数据");
		return devices;
	}

	/**
	 * 清空设备状态表后插入一条设备状态
	 * 
	 * @param address
	 *            设备地址
	 * @param isNeary
	 *            设备是否在附近
	 */
	public void insertDeviceStatus(String address, int isNeary) {
		// Clearing first keeps the state table at one row after each call; the delete and insert
		// are separate statements without a transaction.
		delDeviceStatusAll();
		ContentValues values = new ContentValues();
		values.put(MySQLiteOpenHelper.COLUMN_DEVICES_ADDRESS, address);
		values.put(MySQLiteOpenHelper.COLUMN_DEVICE_IS_NEARBY, isNeary);
		sqLiteDatabase.insertOrThrow(
				MySQLiteOpenHelper.TABLE_DEVICE_STATE_NAME, null, values);
	}

	/********************************************************
	 * 功能:删除设备状态表
	 ********************************************************/
	public void delDeviceStatusAll() {
		// Null where clause removes every device-state row.
		sqLiteDatabase.delete(MySQLiteOpenHelper.TABLE_DEVICE_STATE_NAME, null,
				null);
	}

	/**
	 * 获得设备的状态
	 * 
	 * @param isNeary
	 *            设备是否在附近
	 * @return 设备状态表游标
	 */
	public Cursor getDeviceForNearby(int isNeary) {
		String sql = "select " + MySQLiteOpenHelper.COLUMN_DEVICE_IS_NEARBY + ","
				+ MySQLiteOpenHelper.COLUMN_DEVICES_ADDRESS + " from "
				+ MySQLiteOpenHelper.TABLE_DEVICE_STATE_NAME + " where "
				+ MySQLiteOpenHelper.COLUMN_DEVICE_IS_NEARBY + "=?"
				+ " order by _id desc";
		// The int is bound as text, for example 1 becomes "1". Rows come newest first by _id, and
		// the caller owns the returned cursor and must close it.
		Cursor cursor = sqLiteDatabase.rawQuery(sql,
				new String[] { Integer.toString(isNeary) });
		return cursor;
	}

	// 获取设备状态表所有记录，按_id倒序
	public Cursor getDeviceStatus() {
		String sql = "select " + MySQLiteOpenHelper.COLUMN_DEVICE_IS_NEARBY + ","
				+ MySQLiteOpenHelper.COLUMN_DEVICES_ADDRESS + " from "
				+ MySQLiteOpenHelper.TABLE_DEVICE_STATE_NAME + " order by _id desc";
		// Returns every state row, newest _id first, as an open cursor the caller must close; with
		// insertDeviceStatus that is normally at most one row.
		Cursor cursor = sqLiteDatabase.rawQuery(sql,new String[] {});
		return cursor;
	}
}
