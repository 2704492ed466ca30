/*
 * Builds a non-cancelable dialog with a title, a message, an optional input field and one to three
 * buttons, set up through Builder and created by build(). The constructor lays out the view from
 * the builder's fields and decides, from the Screen and the prompt options, whether to show the
 * input. It wires each button to dismiss the dialog and report its index to the NACallbackContext.
 * The click listeners read the callback from the builder only when a button is pressed.
 */
package com.cyvotec.gwwebmsgr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvotec.framework.webkit.NACallbackContext;
import com.cyvotec.gwwebmsgr.R;

/**
 * 웹 페이지의 alert / confirm / prompt 다이얼로그.
 * 버튼을 누르면 callback 에 누른 버튼의 번호(0부터)를, prompt 는 입력값도 함께 돌려준다.
 */
public class CustomDialog extends Dialog {

    /** ALERT: 버튼 1개, CONFIRM1/PROMPT1: 버튼 2개, CONFIRM2/PROMPT2: 버튼 3개 (PROMPT 는 입력창 포함) */
    public enum Screen {
        ALERT, CONFIRM1, CONFIRM2, PROMPT1, PROMPT2
    }

    /**
     * Three fixed slots match the three button views in the layout; unused buttons are hidden, not
     * removed.
     */
    private final Button[] buttons = new Button[3];
    private final EditText input;

    private CustomDialog(Builder builder) {
        super(builder.context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        // Not cancelable, so Back can't close the dialog and only a button ends it.
        setCancelable(false);

        TextView title = findViewById(R.id.custom_dialog_title);
        TextView message = findViewById(R.id.custom_dialog_message);
        input = findViewById(R.id.custom_dialog_input);
        buttons[0] = findViewById(R.id.custom_dialog_btn0);
        buttons[1] = findViewById(R.id.custom_dialog_btn1);
        buttons[2] = findViewById(R.id.custom_dialog_btn2);

        title.setText(builder.title);
        // TextUtils.isEmpty hides the title both for null and for an empty string, which is the
        // builder's default.
        title.setVisibility(TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
        message.setText(builder.message);

        Screen screen = builder.screen;
        // Calling setPlaceholder, setIsPassword or setkeyboardType makes even an ALERT or CONFIRM
        // screen show the input and report its text.
        boolean isPrompt = screen == Screen.PROMPT1 || screen == Screen.PROMPT2 || builder.isPromptOption;
        if (isPrompt) {
            input.setVisibility(View.VISIBLE);
            input.setHint(builder.placeholder);
            input.setInputType(getInputType(builder.keyboardType, builder.isPassword));
        }

        // ALERT keeps a single button.
        int buttonCount = 1;
        if (screen == Screen.CONFIRM1 || screen == Screen.PROMPT1) {
            buttonCount = 2;
        } else if (screen == Screen.CONFIRM2 || screen == Screen.PROMPT2) {
            buttonCount = 3;
        }

        String[] labels = {builder.label0, builder.label1, builder.label2};
        for (int i = 0; i < buttons.length; i++) {
            final int index = i;
            // Hidden buttons still get labels and listeners, but because they are GONE they can't
            // be pressed.
            buttons[i].setVisibility(i < buttonCount ? View.VISIBLE : View.GONE);
            buttons[i].setText(labels[i]);
            buttons[i].setOnClickListener(v -> {
                // The dialog closes first and then reports; the index is sent as a string, e.g.
                // "1" for the second button.
                dismiss();
                if (builder.callback != null) {
                    if (isPrompt) {
                        // Prompts send the input text as a second value, even when it is empty.
                        builder.callback.success(String.valueOf(index), input.getText().toString());
                    } else {
                        builder.callback.success(String.valueOf(index));
                    }
                }
            });
        }
    }

    /** index 번 버튼(0부터)을 눌렀을 때의 처리를 바꾼다. */
    public void setButtonListener(int index, View.OnClickListener listener) {
        // Replaces the built-in listener, so that button no longer dismisses the dialog or calls
        // the callback unless the new listener does so; index must be between 0 and 2.
        buttons[index].setOnClickListener(listener);
    }

    private static int getInputType(String keyboardType, boolean isPassword) {
        // Matching is by lowercase substring, and the order of checks matters: "phoneNumber"
        // contains "number" and gets the number keyboard, while "tel" gets the phone keyboard and
        // ignores the password flag.
        String type = keyboardType == null ? "" : keyboardType.toLowerCase();
        if (type.contains("number") || type.contains("numeric") || type.contains("decimal")) {
            return InputType.TYPE_CLASS_NUMBER
                    | (isPassword ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : 0);
        }
        if (type.contains("phone") || type.contains("tel")) {
            return InputType.TYPE_CLASS_PHONE;
        }
        // For text input, password takes precedence over email and url, so "email" with isPassword
        // gives a password field.
        int variation = isPassword ? InputType.TYPE_TEXT_VARIATION_PASSWORD
                : type.contains("email") ? InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                : type.contains("url") ? InputType.TYPE_TEXT_VARIATION_URI
                : InputType.TYPE_TEXT_VARIATION_NORMAL;
        return InputType.TYPE_CLASS_TEXT | variation;
    }

    /**
     * Collects the dialog's settings; build() passes the builder to the private constructor, which
     * reads every field.
     */
    public static class Builder {
        private final Context context;
        /**
         * Defaults are an empty title and message, OK and Cancel for the first two labels, an
         * empty third label, the ALERT screen, and no prompt options.
         */
        private String title = "";
        private String message = "";
        private String label0;
        private String label1;
        private String label2 = "";
        private NACallbackContext callback;
        private Screen screen = Screen.ALERT;
        private String placeholder = "";
        private boolean isPassword;
        private String keyboardType = "";
        /**
         * Set by the three prompt setters, even when they are called with empty or false values.
         */
        private boolean isPromptOption;

        /**
         * Labels 0 and 1 default to the localized OK and Cancel strings.
         */
        public Builder(Context context) {
            this.context = context;
            this.label0 = context.getString(R.string.Ok);
            this.label1 = context.getString(R.string.Cancel);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Resolves the resource at once, using the builder's context.
         */
        public Builder setMessage(int resId) {
            this.message = context.getString(resId);
            return this;
        }

        public Builder setlabel0(String label) {
            this.label0 = label;
            return this;
        }

        public Builder setlabel1(String label) {
            this.label1 = label;
            return this;
        }

        public Builder setlabel2(String label) {
            this.label2 = label;
            return this;
        }

        public Builder setCallback(NACallbackContext callback) {
            this.callback = callback;
            return this;
        }

        public Builder setScreen(Screen screen) {
            this.screen = screen;
            return this;
        }

        public Builder setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
            this.isPromptOption = true;
            return this;
        }

        public Builder setIsPassword(boolean isPassword) {
            this.isPassword = isPassword;
            this.isPromptOption = true;
            return this;
        }

        public Builder setkeyboardType(String keyboardType) {
            this.keyboardType = keyboardType;
            this.isPromptOption = true;
            return this;
        }

        public CustomDialog build() {
            return new CustomDialog(this);
        }
    }
}
