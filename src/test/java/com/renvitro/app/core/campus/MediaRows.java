/*
 * Keeps media rows in memory per URI path for tests. insert appends a copy with a 1-based _id, and
 * query returns the asked-for columns of every row under that path, or of one row when the URI
 * ends in its id.
 */
package com.renvitro.app.core.campus;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The device's media store in tests ("media" authority): insert keeps a row per table path, query answers the columns asked for. */
public class MediaRows extends ContentProvider {
    private final Map<String, List<ContentValues>> tables = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = tables.computeIfAbsent(uri.getPath(), k -> new ArrayList<>());
        ContentValues row = new ContentValues(values);
        // Ids count rows in their table: the third insert into /external/images/media gets _id 3,
        // and the returned URI ends in /3.
        row.put("_id", rows.size() + 1L);
        rows.add(row);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String table = uri.getPath();
        Long id = null;
        // A path that is not a table but ends in digits is read as table plus id, so .../media/3
        // returns only the row with _id 3. Selection, args and sort are ignored.
        if (!tables.containsKey(table) && uri.getLastPathSegment().matches("\\d+")) {
            id = ContentUris.parseId(uri);
            table = table.substring(0, table.lastIndexOf('/'));
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : tables.getOrDefault(table, new ArrayList<>())) {
            if (id != null && !id.equals(row.getAsLong("_id"))) continue;
            Object[] values = new Object[projection.length];
            // Columns a row never stored come back as null.
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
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
