/*
 * Holds the preference key strings, the cached setting values and the app lists in static fields,
 * so every screen and the service in one process read and write the same data through the helper
 * and the list adapter.
 */
package telratra.mic.block.util;

import java.util.ArrayList;

import telratra.mic.block.model.TELRATRA_MIC_BLOCK_App;

/**
 * Static state shared across screens. Helper.loadApps fills alist and apname, and filterMicApps
 * fills amic and name from alist, so loadApps must run first.
 */
public class TELRATRA_MIC_BLOCK_Constant {
    public static String prefname = "MPBlock";
    public static String block = "blocked";
    public static String notification = "notify";
    public static String niconname = "notifyicon";
    public static String nl1name = "nlaunch1";
    public static String nl2name = "nlaunch2";
    public static String p1name = "pos1";
    public static String p2name = "pos2";
    public static String autoblockname="autoblockname";

    public static Boolean blocked;
    public static int limit = 0;

    public static int notify;
    public static int notifyicon;

    public static int nl1;
    public static int nl2;

    public static int pos1;
    public static int pos2;

    public static ArrayList<TELRATRA_MIC_BLOCK_App> alist = new ArrayList<>();
    public static ArrayList<String> apname = new ArrayList<>();
    /**
     * name and amic grow together in filterMicApps, so entry i of name is always the label of amic
     * entry i.
     */
    public static ArrayList<String> name = new ArrayList<>();
    public static ArrayList<TELRATRA_MIC_BLOCK_App> amic = new ArrayList<>();
}
