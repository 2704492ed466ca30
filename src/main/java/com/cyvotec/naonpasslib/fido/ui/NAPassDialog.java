/*
 * Builds a simple dialog entirely in code: a white vertical layout with an optional title, an
 * optional message and up to three buttons, filled from values a Builder collects. build() is the
 * only way to create it; it passes the Builder to the private constructor, which reads the fields
 * once. Each button keeps its label slot as its index, so setButtonListener() addresses buttons by
 * slot even when some slots are empty.
 */
package com.cyvotec.naonpasslib.fido.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * App Pass 알림 창: 제목, 메시지와 최대 3개의 버튼(label0, label1, label2).
 * 버튼의 동작은 show() 후 setButtonListener(index, listener) 로 정한다.
 */
public class NAPassDialog extends Dialog {

    /** 버튼 배치: 세로로 쌓거나(VERTICAL) 한 줄에 나란히(HORIZONTAL) */
    public enum Screen {
        VERTICAL,
        HORIZONTAL
    }

    /**
     * Indexed by label slot. An entry stays null when its label was never set.
     */
    private final Button[] mButtons = new Button[3];

    private NAPassDialog(Builder builder) {
        super(builder.context);
        // Must run before setContentView(), because a window feature cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);

        Context context = builder.context;
        // 20 dp converted to pixels and truncated; at density 2.75 that is 55.
        int padding = dp(context, 20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, dp(context, 12));

        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextColor(Color.parseColor("#222222"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            root.addView(title);
        }
        if (builder.message != null) {
            TextView message = new TextView(context);
            message.setText(builder.message);
            message.setTextColor(Color.parseColor("#555555"));
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            message.setPadding(0, dp(context, 12), 0, dp(context, 12));
            root.addView(message);
        }

        // HORIZONTAL gives each button width 0 and weight 1 so they share the row equally.
        // VERTICAL stretches each button to full width.
        boolean horizontal = builder.screen == Screen.HORIZONTAL;
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        buttons.setGravity(Gravity.END);
        for (int i = 0; i < mButtons.length; i++) {
            // Skipping keeps the index, so setting label0 and label2 without label1 leaves
            // mButtons[1] null.
            if (builder.labels[i] == null) {
                continue;
            }
            Button button = new Button(context);
            button.setText(builder.labels[i]);
            button.setAllCaps(false);
            // 리스너가 정해지기 전에는 창만 닫는다
            button.setOnClickListener(v -> dismiss());
            LinearLayout.LayoutParams params = horizontal
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttons.addView(button, params);
            mButtons[i] = button;
        }
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background removes the default dialog frame, so only the white
            // layout shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The width is 85 percent of the screen width, e.g. 918 px on a 1080 px wide display.
            // The height follows the content.
            window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * index 번째 버튼(label0, label1, label2 순)의 클릭 리스너
     */
    public void setButtonListener(int index, View.OnClickListener listener) {
        // This replaces the default dismiss listener, so a listener that should close the dialog
        // must call dismiss() itself. An out-of-range index or an empty slot is ignored.
        if (index >= 0 && index < mButtons.length && mButtons[index] != null) {
            mButtons[index].setOnClickListener(listener);
        }
    }

    /**
     * The cast truncates toward zero instead of rounding.
     */
    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private boolean cancelable = true;
        private final CharSequence[] labels = new CharSequence[3];
        private Screen screen = Screen.VERTICAL;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            // Resource ids are resolved at once with the Builder's context.
            this.title = context.getString(titleId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.message = context.getString(messageId);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setlabel0(int labelId) {
            labels[0] = context.getString(labelId);
            return this;
        }

        public Builder setlabel1(int labelId) {
            labels[1] = context.getString(labelId);
            return this;
        }

        /**
         * Slot 2 takes a literal string, while slots 0 and 1 take resource ids.
         */
        public Builder setlabel2(String label) {
            labels[2] = label;
            return this;
        }

        public Builder setScreen(Screen screen) {
            this.screen = screen;
            return this;
        }

        public NAPassDialog build() {
            return new NAPassDialog(this);
        }
    }
}
