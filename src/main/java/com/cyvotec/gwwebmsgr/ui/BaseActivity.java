/*
 * Base activity that links the AppSessionManager handler to the activity lifecycle. The handler is
 * started when the activity pauses and stopped on start, resume and destroy, so it runs while this
 * screen is in the background. mActivity holds a reference to the activity itself for subclasses
 * to use.
 */
package com.cyvotec.gwwebmsgr.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cyvotec.gwwebmsgr.common.AppSessionManager;

public abstract class BaseActivity extends Activity {

    protected static final int DIALOG_ID_EXIT = 1;
    protected static final int DIALOG_ID_SHOW_PROGRESS = 2;
    protected static final int DIALOG_ID_CLOSE_PROGRESS = 3;

    protected Activity mActivity;

    ProgressDialog mProgressDlg = null;

    @Override
    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);
        // No dialog ids are handled, so null is returned and no managed dialog is created for any
        // id.
        Dialog dialog = null;

        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppSessionManager.getInstance().startHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSessionManager.getInstance().stopHandler();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppSessionManager.getInstance().stopHandler();
    }

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy so that a handler started in onPause does not keep
        // running after the activity is gone.
        AppSessionManager.getInstance().stopHandler();

        super.onDestroy();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
