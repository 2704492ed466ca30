/*
 * A lazily created single instance shared by the whole process; the synchronized getter stops two
 * threads from creating two instances.
 */
package com.cyvotec.framework.contacts;

import android.content.Context;

/**
 * 주소록 연동에 쓰는 앱 Context 를 보관한다.
 */
public class NAContactsManager {
    private static NAContactsManager instance;

    private Context mContext;

    public static synchronized NAContactsManager getInstance() {
        if (instance == null) {
            instance = new NAContactsManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        // Keeps the application context, so passing an Activity does not hold on to that Activity.
        mContext = context.getApplicationContext();
    }
}
