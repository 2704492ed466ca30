/*
 * An image button that tints its image with one of two colors through a color filter, chosen by
 * whether it is selected or pressed. An unset color leaves the last filter in place.
 */
package com.cyvotec.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 선택(또는 눌림) 상태에 따라 아이콘 색이 바뀌는 이미지 버튼.
 */
public class NAImageButton extends ImageButton {
    private Integer selectColor;
    private Integer unSelectColor;

    public NAImageButton(Context context) {
        super(context);
    }

    public NAImageButton(Context context, AttributeSet attrs) {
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
     * Called on press, release and selection changes, so the tint follows the state; setting
     * either color also reapplies it at once.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyColor();
    }

    private void applyColor() {
        Integer color = isSelected() || isPressed() ? selectColor : unSelectColor;
        if (color != null) {
            // setColorFilter tints the image and leaves the background untouched.
            setColorFilter(color);
        }
    }
}
