/*
 * Robolectric tests of the allowed-apps list, opened from Home with the block on or off. The list
 * must show only installed apps requesting RECORD_AUDIO, enable its boxes only while the block is
 * on, keep checked boxes in the table read by TELRATRA_MIC_BLOCK_Helper.dbData, and return to Home
 * on back.
 */
package telratra.crete.microphoneblockmicsecureguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telratra.crete.microphoneblockmicsecureguard.Phone.app;
import static telratra.crete.microphoneblockmicsecureguard.Phone.tap;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Constant;
import telratra.mic.block.util.TELRATRA_MIC_BLOCK_Helper;

@RunWith(RobolectricTestRunner.class)
public class ListAppMicTest {

    /** Opens the allowed-apps list from Home, after tapping Home's block toggle if asked. */
    private static TELRATRA_MIC_BLOCK_ListAppMic open(boolean toggle) throws Exception {
        TELRATRA_MIC_BLOCK_Home home = Phone.home();
        if (toggle) {
            home.findViewById(R.id.ivonoff).performClick();
        }
        tap(home, R.string.allowed_apps);
        TELRATRA_MIC_BLOCK_ListAppMic list = Phone.next(home);
        // populateItems lays out the rows so row() can reach them with getChildAt.
        shadowOf((ListView) list.findViewById(R.id.listapp)).populateItems();
        return list;
    }

    private static View row(TELRATRA_MIC_BLOCK_ListAppMic list, int position) {
        return ((ListView) list.findViewById(R.id.listapp)).getChildAt(position);
    }

    @Test
    public void listShowsTheAppsThatUseTheMicrophone() throws Exception {
        Phone.installApps();
        TELRATRA_MIC_BLOCK_ListAppMic list = open(false);
        // Notes lacks RECORD_AUDIO, so only two of the three installed apps are listed.
        assertEquals(2, ((ListView) list.findViewById(R.id.listapp)).getCount());
        // Calls comes before Recorder although Recorder was installed first.
        String[][] apps = {{"Calls", "com.example.calls"}, {"Recorder", "com.example.recorder"}};
        for (int i = 0; i < apps.length; i++) {
            View row = row(list, i);
            assertEquals(apps[i][0], ((TextView) row.findViewById(R.id.tvtitle)).getText().toString());
            assertEquals(apps[i][1], ((TextView) row.findViewById(R.id.tvpackagename)).getText().toString());
            assertEquals(Color.BLUE, ((ColorDrawable) ((ImageView) row.findViewById(R.id.ivapp)).getDrawable()).getColor());
            assertFalse("unblocked: boxes are disabled", row.findViewById(R.id.Switch).isEnabled());
        }
        // The block is turned on from another Home; this list only enables its boxes after its
        // adapter is told the data changed and the rows are laid out again.
        Phone.home().findViewById(R.id.ivonoff).performClick();
        ListView shown = list.findViewById(R.id.listapp);
        ((BaseAdapter) shown.getAdapter()).notifyDataSetChanged();
        shadowOf(shown).populateItems();
        assertTrue(row(list, 0).findViewById(R.id.Switch).isEnabled());
        assertNotEquals(Typeface.DEFAULT, ((TextView) list.findViewById(R.id.tvheader)).getTypeface());
        assertNotEquals(Typeface.DEFAULT, ((TextView) list.findViewById(R.id.tvlistfix)).getTypeface());
        assertTrue(list.findViewById(R.id.tvlistfix2).isShown());
        // The tvlistfix2 note and red status bar still reflect the block being off when this list
        // was created.
        assertEquals(Color.RED, list.getWindow().getStatusBarColor());

        tap(list, R.string.back);
        // Both the back entry and the system back press lead to Home.
        assertTrue(Phone.next(list) instanceof TELRATRA_MIC_BLOCK_Home);
        list = open(true);
        list.onBackPressed();
        assertTrue(Phone.next(list) instanceof TELRATRA_MIC_BLOCK_Home);
        // With the static lists and blocked cleared, a list opened directly, not from Home, still
        // finds both apps.
        TELRATRA_MIC_BLOCK_Constant.alist.clear();
        TELRATRA_MIC_BLOCK_Constant.amic.clear();
        TELRATRA_MIC_BLOCK_Constant.blocked = null;
        assertEquals(2, Robolectric.buildActivity(TELRATRA_MIC_BLOCK_ListAppMic.class).setup().get().<ListView>findViewById(R.id.listapp).getCount());
    }

    @Test
    public void checkedBoxesAreKeptInTheAppTable() throws Exception {
        Phone.installApps();
        TELRATRA_MIC_BLOCK_ListAppMic list = open(true);
        // Opened with the block on, the note is hidden and the status bar takes the other color.
        assertEquals(View.GONE, list.findViewById(R.id.tvlistfix2).getVisibility());
        assertEquals(Color.parseColor("#8CC550"), list.getWindow().getStatusBarColor());
        CheckBox calls = row(list, 0).findViewById(R.id.Switch), recorder = row(list, 1).findViewById(R.id.Switch);
        assertTrue(calls.isEnabled());
        calls.performClick();
        recorder.performClick();
        // Checking both boxes stores both packages in list order.
        assertEquals(Arrays.asList("com.example.calls", "com.example.recorder"), TELRATRA_MIC_BLOCK_Helper.dbData(app()));

        list = open(false);
        calls = row(list, 0).findViewById(R.id.Switch);
        // A reopened list restores both checks, and unchecking Calls removes only it from the
        // table.
        assertTrue(calls.isChecked() && calls.isEnabled());
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.Switch)).isChecked());
        calls.performClick();
        assertEquals(Collections.singletonList("com.example.recorder"), TELRATRA_MIC_BLOCK_Helper.dbData(app()));
        // A list opened afterwards shows Calls unchecked.
        assertFalse(((CheckBox) row(open(false), 0).findViewById(R.id.Switch)).isChecked());
    }
}
