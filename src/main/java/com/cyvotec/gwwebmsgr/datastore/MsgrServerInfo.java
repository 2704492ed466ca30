/*
 * Mutable holder for one messenger server's details: IP and IP type, server id and type codes,
 * port, session count and OS bit type. Each field has a plain getter and setter with no checks,
 * and fields stay null or 0 until they are set.
 */
package com.cyvotec.gwwebmsgr.datastore;

public class MsgrServerInfo {
    private String ip;
    private int svrId;
    private int svrType;
    private int port;
    private int sessCnt;		// 메신저 서버 접속 user count
    private String ipType;
    private int serverOsBitType;

    public String getIp() {
        return ip;
    }
    public void setIp(String ip) {
        this.ip = ip;
    }
    public int getSvrId() {
        return svrId;
    }
    public void setSvrId(int svrId) {
        this.svrId = svrId;
    }
    public int getSvrType() {
        return svrType;
    }
    public void setSvrType(int svrType) {
        this.svrType = svrType;
    }
    public int getPort() {
        return port;
    }
    public void setPort(int port) {
        this.port = port;
    }
    public int getSessCnt() {
        return sessCnt;
    }
    public void setSessCnt(int sessCnt) {
        this.sessCnt = sessCnt;
    }
    public String getIpType() {
        return ipType;
    }
    public void setIpType(String ipType) {
        this.ipType = ipType;
    }

    public int getServerOsBitType() {
        return serverOsBitType;
    }

    public void setServerOsBitType(int serverOsBitType) {
        this.serverOsBitType = serverOsBitType;
    }
}
