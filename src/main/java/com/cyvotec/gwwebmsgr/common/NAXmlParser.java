/*
 * Parses service replies into ResponseInfo. One XML reply goes through an XmlPullParser, and two
 * JSON upload-result shapes (an array holding one object, or a bare object) are reduced to a
 * result code. Each method returns false when it catches a parse error and true otherwise.
 */
package com.cyvotec.gwwebmsgr.common;

import android.util.Log;

import com.cyvotec.gwwebmsgr.http.ResponseInfo;

import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XML Parsing 클래스
 */
public class NAXmlParser {


    /**
     * 서비스 호출 결과 파싱
     * @param xml XML 응답
     * @param responseInfo 응답 결과
     * @return 성공여부 (true/false)
     */
    public static boolean parserMessageResult(String xml, ResponseInfo responseInfo) {

        // Holds the most recent start-tag name seen at each depth, indexed by depth. A document
        // nested 10 or more levels deep throws ArrayIndexOutOfBoundsException, which is caught and
        // returns false.
        String[] tagName = new String[10];
        try{
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName returns the local name without a prefix, so
            // "result" matches even when the tag carries a namespace prefix.
            xmlPullParserFactory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();

            xmlPullParser.setInput( new StringReader ( xml ) );

            // Writes the whole reply to logcat under an empty tag before parsing.
            Log.d("", xml);
            int xmlEventType = xmlPullParser.getEventType();

            while (xmlEventType != XmlPullParser.END_DOCUMENT) {

                String strTemp;

                switch (xmlEventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:

                        strTemp = xmlPullParser.getName();
                        tagName[xmlPullParser.getDepth()] = strTemp;

                        break;
                    case XmlPullParser.END_TAG:

                        break;
                    case XmlPullParser.TEXT:
                        int portDepth = xmlPullParser.getDepth();
                        // Text at depth 2 is text directly inside a child of the root element. For
                        // example <r><result>00</result><resultMsg>OK</resultMsg></r> sets
                        // resultCode "00" and resultMsg "OK". Whitespace between children sits at
                        // depth 1 and is skipped, and unrecognised tag names are ignored.
                        if(portDepth == 2)
                        {
                            strTemp = xmlPullParser.getText();
                            if(tagName[2].equals("result")){
                                responseInfo.resultCode = strTemp;
                            } else if(tagName[2].equals("resultMsg")){
                                responseInfo.resultMsg = strTemp;
                            } else if(tagName[2].equals("appVer")){
                                responseInfo.appVer = strTemp;
                            } else if(tagName[2].equals("updateYn")){
                                responseInfo.updateYn = strTemp;
                            }
                        }
                        break;
                }

                // next() moves to the following event; the loop ends at END_DOCUMENT.
                xmlEventType = xmlPullParser.next();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 파일 업로드 결과 파싱
     * @param json Json 서비스 응답결과
     * @param responseInfo 응답 결과
     * @return 성공여부 (true/false)
     */
    public static boolean parserUploadResult(String json, ResponseInfo responseInfo) {

        try{
            // Only the first element of the array is examined.
            JSONArray jsonArr = new JSONArray(json);
            JSONObject rootObj = jsonArr.getJSONObject(0);

            // getString throws JSONException when a key is absent. These calls therefore check
            // that all seven fields are present, and their values are discarded.
            rootObj.getString("name");
            rootObj.getString("fileName");
            rootObj.getString("type");
            rootObj.getString("size");
            rootObj.getString("url");
            String error = rootObj.getString("error");
            rootObj.getString("fileExtsn");

            // True is returned whether or not the error field is "null". The boolean only says the
            // reply parsed, while resultCode "00" marks a successful upload.
            if(error.equals("null"))
            {
                responseInfo.resultCode = "00";
            }
            else
            {
                responseInfo.resultCode = "";
            }

            return true;
        } catch (JSONException e) {
            NaLog.log( e.toString());
            return false;

        }
    }

    /**
     * 업로드 결과 파싱 (단일 객체 응답)
     * @param json Json 서비스 응답결과
     * @param responseInfo 응답 결과
     * @return 성공여부 (true/false)
     */
    public static boolean parserShareUploadResult(String json, ResponseInfo responseInfo) {

        // Same checks and result-code rule as parserUploadResult, for a reply that is a single
        // object instead of an array.
        try{
            JSONObject rootObj = new JSONObject(json);

            rootObj.getString("name");
            rootObj.getString("fileName");
            rootObj.getString("type");
            rootObj.getString("size");
            rootObj.getString("url");
            String error = rootObj.getString("error");
            rootObj.getString("fileExtsn");

            if(error.equals("null"))
            {
                responseInfo.resultCode = "00";
            }
            else
            {
                responseInfo.resultCode = "";
            }

            return true;
        } catch (JSONException e) {
            NaLog.log( e.toString());
            return false;

        }
    }
}
