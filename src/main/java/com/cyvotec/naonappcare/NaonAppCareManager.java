/*
 * Singleton bridge to the native library loaded in the static block. setContexts builds a gateway
 * base URL from its arguments and the app's package info, then passes it to the native SetContext.
 * checkApp1, checkApp2 and updateApp each run a native check on the caller's thread, parse or
 * compare the returned string, and post the outcome to the UI thread through the activity, which
 * must implement NaonAppCareResponse. Each check throws IllegalArgumentException until setContexts
 * has stored an activity, and every call to setContexts replaces that stored activity and
 * listener.
 */
package com.cyvotec.naonappcare;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public class NaonAppCareManager {
	
	public static final String TAG = "NDK_TEST_AND";
	
	/**
	 * getInstance creates this instance on first use with double-checked locking.
	 */
	private static NaonAppCareManager instance;
	private NaonAppCareResponse listener;
	private Activity mActivity;
	/**
	 * This flag defaults to false, so checkApp2 reports success without any native call until
	 * setUseAppcareCheck(true) is called.
	 */
	private boolean useAppcareCheck;
	
	public static NaonAppCareManager getInstance() {
		if (instance == null) {
			synchronized (NaonAppCareManager.class) {
				if (instance == null) {
					instance = new NaonAppCareManager();
				}
			}
		}
		return instance;
	}

	public void setUseAppcareCheck(boolean useAppcare) {
		this.useAppcareCheck = useAppcare;
	}
	
	public void setContexts(
			Activity activity, 
			String gateway,
			String appId, 
			String port,
			boolean useSSL,
			int check) throws ClassCastException {

		// The one activity object serves as the callback target and as the thread that runs the
		// callbacks, so it must implement the interface.
		if (!(activity instanceof NaonAppCareResponse)) {
			throw new ClassCastException("activity cannot be cast to NaonAppCareResponse");
		}

		this.listener = (NaonAppCareResponse) activity;
		this.mActivity = activity;
		
		// If the package lookup fails, these defaults reach native code: empty strings and a
		// version code of 0.
		String publicSourceDir = "";
		String packageName = "";
		String versionName = "";
		int versionCode = 0;		
		try {
			PackageInfo pkInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
					PackageManager.GET_UNINSTALLED_PACKAGES);			
			publicSourceDir = pkInfo.applicationInfo.sourceDir;
			packageName = pkInfo.packageName;
			versionName = pkInfo.versionName;
			versionCode = pkInfo.versionCode;			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		 
		
		/* 게이트웨이 설정 */
		StringBuilder baseUrl = new StringBuilder();
		
		if(useSSL) {
			baseUrl.append("https://");
		} else {
			baseUrl.append("http://");
		}
		
		// A null or empty gateway falls back to NAC_GW_DOMAIN.
		if(gateway == null || gateway.equals("") == true) {
			baseUrl.append(NaonAppCareDefine.NAC_GW_DOMAIN);
		} else {
			baseUrl.append(gateway);
		}
		
		/* 포트번호 */
		if(port == null || port.length() == 0 || port.equals("80") || port.equals("443")) {
			baseUrl.append("");			
		} else {
			baseUrl.append(":" + port);
		}
		
		SetContext(baseUrl.toString(), versionName, versionCode, appId, packageName, publicSourceDir, check);
		
	}

	
	/**
	 * Root 유무 확인
	 */
	public void checkApp1() {
		// The native call runs before the setup check below, on the caller's thread.
		final String result = CheckApp1();

		if (mActivity == null || listener == null) {
			throw new IllegalArgumentException("Call NaonAppCareManager.setContexts(...)");
		} 
		
		mActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// Only "00" counts as not rooted; any other string raises the rooting error with
				// its fixed message.
				if(listener != null && result.equals(NaonAppCareDefine.NAC_APP_ROOTING_CHECK_RESULT_SUCCESS)) {					
					listener.appCareCheckResult(NaonAppCareDefine.NAC_TYPE_ROOTING_CHECK, result, null);					
				} else {
					listener.appCareCheckError(
							NaonAppCareDefine.NAC_ERR_ROUTING_DETECTION, 
							NaonAppCareDefine.NAC_ERR_ROUTING_DETECTION_MESSAGE);			
				} 

			}
		});
	}
	
	/**
	 * 안전성 체크
	 */
	public void checkApp2() {
		if (mActivity == null || listener == null) {
			throw new IllegalArgumentException("Call NaonAppCareManager.setContexts(...)");
		}
		
		// 안전성 체크 사용여부.
		// 사용하지 않는 경우 무조건 성공 획득.
		if(!useAppcareCheck) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.appCareCheckResult(NaonAppCareDefine.NAC_TYPE_APP_CARE_CHECK, NaonAppCareDefine.NAC_APP_CARE_CHECK_RESULT_SUCCESS, null);			
				}
			});
			
			return;
		}
		
		// The response is parsed as JSON, and a missing or null result, resultMsg or errorcode
		// becomes "" or 0.
		String response = CheckApp2();
		
		try {
			JSONObject jsonResult = new JSONObject(response);
			
			final String result = jsonResult.isNull("result") ? "" : jsonResult.getString("result");
			final String resultMsg = jsonResult.isNull("resultMsg") ? "" : jsonResult.getString("resultMsg");
			final int errorcode = jsonResult.isNull("errorcode") ? 0 : jsonResult.getInt("errorcode");					
					
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Both "00" and "-5" go to appCareCheckResult; any other result passes the
					// server's errorcode and message to appCareCheckError.
					if(listener != null && ( NaonAppCareDefine.NAC_APP_CARE_CHECK_RESULT_SUCCESS.equals(result) 
							|| NaonAppCareDefine.NAC_APP_CARE_CHECK_RESULT_NOTUSE_FORGERY.equals(result))) {
						listener.appCareCheckResult(NaonAppCareDefine.NAC_TYPE_APP_CARE_CHECK, result, null);
					} else {
						listener.appCareCheckError(errorcode, resultMsg);			
					} 						
				}
			});
		} catch (Exception e) {
			// A parse failure is only printed, so no callback fires for this call.
			e.printStackTrace();
		}
		
	}

	/**
	 * 업데이트 유무 체크
	 */
	public void updateApp() {		
		if (mActivity == null || listener == null) {
			throw new IllegalArgumentException("Call NaonAppCareManager.setContexts(...)");
		}
		
		// The update response carries update and fileUrl in addition to the fields used by
		// checkApp2.
		String response = CheckApp3();
		
		Log.d(TAG, response + "");
		
		try {
			JSONObject jsonResult = new JSONObject(response);
			
			final String result = jsonResult.isNull("result") ? "" : jsonResult.getString("result");
			final String resultMsg = jsonResult.isNull("resultMsg") ? "" : jsonResult.getString("resultMsg");
			final String update = jsonResult.isNull("update") ? "" : jsonResult.getString("update");
			final String fileUrl = jsonResult.isNull("fileUrl") ? "" : jsonResult.getString("fileUrl");
			final int errorcode = jsonResult.isNull("errorcode") ? 0 : jsonResult.getInt("errorcode");					
			// The bundle is filled on the UI thread, and only on success.
			final Bundle bundle = new Bundle();
			 
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// For example, {"result":"00","update":"Y"} delivers type 1 with a bundle
					// holding update "Y" and fileUrl "". A result of "01" calls appCareCheckError
					// with errorcode 0 when that field is absent.
					if(listener != null && result.equals(NaonAppCareDefine.NAC_APP_UPDATE_SUCCESS)) {
						bundle.putString("update", update);
						bundle.putString("fileUrl", fileUrl);			
						listener.appCareCheckResult(NaonAppCareDefine.NAC_TYPE_APP_UPDATE_CHECK, result, bundle);
					} else {
						listener.appCareCheckError(errorcode, resultMsg);			
					} 				
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}	
	
	/**
	 * setContexts is the only caller and passes check unchanged as chkType.
	 */
	private native void SetContext(String baseUrl, String appVersionName, int appVersionCode, String appId, String appPkg, String appPubDir, int chkType);
			
	private native String CheckApp1();
		
	private native String CheckApp2();
	
	private native String CheckApp3();			
	
	static {
        // The library loads when the class initializes, so the native methods resolve before
        // getInstance can return an instance.
        System.loadLibrary("naonappcare");
    }	
	
}
