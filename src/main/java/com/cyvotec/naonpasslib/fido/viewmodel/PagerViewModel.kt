/*
 * Holds shared state as MutableLiveData fields that observers can watch, plus a Handler and a
 * plain flag; no methods act on them.
 */
package com.cyvotec.naonpasslib.fido.viewmodel

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvotec.naonpasslib.fido.datastore.FIDO_AUTHENTICATOR

class PagerViewModel : ViewModel(){
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var handler: Handler
    var request = MutableLiveData<Int>()
    var type = MutableLiveData<Int>()
    var authenticator = MutableLiveData<FIDO_AUTHENTICATOR>()
    var allowedAuthenticators = MutableLiveData<List<String>>()
    var confirmData = MutableLiveData<String>()

    /**
     * A plain Boolean, so changing it notifies no observers.
     */
    var autoClose = false
}
