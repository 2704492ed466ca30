package kr.co.cyvotec.broadcast;

import android.content.Intent;

/**
 * 받은 브로드캐스트 Intent 를 BroadcastMessage 로 바꾸어 전달한다.
 */
public class BroadcastMessageListener {

    /** 받은 Intent 로 메시지를 만든다. */
    public interface MessageCreator {
        BroadcastMessage createMessage(Intent intent);
    }
}
