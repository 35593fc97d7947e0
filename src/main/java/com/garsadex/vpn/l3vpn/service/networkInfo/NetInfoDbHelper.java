/*
 * Creates the capture table the first time the database is opened. Any version change drops the
 * table and builds it again, which loses all stored rows.
 */
package com.garsadex.vpn.l3vpn.service.networkInfo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garsadex.vpn.client.service.utils.logger.Log;

public class NetInfoDbHelper extends SQLiteOpenHelper
{
    public NetInfoDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Log.logInfo("NetInfoDatabaseHelper", "create capture table");
        // Every column except _id is NOT NULL, so an insert missing any of them fails. The server
        // port and protocol number are INTEGER columns, while the source port is TEXT.
        String sql = "CREATE TABLE capture ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "capture_time TEXT NOT NULL,"
                + "capture_src_ip TEXT NOT NULL,"
                + "capture_src_port TEXT NOT NULL,"
                + "capture_server_ip TEXT NOT NULL,"
                + "capture_server_port INTEGER NOT NULL,"
                + "capture_app_name_main TEXT NOT NULL,"
                + "capture_app_name_all TEXT NOT NULL,"
                + "capture_protocol_no INTEGER NOT NULL,"
                + "capture_pkg_name_all TEXT NOT NULL"
                + ");";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.logInfo("NetInfoDatabaseHelper", "update netinfo database");
        // Drops and recreates on any version change, whatever oldVersion and newVersion are.
        String sql = "DROP TABLE IF EXISTS capture;";
        db.execSQL(sql);
        onCreate(db);
    }
}
