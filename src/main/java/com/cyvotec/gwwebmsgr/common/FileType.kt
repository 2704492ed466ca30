/*
 * Four content kinds, each paired with a "text" or "file" category string.
 */
package com.cyvotec.gwwebmsgr.common

enum class FileType(value: String) {
    TEXT("text"), URL("text"), THUMBNAIL("file"), FILE("file");
}
