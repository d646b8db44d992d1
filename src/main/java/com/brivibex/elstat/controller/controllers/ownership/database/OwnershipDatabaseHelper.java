/*
 * Opens the ownership database from a file path supplied by the ownership controller's sync
 * component, instead of letting SQLiteOpenHelper create and version the file itself. Both database
 * getters go through openDatabase, so every open first asks prepareDatabaseFile for the path.
 * onCreate calls the same method.
 */
package com.brivibex.elstat.controller.controllers.ownership.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivibex.elstat.controller.Controller;

public class OwnershipDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Holds the application context rather than the caller's, so the helper does not keep a
     * shorter-lived context alive.
     */
    private Context applicationContext;

    public OwnershipDatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, 1);
        applicationContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        Controller.getInstance(applicationContext).getOwnershipController().getSync().prepareDatabaseFile(this);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return openDatabase(true);
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return openDatabase(false);
    }

    /**
     * Each call asks for the file path again and opens a new SQLiteDatabase on it, read-write or
     * read-only depending on the flag; no version check or onCreate/onUpgrade step runs on this
     * path.
     */
    private SQLiteDatabase openDatabase(boolean isWritable) {
        String databaseFile = Controller.getInstance(applicationContext).getOwnershipController().getSync().prepareDatabaseFile(this);
        return isWritable
                ? SQLiteDatabase.openDatabase(databaseFile, null, SQLiteDatabase.OPEN_READWRITE)
                : SQLiteDatabase.openDatabase(databaseFile, null, SQLiteDatabase.OPEN_READONLY);
    }
}
