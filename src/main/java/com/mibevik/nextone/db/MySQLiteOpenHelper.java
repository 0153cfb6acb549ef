/*
 * Defines the app's local SQLite store as eight tables and creates or rebuilds them through the
 * platform's open-helper callbacks. The public static names give table and column strings for
 * other code to build queries with. The final instance fields build the create statements from
 * those names when a helper is constructed. The platform calls onCreate when the file is new, and
 * onUpgrade when the requested version is higher than the stored one; onUpgrade drops seven tables
 * and recreates all eight through onCreate.
 */
package com.mibevik.nextone.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mibevik.nextone.common.Common;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	//数据库名称
	public static String DATABASE_NAME = "pedometer.db";

	//设备状态表
	public static String TABLE_DEVICE_STATE_NAME = "device_state";
	public static String COLUMN_DEVICE_IS_NEARBY = "isNearby";
	/**
	 * The device_state and devices tables both use this column name, so a device address can be
	 * matched across them.
	 */
	public static String COLUMN_DEVICES_ADDRESS = "device_address";
	
	//设备表
	public static String TABLE_DEVICES_NAME = "devices";
	public static String COLUMN_DEVICES_NAME = "device_name";
	
	//同步表
	public static String TABLE_SYNC_NAME = "sync";
	/**
	 * All sync values, including step, calorie and distance, are declared as text columns, so
	 * numbers are stored and read back as strings.
	 */
	public static String COLUMN_SYNC_data = "sync_data";//日期
	public static String COLUMN_SYNC_syncDate = "sync_syncDate";//同步日期
	public static String COLUMN_SYNC_step = "sync_step";//步数
	public static String COLUMN_SYNC_calorie = "sync_calorie";//卡路里
	public static String COLUMN_SYNC_distance = "sync_distance";//距离
	
	//单独保存的值
	public static String COLUMN_SYNC_stepP = "sync_step_P";//步数
	public static String COLUMN_SYNC_calorieP = "sync_calorie_P";//卡路里
	
	//好友表
	public static String TABLE_FRIEND_NAME = "friend";
	public static String COLUMN_FRIEND_name = "friend_name";//好友名
	public static String COLUMN_FRIEND_url = "friend_url";//好友头像
	public static String COLUMN_FRIEND_step = "friend_step";//好友步数
	//群组表
	public static String TABLE_GROUP_NAME = "groups";
	public static String COLUMN_GROUP_name = "group_name";//群组名
	public static String COLUMN_GROUP_summary = "group_summary";//群组简介
	public static String COLUMN_GROUP_image = "group_image";//群组图片
	
	//消息表
	public static String TABLE_MESSAGE_NAME = "message";
	public static String COLUMN_MESSAGE_image = "message_image";//消息图片
	public static String COLUMN_MESSAGE_title = "message_title";//消息标题
	public static String COLUMN_MESSAGE_content = "message_content";//消息内容
	public static String COLUMN_MESSAGE_releaseDate = "message_releaseDate";//消息发布日期
	public static String COLUMN_MESSAGE_category = "message_category";//消息类别
	
	//产品表
	public static String TABLE_PRODUCT_NAME = "product";
	public static String COLUMN_PRODUCT_PID = "product_PID";//PID
	public static String COLUMN_PRODUCT_CID = "product_CID";//CID
	public static String COLUMN_PRODUCT_firmware = "product_firmware";//firmware
	public static String COLUMN_PRODUCT_hardware = "product_hardware";//hardware
	
	
	//用户表
	public static String TABLE_PROFILE_NAME = "profile";
	public static String COLUMN_PROFILE_sex = "profile_sex";//sex
	public static String COLUMN_PROFILE_height = "profile_height";//height
	public static String COLUMN_PROFILE_weight = "profile_weight";//weight
	public static String COLUMN_PROFILE_age = "profile_age";//age
	public static String COLUMN_PROFILE_step = "profile_step";//step
	
	
	
	/**
	 * Only this statement uses "if not exists", and onUpgrade never drops device_state. Its rows
	 * therefore survive an upgrade, and re-running onCreate afterwards does not fail on the table
	 * that is still there.
	 */
	final String CREAT_DEVICE_STATE_SQL = "create table if not exists " + TABLE_DEVICE_STATE_NAME+" (_id integer primary key autoincrement, "+
			COLUMN_DEVICE_IS_NEARBY + " integer,"+
			COLUMN_DEVICES_ADDRESS + " text "+
			")";
	
	/**
	 * This statement and the six after it have no "if not exists" guard, so each fails if its
	 * table already exists; onUpgrade drops those tables before calling onCreate.
	 */
	final String CREAT_DEVICES_SQL = "create table " + TABLE_DEVICES_NAME+" (_id integer primary key autoincrement, "+
									COLUMN_DEVICES_NAME + " text ,"+
									COLUMN_DEVICES_ADDRESS + " text "+
									")";
	
	final String CREAT_SYNC_SQL = "create table " + TABLE_SYNC_NAME+" (_id integer primary key autoincrement, "+
									COLUMN_SYNC_data + " text, "+
									COLUMN_SYNC_syncDate+" text,"+
									COLUMN_SYNC_step+" text,"+
									COLUMN_SYNC_calorie+" text,"+
									COLUMN_SYNC_stepP+" text,"+
									COLUMN_SYNC_calorieP+" text,"+
									COLUMN_SYNC_distance + " text "+
									")";
	
	final String CREAT_FRIEND_SQL = "create table " + TABLE_FRIEND_NAME+" (_id integer primary key autoincrement, "+
									COLUMN_FRIEND_name + " text, "+
									COLUMN_FRIEND_url+" text,"+
									COLUMN_FRIEND_step+" text "+
									")";
									
	final String CREAT_GROUP_SQL = "create table " + TABLE_GROUP_NAME+" (_id integer primary key autoincrement, "+
									COLUMN_GROUP_name + " text, "+
									COLUMN_GROUP_summary+" text,"+
									COLUMN_GROUP_image+" text "+
									")";
	
	/**
	 * Category is the only integer column in the message table; image, title, content and release
	 * date are text.
	 */
	final String CREAT_MESSAGE_SQL = "create table " + TABLE_MESSAGE_NAME+" (_id integer primary key autoincrement, "+
			COLUMN_MESSAGE_image + " text, "+
			COLUMN_MESSAGE_title+" text, "+
			COLUMN_MESSAGE_content+" text,"+
			COLUMN_MESSAGE_releaseDate+" text,"+
			COLUMN_MESSAGE_category+" integer "+
			")";
	final String CREAT_PRODUCT_SQL = "create table " + TABLE_PRODUCT_NAME+" (_id integer primary key autoincrement, "+
			COLUMN_PRODUCT_PID + " integer, "+
			COLUMN_PRODUCT_CID+" integer,"+
			COLUMN_PRODUCT_firmware+" integer,"+
			COLUMN_PRODUCT_hardware+" integer "+
			")";
	
		/**
		 * Profile step is a text column, while sex, height, weight and age are integers.
		 */
		final String CREAT_PROFILE_SQL = "create table " + TABLE_PROFILE_NAME+" (_id integer primary key autoincrement, "+
				COLUMN_PROFILE_sex + " integer, "+
				COLUMN_PROFILE_height+" integer,"+
				COLUMN_PROFILE_weight+" integer,"+
				COLUMN_PROFILE_age+" integer,"+
				COLUMN_PROFILE_step+ " text "+
				")";
								
	/**
	 * @param context the application context
	 * @param name the database file name
	 * @param version the number of the database version
	 */
	public MySQLiteOpenHelper(Context context, String name, int version) {
		// A null cursor factory makes queries return the platform's default cursors. The file name
		// and version are whatever the caller passes; DATABASE_NAME is not applied here.
		super(context, name, null, version);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(Common.Tag, "Create database......");
		// The platform runs onCreate inside a transaction, so an exception from any of these
		// statements rolls back every table created before it.
		db.execSQL(CREAT_DEVICE_STATE_SQL);
		db.execSQL(CREAT_DEVICES_SQL);
		db.execSQL(CREAT_SYNC_SQL);
		db.execSQL(CREAT_FRIEND_SQL);
		db.execSQL(CREAT_GROUP_SQL);
		db.execSQL(CREAT_MESSAGE_SQL);
		db.execSQL(CREAT_PRODUCT_SQL);
		db.execSQL(CREAT_PROFILE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersiion) {
		// oldVersion is only logged and never chooses steps. Every upgrade drops the same tables
		// and loses their rows.
		Log.d(Common.Tag, "update database from "+oldVersion+" version to "+newVersiion+" version......");
		db.execSQL("drop table if exists " + MySQLiteOpenHelper.TABLE_DEVICES_NAME );
		db.execSQL("drop table if exists " + MySQLiteOpenHelper.TABLE_SYNC_NAME );
		db.execSQL("drop table if exists " + MySQLiteOpenHelper.TABLE_FRIEND_NAME );
		db.execSQL("drop table if exists " + MySQLiteOpenHelper.TABLE_GROUP_NAME );
		db.execSQL("drop table if exists " + MySQLiteOpenHelper.TABLE_MESSAGE_NAME );
		db.execSQL("drop table if exists " + MySQLiteOpenHelper.TABLE_PRODUCT_NAME );
		db.execSQL("drop table if exists " + MySQLiteOpenHelper.TABLE_PROFILE_NAME );
		// Rebuilds the seven dropped tables empty with the current schema.
		onCreate(db);
	}

}
