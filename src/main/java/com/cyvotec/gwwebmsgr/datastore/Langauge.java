/*
 * A plain name and code pair; both start as empty strings rather than null, and toString prints
 * them for logs.
 */
package com.cyvotec.gwwebmsgr.datastore;

/**
 * 서버가 지원하는 언어 (이름, 코드)
 */
public class Langauge {
    private String name = "";
    private String code = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "Langauge{name='" + name + "', code='" + code + "'}";
    }
}
