package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Base of the stand-ins for other apps' content providers: rows put into a table (the URI's
 * first path segment) are kept in an in-memory database and answered from it.
 */
public abstract class SqlStandInProvider extends ContentProvider {
	protected SQLiteDatabase db;

	/**
	 * The statements that create the tables.
	 */
	protected abstract String[] schema();

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String statement : schema()) {
			db.execSQL(statement);
		}
		return true;
	}

	protected String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insertOrThrow(table(uri), null, values);
		notifyChange(uri);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db.update(table(uri), values, selection, selectionArgs);
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db.delete(table(uri), selection, selectionArgs);
		notifyChange(uri);
		return count;
	}

	protected void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
