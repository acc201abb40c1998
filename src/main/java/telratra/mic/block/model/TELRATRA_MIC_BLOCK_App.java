/*
 * Carries one installed app's label, package name, icon and requested permission names between the
 * code that reads apps and the lists that show them, with a getter and setter per field. Nothing
 * is validated, and the permissions array is kept and returned as given, not copied.
 */
package telratra.mic.block.model;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the lists show it: its label, package name, icon and requested permissions.
 */
public class TELRATRA_MIC_BLOCK_App {
    String appname, pname;
    Drawable icon;
    String[] permissions;

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }
}
