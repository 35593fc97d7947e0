package com.garsadex.vpn.client.service.mdm.operation;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garsadex.vpn.client.service.utils.logger.Log;

public class MdmDbHelper extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 3;
	public static final String DATABASE_NAME = "mdm.db";

	private SQLiteDatabase db;

	public MdmDbHelper(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		try {

			// 被禁用的应用
			final String CREATE_TABLE_DISABLEDAPPS = "CREATE TABLE disabled_apps (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,package TEXT);";
			db.execSQL(CREATE_TABLE_DISABLEDAPPS);

			// 授权记录
			final String CREATE_TABLE_AUTHORIZATION = "create table authorization (id integer primary key autoincrement, vacation_id text DEFAULT '', begin_time  long, end_time long,current_time long,right_settings int DEFAULT 0,apply_id text,audit_id text,status text NOT NULL, reason text DEFAULT '',audit_reply text DEFAULT '',applicant text,auditer text,flag text DEFAULT '1')";

			db.execSQL(CREATE_TABLE_AUTHORIZATION);

			// 授权时间段
			final String CREATE_TABLE_AUTHORIZATION_TIME_FRAME = "create table authorization_time_frame (id integer primary key autoincrement,authorization_type text,start_time int(8),end_time int(8) )";
			db.execSQL(CREATE_TABLE_AUTHORIZATION_TIME_FRAME);
			
			/**
			 * 产生TABLE_CALL，用于保存通话记录
			 */
			final String CREATE_TABLE_CALL = "create table call(id integer primary key autoincrement, call_id int ,name text DEFAULT '',number text DEFAULT '',type int ,date long,duration int,flag int DEFAULT 1)";
			db.execSQL(CREATE_TABLE_CALL);
			
			/**
			 * 产生TABLE_SMS，用于保存短信记录
			 */
			final String CREATE_TABLE_SMS = "create table sms(id integer primary key autoincrement, sms_id int , name text DEFAULT '',number text DEFAULT '',type int ,date long,buf_size int,content text DEFAULT '',flag int DEFAULT 1)";
			db.execSQL(CREATE_TABLE_SMS);
			
			/**
			 * 产生TABLE_LOCATION，用于保存手机地理位置信息
			 */
			final String CREATE_TABLE_LOCATION_INFO = "create table location_info(id integer primary key autoincrement, type int default 0,longitude real DEFAULT 0, latitude real DEFAULT 0, altitude real DEFAULT 0, start_time int, end_time int, flag int default 0)";
			db.execSQL(CREATE_TABLE_LOCATION_INFO);
		} catch (Exception e) {
			Log.logError("MdmDbHelper", "create table fail");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.logDebug("MdmDbHelper", "onUpgrade triggered: " + oldVersion + ", newVersin: " + newVersion);
		switch(oldVersion)
	    {
	    	case 1: 
	        	db.execSQL("DROP TABLE IF EXISTS call");
	        	db.execSQL("DROP TABLE IF EXISTS sms");

	        	// 通话记录
	        	final String CREATE_TABLE_CALL = "create table call(id integer primary key autoincrement, call_id int ,name text DEFAULT '',number text DEFAULT '',type int ,date long,duration int,flag int DEFAULT 1)";
	        	db.execSQL(CREATE_TABLE_CALL);
	        	
	        	// 短信记录
	        	final String CREATE_TABLE_SMS = "create table sms(id integer primary key autoincrement, sms_id int , name text DEFAULT '',number text DEFAULT '',type int ,date long,buf_size int,content text DEFAULT '',flag int DEFAULT 1)";
	            db.execSQL(CREATE_TABLE_SMS);
	            
	    	case 2:
	    		// 位置信息
	    		final String CREATE_TABLE_LOCATION_INFO = "create table location_info(id integer primary key autoincrement, type int default 0,longitude real DEFAULT 0, latitude real DEFAULT 0, altitude real DEFAULT 0, start_time int, end_time int, flag int default 0)";
				db.execSQL(CREATE_TABLE_LOCATION_INFO);
	    	case 3:
	            Log.logInfo("MdmDbHelper", "Update Database successfully");
	            break;
	        default:
	            Log.logWarn("MdmDbHelper", "Update fail! Destroying all old data.");
	            db.execSQL("DROP TABLE IF EXISTS disabled_apps");
	            db.execSQL("DROP TABLE IF EXISTS authorization");
	            db.execSQL("DROP TABLE IF EXISTS authorization_time_frame");
	            db.execSQL("DROP TABLE IF EXISTS call");
	            db.execSQL("DROP TABLE IF EXISTS sms");
	            db.execSQL("DROP TABLE IF EXISTS location_info");
	            onCreate(db);
	            break;
	    }
	}
	
	@Override
	public void close() {
		if (db != null)
			db.close();
	}

}
