package telratra.crete.microphoneblockmicsecureguard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * What the tests do as the phone and its user: install apps, open Home from the launcher, open
 * the screen an activity started, and tap what a screen shows.
 */
final class Phone {
    static final String MIC = "android.permission.RECORD_AUDIO";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a launcher app that requests the given permissions. */
    static void install(String label, String pkg, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        pm.setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
    }

    /** Two apps that use the microphone and one that doesn't. */
    static void installApps() {
        install("Recorder", "com.example.recorder", MIC);
        install("Calls", "com.example.calls", "android.permission.INTERNET", MIC);
        install("Notes", "com.example.notes", "android.permission.INTERNET");
    }

    /** Opens the app as the launcher does. */
    static TELRATRA_MIC_BLOCK_Home home() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(TELRATRA_MIC_BLOCK_Home.class, launch).setup().get();
    }

    /** Opens the screen that the given activity started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the text as a user does: the tap lands on the nearest clickable view holding it. */
    static void tap(Activity activity, int text) {
        tap(find(activity.getWindow().getDecorView(), activity.getString(text)));
    }

    static void tap(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The drawable resource an ImageView shows. */
    static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
