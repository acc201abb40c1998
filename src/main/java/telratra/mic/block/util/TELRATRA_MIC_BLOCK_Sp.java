/*
 * Wraps SharedPreferences so a caller reads or writes one typed value per call, given a file name
 * and key; every file is opened in private mode. Saves use commit, which writes synchronously and
 * blocks the calling thread until the write finishes. Missing keys read as false, 0, 0L or the
 * string "Default".
 */
package telratra.mic.block.util;

import android.content.Context;
import android.content.SharedPreferences;

public class TELRATRA_MIC_BLOCK_Sp {
    /**
     * putBoolean takes a primitive, so a null bool throws NullPointerException on unboxing before
     * anything is written.
     */
    public static void saveBoolean(Context con, String prefname, String name, Boolean bool) {
        SharedPreferences pref = con.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(name, bool);
        editor.commit();
    }

    public static Boolean getBoolean(Context con, String prefname, String name) {
        SharedPreferences pref = con.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        return pref.getBoolean(name, false);
    }

    public static void saveInt(Context con, String prefname, String name, int i) {
        SharedPreferences pref = con.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(name, i);
        editor.commit();
    }

    public static int getInt(Context con, String prefname, String name) {
        SharedPreferences pref = con.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        return pref.getInt(name, 0);
    }


    /**
     * A null Long likewise throws NullPointerException when unboxed for putLong.
     */
    public static void saveLong(Context con, String prefname, String name, Long i) {
        SharedPreferences pref = con.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(name, i);
        editor.commit();
    }

    public static Long getLong(Context con, String prefname, String name) {
        SharedPreferences pref = con.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        return pref.getLong(name, 0L);
    }

    public static void saveString(Context con, String prefname, String name, String string) {
        SharedPreferences pref = con.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(name, string);
        editor.commit();
    }

    public static String getString(Context con, String prefname, String name) {
        SharedPreferences pref = con.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        // An unset key returns "Default" and not null, so a caller cannot tell an unset key from
        // one saved as "Default".
        return pref.getString(name, "Default");
    }
}
