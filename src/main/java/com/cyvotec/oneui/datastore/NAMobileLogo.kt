/*
 * Describes one logo or branding asset by use code, URL, screen size and hash. It is filled from
 * JSON through Gson like the other NAObject types, and has helpers that take the file name and
 * extension from the URL.
 */
package com.cyvotec.oneui.datastore

import com.google.gson.Gson

import org.json.JSONObject

class NAMobileLogo: NAObject() {
    companion object {
        const val INTRO_CENTER_LOGO:        String = "INTRO_CENTER_LOGO"
        const val INTRO_BG_COLOR:           String = "INTRO_BG_COLOR"
        const val INTRO_BOTTOM_COPYRIGHT:   String = "INTRO_BOTTOM_COPYRIGHT"
        const val LOGIN_LOGO:               String = "LOGIN_LOGO"
        const val LOGIN_BG_COLOR:           String = "LOGIN_BG_COLOR"
    }

    var useCode =               ""
    var url =                   ""
    var screenSize =            ""
    var hash =                  ""

    override fun parseJson(jsonObject: JSONObject) {
        val gson = Gson()

        val property = gson.fromJson<NAMobileLogo>(jsonObject.toString(), NAMobileLogo::class.java!!)

        this.useCode = property.useCode
        this.url = property.url
        this.screenSize = property.screenSize
        this.hash = property.hash
    }

    fun getFileName(): String {
        if (url.split(("/").toRegex()).toTypedArray().isEmpty()) return ""
        return url.split(("/").toRegex()).toTypedArray()[url.split(("/").toRegex()).toTypedArray().size - 1]
    }

    /**
     * Returns the text after the last dot, so "logo.png" gives "png" and "a.tar.gz" gives "gz"; a
     * name without a dot comes back whole, and null gives "".
     */
    fun getFileExtention(fileName: String?): String {
        if (fileName == null) return ""
        if (fileName.split(("\\.").toRegex()).toTypedArray().isEmpty()) return ""
        return fileName.split(("\\.").toRegex()).toTypedArray()[fileName.split(("\\.").toRegex()).toTypedArray().size - 1]
    }

    override fun toString(): String {
        return "NAMobileLogo(useCode='$useCode', url='$url', screenSize='$screenSize', hash='$hash')"
    }
}
