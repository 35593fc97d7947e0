/*
 * Opens the SQLite file access_app_list.db at schema version 1 and creates one table of package
 * names with an integer type the first time the file is created. onUpgrade does nothing, so
 * raising the version leaves the existing table as it is, and queries must use the table name
 * exactly as spelled in onCreate.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class AccessAppListDbHelper extends SQLiteOpenHelper {
    final DualDomainAppManager manager;

    public AccessAppListDbHelper(DualDomainAppManager setting,
            Context context) {
        super(context,
                "access_app_list.db", null, 1);
        this.manager = setting;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE acess_apps(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,package_name TEXT,type INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
