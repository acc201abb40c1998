/*
 * Robolectric tests of the Home screen, each opening it the way the launcher does through
 * Phone.home(). They check that the stored block state is shown on launch and toggled both ways,
 * that usage access is asked for until the user allows or denies, that the notification toggle is
 * stored, and that the menu's rate, share, privacy, allowed-apps and settings entries start the
 * expected screens. Stored values persist between Home instances within a test, so a second Home
 * opened mid-test shows what the first saved.
 */
package telratra.crete.microphoneblockmicsecureguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telratra.crete.microphoneblockmicsecureguard.Phone.app;
import static telratra.crete.microphoneblockmicsecureguard.Phone.image;
import static telratra.crete.microphoneblockmicsecureguard.Phone.tap;
import static telratra.crete.microphoneblockmicsecureguard.Phone.text;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Constant;
import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Sp;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void launcherOpensHomeWithStoredBlockState() {
        // Stored before Home is created, so the first layout must already show the blocked state.
        TELRATRA_MIC_BLOCK_Sp.saveBoolean(app(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.block, true);
        TELRATRA_MIC_BLOCK_Home home = Phone.home();
        assertEquals(home.getString(R.string.block), text(home, R.id.tvactive));
        assertEquals(R.drawable.locked, image(home, R.id.ivonoff));
    }

    @Test
    public void usageAccessIsAskedForUntilGrantedOrDenied() {
        Phone.home();
        // With the app-op left at its default no dialog appears; setting it to MODE_IGNORED below
        // makes the next Home ask.
        assertNull("no dialog with access", ShadowDialog.getLatestDialog());

        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app().getPackageName(), AppOpsManager.MODE_IGNORED);
        TELRATRA_MIC_BLOCK_Home home = Phone.home();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.permission), ((TextView) dialog.findViewById(R.id.tvalert)).getText().toString());

        dialog.findViewById(R.id.ivallow).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, request.intent.getAction());
        // Allow dismisses the dialog and opens the usage-access settings for a result with request
        // code 8.
        assertEquals(8, request.requestCode);

        // Returning from settings without a grant shows a new dialog rather than the first one
        // again.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        again.findViewById(R.id.ivdeny).performClick();
        assertFalse(again.isShowing());
        // Deny closes the dialog and finishes Home.
        assertTrue(home.isFinishing());
    }

    @Test
    public void blockToggleIsStoredAndShown() {
        TELRATRA_MIC_BLOCK_Home home = Phone.home();
        // Red status bar while unblocked; turning the block on changes it.
        assertEquals(Color.RED, home.getWindow().getStatusBarColor());
        home.findViewById(R.id.ivonoff).performClick();
        assertTrue(TELRATRA_MIC_BLOCK_Sp.getBoolean(app(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.block));
        // The block flag is written both under prefname and in the "abc" file, and each is checked
        // on and then off.
        assertTrue(TELRATRA_MIC_BLOCK_Sp.getBoolean(app(), "abc", TELRATRA_MIC_BLOCK_Constant.block));
        assertEquals(R.drawable.locked, image(home, R.id.ivonoff));
        assertEquals(home.getString(R.string.block), text(home, R.id.tvactive));
        assertEquals(Color.parseColor("#8CC550"), home.getWindow().getStatusBarColor());

        // A fresh Home reads the stored flag, and its toggle turns the block off.
        TELRATRA_MIC_BLOCK_Home reopened = Phone.home();
        assertEquals(home.getString(R.string.block), text(reopened, R.id.tvactive));
        reopened.findViewById(R.id.ivonoff).performClick();
        assertFalse(TELRATRA_MIC_BLOCK_Sp.getBoolean(app(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.block));
        assertFalse(TELRATRA_MIC_BLOCK_Sp.getBoolean(app(), "abc", TELRATRA_MIC_BLOCK_Constant.block));
        assertEquals(R.drawable.unlocked, image(reopened, R.id.ivonoff));
        assertEquals(home.getString(R.string.unblock), text(reopened, R.id.tvactive));
        assertEquals(Color.RED, reopened.getWindow().getStatusBarColor());
    }

    @Test
    public void notificationToggleIsStored() {
        TELRATRA_MIC_BLOCK_Home home = Phone.home();
        assertEquals(R.drawable.notification_unpressed, image(home, R.id.ivn));
        home.findViewById(R.id.ivn).performClick();
        assertEquals(1, TELRATRA_MIC_BLOCK_Sp.getInt(app(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.notification));
        // A fresh Home shows the pressed drawable, so the value 1 is read back at creation.
        assertEquals(R.drawable.notification_pressed, image(Phone.home(), R.id.ivn));
        home.findViewById(R.id.ivn).performClick();
        assertEquals(0, TELRATRA_MIC_BLOCK_Sp.getInt(app(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.notification));
        // The second tap stores 0 and the first Home's icon changes back at once.
        assertEquals(R.drawable.notification_unpressed, image(home, R.id.ivn));
    }

    @Test
    public void menuOpensAndCloses() {
        TELRATRA_MIC_BLOCK_Home home = Phone.home();
        home.findViewById(R.id.ivmore).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.lmenu).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ivmore).getVisibility());
        tap(home, R.string.close);
        assertEquals(View.GONE, home.findViewById(R.id.lmenu).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ivmore).getVisibility());
    }

    @Test
    public void rateOpensTheStoreOrElseTheWebListing() {
        TELRATRA_MIC_BLOCK_Home home = Phone.home();
        String pkg = home.getPackageName();
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // resolves the intent, so only registered handlers can be opened.
        shadowOf(app()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg));
        // Only the web listing has a handler here, so rate falls back to it and closes the menu.
        handle(web, "com.example.browser");
        home.findViewById(R.id.ivmore).performClick();
        tap(home, R.string.rate);
        assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());
        assertEquals(View.GONE, home.findViewById(R.id.lmenu).getVisibility());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // Once the market URI also resolves, rate opens it instead; the menu needn't be reopened
        // because Phone.find and Phone.tap ignore visibility.
        handle(market, "com.example.store");
        tap(home, R.string.rate);
        assertEquals(market.getData(), shadowOf(home).getNextStartedActivity().getData());
    }

    /**
     * Registers an activity in package pkg for the intent so the package manager resolves it.
     */
    private static void handle(Intent intent, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void shareOffersTheAppLink() {
        TELRATRA_MIC_BLOCK_Home home = Phone.home();
        tap(home, R.string.share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent whose text must hold both the app name and the
        // store link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(home.getString(R.string.app_name))
                && text.contains("https://play.google.com/store/apps/details?id=" + home.getPackageName()));
    }

    @Test
    public void menuOpensPrivacyPolicyAppListAndSettings() throws Exception {
        TELRATRA_MIC_BLOCK_Home home = Phone.home();
        // The menu is not opened first: Phone.find ignores visibility, so the hidden privacy entry
        // can still be tapped.
        tap(home, R.string.privacy);
        TELRATRA_MIC_BLOCK_PrivacyPolicy policy = Phone.next(home);
        assertTrue(Phone.find(policy.getWindow().getDecorView(), policy.getString(R.string.privacy_text)).isShown());

        tap(home, R.string.allowed_apps);
        assertTrue(Phone.next(home) instanceof TELRATRA_MIC_BLOCK_ListAppMic);
        // Opening the app list finishes Home, as opening Settings does below.
        assertTrue(home.isFinishing());

        home = Phone.home();
        home.findViewById(R.id.ivmore).performClick();
        tap(home, R.string.title_activity_setting);
        assertTrue(Phone.next(home) instanceof TELRATRA_MIC_BLOCK_Setting);
        assertTrue(home.isFinishing());
        // Settings is opened from the open menu, which is closed again by the time Home finishes.
        assertEquals(View.GONE, home.findViewById(R.id.lmenu).getVisibility());
    }
}
