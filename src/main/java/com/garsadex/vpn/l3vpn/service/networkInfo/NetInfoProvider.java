/*
 * Serves the capture table as a ContentProvider under one authority with two URI forms: code 1 for
 * the whole table and code 2 for one row chosen by a trailing numeric id. onCreate builds the
 * helper on a DatabaseContext, so "netinfo.db" (version 1) is placed on external storage when that
 * is available. query, delete and update use the caller's selection for code 1 and replace it with
 * "_id = ?" for code 2, while insert ignores any id in the URI. An unmatched URI throws
 * IllegalArgumentException in every method.
 */
package com.garsadex.vpn.l3vpn.service.networkInfo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garsadex.vpn.client.service.utils.logger.Log;

public class NetInfoProvider extends ContentProvider
{
    static final String TAG = "NetInfoProvider";
    private static final UriMatcher uriMatcher;
    /**
     * Set in onCreate; every data method relies on it, and the database itself opens on first use.
     */
    private NetInfoDbHelper dbHelper = null;

    static
    {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        /**
         * UriMatcher按照uri的资源类型进行划分可以分为下面两种形式：
         1、content://authority/tablename表明返回表中的所有记录，相当于sql的方式：que selec*from tablename
         2、content://authority/tablename/id 表明返回表中id对应的记录 相当于sql的方式：que selec*from tablename where
         _id=id
         */
        uriMatcher.addURI("com.garsadex.vpn.client.netinfo", "capture", 1);
        uriMatcher.addURI("com.garsadex.vpn.client.netinfo", "capture" + "/#", 2);
    }


    @Override
    public boolean onCreate()
    {
        Context context = getContext();
        DatabaseContext newDatabaseContext = new DatabaseContext(context);
        // SQLiteOpenHelper opens the file on the first getReadableDatabase call and runs
        // NetInfoDbHelper.onCreate then if the table does not exist.
        dbHelper = new NetInfoDbHelper(newDatabaseContext, "netinfo.db", null, 1);
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder)
    {
        Cursor c = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri))
        {
            case 1:        //表中所有记录
                c = db.query("capture", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 2:        //一条记录
                long id = ContentUris.parseId(uri);
                // The caller's selection and selectionArgs are ignored here; .../capture/5 queries
                // with "_id = ?" and "5".
                c = db.query("capture", projection, "_id = ?", new String[]{""+ id}, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("IllegalArgumentException");
        }
        return c;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri)
    {
        String type = null;
        switch (uriMatcher.match(uri))
        {
            case 1:
                // Directory and single-item MIME types for codes 1 and 2.
                type = "vnd.android.cursor.dir/capture";
                break;
            case 2:
                type = "vnd.android.cursor.item/capure";
                break;
            default:
                throw new IllegalArgumentException("IllegalArgumentException");
        }
        return type;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values)
    {
        Uri returnUri = null;
        Log.logInfo(TAG, "inert network intercept info");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        long id = 0;
        String path = null;
        switch (uriMatcher.match(uri))
        {
            case 1:        //表中所有记录
            {
                id = db.insert("capture", null, values);
                // SQLiteDatabase.insert returns -1 on failure, so returnUri stays null in that
                // case.
                if (id >= 0)
                {
                    // For example, .../capture with new row 7 gives .../capture/7.
                    returnUri = ContentUris.withAppendedId(uri, id);
                }
            }
            break;
            case 2:
            {
                id = db.insert("capture", null, values);
                if (id >= 0)
                {
                    path = uri.toString();
                    // The trailing id is cut off and replaced by the new row id: inserting through
                    // .../capture/5 as row 9 gives .../capture/9.
                    path = path.subSequence(0, path.lastIndexOf("/") + 1).toString();
                    returnUri = Uri.parse(path + id);
                }
            }
            break;
            default:
                throw new IllegalArgumentException("IllegalArgumentException");
        }
        return returnUri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs)
    {
        int number = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri))
        {
            case 1:        //表中所有记录
                // With a null selection, SQLiteDatabase.delete removes every row, and the count
                // returned is the number removed.
                number = db.delete("capture", selection, selectionArgs);
                break;
            case 2:        //一条记录
                long id = ContentUris.parseId(uri);
                number = db.delete("capture", "_id = ?", new String[]{""+id});
                break;
            default:
                throw new IllegalArgumentException("IllegalArgumentException");
        }
        return number;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs)
    {
        int returnnumber = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri))
        {
            case 1:
                // With a null selection, every row gets the new values, and the count returned is
                // the number of rows changed.
                returnnumber = db.update("capture", values, selection, selectionArgs);
                break;
            case 2:
                long id = ContentUris.parseId(uri);
                returnnumber = db.update("capture", values, "_id = ?", new String[]{""+id});
                break;
            default:
                throw new IllegalArgumentException("IllegalArgumentException");
        }
        return returnnumber;
    }
}
