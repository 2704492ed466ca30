/*
 * Stores string properties for web pages in the app's private preferences file
 * "mobile_plugin_properties", answering "set", "get" and "remove" requests from the web view.
 * getPropertyKey puts a fixed namespace in front of each request key before it reaches the inner
 * PropertyDS store, so web keys stay apart from other entries in the same file. String values go
 * through Util.GetSeedEncPass on write and Util.GetSeedDecPass on read, while the boolean, int and
 * long helpers store raw values. PropertyDS needs its context set before any read or write, and
 * the plugin's constructor does this.
 */
package com.cyvotec.framework.webkit.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyvotec.framework.webkit.NACallbackContext;
import com.cyvotec.framework.webkit.NAWebViewEngine;
import com.cyvotec.framework.webkit.NAWebviewPlugin;

import kr.co.cyvotec.util.Util;

import org.json.JSONArray;

/**
 * 어플리케이션에서 사용되는 Properties에 대한 CRUD 플러그인
 */
public class NAPluginProperty  extends NAWebviewPlugin {
    public static final String NAME = "Property";

    private static final String PROPERTY_KEY_PRPIX = "com.cyvotec.webmsgr.hybrid.property";
    private static final String Tag = "NAPluginProperty";

    NAWebViewEngine webViewEngine;

    public NAPluginProperty(NAWebViewEngine webViewEngine) {
        super(webViewEngine);
        this.webViewEngine = webViewEngine;
        // The property field initializer runs before this constructor body, so the field is
        // already non-null here. The activity becomes the context for every preferences lookup.
        property.setContext(webViewEngine.activity);
    }

    /**
     * Joins the prefix and the key with a dot, so key "lang" becomes
     * "com.cyvotec.webmsgr.hybrid.property.lang". set, get and remove all use this, so one web key
     * always maps to the same stored entry.
     */
    private String getPropertyKey(String key){
        return String.format("%s.%s", PROPERTY_KEY_PRPIX, key);
    }

    /**
     * Handles the "set", "get" and "remove" actions on stored properties.
     * Results and errors are reported through the callback context.
     */
    @Override
    public void excute(String service, String action, JSONArray args,final NACallbackContext tempCallbackContext) {
        Log.d(Tag, String.format("%s.%s", service, action));
        Log.d(Tag, String.format("params count %d", args.length()));

        // An exception thrown outside the per-action handlers ends up here, for example a null
        // action failing in equals. It is reported as an error carrying its message.
        try{
            if(action.equals("set")){
                try {
                    // args[0] is the key and args[1] the value. A missing entry throws, and the
                    // catch below sends its message as the error.
                    String key = args.getString(0);
                    String value = args.getString(1);

                    Log.d(Tag, ">>>> key ==> " + key);

                    key = getPropertyKey(key);
                    property.addProperty(key, value);

                    tempCallbackContext.success("success");
                }catch(Exception e){
                    tempCallbackContext.error(e.getMessage());
                }
            }else if(action.equals("get")) {
                try{
                    String key = args.getString(0);
                    String defaultValue = args.getString(1);
                    String result = null;

                    Log.d(Tag, ">>>> key : defaultValue ==> " + key + " : " + defaultValue);
                    if(defaultValue == null){
                        defaultValue = "";
                    }

                    key = getPropertyKey(key);
                    // Returns defaultValue when nothing, or an empty string, is stored under the
                    // key; otherwise it returns the decoded stored value.
                    result = property.findProperty(key, defaultValue);
                    tempCallbackContext.success(result);

                }catch(Exception e){
                    tempCallbackContext.error(e.getMessage());
                }
            }else if(action.equals("remove")){
                try {
                    String key = args.getString(0);

                    Log.d(Tag, ">>>> key ==> " + key);

                    key = getPropertyKey(key);
                    property.removeProperty(key);

                    tempCallbackContext.success("success");
                }catch(Exception e){
                    tempCallbackContext.error(e.getMessage());
                }
            }else{
                // Any other action name falls through to this error, including case variants such
                // as "Set".
                tempCallbackContext.error("not found method");
            }
        }catch(Exception e){
            e.printStackTrace();
            tempCallbackContext.error(e.getMessage());
            return;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final String url) {
           return super.shouldOverrideUrlLoading(url);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * One store per plugin instance; the constructor sets its context through setContext.
     */
    private final PropertyDS property = new PropertyDS();
    public class PropertyDS {

        private final String PLUGIN_PROF = "mobile_plugin_properties";
        private Context mContext;

        private PropertyDS(){
        }

        public void setContext(Context context){
            mContext = context;
        }

        public Context getContext(){
            return mContext;
        }

        public boolean addProperty(String key, String value){
            SharedPreferences sharedPreferences = createSharedPreferences();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The value is transformed by Util.GetSeedEncPass and stored as a String. findProperty
            // reverses this with Util.GetSeedDecPass, so reading the raw entry with getString
            // returns the transformed form, not the original value.
            String tmp = new String(Util.GetSeedEncPass(value));
            editor.putString(key, tmp);
            // commit writes synchronously on the calling thread. Its result is not checked, so the
            // method returns true in every case.
            editor.commit();

            return true;
        }

        public boolean addBooleanProperty(String key, boolean value){
            SharedPreferences sharedPreferences = createSharedPreferences();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.commit();

            return true;
        }

        public boolean addIntProperty(String key, int value){
            SharedPreferences sharedPreferences = createSharedPreferences();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            editor.commit();

            return true;
        }

        public boolean addLongProperty(String key, long value){
            SharedPreferences sharedPreferences = createSharedPreferences();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            editor.commit();

            return true;
        }


        public String findProperty(String key, String defaultValue){
            SharedPreferences sharedPreferences = createSharedPreferences();
            String temp = sharedPreferences.getString(key, null);
            String ret;
            // An empty stored string is treated like a missing key, so a stored empty value can't
            // be told apart from no value.
            if (temp == null || temp.length() == 0) {
                ret = defaultValue;
            } else {
                ret = Util.GetSeedDecPass(temp);
            }
            return ret;
        }

        public boolean findBooleanProperty(String key, boolean defaultValue){
            SharedPreferences sharedPreferences = createSharedPreferences();
            return sharedPreferences.getBoolean(key, defaultValue);
        }

        public int findIntProperty(String key, int defaultValue){
            SharedPreferences sharedPreferences = createSharedPreferences();
            return sharedPreferences.getInt(key, defaultValue);
        }

        /**
         * The int default is widened to long before it is passed to getLong.
         */
        public long findLongProperty(String key, int defaultValue){
            SharedPreferences sharedPreferences = createSharedPreferences();
            return sharedPreferences.getLong(key, defaultValue);
        }

        public long findBooleanProperty(String key, long defaultValue){
            SharedPreferences sharedPreferences = createSharedPreferences();
            return sharedPreferences.getLong(key, defaultValue);
        }

        public void removeProperty(String key){
            SharedPreferences sharedPreferences = createSharedPreferences();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            editor.commit();
        }

        private SharedPreferences createSharedPreferences(){
            // Reads mContext, so calling any store method before setContext throws a
            // NullPointerException.
            return mContext.getSharedPreferences(PLUGIN_PROF, Context.MODE_PRIVATE);
        }
    }
}
