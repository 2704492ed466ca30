/*
 * Base for JSON-backed records: each subclass fills itself in parseJson, and the shared methods
 * serialize the fields of the concrete subclass through Gson.
 */
package com.cyvotec.oneui.datastore

import com.google.gson.Gson

import org.json.JSONException
import org.json.JSONObject

abstract class NAObject {
     /**
      * An unset tag is a null field, which Gson leaves out of the output.
      */
     lateinit var tag: String

    fun toJSONObjectString(): String {
        val gson = Gson()
        val json = gson.toJson(this)
        return json
    }

    @Throws(JSONException::class)
    fun toJSONObject(): JSONObject {
        val gson = Gson()
        return JSONObject(gson.toJson(this))
    }

    abstract fun parseJson(jsonObject: JSONObject)
}
