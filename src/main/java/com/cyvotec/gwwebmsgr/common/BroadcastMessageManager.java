/*
 * Wraps one shared creator that converts broadcast Intents into GeneralBroadcastMessage objects
 * and back. Each message carries an int under the "command" extra and a string array under the
 * "args" extra. The creator passes itself to BroadcastMessageSender as both message and intent
 * creator. getMessageSender returns null until setBroadcastContext has been called.
 */
package com.cyvotec.gwwebmsgr.common;

import android.content.Context;
import android.content.Intent;

import kr.co.cyvotec.broadcast.BroadcastMessage;
import kr.co.cyvotec.broadcast.BroadcastMessageListener;
import kr.co.cyvotec.broadcast.BroadcastMessageSender;

public class BroadcastMessageManager {

    private static final BroadcastMessageManager INSTANCE = new BroadcastMessageManager();

    private final GeneralBroadcastCreator mGeneralBroadcastCreator;

    private BroadcastMessageManager() {
        mGeneralBroadcastCreator = new GeneralBroadcastCreator();
    }

    /**
     * Each call replaces any earlier sender with a new one built on the given context.
     */
    public void setBroadcastContext(Context c) {
        mGeneralBroadcastCreator.createMessageSender(c);
    }

    public static BroadcastMessageManager getInstance() {
        return INSTANCE;
    }

    public GeneralBroadcastCreator getGeneralBroadcastCreator() {
        return mGeneralBroadcastCreator;
    }

    /**
     * This is a non-static inner class, so a GeneralBroadcastMessage can only be built through an
     * existing creator instance.
     */
    public class GeneralBroadcastCreator implements
            BroadcastMessageListener.MessageCreator,
            BroadcastMessageSender.IntentCreator
            {

        private BroadcastMessageSender mMessageSender;

        private void createMessageSender(Context c) {
            mMessageSender = new BroadcastMessageSender(c, this);
        }

        public BroadcastMessageSender getMessageSender() {
            return mMessageSender;
        }

        @Override
        public BroadcastMessage createMessage(Intent intent) {
            // If the Intent has no "command" extra, the command is 0. If it has no "args" extra,
            // the args are null.
            GeneralBroadcastMessage message = new GeneralBroadcastMessage(intent.getAction());
            message.mCommand = intent.getIntExtra("command", 0);
            message.mArgs = intent.getStringArrayExtra("args");
            return message;
        }

        @Override
        public Intent createIntent(BroadcastMessage message) {
            // The cast throws ClassCastException for any BroadcastMessage that is not a
            // GeneralBroadcastMessage.
            GeneralBroadcastMessage gm = (GeneralBroadcastMessage) message;
            Intent intent = new Intent(gm.getAction());
            intent.putExtra("command", gm.mCommand);
            // Round trip: a message with command 1000 and args {"a"} becomes an Intent with those
            // extras, and createMessage rebuilds the same values.
            intent.putExtra("args", gm.mArgs);

            return intent;
        }

        public class GeneralBroadcastMessage extends BroadcastMessage {
            public static final int CMD_APP_RESTART = 1000;

            int mCommand = 0;
            String[] mArgs;
            /**
             * Neither createIntent nor createMessage reads or writes this field, so it is not
             * carried across a broadcast.
             */
            Intent mIntent;

            public GeneralBroadcastMessage(String action) {
                super(action);
            }

            public void setIntent(Intent intent){
                mIntent = intent;
            }

            public Intent getIntent(){
                return mIntent;
            }

            public void setParams(String[] args) {
                mArgs = null;
                mArgs = args;
            }

            public String[] getParams() { return mArgs; }

            public void setCommand(int command) { mCommand = command; }
            public int getCommand() { return mCommand; }
        }

    }

}
