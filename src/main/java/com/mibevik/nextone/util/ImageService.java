/*
 * Downloads an image from a URL and decodes it into a Bitmap.
 */
package com.mibevik.nextone.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * 按地址取用户头像
 */
public class ImageService {

	/** 取不到(地址为空、网络不通、不是图片)时返回 null */
	public static Bitmap getFaceBookUserPicById(String url) {
		// Blocks on the network on the calling thread, so call it off the main thread.
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
