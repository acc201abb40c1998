/*
 * Same flow as TELRATRA_MIC_BLOCK_AlarmActivity, but it launches the app at the position saved
 * under p2name and keeps its own countdown flag. A stored delay index turns into a temporary
 * unblock: the prefname block flag is cleared, texts naming the delay are saved, and a Handler
 * task restores the flag and default texts once the delay has passed. Blocking is only lifted when
 * the "abc" store records it as on.
 */
package telratra.crete.microphoneblockmicsecureguard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Constant;
import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Helper;
import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Sp;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class TELRATRA_MIC_BLOCK_AlarmActivity2 extends Activity {

    /**
     * 1 while this activity's countdown is pending, 0 otherwise; Home's getData checks it together
     * with AlarmActivity's flag before resetting the stored texts.
     */
    public static int text = 0;
    int min;
    int time;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telratra_mic_block_activity_alarm_activity2);
        // Clears this activity and the same-affinity activities below it, yet onCreate goes on to
        // the app launch.
        finishAffinity();
        min = TELRATRA_MIC_BLOCK_Sp.getInt(this, "abc", TELRATRA_MIC_BLOCK_Constant.autoblockname);
        // Indexes 1 to 4 map to 300000 to 1200000 ms in 5-minute steps; an unmapped index keeps
        // time at 0 and nothing is unblocked. Index 4 gives 1200000 / 60000 = 20 in both texts.
        switch (min) {
            case 0:
                time = 0;
                break;
            case 1:
                time = 300000;
                break;
            case 2:
                time = 600000;
                break;
            case 3:
                time = 900000;
                break;
            case 4:
                time = 1200000;
                break;
        }
        handler = new Handler();
        if (time != 0) {
            final Boolean wasBlocked = TELRATRA_MIC_BLOCK_Sp.getBoolean(getApplicationContext(), "abc", TELRATRA_MIC_BLOCK_Constant.block);
            if (wasBlocked) {
                String done = getString(R.string.unblockfor) + " " + time / 60000 + " " + getString(R.string.minutes);
                String dtwo = getString(R.string.autoblockin) + " " + time / 60000 + " " + getString(R.string.minutes);
                TELRATRA_MIC_BLOCK_Sp.saveString(this, "abc", "done", done);
                TELRATRA_MIC_BLOCK_Sp.saveString(this, "abc", "dtwo", dtwo);
                text = 1;
                // The "abc" flag is left true, so it still records the user's choice while the
                // prefname flag is off; the task below writes that saved value back.
                TELRATRA_MIC_BLOCK_Sp.saveBoolean(getApplicationContext(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.block, false);
                // Restore the block state once the chosen delay has passed
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TELRATRA_MIC_BLOCK_Sp.saveBoolean(getApplicationContext(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.block, wasBlocked);
                        TELRATRA_MIC_BLOCK_Sp.saveString(getApplicationContext(), "abc", "done", getString(R.string.done));
                        TELRATRA_MIC_BLOCK_Sp.saveString(getApplicationContext(), "abc", "dtwo", getString(R.string.dtwo));
                        text = 0;
                    }
                }, time);
            }
        }
        // In a fresh process Home has not filled the app list yet, so it is filled here.
        TELRATRA_MIC_BLOCK_Helper.loadAppsIfEmpty(this);
        int pos2 = TELRATRA_MIC_BLOCK_Sp.getInt(getApplicationContext(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.p2name);
        // An app that is no longer in the list, or no longer installed, is not launched.
        Intent launchIntent = pos2 < TELRATRA_MIC_BLOCK_Constant.amic.size() ? getPackageManager().getLaunchIntentForPackage(TELRATRA_MIC_BLOCK_Constant.amic.get(pos2).getPname()) : null;
        if (launchIntent != null)
            startActivity(launchIntent);
    }

}
