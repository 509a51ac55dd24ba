/*
 * Stores browsing history and bookmarks in two tables of browse.db, and tags every row with a
 * folder id. Writes go through the insert methods, which share one row builder. Reads go through
 * one query that filters by folder and returns the newest rows first. The single instance is kept
 * in a static field, so getInstance returns null until initialize has run, and each later call to
 * initialize replaces it.
 */
package com.renrera.browse.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrera.browse.model.BrowseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * History and bookmarks, each row kept with the folder it belongs to. initialize must run before
 * getInstance.
 */
public class BrowseDBManager extends SQLiteOpenHelper {
    /**
     * Table names must match the CREATE TABLE statements in onCreate; the insert, query and delete
     * helpers all rely on them.
     */
    private static final String HISTORY = "history";
    private static final String BOOKMARK = "bookmark";
    /**
     * Null until initialize runs; every call to initialize replaces it with a new helper.
     */
    private static BrowseDBManager instance;

    private BrowseDBManager(Context context) {
        // Version 1: SQLiteOpenHelper calls onCreate the first time a database is opened and no
        // file exists yet.
        super(context, "browse.db", null, 1);
    }

    public static void initialize(Context context) {
        instance = new BrowseDBManager(context);
    }

    public static BrowseDBManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, folder_id INTEGER)");
        // Only the bookmark table has the extra column, so history rows can't carry one.
        db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, folder_id INTEGER, extra TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean insertHistory(String title, String url, int folderId) {
        // SQLiteDatabase.insert returns -1 on failure, which becomes false here; any other value
        // is the new row id.
        return getWritableDatabase().insert(HISTORY, null, row(title, url, folderId)) != -1;
    }

    public boolean insertBookmark(String title, String url, int folderId, String extra) {
        ContentValues values = row(title, url, folderId);
        values.put("extra", extra);
        return getWritableDatabase().insert(BOOKMARK, null, values) != -1;
    }

    /**
     * Holds the columns both tables share; _id is left out so AUTOINCREMENT assigns it.
     */
    private static ContentValues row(String title, String url, int folderId) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("folder_id", folderId);
        return values;
    }

    public List<BrowseItem> getHistory(int folderId) {
        return query(HISTORY, folderId);
    }

    public List<BrowseItem> getBookmarks(int folderId) {
        return query(BOOKMARK, folderId);
    }

    private List<BrowseItem> query(String table, int folderId) {
        List<BrowseItem> items = new ArrayList<>();
        // Only _id, title and url are read back, so folder_id and a bookmark's extra never reach
        // BrowseItem. Sorting by _id DESC gives newest first: rows with ids 1, 2 and 3 in folder 5
        // come back as 3, 2, 1.
        Cursor cursor = getReadableDatabase().query(table, new String[]{"_id", "title", "url"},
                "folder_id = ?", new String[]{String.valueOf(folderId)}, null, null, "_id DESC");
        // No matching rows leaves the list empty; it is never null.
        while (cursor.moveToNext()) {
            items.add(new BrowseItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return items;
    }

    public void deleteHistory(int id) {
        // Removes one row by its _id; an unknown id deletes nothing and raises no error.
        getWritableDatabase().delete(HISTORY, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteBookmark(int id) {
        getWritableDatabase().delete(BOOKMARK, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteAllHistory(int folderId) {
        // Clears one folder only; rows in other folders are kept.
        getWritableDatabase().delete(HISTORY, "folder_id = ?", new String[]{String.valueOf(folderId)});
    }

    public void deleteAllBookmarks(int folderId) {
        getWritableDatabase().delete(BOOKMARK, "folder_id = ?", new String[]{String.valueOf(folderId)});
    }
}
