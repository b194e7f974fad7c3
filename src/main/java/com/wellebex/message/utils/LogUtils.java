/*
 * Writes time-stamped lines to a shared static FileWriter through a lazily created singleton. Each
 * entry starts on a new CRLF line, gets a bracketed time stamp prefix, and is flushed at once.
 */
package com.wellebex.message.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {

	static  FileWriter logFile = null;

	private static class LogUtilsHolder {
		private static LogUtils instace = new LogUtils();
	}

	public static LogUtils getInstance() {
		return LogUtilsHolder.instace;
	}

	public void write (String content) {
		try {
			logFile.write("\r\n" + getNowTimer() + "  " + content);
			logFile.flush();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					logFile.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public String getNowTimer() {
		String msg = "";
		Date date = new Date();
		// The date and time parts are separated by a no-break space (U+00A0), not an ordinary
		// space.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd\u00A0HH:mm:ss.SSS");

		msg += "[" + sdf.format(date) + "]";

		return msg;
	}
}
