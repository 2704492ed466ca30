/*
 * Keeps one shared record of messenger server settings and the list of servers read from a JSON
 * response, reached through getInstance. parse first clears everything with removeAll, then reads
 * the flags, server type and gateway version from the "body" object. It then appends one
 * MsgrServerInfo for each element of "misMsgServerBeans". findMsgrServerInfo and getSelectedIndex
 * look servers up by the string ip + ":" + port.
 */
package com.cyvotec.gwwebmsgr.datastore;

import android.util.Log;

import java.util.ArrayList;

import kr.co.cyvotec.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgrServerInfoList {
	private static final String Tag = null;
	
	private boolean userIdCmpDupl;
	private boolean mobileMessengerUseYn;
	private boolean fileTransferYn;
	private int msgrServerType;
	private String gwVer;
	private String mobileMsgrType;
	
	ArrayList<MsgrServerInfo> mMsgrServerInfoList = new ArrayList<MsgrServerInfo>();
	
	static final MsgrServerInfoList mMsgrServerInfoListInstance = new MsgrServerInfoList();

	public String getMobileMsgrType() {
		// A null value is replaced by "" on first read and stored, so callers never get null from
		// this getter.
		if (mobileMsgrType == null) {
			mobileMsgrType = "";
		}
		return mobileMsgrType;
	}
	public void setMobileMsgrType(String mobileMsgrType) {
		this.mobileMsgrType = mobileMsgrType;
	}
	
	public static MsgrServerInfoList getInstance() {
		return mMsgrServerInfoListInstance;
	}
	
	public boolean isUserIdCmpDupl() {
		return userIdCmpDupl;
	}
	public void setUserIdCmpDupl(boolean userIdCmpDupl) {
		this.userIdCmpDupl = userIdCmpDupl;
	}
	public boolean isFileTransferYn() {
		return fileTransferYn;
	}
	public void setFileTransferYn(boolean fileTransferYn) {
		this.fileTransferYn = fileTransferYn;
	}
	public boolean isMobileMessengerUseYn() {
		return mobileMessengerUseYn;
	}
	public void setMobileMessengerUseYn(boolean mobileMessengerUseYn) {
		this.mobileMessengerUseYn = mobileMessengerUseYn;
	}
	public int getMsgrServerType() {
		return msgrServerType;
	}
	public void setMsgrServerType(int msgrServerType) {
		this.msgrServerType = msgrServerType;
	}
	public String getGwVer() {
		return gwVer;
	}
	// Gw 버전을 float형으로 반환
	public float getFloatGwVer() {
		// Null, empty or unparsable versions all give 0; for example "2.5" gives 2.5f, while
		// "2.5.1" throws inside parseFloat and so also yields 0.
		float ret = 0;
		
		if (gwVer == null || gwVer.length() == 0) {
			return ret;
		}
		
		try {
			ret = Float.parseFloat(gwVer);
		}
		catch(NumberFormatException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	public void setGwVer(String gwVer) {
		this.gwVer = gwVer;
	}
	/**
	 * Hands out the live shared list, so changes made by a caller alter the state every other user
	 * of getInstance sees.
	 */
	public ArrayList<MsgrServerInfo> getMsgrServerInfoList() {
		return mMsgrServerInfoList;
	}
	public void addMsgrServerInfo(MsgrServerInfo msgrServerInfo) {
		mMsgrServerInfoList.add(msgrServerInfo);
	}
	
	public MsgrServerInfo findMsgrServerInfo(String ipPort) {
		MsgrServerInfo msgrServerInfo = null;
		for (int i = 0; i < mMsgrServerInfoList.size(); i++) {
			msgrServerInfo = mMsgrServerInfoList.get(i);
			if ((msgrServerInfo.getIp() + ":" + msgrServerInfo.getPort()).equals(ipPort)) {
				return msgrServerInfo;
			}
		}
		return null;
	}
	
	public int getSelectedIndex(String ipPort) {
		MsgrServerInfo msgrServerInfo = null;
		for (int i = 0; i < mMsgrServerInfoList.size(); i++) {
			msgrServerInfo = mMsgrServerInfoList.get(i);
			if ((msgrServerInfo.getIp() + ":" + msgrServerInfo.getPort()).equals(ipPort)) {
				return i;
			}
		}
		
		// No match, and an empty list, both return 0, the same value as a match on the first
		// entry, so callers cannot tell these cases apart.
		return 0;
	}
	
	public int size() {
		return mMsgrServerInfoList.size();
	}
	
	public void removeAll() {
		this.setFileTransferYn(false);
		this.setGwVer("");
		this.setMobileMessengerUseYn(false);
		// The server type resets to 1, not 0; mobileMsgrType and userIdCmpDupl are left unchanged
		// here.
		this.setMsgrServerType(1);
		mMsgrServerInfoList.clear();
	}
	
	public void parse(String json) throws JSONException {
		// Clearing first makes a repeated parse replace the list rather than append to it; if
		// parsing throws later, the object stays partly reset.
		removeAll();

		JSONObject jsonObj = Util.getJSONObject(new JSONObject(json), "body");
		
		// Only the exact string "Y" gives true; any other value gives false.
		boolean mobileMessengerUseYn = Util.getJsonStringData(jsonObj, "mobileMessengerUseYn").equals("Y");
		boolean fileTransferYn = Util.getJsonStringData(jsonObj, "fileTransferYn").equals("Y");
		int msgrServerType = Util.getJsonIntData(jsonObj, "msgrServerType");
		String gwVer = Util.getJsonStringData(jsonObj, "gwVer");
		String mobileMsgrType = Util.getJsonStringData(jsonObj, "mobileMsgrType");
		
		Log.d(Tag, "<< mobileMessengerUseYn : " + mobileMessengerUseYn);
		Log.d(Tag, "<< fileTransferYn : " + fileTransferYn);
		Log.d(Tag, "<< msgrServerType : " + msgrServerType);
		Log.d(Tag, "<< gwVer : " + gwVer);
		
		this.setMobileMessengerUseYn(mobileMessengerUseYn);
		this.setFileTransferYn(fileTransferYn);
		this.setMsgrServerType(msgrServerType);
		this.setMobileMsgrType(mobileMsgrType);
		this.setGwVer(gwVer);
		
		JSONArray jsonArray = Util.getJSONArray(jsonObj, "misMsgServerBeans");
		
		for (int j = 0; j < jsonArray.length(); j++) {
			// The cast expects every array element to be a JSON object; any other element type
			// throws ClassCastException.
			JSONObject jsonUserInfo = (JSONObject)jsonArray.get(j);
			
			MsgrServerInfo msgrServerInfo = new MsgrServerInfo();
			
			String ip = Util.getJsonStringData(jsonUserInfo, "ip");
			int port = Util.getJsonIntData(jsonUserInfo, "port");
			int serverOsBitType = Util.getJsonIntData(jsonUserInfo, "serverOsBitType");
			int sessCnt = Util.getJsonIntData(jsonUserInfo, "sessCnt");
			int svrId = Util.getJsonIntData(jsonUserInfo, "svrId");
			int svrType = Util.getJsonIntData(jsonUserInfo, "svrType");
			
			Log.d(Tag, "<< ip : " + ip);

			msgrServerInfo.setIp(ip);
			msgrServerInfo.setPort(port);
			msgrServerInfo.setServerOsBitType(serverOsBitType);
			msgrServerInfo.setSessCnt(sessCnt);
			msgrServerInfo.setSvrId(svrId);
			msgrServerInfo.setSvrType(svrType);

			// Entries keep the order of the JSON array, and getSelectedIndex returns positions in
			// that order.
			this.addMsgrServerInfo(msgrServerInfo);
		}
	}
}
