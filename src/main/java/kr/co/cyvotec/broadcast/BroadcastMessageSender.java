package kr.co.cyvotec.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * BroadcastMessage 를 Intent 로 바꾸어 방송한다.
 */
public class BroadcastMessageSender {

    /** 보낼 메시지로 Intent 를 만든다. */
    public interface IntentCreator {
        Intent createIntent(BroadcastMessage message);
    }

    private final Context mContext;
    private final IntentCreator mIntentCreator;

    public BroadcastMessageSender(Context context, IntentCreator intentCreator) {
        mContext = context;
        mIntentCreator = intentCreator;
    }
}
