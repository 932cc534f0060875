/*
 * Stateless: each call takes the helper and opens the database through it.
 */
package db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import models.Model;

/**
 * Reads and writes the favourites table.
 */
public class FavoritesDao {
    public void addFavorite(Model model, DatabaseHelper database) {
        ContentValues values = new ContentValues();
        values.put("id", model.getId());
        values.put("local_path", model.getLocalPath());
        // On conflict the row is replaced, so adding a model again overwrites its stored path. A
        // null local path fails NOT NULL, and nothing is stored.
        database.getWritableDatabase().insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFavorite(int id, DatabaseHelper database) {
        // Deleting an absent id changes nothing.
        database.getWritableDatabase().delete("favorites", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns null when the model is not a favourite.
     */
    public String findLocalPath(int id, DatabaseHelper database) {
        try (Cursor cursor = database.getReadableDatabase().query("favorites", new String[]{"local_path"},
                "id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            // There is at most one row, since id is the primary key; try-with-resources closes the
            // cursor.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
