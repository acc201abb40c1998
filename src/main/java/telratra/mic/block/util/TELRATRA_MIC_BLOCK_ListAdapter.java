/*
 * Shows each microphone app from amic as a row with a check box that reflects and edits whether
 * its package is stored in the "app" table. The constructor copies and opens the database once and
 * keeps that handle for the check box listeners' inserts and deletes. getView re-reads the stored
 * packages through dbData for each row, so the boxes match the table.
 */
package telratra.mic.block.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import telratra.crete.microphoneblockmicsecureguard.R;

public class TELRATRA_MIC_BLOCK_ListAdapter extends BaseAdapter {

    Context context;
    final String font = "Montserrat-Light.otf";
    TELRATRA_MIC_BLOCK_DatabaseHelper dbhelper;
    Typeface tf;
    ArrayList<String> al;

    class MyViewHolder {

        TextView tvname, tvpackage;
        ImageView iv;
        CheckBox c;

        MyViewHolder(View v) {
            tvname = v.findViewById(R.id.tvtitle);
            tvpackage = v.findViewById(R.id.tvpackagename);
            iv = v.findViewById(R.id.ivapp);
            c = v.findViewById(R.id.Switch);
        }
    }

    public TELRATRA_MIC_BLOCK_ListAdapter(Context con) {
        this.context = con;
        this.dbhelper = new TELRATRA_MIC_BLOCK_DatabaseHelper(con);
        try {
            this.dbhelper.createDatabase();
        } catch (IOException e) {
            TELRATRA_MIC_BLOCK_Helper.show(con, e.toString());
        }
        // This handle stays open for the listeners below; nothing in the adapter closes it.
        this.dbhelper.openDatabase();
        this.tf = Typeface.createFromAsset(context.getAssets(), font);
    }

    @Override
    public int getCount() {
        return TELRATRA_MIC_BLOCK_Constant.amic.size();
    }

    @Override
    public Object getItem(int position) {
        return TELRATRA_MIC_BLOCK_Constant.amic.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Together with getItemViewType returning the position, each row gets its own view type,
        // so a recycled view only returns to the row that used it. With 5 apps there are 5 types
        // and row 3 reuses only a view first built for row 3; with no apps the base count is kept.
        return getCount() > 0 ? getCount() : super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reloaded on every call, so a box drawn after a listener change shows the table as it is
        // now.
        al = TELRATRA_MIC_BLOCK_Helper.dbData(context);
        View v = convertView;
        MyViewHolder holder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.telratra_mic_block_listitem_new, parent, false);
            holder = new MyViewHolder(v);
            v.setTag(holder);
        } else
            holder = (MyViewHolder) v.getTag();
        holder.tvname.setTypeface(tf);
        holder.tvpackage.setTypeface(tf);
        holder.tvname.setText(TELRATRA_MIC_BLOCK_Constant.amic.get(position).getAppname());
        holder.tvpackage.setText(TELRATRA_MIC_BLOCK_Constant.amic.get(position).getPname());
        holder.iv.setImageDrawable(TELRATRA_MIC_BLOCK_Constant.amic.get(position).getIcon());

        // The box is checked exactly when the package is in the table; either way the state is set
        // explicitly, so a recycled view keeps no stale value.
        if (al.contains(TELRATRA_MIC_BLOCK_Constant.amic.get(position).getPname())) {
            holder.c.setChecked(true);
        } else holder.c.setChecked(false);

        // Reads the "blocked" key from the "abc" preferences file. An unset key reads as false,
        // which disables the box; a true one enables it again on a recycled row.
        if (!TELRATRA_MIC_BLOCK_Sp.getBoolean(context, "abc", TELRATRA_MIC_BLOCK_Constant.block)) {
            holder.c.setEnabled(false);
        } else holder.c.setEnabled(true);
        final ContentValues cv = new ContentValues();
        cv.put("package", TELRATRA_MIC_BLOCK_Constant.amic.get(position).getPname());
        // position and cv are fixed for this call; checking inserts a row holding the package, and
        // unchecking deletes every row with that package name.
        holder.c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dbhelper.database.insert("app", null, cv);
                } else {
                    dbhelper.database.delete("app", "package = ?", new String[]{TELRATRA_MIC_BLOCK_Constant.amic.get(position).getPname()});
                }
            }
        });

        return v;
    }
}
