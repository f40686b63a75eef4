/*
 * Stores liturgical readings in one SQLite table through SQLiteOpenHelper, implementing
 * ReadingListener so callers can insert a reading, fetch the reading for a date, test whether any
 * row falls in a year, or empty the table. Each method that touches data opens the database itself
 * and closes it before returning, so calls share no open connection. Dates are matched with SQLite
 * strftime, so the stored date text must be in a form strftime reads, such as yyyy-MM-dd.
 */
package org.velvetra.e.dailymissal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import org.velvetra.e.dailymissal.model.Reading;

public class DBHandler extends SQLiteOpenHelper implements ReadingListener {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "MissalDatabase.db";
    private static final String TABLE_NAME = "reading_table";
    private static final String KEY_ID = "_id";
    private static final String KEY_SEASON = "season";
    private static final String KEY_WEEK = "week";
    private static final String KEY_WEEK_DAY = "week_day";
    private static final String KEY_DATE = "date";

    /**
     * Column order here fixes the cursor indexes used in getCurrentReading: 0 id, 1 season, 2
     * week, 3 week_day, 4 date. _id is an INTEGER PRIMARY KEY, so SQLite fills it in when
     * addReading leaves it out.
     */
    String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + KEY_ID
            + " INTEGER PRIMARY KEY," + KEY_SEASON + " TEXT,"
            + KEY_WEEK + " INTEGER," + KEY_WEEK_DAY + " TEXT,"
            + KEY_DATE + " DATE)";
    String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public DBHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create the database table
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Delete the table if it exists and creates a new one
        db.execSQL(DROP_TABLE);
        // A DB_VERSION change therefore discards every stored reading instead of migrating it.
        onCreate(db);
    }

    @Override
    public void addReading(Reading reading) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Any exception while building or inserting the row is only logged, so the caller gets no
        // sign that nothing was stored.
        try {
            ContentValues values = new ContentValues();
            Log.d("inserted", "the value is " + reading.getSeason());
            values.put(KEY_SEASON, reading.getSeason());
            values.put(KEY_WEEK, reading.getWeek());
            values.put(KEY_WEEK_DAY, reading.getWeekday());
            values.put(KEY_DATE, reading.getDate());
            db.insert(TABLE_NAME, null, values);
            db.close();
        } catch (Exception e) {
            Log.d("problem","" +e);
        }
    }

    @Override
    public ArrayList<Reading> getAllReadings() {
        return null;
    }

    @Override
    public Reading getCurrentReading(String date) {
        SQLiteDatabase db = this.getReadableDatabase();
        Reading currentReading = null;
        try {
            // The date argument is bound to the placeholder and compared with the stored date
            // rewritten as yyyy-MM-dd, so it must use that exact form with two-digit month and
            // day; stored dates strftime can't read give NULL and never match.
            String QUERY = "SELECT * FROM reading_table where strftime('%Y-%m-%d',date) = ?";
            Log.d("query", " the query is " + QUERY);
            Cursor cursor = db.rawQuery(QUERY, new String[]{date});
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row is read. With no match, null is returned.
                currentReading = new Reading();
                // Indexes follow the CREATE_TABLE column order; index 0, the id, is not copied
                // into the Reading.
                currentReading.setSeason(cursor.getString(1));
                Log.d("season","the season is " + cursor.getString(1));
                currentReading.setWeek(cursor.getInt(2));
                currentReading.setWeekday(cursor.getString(3));
                currentReading.setDate(cursor.getString(4));
            }
            if (cursor != null)
                cursor.close();
            db.close();
        }catch (Exception e){
            // On an error the method still returns whatever was built, which is null if the
            // failure came before a row was read.
            Log.d("database error", ""+e);
        }
        return currentReading;
    }

    @Override
    public boolean checkYear(String year) {
        SQLiteDatabase db = this.getReadableDatabase();
        // year must be the four-digit year as text; LIMIT 1 stops at the first hit, and
        // moveToFirst is true only when such a row exists.
        Cursor cursor = db.rawQuery("SELECT 1 FROM reading_table where strftime('%Y',date) = ? LIMIT 1",
                new String[]{year});
        boolean stored = cursor.moveToFirst();
        cursor.close();
        db.close();
        return stored;
    }

    @Override
    public void clear() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where-clause deletes every row but keeps the table.
        db.delete(TABLE_NAME, null, null);
        db.close();
    }

}
