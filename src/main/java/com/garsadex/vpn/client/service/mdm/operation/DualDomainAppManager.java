package com.garsadex.vpn.client.service.mdm.operation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garsadex.vpn.client.provider.AppAccessProvider;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 访问应用程序列表管理。
 * 将系统应用(类型0)、应用白名单(类型1)以及应用黑名单(类型2)持久化存储在本地数据库中，
 * 并提供按类型查询的接口。
 * */
public class DualDomainAppManager
{
    private SQLiteOpenHelper dbHelper;
    private AppAccessProvider accessProvider;
    private Context appContext;

    /**
     * 访问应用程序列表管理类的构造方法。
     * @param context 用于创建数据库的Context上下文。
     * */
    public DualDomainAppManager(Context context)
    {
        appContext = context.getApplicationContext();
        dbHelper = new AccessAppListDbHelper(this, appContext);
        accessProvider = AppAccessProvider.getInstance();
    }

    /**
     * 更新数据库中存储的系统应用程序。
     * */
    public void updateSystemAppList(List<String> systemAppList)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (null == db)
        {
            Log.logError("DualDomainAppManager", "update system applist failed, database is null.");
        }
        else
        {
            insertApps(db, systemAppList, 0);
            DesktopManagePolicy.getInstance().loadExcludeList();
        }
    }

    /**
     * 更新数据库中存储的用户app应用程序白名单。
     */
    public void updateWhiteAppList(List<String> whiteAppList)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (null == db)
        {
            Log.logError("DualDomainAppManager", "update white applist failed, database is null."); 
        }
        else
        {
	        insertApps(db, whiteAppList, 1);
	        DesktopManagePolicy.getInstance().loadAccessList();
        }
    }

    /**
     * 更新数据库中存储的APP应用黑名单。
     */
    public void updateBlackAppList(List<String> blackAppList)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (null == db)
        {
            Log.logError("DualDomainAppManager", "update system black applist failed, database is null."); 
        }
        else
        {
	        insertApps(db, blackAppList, 2);
	        DesktopManagePolicy.getInstance().loadSysBlackList();
        }
    }

    /**
     * 获取数据库中指定类型的应用程序列表。
     * @param type 指定获取的应用程序类型：0 系统应用，1 白名单，2 黑名单。
     * @return 应用包名列表。数据库不可用时返回null。
     * */
    public List<String> getAppList(int type)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if(null == db)
        {
            Log.logError("DualDomainAppManager", "Get app list failed, database is null.");
        }
        else
        {
            String[] columns = {"package_name", "type"};
            String conditions = "type" + "=?";
            String [] param = {Integer.toString(type)};
            List <String> appList = new ArrayList<String>();
            Cursor dbCursor = db.query("acess_apps",
                    columns, conditions, param, null, null, null);
    		try
    		{
                if (null == dbCursor)
                {
                    Log.logError("DualDomainAppManager", "Get app list query failed.");
                }
                else if (0 == dbCursor.getCount())
                {
                	return appList;
                }
                else
                {
                    int packageNameIndex = dbCursor.getColumnIndexOrThrow("package_name");
                    int typeIndex = dbCursor.getColumnIndexOrThrow("type");
                    while (dbCursor.moveToNext())
                    {
                    	String packageName = dbCursor.getString(packageNameIndex);
                    	appList.add(packageName);
                    	Log.logDebug("DualDomainAppManager", "database packageName:"+packageName);
                    }
                }
    		}
			catch (IllegalArgumentException ex)
			{
	            Log.logError("DualDomainAppManager", "getAccessList IllegalArgumentException");
			}
    		finally
    		{
                if (null != dbCursor)
                {
                    dbCursor.close();
                }
                db.close();
    		}
            return appList;
        }
        return null;
    }

    /**
     * 删除数据库中指定类型的应用
     * @param type 应用程序类型：0 系统应用，1 白名单，2 黑名单。
     */
    private int deleteAppsByType(SQLiteDatabase db, int type)
    {
        int deleteCount = 0;
        if (null != db
        	&& (type == 0
        	|| type == 1
        	|| type == 2))
        {
            deleteCount = db.delete("acess_apps", "type" + " = ?"
                    , new String[]{type+""});
        }
        else
        {
        	deleteCount = -1;
            Log.logError("DualDomainAppManager", "delete failed, invalid arguments.");
        }
        return deleteCount;
    }

    /**
     * 向数据库中插入指定类型的应用列表
     * @param appList 应用包名列表。
     */
    private int insertApps(SQLiteDatabase db, List<String> appList, int type)
    {
    	int error = 0;
        if ((null != db)
        	&& (type == 0
        	|| type == 1
        	||  type == 2))
        {
        	if (null == appList)
        	{
        		deleteAppsByType(db, type);
        		error = -1;
        	}
        	else
        	try
        	{
                db.beginTransaction();
                deleteAppsByType(db, type);
                for (int i = 0; i < appList.size(); ++i)
                {
                    ContentValues values = new ContentValues();
                    values.put("package_name", appList.get(i));
                    values.put("type", type);
                    long flag = db.insert("acess_apps", null, values);
                    if (flag < 0)
                    {
                        Log.logInfo("DualDomainAppManager", "insertMessage failed, insert failed.");
                        error = -1;
                        break;
                    }
                }
                if (0 == error)
                {
                    db.setTransactionSuccessful();
                }
                db.endTransaction();
        	}
        	finally
        	{
        		db.close();
        	}
        }
        else
        {
        	error = -1;
            Log.logError("DualDomainAppManager", "insert failed, invalid arguments");
        }
        return error;
    }
}
