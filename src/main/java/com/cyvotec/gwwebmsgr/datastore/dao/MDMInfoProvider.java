/*
 * Exposes two SQLite tables to other components through content URIs: "mdminfos" rows are stored
 * by MDMInfoDBHelper and "mdminfosv2" rows by MDMInfoDBHelper20190603. Every operation first
 * matches the URI with sUriMatcher, then picks the helper and table for that family. A bare path
 * acts on the whole table, filtered only by the caller's selection, while a path ending in a
 * numeric id also restricts to that row. onCreate must run before any other call, because it
 * builds both helpers that the other methods use without a null check.
 */
package com.cyvotec.gwwebmsgr.datastore.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class MDMInfoProvider extends ContentProvider {
    /**
     * Must equal the authority under which this provider is registered, or none of the URIs below
     * will reach it.
     */
    public static final String AUTHORITY = "com.cyvotec.gwwebmsgr.provider.mdminfo";
    public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY +  "/mdminfos");
    /**
     * Match codes 1 to 4 are the values sUriMatcher returns, and each switch below branches on
     * them.
     */
    public static final int MDMINFOS=1;
    public static final int MDMINFOS_ID=2;

    public static final Uri CONTENT_URI_V2 = Uri.parse("content://"+ AUTHORITY +  "/mdminfosv2");
    public static final int MDMINFOS_V2=3;
    public static final int MDMINFOS_ID_V2=4;

    public static final UriMatcher sUriMatcher;

    static {
        // URIs that fit none of the four patterns match as NO_MATCH, which every switch sends to
        // its default branch and an IllegalArgumentException.
        sUriMatcher = new UriMatcher(UriMatcher. NO_MATCH) ;
        sUriMatcher.addURI(AUTHORITY,"mdminfos", MDMINFOS );
        // The "#" wildcard matches only a run of digits, so "mdminfos/12" gets MDMINFOS_ID but
        // "mdminfos/abc" gets NO_MATCH.
        sUriMatcher.addURI(AUTHORITY,"mdminfos/#", MDMINFOS_ID);

        sUriMatcher.addURI(AUTHORITY,"mdminfosv2", MDMINFOS_V2 );
        sUriMatcher.addURI(AUTHORITY,"mdminfosv2/#", MDMINFOS_ID_V2 );
    }

    /**
     * One helper per URI family, created in onCreate; the plain and v2 paths never share a helper
     * or table.
     */
    MDMInfoDBHelper mOpenHelper = null;
    MDMInfoDBHelper20190603 mOpenHelper20190603 = null;

    @Override
    public String getType(Uri uri) {
        // Directory types describe a set of rows and item types describe one row, following the
        // two URI shapes of each family.
        switch (sUriMatcher.match(uri)) {
            case MDMINFOS:
                return "vnd.mdminfos.cursor.dir/mdminfos" ;
            case MDMINFOS_ID:
                return "vnd.mdminfos.cursor.item/mdminfos" ;
            case MDMINFOS_V2:
                return "vnd.mdminfos.cursor.dir/mdminfosv2" ;
            case MDMINFOS_ID_V2:
                return "vnd.mdminfos.cursor.item/mdminfosv2" ;
            default:
                throw new IllegalArgumentException("Unknown URI "+ uri );
        }
    }

    @Override
    public boolean onCreate() {
        Log.i("superdroid", "StudentsProvider : onCreate()");
        mOpenHelper = new MDMInfoDBHelper(getContext());
        mOpenHelper20190603 = new MDMInfoDBHelper20190603(getContext());
        return true ;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Holds the number of deleted rows, which decides below whether observers are notified.
        int result = 0 ;
        switch (sUriMatcher.match(uri)) {
            case MDMINFOS:
                result = mOpenHelper.getWritableDatabase().delete(MDMInfoDBHelper.TABLE_NAME,
                        selection, selectionArgs);
                break;
            case MDMINFOS_ID:
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                // Segment 0 is the table path and segment 1 is the id, which the matcher has
                // already confirmed to be digits.
                String pathSegment = uri.getPathSegments().get(1);
                result = db.delete(MDMInfoDBHelper.TABLE_NAME, MDMInfoDBHelper.KEY_ID+"="+ pathSegment+(!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""), selectionArgs);
                break;
            case MDMINFOS_V2:
                result = mOpenHelper20190603.getWritableDatabase().delete(MDMInfoDBHelper20190603.TABLE_NAME,
                        selection, selectionArgs);
                break;
            case MDMINFOS_ID_V2:
                SQLiteDatabase db20190603 = mOpenHelper20190603.getWritableDatabase();
                String pathSegment20190603 = uri.getPathSegments().get(1);
                result = db20190603.delete(MDMInfoDBHelper20190603.TABLE_NAME, MDMInfoDBHelper20190603.KEY_ID+"="+ pathSegment20190603+(!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI "+ uri );
        }
        // Observers registered on this URI are told of a change only when at least one row was
        // actually removed.
        if (result != 0) {
            Log.i("superdroid", "provider notify delete : "+uri);
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = 0 ;

        switch (sUriMatcher.match(uri)) {
            case MDMINFOS:
                id = mOpenHelper.getWritableDatabase().insert(
                        MDMInfoDBHelper.TABLE_NAME ,
                        null ,
                        values ) ;
                // SQLiteDatabase.insert returns -1 when the row cannot be written, so only a
                // positive row id becomes a result URI; for example, id 5 yields CONTENT_URI with
                // "/5" appended.
                if ( id > 0 ) {
                    Uri item = ContentUris.withAppendedId(CONTENT_URI, id);
                    return item ;
                }
                // A null return tells the caller that the insert failed. No change notification is
                // sent from insert.
                return null ;
            case MDMINFOS_V2:
                id = mOpenHelper20190603.getWritableDatabase().insert(
                        MDMInfoDBHelper20190603.TABLE_NAME ,
                        null ,
                        values ) ;
                if ( id > 0 ) {
                    Uri item = ContentUris.withAppendedId(CONTENT_URI_V2, id);
                    return item ;
                }
                return null ;
            // Id-form URIs such as "mdminfos/3" fall through to here, so an insert must name the
            // table path.
            default:
                throw new IllegalArgumentException("Unknown URI : "+ uri );
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The cursor is handed to the caller, who must close it.
        Cursor c = null ;
        switch (sUriMatcher.match(uri)) {
            case MDMINFOS:
                c = mOpenHelper.getReadableDatabase().query(
                        MDMInfoDBHelper.TABLE_NAME ,
                        projection ,
                        selection ,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                ) ;
                break ;
            case MDMINFOS_ID:
                SQLiteDatabase db = mOpenHelper.getReadableDatabase();
                String pathSegment = uri.getPathSegments().get(1);
                // Builds the same id-plus-selection clause as delete, so an id URI returns at most
                // the one row with that key.
                c = db.query(MDMInfoDBHelper.TABLE_NAME, projection,
                        MDMInfoDBHelper.KEY_ID+"="+ pathSegment + (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),
                        selectionArgs, null, null,
                        sortOrder);
                break;
            case MDMINFOS_V2:
                c = mOpenHelper20190603.getReadableDatabase().query(
                        MDMInfoDBHelper20190603.TABLE_NAME ,
                        projection ,
                        selection ,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                ) ;
                break ;
            case MDMINFOS_ID_V2:
                SQLiteDatabase db20190603 = mOpenHelper20190603.getReadableDatabase();
                String pathSegment20190603 = uri.getPathSegments().get(1);
                c = db20190603.query(MDMInfoDBHelper20190603.TABLE_NAME, projection,
                        MDMInfoDBHelper20190603.KEY_ID+"="+ pathSegment20190603 + (!TextUtils.isEmpty(selection) ? " AND ("+ selection + ')' : ""),
                        selectionArgs, null, null,
                        sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI "+ uri );
        }
        // The cursor has no notification URI set here, so it does not re-query on its own when the
        // data changes.
        return c ;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Holds the number of rows changed. Unlike delete, update sends no change notification.
        int result = 0 ;
        switch (sUriMatcher.match(uri)) {
            case MDMINFOS :
                result = mOpenHelper.getWritableDatabase().update(
                        MDMInfoDBHelper.TABLE_NAME ,
                        values,
                        selection,
                        selectionArgs) ;
                break;
            case MDMINFOS_ID :
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                String pathSegment = uri.getPathSegments().get(1);
                // Narrows the update to the row named in the path, joined with any caller
                // selection by AND.
                result = db.update(MDMInfoDBHelper.TABLE_NAME, values, MDMInfoDBHelper.KEY_ID+"="+ pathSegment + (!TextUtils.isEmpty(selection) ? " AND ("+selection+')' : ""), selectionArgs);
                break;
            case MDMINFOS_V2 :
                result = mOpenHelper20190603.getWritableDatabase().update(
                        MDMInfoDBHelper20190603.TABLE_NAME ,
                        values,
                        selection,
                        selectionArgs) ;
                break;
            case MDMINFOS_ID_V2 :
                SQLiteDatabase db20190603 = mOpenHelper20190603.getWritableDatabase();
                String pathSegment20190603 = uri.getPathSegments().get(1);
                // Applies the same id restriction to the v2 table through its own key column.
                result = db20190603.update(MDMInfoDBHelper20190603.TABLE_NAME, values, MDMInfoDBHelper20190603.KEY_ID+"="+ pathSegment20190603 + (!TextUtils.isEmpty(selection) ? " AND ("+selection+')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI "+ uri );
        }
        // Returns 0 when no row matched, for example when the id in the path does not exist.
        return result ;
    }
}
