/*
 * Appends timestamped lines to sync.log in the app's private files directory. Each call opens the
 * file in append mode, writes one line and closes it, and an I/O failure is only printed.
 */
package com.mibevik.nextone.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 把信息追加到应用目录下的日志文件 sync.log，一行一条，前面加上时间
 */
public class CrashHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void saveInfo2File(String info) {
		File file = new File(MyApplication.getInstance().getFilesDir(), "sync.log");
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		try {
			FileWriter writer = new FileWriter(file, true);
			writer.write(time + " " + info + "\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
