/*
 * Holds parsed branding data: colour entries and image entries, each keyed by its use code, plus
 * constants naming the codes for the intro and login screens.
 */
package com.cyvotec.oneui.datastore.mobileImage;

import java.util.HashMap;
import java.util.Map;

public class MobileImageInfo {
    
    public static final String INTRO_CENTER_LOGO = "INTRO_CENTER_LOGO";
    public static final String INTRO_BG_COLOR = "INTRO_BG_COLOR";
    public static final String INTRO_BOTTOM_COPYRIGHT = "INTRO_BOTTOM_COPYRIGHT";

    public static final String LOGIN_LOGO = "LOGIN_LOGO";
    public static final String LOGIN_BG_COLOR = "LOGIN_BG_COLOR";
            
    /**
     * Both maps are created once and returned live by the getters, so callers fill and clear them
     * in place.
     */
    private Map<String, ColorInfo> colorInfoList = new HashMap<String, ColorInfo>();
    private Map<String, ImageInfo> imageInfoList = new HashMap<String, ImageInfo>();
	
	public MobileImageInfo() {
		
	}

    public Map<String, ColorInfo> getColorInfoList() {
        return colorInfoList;
    }

    public Map<String, ImageInfo> getImageInfoList() {
        return imageInfoList;
    }
}
