package telratra.mic.block.model;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the lists show it: its label, package name, icon and requested permissions.
 */
public class TELRATRA_MIC_BLOCK_App {
    String appname, pname;
    /**
     * The app's icon. It is a Drawable, kept under the name "bitmap".
     */
    Drawable bitmap;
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

    public Drawable getBitmap() {
        return bitmap;
    }

    public void setBitmap(Drawable bitmap) {
        this.bitmap = bitmap;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }
}
