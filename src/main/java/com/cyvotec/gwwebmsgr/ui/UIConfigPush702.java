/*
 * Runs the push-notification settings screen: a master push switch, per-kind switches for messages
 * and bio, and a do-not-disturb section with a time range, weekdays and a holiday option. On
 * resume it fetches the messaging token and asks the push server for the current settings. The
 * HttpConnectionListener callbacks redraw the switches from the stored values. Changing a kind or
 * the master switch posts the new kind and device status; on success the kind is saved and the
 * settings are fetched again. Progress-bar visibility serves as the busy flag that blocks switch
 * touches. Do-not-disturb values live in PropertyDataStore, and NotificationServiceManager
 * reschedules its timer after each change.
 */
package com.cyvotec.gwwebmsgr.ui;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.cyvotec.framework.datastore.SkinColorStore;
import com.cyvotec.oneui.components.NANavigationBar;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.CommonFun;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.common.NotificationServiceManager;
import com.cyvotec.gwwebmsgr.datastore.DataStore;
import com.cyvotec.gwwebmsgr.datastore.NoticeKindType;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.gwwebmsgr.http.HttpConnectionListener;
import com.cyvotec.gwwebmsgr.http.HttpPushAPIConnManager;
import com.cyvotec.gwwebmsgr.http.ResponseInfo;
import com.cyvotec.gwwebmsgr.http.ResponsePushInfo;
import com.cyvotec.naonpasslib.fido.NAAppPassManager;
import com.cyvotec.oneui.datastore.NAProperties;

public class UIConfigPush702 extends BaseActivity implements View.OnClickListener, 
		OnCheckedChangeListener, HttpConnectionListener, View.OnTouchListener {

	public final static String Tag = "UIConfigPush702";
	LinearLayout mMainRoot;
	
	/**
	 * Index 0 to 6 matches NotificationServiceManager.dayValues, so box ix shows the bit
	 * dayValues[ix] of the stored weekday mask.
	 */
	CheckBox[] mCkDays = new CheckBox[7];
	
	RelativeLayout mRlMsgRoot, mRlBioRoot; 
	Switch mSwPush, mSwMsg, mSwBio;
	
	LinearLayout mRlNoDisturbanceRoot;
	
	Switch mSwNoDisturbance;
    RelativeLayout mRlHolidayRoot;
	Switch mSwHoliday;
	LinearLayout mLlTimeRoot, mLlDayRoot;
	TextView mTvStartTime, mTvEndTime;
	
	/**
	 * Besides showing progress, its VISIBLE state is what onTouch checks to reject switch input
	 * while a request is pending.
	 */
	private ProgressBar mpProgressBar;
	
	/**
	 * Kind mask being sent in the current change request; it is stored only when the server
	 * accepts it, and is reset to 0 after a settings reload or an error.
	 */
	private int requestKind = 0;		
	/**
	 * Status code ("U" or "S") sent with the next change request, taken from NoticeDeviceStatus.
	 */
	private String requestDeviceStatus = NoticeDeviceStatus.USE.getValue();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // Applies the chosen language to the base context before the activity is created, so the
        // strings and layout inflated below use it.
        DataStore.getLangaugeList().setLocale(getBaseContext());
		super.onCreate(savedInstanceState);
		NaLog.log(Tag);
		NaLog.log("NoticeKind = " + PropertyDataStore.NC().getPushNoticeKind());
		
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.ui_config_push);
		NANavigationBar cTopNavigationBar = (NANavigationBar) this.findViewById(R.id.cTopNavigationBar1);
		cTopNavigationBar.setTitle(getString(R.string.Config_SetAlarm));
		cTopNavigationBar.setLeftVisibility(View.VISIBLE);
		cTopNavigationBar.setRightVisibility(View.INVISIBLE);
		cTopNavigationBar.setButtonOnClickListener(this);
		cTopNavigationBar.setSkinBackgroundColor(SkinColorStore.getInstance().getCurrentColor(PropertyDataStore.NC().getSkincolorindex()));		
		mMainRoot = (LinearLayout) findViewById(R.id.config_push_main_root);
		
		
		mpProgressBar = (ProgressBar) findViewById(R.id.prb_loading);
		mRlMsgRoot = (RelativeLayout) findViewById(R.id.root_config_message);
		mRlBioRoot = (RelativeLayout) findViewById(R.id.root_config_bio);
		
		// The message and bio rows stay hidden until updateNoticeKindUi runs after the first
		// server response.
		mRlMsgRoot.setVisibility(View.GONE);
		mRlBioRoot.setVisibility(View.GONE);
		
		mSwPush = (Switch) findViewById(R.id.sw_config_push);
		mSwMsg = (Switch) findViewById(R.id.sw_config_msg);
		mSwBio = (Switch) findViewById(R.id.sw_config_bio);
		
		// each switch carries the notice kind bit it controls
		mSwMsg.setTag( NoticeKindType.MESSAGE.getValue());
		mSwBio.setTag(NoticeKindType.BIO.getValue());
		mSwPush.setTag(NoticeKindType.ALL.getValue());
		
		mSwNoDisturbance = (Switch) findViewById(R.id.sw_config_push_no_disturbance);
		mSwHoliday = (Switch) findViewById(R.id.sw_config_push_holiday);
		mLlTimeRoot= (LinearLayout) findViewById(R.id.ll_config_push_time_root);
		mLlDayRoot= (LinearLayout) findViewById(R.id.ll_config_push_day_root);
		
		mRlNoDisturbanceRoot= (LinearLayout) findViewById(R.id.rl_config_push_no_disturbance_root);
		mRlHolidayRoot= (RelativeLayout) findViewById(R.id.rl_config_push_holiday_root);
		mTvStartTime = (TextView) findViewById(R.id.tv_config_push_start_time);
		mTvEndTime = (TextView) findViewById(R.id.tv_config_push_end_time);
		PropertyDataStore propertydatastore = PropertyDataStore.NC();
		
		// push is shown as on only when enabled and some notice kind is selected
		boolean pushState = propertydatastore.getIsC2DMPushEnable();
		if(!pushState) {
			mSwPush.setChecked(false);
		} else {
			if(propertydatastore.getPushNoticeKind() == NoticeKindType.NONE.getValue()){
		        mSwPush.setChecked(false);
			} else {
				pushState = true;
				mSwPush.setChecked(pushState);
			}
		}

		// block touches on the push switches while a request is running
		mSwPush.setOnTouchListener(this);
		mSwMsg.setOnTouchListener(this);
		mSwBio.setOnTouchListener(this);
		mSwNoDisturbance.setOnCheckedChangeListener(this);
		mSwHoliday.setOnCheckedChangeListener(this);
		findViewById(R.id.rl_config_push_no_disturbance_root).setOnClickListener(this);
		findViewById(R.id.tv_config_push_start_title).setOnClickListener(this);
		findViewById(R.id.tv_config_push_end_title).setOnClickListener(this);
		findViewById(R.id.btn_check).setOnClickListener(this);
		
		mTvStartTime.setOnClickListener(this);
		mTvEndTime.setOnClickListener(this);
		// Relies on the seven day checkbox ids being consecutive integers starting at day0.
		for(int ix=0; ix<7; ix++) {
			mCkDays[ix] = (CheckBox) findViewById(R.id.ck_config_push_day0 + ix);
		    mCkDays[ix].setOnCheckedChangeListener(this);
		}
		// Once holiday data arrives, the do-not-disturb rows are redrawn, because the holiday row
		// is visible only when holiday result data is stored.
		NotificationServiceManager.requestHoliday(() -> updateNoDisturbanceUi());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		NaLog.log("onResume()");

        final PropertyDataStore propertydatastore = PropertyDataStore.NC();
		
		// Token retrieval is asynchronous, so updateUi below runs first with the stored values,
		// and the server request starts only if a non-empty token arrives.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnSuccessListener(instanceIdResult -> {
			NaLog.log(android.util.Log.INFO, "MPushUtil onSuccess()");
			String registerkey = instanceIdResult.getToken();
			NaLog.log(android.util.Log.INFO, ">>> token = " + registerkey);
			if(!TextUtils.isEmpty(registerkey)) {
				// 서버정보 요청 

				mpProgressBar.setVisibility(View.VISIBLE);
				HttpPushAPIConnManager manager = new HttpPushAPIConnManager();	
				manager.setCommnadListener(this);
				// The employee id comes from NAProperties when the native login flag is set,
				// otherwise from the local store; every push request below uses the same choice.
				manager.requestPushSettingInfo(HttpPushAPIConnManager.getPushUrl() + "/ekp/service/openapi/IF_MPUSH_getPushSettingInfo?"
						, propertydatastore.getNativeLoginYN() ? NAProperties.getEmpId() :propertydatastore.getEmpId(), registerkey);
			}
		});
		updateUi();
	}
		
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_config_push_start_title:
		case R.id.tv_config_push_start_time:
		case R.id.tv_config_push_end_title:
		case R.id.tv_config_push_end_time:
			
			PropertyDataStore propertydatastore = PropertyDataStore.NC();
			View titleview = View.inflate(this, R.layout.timepicker_title, null);
			TextView tvTitle = (TextView)titleview.findViewById(R.id.picker_title);
			TimePickerDialog timePicker = null;
			
			// Both the title and the value of a row open the same picker, preset to the stored
			// start or end time and shown in 12-hour mode.
			if(v.getId() == R.id.tv_config_push_start_title || v.getId() == R.id.tv_config_push_start_time) {
				NotificationServiceManager.Time time = NotificationServiceManager.parseTime(propertydatastore.getStartDate());
				timePicker = new TimePickerDialog(this, R.style.CompatDialogTheme, startTimeListener, time.hourOfDay, time.min, false);
				tvTitle.setText(R.string.config_start);
			} else {
				NotificationServiceManager.Time time = NotificationServiceManager.parseTime(propertydatastore.getEndDate());
				timePicker = new TimePickerDialog(this, R.style.CompatDialogTheme, endTimeListener, time.hourOfDay, time.min, false);
				tvTitle.setText(R.string.config_end);
			}
			timePicker.setCustomTitle(titleview);
			// The dialog is passed as its own button listener, so OK hands the chosen time to
			// startTimeListener or endTimeListener and Cancel just closes it.
			timePicker.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Ok), timePicker);
			timePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.Cancel), timePicker);
			timePicker.show();
			break;
		case R.id.btn_check:
			NotificationServiceManager.checkDoNotDisturb();
			break;
		case R.id.btn_top_left:
			finish();
			break;
		}
	}		
	
	@Override
	public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
		
		NaLog.log("onCheckedChanged isChecked = " + isChecked);
		final PropertyDataStore propertydatastore = PropertyDataStore.NC();

		switch (btn.getId()) {
		case R.id.sw_config_push_no_disturbance:
			// The new value is stored before the UI redraw, so the setChecked inside
			// updateNoDisturbanceUi sees no change and does not call this method again.
			propertydatastore.setDoNotDisturbModeSetting(isChecked);
			updateNoDisturbanceUi() ;
			if(isChecked) {
				NotificationServiceManager.setSettingTimer(getApplicationContext());
			} else {
				NotificationServiceManager.removeSettingTimer(getApplicationContext());
			}
			break;
		case R.id.ck_config_push_day0: case R.id.ck_config_push_day1: case R.id.ck_config_push_day2:
		case R.id.ck_config_push_day3: case R.id.ck_config_push_day4: case R.id.ck_config_push_day5:
		case R.id.ck_config_push_day6:
			NaLog.log("onCheckedChanged()");
			// Each day checkbox's tag must be a numeric string, or Integer.valueOf throws; the
			// timer is rescheduled after every weekday change.
			propertydatastore.setWeekDaySettingData(Integer.valueOf((String)btn.getTag()), isChecked);
			NotificationServiceManager.setSettingTimer(getApplicationContext());
			break;
		case R.id.sw_config_push_holiday:
			// The previous value is read before it is overwritten, so holiday data is fetched only
			// on an off-to-on change, and the timer is set after that data arrives.
			boolean prevOn = propertydatastore.getHolidaySetting();
			propertydatastore.setHolidaySetting(isChecked);
			// holiday data is needed before the timer can be set when turning it on
			if(!prevOn && isChecked) {
				NotificationServiceManager.requestHoliday(()-> {
					NotificationServiceManager.setSettingTimer(getApplicationContext());
				});
			} else {
				NotificationServiceManager.setSettingTimer(getApplicationContext());
			}
			break;

		case R.id.sw_config_msg:case R.id.sw_config_bio:
			NaLog.log("onCheckedChanged()");
			// The switch tag is the Integer kind bit set in onCreate; the device status is resent
			// unchanged and only the kind mask changes.
			requestKind = calculatePushNoticeKind((int) btn.getTag(), isChecked);
			requestDeviceStatus = propertydatastore.getPushDeviceStatus();		
			FirebaseInstanceId.getInstance().getInstanceId()
					.addOnSuccessListener(instanceIdResult -> {
				String registerkey = instanceIdResult.getToken();
				NaLog.log(android.util.Log.INFO, ">>> registerKey = " + registerkey);
				if(!TextUtils.isEmpty(registerkey)) {
					mpProgressBar.setVisibility(View.VISIBLE);
					HttpPushAPIConnManager manager = new HttpPushAPIConnManager();
					manager.setCommnadListener(this);
					manager.requestPushMoblNotiInfo(HttpPushAPIConnManager.getPushUrl() + "/ekp/service/openapi/IF_MPUSH_setMoblNotiInfo?"
							, propertydatastore.getNativeLoginYN() ? NAProperties.getEmpId() : propertydatastore.getEmpId()
							, registerkey, "" + requestKind, propertydatastore.getLoginSelectLangCode(), requestDeviceStatus);
				}
			});
			break;	
		case R.id.sw_config_push:
			propertydatastore.setIsC2DMPushEnable(isChecked);
			// The do-not-disturb timer runs only while both push and do-not-disturb are on;
			// turning push off always removes it.
			if(isChecked && propertydatastore.getDoNotDisturbModeSetting()) {
				NotificationServiceManager.setSettingTimer(getApplicationContext());
			} else {
				NotificationServiceManager.removeSettingTimer(getApplicationContext());
			}
			
			if(isChecked) {
				requestDeviceStatus = NoticeDeviceStatus.USE.getValue();
			} else {
				requestDeviceStatus = NoticeDeviceStatus.STOP.getValue();
			}
			// The master switch keeps the stored kind mask and changes only the device status: "U"
			// when turned on, "S" when turned off.
			requestKind = propertydatastore.getPushNoticeKind();
			FirebaseInstanceId.getInstance().getInstanceId()
					.addOnSuccessListener(instanceIdResult -> {
				String registerkey = instanceIdResult.getToken();
				NaLog.log(android.util.Log.INFO, ">>> registerKey = " + registerkey);
				if(!TextUtils.isEmpty(registerkey)) {
					mpProgressBar.setVisibility(View.VISIBLE);
					
					HttpPushAPIConnManager manager = new HttpPushAPIConnManager();	
					manager.setCommnadListener(this);
					manager.requestPushMoblNotiInfo(HttpPushAPIConnManager.getPushUrl() + "/ekp/service/openapi/IF_MPUSH_setMoblNotiInfo?"
							, propertydatastore.getNativeLoginYN() ? NAProperties.getEmpId() : propertydatastore.getEmpId() 
							, registerkey, "" + requestKind, propertydatastore.getLoginSelectLangCode(), requestDeviceStatus );
				}
			});
			break;
		}
	}
	
	/**
	 * Times are stored as four-digit HHmm strings; for example 9:05 becomes "0905". A start equal
	 * to the stored end is rejected with a toast, and nothing is saved.
	 */
	TimePickerDialog.OnTimeSetListener startTimeListener = (view, hourOfDay, minute) -> {
		String t = String.format("%02d%02d", hourOfDay, minute);
		if(t.equals(PropertyDataStore.NC().getEndDate())) {
			Toast.makeText(UIConfigPush702.this, 
					R.string.error_no_disturbance_time_setting, Toast.LENGTH_LONG).show();
		} else {
			mTvStartTime.setText(NotificationServiceManager.parseTimeString(t));
			PropertyDataStore.NC().setStartDate(t);
			NotificationServiceManager.setSettingTimer(getApplicationContext());
		}
	};

	/**
	 * Same rule as the start listener: an end time equal to the stored start is refused, so the
	 * range never has zero length.
	 */
	TimePickerDialog.OnTimeSetListener endTimeListener = (view, hourOfDay, minute) -> {
		String t = String.format("%02d%02d", hourOfDay, minute);
		if(PropertyDataStore.NC().getStartDate().equals(t)) {
			Toast.makeText(UIConfigPush702.this, R.string.error_no_disturbance_time_setting, Toast.LENGTH_LONG).show();
		} else {
			mTvEndTime.setText(NotificationServiceManager.parseTimeString(t));
			PropertyDataStore.NC().setEndDate(t);
			NotificationServiceManager.setSettingTimer(getApplicationContext());
		}
	};
	
	// the do-not-disturb section is shown only when push is enabled and a push server version is known
	private void updateUi() {
		PropertyDataStore propertydatastore = PropertyDataStore.NC();
		String serverVersion  = propertydatastore.getPushServerVersion();		
		propertydatastore.getPushNoticeKind();
		NaLog.log("updateUi ...");
		NaLog.log("getIsC2DMPushEnable = " + propertydatastore.getIsC2DMPushEnable());
	    // An empty server version, which includes a version that was never fetched, hides the
	    // section even when push is enabled.
	    if(propertydatastore.getIsC2DMPushEnable() && !TextUtils.isEmpty(serverVersion)) {
	        mRlNoDisturbanceRoot.setVisibility(View.VISIBLE);
		} else {
			mRlNoDisturbanceRoot.setVisibility(View.GONE);
		}
	    updateNoDisturbanceUi();
	}
	
	/**
	 * Listeners stay attached here, so each setChecked that changes a box or switch fires
	 * onCheckedChanged, which writes the value back and reschedules the timer.
	 */
	private void updateNoDisturbanceUi() {
		NaLog.log("updateNoDisturbanceUi()");
		PropertyDataStore propertyDataStore = PropertyDataStore.NC();
		boolean on = propertyDataStore.getDoNotDisturbModeSetting();
		mSwNoDisturbance.setChecked(on);
		if(on) {
			mSwHoliday.setChecked(propertyDataStore.getHolidaySetting());
		mTvStartTime.setText(NotificationServiceManager.parseTimeString(propertyDataStore.getStartDate()));
		mTvEndTime.setText(NotificationServiceManager.parseTimeString(propertyDataStore.getEndDate()));
		int settingday = propertyDataStore.getWeekDaySettingData();
		for(int ix=0; ix<7; ix++) {
			// A box is checked when its day bit is present in the mask; for example, with a mask
			// that holds dayValues[2], only box 2 is checked.
			mCkDays[ix].setChecked( (settingday & NotificationServiceManager.dayValues[ix]) <1 ? false : true);
		}
			mLlTimeRoot.setVisibility(View.VISIBLE);
			mLlDayRoot.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(propertyDataStore.getCheckHolidayResultData())) {
				mRlHolidayRoot.setVisibility(View.VISIBLE);
			} else {
				mRlHolidayRoot.setVisibility(View.GONE);
			}
		} else {
			mLlTimeRoot.setVisibility(View.GONE);
			mLlDayRoot.setVisibility(View.GONE);
			mRlHolidayRoot.setVisibility(View.GONE);
		}
	}
	
	private void updateNoticeKindUi() {
		NaLog.log("updateNoticeKind ...");
		// detach listeners so the setChecked calls below do not send requests
		mSwPush.setOnCheckedChangeListener(null);
		mSwMsg.setOnCheckedChangeListener(null);
		mSwBio.setOnCheckedChangeListener(null);
		PropertyDataStore psSettingData = PropertyDataStore.NC();
		int kind = psSettingData.getPushNoticeKind();
		
		// Bio is offered only when the server's module mask contains the BIO bit and the device
		// reports FIDO support; a "S" status hides both kind rows regardless.
		boolean bioAvailable = ( psSettingData.getPushModuleKind() & NoticeKindType.BIO.getValue() ) > 0;
		boolean isBioAvailable = NAAppPassManager.Companion.getInstance(this).isFidoAvaliable();
		String deviceStatus = psSettingData.getPushDeviceStatus();
		
		mRlMsgRoot.setVisibility(View.VISIBLE);
		
		mSwMsg.setChecked( (kind & NoticeKindType.MESSAGE.getValue()) > 0 );
		mSwBio.setChecked( (kind & NoticeKindType.BIO.getValue()) > 0 );
		
		if(NoticeDeviceStatus.STOP.getValue().equals(deviceStatus)){
			mRlMsgRoot.setVisibility(View.GONE);
			mRlBioRoot.setVisibility(View.GONE);
		} else {
			mRlBioRoot.setVisibility( ( bioAvailable && isBioAvailable ) ? View.VISIBLE : View.GONE);
		}
		
		// The server's device status overrides the local enable flag: anything other than "S"
		// counts as enabled, and the switch and the store are both set from it.
		mSwPush.setChecked( !NoticeDeviceStatus.STOP.getValue().equals(deviceStatus));
		psSettingData.setIsC2DMPushEnable(!NoticeDeviceStatus.STOP.getValue().equals(deviceStatus));
		
		// Checked-change listeners are reattached only after all setChecked calls above, so the UI
		// sync sends no requests.
		mSwPush.setOnCheckedChangeListener(this);
		mSwMsg.setOnCheckedChangeListener(this);
		mSwBio.setOnCheckedChangeListener(this);
	}
	
	
	@Override
	public void onHttpRequestSucess(final ResponseInfo info, Object data) {
		NaLog.log("onHttpRequestSucess");
		PropertyDataStore pdatastore = PropertyDataStore.NC();
		
		// A settings response redraws everything and ends the busy state.
		if(info.command.equals("CMD_PUSH_SETTINGINFO")) {	
			updateNoticeKindUi();
			updateUi();
			requestKind = 0;
			mpProgressBar.setVisibility(View.GONE);
		} else if(info.command.equals("CMD_PUSH_MOBL_NOTIINFO")) {
			// A change response saves the requested kind, then reloads settings; the progress bar
			// stays visible until that reload answers.
			pdatastore.setPushNoticeKind(requestKind);
			// reload the settings from the server after a successful change
			FirebaseInstanceId.getInstance().getInstanceId()
					.addOnSuccessListener(instanceIdResult -> {
				String registerkey = instanceIdResult.getToken();
				NaLog.log(android.util.Log.INFO, ">>> registerKey = " + registerkey);
				if(!TextUtils.isEmpty(registerkey)) {
					mpProgressBar.setVisibility(View.VISIBLE);
					
					HttpPushAPIConnManager manager = new HttpPushAPIConnManager();	
					manager.setCommnadListener(this);
					manager.requestPushSettingInfo(HttpPushAPIConnManager.getPushUrl()  + "/ekp/service/openapi/IF_MPUSH_getPushSettingInfo?"
							, pdatastore.getNativeLoginYN() ? NAProperties.getEmpId(): pdatastore.getEmpId(), registerkey);
				}
			});
		} 
	}

	@Override
	public void onHttpRequestError(final ResponseInfo info) {
		NaLog.log("onHttpRequestError");
		// Redrawing from the stored values puts any toggled switch back to the last saved state,
		// since a failed request never saves its kind.
		updateNoticeKindUi();
		updateUi();
		requestKind = 0;
		String strError = getString(R.string.error_default_server_message);
		if(info != null) {
			// A non-null info is assumed to be a ResponsePushInfo; the alert text prefers
			// serverErrMsg, then resultMsg, then the default message.
			ResponsePushInfo responseinfo = (ResponsePushInfo) info;
			if(!TextUtils.isEmpty(responseinfo.serverErrMsg))
				strError =  responseinfo.serverErrMsg;
			else if(!TextUtils.isEmpty(responseinfo.resultMsg))
				strError =  responseinfo.resultMsg;
		}
		
		CommonFun.showAlertMessage(mActivity, getString(R.string.Information), strError);
		
		mpProgressBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {		
		// Returning true consumes the touch, so the switch cannot toggle while a request is in
		// progress; otherwise the event passes through.
		if(mpProgressBar.getVisibility() == View.VISIBLE) {
			NaLog.log("onTouch ... block");
			return true;
		}
		return false;
	}
	
	/**
	 * Starts from the stored kind. Turning on ORs the bit in; turning off XORs the bit when the
	 * stored kind is non-zero. For example, a stored kind of 3 with bit 2 gives 3 when on and 1
	 * when off; a stored 0 stays 0 when off.
	 */
	public int calculatePushNoticeKind(final int lastKind, final boolean state) {
		int newKind = PropertyDataStore.NC().getPushNoticeKind();
		if(state) {
			newKind |= lastKind;
		} else {
			if(newKind != 0) newKind = newKind ^ lastKind;
		}
		return newKind;
	}
	
	
	 /**
	  * Single-letter device status codes sent to the push server and compared with the stored
	  * status: "U" for in use and "S" for stopped.
	  */
	 public enum NoticeDeviceStatus{
			USE("U")
			,STOP("S")
			;

			private String value;
			
			private NoticeDeviceStatus(String value) {
				this.value = value;
			} 
			
			public String getValue() {
				return value;
			}
	 }
}
