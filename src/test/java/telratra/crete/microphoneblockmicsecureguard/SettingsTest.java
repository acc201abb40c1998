/*
 * Robolectric tests of the Settings screen and the notification settings reached from it, opened
 * through Home's menu as a user would. They check that toggles and interval choices are written to
 * stored values and shown again when a screen is reopened, that the quick-launch spinners offer
 * only the mic apps, and that the back and list entries lead to the right screens.
 */
package telratra.crete.microphoneblockmicsecureguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telratra.crete.microphoneblockmicsecureguard.Phone.app;
import static telratra.crete.microphoneblockmicsecureguard.Phone.image;
import static telratra.crete.microphoneblockmicsecureguard.Phone.tap;
import static telratra.crete.microphoneblockmicsecureguard.Phone.text;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Constant;
import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Sp;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens Settings from Home's menu. */
    private static TELRATRA_MIC_BLOCK_Setting settings() throws Exception {
        TELRATRA_MIC_BLOCK_Home home = Phone.home();
        tap(home, R.string.title_activity_setting);
        return Phone.next(home);
    }

    /**
     * Settings first, then the notification header, so both screens are built from the chain of
     * started intents.
     */
    private static TELRATRA_MIC_BLOCK_NotificationSetting notificationSettings() throws Exception {
        TELRATRA_MIC_BLOCK_Setting settings = settings();
        tap(settings, R.string.notificationheader);
        return Phone.next(settings);
    }

    private static int stored(String file, String name) {
        return TELRATRA_MIC_BLOCK_Sp.getInt(app(), file, name);
    }

    @Test
    public void settingsShowTheNotificationState() throws Exception {
        // Default shows done; after Home's notification toggle stores 1 the icon is close.
        assertEquals(R.drawable.done, image(settings(), R.id.ivnotify));
        Phone.home().findViewById(R.id.ivn).performClick();
        assertEquals(R.drawable.close, image(settings(), R.id.ivnotify));
    }

    @Test
    public void autoBlockCyclesThroughIntervalsAndIsShownAgain() throws Exception {
        TELRATRA_MIC_BLOCK_Setting settings = settings();
        View icon = settings.findViewById(R.id.ivautoblock), label = settings.findViewById(R.id.tvautoblock);
        assertEquals(View.VISIBLE, icon.getVisibility());
        int[] texts = {R.string.f, R.string.ten, R.string.fif, R.string.twen};
        // Six taps cycle the interval with wrap-around at 5: tap n stores n % 5 in "abc" and (n +
        // 1) % 5 under prefname. For example the fifth tap (shown 4) stores 4 and 0, and the sixth
        // wraps back to 0 and 1.
        for (int shown = 0; shown <= 5; shown++) {
            tap(settings, R.string.autoblock);
            assertEquals(shown % 5, stored("abc", TELRATRA_MIC_BLOCK_Constant.autoblockname));
            assertEquals((shown + 1) % 5, stored(TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.autoblockname));
            // Value 0 shows the icon; values 1 to 4 hide it and show texts[value - 1].
            assertEquals(shown % 5 == 0 ? View.VISIBLE : View.GONE, icon.getVisibility());
            assertEquals(shown % 5 == 0 ? View.GONE : View.VISIBLE, label.getVisibility());
            if (shown % 5 != 0) {
                assertEquals(settings.getString(texts[shown % 5 - 1]), text(settings, R.id.tvautoblock));
            }
        }
        // Each nonzero value stored in "abc" before opening is shown as its text in a fresh
        // Settings.
        for (int stored = 1; stored <= 4; stored++) {
            TELRATRA_MIC_BLOCK_Sp.saveInt(app(), "abc", TELRATRA_MIC_BLOCK_Constant.autoblockname, stored);
            TELRATRA_MIC_BLOCK_Setting reopened = settings();
            assertTrue(reopened.findViewById(R.id.tvautoblock).isShown());
            assertEquals(View.GONE, reopened.findViewById(R.id.ivautoblock).getVisibility());
            assertEquals(settings.getString(texts[stored - 1]), text(reopened, R.id.tvautoblock));
        }
    }

    @Test
    public void settingsLeadToTheOtherScreens() throws Exception {
        TELRATRA_MIC_BLOCK_NotificationSetting notifications = notificationSettings();
        tap(notifications, R.string.back);
        // Back on the notification screen leads to Settings, and Settings' back leads to Home and
        // finishes Settings.
        TELRATRA_MIC_BLOCK_Setting settings = Phone.next(notifications);
        tap(settings, R.string.allowed_apps);
        assertTrue(Phone.next(settings) instanceof TELRATRA_MIC_BLOCK_ListAppMic);
        settings = settings();
        tap(settings, R.string.back);
        assertTrue(Phone.next(settings) instanceof TELRATRA_MIC_BLOCK_Home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void notificationTogglesAreStoredAndShownAgain() throws Exception {
        TELRATRA_MIC_BLOCK_NotificationSetting screen = notificationSettings();
        assertEquals(R.drawable.done, image(screen, R.id.ivnotifys));
        assertEquals(R.drawable.mic, image(screen, R.id.ivnotifyicon));
        assertEquals(screen.getString(R.string.nlaunchod), text(screen, R.id.tvnlaunch11));
        assertEquals(screen.getString(R.string.nlaunchtd), text(screen, R.id.tvnlaunch21));
        // Round 1 taps all four toggles on and checks a freshly opened screen; round 0 taps them
        // off and checks the same screen, so both stored values and live updates are covered.
        for (int round = 1; round >= 0; round--) {
            tap(screen, R.string.show_notification);
            tap(screen, R.string.notificationicon);
            tap(screen.findViewById(R.id.ivnlaunch1));
            tap(screen.findViewById(R.id.ivnlaunch2));
            TELRATRA_MIC_BLOCK_NotificationSetting shown = round == 1 ? notificationSettings() : screen;
            for (String name : new String[]{TELRATRA_MIC_BLOCK_Constant.notification, TELRATRA_MIC_BLOCK_Constant.niconname,
                    TELRATRA_MIC_BLOCK_Constant.nl1name, TELRATRA_MIC_BLOCK_Constant.nl2name}) {
                // Each of the four stored values equals the round: 1 after turning on, 0 after
                // turning off.
                assertEquals(name, round, stored(TELRATRA_MIC_BLOCK_Constant.prefname, name));
            }
            // Stored 1 for notification shows close and the lock icon; the launch toggles show
            // done and their enabled texts.
            assertEquals(round == 1 ? R.drawable.close : R.drawable.done, image(shown, R.id.ivnotifys));
            assertEquals(round == 1 ? R.drawable.lock : R.drawable.mic, image(shown, R.id.ivnotifyicon));
            assertEquals(round == 1 ? R.drawable.done : R.drawable.close, image(shown, R.id.ivnlaunch1));
            assertEquals(round == 1 ? R.drawable.done : R.drawable.close, image(shown, R.id.ivnlaunch2));
            assertEquals(shown.getString(round == 1 ? R.string.nlaunchoe : R.string.nlaunchod), text(shown, R.id.tvnlaunch11));
            assertEquals(shown.getString(round == 1 ? R.string.nlaunchte : R.string.nlaunchtd), text(shown, R.id.tvnlaunch21));
            assertEquals(shown.getString(round == 1 ? R.string.nlclickd : R.string.nlclicke), text(shown, R.id.tvnlaunch12));
            assertEquals(shown.getString(round == 1 ? R.string.nlclickd : R.string.nlclicke), text(shown, R.id.tvnlaunch22));
        }
    }

    @Test
    public void quickLaunchSpinnersListMicAppsAndKeepTheChoice() throws Exception {
        Phone.installApps();
        TELRATRA_MIC_BLOCK_NotificationSetting screen = notificationSettings();
        Spinner first = screen.findViewById(R.id.nlspinner1), second = screen.findViewById(R.id.nlspinner2);
        // Only the two mic apps are offered, Calls before Recorder.
        assertEquals(2, first.getCount());
        assertEquals("Calls", first.getItemAtPosition(0));
        assertEquals("Recorder", first.getItemAtPosition(1));
        first.setSelection(1);
        second.setSelection(0);
        // Running pending main-thread work lets the selections reach the stored positions p1name
        // and p2name before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stored(TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.p1name));
        assertEquals(0, stored(TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.p2name));

        screen = notificationSettings();
        // A reopened screen selects the stored positions again.
        assertEquals("Recorder", ((Spinner) screen.findViewById(R.id.nlspinner1)).getSelectedItem());
        assertEquals("Calls", ((Spinner) screen.findViewById(R.id.nlspinner2)).getSelectedItem());

        // blocked and the static lists are cleared around building Settings directly, so a
        // notification screen built directly afterwards still selects the stored Recorder.
        TELRATRA_MIC_BLOCK_Constant.blocked = null;
        Robolectric.buildActivity(TELRATRA_MIC_BLOCK_Setting.class).setup();
        TELRATRA_MIC_BLOCK_Constant.blocked = null;
        TELRATRA_MIC_BLOCK_Constant.alist.clear();
        TELRATRA_MIC_BLOCK_Constant.name.clear();
        screen = Robolectric.buildActivity(TELRATRA_MIC_BLOCK_NotificationSetting.class).setup().get();
        assertEquals("Recorder", ((Spinner) screen.findViewById(R.id.nlspinner1)).getSelectedItem());
    }
}
