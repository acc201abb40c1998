/*
 * Shows and edits the notification preferences: onCreate copies the saved values from the prefname
 * store into static fields of TELRATRA_MIC_BLOCK_Constant, and getData() draws the screen only
 * from those statics. Each tap handler flips one 0/1 static, updates its icon and captions, then
 * saves the new value under the matching key. The two spinners share one adapter built from
 * Constant.name and store the chosen index in pos1/pos2 and in prefs. back() returns to
 * TELRATRA_MIC_BLOCK_Setting and closes this screen.
 */
package telratra.crete.microphoneblockmicsecureguard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Constant;
import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Helper;
import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Sp;

/**
 * Notification settings screen. Each toggle mirrors a static field in TELRATRA_MIC_BLOCK_Constant
 * and persists it under prefname, so the static and the stored value must be changed together.
 */
public class TELRATRA_MIC_BLOCK_NotificationSetting extends Activity {
    /**
     * tvnl11/tvnl12 are the caption pair for the first launch toggle and tvnl21/tvnl22 for the
     * second; both the toggles and getData() rewrite them.
     */
    TextView header, tvnl11, tvnl12, tvnl21, tvnl22;
    ImageButton setting;
    /**
     * Status icons for the four toggles; each shows a different drawable depending on whether its
     * static is 0.
     */
    ImageView ivnotifys, ivnotifyicon, ivnlaunch1, ivnlaunch2;
    /**
     * Both spinners pick from the same list of app names, so the same index means the same entry
     * in either spinner.
     */
    Spinner sp1, sp2;
    /**
     * Rebuilt on every getData() call from whatever Constant.name holds at that moment.
     */
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telratra_mic_block_activity_notification_setting);

        header = findViewById(R.id.my_header_text);

        tvnl11 = findViewById(R.id.tvnlaunch11);
        tvnl12 = findViewById(R.id.tvnlaunch12);
        tvnl21 = findViewById(R.id.tvnlaunch21);
        tvnl22 = findViewById(R.id.tvnlaunch22);

        setting = findViewById(R.id.ib2);
        ivnotifys = findViewById(R.id.ivnotifys);
        ivnotifyicon = findViewById(R.id.ivnotifyicon);
        ivnlaunch1 = findViewById(R.id.ivnlaunch1);
        ivnlaunch2 = findViewById(R.id.ivnlaunch2);

        sp1 = findViewById(R.id.nlspinner1);
        sp2 = findViewById(R.id.nlspinner2);

        // Reloads these statics before getData() because getData() renders only from the statics.
        // In a fresh process Home has neither loaded them nor filled the app names.
        TELRATRA_MIC_BLOCK_Constant.blocked = TELRATRA_MIC_BLOCK_Sp.getBoolean(TELRATRA_MIC_BLOCK_NotificationSetting.this, TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.block);
        TELRATRA_MIC_BLOCK_Constant.notify = TELRATRA_MIC_BLOCK_Sp.getInt(TELRATRA_MIC_BLOCK_NotificationSetting.this, TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.notification);
        TELRATRA_MIC_BLOCK_Constant.notifyicon = TELRATRA_MIC_BLOCK_Sp.getInt(TELRATRA_MIC_BLOCK_NotificationSetting.this, TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.niconname);
        TELRATRA_MIC_BLOCK_Constant.nl1 = TELRATRA_MIC_BLOCK_Sp.getInt(TELRATRA_MIC_BLOCK_NotificationSetting.this, TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.nl1name);
        TELRATRA_MIC_BLOCK_Constant.nl2 = TELRATRA_MIC_BLOCK_Sp.getInt(TELRATRA_MIC_BLOCK_NotificationSetting.this, TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.nl2name);
        TELRATRA_MIC_BLOCK_Constant.pos1 = TELRATRA_MIC_BLOCK_Sp.getInt(TELRATRA_MIC_BLOCK_NotificationSetting.this, TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.p1name);
        TELRATRA_MIC_BLOCK_Constant.pos2 = TELRATRA_MIC_BLOCK_Sp.getInt(TELRATRA_MIC_BLOCK_NotificationSetting.this, TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.p2name);
        // Runs before getData() so the adapter built there has names to show.
        TELRATRA_MIC_BLOCK_Helper.loadAppsIfEmpty(this);

        header.setText(R.string.notificationheader);
        // The ib2 header button is not used on this screen.
        setting.setVisibility(View.GONE);
        // Must come after the reloads above, or the views would show stale or default statics.
        getData();

        sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The static and the stored index change together. The listener can also fire once
                // for the selection getData() already made, which writes back the same index.
                TELRATRA_MIC_BLOCK_Constant.pos1 = position;
                // Uses the application context rather than the activity. The key is p1name, which
                // onCreate reads back into pos1.
                TELRATRA_MIC_BLOCK_Sp.saveInt(getApplicationContext(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.p1name, position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Same as the first spinner, but with pos2 and key p2name.
                TELRATRA_MIC_BLOCK_Constant.pos2 = position;
                TELRATRA_MIC_BLOCK_Sp.saveInt(getApplicationContext(), TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.p2name, position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });


    }

    /**
     * Starts the Setting screen and then finishes this one, so the back stack does not keep this
     * screen. The transition override is applied after finish() so the screen slides out to the
     * right.
     */
    public void back(View v) {
        Intent iback = new Intent(TELRATRA_MIC_BLOCK_NotificationSetting.this,
                TELRATRA_MIC_BLOCK_Setting.class);
        startActivity(iback);
        finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    /**
     * Draws the whole screen from the statics only and reads no storage, so it shows whatever
     * onCreate or the handlers last set.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void getData() {

        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // A false blocked gives a red status bar; any true value gives the fixed hex color.
            if (TELRATRA_MIC_BLOCK_Constant.blocked == false) {
                getWindow().setStatusBarColor(Color.RED);
            } else {
                getWindow().setStatusBarColor(Color.parseColor("#8CC550"));
            }
        }

        // Notify 0 shows the done icon and any other value the close icon; notifys() writes the
        // same pairing.
        if (TELRATRA_MIC_BLOCK_Constant.notify == 0) {
            ivnotifys.setImageResource(R.drawable.done);
        } else {
            ivnotifys.setImageResource(R.drawable.close);
        }

        // Notifyicon 0 shows the mic image and any other value the lock image, the same mapping
        // notifyicon() uses.
        if (TELRATRA_MIC_BLOCK_Constant.notifyicon == 0) {
            ivnotifyicon.setImageResource(R.drawable.mic);
        } else {
            ivnotifyicon.setImageResource(R.drawable.lock);
        }

        // Nl1 0 gives the close icon with nlaunchod/nlclicke; otherwise done with
        // nlaunchoe/nlclickd. nlaunch1() must use these same pairs or a tap and a reload would
        // disagree.
        if (TELRATRA_MIC_BLOCK_Constant.nl1 == 0) {
            ivnlaunch1.setImageResource(R.drawable.close);
            tvnl11.setText(R.string.nlaunchod);
            tvnl12.setText(R.string.nlclicke);
        } else {
            ivnlaunch1.setImageResource(R.drawable.done);
            tvnl11.setText(R.string.nlaunchoe);
            tvnl12.setText(R.string.nlclickd);
        }

        // Same scheme for the second launch toggle, with nlaunchtd/nlaunchte as the first caption.
        if (TELRATRA_MIC_BLOCK_Constant.nl2 == 0) {
            ivnlaunch2.setImageResource(R.drawable.close);
            tvnl21.setText(R.string.nlaunchtd);
            tvnl22.setText(R.string.nlclicke);
        } else {
            ivnlaunch2.setImageResource(R.drawable.done);
            tvnl21.setText(R.string.nlaunchte);
            tvnl22.setText(R.string.nlclickd);
        }

        // A single adapter serves both spinners, so an item added to Constant.name appears in
        // both.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, TELRATRA_MIC_BLOCK_Constant.name);
        sp1.setAdapter(adapter);
        sp2.setAdapter(adapter);

        // Restores the saved indices; without this both spinners would open on the first entry.
        sp1.setSelection(TELRATRA_MIC_BLOCK_Constant.pos1);
        sp2.setSelection(TELRATRA_MIC_BLOCK_Constant.pos2);


    }

    /**
     * Flips notify between 0 and 1; any nonzero value counts as set and becomes 0. The static
     * changes before saveInt so the new value is written, e.g. 0 becomes 1, shows close and stores
     * 1.
     */
    public void notifys(View v) {

        if (TELRATRA_MIC_BLOCK_Constant.notify == 0) {

            ivnotifys.setImageResource(R.drawable.close);
            TELRATRA_MIC_BLOCK_Constant.notify = 1;
            TELRATRA_MIC_BLOCK_Sp.saveInt(TELRATRA_MIC_BLOCK_NotificationSetting.this, TELRATRA_MIC_BLOCK_Constant.prefname,
                    TELRATRA_MIC_BLOCK_Constant.notification, TELRATRA_MIC_BLOCK_Constant.notify);

        } else {

            ivnotifys.setImageResource(R.drawable.done);
            TELRATRA_MIC_BLOCK_Constant.notify = 0;
            TELRATRA_MIC_BLOCK_Sp.saveInt(TELRATRA_MIC_BLOCK_NotificationSetting.this, TELRATRA_MIC_BLOCK_Constant.prefname,
                    TELRATRA_MIC_BLOCK_Constant.notification, TELRATRA_MIC_BLOCK_Constant.notify);

        }


    }

    /**
     * Flips notifyicon: 0 becomes 1 with the lock image, anything else becomes 0 with the mic
     * image. The new value is saved under niconname.
     */
    public void notifyicon(View v) {

        if (TELRATRA_MIC_BLOCK_Constant.notifyicon == 0) {

            ivnotifyicon.setImageResource(R.drawable.lock);
            TELRATRA_MIC_BLOCK_Constant.notifyicon = 1;
            TELRATRA_MIC_BLOCK_Sp.saveInt(TELRATRA_MIC_BLOCK_NotificationSetting.this, TELRATRA_MIC_BLOCK_Constant.prefname,
                    TELRATRA_MIC_BLOCK_Constant.niconname, TELRATRA_MIC_BLOCK_Constant.notifyicon);

        } else {

            ivnotifyicon.setImageResource(R.drawable.mic);
            TELRATRA_MIC_BLOCK_Constant.notifyicon = 0;
            TELRATRA_MIC_BLOCK_Sp.saveInt(TELRATRA_MIC_BLOCK_NotificationSetting.this, TELRATRA_MIC_BLOCK_Constant.prefname,
                    TELRATRA_MIC_BLOCK_Constant.niconname, TELRATRA_MIC_BLOCK_Constant.notifyicon);

        }


    }

    /**
     * Toggles nl1 and redraws the same icon and caption pairs getData() uses, then saves under
     * nl1name. For example, 1 becomes 0 with close, nlaunchod and nlclicke.
     */
    public void nlaunch1(View v) {

        if (TELRATRA_MIC_BLOCK_Constant.nl1 == 0) {

            ivnlaunch1.setImageResource(R.drawable.done);
            tvnl11.setText(R.string.nlaunchoe);
            tvnl12.setText(R.string.nlclickd);
            TELRATRA_MIC_BLOCK_Constant.nl1 = 1;
            TELRATRA_MIC_BLOCK_Sp.saveInt(TELRATRA_MIC_BLOCK_NotificationSetting.this, TELRATRA_MIC_BLOCK_Constant.prefname,
                    TELRATRA_MIC_BLOCK_Constant.nl1name, TELRATRA_MIC_BLOCK_Constant.nl1);

        } else {
            ivnlaunch1.setImageResource(R.drawable.close);
            tvnl11.setText(R.string.nlaunchod);
            tvnl12.setText(R.string.nlclicke);
            TELRATRA_MIC_BLOCK_Constant.nl1 = 0;
            TELRATRA_MIC_BLOCK_Sp.saveInt(TELRATRA_MIC_BLOCK_NotificationSetting.this, TELRATRA_MIC_BLOCK_Constant.prefname,
                    TELRATRA_MIC_BLOCK_Constant.nl1name, TELRATRA_MIC_BLOCK_Constant.nl1);
        }


    }

    /**
     * Same as nlaunch1 for nl2, with captions nlaunchtd/nlaunchte, saved under nl2name.
     */
    public void nlaunch2(View v) {

        if (TELRATRA_MIC_BLOCK_Constant.nl2 == 0) {

            ivnlaunch2.setImageResource(R.drawable.done);
            tvnl21.setText(R.string.nlaunchte);
            tvnl22.setText(R.string.nlclickd);
            TELRATRA_MIC_BLOCK_Constant.nl2 = 1;
            TELRATRA_MIC_BLOCK_Sp.saveInt(TELRATRA_MIC_BLOCK_NotificationSetting.this, TELRATRA_MIC_BLOCK_Constant.prefname,
                    TELRATRA_MIC_BLOCK_Constant.nl2name, TELRATRA_MIC_BLOCK_Constant.nl2);

        } else {

            ivnlaunch2.setImageResource(R.drawable.close);
            tvnl21.setText(R.string.nlaunchtd);
            tvnl22.setText(R.string.nlclicke);
            TELRATRA_MIC_BLOCK_Constant.nl2 = 0;
            TELRATRA_MIC_BLOCK_Sp.saveInt(TELRATRA_MIC_BLOCK_NotificationSetting.this, TELRATRA_MIC_BLOCK_Constant.prefname,
                    TELRATRA_MIC_BLOCK_Constant.nl2name, TELRATRA_MIC_BLOCK_Constant.nl2);

        }

    }


}
