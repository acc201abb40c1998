/*
 * Main settings screen: onCreate reloads the blocked and notify statics from prefname and then
 * calls getData(), which sets the status bar color, the notification icon and the auto-block
 * label. Tap handlers open the notification settings, the app list or Home, and each one finishes
 * this activity. autoblock() cycles a stored index from 0 to 4, using the string resource ids that
 * getData() puts into min5–min20.
 */
package telratra.crete.microphoneblockmicsecureguard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Constant;
import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Sp;

public class TELRATRA_MIC_BLOCK_Setting extends Activity {

    /**
     * String resource ids for the auto-block label, set in getData(); autoblock() depends on
     * onCreate having called getData() first.
     */
    int min5, min10, min15, min20;

    TextView header, tvautoblock;
    ImageButton setting;
    ImageView ivnotify, ivautoblock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telratra_mic_block_activity_setting);
        // Keeps the display awake while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        header = findViewById(R.id.my_header_text);
        tvautoblock = findViewById(R.id.tvautoblock);
        setting = findViewById(R.id.ib2);
        ivnotify = findViewById(R.id.ivnotify);
        ivautoblock = findViewById(R.id.ivautoblock);

        header.setText(R.string.title_activity_setting);


        setting.setVisibility(View.GONE);

        // getData() renders from these statics, which Home has not loaded in a fresh process.
        TELRATRA_MIC_BLOCK_Constant.blocked = TELRATRA_MIC_BLOCK_Sp.getBoolean(TELRATRA_MIC_BLOCK_Setting.this, TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.block);
        TELRATRA_MIC_BLOCK_Constant.notify = TELRATRA_MIC_BLOCK_Sp.getInt(TELRATRA_MIC_BLOCK_Setting.this, TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.notification);
        getData();

    }


    public void back(View v) {
        Intent iback = new Intent(TELRATRA_MIC_BLOCK_Setting.this,
                TELRATRA_MIC_BLOCK_Home.class);
        startActivity(iback);
        finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    /**
     * Draws status bar color, notification icon and auto-block label; the label comes from the
     * "abc" preference file, not prefname.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void getData() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (TELRATRA_MIC_BLOCK_Constant.blocked == false) {
                getWindow().setStatusBarColor(Color.RED);
            } else {
                getWindow().setStatusBarColor(Color.parseColor("#8CC550"));
            }
        }

        // Notify 0 shows done and anything else close, the same mapping the notification settings
        // screen uses.
        if (TELRATRA_MIC_BLOCK_Constant.notify == 0) {


            ivnotify.setImageResource(R.drawable.done);

        } else {

            ivnotify.setImageResource(R.drawable.close);


        }

        min5 = R.string.f;
        min10 = R.string.ten;
        min15 = R.string.fif;
        min20 = R.string.twen;
        // 0 shows the image and hides the text, and 1 shows the text with min5. Cases 2–4 change
        // only the text and keep whatever visibility is set. Values outside 0–4 leave the views as
        // laid out.
        switch (TELRATRA_MIC_BLOCK_Sp.getInt(TELRATRA_MIC_BLOCK_Setting.this, "abc", TELRATRA_MIC_BLOCK_Constant.autoblockname)) {
            case 0:
                tvautoblock.setVisibility(View.GONE);
                ivautoblock.setVisibility(View.VISIBLE);
                break;
            case 1:
                ivautoblock.setVisibility(View.GONE);
                tvautoblock.setVisibility(View.VISIBLE);
                tvautoblock.setText(min5);
                break;
            case 2:
                tvautoblock.setText(min10);

                break;
            case 3:
                tvautoblock.setText(min15);

                break;
            case 4:
                tvautoblock.setText(min20);

                break;
        }


    }

    public void notifysetting(View v) {

        Intent iback = new Intent(TELRATRA_MIC_BLOCK_Setting.this,
                TELRATRA_MIC_BLOCK_NotificationSetting.class);
        startActivity(iback);
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);

    }

    /**
     * Reads the index from prefname, shows the label for it, copies it to "abc", then stores the
     * next index in prefname. For example, with 2 stored it shows min10, "abc" gets 2 and prefname
     * gets 3.
     */
    public void autoblock(View v) {

        int auto = TELRATRA_MIC_BLOCK_Sp.getInt(TELRATRA_MIC_BLOCK_Setting.this,
                TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.autoblockname);
        switch (auto) {
            case 0:
                tvautoblock.setVisibility(View.GONE);
                ivautoblock.setVisibility(View.VISIBLE);
                break;
            case 1:
                ivautoblock.setVisibility(View.GONE);
                tvautoblock.setVisibility(View.VISIBLE);
                tvautoblock.setText(min5);
                break;
            case 2:
                tvautoblock.setText(min10);
                break;
            case 3:
                tvautoblock.setText(min15);
                break;
            case 4:
                tvautoblock.setText(min20);
                break;
            default:
                break;

        }
        // The current index goes to "abc", which getData() reads on the next visit, so the label
        // there matches what this tap displayed.
        TELRATRA_MIC_BLOCK_Sp.saveInt(TELRATRA_MIC_BLOCK_Setting.this, "abc", TELRATRA_MIC_BLOCK_Constant.autoblockname, auto);
        // Wraps after the last option: 4 (or any larger value) becomes 0, so taps go 0→1→2→3→4→0.
        if (auto >= 4) {
            auto = 0;
        } else {
            ++auto;
        }
        TELRATRA_MIC_BLOCK_Sp.saveInt(TELRATRA_MIC_BLOCK_Setting.this,
                TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.autoblockname, auto);
    }


    /**
     * Opens the app list screen, finishes this one and slides in from the right.
     */
    public void appmic(View v) {
        startActivity(new Intent(TELRATRA_MIC_BLOCK_Setting.this,
                TELRATRA_MIC_BLOCK_ListAppMic.class));
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);

    }


}
