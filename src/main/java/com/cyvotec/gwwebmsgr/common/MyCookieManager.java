/*
 * Keeps a static, process-wide list of cookies read from the WebView CookieManager, one entry per
 * host, and finds entries by checking whether a stored domain appears as a substring of a later
 * URL; Init empties the list, SetCookie adds or refreshes entries, and IsEqualUrl and GetCookie
 * look them up.
 */
package com.cyvotec.gwwebmsgr.common;

import android.webkit.CookieManager;

import java.util.ArrayList;

public class MyCookieManager
{
    private static ArrayList<CookieInfo> mArrCookieBuffer = new ArrayList<CookieInfo>();
    static final String Tag = "MyCookieManager";

    public static void Init(){
        if(mArrCookieBuffer == null) {
            mArrCookieBuffer = new ArrayList<CookieInfo>();
        } else {
            mArrCookieBuffer.clear();
        }
    }

    public static int GetCookieCount()
    {
        if( mArrCookieBuffer == null ) return 0;
        return mArrCookieBuffer.size();
    }

    public static void SetCookie( String url )
    {
        String[] tmp = url.split("[:][/][/]");

        if(tmp.length == 0) return ;

        String[] _url = null;

        if(tmp[0].equals("http") || tmp[0].equals("https")) {
            _url = tmp[1].split("/");
        } else {
            _url = url.split("/");
        }

        if(_url.length == 0) return;

        String cookie = CookieManager.getInstance().getCookie( url );

        if( IsEqualUrl( url ) ){
            for( int i = 0; i < mArrCookieBuffer.size(); i++ )
            {
                if( url.contains( mArrCookieBuffer.get( i ).domain) )
                {
                    mArrCookieBuffer.get( i ).cookie = cookie;
                    break;
                }
            }
            return;
        }

        if( GetCookie( url ) == null )
        {
            CookieInfo info = new CookieInfo();

            info.fullUrl = url;
            info.domain = _url[0];
            info.cookie = cookie;

            mArrCookieBuffer.add( info );
        }
    }
    public static boolean IsEqualUrl( String url )
    {
        if( mArrCookieBuffer == null ) return false;

        for(int i = 0; i < mArrCookieBuffer.size(); i++)
        {
            if( url.contains( mArrCookieBuffer.get(i).domain ) ) return  true;
        }
        return false;
    }

    /**
     * Returns the cookie of the first entry whose domain appears in url, or null when no entry
     * matches or the matching entry holds no cookie.
     */
    public static String GetCookie( String url )
    {
        if( mArrCookieBuffer == null ) return null;

        for(int i = 0; i < mArrCookieBuffer.size(); i++)
        {
            CookieInfo info = mArrCookieBuffer.get(i);
            if( url.contains( info.domain ) )
            {
                return info.cookie;
            }
        }

        return null;
    }


}
