/*
 * Handles the InAppBrowser bridge actions from the web view. It reads a URL and a target from the
 * arguments, then opens the URL in NAInAppBrowserActivity, hands it to an external app, or does
 * nothing. The open and openex actions behave identically, and close only reports success.
 * Launches are posted to the UI thread, but the callback is answered at once on the calling
 * thread, so success does not mean the screen has opened.
 */
package com.cyvotec.framework.webkit.plugins.inappbrowser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cyvotec.framework.webkit.NACallbackContext;
import com.cyvotec.framework.webkit.NAWebViewEngine;
import com.cyvotec.framework.webkit.NAWebviewPlugin;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.datastore.DataStore;
import com.cyvotec.oneui.common.FileUtil;
import com.cyvotec.oneui.datastore.ConstDefine;

import kr.co.cyvotec.util.Util;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class NAPluginInAppBrowser extends NAWebviewPlugin {

	public static final String NAME = "InAppBrowser";
	public NAPluginInAppBrowser(NAWebViewEngine webViewEngine) {
		super(webViewEngine);
	}


	@Override
	public void excute(String service, String action, final JSONArray args, NACallbackContext callbackContext) {
		final Activity activity = webViewEngine.activity;
		try {

			// Both arguments are read before the action is checked, so every action, close
			// included, needs at least two string entries. A missing one throws JSONException,
			// which reaches the error callback.
			final String url = args.getString(0);
			final String target = args.getString(1);


			if( "open".equals(action) ) {
				if (target.equals("_self")) {
					// nothing is opened for _self
				} else if (target.equals("_blank")) {
					activity.runOnUiThread(() -> {
						Intent intent = new Intent(activity, NAInAppBrowserActivity.class);
						intent.putExtra("url", url);
						// Only URLs containing the MDM login path get webViewMode 2; other URLs
						// carry no mode extra.
						if (url.contains("/ekp/moblmdm/momdm/mdmLogin")) {
							intent.putExtra("webViewMode", 2);
						}
						// Records the launched URI in a static DataStore field, which each _blank
						// open overwrites.
						DataStore.InAppUri = Uri.parse(url);
						activity.startActivityForResult(intent, ConstDefine.RequestCode.InAppBrowser);
						activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					});
				} else if (target.equals("_system")) {
					activity.runOnUiThread(() -> {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						Uri uri = Uri.parse(url);
						// A file URI is passed through FileUtil.getFileUri, typed with the MIME
						// type derived from the path, and given read permission so the receiving
						// app can open it.
						if ("file".equals(uri.getScheme())) {
							intent.setDataAndType(FileUtil.INSTANCE.getFileUri(activity, new File(uri.getPath())), Util.getMimeType(uri.toString()));
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						} else {
							intent.setData(uri);
						}
						activity.startActivity(intent);
					});
				}
				// Reached for any target, including _self and unrecognised values, and before the
				// posted launch has run.
				callbackContext.success();
			} else if( "openex".equals(action) ) {
				if (target.equals("_self")) {
					// nothing is opened for _self
				} else if (target.equals("_blank")) {
					activity.runOnUiThread(() -> {
						Intent intent = new Intent(activity, NAInAppBrowserActivity.class);
						intent.putExtra("url", url);
						if (url.contains("/ekp/moblmdm/momdm/mdmLogin")) {
							intent.putExtra("webViewMode", 2);
						}
						DataStore.InAppUri = Uri.parse(url);
						activity.startActivityForResult(intent, ConstDefine.RequestCode.InAppBrowser);
						activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					});
				} else if (target.equals("_system")) {
					activity.runOnUiThread(() -> {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						Uri uri = Uri.parse(url);
						if ("file".equals(uri.getScheme())) {
							intent.setDataAndType(FileUtil.INSTANCE.getFileUri(activity, new File(uri.getPath())), Util.getMimeType(uri.toString()));
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						} else {
							intent.setData(uri);
						}
						activity.startActivity(intent);
					});
				}
				callbackContext.success();
			} else if( "close".equals(action) ) {
				callbackContext.success();
			} else {
				// Any action other than open, openex or close is reported as an error.
				callbackContext.error("not found method");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callbackContext.error();
		}
		return;
	}
}
