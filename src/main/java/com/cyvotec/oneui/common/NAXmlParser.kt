/*
 * Reads server result payloads into a ResponseInfo and returns true when parsing completed.
 * parserMessageResult walks an XML document with a pull parser. The two upload parsers read a JSON
 * array and judge success by the first entry's error field. The upload parsers catch only
 * JSONException, so other exceptions reach their callers.
 */
package com.cyvotec.oneui.common

import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.http.ResponseInfo
import java.io.StringReader
import org.json.JSONArray
import org.json.JSONException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object NAXmlParser {
    /**
     * Copies the text of second-level elements named result, resultMsg, appVer and updateYn into
     * resInfo; other tags and deeper text are ignored. Returns true even if none of these elements
     * appears, and false only when parsing throws.
     */
    @JvmStatic
    fun parserMessageResult( strXml:String?, resInfo:ResponseInfo):Boolean
    {
        try
        {
            val factory = XmlPullParserFactory.newInstance();
            factory.isNamespaceAware = true;
            val parser = factory.newPullParser();
            parser.setInput( StringReader(strXml) );

            var eventType = parser.eventType;
            // tag names indexed by their depth
            val names = arrayOfNulls<String>(10);
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                when(eventType)
                {
                    XmlPullParser.START_DOCUMENT ->{

                    }
                    XmlPullParser.START_TAG->{
                        // A tag at depth 10 or deeper overruns the ten-slot names array. The
                        // exception is caught and the method returns false.
                        names[parser.depth] = parser.name;
                    }

                    XmlPullParser.END_TAG->{
                        parser.depth;
                    }

                    XmlPullParser.TEXT->{

                        val depth = parser.depth;

                        // A TEXT event reports the depth of its enclosing element, so depth 2
                        // means text directly inside a child of the root. For example,
                        // <root><result>00</result></root> sets resultCode to "00", while
                        // whitespace between the root's children is at depth 1 and skipped.
                        if( depth == 2 )
                        {
                            val value = parser.text;

                            if( names[2] == "result")
                            {
                                resInfo.resultCode = value;
                            }
                            else if( names[2] == "resultMsg")
                            {
                                resInfo.resultMsg = value;
                            }
                            else if( names[2] == "appVer")
                            {
                                resInfo.appVer = value;
                            }
                            else if( names[2] == "updateYn")
                            {
                                resInfo.updateYn = value;
                            }
                        }
                    }
                }

                 eventType = parser.next();
            }

        }
        catch (e:Exception)
        {
            e.printStackTrace();
            return false;
        }

        return true
    }

    /**
     * Reads the first object of a JSON array. An empty array or any of the seven keys missing
     * throws JSONException, and the method then returns false. resultCode becomes "00" only when
     * error reads as the string "null", which org.json's getString also returns for a JSON null
     * value.
     */
    fun parserUploadResult(strXml:String?, resInfo:ResponseInfo):Boolean
    {
        try
        {
            val jsonArray = JSONArray(strXml);
            val obj = jsonArray.getJSONObject(0);

            val name = obj.getString("name");
            val fileName = obj.getString("fileName");
            val type = obj.getString("type");
            val size = obj.getString("size");
            val url = obj.getString("url");
            val error = obj.getString("error");
            val fileExtsn = obj.getString("fileExtsn");

            if(error == "null" ){
                resInfo.resultCode = "00"
            } else {
                resInfo.resultCode = ""
            }
        }
        catch (e: JSONException)
        {
            NaLog.log(e.toString());
            return false;
        }

        return true
    }

    /**
     * Applies the same rules as parserUploadResult to this reply: the first array entry, all seven
     * keys required, and "00" only when error reads as "null".
     */
    fun parserShareUploadResult(strJson:String?, resInfo:ResponseInfo):Boolean
    {
        try
        {
            val jsonArray = JSONArray(strJson);
            val obj = jsonArray.getJSONObject(0);

            val name = obj.getString("name");
            val fileName = obj.getString("fileName");
            val type = obj.getString("type");
            val size = obj.getString("size");
            val url = obj.getString("url");
            val error = obj.getString("error");
            val fileExtsn = obj.getString("fileExtsn");


            if(error == "null" ){
                resInfo.resultCode = "00"
            } else {
                resInfo.resultCode = ""
            }
        }
        catch (e: JSONException)
        {
            NaLog.log(e.toString());
            return false;
        }

        return true
    }
}
