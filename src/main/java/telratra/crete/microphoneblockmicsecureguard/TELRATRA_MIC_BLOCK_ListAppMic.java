/*
 * Shows the installed apps through a ListView backed by TELRATRA_MIC_BLOCK_ListAdapter, with a
 * header and two fixed texts, and colours the status bar by the block state. onCreate reloads the
 * block flag and fills the shared app list when it is empty before building the adapter, because
 * this screen can be opened in a process where Home has not run. getData then reads the reloaded
 * static flag. Both back paths replace this screen with a new Home.
 */
package telratra.crete.microphoneblockmicsecureguard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Constant;
import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Helper;
import telratra.mic.block.util.TELRATRA_MIC_BLOCK_ListAdapter;
import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Sp;

/**
 * Lists the apps through TELRATRA_MIC_BLOCK_ListAdapter. Back always returns to a new Home.
 */
public class TELRATRA_MIC_BLOCK_ListAppMic extends Activity {

    ListView lv;
    Context context;
    /**
     * Both fonts are loaded from assets by these file names in onCreate, so renaming an asset
     * breaks the header and fixed texts.
     */
    final String fontm = "Montserrat-Light.otf", fontr = "Roboto-Regular.ttf";
    Typeface tfm, tfr;
    TextView tvfix1, tvfix2, header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telratra_mic_block_activity_list_app_mic_new);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        header = findViewById(R.id.tvheader);
        tvfix1 = findViewById(R.id.tvlistfix);
        tvfix2 = findViewById(R.id.tvlistfix2);
        lv = findViewById(R.id.listapp);
        tfm = Typeface.createFromAsset(getAssets(), fontm);
        tfr = Typeface.createFromAsset(getAssets(), fontr);
        header.setTypeface(tfm);
        tvfix1.setTypeface(tfr);
        tvfix2.setTypeface(tfr);
        // Removes the list dividers and their spacing.
        lv.setDivider(null);
        lv.setDividerHeight(0);
        // In a fresh process Home has neither loaded the block flag nor filled the app list.
        TELRATRA_MIC_BLOCK_Constant.blocked = TELRATRA_MIC_BLOCK_Sp.getBoolean(this, TELRATRA_MIC_BLOCK_Constant.prefname, TELRATRA_MIC_BLOCK_Constant.block);
        TELRATRA_MIC_BLOCK_Helper.loadAppsIfEmpty(this);
        // The adapter is built only after the shared list has been filled on the line above.
        TELRATRA_MIC_BLOCK_ListAdapter listAdapter = new TELRATRA_MIC_BLOCK_ListAdapter(this);
        lv.setAdapter(listAdapter);
        // Must run after the block flag is reloaded above, since it reads only that static field.
        getData();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void getData() {
        // Reads the static flag loaded in onCreate. tvfix2 is shown only while unblocked.
        if (TELRATRA_MIC_BLOCK_Constant.blocked) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor("#8CC550"));
            }
            tvfix2.setVisibility(View.GONE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.RED);
            }
            tvfix2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same result as onBackPressed: a fresh Home, then this screen finishes, with left-moving
     * animations that reverse Home's enter_from_right.
     */
    public void back(View v) {
        startActivity(new Intent(this, TELRATRA_MIC_BLOCK_Home.class));
        finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, TELRATRA_MIC_BLOCK_Home.class));
        finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
}
