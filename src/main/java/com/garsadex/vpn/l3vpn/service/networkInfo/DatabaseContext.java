/*
 * Sends database files to a directory on external storage, creating the directory and an empty
 * file as needed. When storage is not mounted or creation fails, it falls back to the normal app
 * database path. For example, "netinfo.db" becomes <external root>/garsadex/database/netinfo.db.
 * Both openOrCreateDatabase overloads open that resolved file, so a SQLiteOpenHelper built on this
 * context uses it.
 */
package com.garsadex.vpn.l3vpn.service.networkInfo;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;

public class DatabaseContext extends ContextWrapper
{

    public DatabaseContext(Context base)
    {
        super(base);
    }

    @Override
    public File getDatabasePath(String name)
    {
        File result = null;
        //获取外部存储设备的当前状态
        String storageState = Environment.getExternalStorageState();
        Log.logDebug("DatabaseContext", String.format("external storage state:%s.", storageState));
        //只有在外部设备可用并且可读写的情况下，才开始存储，否则不进行任何动作
        if (!storageState.equals(Environment.MEDIA_MOUNTED))
        {
            Log.logWarn("DatabaseContext", "can not opration sdcard");
        }
        //外部存储设备可用
        else
        {
            //获取跟目录
            String sdAddr = Environment.getExternalStorageDirectory().getAbsolutePath();

            try
            {
                //建立要保存文件的目录名
                String realPath = sdAddr + "/garsadex/database/";
                File dir = new File(realPath);
                //如果不存在
                if (!dir.exists())
                {
                    // If the directory cannot be made, createNewFile throws an IOException and the
                    // catch leads to the fallback path.
                    dir.mkdirs();
                }

                File dbFile = new File(realPath, name);
                if (!dbFile.exists())
                {
                    // createNewFile returns false if the file appeared in the meantime; result
                    // then stays null and the fallback is used.
                    if (dbFile.createNewFile())
                    {
                        result = dbFile;
                    }
                }
                else
                {
                    result = dbFile;
                }
            }
            catch (Exception e)
            {
                Log.logErrorFormat("DatabaseContext", "exception is : %s", e.getMessage());
            }
        }

        // Null covers three cases: storage not mounted, file not created, or an exception.
        return result != null ? result : super.getDatabasePath(name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory)
    {
        // Opens the file chosen by getDatabasePath, with no cursor factory.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler)
    {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}
