/*
 * Shows a settings screen with three rows (fingerprint, PIN, pattern) for registering or removing
 * authenticators through NAAppPassManager. onResume fetches two lists from the server: the
 * registered authenticators and the allowed ids. The callback stores them, and
 * updateFidoAuthenticators decides which rows show and whether each offers register or deregister,
 * recording that choice in the row's tag. A click reads the tag, confirms with a dialog and calls
 * requestRegister or requestDeRegister, sometimes first passing through UIEmailAuthActivity. The
 * stopGetAuthenticator flag is set on a click and cleared when the flow ends, which keeps onResume
 * from refetching while that flow is running.
 */
package com.cyvotec.framework.webkit.plugins.fido;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvotec.framework.datastore.SkinColorStore;
import com.cyvotec.oneui.components.NANavigationBar;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.datastore.DataStore;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.gwwebmsgr.ui.BaseActivity;
import com.cyvotec.naonpasslib.fido.AuthenticatorInfo;
import com.cyvotec.naonpasslib.fido.NAAppPassManager;
import com.cyvotec.naonpasslib.fido.common.DeviceUtil;
import com.cyvotec.naonpasslib.fido.gson.response.RespAuthenticator;
import com.cyvotec.naonpasslib.fido.http.ResponseInfo;
import com.cyvotec.oneui.datastore.NAProperties;
import com.cyvotec.oneui.datastore.ConstDefine;

import java.util.ArrayList;
import java.util.List;

public class UIConfigFido extends BaseActivity implements View.OnClickListener
{
	RelativeLayout mRLFido_fp;
	RelativeLayout mRLFido_pin;
	RelativeLayout mRLFido_pattern;

	TextView mTextViewFidoFp;
	TextView mTextViewFidoPin;
	TextView mTextViewFidoPattern;

	private ProgressBar mpProgressBar;

	/**
	 * Registered authenticators from the last fetch; set to null when the fetch fails, which
	 * leaves every row hidden.
	 */
	private List<RespAuthenticator> authenticators = new ArrayList<RespAuthenticator>();
	/**
	 * Authenticator ids the server allows; a row is only shown when its id is in this list.
	 */
	private List<String> allowedAaId = new ArrayList<String>();
	private NAAppPassManager naAppPassManager;
    /**
     * Id of the row last clicked; onActivityResult uses it to register after email verification,
     * so it must still hold the clicked id when that result arrives.
     */
    private String selectedAaId;
	/**
	 * While true, requestGetAuthenticator returns without fetching. It is set on a row click,
	 * before dialogs or UIEmailAuthActivity can trigger onResume, and cleared by the register and
	 * deregister callbacks or by a failed or unavailable email check.
	 */
	private boolean stopGetAuthenticator;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The locale is applied before super.onCreate and layout inflation, so strings resolved
		// during creation use the selected language.
		DataStore.getLangaugeList().setLocale(getBaseContext());
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_config_fido);

		NANavigationBar cTopNavigationBar = (NANavigationBar) findViewById(R.id.cTopNavigationBar1);
		cTopNavigationBar.setTitle(getString(R.string.Config_Fido));
		cTopNavigationBar.setLeftVisibility(View.VISIBLE);
		cTopNavigationBar.setRightVisibility(View.INVISIBLE);
		cTopNavigationBar.setButtonOnClickListener(this);
		mpProgressBar = (ProgressBar) findViewById(R.id.prb_relogin);

		// UI
		mRLFido_fp = (RelativeLayout) findViewById(R.id.RL_fido_setting_fp);
		mRLFido_pin = (RelativeLayout) findViewById(R.id.RL_fido_setting_pin);
		mRLFido_pattern = (RelativeLayout) findViewById(R.id.RL_fido_setting_pattern);

		// UI
		mTextViewFidoFp = (TextView) findViewById(R.id.btn_fido_setting_fp);
		mTextViewFidoPin = (TextView) findViewById(R.id.btn_fido_setting_pin);
		mTextViewFidoPattern = (TextView) findViewById(R.id.btn_fido_setting_pattern);

		mRLFido_fp.setOnClickListener(this);
		mRLFido_pin.setOnClickListener(this);
		mRLFido_pattern.setOnClickListener(this);

		mTextViewFidoFp.setOnClickListener(this);
		mTextViewFidoPin.setOnClickListener(this);
		mTextViewFidoPattern.setOnClickListener(this);

		int themeColor;
		// Example: a stored value of 1A2B3C becomes Color.parseColor("#1A2B3C"). An empty value
		// uses the skin color, and a value that parseColor rejects throws into the catch, which
		// uses the same skin-color fallback.
		try
		{
			// 설정된 테마 색상이 있으면 사용, 없으면 스킨 색상 사용
			String key_value = PropertyDataStore.NC().getThemeColor();
			if (TextUtils.isEmpty(key_value))
			{
				themeColor = SkinColorStore.getInstance().getCurrentColor(PropertyDataStore.NC().getSkincolorindex());
			}
			else
				themeColor = Color.parseColor("#" + key_value);
		}
		catch(Exception e)
		{
			themeColor = SkinColorStore.getInstance().getCurrentColor(PropertyDataStore.NC().getSkincolorindex());
		}
		cTopNavigationBar.setSkinBackgroundColor(themeColor);

		// The manager is configured here with the company URL, SSL flag, port, app code and
		// language, and every later request in this activity relies on these settings; onCreate
		// always runs before the first onResume.
		PropertyDataStore p = PropertyDataStore.NC();
		naAppPassManager = NAAppPassManager.Companion.getInstance(getApplicationContext());
		naAppPassManager.setComanyURL(p.getUserCompanyURL());
		naAppPassManager.setSsl(p.isUserSslSupport());
		naAppPassManager.setPort(p.getUserSslPort());
		naAppPassManager.setAppCode("GWMSGR");
		naAppPassManager.setLang(p.getLoginSelectLangCode());
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// UI Update
		updateUi();

		// 서버에서 등록된 인증기 정보 가져오기
		requestGetAuthenticator();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		NaLog.log("UIConfigFido onDestroy");

	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		NaLog.log("UIConfigFido onActivityResult");

		NaLog.log("resultCode " + resultCode);
		// Only the email verification request is handled. RESULT_OK continues the registration
		// started by the click; any other result, including the back key, only clears the flag so
		// the next onResume fetches again.
		if (requestCode == ConstDefine.RequestCode.EMAIL_AUTH)
		{
			if (resultCode == RESULT_OK)
			{
				requestRegister(selectedAaId);
			}
			else
			{
				// 이메일 인증 실패 시 true로 설정된 변수를 false로 되돌림
				stopGetAuthenticator = false;
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Each authenticator row has two click targets, the layout and its text, mapped to the
		// same case. Each case sets the flag, records the row's id and passes the row's tag, which
		// updateFidoAuthenticators set to whether that id is registered.
		switch (v.getId())
		{
			case R.id.btn_top_left:
			{
				finish();
				break;
			}
			case R.id.btn_fido_setting_fp:
			case R.id.RL_fido_setting_fp:
			{
				stopGetAuthenticator = true;
				NaLog.log(">>> 생체인증 클릭 ");
				selectedAaId = "0000#0002";
				onclickFidoAuthenticator((Boolean) mRLFido_fp.getTag(), selectedAaId);
				break;
			}
			case R.id.btn_fido_setting_pin:
			case R.id.RL_fido_setting_pin:
			{
				stopGetAuthenticator = true;
				NaLog.log(">>> PIN 클릭 ");
				selectedAaId = "0000#0004";
				onclickFidoAuthenticator((Boolean) mRLFido_pin.getTag(), selectedAaId);
				break;
			}
			case R.id.btn_fido_setting_pattern:
			case R.id.RL_fido_setting_pattern:
			{
				stopGetAuthenticator = true;
				NaLog.log(">>> 패턴 클릭 ");
				selectedAaId = "0000#0008";
				onclickFidoAuthenticator((Boolean) mRLFido_pattern.getTag(), selectedAaId);
				break;
			}
		}
	}


	private void updateUi()
	{
	}

	private void updateFidoAuthenticators()
	{

		// A zero result keeps the fingerprint row hidden even when the server allows its id.
		int fingerprintAvaliable = naAppPassManager.isFingerprintAvaliable();

		// Every row starts hidden and untagged as registered, so a row only appears when the lists
		// below allow it; after a failed fetch all three stay hidden.
		mRLFido_fp.setVisibility(View.GONE);
		mRLFido_pin.setVisibility(View.GONE);
		mRLFido_pattern.setVisibility(View.GONE);

		//서버에서 등록된 인증기가 쌓여 있는 리스트(authenticators)로 화면 표시 부분 정의
		mRLFido_fp.setTag(false);
		mRLFido_pin.setTag(false);
		mRLFido_pattern.setTag(false);

		if (authenticators != null && allowedAaId != null)
		{
			if(fingerprintAvaliable != 0 && allowedAaId.contains("0000#0002"))
				mRLFido_fp.setVisibility(View.VISIBLE);

			if(allowedAaId.contains("0000#0004"))
				mRLFido_pin.setVisibility(View.VISIBLE);

			if(allowedAaId.contains("0000#0008"))
				mRLFido_pattern.setVisibility(View.VISIBLE);

			// Labels are reset to the register text first, then switched to the deregister text
			// for each id found in the list. Example: a list holding only the PIN id leaves
			// fingerprint and pattern offering registration and sets only the PIN row's tag to
			// true.
			mTextViewFidoFp.setText(R.string.fido_authenticator_setting_reg);
			mTextViewFidoPin.setText(R.string.fido_authenticator_setting_reg);
			mTextViewFidoPattern.setText(R.string.fido_authenticator_setting_reg);

			// 서버에서 등록된 인증기 화면에 표시
			for (RespAuthenticator authenticator : authenticators)
			{
				if (authenticator.aaID.equals("0000#0002"))
				{
					mTextViewFidoFp.setText(R.string.fido_authenticator_setting_dereg);
					mRLFido_fp.setTag(true);
				}
				else if (authenticator.aaID.equals("0000#0004"))
				{
					mTextViewFidoPin.setText(R.string.fido_authenticator_setting_dereg);
					mRLFido_pin.setTag(true);
				}
				else if (authenticator.aaID.equals("0000#0008"))
				{
					mTextViewFidoPattern.setText(R.string.fido_authenticator_setting_dereg);
					mRLFido_pattern.setTag(true);
				}
			}
		}
	}

	// 서버에서 등록된 인증기 정보 가져오기
	private void requestGetAuthenticator()
	{
		NaLog.log("UIConfig requestGetAuthenticator()");

		// Skips the refresh while a register, deregister or email flow is in progress, so the rows
		// are not redrawn mid-flow.
		if (stopGetAuthenticator)
		{
			NaLog.log(">>> 요청 중지");
			return;
		}

		mpProgressBar.setVisibility(View.VISIBLE);

		PropertyDataStore p = PropertyDataStore.NC();

		// With native login the identity comes from NAProperties; otherwise it comes from the
		// stored properties, using the encoded user id.
		boolean isNativeLogin = p.getNativeLoginYN();

		String userid = isNativeLogin ? NAProperties.getUserId() : p.getUserIdEnc();
		String deviceId = isNativeLogin ? NAProperties.getDeptId() : p.getDeptID();
		String empId = isNativeLogin ? NAProperties.getEmpId() : p.getEmpId();

		// The last argument is empty because this query covers all authenticators, not one id.
		AuthenticatorInfo authenticatorInfo = new AuthenticatorInfo("APP", userid, deviceId, empId,
				p.getLoginSelectLangCode(), DeviceUtil.getDeviceId(getApplicationContext()), "");

		authenticatorInfo.setLoginInfo(NAProperties.toFidoLoginInfo());
		naAppPassManager.getRegisteredAuthenticators(authenticatorInfo,new NAAppPassManager.NAAppPassAuthenticatorResult() {
			@Override
			public void success(String message, List<? extends RespAuthenticator> result, List<String> allowedAaId){

				// Both callbacks store the result, redraw the rows and hide the progress bar shown
				// above.
				authenticators = (List<RespAuthenticator>) result;
				UIConfigFido.this.allowedAaId = allowedAaId;
				updateFidoAuthenticators(); //화면 업데이트
				mpProgressBar.setVisibility(View.GONE);
			}
			@Override
			public void fail(String message, ResponseInfo info){
				authenticators = null;
				updateFidoAuthenticators(); //화면 업데이트
				mpProgressBar.setVisibility(View.GONE);
			}
		});
	}

	private void checkEmailAuth()
	{
		NaLog.log("UIConfig requestEmailAuth()");

		// Verification only starts when the user auth flag is set. Otherwise an error dialog is
		// shown and the flag is cleared so that onResume fetches again.
		if (PropertyDataStore.NC().isUserAuthYN() == true)
		{
			stopGetAuthenticator = true;
			Intent intent = new Intent(UIConfigFido.this, UIEmailAuthActivity.class);
			startActivityForResult(intent, ConstDefine.RequestCode.EMAIL_AUTH);
		}
		else
		{
			stopGetAuthenticator = false;
			FidoManager.showPassDialog(this, getString(R.string.fido_error_email_reg), R.string.Ok, 0, null,
					null);
		}
	}

	private void requestRegister(String aaId)
	{
		NaLog.log("UIConfig requestRegister()");

		PropertyDataStore p = PropertyDataStore.NC();

		boolean isNativeLogin = p.getNativeLoginYN();
		String userid = isNativeLogin ? NAProperties.getUserId() : p.getUserIdEnc();
		String deviceId = isNativeLogin ? NAProperties.getDeptId() : p.getDeptID();
		String empId = isNativeLogin ? NAProperties.getEmpId() : p.getEmpId();

		AuthenticatorInfo authenticatorInfo = new AuthenticatorInfo("APP", userid, deviceId, empId,
				p.getLoginSelectLangCode(), DeviceUtil.getDeviceId(getApplicationContext()),aaId);
		authenticatorInfo.createFacetID(getApplicationContext());

		authenticatorInfo.setLoginInfo(NAProperties.toFidoLoginInfo());

		// Both outcomes only clear the flag. The list is not refetched here, so the rows refresh
		// on the next onResume.
		naAppPassManager.register(this, authenticatorInfo, new NAAppPassManager.NAAppPassResult() {
			@Override
			public void success(String message, ResponseInfo responseInfo) {
				stopGetAuthenticator = false;
			}

			@Override
			public void fail(String message, ResponseInfo responseInfo) {
				stopGetAuthenticator = false;
			}
		});

	}

	private void requestDeRegister(String aaId)
	{
		NaLog.log("UIConfig requestDeRegister()");

		PropertyDataStore p = PropertyDataStore.NC();

		boolean isNativeLogin = p.getNativeLoginYN();
		String userid = isNativeLogin ? NAProperties.getUserId() : p.getUserIdEnc();
		String deviceId = isNativeLogin ? NAProperties.getDeptId() : p.getDeptID();
		String empId = isNativeLogin ? NAProperties.getEmpId() : p.getEmpId();

		AuthenticatorInfo authenticatorInfo = new AuthenticatorInfo("APP", userid, deviceId, empId,
				p.getLoginSelectLangCode(), DeviceUtil.getDeviceId(getApplicationContext()),aaId);
		authenticatorInfo.createFacetID(getApplicationContext());

		// Same contract as requestRegister: success or failure only clears the flag.
		naAppPassManager.deRegister(this, authenticatorInfo, new NAAppPassManager.NAAppPassResult() {
			@Override
			public void success(String message, ResponseInfo responseInfo) {
				stopGetAuthenticator = false;
			}

			@Override
			public void fail(String message, ResponseInfo responseInfo) {
				stopGetAuthenticator = false;
			}

		});
	}

	/**
	 * isRegistered comes from the row tag. A registered row confirms and then deregisters. An
	 * unregistered row confirms and registers, going through checkEmailAuth first when
	 * isMeCertRequiredYN is true. An id that matches no case leaves the dialog message empty.
	 */
	private void onclickFidoAuthenticator(boolean isRegistered, final String aaId)
	{
		String dialogMsg = "";
		boolean isEmailAuthSupport = PropertyDataStore.NC().isMeCertRequiredYN();

		if (isRegistered)
		{
			switch (selectedAaId)
			{
				case "0000#0002":
					dialogMsg = getString(R.string.fido_fp_dereg_message);
					break;
				case "0000#0004":
					dialogMsg = getString(R.string.fido_pin_dereg_message);
					break;
				case "0000#0008":
					dialogMsg = getString(R.string.fido_pattern_dereg_message);
					break;
			}

			// 인증기 해제 요청
			FidoManager.showPassDialog(this, dialogMsg, () -> requestDeRegister(aaId), null);
		}
		else
		{
			switch (selectedAaId)
			{
				case "0000#0002":
					dialogMsg = getString(R.string.fido_fp_reg_message);
					break;
				case "0000#0004":
					dialogMsg = getString(R.string.fido_pin_reg_message);
					break;
				case "0000#0008":
					dialogMsg = getString(R.string.fido_pattern_reg_message);
					break;
			}

			if(!isEmailAuthSupport)
			{
				// 인증기 등록 요청
				FidoManager.showPassDialog(this, dialogMsg, () -> requestRegister(selectedAaId), null);
			}
			else
			{
				FidoManager.showPassDialog(this, dialogMsg, () -> checkEmailAuth(), null);
			}
		}
	}
}
