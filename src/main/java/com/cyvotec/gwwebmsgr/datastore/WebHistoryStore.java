/*
 * Keeps a browser-style back/forward list of visited URLs, with an index to the current entry.
 * addUrl records page loads, first dropping any entries ahead of the index, and skips URLs that
 * match the listed fragments. The back and forward methods move the index and raise a flag, so the
 * page load they trigger is not recorded a second time.
 */
package com.cyvotec.gwwebmsgr.datastore;

import android.util.Log;

import java.util.ArrayList;

public class WebHistoryStore {
    private static final String Tag = "WebHistoryStore";
    /**
     * A URL containing any of these fragments anywhere, matched case-sensitively, is never
     * recorded.
     */
    private static final String[] mExceptionURL = {"cmd=send", "cmd=delete", "sendcomplete.php","presendmail.php", "/ekp/nfuUpload", "/ekp/service/file/moblAppsUpload", "ssoRedirect", "AuthRes.auth"};
    private int mCurrentUrlIdx = 0;
    private ArrayList<String> mHistory = null;
    /**
     * Raised by back and forward moves; addUrl clears it on every call, whether or not it records
     * the URL.
     */
    private boolean isHistoryMove = false;

    public WebHistoryStore() {
        init();
    }

    public boolean isExceptURL(String url) {

        boolean isRve = false;
        for(int i=0;i<mExceptionURL.length;i++){
            if(url.contains(mExceptionURL[i])){
                isRve = true;
                break;
            }
        }
        return isRve;
    }
    public void addUrl(String url){

        boolean isExceptional = isExceptURL(url);
        if( !isExceptional && !isHistoryMove){
            // With [A, B, C] at index 0, adding D removes C then B, giving [A, D] at index 1.
            if( mHistory != null  && mCurrentUrlIdx != mHistory.size() - 1){
                for( int i = mHistory.size()-1  ; i > mCurrentUrlIdx ; i--){
                    mHistory.remove(i);
                }
            }
            if (mHistory != null) {
                mHistory.add(url);
                mCurrentUrlIdx = mHistory.size()-1;
            }
            Log.d(Tag,"addUrl url "+url);
            Log.d(Tag,"addUrl mCurrentUrlIdx "+mCurrentUrlIdx);
            Log.d(Tag,"addUrl isExceptional "+isExceptional);
        }
        isHistoryMove = false;
    }
    public void init(){
        mHistory = new ArrayList<String>();
        mCurrentUrlIdx = 0;
        isHistoryMove = false;
    }
    public boolean canGoBack(){
        boolean res = false;
        if( mCurrentUrlIdx > 0 ){
            res = true;
        }
        Log.d(Tag,"canGoBack   "+res);
        return res;
    }
    public boolean canGoForward(){
        boolean res = false;
        if( mHistory != null  && mCurrentUrlIdx < mHistory.size()-1) {
            res = true;
        }
        Log.d(Tag,"canGoForward   "+res);
        return res;
    }
    /**
     * Needs a non-empty history, since it reads the list at the index; at index 0 it returns the
     * first entry again without moving.
     */
    public String nextBackURL(){
        isHistoryMove = true;
        if( canGoBack()){
            mCurrentUrlIdx--;
        }
        Log.d(Tag,"nextBackURL mCurrentUrlIdx  "+mCurrentUrlIdx );
        Log.d(Tag,"nextBackURL returnvalue  "+mHistory.get(mCurrentUrlIdx));
        return mHistory.get(mCurrentUrlIdx);
    }
    /**
     * Mirrors nextBackURL; at the last entry it returns that same entry without moving.
     */
    public String nextForwardURL(){
        isHistoryMove = true;
        if( canGoForward()) {
            mCurrentUrlIdx++;
        }
        Log.d(Tag,"nextForwardURL mCurrentUrlIdx  "+mCurrentUrlIdx );
        Log.d(Tag,"nextForwardURL returnvalue  "+mHistory.get(mCurrentUrlIdx));
        return mHistory.get(mCurrentUrlIdx);
    }
}
