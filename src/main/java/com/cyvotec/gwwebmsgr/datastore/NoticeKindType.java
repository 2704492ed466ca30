/*
 * Notice kinds with numeric codes; ALL's 12 equals BIO's 4 plus MESSAGE's 8.
 */
package com.cyvotec.gwwebmsgr.datastore;

public enum NoticeKindType {
    NONE(0) ,
    BIO(4) ,
    MESSAGE(8) ,
    ALL(12);

    private final int value;

    NoticeKindType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
