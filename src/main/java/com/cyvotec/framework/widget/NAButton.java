/*
 * A button whose background switches between two colors as its selected or pressed state changes.
 * Either color may be left unset (null), and then that state leaves the current background alone.
 */
package com.cyvotec.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 선택(또는 눌림) 상태에 따라 배경색이 바뀌는 버튼.
 */
public class NAButton extends Button {
    private Integer selectColor;
    private Integer unSelectColor;

    public NAButton(Context context) {
        super(context);
    }

    public NAButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectColor(int color) {
        selectColor = color;
        applyColor();
    }

    public void setUnSelectColor(int color) {
        unSelectColor = color;
        applyColor();
    }

    /**
     * Runs on each drawable state change, such as a press or release, so the color follows the
     * state.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyColor();
    }

    private void applyColor() {
        // A pressed button counts as selected.
        Integer color = isSelected() || isPressed() ? selectColor : unSelectColor;
        if (color != null) {
            setBackgroundColor(color);
        }
    }
}
