/*
 * Robolectric tests of the background blocking service, each starting from mic apps installed,
 * both quick launches on and Home's block turned on. The service is built from the intent Home
 * started, and each later startCommand uses the next start id to mimic another delivery. Between
 * commands the tests change stored values, the app in front, the call state or the clock, then
 * check the stored block flag, the microphone mute state and the status notification. Static lists
 * in TELRATRA_MIC_BLOCK_Constant outlive a single call, so tests clear them before a command that
 * must see new state.
 */
package telratra.crete.microphoneblockmicsecureguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telratra.crete.microphoneblockmicsecureguard.Phone.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import telratra.mic.block.service.TELRATRA_MIC_BLOCK_ServiceBlock;
import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Constant;
import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Sp;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private TELRATRA_MIC_BLOCK_Home home;
    private ServiceController<TELRATRA_MIC_BLOCK_ServiceBlock> service;
    /**
     * Read after each start command to see whether the service muted the microphone.
     */
    private final AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
    /**
     * Shadow of the notification manager, used to read the status notification posted under id 0
     * and to count what is showing.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));

    /** Two mic apps, both quick launches on (the second on the second app), Home opened with the block on. */
    @Before
    public void blockedWithTwoQuickLaunches() {
        Phone.installApps();
        TELRATRA_MIC_BLOCK_Sp.saveInt(app(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.nl1name, 1);
        TELRATRA_MIC_BLOCK_Sp.saveInt(app(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.nl2name, 1);
        TELRATRA_MIC_BLOCK_Sp.saveInt(app(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.p2name, 1);
        home = Phone.home();
        // Turning the block on makes Home start the service; the intent it used is taken next so
        // the built service gets the same extras.
        home.findViewById(R.id.ivonoff).performClick();
        Intent started = shadowOf(home).getNextStartedService();
        service = Robolectric.buildService(TELRATRA_MIC_BLOCK_ServiceBlock.class, started).create().startCommand(0, 1);
    }

    private static boolean blocked() {
        return TELRATRA_MIC_BLOCK_Sp.getBoolean(app(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.block);
    }

    /**
     * Adds a daily usage record for pkg whose last use is now, so it is the newest record when the
     * service next looks.
     */
    private static void inFront(String pkg) {
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());
        SystemClock.sleep(10);
    }

    /**
     * Throws NullPointerException when the notification lacks the extra, which fails the test.
     */
    private String text(Notification notification, String key) {
        return notification.extras.getCharSequence(key).toString();
    }

    @Test
    public void serviceMutesUnlessAnAllowedAppIsInFrontAndPostsTheStatus() throws Exception {
        // The setup's start command ran with the block on and no allowed app in front, so the
        // microphone is already muted.
        assertTrue(audio.isMicrophoneMute());
        Notification status = notifications.getNotification(0);
        assertEquals(home.getString(R.string.eone), text(status, Notification.EXTRA_TITLE));
        assertEquals(home.getString(R.string.etwo), text(status, Notification.EXTRA_TEXT));
        assertEquals(R.drawable.mic, status.getSmallIcon().getResId());
        assertNotNull(status.getLargeIcon());
        assertEquals(TELRATRA_MIC_BLOCK_Home.class.getName(), shadowOf(status.contentIntent).getSavedIntent().getComponent().getClassName());
        // One action per quick launch, titled with the chosen app's label: the first is Calls and
        // the second, chosen by p2name 1, is Recorder.
        assertEquals(2, status.actions.length);
        assertEquals("Calls", status.actions[0].title);
        assertEquals("Recorder", status.actions[1].title);
        assertEquals(TELRATRA_MIC_BLOCK_AlarmActivity2.class.getName(),
                shadowOf(status.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());
        // The service has scheduled an alarm 1000 ms of elapsed time ahead whose operation starts
        // a service.
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 1000, restart.triggerAtTime);
        assertTrue(shadowOf(restart.operation).isService());

        Phone.tap(home, R.string.allowed_apps);
        ListView allowed = Phone.<TELRATRA_MIC_BLOCK_ListAppMic>next(home).findViewById(R.id.listapp);
        shadowOf(allowed).populateItems();
        // Row 1 is Recorder because the list shows Calls first; clicking its box adds it to the
        // allowed apps while the block is on.
        allowed.getChildAt(1).findViewById(R.id.Switch).performClick();
        inFront("com.example.recorder");
        // Setting niconname to 1 switches the small icon checked below from mic to lock.
        TELRATRA_MIC_BLOCK_Sp.saveInt(app(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.niconname, 1);
        // Cleared so the next command cannot reuse lists filled before Recorder was allowed.
        TELRATRA_MIC_BLOCK_Constant.alist.clear();
        TELRATRA_MIC_BLOCK_Constant.name.clear();
        service.startCommand(0, 2);
        // An allowed app in front lifts the block: the stored flag is cleared and the microphone
        // unmuted.
        assertFalse(blocked());
        assertFalse(audio.isMicrophoneMute());
        status = notifications.getNotification(0);
        assertEquals(home.getString(R.string.done), text(status, Notification.EXTRA_TITLE));
        assertEquals(home.getString(R.string.dtwo), text(status, Notification.EXTRA_TEXT));
        assertEquals(R.drawable.lock, status.getSmallIcon().getResId());

        // Notes is installed but not allowed, so bringing it to front restores the block and mutes
        // again.
        inFront("com.example.notes");
        service.startCommand(0, 3);
        assertTrue(blocked());
        assertTrue(audio.isMicrophoneMute());

        home = Phone.home();
        // Tapping ivn stores notification as 1, which the next command answers by removing the
        // status notification; the second tap stores 0 and it returns.
        home.findViewById(R.id.ivn).performClick();
        service.startCommand(0, 4);
        assertEquals(0, notifications.size());
        home.findViewById(R.id.ivn).performClick();
        service.startCommand(0, 5);
        assertEquals(1, notifications.size());
        service.destroy();
        assertEquals(0, notifications.size());
    }

    @Test
    public void quickLaunchOpensTheChosenAppAndLiftsTheBlockForTheInterval() throws Exception {
        Notification status = notifications.getNotification(0);
        // Auto-block value 3 in the "abc" file gives the 15-minute interval seen in the strings
        // below.
        TELRATRA_MIC_BLOCK_Sp.saveInt(app(), "abc", TELRATRA_MIC_BLOCK_Constant.autoblockname, 3);
        TELRATRA_MIC_BLOCK_Constant.alist.clear();
        TELRATRA_MIC_BLOCK_Constant.amic.clear();
        // Sending the first action's PendingIntent starts TELRATRA_MIC_BLOCK_AlarmActivity, which
        // opens Calls and lifts the block for the interval.
        status.actions[0].actionIntent.send();
        TELRATRA_MIC_BLOCK_AlarmActivity quick = Phone.next(home);
        assertEquals("com.example.calls", shadowOf(quick).getNextStartedActivity().getComponent().getPackageName());
        String forFifteen = " 15 " + home.getString(R.string.minutes);
        // The interval text is stored under dtwo in "abc" as autoblockin followed by " 15 " and
        // the minutes word; the status title becomes unblockfor plus the same text.
        assertEquals(home.getString(R.string.autoblockin) + forFifteen, TELRATRA_MIC_BLOCK_Sp.getString(app(), "abc", "dtwo"));
        service.startCommand(0, 2);
        assertFalse(blocked());
        assertFalse(audio.isMicrophoneMute());
        assertEquals(home.getString(R.string.unblockfor) + forFifteen, text(notifications.getNotification(0), Notification.EXTRA_TITLE));

        // Running the main looper's tasks due within 15 minutes ends the interval: the block flag
        // is set again and the done and dtwo texts are restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertTrue(blocked());
        assertEquals(home.getString(R.string.done), TELRATRA_MIC_BLOCK_Sp.getString(app(), "abc", "done"));
        assertEquals(home.getString(R.string.dtwo), TELRATRA_MIC_BLOCK_Sp.getString(app(), "abc", "dtwo"));
        service.startCommand(0, 3);
        assertTrue(audio.isMicrophoneMute());
        assertEquals(home.getString(R.string.eone), text(notifications.getNotification(0), Notification.EXTRA_TITLE));

        // With the interval at 0 the second quick launch still opens Recorder but leaves the block
        // on.
        TELRATRA_MIC_BLOCK_Sp.saveInt(app(), "abc", TELRATRA_MIC_BLOCK_Constant.autoblockname, 0);
        status.actions[1].actionIntent.send();
        TELRATRA_MIC_BLOCK_AlarmActivity2 second = Phone.next(home);
        assertEquals("com.example.recorder", shadowOf(second).getNextStartedActivity().getComponent().getPackageName());
        service.startCommand(0, 4);
        assertTrue(blocked());
        assertTrue(audio.isMicrophoneMute());
        // After Recorder is removed the same action starts no activity at all.
        shadowOf(app().getPackageManager()).deletePackage("com.example.recorder");
        status.actions[1].actionIntent.send();
        second = Phone.next(home);
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void callLiftsTheBlockUntilItEnds() {
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing, answered, then ended: each step is broadcast and checked once with the block on
        // and once with it off.
        int[] call = {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE};
        for (boolean on : new boolean[] {true, false}) {
            for (int state : call) {
                shadowOf(telephony).setCallState(state, "5550100");
                app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
                shadowOf(Looper.getMainLooper()).idle();
                // With the block on, ringing and off-hook lift it and idle restores it; with it
                // off, no call state sets it.
                assertEquals(on && state == TelephonyManager.CALL_STATE_IDLE, blocked());
                service.startCommand(0, 2);
                assertEquals(on && state == TelephonyManager.CALL_STATE_IDLE, audio.isMicrophoneMute());
            }
            // limit reads 0 after each full pass.
            assertEquals(0, TELRATRA_MIC_BLOCK_Constant.limit);
            // Turns the block off for the second pass; after that pass it turns it on again.
            home.findViewById(R.id.ivonoff).performClick();
        }
        // Two toggles and two passes still leave exactly one entry in the shadow's
        // phoneStateRegistrations map.
        assertEquals(1, ReflectionHelpers.<Map<?, ?>>getField(shadowOf(telephony), "phoneStateRegistrations").size());
    }
}
