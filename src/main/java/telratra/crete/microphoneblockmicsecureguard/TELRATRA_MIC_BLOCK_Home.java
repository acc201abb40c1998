/*
 * Main screen: it shows and toggles the microphone block state and the notification setting, opens
 * the app list, settings, privacy, rate and share actions, and asks for usage access. onCreate
 * loads the block flag and notification mode from storage into static fields of
 * TELRATRA_MIC_BLOCK_Constant, starts the block service, draws the state with getData and fills
 * the shared app list. block() and notification() toggle those static fields and persist them at
 * once. The usage-access dialog repeats through onActivityResult until access is granted or the
 * user denies it, which closes the screen.
 */
package telratra.crete.microphoneblockmicsecureguard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import telratra.mic.block.service.TELRATRA_MIC_BLOCK_ServiceBlock;
import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Constant;
import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Helper;
import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Sp;

public class TELRATRA_MIC_BLOCK_Home extends Activity {

    ImageView iv, ivn, ivmore;
    Context context;
    TextView tvactive, tvname;
    /**
     * Mirror of the block flag in the "abc" store; that copy keeps the user's choice while the
     * alarm activities clear and restore only the prefname copy.
     */
    Boolean abcBlocked = false;
    final String font = "Montserrat-Light.otf";
    LinearLayout lmenu;
    /**
     * 1 while the overflow menu is open; actions that close it first check this.
     */
    int menu = 0;
    Typeface tf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telratra_mic_block_activity_home_new);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        iv = findViewById(R.id.ivonoff);
        ivn = findViewById(R.id.ivn);
        tvactive = findViewById(R.id.tvactive);
        ivmore = findViewById(R.id.ivmore);
        lmenu = findViewById(R.id.lmenu);
        tvname = findViewById(R.id.tvname);

        tf = Typeface.createFromAsset(getAssets(), font);

        tvactive.setTypeface(tf);
        tvname.setTypeface(tf);

        // Both static fields must be loaded before getData below, which draws the screen from
        // them.
        TELRATRA_MIC_BLOCK_Constant.blocked = TELRATRA_MIC_BLOCK_Sp.getBoolean(this, TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.block);
        abcBlocked = TELRATRA_MIC_BLOCK_Sp.getBoolean(this, "abc", TELRATRA_MIC_BLOCK_Constant.block);
        TELRATRA_MIC_BLOCK_Constant.notify = TELRATRA_MIC_BLOCK_Sp.getInt(this, TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.notification);
        startService(new Intent(TELRATRA_MIC_BLOCK_Home.this, TELRATRA_MIC_BLOCK_ServiceBlock.class));
        getData();
        // Fills the shared app list in this process; the alarm activities and ListAppMic only call
        // loadAppsIfEmpty and rely on it being filled here otherwise.
        TELRATRA_MIC_BLOCK_Helper.loadApps(this);
        TELRATRA_MIC_BLOCK_Helper.filterMicApps(this);

        // On versions before KitKat no usage-access check or dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!hasPermission()) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.telratra_mic_block_dialog_layout, null);
                final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
                dialog.setContentView(dialogView);
                ImageView ok = dialogView.findViewById(R.id.ivallow);
                ImageView cancel = dialogView.findViewById(R.id.ivdeny);
                TextView tvalert = dialogView.findViewById(R.id.tvalert);
                tvalert.setText(R.string.permission);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 8 is the one onActivityResult checks to ask again if access
                        // is still missing.
                        startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 8);
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Denying usage access closes Home.
                        finish();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Swaps the more button for the menu panel; close() reverses this.
     */
    public void menu(View v) {
        menu = 1;
        ivmore.setVisibility(View.GONE);
        lmenu.setVisibility(View.VISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void block(View v) {
        if (menu == 1) {
            close(null);
        }
        if (TELRATRA_MIC_BLOCK_Constant.blocked) {
            iv.setImageResource(R.drawable.unlocked);
            tvactive.setText(R.string.unblock);
            TELRATRA_MIC_BLOCK_Constant.blocked = false;
            abcBlocked = false;
            TELRATRA_MIC_BLOCK_Sp.saveBoolean(this, TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.block, TELRATRA_MIC_BLOCK_Constant.blocked);
            TELRATRA_MIC_BLOCK_Sp.saveBoolean(this, "abc", TELRATRA_MIC_BLOCK_Constant.block, abcBlocked);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.RED);
            }
        } else {
            iv.setImageResource(R.drawable.locked);
            tvactive.setText(R.string.block);
            TELRATRA_MIC_BLOCK_Constant.blocked = true;
            abcBlocked = true;
            TELRATRA_MIC_BLOCK_Sp.saveBoolean(this, TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.block, TELRATRA_MIC_BLOCK_Constant.blocked);
            TELRATRA_MIC_BLOCK_Sp.saveBoolean(this, "abc", TELRATRA_MIC_BLOCK_Constant.block, abcBlocked);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor("#8CC550"));
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void getData() {
        if (TELRATRA_MIC_BLOCK_Constant.blocked) {
            tvactive.setText(R.string.block);
            iv.setImageResource(R.drawable.locked);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor("#8CC550"));
            }
        } else {
            tvactive.setText(R.string.unblock);
            iv.setImageResource(R.drawable.unlocked);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.RED);
            }

        }

        if (TELRATRA_MIC_BLOCK_Constant.notify == 0) {
            ivn.setImageResource(R.drawable.notification_unpressed);
        } else {
            ivn.setImageResource(R.drawable.notification_pressed);
        }
        // The four texts are reset to their defaults only when neither alarm activity has a
        // countdown pending, so a running countdown keeps its "done" and "dtwo" texts.
        if (TELRATRA_MIC_BLOCK_AlarmActivity.text == 0 && TELRATRA_MIC_BLOCK_AlarmActivity2.text == 0) {
            TELRATRA_MIC_BLOCK_Sp.saveString(context, "abc", "eone", getString(R.string.eone));
            TELRATRA_MIC_BLOCK_Sp.saveString(context, "abc", "etwo", getString(R.string.etwo));
            TELRATRA_MIC_BLOCK_Sp.saveString(context, "abc", "done", getString(R.string.done));
            TELRATRA_MIC_BLOCK_Sp.saveString(context, "abc", "dtwo", getString(R.string.dtwo));
        }
    }

    /**
     * Flips notify between 0 and 1 and saves it under the notification key in the prefname store.
     */
    public void notification(View v) {
        if (menu == 1) {
            close(null);
        }

        if (TELRATRA_MIC_BLOCK_Constant.notify == 0) {
            ivn.setImageResource(R.drawable.notification_pressed);
            TELRATRA_MIC_BLOCK_Constant.notify = 1;
            TELRATRA_MIC_BLOCK_Sp.saveInt(this, TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.notification, TELRATRA_MIC_BLOCK_Constant.notify);
        } else {
            ivn.setImageResource(R.drawable.notification_unpressed);
            TELRATRA_MIC_BLOCK_Constant.notify = 0;
            TELRATRA_MIC_BLOCK_Sp.saveInt(this, TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.notification, TELRATRA_MIC_BLOCK_Constant.notify);
        }
    }

    /**
     * rate, share and privacy run their action and then hide the menu, whether or not it was open.
     */
    public void rate(View v) {
        TELRATRA_MIC_BLOCK_Helper.rate(context);
        close(null);
    }

    public void share(View v) {
        TELRATRA_MIC_BLOCK_Helper.share(context);
        close(null);
    }

    public void privacy(View v) {
        startActivity(new Intent(context, TELRATRA_MIC_BLOCK_PrivacyPolicy.class));
        close(null);
    }

    public void close(View v) {
        lmenu.setVisibility(View.GONE);
        ivmore.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8) {
            if (!hasPermission()) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.telratra_mic_block_dialog_layout, null);
                final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
                dialog.setContentView(dialogView);
                ImageView ok = dialogView.findViewById(R.id.ivallow);
                ImageView cancel = dialogView.findViewById(R.id.ivdeny);
                TextView tvalert = dialogView.findViewById(R.id.tvalert);
                tvalert.setText(R.string.permission);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 8);
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean hasPermission() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = AppOpsManager.MODE_ALLOWED;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName());
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * appmic and setting finish Home after starting the next screen; those screens start a new
     * Home to come back.
     */
    public void appmic(View v) {
        if (menu == 1) {
            close(null);
        }
        startActivity(new Intent(this, TELRATRA_MIC_BLOCK_ListAppMic.class));
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    public void setting(View v) {
        if (menu == 1) {
            close(null);
        }
        startActivity(new Intent(this, TELRATRA_MIC_BLOCK_Setting.class));
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishAffinity();
    }
}
