/*
 * Plain mutable holder for one HTTP call's outcome; statusCode starts at -1, autoLoginYN at Y, and
 * toString prints only command, resultCode, resultMsg and statusCode.
 */
package com.cyvotec.gwwebmsgr.http;

public class ResponseInfo {
	
	public String resultCode = "";
	public String resultMsg = "";
	public String retXmlData = "";
	public String command;
	public int statusCode = -1;

	public String docId;

	public String appVer = "";
	public String empId;
	public String autoLoginYN = NAHttpDefine.Y;

	public String deviceCertYN;

	public String updateYn = "";

	public ResponseInfo(){}

	@Override
	public String toString() {
		return "ResponseInfo{" +
				"command='" + command + '\'' +
				", resultCode='" + resultCode + '\'' +
				", resultMsg='" + resultMsg + '\'' +
				", statusCode=" + statusCode +
				'}';
	}
}
