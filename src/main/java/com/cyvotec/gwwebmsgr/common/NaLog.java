/*
 * Writes timestamped log lines to a file and to logcat. Output is gated by an on/off mode and a
 * bitmask of allowed log kinds, both read from NAProperties on every call. The convenience methods
 * all lead into log(int, String) with LOGMODE_ALL. getLogfile and getLogFilePath supply the file
 * name and directory that each write uses.
 */
package com.cyvotec.gwwebmsgr.common;

import android.util.Log;

import com.cyvotec.oneui.datastore.ConstDefine;
import com.cyvotec.oneui.datastore.NAProperties;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kr.co.cyvotec.util.Util;

public class NaLog {

	/** debugger 용 로그 카테고리 ************************************************/

	public static final boolean USE_CONSOLELOG = true;	// 콘솔 로그 사용 여부


	public static final String TAG = "NaLog";	// logcat tag

    public static final String TAG_DEBUG 	= 	"NaLog_DEBUG";	// debug


	/**
	 * 전체
	 */
	public static final int LOGMODE_ALL = 	31;

	/**
	 * OpenApi 사용 로그
	 */
	public static final int LOGMODE_OPENAPI = 1;

	/**
	 * 로그인
	 */
	public static final int LOGMODE_LOGIN = 2;

	/**
	 * 푸쉬처리
	 */
	public static final int LOGMODE_PUSH = 4;

	/**
	 * 웹뷰 & 임시
	 */
	public static final int LOGMODE_WEBVIEW = 8;

	/**
	 * console log
	 */
	public static final int LOGMODE_CONSOLE = 16;



	/**
	 * LOGMODE_ALL (31) is the OR of the single-bit kinds 1, 2, 4, 8 and 16 that follow it.
	 */
	public static final int[] LOGMODES = {
		// Log Levels

		LOGMODE_ALL,
		LOGMODE_OPENAPI,
		LOGMODE_LOGIN,
		LOGMODE_PUSH,
		LOGMODE_WEBVIEW,
        LOGMODE_CONSOLE
	};

	
	/**
	 * 로그 쓰기 모드가 켜져 있고 로그 종류가 허용된 경우 파일과 logcat 에 로그 출력
	 * 
	 * @param pLogKind 로그 종류 (LOGMODE_*)
	 * @param msg 로그 메시지
	 */
	public static void log(int pLogKind, String msg) {

		// Null messages are dropped before any properties are read.
		if (msg == null) {
			return;
		}



	      int logWriteKind = NAProperties.getLogWriteKind();
	      
	      boolean isWrite = true; 
	      
        	  // A kind passes only if it shares a bit with the mask and is not larger than it.
        	  // With mask 6, kind 4 passes (4&6=4, 4<=6), while kind 31 fails because 31>6 even
        	  // though 31&6=6.
        	  if((pLogKind & logWriteKind) > 0){
        		  
	        	  if(pLogKind <= logWriteKind){
	        		  
	        	  }else{
	        		  isWrite = false;
	        	  }
	          }else{
	        	  isWrite = false;
	          }	        		  
	      
	    // The mode switch and the kind filter are both required; either one stops output.
	    if(NAProperties.getLogWriteMode() == false)
	    	return;
	    
	      if(isWrite == false)
	    	  return;
	      
	    // The Calendar-to-Date round trip yields the current time, which is formatted as a 24-hour
	    // timestamp with a new formatter on each call.
	    Calendar c = Calendar.getInstance();
		long systemTime = c.getTime().getTime();

		Date dt = new Date();
		dt.setTime(systemTime);
		SimpleDateFormat date_format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.KOREA);
		String date_string = date_format.format(dt);
		
		
		
		// The line goes to Util.WriteDegugString with the directory from getLogFilePath and the
		// file name from getLogfile, then to logcat under TAG.
		Util.WriteDegugString(String.format("%s, %s\n", date_string, msg), "systemadmin", getLogFilePath(), getLogfile().getName());
		Log.d(TAG, msg);
	}
	
	public static void log(String msg)
	{
		// Passes LOGMODE_ALL, so by the filter above these lines are written only when the mask is
		// at least 31.
		log(LOGMODE_ALL, msg);
	}
	
	/**
	 * A bad pattern or argument mismatch throws inside String.format; it is caught and printed,
	 * and the message is dropped.
	 */
	public static void format(String format, Object... args) {
		try {
			log(String.format(format, args));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void debug(String msg) {
		log(msg);
	}

	
	public static void http(String contents) {
		// Prefixes "#http" and a tab so HTTP traffic can be picked out in the log file.
		log("#http\t" + contents);
	}
	
	
	public static final String LOGFILE_NAME = "mobile_log_android.txt";
	
	/**
	 * Prefix "abc" gives "abc_mobile_log_android.txt", and an empty prefix gives just
	 * LOGFILE_NAME, inside the directory from getLogFilePath.
	 */
	public static File getLogfile() {
    	String prefixFileName = NAProperties.getLogfilePrefixName();
    	String fileName = "";

    	if (!prefixFileName.equals("")){
    		fileName = prefixFileName + "_" + LOGFILE_NAME;
    	}else {
    		fileName = LOGFILE_NAME;
    	}
    	
    	File dir = new File(getLogFilePath());
    	
    	File f = new File(dir, fileName);
    	
    	return f;
    }

	/**
	 * As shown, both paths return ConstDefine.getDownloadRoot(), whatever the log path index is.
	 */
	public static String getLogFilePath(){
		String dir = ConstDefine.getDownloadRoot();
		
		int logPathIndex = NAProperties.getLogPathIndex();
		
		if(logPathIndex == 0)
		{
			dir = ConstDefine.getDownloadRoot();
		}
		
		return dir;
	}
}
