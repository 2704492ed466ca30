/*
 * Registers this device's push token with a server and turns incoming push payloads into Android
 * notifications. Each register or unregister call first fetches the Firebase instance token, then
 * runs a background HTTP GET task; when the response arrives, parsePushVersion can store the
 * server's version. Incoming payloads enter through processPushWebMessengerMessage or
 * processFAUMessage and are reduced to title, body and sender strings. These go to
 * showNotification or showNotificationFAU, which pick notify, notifySilent or notifyFido. On
 * Android O and later the constructor creates the channel groups and channels, and the four
 * posting methods call checkNotificationCount first, which trims the oldest notification once 24
 * are showing.
 */
package com.cyvotec.framework.webkit.plugins.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.cyvotec.framework.R;
import com.cyvotec.framework.util.DeviceUtil;
import com.cyvotec.framework.webkit.plugins.fido.CustomDataInfo;
import com.cyvotec.gwwebmsgr.common.AppLauncher;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.common.NotificationServiceManager;
import com.cyvotec.gwwebmsgr.datastore.DataStore;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.gwwebmsgr.http.HttpAsyncTaskBase;
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity;
import com.cyvotec.naonpasslib.fido.NAAppPassManager;
import com.cyvotec.oneui.common.SettingUtil;
import com.cyvotec.oneui.datastore.ConstDefine;
import com.cyvotec.oneui.datastore.NAProperties;
import com.cyvotec.oneui.http.LogHttpClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.cyvotec.util.DisplayUtil;
import kr.co.cyvotec.util.Util;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ContextWrapper so that getString, getSystemService, getPackageName and startActivity can
 * be called directly on the wrapped context.
 */
public class MPushUtil extends ContextWrapper {

	public static final String SILENT_CHANNEL_ID = "com.cyvotec.gwwebmsgr.push.channel.silent";
	public static final String SILENT_SETTING_CHANNEL_ID = "com.cyvotec.gwwebmsgr.push.channel.silent_setting";
	public static final String SETTING_GROUP_ID = "SETTING_GROUP_ID";
	private static final String Tag = MPushUtil.class.getSimpleName();

	public static final String CHATMSG_CHANNEL_ID = "com.cyvotec.gwwebmsgr.push.channel.CHATMSG";
	public static final String CHATMSG_CHANNEL_ID_V1 = "com.cyvotec.gwwebmsgr.push.channel.CHATMSG_V1";
	public static final String BADGE_CHANNEL_ID = "com.cyvotec.gwwebmsgr.push.channel.BADGE";
	public static final String FIDO_CHANNEL_ID = "com.cyvotec.gwwebmsgr.push.channel.fido";
	public static final String CLIP_CHANNEL_ID = "com.cyvotec.gwwebmsgr.push.channel.clip"; //클립보드

	public static final String FIDO_GROUP_ID = "FIDO_GROUP_ID";
	public static final String CLIP_GROUP_ID = "CLIP_GROUP_ID";

	/**
	 * Fixed notification ids, so that a repeated post replaces the earlier one instead of adding
	 * to it. Message notifications instead use an id taken from the chat room key.
	 */
	private static final int BADGE_NOTIFICATION_ID = 111;
	public static final int NO_DISTURBANCE_SETTING_NOTIFICATION_ID = 5100;
	public static final int FIDO_NOTIFICATION_ID = 4000;
	public static final int CLIP_SERVICE_ID = 5300;
	public static final int CLIP_NOTIFICATION_ID = 5200;

	/**
	 * Cached by getManager on first use. Several methods still fetch their own NotificationManager
	 * directly.
	 */
	private NotificationManager mManager;

	/**
	 * Shared instance that getInstance creates lazily. It keeps the first Context it was given for
	 * as long as the process lives.
	 */
	static MPushUtil InstnaceMPushUtil;
	public static final int NOTIFICATION_ICON_COLOR = 0xff468be2;

	/**
	 * Builds the instance only on the first call. Later calls return the same object and ignore
	 * the context they pass.
	 */
	public static MPushUtil getInstance(Context context) {
		if (InstnaceMPushUtil == null) {
			InstnaceMPushUtil = new MPushUtil(context);
		}
		return InstnaceMPushUtil;
	}

	/**
	 * On Android O and later, prepares every channel this class posts to, so that notifications
	 * are never sent to a channel that does not exist. The badge channel is the exception:
	 * setBadge creates it when it is first needed.
	 */
	public MPushUtil(Context base) {
		super(base);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			// The chat channel is deleted here and replaced by CHATMSG_CHANNEL_ID_V1, which
			// createChannels makes and notify uses.
			this.deleteChannal(CHATMSG_CHANNEL_ID);	//이전 채팅 채널 삭제

			// Groups are created before the channels, because createFidoChannel and
			// createSilentSettingChannel assign their channels to FIDO_GROUP_ID and
			// SETTING_GROUP_ID.
			this.createGroup();
			this.createChannels();
			this.createSilentChannel();
			this.createSilentSettingChannel();
			this.createFidoChannel();
			this.createClipChannel();
		}
	}

	/**
	 * Fetches the token asynchronously and only registers it when it is non-empty. If the token
	 * lookup fails, nothing is sent, because only a success listener is attached.
	 */
	public void registerPush(String url, String currentID, String lang) {
		NaLog.log(Log.INFO, "MPushUtil registerPush()");

		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnSuccessListener(instanceIdResult -> {
					String fcmToken = instanceIdResult.getToken();

					NaLog.log(Log.INFO, ">>> token = " + fcmToken);

					if (!TextUtils.isEmpty(fcmToken)) {
						// The argument order must match what RegisterPushTask.doInBackground
						// reads: token, URL, user id, then language.
						new RegisterPushTask().execute(fcmToken, url, currentID, lang);
					}
				});
	}

	/**
	 *
	 * @param baseURL - 푸시 해지 요청 URL
	 * @param newUserID -  "유저ID"
	 */
	public void unregisterPush(String baseURL, String newUserID) {
		NaLog.log(Log.INFO, "unregisterPush");

		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnSuccessListener(instanceIdResult -> {
					String fcmToken = instanceIdResult.getToken();

					NaLog.log(Log.INFO, ">>> token = " + fcmToken);

					if (!TextUtils.isEmpty(fcmToken)) {
						// The URL is passed through unchanged, and the task is told to parse the
						// server version from the reply. unregisterPreviousUser does neither.
						new UnRegisterPushTask(true).execute(fcmToken, baseURL, newUserID);
					}
				});
	}

	/**
	 * Removes the token registration for an earlier user id. DataStore.URL.C2DMUnRegist is
	 * appended to baseURL here, and the reply is not used to update the stored push server
	 * version.
	 */
	public void unregisterPreviousUser(String baseURL, String beforeUserId) {

		NaLog.log(Log.INFO, "unregisterPreviousUser");

		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnSuccessListener(instanceIdResult -> {
					String fcmToken = instanceIdResult.getToken();

					NaLog.log(Log.INFO, ">>> token = " + fcmToken);

					if (!TextUtils.isEmpty(fcmToken)) {
						new UnRegisterPushTask(false).execute(fcmToken, baseURL + DataStore.URL.C2DMUnRegist, beforeUserId);
					}
				});
	}

	/**
	 * Background task that sends the token registration as a GET query string. Its reply is then
	 * handed to parsePushVersion.
	 */
	private class RegisterPushTask extends HttpAsyncTaskBase {

		OkHttpClient client;
		Request request;

		@Override
		protected String doInBackground(String... strings) {
			NaLog.log("RegisterPushTask");
			String result = "";

			// The indexes follow the execute() call in registerPush. Fewer than four arguments
			// would throw here before the try block is reached.
			String registrationId = strings[0];
			String requestUrl = strings[1];
			String id = strings[2];
			String lang = strings[3];

			try {
				StringBuilder reqParam = new StringBuilder();

				reqParam.append(requestUrl + "?");
				// The user id and token are URL-encoded. lang and the badge values are appended as
				// they are, so they must already be safe for a query string.
				reqParam.append("login_emp_id=" + URLEncoder.encode(id));
				reqParam.append("&eqp_typ_cd=A");
				reqParam.append("&eqp_ser_no=" + URLEncoder.encode(registrationId));
				reqParam.append("&app_kind_cd=01");
				reqParam.append("&eqp_nm=" + Build.VERSION.SDK_INT); //단말명
				reqParam.append("&lang=" + lang);
				// The badge type and count are sent only when a badge type is stored. The count
				// always goes together with the type.
				if (PropertyDataStore.NC().badge_typ_cd != null) {
					reqParam.append("&badge_typ_cd=" + PropertyDataStore.NC().badge_typ_cd);
					reqParam.append("&badge_cnt=" + PropertyDataStore.NC().badge_cnt);
				}

				// Stored on the task as well as used for the request, so the base class can see
				// the full URL.
				this.requestUrl = reqParam.toString();

				// In dev mode a client from LogHttpClient is used. Otherwise a plain OkHttpClient
				// is created for each task.
				if(NAProperties.isDevMode()) {
					client = LogHttpClient.logHttpClient();
				} else {
					client = new OkHttpClient();
				}

				Request.Builder builder = new Request.Builder();
				builder.url(this.requestUrl);
				builder.header("User-Agent", ConstDefine.getWebviewUserAgent());
				builder.header("Connection", "keep-alive");
				builder.header("Cache-Control", "no-cache");
				builder.header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
				request = builder.build();
				Response response = client.newCall(request).execute();

				// Only a 200 reply updates responseString. Any other status leaves it unchanged
				// and is not retried.
				if (response.code() == 200) {
					responseString = response.body().string();
				}

			} catch (Exception e) {
				NaLog.log(">>> response error : " + e.toString());

				NaLog.log(">>> 재요청");

				// A failed first attempt is retried once with the same client and request. If the
				// retry also fails, only the error is logged.
				try {
					Response response = client.newCall(request).execute();

					if (response.code() == 200) {
						responseString = response.body().string();
					}

				} catch (Exception e2) {
					NaLog.log(">>> response error 2 : " + e2.toString());
				}
			}

			// The value returned is the task's responseString, which may be empty or null when
			// neither attempt got a 200 reply.
			result = responseString;

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The server reply, or the empty or null result of a failed request, is used to update
			// the stored push server version.
			parsePushVersion(result);
		}
	}

	/**
	 * Same request flow as RegisterPushTask, but without language or badge parameters. Here the
	 * ids are encoded explicitly as UTF-8.
	 */
	private class UnRegisterPushTask extends HttpAsyncTaskBase {

		OkHttpClient client;
		Request request;
		boolean parseVersion;

		/**
		 * parseVersion decides whether onPostExecute passes the reply to parsePushVersion.
		 */
		public UnRegisterPushTask(boolean parseVersion) {
			this.parseVersion = parseVersion;
		}

		@Override
		protected String doInBackground(String... strings) {
			NaLog.log("UnRegisterPushTask");

			String result = "";

			// The indexes follow the execute() calls in unregisterPush and unregisterPreviousUser:
			// token, URL, user id.
			String registrationId = strings[0];
			String requestUrl = strings[1];
			String id = strings[2];

			try {
				StringBuilder reqParam = new StringBuilder();

				reqParam.append(requestUrl + "?");
				reqParam.append("login_emp_id=" + URLEncoder.encode(id, "utf8"));
				reqParam.append("&eqp_typ_cd=A"); //단말 유형 구분(A:Android)
				reqParam.append("&eqp_ser_no=" + URLEncoder.encode(registrationId, "utf8"));
				reqParam.append("&app_kind_cd=01");
				reqParam.append("&eqp_nm=" + Build.VERSION.SDK_INT); //단말명

				this.requestUrl = reqParam.toString();

				if(NAProperties.isDevMode()) {
					client = LogHttpClient.logHttpClient();
				} else {
					client = new OkHttpClient();
				}

				Request.Builder builder = new Request.Builder();
				builder.url(this.requestUrl);
				builder.header("User-Agent", ConstDefine.getWebviewUserAgent());
				builder.header("Connection", "keep-alive");
				builder.header("Cache-Control", "no-cache");
				builder.header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
				request = builder.build();
				Response response = client.newCall(request).execute();

				if (response.code() == 200) {
					responseString = response.body().string();
				}

			} catch (Exception e) {
				NaLog.log(">>> response error : " + e.toString());
				NaLog.log(">>> 재요청");

				try {
					Response response = client.newCall(request).execute();

					if (response.code() == 200) {
						responseString = response.body().string();
					}

				} catch (Exception e2) {
					NaLog.log(">>> response error 2 : " + e2.toString());
				}
			}

			result = responseString;

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only the unregisterPush path (true) updates the version. The previous-user path
			// leaves the stored version as it is.
			if(this.parseVersion) {
				parsePushVersion(result);
			}
		}
	}

	//Push 서버 버전 파싱
	private void parsePushVersion(String result) {
		// The default is an empty string. A null or empty reply, or one that is not valid JSON,
		// therefore clears the stored version instead of keeping the old one.
		String version = "";

		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject resultObject = new JSONObject(result);

				version = Util.getJsonStringData(resultObject, "version");

			} catch (Exception e) {
			}
		}

		NaLog.log(">>> version = " + version);

		// Always written, even when the version is empty, so the stored value reflects the most
		// recent reply.
		PropertyDataStore.NC().setPushServerVersion(version);
	}

	/**
	 * Handles a messenger push. When the app is in the foreground the method returns before
	 * parsing, so no notification or badge update happens.
	 */
	public void processPushWebMessengerMessage(JSONObject jsonObject) {
		//푸시 수신시 앱이 Background 상태인 경우만 푸시를 Noti 처리함.
		if (!AppLauncher.isAppIsInBackground(this)) {
			return;
		}

		String pushDataString = null;

		String str_push_type = "";
		String str_sender_info = "";

		String str_push_mode = "";

		String str_sender_empid = "";
		String str_sender_name = "";
		String str_sender_position = "";

		String str_badage = "";
		String str_noti_badge = "";

		String str_url = "";
		String str_title_2 = "";

		String str_noti_sound = "";
		String str_noti_title = null;
		String str_noti_body = "";

		String str_body_badge = "";
		String str_body_description = "";
		String str_body_type = "";
		String str_body_title = "";

		String str_body_sender_system = "";
		String str_body_sender_name = "";
		String str_body_sender_emp = "";

		String str_body_key_context  = "";
		String str_body_key_room = "";

		// Fields are parsed only when the push mode server is "FCM". In any other mode every field
		// keeps its default, so a generic notification is shown with the app name as title, an
		// empty body, null payload data and id 0.
		if (PropertyDataStore.NC().getPushModeServer().equals("FCM")) {
			try {
				str_push_type = Util.getJsonStringData(jsonObject, "push_type"); //입력 : 웹메신져타입
				// Push types "NOT" and "EML" are dropped here and produce no notification at all.
				if (str_push_type.equals("NOT") || str_push_type.equals("EML")) {
					//메신져 Push가 아닌 경우 처리하지 않음.
					return;
				}

				str_push_mode = Util.getJsonStringData(jsonObject, "push_mode"); //입력 : 푸시모드
				str_sender_empid = Util.getJsonStringData(jsonObject, "sender_empid"); //입력 : 사번
				str_sender_name = Util.getJsonStringData(jsonObject, "sender_name"); //입력 : 대화상대_발신자 명
				str_sender_position = Util.getJsonStringData(jsonObject, "sender_position"); //입력 : 대화상대_직위명
				str_badage = Util.getJsonStringData(jsonObject, "badage"); //입력 : 배지(번호표시용)
				str_title_2 = Util.getJsonStringData(jsonObject, "title"); //입력 : 타이틀
				str_url = Util.getJsonStringData(jsonObject, "url"); //입력 : URL
				JSONObject notiJson = Util.getJSONObject(jsonObject, "notification"); //입력 : 푸시노티피케이션
				str_noti_badge = Util.getJsonStringData(notiJson, "badge"); //입력 : 뱃지
				str_noti_sound = Util.getJsonStringData(notiJson, "sound"); //입력 : 사운드
				str_noti_title = Util.getJsonStringData(notiJson, "title"); //입력 : 제목
				str_noti_body = Util.getJsonStringData(notiJson, "body"); //입력 : 내용

				// messenger_body holds a JSON document encoded as a string, so it is parsed a
				// second time. Malformed text throws JSONException and falls through to the
				// generic notification.
				JSONObject messengerJson = new JSONObject(Util.getJsonStringData(jsonObject, "messenger_body"));

				str_body_badge = Util.getJsonStringData(messengerJson, "badge");
				str_body_description = Util.getJsonStringData(messengerJson, "description");
				str_body_type = Util.getJsonStringData(messengerJson, "type");
				str_body_title = Util.getJsonStringData(messengerJson, "title");

				JSONObject senderJson = Util.getJSONObject(messengerJson, "sender");
				str_body_sender_system = Util.getJsonStringData(senderJson, "system");
				str_body_sender_name = Util.getJsonStringData(senderJson, "name");
				str_body_sender_emp = Util.getJsonStringData(senderJson, "emp");

				JSONObject keyJson = Util.getJSONObject(messengerJson, "key");
				str_body_key_context = Util.getJsonStringData(keyJson, "context");
				str_body_key_room = Util.getJsonStringData(keyJson, "room");

				Log.d(Tag, "<<<<< push_type : " + str_push_type);
				Log.d(Tag, "<<<<< push_mode : " + str_push_mode);
				Log.d(Tag, "<<<<< sender_empid : " + str_sender_empid);
				Log.d(Tag, "<<<<< sender_name : " + str_sender_name);
				Log.d(Tag, "<<<<< sender_position : " + str_sender_position);
				Log.d(Tag, "<<<<< badage : " + str_badage);
				Log.d(Tag, "<<<<< title : " + str_title_2);
				Log.d(Tag, "<<<<< noti_badge : " + str_noti_badge);
				Log.d(Tag, "<<<<< url : " + str_url);
				Log.d(Tag, "<<<<< noti_sound : " + str_noti_sound);
				Log.d(Tag, "<<<<< noti_title : " + str_noti_title);
				Log.d(Tag, "<<<<< noti_body : " + str_noti_body);
				Log.d(Tag, "<<<<< body_badge : " + str_body_badge);
				Log.d(Tag, "<<<<< body_description : " + str_body_description);
				Log.d(Tag, "<<<<< body_type : " + str_body_type);
				Log.d(Tag, "<<<<< body_title : " + str_body_title);
				Log.d(Tag, "<<<<< body_sender_system : " + str_body_sender_system);
				Log.d(Tag, "<<<<< body_sender_name : " + str_body_sender_name);
				Log.d(Tag, "<<<<< body_sender_emp : " + str_body_sender_emp);
				Log.d(Tag, "<<<<< body_key_context : " + str_body_key_context);
				Log.d(Tag, "<<<<< body_key_room : " + str_body_key_room);

				// This check is reached only after every field has been read and logged.
				if (str_push_mode == null) {
					return;
				}

				String badgeStr = str_badage;
				if (badgeStr != null) {

					// Stays -1 if the badge text is not a number. In that case no badge is set and
					// -1 is what gets logged.
					int badgeCount = -1;
					try {
						badgeCount = Integer.parseInt(badgeStr);

						String launcherClassName = MainFragmentActivity.class.getName();
						String packageName02 = getPackageName();
						// Before Android O the launcher badge is set through DisplayUtil with the
						// launcher activity name. From O onwards it is set through a hidden badge
						// notification.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
							DisplayUtil.setBadgeCount(this, badgeCount, packageName02, launcherClassName);
						} else {
							this.setBadge(badgeCount);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					Log.v(Tag, "<<<<< Receved badgeCount Integer : " + badgeCount);
				}

				// For example, the name "Kim" and the position "Manager" give "Kim Manager". The
				// joined text is shown as content info only on pre-O notifications.
				str_sender_info = str_sender_name + " " + str_sender_position;

				// The whole original payload is kept, so that PushProcessActivity can read it back
				// from the notification's intent.
				pushDataString = jsonObject.toString();

			} catch (JSONException e) {
				e.printStackTrace();

				//파싱 실패 시 기본 알림으로 처리
				str_push_type = "";
				// On a parse error the fields are reset, so a generic notification is still posted
				// with the app name as title.
				str_sender_info = "";
				str_noti_title = null;
				str_noti_body = "";
				str_body_key_room = "";
				pushDataString = null;
			}
		}

		// The title doubles as the ticker. When there is no title, the app name becomes the title
		// and the body becomes the ticker.
		String str_ticker = str_noti_title;
		if (str_noti_title == null) {
			str_noti_title = getString(R.string.app_name);
			str_ticker = str_noti_body;
		}

		// The room key's hashCode is the notification id, so pushes from the same room replace
		// each other. Different rooms stack. An empty room key hashes to 0.
		showNotification(str_push_type, str_ticker, str_noti_title, str_noti_body, str_sender_info, pushDataString, str_body_key_room.hashCode());
	}

	//FAU : FIDO Auth User
	public void processFAUMessage(String pushJsonData) {
		// Handles a FIDO-authentication push. A null payload returns at once. Any exception,
		// including bad JSON, is printed and dropped without showing anything.
		NaLog.log(Log.INFO, "MPushUtil processFCMPushMessage()");

		CustomDataInfo customDataInfo = new CustomDataInfo();

		try {
			if (pushJsonData == null) {
				return;
			}

			JSONObject jsonObject = new JSONObject(pushJsonData);

			String push_mode = Util.getJsonStringData(jsonObject, "push_mode");        //입력 : 푸시모드
			String sender_name = Util.getJsonStringData(jsonObject, "sender_name");        //입력 : 대화상대_발신자 명
			String sender_position = Util.getJsonStringData(jsonObject, "sender_position");        //입력 : 대화상대_직위명
			String sender_empid = Util.getJsonStringData(jsonObject, "sender_empId");        //입력 : 사번

			String push_type = Util.getJsonStringData(jsonObject, "push_type");        //입력 : 푸시타입
			String url = Util.getJsonStringData(jsonObject, "url");
			String silentmsg_yn = Util.getJsonStringData(jsonObject, "silentmsg_yn");
			String fido_auth_body = Util.getJsonStringData(jsonObject, "fido_auth_body");

			customDataInfo.setPushMode(push_mode);
			customDataInfo.setPushType(push_type);
			customDataInfo.setSenderName(sender_name);
			customDataInfo.setSenderPosition(sender_position);
			customDataInfo.setSenderEmpId(sender_empid);
			customDataInfo.setUrl(url);
			customDataInfo.setSilentmsgYn(silentmsg_yn);
			customDataInfo.setFido_auth_body(fido_auth_body);

			JSONObject notiJson = Util.getJSONObject(jsonObject, "notification"); //입력 : 푸시노티피케이션
			String noti_title = Util.getJsonStringData(notiJson, "title"); //입력 : 제목
			String noti_body = Util.getJsonStringData(notiJson, "body"); //입력 : 내용
			int noti_badge = Util.getJsonIntData(notiJson, "badge"); //입력 : 뱃지

			customDataInfo.setTitle(noti_title);
			customDataInfo.setBody(noti_body);
			customDataInfo.setBadgeCount(noti_badge);

			NaLog.log(Log.INFO, "" + customDataInfo.toString());

			String str_sender_info = "";
            String str_noti_title = "";
            String str_push_type = customDataInfo.getPushType();
			String pushDataString = pushJsonData;

            // A combined name and position from CustomDataInfo is preferred. Otherwise the two are
            // joined with a space, just as in processPushWebMessengerMessage.
            if (customDataInfo.getSenderNameAndPosition() != null) {
                str_sender_info = customDataInfo.getSenderNameAndPosition();
            } else {
                str_sender_info = customDataInfo.getSenderName() + " " + customDataInfo.getSenderPosition();
            }

            if (customDataInfo.getTitle() != null) {
                str_noti_title = customDataInfo.getTitle();
            } else {
                str_noti_title = customDataInfo.getTitle();
            }
			String str_noti_body = customDataInfo.getBody();

			// The notification is shown if the device supports FIDO, or if the message is not an
			// FAU one. Only FAU messages on unsupported devices are suppressed.
			if(NAAppPassManager.Companion.getInstance(this).isFidoAvaliable() ||
					!customDataInfo.isFAU()) { //생체인증 지원 단말만 FAU 관련 메시지 알람함.
				// The title is passed both as ticker and as content title. The id is always
				// FIDO_NOTIFICATION_ID, so only one such notification is shown at a time.
				showNotificationFAU(str_push_type, str_noti_title, str_noti_title, str_noti_body, str_sender_info, pushDataString,
						FIDO_NOTIFICATION_ID);
			} else {
				NaLog.log("생체인증 미지원 단말인 경우 FAU 메세지는 알림하지 않음.");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Wraps the push data in an intent for PushProcessActivity and posts it as a regular or a
	 * silent notification.
	 */
	public void showNotification(String pushType, String pushTitle, String contentTitle, String contentText,
								 String contentInfo, String pushDataString, int notiId) {
		Intent intent = new Intent(this, PushProcessActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("pushDataString", pushDataString);

		Log.v(Tag, "<<<<<<<< pushDataString = " + pushDataString);

		// The notification id doubles as the PendingIntent request code. With FLAG_UPDATE_CURRENT,
		// a new push for the same room refreshes the extras, while other rooms keep separate
		// intents.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notiId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The do-not-disturb result is read once and decides both the wake lock and the channel
		// used.
		boolean doNotDisturb = NotificationServiceManager.checkDoNotDisturb(); //방해금지 여부

		// The CPU wake lock is taken on the main thread, and only when neither the app's
		// do-not-disturb nor the system zen mode is on.
		if ( !doNotDisturb
				&& !SettingUtil.isZenMode(MPushUtil.this)) {
			new Handler(Looper.getMainLooper()).post(() -> DeviceUtil.acquireCpuWakeLock(MPushUtil.this));
		}

		// During do-not-disturb the message still appears, but through notifySilent's
		// low-importance channel with a prefixed title.
		if (doNotDisturb) {
			notifySilent(com.cyvotec.gwwebmsgr.R.drawable.icon_push_talk, pushTitle, contentTitle, contentText, contentInfo, this, notiId, pendingIntent);
		} else {
			notify(com.cyvotec.gwwebmsgr.R.drawable.icon_push_talk, pushTitle, contentTitle, contentText, contentInfo, this, notiId, pendingIntent);
		}

		NaLog.log(">>> 푸시 알림 생성");
	}

	public void showNotificationFAU(String pushType, String pushTitle, String contentTitle, String contentText,
									String contentInfo, String pushDataString, int notiId) {
		NaLog.log("showNotificationFAU()");
		// With the app in the foreground and a user logged in, PushProcessActivity is started at
		// once and no notification is posted. In every other case the same intent is wrapped in a
		// notification.
		Intent intent = null;

		//포그라운드 상태에서 로그인 중이면 인증을 즉시 진행, 그 외에는 Notification 박스에서 선택한 경우 진행
		if (!AppLauncher.isAppIsInBackground(getApplicationContext()) && (PropertyDataStore.NC().isLogin())) {
			NaLog.log("PC인증이 포그라운드상태에서 발생되는 경우 즉시 호출");
			intent = new Intent(this, PushProcessActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("pushDataString", pushDataString);
			intent.putExtra("isFAU", true);
			startActivity(intent);

			return;
		} else {
			intent = new Intent(this, PushProcessActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("pushDataString", pushDataString);
			intent.putExtra("isFAU", true);
		}

		NaLog.log("<<<<<<<< pushDataString = " + pushDataString);

		// The request code is notiId, which processFAUMessage always sets to FIDO_NOTIFICATION_ID,
		// so each new FAU push replaces the pending intent's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notiId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Unlike showNotification, the wake lock is taken here without checking do-not-disturb or
		// zen mode.
		new Handler(Looper.getMainLooper()).post(() -> DeviceUtil.acquireCpuWakeLock(MPushUtil.this));

		notifyFido(com.cyvotec.gwwebmsgr.R.drawable.icon_push_bio, pushTitle, contentTitle, contentText, contentInfo, this, notiId, pendingIntent);
		NaLog.log(">>> 푸시 알림 생성");
	}

	/**
	 * Posts a regular message notification. The context argument is used only for the pre-O
	 * builder.
	 */
	private void notify(int smallIcon, String pushTitle, String contentTitle, String contentText, String contentInfo, Context context,
						int notificationId, PendingIntent pendingIntent) {

		NotificationCompat.Builder builder;

		long when = System.currentTimeMillis();

		// The channel is recreated if missing, because the user or the system may have deleted it
		// since the constructor ran.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//Android O 대응 : 채널설정(사용자가 채널을 직접 선택 관리 가능)
			this.createChannels();
			builder = new NotificationCompat.Builder(this.getApplicationContext(), MPushUtil.CHATMSG_CHANNEL_ID_V1)
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.setAutoCancel(true)
					.setSmallIcon(smallIcon)
					.setTicker(pushTitle)
					.setWhen(when)
					.setShowWhen(true)
					.setColor(NOTIFICATION_ICON_COLOR)
					.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(contentTitle).bigText(contentText));
		} else {
			// Before O there are no channels, so priority, vibration, red lights blinking 500 ms
			// on and 500 ms off, and the default sound are set on each notification.
			builder = new NotificationCompat.Builder(context).setPriority(NotificationCompat.PRIORITY_MAX)
					.setSmallIcon(smallIcon)
					.setTicker(pushTitle)
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.setContentInfo(contentInfo)
					.setDefaults(Notification.DEFAULT_VIBRATE)
					.setWhen(when)
					.setShowWhen(true)
					.setLights(Color.RED, 500, 500)
					.setAutoCancel(true)
					.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(contentTitle).bigText(contentText))
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}
		builder.setContentIntent(pendingIntent);
		// Trimming runs before notify, so the new notification is never the one removed.
		this.checkNotificationCount();
		getManager().notify(notificationId, builder.build());
	}


	/**
	 * Like notify, but uses the FIDO channel, the biometric icon and the FIDO group.
	 */
	private void notifyFido(int smallIcon, String pushTitle, String contentTitle, String contentText, String contentInfo, Context context,
							int notificationId, PendingIntent pendingIntent) {

		NotificationCompat.Builder builder;

		long when = System.currentTimeMillis();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//Android O 대응 : 채널설정(사용자가 채널을 직접 선택 관리 가능)
			this.createFidoChannel();

			builder = new NotificationCompat.Builder(this.getApplicationContext(), MPushUtil.FIDO_CHANNEL_ID)
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.setAutoCancel(true)
					.setSmallIcon(smallIcon)
					.setTicker(pushTitle)
					.setWhen(when)
					.setShowWhen(true)
					.setColor(NOTIFICATION_ICON_COLOR)
					.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(contentTitle).bigText(contentText));
		} else {
			builder = new NotificationCompat.Builder(context).setPriority(NotificationCompat.PRIORITY_MAX)
					.setSmallIcon(smallIcon)
					.setTicker(pushTitle)
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.setContentInfo(contentInfo)
					.setDefaults(Notification.DEFAULT_VIBRATE)
					.setWhen(when)
					.setShowWhen(true)
					.setLights(Color.RED, 500, 500)
					.setAutoCancel(true)
					.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(contentTitle).bigText(contentText))
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}

		// The group is set after either builder has been made, so pre-O notifications are grouped
		// too.
		builder.setGroup(FIDO_GROUP_ID); //FIDO 인증 그룹별 처리
		builder.setContentIntent(pendingIntent);
		this.checkNotificationCount();
		getManager().notify(FIDO_NOTIFICATION_ID, builder.build()); //FIDO 알림은 항상 같은 ID로 표시
	}

	/**
	 * Posts a message during do-not-disturb: the title gets a prefix, and on pre-O there is no
	 * sound, vibration or lights.
	 */
	private void notifySilent(int smallIcon, String pushTitle, String contentTitle, String contentText, String contentInfo, Context context,
							  int notificationId, PendingIntent pendingIntent) {

		NotificationCompat.Builder builder;
		long when = System.currentTimeMillis();

		// For example, a prefix "[Silent] " and the title "Alice" become "[Silent] Alice" in both
		// the collapsed and the expanded title.
		String prefixText = getString(com.cyvotec.gwwebmsgr.R.string.config_no_disturbance_text);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//Android O 대응 : 채널설정(사용자가 채널을 직접 선택 관리 가능)
			this.createSilentChannel();
			builder = new NotificationCompat.Builder(this.getApplicationContext(), MPushUtil.SILENT_CHANNEL_ID)
					.setContentTitle(prefixText + contentTitle)
					.setContentText(contentText)
					.setAutoCancel(true)
					.setSmallIcon(smallIcon)
					.setTicker(pushTitle)
					.setWhen(when)
					.setShowWhen(true)
					.setColor(NOTIFICATION_ICON_COLOR)
					.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(prefixText + contentTitle).bigText(contentText));
		} else {
			builder = new NotificationCompat.Builder(context).setPriority(NotificationCompat.PRIORITY_MAX)
					.setAutoCancel(true)
					.setSmallIcon(smallIcon)
					.setTicker(pushTitle)
					.setContentTitle(prefixText + contentTitle)
					.setContentText(contentText)
					.setWhen(when)
					.setShowWhen(true)
					.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(prefixText + contentTitle).bigText(contentText));
		}
		builder.setContentIntent(pendingIntent);
		this.checkNotificationCount();
		getManager().notify(notificationId, builder.build());
	}

	/**
	 * Posts an ongoing notification that summarises the do-not-disturb settings: a time range
	 * line, an optional weekday line and an optional holiday line.
	 */
	public void notifySilentSetting() {

		PropertyDataStore propertyDataStore = PropertyDataStore.NC();

		String startDateString = NotificationServiceManager.parseTimeString(propertyDataStore.getStartDate());
		String endDateString = NotificationServiceManager.parseTimeString(propertyDataStore.getEndDate());
		String listText = String.format("%s ~ %s", startDateString, endDateString);

		String weekDayString = NotificationServiceManager.getDaysText(this, propertyDataStore.getWeekDaySettingData());

		SpannableStringBuilder strBuilder = new SpannableStringBuilder();
		String preTimeText = getString(com.cyvotec.gwwebmsgr.R.string.config_time);
		strBuilder.append(preTimeText);
		// Only the label is bold. The span covers 0 to the label's length, because the label is
		// the first text appended.
		strBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, preTimeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		strBuilder.append(" : " + listText);

		if (!TextUtils.isEmpty(weekDayString)) {
			String preDayText = getString(com.cyvotec.gwwebmsgr.R.string.config_day);
			strBuilder.append("\n").append(preDayText);
			// The span is placed after the append, so length() minus the label's length gives the
			// label's start. The "\n" before it stays unstyled.
			strBuilder.setSpan(new StyleSpan(Typeface.BOLD), strBuilder.length() - preDayText.length(), strBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			strBuilder.append(" : " + weekDayString);
		}

		boolean holiday = propertyDataStore.getHolidaySetting();
		String currentInfoDate = NotificationServiceManager.getCurentDateText();
		String infoDate = propertyDataStore.getCheckHolidayDate();
		String infoResult = propertyDataStore.getCheckHolidayResultData();

		// The holiday line appears only when the holiday setting is on and both the stored check
		// date and the stored result are non-empty.
		if (holiday) {
			if (!TextUtils.isEmpty(infoDate) && !TextUtils.isEmpty(infoResult)) {
				String infoTitle = getString(com.cyvotec.gwwebmsgr.R.string.config_holiday_setting);
				String desc = getString(com.cyvotec.gwwebmsgr.R.string.config_holiday_description);
				strBuilder.append("\n").append(infoTitle);
				strBuilder.setSpan(new StyleSpan(Typeface.BOLD), strBuilder.length() - infoTitle.length(), strBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				strBuilder.append(" : " + desc);
			}
		}

		Intent intent = new Intent(getApplicationContext(), PushProcessActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("NoDisturbance", true);

		// The request code matches the notification id, which keeps this intent apart from the
		// message intents, whose request codes are room hashes.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), NO_DISTURBANCE_SETTING_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager nm = getManager();

		NotificationCompat.Builder builder = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			this.createSilentSettingChannel();
			builder = new NotificationCompat.Builder(getApplicationContext(), MPushUtil.SILENT_SETTING_CHANNEL_ID)
					.setContentTitle(getString(com.cyvotec.gwwebmsgr.R.string.config_no_disturbance))
					.setAutoCancel(false)
					.setContentText(strBuilder)
					.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(getString(com.cyvotec.gwwebmsgr.R.string.config_no_disturbance)).bigText(strBuilder))
					.setSmallIcon(com.cyvotec.gwwebmsgr.R.drawable.icon_secret_mode)
					.setGroup(SETTING_GROUP_ID)
					.setContentIntent(pendingIntent)
					.setShowWhen(false);
		} else {
			builder = new NotificationCompat.Builder(getApplicationContext())
					.setPriority(NotificationCompat.PRIORITY_MAX)
					.setAutoCancel(false)
					.setContentTitle(getString(com.cyvotec.gwwebmsgr.R.string.config_no_disturbance))
					.setContentText(strBuilder)
					.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(getString(com.cyvotec.gwwebmsgr.R.string.config_no_disturbance)).bigText(strBuilder))
					.setSmallIcon(com.cyvotec.gwwebmsgr.R.drawable.icon_secret_mode)
					.setGroup(SETTING_GROUP_ID)
					.setContentIntent(pendingIntent)
					.setShowWhen(false);
		}

		Notification notification = builder.build();
		// FLAG_NO_CLEAR keeps the summary from being cleared with the others. It is removed only
		// through removeSilentSettingNoti, or by a repost with the same id.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		this.checkNotificationCount();
		nm.notify(NO_DISTURBANCE_SETTING_NOTIFICATION_ID, notification);
	}

	/**
	 * Creates the message channel only if it is missing. The settings below therefore apply only
	 * when the channel is first created, and the user's later changes are kept.
	 */
	public void createChannels() {

		NotificationManager manager = getManager();

		//Android Oreo 이상에서만 채널을 코드에 생성한다. 권장
		if (manager.getNotificationChannel(MPushUtil.CHATMSG_CHANNEL_ID_V1) == null) {

			CharSequence channelName = getString(com.cyvotec.gwwebmsgr.R.string.notification_message_channel_name);

			NotificationChannel channel = new NotificationChannel(CHATMSG_CHANNEL_ID_V1, channelName, NotificationManager.IMPORTANCE_HIGH);
			channel.enableLights(true);
			channel.enableVibration(true);
			channel.setLightColor(Color.GREEN);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			channel.setShowBadge(true);

			String description = getString(com.cyvotec.gwwebmsgr.R.string.notification_normal_desc) + getString(com.cyvotec.gwwebmsgr.R.string.notification_default_desc);
			channel.setDescription(description);

			manager.createNotificationChannel(channel);
		}
	}

	/**
	 * Creates the FIDO channel in FIDO_GROUP_ID if it is missing. createGroup must have made that
	 * group first.
	 */
	public void createFidoChannel() {

		NotificationManager manager = getManager();

		//Android Oreo 이상에서만 채널을 코드에 생성한다. 권장
		if (manager.getNotificationChannel(MPushUtil.FIDO_CHANNEL_ID) == null) {

			CharSequence channelName = getString(com.cyvotec.gwwebmsgr.R.string.gw_config_sub_menu_fido_channel_name);

			NotificationChannel channel = new NotificationChannel(FIDO_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
			channel.enableLights(true);
			channel.enableVibration(true);
			channel.setLightColor(Color.GREEN);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			channel.setShowBadge(true);

			channel.setGroup(FIDO_GROUP_ID);

			getManager().createNotificationChannel(channel);
		}
	}

	/**
	 * Creates the clipboard channel with its launcher badge turned off. Its name is a fixed Korean
	 * string, not a resource.
	 */
	public void createClipChannel() {

		NotificationManager manager = getManager();

		//Android Oreo 이상에서만 채널을 코드에 생성한다. 권장
		if (manager.getNotificationChannel(MPushUtil.CLIP_CHANNEL_ID) == null) {

			CharSequence channelName = "클립보드 알림";

			NotificationChannel channel = new NotificationChannel(CLIP_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
			channel.enableLights(true);
			channel.enableVibration(true);
			channel.setLightColor(Color.GREEN);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			channel.setShowBadge(false);	//NOTE: 숨기기함
			getManager().createNotificationChannel(channel);
		}
	}

	/**
	 * Creates the group only when no group with that id is listed yet. An existing group is left
	 * untouched.
	 */
	public void createChannelGroup(String groupId, String groupName) {

		NotificationManager manager = getManager();

		if (!existChannelGroup(groupId)) {
			final NotificationChannelGroup channelGroup = new NotificationChannelGroup(groupId, groupName);
			manager.createNotificationChannelGroup(channelGroup);
		}
	}

	/**
	 * Compares by id only. A group with the same id but a different name still counts as existing.
	 */
	private boolean existChannelGroup(String groupId) {
		List<NotificationChannelGroup> channelGroup = getManager().getNotificationChannelGroups();
		for (NotificationChannelGroup notificationChannelGroup : channelGroup) {
			if (notificationChannelGroup.getId().equals(groupId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lazily fetches the system NotificationManager and keeps it in mManager for later calls.
	 */
	private NotificationManager getManager() {
		if (mManager == null) {
			mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}

		return mManager;
	}

	/**
	 * Shows a launcher badge count through a hidden notification. Before Android O it does
	 * nothing, because processPushWebMessengerMessage uses DisplayUtil there instead.
	 */
	public void setBadge(int count) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

		// A count of zero or less removes the badge notification, which clears the badge.
		if (count <= 0) {
			notificationManager.cancel(BADGE_NOTIFICATION_ID);
		}
		else {
			createBadgeChannel(BADGE_CHANNEL_ID);

			CharSequence channelName = getString(com.cyvotec.gwwebmsgr.R.string.notification_badge_channel_name) + "  " + count;

			// The count is carried by setNumber, and also shown in the title after two spaces, for
			// example "Badge  5". VISIBILITY_SECRET hides the notification from the lock screen.
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), BADGE_CHANNEL_ID)
					.setContentTitle(channelName)
					.setSmallIcon(com.cyvotec.gwwebmsgr.R.drawable.icon_push_talk)
					.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
					.setNumber(count)
					.setColor(NOTIFICATION_ICON_COLOR)
					.setVisibility(NotificationCompat.VISIBILITY_SECRET)
					.setGroup(BADGE_CHANNEL_ID);

			notificationManager.notify(BADGE_NOTIFICATION_ID, notificationBuilder.build());
		}
	}

	/**
	 * Creates the badge channel at minimum importance, so that the badge notification makes no
	 * sound and stays out of sight.
	 */
	public void createBadgeChannel(String channelID) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

		if (manager.getNotificationChannel(channelID) == null) {
			CharSequence channelName = getString(com.cyvotec.gwwebmsgr.R.string.notification_badge_channel_name);
			NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_MIN);
			manager.createNotificationChannel(notificationChannel);
		}
	}

	/**
	 * Does nothing when the channel does not exist, so it can be called on every start.
	 */
	public void deleteChannal(String channelID) {
		NotificationManager manager = getManager();
		if (manager.getNotificationChannel(channelID) != null) {
			manager.deleteNotificationChannel(channelID);
		}
	}

	/**
	 * Channel for messages during do-not-disturb: low importance, no lights and no vibration, but
	 * the badge is still shown.
	 */
	public void createSilentChannel() {

		NotificationManager manager = getManager();

		//Android Oreo 이상에서만 채널을 코드에 생성한다. 권장
		if (manager.getNotificationChannel(MPushUtil.SILENT_CHANNEL_ID) == null) {

			CharSequence channelName = getString(com.cyvotec.gwwebmsgr.R.string.notification_message_no_disturbance_channel_name);

			NotificationChannel channel = new NotificationChannel(SILENT_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
			channel.enableLights(false);
			channel.enableVibration(false);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			channel.setShowBadge(true);
			String description = getString(com.cyvotec.gwwebmsgr.R.string.notification_no_disturbance_desc) + getString(com.cyvotec.gwwebmsgr.R.string.notification_default_desc);
			channel.setDescription(description);

			getManager().createNotificationChannel(channel);
		}
	}

	/**
	 * Channel for the do-not-disturb summary notification, placed in SETTING_GROUP_ID and kept off
	 * the launcher badge.
	 */
	public void createSilentSettingChannel() {

		NotificationManager manager = getManager();

		//Android Oreo 이상에서만 채널을 코드에 생성한다. 권장
		if (manager.getNotificationChannel(MPushUtil.SILENT_SETTING_CHANNEL_ID) == null) {

			CharSequence channelName = getString(com.cyvotec.gwwebmsgr.R.string.notification_no_disturbance_setting_channel_name);

			NotificationChannel channel = new NotificationChannel(SILENT_SETTING_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
			channel.enableLights(false);
			channel.enableVibration(false);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			channel.setShowBadge(false);

			channel.setGroup(SETTING_GROUP_ID);

			String description = getString(com.cyvotec.gwwebmsgr.R.string.notification_no_disturbance_setting_desc) + getString(com.cyvotec.gwwebmsgr.R.string.notification_default_desc);
			channel.setDescription(description);


			getManager().createNotificationChannel(channel);
		}
	}

	/**
	 * Creates the setting group and the FIDO group on every call, without the existence check that
	 * createChannelGroup makes.
	 */
	public void createGroup() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannelGroup(new NotificationChannelGroup(SETTING_GROUP_ID, getString(com.cyvotec.gwwebmsgr.R.string.notification_setting_group_name)));
		nm.createNotificationChannelGroup(new NotificationChannelGroup(FIDO_GROUP_ID, getString(com.cyvotec.gwwebmsgr.R.string.fido_authenticator_setting_fp)));
	}

	/**
	 * Cancels the ongoing do-not-disturb summary that notifySilentSetting posted.
	 */
	public void removeSilentSettingNoti() {
		NotificationManager nm = getManager();
		nm.cancel(NO_DISTURBANCE_SETTING_NOTIFICATION_ID);
	}

	public void removeFidoNoti() {
		NotificationManager nm = getManager();
		nm.cancel(FIDO_NOTIFICATION_ID);
	}

	//알림이 24개 이상이면 가장 오래된 알림을 제거
	public void checkNotificationCount() {
		// Below Android M the trim is skipped entirely, and notifications accumulate without
		// limit.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}

		NaLog.log("checkNotificationCount");
		List<StatusBarNotification> summaryList = new ArrayList<>();

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		StatusBarNotification[] statusBarNotifications = nm.getActiveNotifications();
		int count = statusBarNotifications.length;
		NaLog.log("count = " + count);


		// Nothing is removed while fewer than 24 are active. At 24 or more, at most one is removed
		// per call, so a post made at 24 brings the count back to 24.
		if (count >= 24) {
			for (StatusBarNotification notification : statusBarNotifications) {
				NaLog.log(notification.toString());

				// Tagged notifications and the do-not-disturb summary are never removed. Because
				// only untagged entries are candidates, cancel(id) below hits the same untagged
				// notification.
				if (notification.getTag() == null &&
						notification.getId() != NO_DISTURBANCE_SETTING_NOTIFICATION_ID) { //태그가 있는 Notification, 무음모드 세팅 Notification 제외
					summaryList.add(notification);
				}
			}
			// Sorted by post time in ascending order, so index 0 is the oldest. For example, post
			// times 300, 100 and 200 sort to 100, 200, 300, and the one posted at 100 is
			// cancelled.
			Collections.sort(summaryList, notiPostTimeComparator);
			NaLog.log("summaryList\n" + summaryList);
			print(summaryList);
			// When every active notification is tagged or is the do-not-disturb summary, the list
			// is empty and nothing is cancelled.
			StatusBarNotification firstNotification = summaryList.isEmpty() ? null : summaryList.get(0);
			if (firstNotification != null) {
				NaLog.log("remove getId = " + firstNotification.getId());
				nm.cancel(firstNotification.getId());
			}
		}
	}

	/**
	 * Logs each sorted entry's notification timestamp with its position. It is used only for
	 * logging the trim order.
	 */
	private void print(List<StatusBarNotification> list) {
		int i = 0;
		int count = list.size();
		for (i = 0; i < count; i++) {
			NaLog.format("[%d] when = %d", i, list.get(i).getNotification().when);
		}
	}

	/**
	 * Orders by post time from earliest to latest. Equal times compare as 0, so the sort keeps
	 * their original order.
	 */
	Comparator<StatusBarNotification> notiPostTimeComparator = (notification1, notification2) -> {
		if (notification1.getPostTime() > notification2.getPostTime()) {
			return 1;
		} else if (notification1.getPostTime() < notification2.getPostTime()) {
			return -1;
		} else {
			return 0;
		}
	};
}
