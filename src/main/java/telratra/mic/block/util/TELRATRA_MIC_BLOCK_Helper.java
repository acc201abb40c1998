/*
 * Gathers launcher apps and their requested permissions into the shared lists in the constants
 * class, then narrows them to apps that request RECORD_AUDIO. It also reads the stored package
 * names from the database and starts the store and share intents. The list state is process-wide
 * and static, so loadApps must run before filterMicApps.
 */
package telratra.mic.block.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import telratra.crete.microphoneblockmicsecureguard.R;
import telratra.mic.block.model.TELRATRA_MIC_BLOCK_App;

public class TELRATRA_MIC_BLOCK_Helper {
    public static void show(Context con, String s) {
        Toast.makeText(con, s, 3).show();
    }

    /**
     * Rebuilds alist from every launcher activity. A package with several launcher entries is
     * added once, and packages that request no permissions are left out. Because of that, each
     * alist entry has a non-null permission array, which filterMicApps relies on.
     */
    public static void loadApps(Context con) {
        TELRATRA_MIC_BLOCK_Constant.alist.clear();
        TELRATRA_MIC_BLOCK_Constant.apname.clear();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Flag 0 returns one ResolveInfo per launcher activity, so one package can appear several
        // times; the apname check below keeps only its first entry.
        List<ResolveInfo> pkgAppsList = con.getPackageManager().queryIntentActivities(mainIntent, 0);
        for (ResolveInfo info : pkgAppsList) {
            TELRATRA_MIC_BLOCK_App app = new TELRATRA_MIC_BLOCK_App();
            PackageInfo pinfo = null;
            PackageManager pm = con.getPackageManager();
            ApplicationInfo ai = null;
            try {
                // GET_PERMISSIONS is what fills requestedPermissions; without it that array stays
                // null and the check below would drop every app.
                pinfo = con.getPackageManager().getPackageInfo(info.activityInfo.packageName, PackageManager.GET_PERMISSIONS);
                ai = pm.getApplicationInfo(pinfo.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // A package that is gone by now is left out.
            if (pinfo == null)
                continue;
            // A missing ApplicationInfo gives the label "???", but the app is still listed.
            final String title = (String) ((ai != null) ? pm.getApplicationLabel(ai) : "???");
            app.setAppname(title);
            app.setPname(pinfo.packageName);
            try {
                // If the icon lookup fails, the app keeps no icon but is still added.
                app.setIcon(con.getPackageManager().getApplicationIcon(pinfo.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            app.setPermissions(pinfo.requestedPermissions);
            if (pinfo.requestedPermissions != null && !TELRATRA_MIC_BLOCK_Constant.apname.contains(pinfo.packageName)) {
                TELRATRA_MIC_BLOCK_Constant.apname.add(pinfo.packageName);
                TELRATRA_MIC_BLOCK_Constant.alist.add(app);
            }
        }
    }

    /**
     * Copies each alist entry whose permissions include android.permission.RECORD_AUDIO into amic
     * and appends its label to name. The inner loop does not stop at a match, so a package listing
     * the permission twice is added twice.
     */
    public static void filterMicApps(Context con) {
        TELRATRA_MIC_BLOCK_Constant.amic.clear();
        TELRATRA_MIC_BLOCK_Constant.name.clear();
        for (int i = 0; i < TELRATRA_MIC_BLOCK_Constant.alist.size(); i++) {
            for (int j = 0; j < TELRATRA_MIC_BLOCK_Constant.alist.get(i).getPermissions().length; j++) {
                if (TELRATRA_MIC_BLOCK_Constant.alist.get(i).getPermissions()[j].equals("android.permission.RECORD_AUDIO")) {
                    TELRATRA_MIC_BLOCK_App app = new TELRATRA_MIC_BLOCK_App();
                    app.setAppname(TELRATRA_MIC_BLOCK_Constant.alist.get(i).getAppname());
                    app.setIcon(TELRATRA_MIC_BLOCK_Constant.alist.get(i).getIcon());
                    app.setPname(TELRATRA_MIC_BLOCK_Constant.alist.get(i).getPname());
                    // Copies carry no permission array, so amic entries have null permissions and
                    // cannot be run through this filter again.
                    app.setPermissions(null);
                    TELRATRA_MIC_BLOCK_Constant.name.add(TELRATRA_MIC_BLOCK_Constant.alist.get(i).getAppname());
                    TELRATRA_MIC_BLOCK_Constant.amic.add(app);
                    System.out.println("HHH : Permissions found >> " + TELRATRA_MIC_BLOCK_Constant.alist.get(i).getAppname());
                }
            }
        }
    }

    /**
     * Fills the app lists unless this process has filled them already, as when a screen or the
     * service starts in a fresh process before Home. Once filled, alist holds at least this app.
     */
    public static void loadAppsIfEmpty(Context con) {
        if (TELRATRA_MIC_BLOCK_Constant.alist.isEmpty()) {
            loadApps(con);
            filterMicApps(con);
        }
    }

    /**
     * Returns the package column of every row in the "app" table, or an empty list when there are
     * none. It copies and opens the database on each call, and closes it again.
     */
    public static ArrayList<String> dbData(Context con) {
        ArrayList<String> data = new ArrayList<>();
        TELRATRA_MIC_BLOCK_DatabaseHelper dbhelper = new TELRATRA_MIC_BLOCK_DatabaseHelper(con);
        try {
            dbhelper.createDatabase();
        } catch (IOException e) {
            TELRATRA_MIC_BLOCK_Helper.show(con, e.toString());
        }
        dbhelper.openDatabase();
        // With every filter argument null, this selects all rows of the "app" table in no set
        // order, and reads only column 0.
        Cursor c = dbhelper.query(false, "app", new String[]{"package"}, null, null, null, null, null, null);
        if (c.moveToNext())
            do {
                data.add(c.getString(0));
            } while (c.moveToNext());
        // Both are closed on each call, so every call repeats the existence check and open;
        // getView in the list adapter calls this once per row drawn.
        c.close();
        dbhelper.close();
        return data;
    }

    public static void rate(Context mActivity) {
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName())));
        } catch (Exception e) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mActivity.getPackageName())));
        }
    }

    public static void share(Context activity) {
        // Any exception, such as no app accepting text/plain, is dropped, so a failed share does
        // nothing visible.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Have a look at Microphone Blocking app ");
            intent.putExtra(Intent.EXTRA_TEXT, "Hey Check out this new Microphone Blocking App - " + activity.getString(R.string.app_name) + " \n" +
                    "Available on Google play store,You can also download it from \"https://play.google.com/store/apps/details?id=" + activity.getPackageName() + "\"");
            activity.startActivity(Intent.createChooser(intent, "Share via"));
        } catch (Exception e) {
        }
    }
}
