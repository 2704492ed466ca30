/*
 * Keeps named plugins in one map and routes web-to-app calls to them by name. The caller's
 * parameter string is parsed into a JSONArray before the call, and an unknown name is reported
 * through the callback's error method. Lifecycle events and URL-override checks are passed on to
 * every registered plugin that is not null.
 */
package com.cyvotec.framework.webkit;

import com.cyvotec.gwwebmsgr.common.NaLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class NAWebViewPluginManager {

    public static final String TAG = "NAWebViewPluginManager";

    /**
     * Registering a name again replaces the earlier plugin, and HashMap gives no fixed order for
     * the loops below.
     */
    private final Map< String, NAWebviewPlugin> pluginMap = new HashMap<>();

    public void excute(String pluginClassName, String methodName, String params, NACallbackContext callbackContext) throws Exception{

        NaLog.log(" \n WEB =====> APP");
        NaLog.log("NAWebViewPluginManager excute()  pluginClassName = " +pluginClassName + ", methodName = " + methodName + ", params = " + params);

        NAWebviewPlugin webviewPlugin = pluginMap.get(pluginClassName);
        if( webviewPlugin != null){

            if(params == null){
                // A null parameter string is treated as an empty argument list.
                params = "[]";
            }
            // Text that is not a JSON array makes this constructor throw, and the exception goes
            // to the caller of excute.
            JSONArray paramsArr = new JSONArray(params);
            webviewPlugin.excute(pluginClassName, methodName, paramsArr, callbackContext);
        } else {
            callbackContext.error("[" + pluginClassName + "] not found plugin!!");
        }
    }

    public void addPlugin(String pluginClassName, NAWebviewPlugin webviewPlugin){
        this.pluginMap.put(pluginClassName, webviewPlugin);
    }

    public NAWebviewPlugin findPlugin(String pluginClassName){
        NAWebviewPlugin webviewPlugin = this.pluginMap.get(pluginClassName);
        return webviewPlugin;
    }

    public void removePlugin(String pluginClassName){
        this.pluginMap.remove(pluginClassName);
    }

    public void removeAll(){
        this.pluginMap.clear();
    }

    public int getPluginSize(){
        return this.pluginMap.size();
    }

    public void onStop(){
        for(NAWebviewPlugin webviewPlugin : this.pluginMap.values()){
            if( webviewPlugin != null){
                webviewPlugin.onStop();
            }
        }
    }

    public void onResume(){
        for(NAWebviewPlugin webviewPlugin : this.pluginMap.values()){
            if( webviewPlugin != null){
                webviewPlugin.onResume();
            }
        }
    }

    public void onDestroy(){
        for(NAWebviewPlugin webviewPlugin : this.pluginMap.values()){
            if( webviewPlugin != null){
                webviewPlugin.onDestroy();
            }
        }
    }

    public boolean shouldOverrideUrlLoading(String url){
        // Returns true as soon as any plugin claims the URL, so later plugins are not asked; which
        // plugin is asked first depends on the map's order.
        for(NAWebviewPlugin webviewPlugin : this.pluginMap.values()){
            if( webviewPlugin != null){
                if(webviewPlugin.shouldOverrideUrlLoading(url)){
                    return true;
                }
            }
        }
        return false;
    }
}
