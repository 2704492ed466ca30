/*
 * Declares the contract for saving, loading and deleting SEED data of an AuthenticatorInfo under a
 * domain. Each of these calls returns a Boolean, and getUserAAIDKey derives the key string that
 * loadSEEDData takes.
 */
package com.cyvotec.naonpasslib.fido.datastore

import android.content.Context

import com.cyvotec.naonpasslib.fido.AuthenticatorInfo

interface SaveMethod {
    // Save & Load
    fun getUserAAIDKey(info: AuthenticatorInfo): String
    fun saveSEEDData(context: Context, domain: String, info: AuthenticatorInfo): Boolean
    fun deleteSEEDData(context: Context,  domain: String, info: AuthenticatorInfo): Boolean
    fun loadSEEDData(context: Context, domain: String, aaidKey: String, info: AuthenticatorInfo): Boolean
}
