package kr.co.cyvotec.broadcast;

/**
 * 브로드캐스트로 주고받는 메시지 (action 이 Intent 의 action 이 된다)
 */
public class BroadcastMessage {

    private final String mAction;

    public BroadcastMessage(String action) {
        mAction = action;
    }

    public String getAction() {
        return mAction;
    }
}
