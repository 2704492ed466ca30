/*
 * Holds two file-private string constants under the JVM class name AuthenticatorInfoKt.
 */
@file:JvmName("AuthenticatorInfoKt")

package com.cyvotec.naonpasslib.fido

private const val KEY_DELIMITER = ";"
private const val KEY_SEED = "_S"
