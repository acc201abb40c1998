package telratra.mic.block.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Constant;
import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Sp;

/**
 * Registers a call-state listener on each broadcast, in place of the one before. Any ringing or
 * off-hook state writes false to the block flag, and idle restores the flag from the "abc" copy.
 */
public class TELRATRA_MIC_BLOCK_CallReceiver extends BroadcastReceiver {
    TelephonyManager tmanager;
    AudioManager am;

    int callCount=0;
    int prev=0;
    Boolean oldvalue;
    // The listener of the latest broadcast, the only one kept registered.
    static MyPhoneStateListener phoneListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        tmanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        am= (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // limit is a static gate shared with the listener, where 0 means no snapshot has been
        // taken yet. The first broadcast copies the block flag into "ABC"/"old" and sets limit to
        // 1, so later broadcasts before idle leave that snapshot alone.
        if(TELRATRA_MIC_BLOCK_Constant.limit==0)
                {
                TELRATRA_MIC_BLOCK_Sp.saveBoolean(context,"ABC","old",TELRATRA_MIC_BLOCK_Sp.getBoolean(context, TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.block));
                TELRATRA_MIC_BLOCK_Constant.limit=1;
         }
        oldvalue=TELRATRA_MIC_BLOCK_Sp.getBoolean(context,"ABC","old");
        // A new listener instance is registered on every broadcast, each holding the context it
        // was given. The one before it is removed, so a single listener answers each state.
        if (phoneListener != null)
            tmanager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        phoneListener = new MyPhoneStateListener(context);
        tmanager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private class MyPhoneStateListener extends PhoneStateListener {
        Context context;
        public MyPhoneStateListener(Context con) {
            context=con;
        }



        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // An idle state ends the call: it copies the "abc" block value back into the
                    // main preference, and resets limit to 0 if it was 1.
                    TELRATRA_MIC_BLOCK_Sp.saveBoolean(context, TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.block, TELRATRA_MIC_BLOCK_Sp.getBoolean(context, "abc", TELRATRA_MIC_BLOCK_Constant.block));
                    if (TELRATRA_MIC_BLOCK_Constant.limit == 1) {
                        TELRATRA_MIC_BLOCK_Constant.limit=0;
                    }
                    else {
                        System.out.println("AAA : Idle > common>>> " + TELRATRA_MIC_BLOCK_Sp.getBoolean(context, "abc", TELRATRA_MIC_BLOCK_Constant.block));
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // Whether or not a number is given, ringing forces the block flag to false and
                    // sets limit to 1.
                    if(incomingNumber==null)
                    {
                        TELRATRA_MIC_BLOCK_Sp.saveBoolean(context,TELRATRA_MIC_BLOCK_Constant.prefname,TELRATRA_MIC_BLOCK_Constant.block, false);
                        System.out.println("AAA : outgoing call ringing : unmute");
                        TELRATRA_MIC_BLOCK_Constant.limit=1;
                    }
                    else
                    {
                        TELRATRA_MIC_BLOCK_Sp.saveBoolean(context,TELRATRA_MIC_BLOCK_Constant.prefname,TELRATRA_MIC_BLOCK_Constant.block, false);
                        System.out.println("AAA : incoming call ringing : unmute");
                        TELRATRA_MIC_BLOCK_Constant.limit=1;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Off-hook behaves like ringing in both branches: block false, limit 1.
                    if(incomingNumber==null)
                    {
                        TELRATRA_MIC_BLOCK_Sp.saveBoolean(context,TELRATRA_MIC_BLOCK_Constant.prefname,TELRATRA_MIC_BLOCK_Constant.block, false);
                        System.out.println("AAA : outgoing off hook : unmute");
                        TELRATRA_MIC_BLOCK_Constant.limit=1;

                    }
                    else {
                        TELRATRA_MIC_BLOCK_Sp.saveBoolean(context,TELRATRA_MIC_BLOCK_Constant.prefname,TELRATRA_MIC_BLOCK_Constant.block, false);
                        System.out.println("AAA : incoming off hook : unmute");
                        TELRATRA_MIC_BLOCK_Constant.limit=1;
                    }
                    break;
            }
        }
    }

}
