package com.cyvotec.framework.webkit;

/**
 * 웹 페이지가 addEventListener 로 등록한 이벤트 정보.
 */
public class NAWebViewEvent {
    private String eventName;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
