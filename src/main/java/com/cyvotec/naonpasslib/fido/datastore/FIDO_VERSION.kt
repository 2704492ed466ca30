/*
 * Two variants with no attached values, compared by entry.
 */
package com.cyvotec.naonpasslib.fido.datastore

enum class FIDO_VERSION {
    EMPID,
    DOMAIN
}
