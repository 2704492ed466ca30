package com.cyvotec.framework.webkit;

public class NAWebkitDefine {

    public static final String NAWV_EVT_START = "onStart";
    public static final String NAWV_EVT_PAUSE = "onPause";
    public static final String NAWV_EVT_RESUME = "onResume";
    public static final String NAWV_EVT_BACKKEY_CLICK = "onBackKeyClick";
    public static final String NAWV_EVT_DEVICE_READY = "onDeviceReady";
    public static final String NAWV_EVT_PUSH_MESSAGE_RECEIVED = "onPushMessageRecieved";//푸시 수신 처리
    public static final String NAWV_EVT_NOTIMSG_CLICK = "onNotiMsgClick";//푸시메시지 클릭시 처리
    public static final String NAWV_EVT_KEYBOARDSHOW = "onKeyboardDidShow";
    public static final String NAWV_EVT_KEYBOARDHIDE = "onKeyboardDidHide";
    public static final String NAWV_EVT_WEBLOGOUT = "onWebLogout";//웹 자동로그인 실패시
    public static final String NAWV_EVT_RESIGNACTIVE = "onResignActive";//화면 전체엑박등에서 사용한다.
    public static final String NAWV_EVT_BECOMEACTIVE = "onBecomeActive";//화면 전체엑박등에서 사용한다.
    public static final String NAWV_EVT_SHAREINFO_RECIEVED = "onShareInfoRecieved";//타 앱에서 파일을 라인포로 보낸경우.
}
