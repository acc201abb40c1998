/*
 * Keeps the microphone mute state in line with a saved block flag by re-running itself roughly
 * once a second while the device is awake. Each start reloads the package list from
 * TELRATRA_MIC_BLOCK_Helper.dbData and finds the most recently used package from usage stats. It
 * then either forces the block flag off or restores it from the "abc" copy, mutes or unmutes the
 * microphone to match, and posts the matching notification. Calling onTaskRemoved at the end of
 * every start schedules the next start one second later, and START_STICKY asks the system to
 * recreate the service if it is killed. The flag is shared through preferences with the call
 * receiver and alarm activities, whose limit and text statics decide whether the restore may run.
 */
package telratra.mic.block.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import telratra.crete.microphoneblockmicsecureguard.R;
import telratra.crete.microphoneblockmicsecureguard.TELRATRA_MIC_BLOCK_AlarmActivity;
import telratra.crete.microphoneblockmicsecureguard.TELRATRA_MIC_BLOCK_AlarmActivity2;
import telratra.crete.microphoneblockmicsecureguard.TELRATRA_MIC_BLOCK_Home;
import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Constant;
import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Helper;
import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Sp;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class TELRATRA_MIC_BLOCK_ServiceBlock extends Service {
    /**
     * Package names reloaded on every start; when the current foreground package is among them,
     * the block flag is forced off.
     */
    ArrayList<String> apack;
    AudioManager am;
    /**
     * current holds the last foreground package that is not this app, and it keeps its value
     * across starts; it stays null until such a package is seen.
     */
    String previous = "", current;
    ActivityManager acm;
    NotificationManager nm;
    Notification.Builder builder;
    Notification notification;
    Intent alarmIntent, alarmIntent2;

    /**
     * pintent is built once in onCreate and serves as the tap target of both notification
     * variants, opening the home screen.
     */
    PendingIntent pintent, alarmPendingIntent, alarmPendingIntent2;
    Intent launchIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        launchIntent = new Intent(getApplicationContext(), TELRATRA_MIC_BLOCK_Home.class);
        // The request code is the current time truncated to int, and flags 0 leave an existing
        // matching PendingIntent as it is.
        pintent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), launchIntent, 0);

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // An explicit intent for this same service class, limited to this package, so the alarm
        // restarts this service.
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());

        // Request code 1 with an equal intent yields the same PendingIntent on each call, so each
        // set replaces the pending alarm rather than stacking a new one.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, so while it sleeps the restart waits until it
        // is awake again.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
        super.onTaskRemoved(rootIntent);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        apack = TELRATRA_MIC_BLOCK_Helper.dbData(getApplicationContext());
        System.out.println("PPP " + apack.toString());
        System.out.println("PPP " + getUsageStatsForegroundActivityName());
        // This app's own package is skipped so opening its screens does not replace current. For
        // example, with a listed app X in front followed by this app, current stays X and the flag
        // stays off. Each of the three calls runs its own usage query.
        if (!(getUsageStatsForegroundActivityName().equals(getApplicationContext().getPackageName())))
            current = getUsageStatsForegroundActivityName();
        // A foreground package listed in dbData forces the block flag off. Otherwise the flag is
        // restored from the "abc" copy, unless a quick launch's timed unblock (text 1) or a call
        // (limit 1) has lifted it: those restore it themselves when they end.
        if (apack.size() != 0 && apack.contains(current)) {
            TELRATRA_MIC_BLOCK_Sp.saveBoolean(this, TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.block, false);
        } else if (TELRATRA_MIC_BLOCK_AlarmActivity.text != 1 && TELRATRA_MIC_BLOCK_AlarmActivity2.text != 1 && TELRATRA_MIC_BLOCK_Constant.limit != 1) {
            TELRATRA_MIC_BLOCK_Sp.saveBoolean(getApplicationContext(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.block, TELRATRA_MIC_BLOCK_Sp.getBoolean(getApplicationContext(), "abc", TELRATRA_MIC_BLOCK_Constant.block));
        }
        // The mute state always follows the flag: muted posts notification variant 0,
        // unmuted posts variant 1.
        if (TELRATRA_MIC_BLOCK_Sp.getBoolean(this, TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.block)) {
            am.setMicrophoneMute(true);
            System.out.println("AAA : Microphone Mute");
            showNotification(0);
        } else {
            am.setMicrophoneMute(false);
            System.out.println("AAA : Microphone Unmute");
            showNotification(1);
        }

        // Reusing onTaskRemoved here turns every start into the next one-second restart, which is
        // what makes the service poll.
        onTaskRemoved(intent);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes notification id 0 along with any other notification this app has posted.
        nm.cancelAll();
    }


    /**
     * Builds the notification from saved settings. flag 0 uses the "eone"/"etwo" texts and any
     * other value uses "done"/"dtwo". Action buttons appear only when nl1name/nl2name are
     * non-zero and pos1/pos2 index into name, which is filled here in a fresh process. The
     * notification is posted with id 0 only when the notification setting is 0; otherwise all of
     * this app's notifications are cancelled.
     */
    public void showNotification(int flag) {
        // A notification setting of 0 means post; any other value means cancel.
        int b = TELRATRA_MIC_BLOCK_Sp.getInt(getApplicationContext(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.notification);
        int small;
        // A saved icon choice of 0 selects the mic drawable, and any other value selects the lock
        // drawable.
        if (TELRATRA_MIC_BLOCK_Sp.getInt(getApplicationContext(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.niconname) == 0) {
            small = R.drawable.mic;
        } else {
            small = R.drawable.lock;
        }
        int pos1, pos2;
        pos1 = TELRATRA_MIC_BLOCK_Sp.getInt(getApplicationContext(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.p1name);
        pos2 = TELRATRA_MIC_BLOCK_Sp.getInt(getApplicationContext(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.p2name);
        TELRATRA_MIC_BLOCK_Helper.loadAppsIfEmpty(getApplicationContext());

        alarmIntent = new Intent(getApplicationContext(), TELRATRA_MIC_BLOCK_AlarmActivity.class);
        // Both request codes may fall in the same millisecond, but the two intents target
        // different activities, so they stay separate PendingIntents.
        alarmPendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), alarmIntent, 0);

        alarmIntent2 = new Intent(getApplicationContext(), TELRATRA_MIC_BLOCK_AlarmActivity2.class);
        alarmPendingIntent2 = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), alarmIntent2, 0);

        if (flag == 0) {
            String eone = TELRATRA_MIC_BLOCK_Sp.getString(getApplicationContext(), "abc", "eone");
            String etwo = TELRATRA_MIC_BLOCK_Sp.getString(getApplicationContext(), "abc", "etwo");
            builder = new Notification.Builder(getApplicationContext())
                    .setAutoCancel(false)
                    .setContentTitle(eone)
                    .setContentText(etwo)
                    .setSmallIcon(small)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                    .setContentIntent(pintent);
            if (TELRATRA_MIC_BLOCK_Sp.getInt(getApplicationContext(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.nl1name) != 0 && pos1 < TELRATRA_MIC_BLOCK_Constant.name.size())
                builder.addAction(0, TELRATRA_MIC_BLOCK_Constant.name.get(pos1), alarmPendingIntent);
            if (TELRATRA_MIC_BLOCK_Sp.getInt(getApplicationContext(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.nl2name) != 0 && pos2 < TELRATRA_MIC_BLOCK_Constant.name.size())
                builder.addAction(0, TELRATRA_MIC_BLOCK_Constant.name.get(pos2), alarmPendingIntent2);
            notification = builder.build();
            // FLAG_NO_CLEAR keeps the notification through a clear-all, and setAutoCancel(false)
            // keeps it after a tap, so it stays until cancelled.
            notification.flags |= Notification.FLAG_NO_CLEAR;
        } else {
            String done = TELRATRA_MIC_BLOCK_Sp.getString(getApplicationContext(), "abc", "done");
            String dtwo = TELRATRA_MIC_BLOCK_Sp.getString(getApplicationContext(), "abc", "dtwo");
            builder = new Notification.Builder(getApplicationContext())
                    .setAutoCancel(false)
                    .setContentTitle(done)
                    .setContentText(dtwo)
                    .setSmallIcon(small)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                    .setContentIntent(pintent);
            if (TELRATRA_MIC_BLOCK_Sp.getInt(getApplicationContext(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.nl1name) != 0 && pos1 < TELRATRA_MIC_BLOCK_Constant.name.size())
                builder.addAction(0, TELRATRA_MIC_BLOCK_Constant.name.get(pos1), alarmPendingIntent);
            if (TELRATRA_MIC_BLOCK_Sp.getInt(getApplicationContext(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.nl2name) != 0 && pos2 < TELRATRA_MIC_BLOCK_Constant.name.size())
                builder.addAction(0, TELRATRA_MIC_BLOCK_Constant.name.get(pos2), alarmPendingIntent2);
            notification = builder.build();
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }

        // Fixed id 0 makes each call replace the earlier notification instead of adding another,
        // including a switch between the muted and unmuted variants.
        if (b == 0) {
            nm.notify(0, notification);
        } else {
            nm.cancelAll();
        }
    }

    public static boolean isForeground(Context ctx, String myPackage) {
        return false;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String getUsageStatsForegroundActivityName() {
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
        long endTime = System.currentTimeMillis();
        // The window is 1000 * 60 = 60,000 ms back from now. Daily buckets touching that window
        // are returned.
        long beginTime = endTime - 1000 * 60;
        String topActivity = null;
        List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, endTime);
        if (stats != null) {
            // Keying by lastTimeUsed makes lastKey the newest use. When two packages share a
            // timestamp, the one later in the list overwrites the other.
            SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
            for (UsageStats usageStats : stats) {
                mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (mySortedMap != null && !mySortedMap.isEmpty()) {
                topActivity = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
            }
        }
        if (topActivity == null) {
            // A null or empty result gives "default", which then becomes current unless the
            // foreground package is this app.
            topActivity = "default";
        }
        return topActivity;
    }
}
