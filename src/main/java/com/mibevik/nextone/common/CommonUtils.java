/*
 * Static helpers shared by the app: string and int values kept in one private SharedPreferences
 * file, hex conversion, walking calorie and distance estimates from the profile, and saving a
 * drawn View as a PNG in the media store for sharing. They keep no state beyond that preferences
 * file.
 */
package com.mibevik.nextone.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 通用工具：SharedPreferences 存取、十六进制转换、卡路里与距离计算、截图分享
 */
public class CommonUtils {

	/** 所有设置都存在这一个 SharedPreferences 文件里 */
	private static final String SP_NAME = "nextone";

	private static SharedPreferences getSP(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/** 没有保存过时返回 null */
	public static String getStrFromSP(Context context, String key) {
		return getSP(context).getString(key, null);
	}

	public static void putStrToSP(Context context, String key, String value) {
		// commit writes synchronously, so a read right after sees the value. An empty string is
		// stored as is, and callers treat it like a missing value.
		getSP(context).edit().putString(key, value).commit();
	}

	/** 没有保存过时返回 0 */
	public static int getIntFromSP(Context context, String key) {
		return getSP(context).getInt(key, 0);
	}

	public static void putIntToSP(Context context, String key, int value) {
		getSP(context).edit().putInt(key, value).commit();
	}

	/** 十进制字符串转小写十六进制："8000" -> "1f40" */
	public static String toHex(String decimal) {
		// Throws NumberFormatException on text that is not decimal, as Integer.parseInt does.
		return toHex(Integer.parseInt(decimal));
	}

	public static String toHex(int num) {
		// No padding is added: 10 gives "a", not "0a".
		return Integer.toHexString(num);
	}

	public static int fromHex(String hex) {
		return Integer.parseInt(hex, 16);
	}

	/** 一个字节的十六进制："fe" -> (byte) 0xfe */
	public static byte fromHexToByte(String hex) {
		return (byte) Integer.parseInt(hex, 16);
	}

	/** 每个字节两个小写十六进制字符 */
	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff keeps a negative byte to two characters, so (byte) 0xfe gives "fe"
			// and not "fffffffe". For example, {0x01, (byte) 0xfe} gives "01fe".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 步行消耗的卡路里(kcal)：按每分钟 100 步计走路时间，步行 MET 取 3.5，
	 * 基础代谢用 Mifflin-St Jeor 公式 10*体重kg + 6.25*身高cm - 5*年龄 + (男 5，女 -161)，
	 * 即 kcal = 3.5 * 基础代谢 / 1440 * 步数 / 100
	 */
	public static double getCalorie(double step, double weight, double height, double age, boolean isMan) {
		// Example: a man of 60 kg, 160 cm and 30 years gives 600 + 1000 - 150 + 5 = 1455.
		double bmr = 10 * weight + 6.25 * height - 5 * age + (isMan ? 5 : -161);
		// With that 1455, 10000 steps give 3.5 * 1455 / 1440 * 100, about 353.6 kcal.
		return 3.5 * bmr / 1440 * step / 100;
	}

	/** 步行距离(米)：步幅为身高(cm)的 45%，同 Common 里的 stepWidth */
	public static double getStepDistance(double step, double height) {
		// Example: 10000 steps at 160 cm is 10000 * 72 cm = 7200 m.
		return step * height * 0.45 / 100;
	}

	/** 把已经布局好的 View 画成一张图片 */
	public static Bitmap getViewBitmap(View view) {
		// The view must already be measured, since a width or height of 0 makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 把图片存成 PNG 放进系统相册，返回其他应用可以读取的 content Uri；存不了时返回 null
	 */
	public static Uri saveMyBitmap(String name, Bitmap bitmap) {
		// Uses the application context, so it works without an Activity. The image gets name plus
		// ".png" as its display name.
		Context context = MyApplication.getInstance();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try {
			OutputStream out = context.getContentResolver().openOutputStream(uri);
			// The quality value 100 has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return uri;
	}

	/**
	 * 密码指令 "07,hi,lo" 的结尾：还没有绑定过设备时告诉手环这是首次绑定(01)，否则为 00
	 */
	public static String getFristBindTag(Context context) {
		String bindDeviceAddress = getStrFromSP(context, "bindDeviceAddress");
		// Same null-or-empty rule as firstStartTime: an empty saved address counts as never bound.
		if (bindDeviceAddress == null || "".equals(bindDeviceAddress)) {
			return ",01";
		}
		return ",00";
	}
}
