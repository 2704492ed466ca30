/*
 * Shows and edits the push-notification settings: a master push switch, a do-not-disturb mode with
 * start and end times, seven weekday checkboxes and a holiday switch. Every setting is read from
 * and written to the PropertyDataStore singleton, so the widgets only mirror that store. onResume
 * redraws the screen through updateUi, which calls updateNoDisturbanceUi. Each edit writes the
 * store first and then asks NotificationServiceManager to set or remove its timer, so the timer
 * always reads the new values. The push switch also registers or unregisters the device with
 * MPushUtil.
 */
package com.cyvotec.gwwebmsgr.ui;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cyvotec.framework.datastore.SkinColorStore;
import com.cyvotec.oneui.components.NANavigationBar;
import com.cyvotec.framework.webkit.plugins.push.MPushUtil;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.CommonFun;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.common.NotificationServiceManager;
import com.cyvotec.gwwebmsgr.datastore.DataStore;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;

public class UIConfigPush extends BaseActivity 
implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	public static final String Tag = "UIConfigPush";

	Switch mSwPush;
	Switch mSwNoDisturbance;
	Switch mSwHoliday;
	LinearLayout mLlTimeRoot;
	LinearLayout mLlDayRoot;
	TextView mTvStartTime;
	TextView mTvEndTime;
	
	/**
	 * Index i ties three things together: the view id ck_config_push_day0 + i, the bit
	 * NotificationServiceManager.dayValues[i], and the position in this array, so the day ids must
	 * be consecutive.
	 */
	CheckBox[] mCkDays = new CheckBox[7];
	
	LinearLayout mRlNoDisturbanceRoot;
	RelativeLayout mRlHolidayRoot;

	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		// The stored language is applied to the base context before super.onCreate, so strings
		// loaded for this screen follow it.
		DataStore.getLangaugeList().setLocale(this.getBaseContext());
		
		super.onCreate(savedInstanceState); 
		NaLog.log("UIConfigPush");
		// Android accepts window features only before content is set, so this call must stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_config_push);

		NANavigationBar tn = (NANavigationBar) findViewById(R.id.cTopNavigationBar1);
		tn.setTitle(getString(R.string.Config_SetAlarm));
		tn.setLeftVisibility(View.VISIBLE);
		tn.setRightVisibility(View.INVISIBLE);
		tn.setButtonOnClickListener(this);

		// The bar color is the stored hex theme color, for example "1A2B3C" parsed as "#1A2B3C".
		// An empty string or one that fails to parse falls back to the skin palette entry at the
		// stored index.
		int color;
		try {
			String cstr = PropertyDataStore.NC().getThemeColor();
			if(TextUtils.isEmpty(cstr)) {
				SkinColorStore scs = SkinColorStore.getInstance();
				color = scs.getCurrentColor(PropertyDataStore.NC().getSkincolorindex());
			} else {
				color = Color.parseColor("#" + cstr);
			}
		}catch (Exception e) {
			SkinColorStore scs = SkinColorStore.getInstance();
			color = scs.getCurrentColor(PropertyDataStore.NC().getSkincolorindex());
		}
		tn.setSkinBackgroundColor(color);
		
		mSwPush = (Switch)findViewById(R.id.sw_config_push);
		
		// hide message and bio settings
		findViewById(R.id.root_config_message).setVisibility(View.GONE);
		findViewById(R.id.root_config_bio).setVisibility(View.GONE);
		
		mSwNoDisturbance = (Switch)findViewById(R.id.sw_config_push_no_disturbance);
		mSwHoliday = (Switch)findViewById(R.id.sw_config_push_holiday);
		
		mLlTimeRoot = (LinearLayout)findViewById(R.id.ll_config_push_time_root);
		mLlDayRoot = (LinearLayout)findViewById(R.id.ll_config_push_day_root);
		mRlNoDisturbanceRoot = (LinearLayout)findViewById(R.id.rl_config_push_no_disturbance_root);
		mRlHolidayRoot = (RelativeLayout)findViewById(R.id.rl_config_push_holiday_root);
		
		mTvStartTime = (TextView)findViewById(R.id.tv_config_push_start_time);
		mTvEndTime = (TextView)findViewById(R.id.tv_config_push_end_time);

		// The initial state is set before the listener is attached, so opening the screen does not
		// run the register or unregister path in onCheckedChanged.
		mSwPush.setChecked(PropertyDataStore.NC().getIsC2DMPushEnable());
		
		//listener
		mSwPush.setOnCheckedChangeListener(this);
		
		mSwNoDisturbance.setOnCheckedChangeListener(this);
		mSwHoliday.setOnCheckedChangeListener(this);
		
		findViewById(R.id.rl_config_push_no_disturbance_root).setOnClickListener(this);
		findViewById(R.id.tv_config_push_start_title).setOnClickListener(this);
		findViewById(R.id.tv_config_push_end_title).setOnClickListener(this);
		
		findViewById(R.id.btn_check).setOnClickListener(this);
		mTvStartTime.setOnClickListener(this);
		mTvEndTime.setOnClickListener(this);
		
		for (int i = 0; i < 7; i++) {
			mCkDays[i] = (CheckBox)findViewById(R.id.ck_config_push_day0 + i);
			mCkDays[i].setOnCheckedChangeListener(this);
		}
		
		// Holiday data arrives asynchronously, and the callback redraws the do-not-disturb section
		// so the holiday row can appear once that data is stored.
		NotificationServiceManager.requestHoliday(new NotificationServiceManager.CallbackRequestHoliday(){
			public void completedTask()
			{
				updateNoDisturbanceUi();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This redraw happens after the listeners are attached, but setChecked only notifies when
		// the state really changes, so values that already match the store cause no writes.
		updateUi();
	}
	
	@Override
    public void finish() {
        super.finish();
        
        // Called after super.finish so the closing transition replaces the default one, on every
        // path that finishes this activity.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_check:
			NotificationServiceManager.checkDoNotDisturb();
			break;
		case R.id.tv_config_push_start_title:
		case R.id.tv_config_push_start_time:
		case R.id.tv_config_push_end_title:
		case R.id.tv_config_push_end_time:
			// Both time rows open the same picker in 12-hour mode, seeded from the stored HHmm
			// string through parseTime. Only the title and the listener depend on which row was
			// tapped.
			PropertyDataStore ds = PropertyDataStore.NC();
			TimePickerDialog dialog;
			
			View translate = View.inflate(UIConfigPush.this, R.layout.timepicker_title, null);
			TextView textview = (TextView)translate.findViewById(R.id.picker_title);
			
			if (v.getId() == R.id.tv_config_push_start_title || v.getId() == R.id.tv_config_push_start_time) {
				NotificationServiceManager.Time time = NotificationServiceManager.parseTime(ds.getStartDate());
				dialog = new TimePickerDialog(this, R.style.CompatDialogTheme, startTimeListener, time.hourOfDay, time.min, false);
				textview.setText(R.string.config_start);
			} else {
				NotificationServiceManager.Time time = NotificationServiceManager.parseTime(ds.getEndDate());
				dialog = new TimePickerDialog(this, R.style.CompatDialogTheme, endTimeListener, time.hourOfDay, time.min, false);
				textview.setText(R.string.config_end);
			}
			dialog.setCustomTitle(translate);					
			// The dialog is passed as its own button handler, so OK goes through
			// TimePickerDialog's normal handling and reaches the chosen listener.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Ok), dialog);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.Cancel), dialog);
			dialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		PropertyDataStore ds = PropertyDataStore.NC();
		NaLog.log("onCheckedChanged ...");
		switch (buttonView.getId()) {
		case R.id.ck_config_push_day0:
		case R.id.ck_config_push_day1:
		case R.id.ck_config_push_day2:
		case R.id.ck_config_push_day3:
		case R.id.ck_config_push_day4:
		case R.id.ck_config_push_day5:
		case R.id.ck_config_push_day6:
			NaLog.log("onCheckedChanged()");
			// save day selection
			ds.setWeekDaySettingData( Integer.valueOf((String)buttonView.getTag()), isChecked);
			NotificationServiceManager.setSettingTimer(getApplicationContext());
			break;
		case R.id.sw_config_push:
			ds.setIsC2DMPushEnable(isChecked);

			// The timer is kept only when push is on and do-not-disturb is enabled. Turning push
			// off, or having do-not-disturb off, removes it.
			if (isChecked && ds.getDoNotDisturbModeSetting() == true) {
				NotificationServiceManager.setSettingTimer(getApplicationContext());
			} else {
				NotificationServiceManager.removeSettingTimer(getApplicationContext());
			}
			
			String url;
			// An explicit push URL wins and is trimmed to scheme, host and port. Otherwise the URL
			// is built from the separate SSL flag, host and port fields.
			if (TextUtils.isEmpty(ds.getPushURL())) {
				url = CommonFun.getURL(ds.getUserPushSsl(), ds.getUserPushURL(), ds.getUserPushPort());
			} else {
				url = CommonFun.getURLWithoutPath(ds.getPushURL());
			}
			
			if(isChecked)
			{
				MPushUtil.getInstance(this).registerPush(url 
						+ DataStore.URL.C2DMRegist, ds.getEmpId(), ds.getLoginSelectLangCode());
			}
			else
			{
				MPushUtil.getInstance(this).unregisterPush(url 
						+ DataStore.URL.C2DMUnRegist, ds.getEmpId());
			}
			
			// Redrawn because the do-not-disturb section is only visible while push is enabled.
			updateUi();
			break;
		case R.id.sw_config_push_no_disturbance:
			ds.setDoNotDisturbModeSetting(isChecked);
			updateNoDisturbanceUi();
			
			if (isChecked) {
				NotificationServiceManager.setSettingTimer(getApplicationContext());
			} else {
				NotificationServiceManager.removeSettingTimer(getApplicationContext());
			}
			break;
		case R.id.sw_config_push_holiday:
			
			// The old value is read before it is overwritten so a false-to-true change can be
			// detected. Only that change fetches holiday data, and it resets the timer after the
			// data arrives. Every other change resets the timer at once.
			boolean b = ds.getHolidaySetting();
			ds.setHolidaySetting(isChecked);
			// if turn from false to true, then call API
			if (b == false && isChecked) {
				NotificationServiceManager.requestHoliday(new NotificationServiceManager.CallbackRequestHoliday(){
					public void completedTask()
					{
						NotificationServiceManager.setSettingTimer(getApplicationContext());
					}
				});
			} else {
				NotificationServiceManager.setSettingTimer(getApplicationContext());
			}
			break;
		default:
			break;
		}
	}
	
	private void updateUi() {
		PropertyDataStore ds = PropertyDataStore.NC();
		String pushServerVersion = ds.getPushServerVersion();
		NaLog.log("updateUi ...");
		// The do-not-disturb section needs both push enabled and a non-empty push server version.
		// The inner section is still refreshed when it is hidden.
		if(ds.getIsC2DMPushEnable() && !TextUtils.isEmpty(pushServerVersion)) {
			mRlNoDisturbanceRoot.setVisibility(View.VISIBLE);
		} else {
			mRlNoDisturbanceRoot.setVisibility(View.GONE);
		}
		
		updateNoDisturbanceUi();
	}
	
	private void updateNoDisturbanceUi() {
		NaLog.log("updateNoDisturbanceUi()");
		
		PropertyDataStore ds = PropertyDataStore.NC();
		
		boolean checked = ds.getDoNotDisturbModeSetting();
		mSwNoDisturbance.setChecked(checked);
		
		// While do-not-disturb is off, the time, day and holiday widgets are hidden and not
		// refreshed, so they may show old values until it is turned on again.
		if (checked) {
			// set switch
			mSwHoliday.setChecked(ds.getHolidaySetting());

			mTvStartTime.setText(NotificationServiceManager.parseTimeString(ds.getStartDate()));
			mTvEndTime.setText(NotificationServiceManager.parseTimeString(ds.getEndDate()));
			
			int daySetting = ds.getWeekDaySettingData();

			for (int i = 0; i < 7; i++) {
				// A day is checked when its bit is set in the stored mask. For example, a mask of
				// 5 and a day value of 4 give 5 & 4 = 4, so the box is checked.
				mCkDays[i].setChecked((daySetting & NotificationServiceManager.dayValues[i]) >= 1);
			}
			
			mLlTimeRoot.setVisibility(View.VISIBLE);
			mLlDayRoot.setVisibility(View.VISIBLE);

			// show holiday setting only when holiday data exists
			if(TextUtils.isEmpty(ds.getCheckHolidayResultData())) {
				mRlHolidayRoot.setVisibility(View.GONE);
			} else {
				mRlHolidayRoot.setVisibility(View.VISIBLE);
			}

		} else {
			mLlTimeRoot.setVisibility(View.GONE);
			mLlDayRoot.setVisibility(View.GONE);
			mRlHolidayRoot.setVisibility(View.GONE);
		}
	}
	
	TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int min) {
			// Times are stored as zero-padded HHmm, so 9:05 becomes "0905". A start equal to the
			// stored end is rejected with a toast, and then neither the label nor the store
			// changes.
			String timeString = String.format("%02d%02d", hourOfDay, min);
			PropertyDataStore ds = PropertyDataStore.NC();
			if (timeString.equals(ds.getEndDate())) {
				Toast.makeText(UIConfigPush.this, R.string.error_no_disturbance_time_setting, Toast.LENGTH_LONG).show();
			} else {
				mTvStartTime.setText(NotificationServiceManager.parseTimeString(timeString));
				ds.setStartDate(timeString);
				// re-set the timer
				NotificationServiceManager.setSettingTimer(getApplicationContext());
			}
		}
	};
	
	TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int min) {
			String timeString = String.format("%02d%02d", hourOfDay, min);
			PropertyDataStore ds = PropertyDataStore.NC();
			// This is the same rule as for the start time. Comparing the stored start against the
			// new end keeps the start and end of the window from ever being equal.
			if (ds.getStartDate().equals(timeString)) {
				Toast.makeText(UIConfigPush.this, R.string.error_no_disturbance_time_setting, Toast.LENGTH_LONG).show();
			} else {
				mTvEndTime.setText(NotificationServiceManager.parseTimeString(timeString));
				ds.setEndDate(timeString);
				// re-set the timer
				NotificationServiceManager.setSettingTimer(getApplicationContext());
			}
		}
	};
}
