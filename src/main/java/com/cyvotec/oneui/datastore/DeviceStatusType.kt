/*
 * Two device statuses, each paired with a one-letter string code.
 */
package com.cyvotec.oneui.datastore

enum class DeviceStatusType(val value: String) {
    use("U"), stop("S")
}
