/*
 * Wraps an inflated layout holding a text field and a clear button into one view, and forwards
 * common text field calls to the inner field. The constructor inflates the layout and finds the
 * child views. It then attaches click, text change and focus listeners that drive the clear
 * button's visibility. Text and focus events both set that visibility, so whichever fires last
 * decides it. An optional listener is told when the field gains focus.
 */
package com.cyvotec.oneui.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cyvotec.gwwebmsgr.R;

public class CEditText extends RelativeLayout {

    LayoutInflater inflater = null;
    public int tag = 0;
    /**
     * Optional; while null, focus changes are not reported.
     */
    CustomEditListener mCustomEditListener;

    EditText edit_text;
    Button btn_clear;
    RelativeLayout root;

    public CEditText(Context context) {
        this(context, null);
    }

    public CEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.org_customedit, this, true);
        root = findViewById(R.id.clearable_edit_root);
        edit_text = findViewById(R.id.clearable_edit);

        btn_clear = findViewById(R.id.clearable_button_clear);
        btn_clear.setBackgroundResource(R.drawable.edittext_del);
        btn_clear.setVisibility(View.INVISIBLE);

        // The field no longer saves its own state, so the framework does not restore its text when
        // the view is recreated; callers must restore it.
        edit_text.setSaveEnabled(false);

        // These calls only register listeners. Calling the click or focus method again replaces
        // its listener, while calling showHideClearButton again adds another text watcher.
        clearText();
        showHideClearButton();
        showFocusClearButton();
    }

    public void setCustomEditListener(CustomEditListener listener) {
        this.mCustomEditListener = listener;
    }

    public void setBackground(int res) {
        root.setBackgroundResource(res);
    }


    public void clearText() {
        btn_clear.setOnClickListener(v -> edit_text.setText(""));
    }

    public void showHideClearButton() {
        edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both terms measure the field's current text, so the sum is above zero exactly
                // when the field is non-empty. Non-empty and focused shows the button; empty hides
                // it; non-empty but unfocused leaves it unchanged.
                if (edit_text.getText().toString().length() + s.length() > 0) {
                    if (edit_text.isFocused()) {
                    btn_clear.setVisibility(VISIBLE);
                    }
                } else {
                    btn_clear.setVisibility(INVISIBLE);
                }
            }
        });
    }

    public void showFocusClearButton() {
        edit_text.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View arg0, boolean arg1) {
                // Gaining focus shows the button even if the field is empty; losing focus always
                // hides it.
                if (!arg1) {
                    btn_clear.setVisibility(INVISIBLE);
                } else {
                    btn_clear.setVisibility(VISIBLE);
                }

                // Only focus gain is reported, so the listener's boolean argument is always true.
                if (arg1 && mCustomEditListener != null)
                    mCustomEditListener.onFocusChange(CEditText.this, arg1);
            }
        });
    }

    public EditText getEditText() {
        return edit_text;
    }

    public void setHint(String str) {
        edit_text.setHint(str);
    }

    public void setEditPadding(int left, int top, int right, int bottom) {
        edit_text.setPadding(left, top, right, bottom);
    }

    public void setText(String str) {
        edit_text.setText(str);
    }

    public Editable getText() {
        return edit_text.getText();
    }

    /**
     * TextView.setTextSize(float) takes scaled pixels, but getTextSize returns raw pixels: setting
     * 14 with a scale factor of 3 reads back 42.
     */
    public void setTextSize(float _dp) {
        edit_text.setTextSize(_dp);
    }

    /**
     * Writes into existing layout params, so this view must already have them (for example, once
     * added to a parent); values are pixels or MATCH_PARENT/WRAP_CONTENT.
     */
    public void setEditLayout(int left, int top, int width, int height) {
        getLayoutParams().width = width;
        getLayoutParams().height = height;
        edit_text.getLayoutParams().width = width;
        edit_text.getLayoutParams().height = height;
    }

    public float getTextSize() {
        return edit_text.getTextSize();
    }

    public void setPasswordMode() {
        edit_text.setTransformationMethod(new PasswordTransformationMethod());
    }

    public void setSingleLine(boolean b) {
        edit_text.setSingleLine(b);
    }

    public void showKeyboard(Context context) {

        // Focus comes first so the soft keyboard has a target view.
        edit_text.requestFocus();
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            mgr.showSoftInput(edit_text, InputMethodManager.SHOW_FORCED);
            mgr.showSoftInputFromInputMethod(edit_text.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
        }

    }

    public void closeKeyboard(Context context) {
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard bound to the window holding the field.
        mgr.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
    }

    public interface CustomEditListener {
        void onFocusChange(CEditText ce, boolean isOnFocused);
    }


}
