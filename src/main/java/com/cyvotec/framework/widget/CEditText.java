/*
 * Builds a compound widget that pairs an EditText with a clear button inflated from one layout,
 * and forwards text, hint, size, padding, password and keyboard calls to the inner field. Both
 * constructors inflate the layout, look up the two children, hide the button and then wire three
 * listeners in a fixed order: the click listener empties the field, a TextWatcher tracks emptiness
 * and a focus listener tracks focus. The button's visibility is shared state that the watcher and
 * the focus listener both write. The second constructor also copies the hint, text and inputType
 * attributes from the XML tag into the inner field.
 */
package com.cyvotec.framework.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cyvotec.gwwebmsgr.R;

public class CEditText extends RelativeLayout {
    EditText edit_text;
    Button btn_clear;
    /**
     * Notified only when the inner field gains focus, never on loss; null means nobody is told.
     */
    CustomEditListener mCustomEditListener;

    public int tag = 0;

    public static interface CustomEditListener
    {
        public void onFocusChange(CEditText edt , boolean focused);
    }

    public void setCustomEditListener(CustomEditListener listener)
    {
        mCustomEditListener = listener;
    }

    /**
     * Namespace for reading the standard android: attributes (hint, text, inputType) that were
     * placed on this widget's XML tag.
     */
    final String xmlns = "http://schemas.android.com/apk/res/android";

    LayoutInflater inflater = null;

    public CEditText(Context context) {
        super(context);

        // Inflation must come first, because every later step reaches the children through
        // findViewById and the fields it fills.
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.org_customedit, this, true);

        edit_text = (EditText) findViewById(R.id.clearable_edit);
        btn_clear = (Button) findViewById(R.id.clearable_button_clear);

        btn_clear.setBackgroundResource(R.drawable.edittext_del);
        btn_clear.setVisibility(View.INVISIBLE);

        // Every instance inflates the same layout, so each inner field has the same id; with
        // saving off, the field does not save or restore its own text.
        edit_text.setSaveEnabled(false);
        clearText();
        showHideClearButton();
        showFocusClearButton();
    }

    /**
     * Only the layout inflater calls this with a non-null attrs; a null set would fail at the
     * first attribute lookup.
     */
    public CEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.org_customedit, this, true);

        edit_text = (EditText) findViewById(R.id.clearable_edit);
        btn_clear = (Button) findViewById(R.id.clearable_button_clear);

        // This sets the default clear icon.
        btn_clear.setBackgroundResource(R.drawable.edittext_del);

        // The clear button stays hidden until the field is focused.
        btn_clear.setVisibility(View.INVISIBLE);

        // if hintText is a reference, get the text
        int hintId = attrs.getAttributeResourceValue(xmlns, "hint", -1);
        // getAttributeResourceValue returns the -1 default unless the value is a reference, so
        // android:hint="@string/x" takes this branch and a literal such as android:hint="Name"
        // takes the else branch.
        if(hintId!=-1) {
            edit_text.setHint(context.getString(hintId));

        }
        else { // if hintText is a string, get the text
            String hintString = attrs.getAttributeValue(xmlns, "hint");
            if(hintString!=null)
                edit_text.setHint(hintString);
        }

        //기본값을 가져가기위하여 셋팅함.
        int textId = attrs.getAttributeResourceValue(xmlns, "text", -1);
        if(textId!=-1) {
            edit_text.setText(context.getString(textId));
        }
        else { // if text is a string, get the text
            String strTemp = attrs.getAttributeValue(xmlns, "text");
            if(strTemp!=null)
                edit_text.setText(strTemp);
        }


        /*
         * 키입력 상태 셋팅
         * text, textPassword, number, textMultiLine, textEmailAddress, textMultiLine....
         */
        int inputType = attrs.getAttributeResourceValue(xmlns, "inputType", -1);
        if(inputType!=-1) {
            edit_text.setHint(context.getString(inputType));
        }else{
            // If the tag has no inputType, the default argument is the field's current type, so
            // the field is left unchanged.
            int nInputst = attrs.getAttributeIntValue(xmlns, "inputType", edit_text.getInputType());
            edit_text.setInputType(nInputst);
        }

        edit_text.setSaveEnabled(false); // 해당 edittext의 텍스트 입력을 저장해놓지 않는다는 의미
        clearText();
        showHideClearButton();
        showFocusClearButton();
    }

    /**
     * setOnClickListener replaces any earlier click listener, so calling this again does no harm.
     */
    public void clearText() {
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_text.setText("");
            }
        });
    }

    /**
     * Each call adds another TextWatcher instead of replacing the first, so calling it again makes
     * the button update twice per edit.
     */
    public void showHideClearButton() {
        edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This is above zero exactly when the field holds any text. If the field is empty,
                // the button is hidden; if it has text but no focus, the button's visibility is
                // left as it was.
                if (edit_text.getText().toString().length() + charSequence.length() > 0) {
                    if (edit_text.isFocused())
                        btn_clear.setVisibility(View.VISIBLE);
                } else {
                    btn_clear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}

        });
    }

    /**
     * This replaces any focus listener set on getEditText(), so callers should use
     * setCustomEditListener to hear about focus.
     */
    public void showFocusClearButton() {
        edit_text.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if(!hasFocus) {
                    btn_clear.setVisibility(View.INVISIBLE);
                }else{
                        // On focus the button shows even for an empty field, until the next edit
                        // that leaves the field empty hides it.
                        btn_clear.setVisibility(View.VISIBLE);
                }

                if(hasFocus && mCustomEditListener != null)
                {
                    mCustomEditListener.onFocusChange(CEditText.this , hasFocus);
                }
            }
        });
    }

    public EditText getEditText() {
        return edit_text;
    }

    public void setHint(String stringResource) {
        edit_text.setHint(stringResource);
    }

    public void setEditPadding(int pl, int pt, int pr, int pb)
    {
        edit_text.setPadding(pl, pt, pr, pb);
    }

    public void setText(String stringResource) {
        edit_text.setText(stringResource);
    }

    /**
     * Returns the field's live Editable, so later typing changes the object the caller holds.
     */
    public Editable getText() {
        return edit_text.getText();
    }

    public void setTextSize(float ntext) {
        edit_text.setTextSize(ntext);
    }

    /**
     * ax and ay are not read. The current LayoutParams are changed in place, so this needs the
     * view to already have params from a parent.
     */
    public void setEditLayout(int ax,int ay,int aw,int ah)
    {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = aw;
        lp.height = ah;
        edit_text.getLayoutParams().width = aw;
        edit_text.getLayoutParams().height = ah;
    }

    public float getTextSize()
    {
        return edit_text.getTextSize();
    }

    // 비밀번호 입력시 보이지 않게 하는 설정,
    public void setPasswordMode()
    {
        // Masking only changes what is displayed; getText still returns the characters as typed.
        edit_text.setTransformationMethod(new PasswordTransformationMethod());
    }

    public void setSingleLine(boolean abSingline)
    {
        edit_text.setSingleLine(abSingline);
    }

    //키보드 보이기
    public void showKeyboard(Context context){
        // Focus is requested first so the keyboard targets this field; this also fires the focus
        // listener, which shows the clear button and notifies mCustomEditListener.
        edit_text.requestFocus();
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_text, InputMethodManager.SHOW_FORCED);
        imm.showSoftInputFromInputMethod(edit_text.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
    }

    public void closeKeyboard(Context context){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard whether it was shown implicitly or forced, including after
        // showKeyboard's SHOW_FORCED.
        imm.hideSoftInputFromWindow(edit_text.getWindowToken(),0);
    }

}
