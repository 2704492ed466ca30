package com.cyvotec.oneui.datastore

import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore

internal object NAPropertiesUserSslPortClosure : (() -> String) {
    override fun invoke(): String {
        var userSslPort = ""

        userSslPort = PropertyDataStore.NC().userSslPort

        // SSL without a configured port falls back to the default HTTPS port
        if (NAProperties.userSslSupport) {
            if (userSslPort.isEmpty()) {
                userSslPort = "443"
            }
        }
        return userSslPort
    }
}
