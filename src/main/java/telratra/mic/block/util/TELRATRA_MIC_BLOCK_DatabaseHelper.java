/*
 * Copies a bundled SQLite file from the app's assets into its databases directory when no readable
 * copy exists, then opens it read-write into the database field. The order is createDatabase, then
 * openDatabase, then query or direct use of database, as dbData and the list adapter do. close
 * releases both that handle and any handle the base helper holds.
 */
package telratra.mic.block.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TELRATRA_MIC_BLOCK_DatabaseHelper extends SQLiteOpenHelper {

    private static String DBname = "microblock.db";
    String DB_PATH = null;
    SQLiteDatabase database;
    Context mycontext;

    public TELRATRA_MIC_BLOCK_DatabaseHelper(Context context) {
        // Version 10 is given to the base helper; when a helper-opened file has a lower stored
        // version, onUpgrade runs and recopies the asset.
        super(context, DBname, null, 10);
        this.DB_PATH = context.getApplicationInfo().dataDir
                + "/" + "databases/";
        this.mycontext = context;
    }

    public void createDatabase() throws IOException {
        Boolean DBExists = checkDatabase();
        if (!DBExists) {
            // Opening through the base helper first creates the databases directory and a file
            // there, so the FileOutputStream in copyDatabase has a place to write; the copy then
            // overwrites that file.
            this.getReadableDatabase();
            try {
                this.copyDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private Boolean checkDatabase() {
        SQLiteDatabase checkDB = null;
        try {
            // Any failure to open, such as a missing file, leaves checkDB null, so false is
            // returned and the asset gets copied.
            checkDB = SQLiteDatabase.openDatabase(DB_PATH + DBname, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    private void copyDatabase() throws IOException {
        InputStream is = mycontext.getAssets().open(DBname);
        String outFileName = DB_PATH + DBname;
        OutputStream os = new FileOutputStream(outFileName);
        // The asset is copied at most 10 bytes per read; read returns -1 at end of stream, which
        // ends the loop.
        byte[] buffer = new byte[10];
        int length;
        try {
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
        } finally {
            os.close();
            is.close();
        }
    }

    /**
     * An open failure is shown as a toast and not rethrown, so callers get no exception from here.
     */
    public void openDatabase() throws SQLException {
        try {
            database = SQLiteDatabase.openDatabase(DB_PATH + DBname, null,
                    SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            TELRATRA_MIC_BLOCK_Helper.show(mycontext, e.toString());
        }
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            try {
                // Overwriting the file with the asset drops every row the list adapter inserted
                // since the last copy.
                copyDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Cursor query(Boolean distinct, String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        Log.d("DATA", table + columns);
        return database.query(distinct, table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit);
    }
}
