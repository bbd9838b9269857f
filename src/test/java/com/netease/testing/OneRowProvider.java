/*
 * ContentProvider for tests whose every query returns a new MatrixCursor holding one row in one
 * column, with the values given to the constructor, whatever the URI, projection or selection.
 * Writes change nothing: insert and getType return null, delete and update report zero rows.
 */
package com.netease.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** Another app's provider for the tests: every query answers one row with one column. */
public class OneRowProvider extends ContentProvider {
    private final String column;
    private final String value;

    public OneRowProvider(String column, String value) {
        this.column = column;
        this.value = value;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The column name comes from the constructor, so callers find the value under that name.
        MatrixCursor cursor = new MatrixCursor(new String[] {column});
        cursor.addRow(new Object[] {value});
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Returning true tells the framework the provider loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
