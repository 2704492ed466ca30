package com.cyvotec.oneui.datastore

import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore

internal object NAPropertiesUserPushPortClosure : (() -> String) {
    override fun invoke(): String {
        var userPushPort = ""

        userPushPort = PropertyDataStore.NC().userPushPort

        // SSL push without a configured port falls back to the default HTTPS port
        if (NAProperties.userPushSsl) {
            if (userPushPort!!.isEmpty()) {
                userPushPort = "443"
            }
        }
        return userPushPort
    }
}
