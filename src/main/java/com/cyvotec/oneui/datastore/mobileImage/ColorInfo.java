/*
 * Mutable holder for one color entry that pairs a use code with a color string. Both fields stay
 * null until they are set, and toString() prints them for logging.
 */
package com.cyvotec.oneui.datastore.mobileImage;

/**
 * 모바일 이미지 정보의 색상 항목 (useCode, color)
 */
public class ColorInfo {
    private String useCode;
    private String color;

    public String getUseCode() {
        return useCode;
    }

    public void setUseCode(String useCode) {
        this.useCode = useCode;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return "ColorInfo{useCode='" + useCode + "', color='" + color + "'}";
    }
}
