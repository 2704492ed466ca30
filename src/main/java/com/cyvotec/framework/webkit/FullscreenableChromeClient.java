/*
 * Shows a web page's fullscreen view by placing it in a black container over the activity's decor
 * view, and removes it when the page leaves fullscreen. onShowCustomView saves the requested
 * orientation and the callback. onHideCustomView undoes each step and puts the orientation back. A
 * non-null mCustomView marks that fullscreen is active.
 */
package com.cyvotec.framework.webkit;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * 웹 페이지의 동영상을 전체화면으로 보여주는 WebChromeClient.
 */
public class FullscreenableChromeClient extends WebChromeClient {
    /**
     * Shared match-parent params, so both the view and its container cover the whole window.
     */
    private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    protected Activity mActivity;

    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;
    private FrameLayout mFullscreenContainer;
    private int mOriginalOrientation;

    public FullscreenableChromeClient(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view can be shown at a time; a second request is refused at once by
        // reporting it as hidden.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }

        mOriginalOrientation = mActivity.getRequestedOrientation();

        mFullscreenContainer = new FrameLayout(mActivity);
        mFullscreenContainer.setBackgroundColor(Color.BLACK);
        mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        ((FrameLayout) mActivity.getWindow().getDecorView()).addView(mFullscreenContainer, COVER_SCREEN_PARAMS);

        mCustomView = view;
        mCustomViewCallback = callback;
        setFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null) {
            return;
        }

        // The fullscreen flag is cleared and the container removed before the callback is told
        // that the view is hidden.
        setFullscreen(false);
        ((FrameLayout) mActivity.getWindow().getDecorView()).removeView(mFullscreenContainer);
        mFullscreenContainer = null;
        mCustomView = null;

        mCustomViewCallback.onCustomViewHidden();
        mCustomViewCallback = null;
        mActivity.setRequestedOrientation(mOriginalOrientation);
    }

    // For 4.1+ Devices, file select callback (하위 클래스에서 파일 선택을 처리한다)
    public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType, String capture) {
        // Answers null, meaning no file was chosen, so the page's pending upload still completes.
        uploadMsgs.onReceiveValue(null);
    }

    private void setFullscreen(boolean enabled) {
        if (enabled) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
