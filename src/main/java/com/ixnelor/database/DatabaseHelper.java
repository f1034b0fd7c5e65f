/*
 * Stores playlists (listas), favorite stream ids per list (favoritos) and stream rows in one
 * SQLite file through a single shared helper. getInstance creates the helper, opens the writable
 * database and keeps it in the database field, which every query method uses, so getInstance must
 * run before any other call. A list counts as primary when its lista_primaria column is 1.
 */
package com.ixnelor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Null until getInstance opens it; every query and update method dereferences it directly.
     */
    public SQLiteDatabase database;
    /**
     * Created lazily by the first getInstance call and reused after that.
     */
    public static DatabaseHelper instance = null;

    /**
     * listas and favoritos have no IF NOT EXISTS, so only onCreate may run these statements, on a
     * new database file.
     */
    String createListasSql = "CREATE TABLE `listas` ( `lista_id` INTEGER PRIMARY KEY AUTOINCREMENT, `lista_nombre` TEXT NOT NULL, `lista_url` TEXT NOT NULL, `lista_primaria` INTEGER NOT NULL )";
    String createFavoritosSql = "CREATE TABLE `favoritos` ( `favorito_id` INTEGER PRIMARY KEY AUTOINCREMENT, `stream_id` TEXT NOT NULL, `lista_id` INTEGER NOT NULL )";
    /**
     * IF NOT EXISTS lets this statement run both in onCreate and again on each first getInstance
     * without failing.
     */
    String createStreamsSql = "CREATE TABLE IF NOT EXISTS `streams` ( `stream_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `stream_nombre` INTEGER NOT NULL, `stream_nombre_2` INTEGER NOT NULL, `stream_nombre_3` INTEGER NOT NULL, `stream_programa` INTEGER NOT NULL, `stream_sinopsis` INTEGER NOT NULL )";

    /**
     * The schema version is fixed at 1, and the constructor is private so callers go through
     * getInstance.
     */
    private DatabaseHelper(Context c, String name) {
        super(c, name, null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(createListasSql);
        db.execSQL(createFavoritosSql);
        db.execSQL(createStreamsSql);
    }

    /**
     * The version never rises above 1, so this is not called; a higher version with this empty
     * body would leave the schema unchanged.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context, "db.db");
            instance.database = instance.getWritableDatabase();
            // onCreate runs only when the file is new, so repeating this statement makes sure the
            // streams table also exists in a file that was already there.
            instance.database.execSQL(instance.createStreamsSql);
        }
        return instance;
    }

    /**
     * stream_nombre_3 and stream_sinopsis receive empty strings to satisfy their NOT NULL
     * constraints; the result of insert is not checked.
     */
    public final boolean insertStream(String name, String alternateName, String program) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("stream_nombre", name);
        contentValues.put("stream_nombre_2", alternateName);
        contentValues.put("stream_nombre_3", "");
        contentValues.put("stream_programa", program);
        contentValues.put("stream_sinopsis", "");
        database.insert("streams", null, contentValues);
        return true;
    }

    /**
     * Returns stream ids as strings in cursor order, or an empty list when the list has no
     * favorites.
     */
    public final ArrayList<String> getFavoriteStreamIds(String listId) {
        ArrayList<String> ids = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT stream_id FROM favoritos WHERE lista_id=? ", new String[] {listId});
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    /**
     * COUNT(*) yields one row; the 0 fallback covers only a cursor that has no rows.
     */
    public final int countLists() {
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM listas ", null);
        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        }
        cursor.close();
        return 0;
    }

    /**
     * Returns the id of the first list with this URL, or null when no list matches.
     */
    public final String findListIdByUrl(String url) {
        Cursor cursor = database.rawQuery("SELECT lista_id FROM listas WHERE lista_url=? ", new String[] {url});
        if (cursor.moveToFirst()) {
            String listId = cursor.getString(0);
            cursor.close();
            return listId;
        }
        cursor.close();
        return null;
    }

    /**
     * The flag is first cleared on every row and then set on the one row, so at most one list is
     * primary. For example, with list 1 primary, setPrimaryList("2") sets both rows to 0 and then
     * row 2 to 1. Swapping the two updates would clear the new primary, and an unknown id leaves
     * no primary list.
     */
    public final void setPrimaryList(String listId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("lista_primaria", "0");
        database.update("listas", contentValues, null, null);
        contentValues.clear();
        contentValues.put("lista_primaria", "1");
        database.update("listas", contentValues, "lista_id=?", new String[] {listId});
    }

    /**
     * Returns the first primary list's URL, or an empty string instead of null when no list is
     * primary.
     */
    public final String getPrimaryListUrl() {
        Cursor cursor = database.rawQuery("SELECT lista_url FROM listas WHERE lista_primaria=? ", new String[] {"1"});
        if (cursor.moveToFirst()) {
            String url = cursor.getString(0);
            cursor.close();
            return url;
        }
        cursor.close();
        return "";
    }
}
