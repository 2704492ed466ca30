/*
 * Declares one top-level Long constant, ANIMATION_DELAY, set to 1000.
 */
package com.cyvotec.naonpasslib.fido.datastore

const val ANIMATION_DELAY: Long = 1000
