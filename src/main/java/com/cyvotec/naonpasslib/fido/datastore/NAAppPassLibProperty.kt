/*
 * Wraps SharedPreferences to read, write and remove string and string-set values, opening the
 * named file in MODE_PRIVATE on every call. Writes go through commit, which writes synchronously.
 * Only the delete call hands the commit result back to the caller.
 */
package com.cyvotec.naonpasslib.fido.datastore

import android.content.Context
import android.content.SharedPreferences

object NAAppPassLibProperty {

    @JvmStatic
    fun getStringPreference(context: Context, name: String, key: String): String? {

        val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)

        // A missing key yields "" rather than null, because "" is the default passed in.
        val result: String? = prefs.getString(key, "")

        return result
    }

    fun getPropertyStringSet(context: Context, name: String, key: String): MutableSet<String> {
        var result: Set<String>?
        val prefs: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

        // 有可能获取为空。所以这里需要为空时重新设置个空的集合对象返回
        result = prefs.getStringSet(key, LinkedHashSet())
        if (result == null) {
            result = LinkedHashSet()
        }
        // Returns a fresh copy because the set returned by getStringSet must not be modified, so
        // callers may change the result freely.
        return LinkedHashSet(result)
    }

    @JvmStatic
    fun setStringPreference(context: Context, name: String, key: String, value: String) {
        val prefs: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString(key, value)
        // 提交刷新
        editor.commit()
    }

    @JvmStatic
    fun setPropertyStringSet(context: Context, name: String, key: String, value: Set<String>) {
        val prefs: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putStringSet(key, value)
        // 提交刷新
        editor.commit()
    }

    @JvmStatic
    fun deleteStringPreference(context: Context, name: String, key: String): Boolean {
        // Returns true only when the commit succeeds.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().remove(key).commit()
    }
}
