/*
 * Stand-in for the device's media provider (authority "media"), which is outside the app: a table
 * of images kept in memory. Not part of the app; only tests register it.
 */
package standins;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {

	private final List<ContentValues> images = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Stores the row and returns its Uri, with its id (counted from 1) appended. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		images.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, images.size());
	}

	/** Returns the requested columns of the row that the Uri's id names. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Selection, arguments and sort order are ignored, and an unknown id throws where the real
		// provider gives an empty cursor.
		ContentValues image = images.get((int) ContentUris.parseId(uri) - 1);
		MatrixCursor cursor = new MatrixCursor(projection);
		Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			row[i] = image.get(projection[i]);
		}
		cursor.addRow(row);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
