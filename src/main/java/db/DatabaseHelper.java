/*
 * Opens favorites.db at version 1; SQLiteOpenHelper runs onCreate the first time the file is
 * opened.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The favourites table: a model's id and the file name of its local copy.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "favorites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With id as the primary key, there is one row per model; local_path must be set.
        db.execSQL("CREATE TABLE favorites (id INTEGER PRIMARY KEY, local_path TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
