/*
 * Builds the comma-separated command strings sent to a wearable device from stored preferences and
 * the clock, parses date strings, and turns a synced hex payload into per-day step, distance and
 * calorie rows written through DBUtil. initCommondData fills commondDatas with the sync, time,
 * target and setting commands. getCommendDataOfSetting and getTargetCalByStepTarget both write the
 * shared static profile fields that suanfa reads for its calorie and distance sums, so those
 * fields hold whatever profile was loaded last. suanfa decodes a header, expands
 * run-length-compressed zeros into four-hex-digit five-minute slots, and assigns those slots to
 * days counted back from the sync time.
 */
package com.mibevik.nextone.common;

import android.content.Context;

import com.mibevik.nextone.db.DBUtil;
import com.mibevik.nextone.model.SyncModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Common {
	/**
	 * The four profile fields are set only by getCommendDataOfSetting and getTargetCalByStepTarget
	 * and feed CommonUtils.getCalorie and getStepDistance in suanfa.
	 */
	public static double birthYearData;
	public static double heightData;
	/**
	 * birthYearData receives an age (current year minus stored birth year), not a year.
	 */
	public static double weightData;
	/**
	 * False when the stored roles value is 0, true for any other number; null until one of the two
	 * loaders runs.
	 */
	public static Boolean rolesData;

	/**
	 * 24 * 60 / 5 = 288 five-minute slots per day; suanfa steps back through older data in blocks
	 * of this size.
	 */
	private static final int ONE_DAY_DATA_NUM = 24 * 60 / 5;
	private static String[] datasByDays;

	public static final int targetRoundBy = 50;

	/**
	 * getDeviceIdResult returns DEVICE_ID_OK or DEVICE_ID_WRONG, or -1 for any other reply.
	 */
	public static final int DEVICE_ID_WRONG = 0;
	public static final int DEVICE_ID_OK = 1;
	public static final int DEVICE_ID_DELETE_OK = 2;
	/**
	 * Reply strings are matched by prefix in getDeviceIdResult, so trailing bytes after them are
	 * ignored.
	 */
	public static String RESULT_CODE_OK = "0107d10101000504fbffffffffff";
	public static String RESULT_CODE_WRONG = "0107d10101000500050101010101";
	public static String RESULT_CODE_NUMLIMIT = "0107d10101000500140404040404";

	public static String RESULT_CODE_SLEEP_SYNC_NULL = "0107d101010005001e0606060606";
	public static String RESULT_CODE_SLEEP_START = "0107d10101000500190505050505";

	public static String RESULT_CHANGE_NAME_OK = "0107d10101000500140404040404";
	public static String RESULT_CHANGE_PWD_OK = "0107d101010005000a0202020202";
	public static String RESULT_CODE_RESET_PWD_OK = "0107d101010005000f0303030303";

	
	/**
	 * Whole-number format with no grouping; steps in the today branch and all calories go through
	 * it, so they parse back with Integer.parseInt.
	 */
	private static DecimalFormat df0 = new DecimalFormat("0");
	private static DecimalFormat df2 = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));// stored distances are parsed back
	
	/**
	 * A null data argument throws a NullPointerException from startsWith.
	 */
	public static int getDeviceIdResult(String data) {

		if (data.startsWith(RESULT_CODE_OK)) {
			return DEVICE_ID_OK;
		} else if (data.startsWith(RESULT_CODE_WRONG)) {
			return DEVICE_ID_WRONG;
		} else {
			return -1;
		}
	}

	/**
	 * getCommendDataOfSysc sends ORDER_sync_1 when the last sync date equals today's date,
	 * otherwise ORDER_sync_0.
	 */
	public static final String ORDER_sync_0 = "06,00";
	public static final String ORDER_sync_1 = "06,01";
	
	/**
	 * Returns the signed number of whole seconds from start to now, both in "yyyy-MM-dd HH:mm:ss"
	 * form; a start one hour before now gives 3600, and a start after now gives a negative value.
	 */
	public static int checkSleepStartTime(String start, String now) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date sleepStart = new Date();
		Date nowTime = new Date();
		// If a string fails to parse, the stack trace is printed and that value keeps the current
		// time from new Date(), so the result is still returned rather than an exception.
		try {
			sleepStart = sdf.parse(start);
			nowTime = sdf.parse(now);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar cal = Calendar.getInstance();

		cal.setTime(sleepStart);
		long sleepStartTime = cal.getTimeInMillis();

		cal.setTime(nowTime);
		long nowTimeStr = cal.getTimeInMillis();
		// 秒数的差值
		long between_seconds = ((nowTimeStr - sleepStartTime) / 1000);
		// Passing through String and Integer.parseInt throws NumberFormatException when the
		// seconds exceed the int range, roughly 68 years.
		return Integer.parseInt(String.valueOf(between_seconds));
	}
	
	
	public static String getNowTimeStrForSleep() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String dateStr = sdf.format(new Date());
		return dateStr;
	}

	public static Date getTimeByStrForSleep(String now) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = sdf.parse(now);
		return date;
	}

	
	/**
	 * Dates in yyyyMMdd form; isFirstSync and getCommendDataOfSysc compare this against the stored
	 * lastSyncTime by string equality.
	 */
	public static String getNowDateStr() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		String dateStr = sdf.format(new Date());
		return dateStr;
	}

	public static Date getDateByStr(String now) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date date = sdf.parse(now);
		return date;
	}
	/**
	 * Returns the date dateIndex days before today as yyyyMMdd; 0 is today and 1 is yesterday.
	 */
	public static String getDayStrByIndex(int dateIndex) {
		Date date = new Date();
		if (dateIndex != 0) {
			Calendar c = Calendar.getInstance();
			int nowDay = c.get(Calendar.DAY_OF_YEAR);
			// Calendar is lenient by default, so a day-of-year of zero or below rolls back into
			// the previous year instead of failing.
			c.set(Calendar.DAY_OF_YEAR, nowDay - dateIndex);
			date = c.getTime();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(date);
	}

	/**
	 * Returns the seven yyyyMMdd dates of the week dateIndex weeks before the current one,
	 * starting at DAY_OF_WEEK 1; unused entries stay "".
	 */
	public static String[] getWeekStrsByIndex(int dateIndex) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String[] result = { "", "", "", "", "", "", "" };

		Calendar c = Calendar.getInstance();
		int nowDay = c.get(Calendar.DAY_OF_YEAR);
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		int lastResultNum = 7;
		// For the current week only days up to today are filled: if today's DAY_OF_WEEK is 4,
		// result[0..3] get days 1 to 4 and result[4..6] stay empty.
		if (dateIndex == 0) {
			lastResultNum = dayOfWeek;
		}
		for (int i = 0; i < lastResultNum; i++) {
			Calendar cTemp = Calendar.getInstance();
			// With dateIndex 0, dayOfWeek 4 and i 0 this is nowDay - 3, the first day of the week;
			// each later i adds one day.
			cTemp.set(Calendar.DAY_OF_YEAR, (nowDay - dateIndex * 7
					- dayOfWeek + i + 1));
			result[i] = sdf.format(cTemp.getTime());
		}

		return result;
	}

	/**
	 * Whole days from smdate to bdate (yyyyMMdd); integer division truncates, and an unparsable
	 * string falls back to the current time.
	 */
	public static int daysBetween(String smdate, String bdate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date();
		Date today = new Date();
		try {
			date = sdf.parse(smdate);
			today = sdf.parse(bdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar cal = Calendar.getInstance();

		cal.setTime(date);
		long time1 = cal.getTimeInMillis();

		cal.setTime(today);
		long time2 = cal.getTimeInMillis();
		long between_days = ((time2 - time1) / (1000 * 3600 * 24));
		return Integer.parseInt(String.valueOf(between_days));
	}

	// 0-sync,1-time,2-target,3-setup
	public static String[] commondDatas = new String[4];

	/**
	 * Always fills all four slots, then returns false when the target or setting command is null,
	 * i.e. when those preferences are missing.
	 */
	public static Boolean initCommondData(Context context) {
		commondDatas[0] = getCommendDataOfSysc(context);
		commondDatas[1] = getCommendDataOfTime();
		commondDatas[2] = getCommendDataOfTarget(context);
		commondDatas[3] = getCommendDataOfSetting(context);
		if (commondDatas[2] == null) {
			return false;
		}
		if (commondDatas[3] == null) {
			return false;
		}
		return true;
	}

	/**
	 * True when no lastSyncTime is stored or it differs from today's yyyyMMdd date.
	 */
	public static boolean isFirstSync(Context context) {
		String tempStr = CommonUtils.getStrFromSP(context, "lastSyncTime");
		if (tempStr == null || "".equals(tempStr)) {
			return true;
		} else {
			if (getNowDateStr().equals(tempStr)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Same today-or-not test as isFirstSync, returned as a device order string.
	 */
	private static String getCommendDataOfSysc(Context context) {
		String tempStr = CommonUtils.getStrFromSP(context, "lastSyncTime");
		System.out.println("lastSyncTime = " + tempStr);
		String data = "";
		if (tempStr == null || "".equals(tempStr)) {
			data = ORDER_sync_0;
		} else {
			if (getNowDateStr().equals(tempStr)) {
				data = ORDER_sync_1;
			} else {
				data = ORDER_sync_0;
			}
		}
		System.out.println("原始sync :" + data);

		return data;
	}

	/**
	 * Returns null when no target is stored; otherwise the hex text from CommonUtils.toHex is cut
	 * into four comma-separated groups after "04,".
	 */
	private static String getCommendDataOfTarget(Context context) {
		String result = "";

		String data = CommonUtils.getStrFromSP(context, "target");
		if (data == null || "".equals(data)) {
			return null;
		}
		System.out.println("原始Target :" + data);

		data = CommonUtils.toHex(data);

		// More than eight characters keeps only the first eight, and the result is then not split
		// into groups.
		if (data.length() > 8) {
			data = data.subSequence(0, 8).toString();
		} else {
			// Shorter strings are left-padded with "0" groups to four fields, and an odd length
			// puts a single digit in the leading group; a four-character "2710" becomes
			// "0,0,27,10", then "04,0,0,27,10".
			switch (data.length()) {
			case 1:
				data = "0,0,0," + data;
				break;
			case 2:
				data = "0,0,0," + data;
				break;
			case 3:
				String f30_0 = data.substring(0, 1);
				String f30_1 = data.substring(1, 3);
				data = "0,0," + f30_0 + "," + f30_1;
				break;
			case 4:
				String f40_0 = data.substring(0, 2);
				String f40_1 = data.substring(2, 4);
				data = "0,0," + f40_0 + "," + f40_1;
				break;
			case 5:
				String f50_0 = data.substring(0, 1);
				String f50_1 = data.substring(1, 3);
				String f50_2 = data.substring(3, 5);
				data = "0," + f50_0 + "," + f50_1 + "," + f50_2;
				break;
			case 6:
				String f60_0 = data.substring(0, 2);
				String f60_1 = data.substring(2, 4);
				String f60_2 = data.substring(4, 6);
				data = "0," + f60_0 + "," + f60_1 + "," + f60_2;
				break;
			case 7:
				String f70_0 = data.substring(0, 1);
				String f70_1 = data.substring(1, 3);
				String f70_2 = data.substring(3, 5);
				String f70_3 = data.substring(5, 7);
				data = f70_0 + "," + f70_1 + "," + f70_2 + "," + f70_3;
				break;
			case 8:
				String f80_0 = data.substring(0, 2);
				String f80_1 = data.substring(2, 4);
				String f80_2 = data.substring(4, 6);
				String f80_3 = data.substring(6, 8);
				data = f80_0 + "," + f80_1 + "," + f80_2 + "," + f80_3;
				break;
			}

		}
		data = "04," + data;
		result = data;
		return result;
	}

	/**
	 * Builds a read command for the day index days ago: the toHex year split into two groups, then
	 * the toHex of month and day, prefixed with "1,".
	 */
	public static String getCommendDataOfRead(int index) {
		String result = "";

		String data = getDayStrByIndex(index);
		System.out.println("data = " + data);
		String tempYear = data.substring(0, 4);// 年
		String result1 = CommonUtils.toHex(tempYear);

		System.out.println("result1 = " + result1);
		// A three-character year string splits 1 + 2 and a four-character one 2 + 2, each followed
		// by a comma.
		switch (result1.length()) {
		case 3:
			String f30_0 = result1.substring(0, 1);
			String f30_1 = result1.substring(1, 3);
			result1 = f30_0 + "," + f30_1 + ",";
			break;
		case 4:
			String f40_0 = result1.substring(0, 2);
			String f40_1 = result1.substring(2, 4);
			result1 = f40_0 + "," + f40_1 + ",";
			break;
		}
		System.out.println("result2 = " + result1);

		// i = 2 and 3 pick characters 4-5 (month) and 6-7 (day) of the yyyyMMdd string.
		for (int i = 2; i < 4; i++) {
			String tempData = data.substring(i * 2, i * 2 + 2);
			result1 = result1 + CommonUtils.toHex(tempData) + ",";
		}

		// Drops the trailing comma added after the last field.
		result = result1.subSequence(0, result1.length() - 1).toString();

		if (result == null) {
			result = "";
		}

		result = "1," + result;
		return result;
	}

	/**
	 * Returns null when roles, height, weight or birthYear is missing; a non-numeric stored value
	 * throws NumberFormatException.
	 */
	public static String getCommendDataOfSetting(Context context) {
		String result = "";

		String roles = CommonUtils.getStrFromSP(context, "roles");
		String height = CommonUtils.getStrFromSP(context, "height");
		String weight = CommonUtils.getStrFromSP(context, "weight");
		String birthYear = CommonUtils.getStrFromSP(context, "birthYear");

		if (roles == null || "".equals(roles)) {
			return null;
		}
		if (height == null || "".equals(height)) {
			return null;
		}
		if (weight == null || "".equals(weight)) {
			return null;
		}
		if (birthYear == null || "".equals(birthYear)) {
			return null;
		}
		int roles1 = Integer.parseInt(roles);
		int height1 = Integer.parseInt(height);
		if ("in".equals(CommonUtils.getStrFromSP(context, "unit"))) {
			// Inches are converted to centimetres and truncated: 70 in gives 177.8, stored as 177.
			height1 = (int) (height1 * 2.54);// in 转成 cm，同 CommonTarget
		}
		int weight1 = Integer.parseInt(weight);
		int currYear = getCurrYearNum();
		int age = currYear - Integer.parseInt(birthYear);

		
		
		// Writes the shared profile fields as a side effect, so later calorie and distance sums
		// use this profile.
		if (roles1 == 0) {
			rolesData=false;
		} else {
			rolesData=true;
		}
		heightData=height1;
		weightData=weight1;
		birthYearData=age;
		
		
		
		// Step width is 45% of height, truncated: 170 cm gives 76.5, then 76.
		int stepWidth = (int) (height1 * 0.45);
		System.out.println("原始Setting :" + "roles=" + roles1 + ",height="
				+ height1 + ",weight = " + weight1 + ",age = " + age
				+ ",stepWidth =" + stepWidth);

		// roles is written in decimal; height, weight, age and step width go through
		// CommonUtils.toHex.
		result = roles1 + "," + CommonUtils.toHex(height1) + ","
				+ CommonUtils.toHex(weight1) + "," + CommonUtils.toHex(age)
				+ "," + CommonUtils.toHex(stepWidth);

		return result;
	}

	public static int getCurrYearNum() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String data = sdf.format(new Date());
		int year = Integer.parseInt(data);
		return year;
	}

	/**
	 * Current date and time as yyyyMMddHHmmss, re-encoded as comma-separated toHex fields.
	 */
	private static String getCommendDataOfTime() {
		String result = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String data = sdf.format(new Date());
		System.out.println("原始time :" + data);

		String tempYear = data.substring(0, 4);// 年
		String result1 = CommonUtils.toHex(tempYear);

		switch (result1.length()) {
		case 3:
			String f30_0 = result1.substring(0, 1);
			String f30_1 = result1.substring(1, 3);
			result1 = f30_0 + "," + f30_1 + ",";
			break;
		case 4:
			String f40_0 = result1.substring(0, 2);
			String f40_1 = result1.substring(2, 4);
			result1 = f40_0 + "," + f40_1 + ",";
			break;
		}
		// i = 2 to 6 takes characters 4-5, 6-7, 8-9, 10-11 and 12-13: month, day, hour, minute and
		// second.
		for (int i = 2; i < 7; i++) {
			String tempData = data.substring(i * 2, i * 2 + 2);
			result1 = result1 + CommonUtils.toHex(tempData) + ",";
		}

		result = result1.subSequence(0, result1.length() - 1).toString();

		if (result == null) {
			result = "";
		}
		return result;
	}

	// 同步回数据后进行计算
	public static void suanfa(String my, Date syncTime1, Context context) {
		 // Formatting syncTime1 and parsing it back drops milliseconds; todayStart is midnight of
		 // the same day.
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		 SimpleDateFormat sdfForDB = new SimpleDateFormat("yyyyMMdd");
		 String nowDateStr = sdf.format(syncTime1);

		 String todayStartStr = nowDateStr.substring(0, 8) + "000000";
		 System.out.println("【时间：】当前时间：" + nowDateStr + ",今天：" + todayStartStr);
		 Date nowDate = new Date();
		 Date todayStart = new Date();
		 try {
		 nowDate = sdf.parse(nowDateStr);
		 todayStart = sdf.parse(todayStartStr);
		 } catch (ParseException e) {
		 e.printStackTrace();
		 }
		 Calendar cal = Calendar.getInstance();
		
		 cal.setTime(todayStart);
		 long time1 = cal.getTimeInMillis();
		
		 cal.setTime(nowDate);
		 long time2Now = cal.getTimeInMillis();
		 // Minutes from midnight to the sync time, rounded up to five-minute slots: 10:07 is 607
		 // minutes, 121 full slots plus a remainder, so 122.
		 long between_min = (time2Now - time1) / (1000 *60);
		
		 int todayDataNums = (int) between_min/5;
		 if(between_min%5!=0){
		 todayDataNums++;
		 }
		 System.out.println("【时间差：】" + between_min+",由于是5分钟一个数据，因此今天已有数据："+todayDataNums);
		 
		System.out.println("my = "+my);
		// // 0 1
		String typeId = my.substring(0, 2);
		// // 2 3 4 5
		String tempYear = my.substring(2, 6);
		// // 6 7
		String tempMonth = my.substring(6, 8);
		// // 8 9
		String tempDay = my.substring(8, 10);
		// 10 11 12 13
		String len = my.substring(10, 14);
		
		// Header is 18 hex characters: type 2, year 4, month 2, day 2, length 4, checksum 4; the
		// length counts bytes, two hex characters each.
		int lenNum = Common.fromHexStrToInt(len);
		// 14 15 16 17
		String checksum = my.substring(14, 18);
		
		int year = Common.fromHexStrToInt(tempYear);
		int month = Common.fromHexStrToInt(tempMonth);
		int day = Common.fromHexStrToInt(tempDay);
		System.out.println("【常规信息：】");
		System.out.println("year =" + tempYear + ", " + Common.fromHexStrToInt(tempYear)
				+ "    month = " + tempMonth + ", "
				+ Common.fromHexStrToInt(tempMonth) + "    day = " + tempDay
				+ ", " + Common.fromHexStrToInt(tempDay) + "    len = " + len
				+ ", " + Common.fromHexStrToInt(len) + "    checksum = "
				+ checksum + ", " + Common.fromHexStrToInt(checksum));
		System.out.println("【拿到的数据，根据len截取后：】");
		// Throws StringIndexOutOfBoundsException when my is shorter than the header plus 2 *
		// lenNum characters; the dates written below are counted back from syncTime1.
		String realData = my.substring(18, lenNum * 2 + 18);
		
		 System.out.println("realData = "+realData);
		
		String fullData = "";
		// Each piece after the first starts with a four-hex-digit count of zero bytes removed by
		// compression; split drops trailing empty pieces, and empty inner pieces are skipped.
		String[] subDataIndexs = realData.split("00ffffffff");
		
		// 解压后的数据
		 int checkDataNum = 0; 
		
		// checkDataNum counts expanded slots and is only printed at the end.
		if(subDataIndexs[0].length()!=0){
			checkDataNum=checkDataNum + subDataIndexs[0].length()/4;
		}
		fullData = fullData + subDataIndexs[0];
		for (int i = 1; i < subDataIndexs.length; i++) {
			String tempStr = subDataIndexs[i];
			 System.out.println("full->【循环"+i+"：】"+tempStr);
			
			if(tempStr.length()>0){
			String zeroNumStr = tempStr.substring(0, 4);
			 System.out.print("full->上一个压缩特征的压缩数据位的长度 : "+zeroNumStr);
		
			int zeroNum = Common.fromHexStrToInt(zeroNumStr);
			
			 System.out.print(",换作十进制为: "+zeroNum);
		
			// Two zero bytes make one "0000" slot; with an odd count the leftover "00" is put
			// before the remaining data, so "0005" + "123456" yields two zero slots then "0012"
			// and "3456".
			for (int j = 0; j < zeroNum / 2; j++) {
				fullData = fullData + "0000";
			}
			 checkDataNum = checkDataNum+zeroNum / 2 ;
			String tempData = tempStr.substring(4, tempStr.length());
			if (zeroNum % 2 == 1) {
				System.out.println("（该数字不为偶数，则表示有一个00被压缩在了压缩数据中，补全到tempData中），得到");
				tempData = "00" + tempData;
			}
			 System.out.println("，经判断后的tempData : "+tempData);
			 checkDataNum = checkDataNum+tempData.length()/4;
			fullData = fullData + tempData;
			}
		}
		 System.out.println("fullData.length() = "+fullData.length());
		 System.out.println("fullData/4 = "+fullData.length()/4);
		 System.out.println("fullData%4 = "+fullData.length()%4);
		
		double myStepBySync = 0;
		double myCalorieBySync = 0;
		double myDistanceBySync = 0;
		 // Each four-hex-digit slot is five minutes of steps.
		 int allDataLength = fullData.length()/4;
		DBUtil dbUtil = new DBUtil(context);
		// When all slots fit within the slots elapsed today, the whole body is credited to the
		// sync date; otherwise it is split across days.
		if(allDataLength <= todayDataNums){
			  cal.setTimeInMillis(time2Now);
			   Date dateForeDB = cal.getTime();
			   String theCurrSyncTime = sdfForDB.format(dateForeDB);
			  myStepBySync = 0;
			
			 String tempDataStr = fullData;
			 
			 
			 System.out.println("t-->length = "+tempDataStr.length());
			 int tempLength = tempDataStr.length()/4;
			 
			 for(int j=0;j<tempLength;j++){
				 // Each slot adds its step count plus calorie and distance from CommonUtils, using
				 // the static profile fields as they stand.
				 double tempResultStep = getStep(fullData.substring(j*4, j*4+4));
				 
				 myStepBySync = myStepBySync + tempResultStep;
				 myCalorieBySync = myCalorieBySync + CommonUtils.getCalorie(tempResultStep, Common.weightData, Common.heightData, Common.birthYearData, Common.rolesData);
				 myDistanceBySync = myDistanceBySync + CommonUtils.getStepDistance(tempResultStep, Common.heightData);
			 }
				 int target = CommonUtils.getIntFromSP(context, "targetInt");
				 // This call reloads the static profile fields from preferences after the totals
				 // above were summed.
				 getTargetCalByStepTarget(context,target);
				 
				 
				 // An existing row for the date is merged: steps, distance and calories are added
				 // to the stored values, then the old row is deleted and the merged one inserted.
				 SyncModel oldModel = dbUtil.getOneSyncByDate(theCurrSyncTime);
					SyncModel model = new SyncModel();
					model.setData(tempDataStr);
					model.setSyncDate(theCurrSyncTime);
					model.setStep(df0.format((int)myStepBySync) + "");
					// Distance is summed per slot and stored divided by 1000 with two decimals and
					// a dot separator, so Double.parseDouble can read it back.
					model.setDistance(df2.format(myDistanceBySync / 1000)+"");
					model.setCalorie(df0.format(myCalorieBySync)+"");

					if (oldModel != null) {
						// earlier days store steps with grouping separators
						int oldStep = Integer.parseInt(oldModel.getStep().replace(",", ""));
						double oldDis = Double.parseDouble(oldModel.getDistance());
						int oldCal = Integer.parseInt(oldModel.getCalorie());
						model.setStep(df0.format((int)myStepBySync + oldStep)+"");
						model.setDistance(df2.format(myDistanceBySync / 1000
								+ oldDis)+"");
						model.setCalorie(df0.format(oldCal + myCalorieBySync)+"");

						dbUtil.deleteOneSyncDataByDate(oldModel.getSyncDate());
						dbUtil.insertOneSync(model);
					} else {
						dbUtil.insertOneSync(model);
					}

					System.out.println("myStepBySync : " + myStepBySync);
					System.out.println("myCalorieBySync : " + myCalorieBySync);
					System.out.println("myDistanceBySync : " + myDistanceBySync);
		}else{
			System.out.println("fullData:" + fullData);
			System.out.println("fullData:" +  fullData.length());
			
		
		// The last todayDataNums slots belong to the sync date; earlier slots go to previous days
		// in 288-slot blocks.
		long dateTime = time2Now;
		int startIndex = allDataLength-todayDataNums;
		int endIndex =allDataLength;
		if (startIndex < 0) {
			startIndex = 0;
		}
		
		
		// Each map holds a slot range [startIndex, endIndex) and its yyyyMMdd date, the sync date
		// first, then each earlier day.
		List<Map<String, String>> dateInfo = new ArrayList<Map<String, String>>();
		
		cal.setTimeInMillis(dateTime);
		Date dateForeDB = cal.getTime();
		String theCurrSyncTime = sdfForDB.format(dateForeDB);
		Map<String, String> dateMap = new HashMap<String, String>();
		dateMap.put("startIndex", startIndex+"");
		dateMap.put("endIndex", endIndex+"");
		dateMap.put("date", theCurrSyncTime);
		dateInfo.add(dateMap);
		
		// split the older data into one block per day, going backwards
		while(startIndex>0){
			// Goes back exactly 24 hours from the sync time before formatting the date for the
			// next block.
			dateTime = dateTime - (1000 * 60 * 60 * 24 );
			
			
			
			
			endIndex = startIndex;
			startIndex = startIndex - ONE_DAY_DATA_NUM;
			if (startIndex < 0) {
				startIndex = 0;
			}
			
			
			
			cal.setTimeInMillis(dateTime);
			dateForeDB = cal.getTime();
			theCurrSyncTime = sdfForDB.format(dateForeDB);
			Map<String, String> dateMap1 = new HashMap<String, String>();
			dateMap1.put("startIndex", startIndex+"");
			dateMap1.put("endIndex", endIndex+"");
			dateMap1.put("date", theCurrSyncTime);
			dateInfo.add(dateMap1);
			
		}
		

		for (int i = 0; i < dateInfo.size(); i++) {
			
			Map<String, String> map = dateInfo.get(i);
			
			startIndex = Integer.valueOf(map.get("startIndex"));
			endIndex = Integer.valueOf(map.get("endIndex"));
			String date = map.get("date");
			
			// Slot indexes are multiplied by 4 to become hex character offsets.
			String data = fullData.substring(startIndex*4, endIndex*4);
			
			
			
			
			myStepBySync = 0;
			myDistanceBySync = 0;
			myCalorieBySync = 0;
			 int tempLength = data.length()/4;
			 for(int j=0;j<tempLength;j++){
				 double tempResultStep = getStep(data.substring(j*4, j*4+4));
				 myStepBySync = myStepBySync + tempResultStep;
				 myCalorieBySync = myCalorieBySync + CommonUtils.getCalorie(tempResultStep, Common.weightData, Common.heightData, Common.birthYearData, Common.rolesData);
				 myDistanceBySync = myDistanceBySync + CommonUtils.getStepDistance(tempResultStep, Common.heightData);
			 }
			
			
			
			SyncModel oldModel = dbUtil.getOneSyncByDate(date);
			SyncModel model = new SyncModel();
			model.setData(data);
			model.setSyncDate(date);
			// This branch stores steps with comma grouping separators (e.g. "12,345"), unlike the
			// df0 format in the today branch. Readers strip commas before parsing.
			model.setStep(String.format(Locale.US, "%1$,d",(int) myStepBySync) + "");
			model.setDistance(df2.format(myDistanceBySync / 1000)+"");
			model.setCalorie(df0.format(myCalorieBySync) + "");
			
			if (oldModel != null) {
				// stored steps may contain grouping separators
				int oldStep = Integer.parseInt(oldModel.getStep().replace(",", ""));
				double oldDis = Double.parseDouble(oldModel.getDistance());
				int oldCal = Integer.parseInt(oldModel.getCalorie());
				model.setStep(String.format(Locale.US, "%1$,d",(int) myStepBySync + oldStep)
						+ "");
				model.setDistance(df2.format(myDistanceBySync / 1000
						+ oldDis)+"");
				model.setCalorie(df0.format(oldCal + myCalorieBySync)
						+ "");

				dbUtil.deleteOneSyncDataByDate(oldModel.getSyncDate());
				dbUtil.insertOneSync(model);
			} else {
				dbUtil.insertOneSync(model);
			}
			
			System.out.println("myStepBySync : " + myStepBySync);
			System.out.println("myCalorieBySync : " + myCalorieBySync);
			System.out.println("myDistanceBySync : " + myDistanceBySync);
		}
		}
		// Closed once, after every day's row has been written.
		dbUtil.close();
		
		 System.out.println("checkDataNum : "+checkDataNum);
	}

	/**
	 * Returns 0 when any profile preference is missing; otherwise also refreshes the static
	 * profile fields, as getCommendDataOfSetting does.
	 */
	public static double getTargetCalByStepTarget(Context context,int target) {
		double result = 0;
		String roles = CommonUtils.getStrFromSP(context, "roles");
		String height = CommonUtils.getStrFromSP(context, "height");
		String weight = CommonUtils.getStrFromSP(context, "weight");
		String birthYear = CommonUtils.getStrFromSP(context, "birthYear");

		if (roles == null || "".equals(roles)) {
			return result;
		}
		if (height == null || "".equals(height)) {
			return result;
		}
		if (weight == null || "".equals(weight)) {
			return result;
		}
		if (birthYear == null || "".equals(birthYear)) {
			return result;
		}
		int roles1 = Integer.parseInt(roles);
		int height1 = Integer.parseInt(height);
		if ("in".equals(CommonUtils.getStrFromSP(context, "unit"))) {
			height1 = (int) (height1 * 2.54);// in 转成 cm，同 CommonTarget
		}
		int weight1 = Integer.parseInt(weight);
		int currYear = getCurrYearNum();
		int age = currYear - Integer.parseInt(birthYear);

		
		
		if (roles1 == 0) {
			rolesData=false;
		} else {
			rolesData=true;
		}
		heightData=height1;
		weightData=weight1;
		birthYearData=age;
		
		
		// by step
		int tempNum = target / 300;
		int tempMore = target % 300;
		double cal03 = CommonUtils.getCalorie(300,weightData,heightData,birthYearData,rolesData);
		double cal0 = CommonUtils.getCalorie(tempMore,weightData,heightData,birthYearData,rolesData);
		result = tempNum * cal03 + cal0;
		return result;
	}

	/**
	 * Sums every four-hex-digit group in testData; for one slot that is just its value, so "00c8"
	 * gives 200, and leftover characters beyond a multiple of four are ignored.
	 */
	public static double getStep(String testData) {
		int stepResult = 0;
		// An all-zero slot returns 0 at once, without the logging below.
		if(testData.equals("0000")){
			
		}else{
		String tempData = testData;
		System.out.println("	【计算一个数据："+"】");
		System.out.print("	------拿来算成实际步数的数据 : "+tempData);
		System.out.print("，数据长度为= "+tempData.length());
		System.out.println("，4字节一个数据，则有数据 = "+tempData.length()/4+"条。");
		for(int j=0;j<tempData.length()/4;j++){
			String tempStepNum = tempData.substring(j*4, j*4+4);
			int tempResult = fromHexStrToInt(tempStepNum);
			System.out.println("		第 "+j+"条数据是："+tempStepNum+",换算成十进制为："+tempResult+"步。");
			
			stepResult = stepResult+tempResult;
			 
		}
		}
		
		return stepResult;
	}

	/**
	 * Parses h as base-16 text, so "ffff" gives 65535; an empty or non-hex string, or one past the
	 * int range, throws NumberFormatException.
	 */
	public static int fromHexStrToInt(String h) {
		int int2 = Integer.valueOf(h, 16);
		return int2;
	}

	
	public static long SCAN_TIME = 10000;
	public static String Tag = "Blutooth";//蓝牙操作标识tag
	public static String ServiceTag = "Service";//通讯服务标识tag
	
	
	
	//service相关初始化
	   public static int REQUEST_ENABLE_BT = 1;//打开蓝牙请求
		
	    /**
	     * 0x2902 is the Bluetooth GATT Client Characteristic Configuration descriptor, which
	     * switches notifications or indications on for a characteristic.
	     */
	    public static UUID NOTIFICATION_DESCRIPTOR_UUID =
	            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
