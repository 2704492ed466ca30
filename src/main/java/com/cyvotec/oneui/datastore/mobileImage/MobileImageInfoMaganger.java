/*
 * Keeps one shared MobileImageInfo for the process, built from a JSON string stored through
 * NAProperties. Callers save the raw string with saveMobileImageInfo, then call
 * loadMobileImageInfo to parse it into colour and image maps. After that, findColor, findColorInfo
 * and findImageInfo look entries up by use code. Every lookup returns null until a load has
 * produced an object. removeMobileImageInfo clears both the stored string and the in-memory maps.
 */
package com.cyvotec.oneui.datastore.mobileImage;

import com.cyvotec.oneui.datastore.NAProperties;

import java.util.Map;

import kr.co.cyvotec.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileImageInfoMaganger {

    private static MobileImageInfoMaganger mMobileImageInfoMaganger = null;
    
    private MobileImageInfo mobileImageInfo;
    
    /**
     * Created on the first call; later calls return the same instance and so share its loaded
     * data.
     */
    public static MobileImageInfoMaganger getInstance() {
        if(mMobileImageInfoMaganger == null)
            mMobileImageInfoMaganger = new MobileImageInfoMaganger();
        
        return mMobileImageInfoMaganger;
    }

    public MobileImageInfo getMobileImageInfo() {
        return mobileImageInfo;
    }

    public void setMobileImageInfo(MobileImageInfo mobileImageInfo) {
        this.mobileImageInfo = mobileImageInfo;
    }
    
    /**
     * Checks only the stored string, not whether it has been parsed, so a saved but not yet loaded
     * value still counts.
     */
    public boolean isMobileImageInfoExsit() {
        String result = NAProperties.getMobileImageInfo();

        return !result.isEmpty();
    }
    
    public String findColor(String useCode) {
        if(mobileImageInfo == null)
            return null;

        ColorInfo result = mobileImageInfo.getColorInfoList().get(useCode);
		
		// Returns only the colour string; a missing use code and an unloaded state both give null.
		if(result != null)
			return result.getColor();
		else 
			return null;	
    }
        
    public ColorInfo findColorInfo(String useCode) {
        if(mobileImageInfo == null)
            return null;

        return mobileImageInfo.getColorInfoList().get(useCode);
    }
    
    public ImageInfo findImageInfo(String useCode) {
        if(mobileImageInfo == null)
            return null;

        return mobileImageInfo.getImageInfoList().get(useCode);
    }
    
    /**
     * Replaces the current object; an empty stored string leaves it null.
     */
    public void loadMobileImageInfo() {
        String result = NAProperties.getMobileImageInfo();
        mobileImageInfo = parseMobileImageInfo(result);
    }

    public void loadMobileImageInfo(String result) {
        mobileImageInfo = parseMobileImageInfo(result);
    }

    /**
     * Expected shape: an object with a colors array of {useCode, color} and an images array of
     * {useCode, url, screenSize, hash}.
     */
    private MobileImageInfo parseMobileImageInfo(String str) {
        if(str == null || str.isEmpty())
            return null;
        
        MobileImageInfo mobileImageInfo = new MobileImageInfo();
        
        try {
            JSONObject json = new JSONObject(str);
            JSONArray colorsArray = Util.getJSONArray(json, "colors");
            JSONArray imagesArray = Util.getJSONArray(json, "images");

            Map<String, ColorInfo> colorInfoList = mobileImageInfo.getColorInfoList();
            Map<String, ImageInfo> imageInfoList = mobileImageInfo.getImageInfoList();


                JSONObject colorObject;
                String useCode;
                String color;

                // Entries that share a use code overwrite one another, so the last one in the
                // array wins; for example, two entries with useCode LOGIN_BG_COLOR leave only the
                // second.
                for(int i = 0; i < colorsArray.length(); i++) {
                    colorObject = colorsArray.getJSONObject(i);
                    useCode = Util.getJsonStringData(colorObject, "useCode");
                    color = Util.getJsonStringData(colorObject, "color");

                    ColorInfo colorInfo = new ColorInfo();
                    colorInfo.setUseCode(useCode);
                    colorInfo.setColor(color);
                    colorInfoList.put(useCode, colorInfo);
                }


                JSONObject imageObject;
                String url;
                String screenSize;
                String hash;

                for(int i = 0; i < imagesArray.length(); i++) {
                    imageObject = imagesArray.getJSONObject(i);
                    useCode = Util.getJsonStringData(imageObject, "useCode");
                    url = Util.getJsonStringData(imageObject, "url");
                    screenSize = Util.getJsonStringData(imageObject, "screenSize");
                    hash = Util.getJsonStringData(imageObject, "hash");

                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setUseCode(useCode);
                    imageInfo.setUrl(url);
                    imageInfo.setScreenSize(screenSize);
                    imageInfo.setHash(hash);
                    imageInfoList.put(useCode, imageInfo);
                }

        } catch (JSONException e) {
        }
        
        return mobileImageInfo;
    }
    
    public void saveMobileImageInfo(String result) {
        NAProperties.setMobileImageInfo(result);
    }
    
    public void removeMobileImageInfo() {
        // Writing an empty string makes isMobileImageInfoExsit false and makes a later load
        // produce null.
        NAProperties.setMobileImageInfo("");

        if(mobileImageInfo != null) {
            // The maps are emptied before the reference is dropped, so any caller still holding
            // the old MobileImageInfo sees it empty too.
            mobileImageInfo.getColorInfoList().clear();
            mobileImageInfo.getImageInfoList().clear();
            mobileImageInfo = null;
            System.gc();
        }
    }
}
