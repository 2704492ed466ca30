/*
 * Keeps a registry of event listeners keyed by event name and forwards native lifecycle and app
 * events to the WebView as callbacks. Most dispatch methods look up their fixed event name and
 * call sendEventListenerCallback only when a listener is registered under it, passing the
 * listener's own event name and, where given, a body. onBackKey and onKeyboardChange send their
 * events without consulting the registry. engine.webView must be set before any dispatch method
 * runs.
 */
package com.cyvotec.framework.webkit;

import com.cyvotec.gwwebmsgr.common.NaLog;

import java.util.HashMap;
import java.util.Map;

/*
* 이벤트 리스너를 관리하는 클래스입니다.
* */
public class NAWebViewEventListenerManager {

    /**
     * Adding a listener under a name that is already registered replaces the earlier one, because
     * HashMap.put overwrites.
     */
    private final Map<String, NAWebViewEvent> pluginMap = new HashMap<>();

    private final NAWebViewEngine engine;

    public NAWebViewEventListenerManager(NAWebViewEngine engine) {
        this.engine = engine;
    }

    /**
     * A null name is ignored. A null listener is stored but behaves as unregistered, because
     * lookups then return null and the dispatch is skipped.
     */
    public void addEventListener(String eventName, NAWebViewEvent listener){
        if(eventName == null){return;}

        this.pluginMap.put(eventName, listener);
    }

    /**
     * Returns null for a null name or an unregistered one, which the dispatch methods treat as
     * "skip".
     */
    public NAWebViewEvent findEventListener(String eventName){
        if(eventName == null){return null;}

        NAWebViewEvent listener = this.pluginMap.get(eventName);
        return listener;
    }

    public void removeEventListener(String eventName){
        if(eventName == null){return;}

        this.pluginMap.remove(eventName);
    }

    public void removeAll(){
        this.pluginMap.clear();
    }

    public int getEventSize(){
        return this.pluginMap.size();
    }

    public void onStart(){
        // The callback carries getEventName() from the registered listener, which may differ from
        // the lookup key if the listener was added under another name.
        NAWebViewEvent nativeEvent = this.findEventListener(NAWebkitDefine.NAWV_EVT_START);
        if(nativeEvent != null){
            engine.webView.sendEventListenerCallback(nativeEvent.getEventName());
        }
    }

    public void onPause(){
        NAWebViewEvent nativeEvent = this.findEventListener(NAWebkitDefine.NAWV_EVT_PAUSE);
        if(nativeEvent != null){
            engine.webView.sendEventListenerCallback(nativeEvent.getEventName());
        }
    }

    public void onResume(){
        NAWebViewEvent nativeEvent = this.findEventListener(NAWebkitDefine.NAWV_EVT_RESUME);
        if(nativeEvent != null){
            engine.webView.sendEventListenerCallback(nativeEvent.getEventName());
        }
    }

    /**
     * Sent whether or not a listener for onBackKeyClick is registered.
     */
    public void onBackKey(){
        NaLog.log("onBackKey");
        engine.webView.sendEventListenerCallback(NAWebkitDefine.NAWV_EVT_BACKKEY_CLICK);
    }

    /**
     * The body is forwarded as the callback's second argument.
     */
    public void onPushMessageRecieved(String body){
        NAWebViewEvent nativeEvent = this.findEventListener(NAWebkitDefine.NAWV_EVT_PUSH_MESSAGE_RECEIVED);
        if(nativeEvent != null){
            engine.webView.sendEventListenerCallback(nativeEvent.getEventName(), body);
        }
    }

    public void onNotiMsgClick(String body){
        NAWebViewEvent nativeEvent = this.findEventListener(NAWebkitDefine.NAWV_EVT_NOTIMSG_CLICK);
        if(nativeEvent != null){
            engine.webView.sendEventListenerCallback(nativeEvent.getEventName(), body);
        }
    }

    /**
     * isShow chooses between onKeyboardDidShow and onKeyboardDidHide; neither needs a registered
     * listener, and the body is always forwarded.
     */
    public void onKeyboardChange(String body, boolean isShow){
        if(isShow){
            engine.webView.sendEventListenerCallback(NAWebkitDefine.NAWV_EVT_KEYBOARDSHOW, body);
        }else{
            engine.webView.sendEventListenerCallback(NAWebkitDefine.NAWV_EVT_KEYBOARDHIDE, body);
        }
    }

    public void onWebLogout(String body){
        NAWebViewEvent nativeEvent = this.findEventListener(NAWebkitDefine.NAWV_EVT_WEBLOGOUT);
        if(nativeEvent != null){
            engine.webView.sendEventListenerCallback(nativeEvent.getEventName(), body);
        }
    }

    public void onResignActive(String body){
        NAWebViewEvent nativeEvent = this.findEventListener(NAWebkitDefine.NAWV_EVT_RESIGNACTIVE);
        if(nativeEvent != null){
            engine.webView.sendEventListenerCallback(nativeEvent.getEventName(), body);
        }
    }

    public void onBecomeActive(String body){
        NAWebViewEvent nativeEvent = this.findEventListener(NAWebkitDefine.NAWV_EVT_BECOMEACTIVE);
        if(nativeEvent != null){
            engine.webView.sendEventListenerCallback(nativeEvent.getEventName(), body);
        }
    }

    /**
     * The body is logged before the lookup, so it appears in the log even when no listener is
     * registered.
     */
    public void onShareInfoRecieved(String body){
        NaLog.log("onShareInfoRecieved body = " + body);
        NAWebViewEvent nativeEvent = this.findEventListener(NAWebkitDefine.NAWV_EVT_SHAREINFO_RECIEVED);
        if(nativeEvent != null){
            engine.webView.sendEventListenerCallback(nativeEvent.getEventName(), body);
        }
    }
}
