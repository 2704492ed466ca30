/*
 * Hosts an in-app browser screen. onCreate reads the url and webViewMode extras, builds the web
 * view with its clients, a JavaScript bridge and plugins, then loads the url. Footer buttons and
 * the back key move through the WebView history, skipping entries that WebHistoryStore marks as
 * excepted, or close the screen with a result. The mode is copied into the web view client and
 * drives the rest: mode 1 is an address book picker that this screen opens for result, and mode 2
 * installs a client that fills login fields after each page load. Results from screens launched
 * here flow back through onActivityResult.
 */
package com.cyvotec.framework.webkit.plugins.inappbrowser;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvotec.framework.datastore.SkinColorStore;
import com.cyvotec.framework.webkit.NACallbackContext;
import com.cyvotec.framework.webkit.NAHybridActivity;
import com.cyvotec.framework.webkit.NAJavaScriptInterface;
import com.cyvotec.framework.webkit.NAWebChromeClient;
import com.cyvotec.framework.webkit.NAWebView;
import com.cyvotec.framework.webkit.NAWebViewClient;
import com.cyvotec.framework.webkit.NAWebViewDownloadListener;
import com.cyvotec.framework.webkit.NAWebViewEngine;
import com.cyvotec.framework.webkit.NAWebViewEventListenerManager;
import com.cyvotec.framework.webkit.NAWebViewPluginManager;
import com.cyvotec.framework.webkit.plugins.NAPluginApp;
import com.cyvotec.framework.webkit.plugins.NAPluginClipboard;
import com.cyvotec.framework.webkit.plugins.NAPluginContacts;
import com.cyvotec.framework.webkit.plugins.NAPluginDevice;
import com.cyvotec.framework.webkit.plugins.NAPluginSettings;
import com.cyvotec.framework.webkit.plugins.NAPluginShare;
import com.cyvotec.framework.webkit.plugins.file.NAPluginFile;
import com.cyvotec.framework.widget.NAImageButton;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.datastore.DataStore;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.gwwebmsgr.datastore.WebHistoryStore;
import com.cyvotec.oneui.datastore.ConstDefine;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NAInAppBrowserActivity extends NAHybridActivity {
	/**
	 * Raw webViewMode extra, 0 when absent. It is read before initWebView, which uses it to pick
	 * the client, and is then copied into webViewClient.mWebViewMode, the field every handler
	 * tests.
	 */
	private int mViewMode;
	NAImageButton btnFooterHome;
	NAImageButton btnFooterPrev;
	NAImageButton btnFooterNext;
	NAImageButton btnFooterReload;
	NAImageButton btnFooterMore;
	/**
	 * Created at the end of onCreate and shared with the web view client; the Prev and Next
	 * handlers ask it which history URLs to skip.
	 */
	WebHistoryStore mWebHistoryStore;

	String url = null;
	/**
	 * Home always closes the screen. The picker (mode 1) reports RESULT_CANCELED, so the opener's
	 * onActivityResult does nothing with it; every other mode reports RESULT_OK.
	 */
	View.OnClickListener mBtnHomeListener = view -> {
		if( webViewClient.mWebViewMode == 1 )
			NAInAppBrowserActivity.this.setResult(Activity.RESULT_CANCELED);
		else
			NAInAppBrowserActivity.this.setResult(Activity.RESULT_OK);
		NAInAppBrowserActivity.this.finish();
	};

	View.OnClickListener mBtnPrevListener = view -> {
		// In mode 2 Prev closes with RESULT_OK instead of walking history.
		if( webViewClient.mWebViewMode == 2 ) {
			NAInAppBrowserActivity.this.setResult(Activity.RESULT_OK);
			NAInAppBrowserActivity.this.finish();
		} else {
			WebBackForwardList list = webView.copyBackForwardList();
			WebHistoryItem item = null;
			int _current = list.getCurrentIndex();
			// walk back past history entries that are excluded from navigation
			while( true ) {
				_current -= 1;
				// Reaching index -1 means there is no earlier entry that isn't excepted, so the
				// screen closes. Example: with current index 2 and entries 1 and 0 both excepted,
				// the loop tries 1, then 0, then -1, and then finishes.
				if( _current == -1 ) {
					NAInAppBrowserActivity.this.finish();
					break;
				}
				item = list.getItemAtIndex(_current);
				if( item == null ) {
					NAInAppBrowserActivity.this.finish();
					break;
				}
				if( !mWebHistoryStore.isExceptURL(item.getUrl()) ) {
					// The offset is negative and relative to the current entry. For example,
					// current index 4 and first allowed entry 2 give goBackOrForward(-2).
					int _goIndex = _current - list.getCurrentIndex();
					webView.goBackOrForward(_goIndex);
					break;
				}

			}
		}
	};

	View.OnClickListener mBtnNextListener = view -> {
		if( webViewClient.mWebViewMode == 2 ) {
			// Mode 2 uses plain forward navigation with no skipping.
			if( webView.canGoForward() )
				webView.goForward();
		} else {
			WebBackForwardList list = webView.copyBackForwardList();
			WebHistoryItem item = null;
			int _current = list.getCurrentIndex();
			// walk forward past history entries that are excluded from navigation
			while( true ) {
				_current += 1;
				// Stepping past the last entry clamps to the last index, so the offset stays in
				// range; if the current entry is already last, the offset is 0.
				if( _current == list.getSize() ) {
					_current = list.getSize() - 1;
					break;
				}
				item = list.getItemAtIndex(_current);
				if( !mWebHistoryStore.isExceptURL(item.getUrl()) ) {
					break;
				}
			}
			// Example: list size 5, current index 1, entry 2 excepted and entry 3 allowed gives an
			// offset of 2.
			int _goIndex = _current - list.getCurrentIndex();
			webView.goBackOrForward(_goIndex);
		}
	};

	View.OnClickListener mBtnReloadListener = view -> {
		webView.reload();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DataStore.getLangaugeList().setLocale(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hybrid_plugin_activity_inappbrowser);
		// Read before initLayout and initWebView, because initWebView chooses the web view client
		// from it.
		mViewMode = getIntent().getIntExtra("webViewMode",0);
		// Order matters here. initLayout creates the engine, clients and plugin manager that
		// initWebView and initCreatePlugin then use.
		initLayout();
		initWebView();
		initCreatePlugin();

		url = getIntent().getStringExtra("url");
		// Set after initWebView so it lands on whichever client was installed, the mode 2
		// RegisterWebViewClient or the default one.
		webViewClient.mWebViewMode = mViewMode;
		webView.loadUrl(url);
		mWebHistoryStore = new WebHistoryStore();
		webViewClient.setmWebHistoryStore(mWebHistoryStore);
	}

	/**
	 * Serves requests from pages to open a new window. onCreateWindow hands WebView a temporary
	 * view whose only job is to catch the first URL that window tries to load.
	 */
	class CNAWebChromeClient extends NAWebChromeClient {

		public CNAWebChromeClient(Activity activity, NAWebViewEngine webview)
		{
			super(activity, webview);
		}

		@Override
		public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg)
		{
			NaLog.log("url : " + webView.getUrl());
			// This view is never shown, and it is destroyed once its URL has been routed.
			final WebView finalWebView = new WebView(mActivity);

			finalWebView.setWebViewClient(new WebViewClient() {

				// Both overloads route the URL and return true, so the temporary view never loads
				// it itself.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
					open(request.getUrl().toString());
					return true;
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					open(url);
					return true;
				}

				private void open(String url) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Address book and organization share popup URLs open the picker for
							// result; every other URL opens in a new browser activity in the
							// default mode.
							if( url.contains("/moMailDept.do?cmd=searchUser") || url.contains("/mocmm/orgSharePopup") ) {
								excuteAdressbookPage(url);
							} else {
								Intent intent = new Intent(mActivity, NAInAppBrowserActivity.class);
								intent.putExtra("url", url);
								startActivity(intent);
							}
							finalWebView.destroy();;
						}
					});
				}
			});

			// The new view must be placed on the transport carried by resultMsg and the message
			// sent back, or the child window is never created. Returning true tells WebView that a
			// window was supplied.
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(finalWebView);
			resultMsg.sendToTarget();

			return true;
        }
    }

	/**
	 * Installs the download listener, the bridge under the name JSInterface, both clients and the
	 * settings. Multiple windows and automatic JavaScript windows are enabled so that
	 * CNAWebChromeClient.onCreateWindow gets called.
	 */
	private void initWebView() {
		webView.setDownloadListener( new NAWebViewDownloadListener(webViewEngine));
		webView.getSettings().setUserAgentString(ConstDefine.getWebviewUserAgent());
		webView.addJavascriptInterface(javaScriptInterface, "JSInterface");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebChromeClient(webChromeClient);
		// Mode 2 replaces the client created in initLayout with one that fills login fields after
		// each page finishes.
		if(  mViewMode == 2 )
			webViewClient = new RegisterWebViewClient(mActivity, webViewEngine);
		webView.setWebViewClient(webViewClient);

		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setUserAgentString(ConstDefine.getWebviewUserAgent());
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setTextZoom(100);
		// Mixed content mode exists only from Lollipop on, hence the version check; compatibility
		// mode lets some insecure subresources load on secure pages.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);

	}
	/**
	 * Registers plugins under the service names that calls from pages use; upLoadFile later
	 * dispatches to the "File" entry.
	 */
	private void initCreatePlugin() {
		pluginManager.addPlugin("App", new NAPluginApp(webViewEngine));
		pluginManager.addPlugin("File", new NAPluginFile(webViewEngine));
		pluginManager.addPlugin("Device", new NAPluginDevice(webViewEngine));
		pluginManager.addPlugin("Clipboard", new NAPluginClipboard(webViewEngine));
		pluginManager.addPlugin("Contacts", new NAPluginContacts(webViewEngine));
		pluginManager.addPlugin("Settings", new NAPluginSettings(webViewEngine));
		pluginManager.addPlugin("Share", new NAPluginShare(webViewEngine));
	}


	/**
	 * Creates the engine and every object tied to it, wires and colours the footer buttons, then
	 * calls webViewEngine.init. The web view client set here is the default, which initWebView may
	 * replace.
	 */
	private void initLayout() {
		webViewEngine = new NAWebViewEngine();
		webView = findViewById(R.id.webView);
		webViewClient = new NAWebViewClient(mActivity, webViewEngine);
		webChromeClient = new CNAWebChromeClient(mActivity, webViewEngine);
		javaScriptInterface = new InAppJavaScriptInterface(mActivity, webViewEngine);
		webViewEventListenerManager = new NAWebViewEventListenerManager(webViewEngine);
		pluginManager = new NAWebViewPluginManager();

		btnFooterHome = findViewById(R.id.web_footer_btn_home);
		btnFooterPrev = findViewById(R.id.web_footer_btn_prev);
		btnFooterNext = findViewById(R.id.web_footer_btn_next);
		btnFooterReload = findViewById(R.id.web_footer_btn_reload);
		btnFooterMore = findViewById(R.id.web_footer_btn_more);
		// More is coloured like the others but kept invisible and gets no click listener.
		btnFooterMore.setVisibility(View.INVISIBLE);

		btnFooterHome.setOnClickListener(mBtnHomeListener);
		btnFooterPrev.setOnClickListener(mBtnPrevListener);
		btnFooterNext.setOnClickListener(mBtnNextListener);
		btnFooterReload.setOnClickListener(mBtnReloadListener);

		btnFooterHome.setImageResource(R.drawable.btn_webview_home_on);
		btnFooterPrev.setImageResource(R.drawable.btn_webview_prev_on);
		btnFooterNext.setImageResource(R.drawable.btn_webview_next_on);
		btnFooterReload.setImageResource(R.drawable.btn_webview_reload_on);
		btnFooterMore.setImageResource(R.drawable.btn_webview_more_on);


		webViewEngine.init(webView, webViewClient, webChromeClient, javaScriptInterface);
		webViewEngine.webViewEventListenerManager = webViewEventListenerManager;
		webViewEngine.webViewPluginManager = pluginManager;
		webViewEngine.activity = mActivity;

		// The selected colour comes from the skin index stored in properties, and the unselected
		// colour from resources. Home and Reload start selected; Prev, Next and More start
		// unselected.
		SkinColorStore skinStore = SkinColorStore.getInstance();
		PropertyDataStore propStore = PropertyDataStore.NC();
		int mColor_Selected = skinStore.getCurrentColor(propStore.getSkincolorindex());
		int skin_btn_unselect_color = NAInAppBrowserActivity.this.getResources().getColor(R.color.skin_btn_unselect_color);
		btnFooterHome.setSelectColor(mColor_Selected);
		btnFooterHome.setUnSelectColor(skin_btn_unselect_color);
		btnFooterPrev.setSelectColor(mColor_Selected);
		btnFooterPrev.setUnSelectColor(skin_btn_unselect_color);
		btnFooterNext.setSelectColor(mColor_Selected);
		btnFooterNext.setUnSelectColor(skin_btn_unselect_color);
		btnFooterReload.setSelectColor(mColor_Selected);
		btnFooterReload.setUnSelectColor(skin_btn_unselect_color);
		btnFooterMore.setSelectColor(mColor_Selected);
		btnFooterMore.setUnSelectColor(skin_btn_unselect_color);
		btnFooterHome.setSelected(true);
		btnFooterPrev.setSelected(false);
		btnFooterNext.setSelected(false);
		btnFooterReload.setSelected(true);
		btnFooterMore.setSelected(false);
	}

	/**
	 * Used only in mode 2. After each page finishes, it runs a script that fills the login form
	 * with the stored encrypted user ID.
	 */
	class RegisterWebViewClient extends NAWebViewClient {
		public RegisterWebViewClient(Context context, NAWebViewEngine webViewEngine) {
			super(context, webViewEngine);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(  mWebViewMode == 2 ) {
				JavaScriptExcutor.setLoginInfo(view, PropertyDataStore.NC().getUserIdEnc());
			}
		}
	}
	/**
	 * Builds a javascript: URL that sets the values of the #userId and #empNo elements to the
	 * given ID, then loads it into the view.
	 */
	static class JavaScriptExcutor {
		public static void setLoginInfo(WebView webView, String userID) {
			try {
				// escape for use inside a single-quoted JavaScript string
				String safeUserID = userID == null ? null : userID.replace("\\", "\\\\").replace("'", "\\'");
				// The ID sits inside single quotes in the script, so after escaping an ID such as
				// ab'c is written as ab\'c.
				StringBuffer jScript = new StringBuffer("javascript:(function() {");
				jScript.append("if($(\"#userId\") != null)");
				jScript.append("{");
				jScript.append("\t$(\"#userId\").val('"+safeUserID+"');");
				jScript.append("}");
				jScript.append("if($(\"#empNo\") != null)");
				jScript.append("{");
				jScript.append("\t$(\"#empNo\").val('"+safeUserID+"');");
				jScript.append("}");
				jScript.append("})()");
				webView.loadUrl(jScript.toString());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Every close uses the slide-down transition, the reverse of the slide-up used when the picker
	 * or the plugin opens this screen.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
	}

	@Override
	public void onBackPressed() {
		// Back closes at once in mode 2 and otherwise acts like the Prev button.
		if( webViewClient.mWebViewMode == 2 )
			this.finish();
		else
			mBtnPrevListener.onClick(btnFooterPrev);
	}

	/**
	 * Routes results from screens this activity started: uploads, the address book picker, and two
	 * file chooser paths whose callbacks are kept in static fields of NAWebChromeClient.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		NaLog.log("NAInAppBrowserActivity onActivityResult requestCode "+requestCode+" resultCode "+resultCode);
		super.onActivityResult(requestCode, resultCode, intent);
		if( requestCode == ConstDefine.RequestCode.FILE_UPLOAD_VIEW ) {
			if (RESULT_OK == resultCode) {
				String uploadResultList = intent.getStringExtra("uploadresultlist_gw");
				NaLog.log("uploadResultList : "+uploadResultList);
				webView.sendGwUploadResult(uploadResultList);
			}
		} else if( requestCode == ConstDefine.RequestCode.ADRESSBOOK_ATTACH_USERS ) {
			if (RESULT_OK == resultCode) {
				String attachTabSort = intent.getStringExtra("attachTabSort");
				String attachUserList = intent.getStringExtra("attachUserList");
				// The picker's two strings are passed to the page's fnSetAddr as double-quoted
				// arguments.
				webView.loadUrl("javascript:fnSetAddr(" + "\"" + attachUserList + "\",\"" + attachTabSort + "\")");
			}
		} else if( requestCode == 1 )  {
			// Request 1 is the single-file chooser. It gets one URI, or null when the result is
			// cancelled or there is no intent, and the static callback is then cleared so it is
			// answered only once.
			if(NAWebChromeClient.filePathCallbackNormal == null)
				return;
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			NAWebChromeClient.filePathCallbackNormal.onReceiveValue(result);
			NAWebChromeClient.filePathCallbackNormal = null;
		} else if( requestCode == 2 ) {

			// Request 2 is the multi-file chooser. It always receives an array, which stays empty
			// unless the result is OK.
			if(NAWebChromeClient.filePathCallbackLollipop == null)
				return;
			Uri[] results = new Uri[]{};
			if (resultCode == Activity.RESULT_OK) {
				// With no returned intent, the URI prepared for a camera capture is used.
				if(intent == null) {
					//Capture Image
					results = new Uri[]{ NAWebChromeClient.mCapturedImageURI };
				} else {
					ClipData clipData = intent.getClipData();
					// Multiple selections come back as ClipData, one URI per item. A reply with
					// neither ClipData nor data also falls back to the capture URI.
					if(clipData != null) {
						List<Uri> list = new ArrayList<>();
						for( int i=0; i<clipData.getItemCount(); i++ ) {
							Uri uri = clipData.getItemAt(i).getUri();
							list.add(uri);
						}

						results = list.toArray(new Uri[list.size()]);

					} else if(intent.getData() == null) {
						results = new Uri[]{NAWebChromeClient.mCapturedImageURI};
					} else {
						// Otherwise the platform parser reads the URI from the intent data.
						results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
					}
				}
			}
			NAWebChromeClient.filePathCallbackLollipop.onReceiveValue(results);
			// Cleared after delivery so a later chooser can't answer a stale callback.
			NAWebChromeClient.filePathCallbackLollipop = null;
		}
	}


	/**
	 * Bridge exposed to pages as JSInterface. Its methods are called off the UI thread, so those
	 * that start screens or finish post their work with runOnUiThread.
	 */
	class InAppJavaScriptInterface extends NAJavaScriptInterface {

		public InAppJavaScriptInterface(Context context, NAWebViewEngine webViewEngine) {
			super(context, webViewEngine);
		}

		@JavascriptInterface
		public void openAdressbookPage(String url) {
			runOnUiThread(new Runnable() {
				public void run() {
					excuteAdressbookPage(url);
				}
			});
		}

		@JavascriptInterface
		public void adressbookClose() {
			NAInAppBrowserActivity.this.finish();
		}
		@JavascriptInterface
		public void adressbookAttachUsers(String attachTabSort, String attachUserList) {
			Intent intent = new Intent();
			intent.putExtra("attachTabSort",attachTabSort);
			intent.putExtra("attachUserList",attachUserList);

			NAInAppBrowserActivity.this.setResult(RESULT_OK,intent);
			NAInAppBrowserActivity.this.finish();

		}

		@JavascriptInterface
		public void upLoadFile( String moduleName ) {
			// The one-argument form uses an empty folder ID.
			upLoadFile(moduleName, "");
		}

		@JavascriptInterface
		public void upLoadFile( final String moduleName, final String folderID ) {
			NaLog.log("upLoadFile = " + moduleName + ",  folderID : " + folderID);

			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Arguments for the File plugin's uploadGroupware action: first the
							// upload endpoint built from scheme, mobile domain and port, then an
							// object with module, folder, language code and scanner flag.
							JSONArray arg = new JSONArray();
							arg.put(String.format("%s%s%s/ekp/service/file/moblAppsUpload", DataStore.URL.HTTP_TYPE, DataStore.MobileDomain, DataStore.URL.Port));
							JSONObject param = new JSONObject();
							param.put("moduleName", moduleName);
							param.put("folderID", folderID);
							param.put("langauageCode", PropertyDataStore.NC().getLoginSelectLangCode());
							param.put("scannerUseYN", PropertyDataStore.NC().scannerUseYN);
							arg.put(param);
							String action = "uploadGroupware";
							String arguments = arg.toString();
							// The callback context is bound to this web view, so plugin replies go
							// back to this page.
							NACallbackContext context = new NACallbackContext(webView, null);
							pluginManager.excute("File", action, arguments, context);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void webLogout() {
			try {
				runOnUiThread( new Runnable() {
					@Override
					public void run() {
						// WEBLOGOUT is the result code the opener receives when the page logs out.
						setResult(ConstDefine.ResultCode.WEBLOGOUT);
						finish();
					}
				});
			} catch(Exception e) {
				e.printStackTrace();
			}
		}


		@JavascriptInterface
		public void runUrlScheme(final String url, final String appid) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Intent intent = null;
					try {
						intent = new Intent();
						// The URL is parsed as an intent: URI. Component and selector are cleared
						// and BROWSABLE is added, so it can only resolve to activities that accept
						// browsable links.
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} catch (Exception e) {
						e.printStackTrace();
						intent = null;
					}

					// If parsing fails or no activity resolves the intent, the store page for
					// appid is opened instead.
					if (intent != null && intent.resolveActivity(getPackageManager()) != null) {
						startActivity(intent);
					} else {
						Intent callPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appid));
						callPlayStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(callPlayStore);
					}
				}
			});

		}
	}

	/**
	 * Opens the URL, percent-decoded once, in a new instance of this activity in mode 1 for
	 * result. The call does nothing when this screen is already the picker, so pickers never open
	 * from inside a picker.
	 */
	public void excuteAdressbookPage(final String url) {
		if (webViewClient.mWebViewMode == 1)
			return;

		String addressBookUrl = url;
		try {
			// If decoding fails, the raw URL is used.
			addressBookUrl = URLDecoder.decode(addressBookUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(mActivity, NAInAppBrowserActivity.class);
		intent.putExtra("url", addressBookUrl);
		intent.putExtra("webViewMode", 1);
		startActivityForResult(intent, ConstDefine.RequestCode.ADRESSBOOK_ATTACH_USERS);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
