/*
 * Stores MDM notifications and authorization records in one SQLite file, mdm_notify.db, under the
 * app's files directory. The notification methods take a Context and call initDatabase first,
 * which creates the notification and policy_status tables and one policy_status row when the file
 * is absent. Each of them then opens its own handle, closes it before returning, and sends
 * broadcast intents after a successful write. The authorization and time-frame methods take a
 * SQLiteDatabase from the caller, and most of them close it in finally, so a handle passed to one
 * of those is spent after the call. updateAuthorizationStatus, deleteOldAuthorizations and
 * deleteExpiredTimeFrames leave the handle open, which lets the methods that call them keep
 * working on it. Rows with a non-null applicant are the ones this device audits, and status '0'
 * marks a record still waiting for approval.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.mdm.AuthorizationPolicy;
import com.garsadex.vpn.client.service.mdm.MdmNotification;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mdm 消息数据库操作
 */
public class MdmDatabase
{
    /**
     * 获得消息列表
     */
    public static ArrayList<MdmNotification> getNotifications(Context context)
    {
        // Stays null when initDatabase fails, so callers get null both then and when the query
        // throws. They get an empty list only when the table really has no rows.
        ArrayList<MdmNotification> listResult = null;
        if (initDatabase(context))
        {
            Cursor cursor = null;
            SQLiteDatabase database = null;
            try
            {
                // Opens the database by the absolute path from getDatabaseFile, which is the same
                // file initDatabase just checked or created.
                database = context.openOrCreateDatabase(getDatabaseFile(context).getPath(), Context.MODE_PRIVATE, null);
                // Ids come from the INTEGER PRIMARY KEY that SQLite assigns on insert and that
                // normally grows, so descending order puts the newest notification first.
                String sql = "SELECT * from notification ORDER BY id DESC";
                cursor = database.rawQuery(sql, null);
                listResult = new ArrayList<MdmNotification>();
                while (cursor.moveToNext())
                {
                    // Columns are looked up by name on every row, so the result does not depend on
                    // the column order in the CREATE TABLE statement.
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String message = cursor.getString(cursor.getColumnIndex("message"));
                    long date = cursor.getLong(cursor.getColumnIndex("date"));
                    int read = cursor.getInt(cursor.getColumnIndex("read"));
                    listResult.add(new MdmNotification(id, message, date, read));
                }
            }
            catch (Exception e)
            {
                Log.logErrorThrowable("MdmDb", "query database fail", e);
                // Reset to null so that a list only partly filled before the exception is never
                // returned.
                listResult = null;
            }
            finally
            {
                // The cursor is closed before the database that produced it.
                if (cursor != null)
                {
                    cursor.close();
                }
                if (database != null)
                {
                    database.close();
                }
            }
        }

        return listResult;
    }

    /**
     * 发送未读消息数量更新广播
     */
    private static void sendUnreadUpdateBroadcast(Context context)
    {
        // The intent carries no extras, so any receiver only learns that the unread count may have
        // changed and has to query it again itself.
        Intent intent = new Intent("com.garsadex.vpn.client.awork.action.ACTION_UNREAD_UPDATE");
        context.sendBroadcast(intent);
    }

    /**
     * 发送新消息通知广播
     */
    private static void sendNewNotifyBroadcast(Context context)
    {
        Intent intent = new Intent("com.garsadex.vpn.client.awork.action.ACTION_NEW_NOITFY");
        context.sendBroadcast(intent);
    }

    /**
     * 标记某条消息已读
     */
    public static void markNotificationRead(Context context, int id)
    {
        if (initDatabase(context))
        {
            SQLiteDatabase database = null;
            String sql = "";
            try
            {
                database = context.openOrCreateDatabase(getDatabaseFile(context).getPath(), Context.MODE_PRIVATE, null);
                // The id is formatted with %d and needs no quoting; for example, id 7 gives
                // "UPDATE notification SET read = 1 WHERE id = 7". An id that matches no row
                // updates nothing and raises no error, so the broadcast is still sent.
                sql = String.format("UPDATE %s SET %s = 1 WHERE %s = %d",
                        "notification", "read", "id",
                        id);
                database.execSQL(sql);
                // Reached only after execSQL returned, so a failed update sends no broadcast.
                sendUnreadUpdateBroadcast(context);
            }
            catch (Exception e)
            {
                Log.logErrorThrowable("MdmDb", "query database fail", e);
            }
            finally
            {
                if (database != null)
                {
                    database.close();
                }
            }
        }
    }

    /**
     * 获取未读消息数量
     */
    public static int getUnreadNotificationCount(Context context)
    {
        // Also returned unchanged when initialisation or the query fails, so a failure looks the
        // same as having no unread notifications.
        int count = 0;
        if (initDatabase(context))
        {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try
            {
                database = context.openOrCreateDatabase(getDatabaseFile(context).getPath(), Context.MODE_PRIVATE, null);
                // Selects only the id column of rows whose read flag is 0, and getCount gives the
                // number of those rows.
                cursor = database.query("notification", new String[]{"id"},
                        String.format("%s = 0", "read"),
                        new String[]{}, null, null, null);
                count = cursor.getCount();
            }
            catch (Exception e)
            {
                Log.logErrorThrowable("MdmDb", "query database fail", e);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
                if (database != null)
                {
                    database.close();
                }
            }
        }

        return count;
    }

    /**
     * 删除超过最大消息条数限制的消息
     */
    private static void deleteOldNotifications(SQLiteDatabase database, int deleteCount)
    {
        // This is checked only when Java assertions are enabled; otherwise a null database fails
        // on execSQL instead.
        assert (database != null);
        // The inner query takes the deleteCount oldest ids, and MAX gives the cutoff, so every row
        // up to that id is deleted. For example, with ids 1 to 100 and deleteCount 1, LIMIT 0,1
        // yields id 1, and only that row goes. With deleteCount 0 the subquery is empty and MAX is
        // NULL, so nothing is deleted.
        String sql = String.format("DELETE FROM %s WHERE %s <= (%s)", "notification",
                "id",
                String.format("SELECT MAX(%s) FROM (SELECT * FROM %s ORDER BY %s ASC LIMIT 0,%d)", "id",
                        "notification", "id", deleteCount));
        database.execSQL(sql);
    }

    /**
     * 插入一条新消息到数据库
     */
    public static boolean addNotification(Context context, long date, String message)
    {
        boolean result = false;

        if (initDatabase(context))
        {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try
            {
                database = context.openOrCreateDatabase(getDatabaseFile(context).getPath(), Context.MODE_PRIVATE, null);
                // The count is aliased MSG_COUNT so that it can be read back by column name below.
                cursor = database.rawQuery(String.format("SELECT COUNT(*) AS MSG_COUNT FROM %s",
                        "notification"), null);
                if (cursor.moveToNext())
                {
                    int count = cursor.getInt(cursor.getColumnIndex("MSG_COUNT"));
                    // Keeps at most 100 rows, counting the one about to be inserted. With 100
                    // existing rows, count becomes 101 and 1 oldest row is deleted. With 120 rows,
                    // 21 are deleted, leaving 99, and the insert brings the table back to 100.
                    if (count >= 100)
                    {
                        count++;
                        deleteOldNotifications(database, count - 100);
                    }
                }
                // No id is put, so SQLite assigns a new one; every new notification starts unread.
                ContentValues values = new ContentValues();
                values.put("date", date);
                values.put("message", message);
                values.put("read", 0);
                // insertOrThrow raises on failure rather than returning -1, so the catch block
                // reports false and neither broadcast is sent.
                database.insertOrThrow("notification", null, values);
                result = true;
                // The new-notification broadcast goes first, then the unread-count broadcast, and
                // both go only after the insert has succeeded.
                sendNewNotifyBroadcast(context);
                sendUnreadUpdateBroadcast(context);
            }
            catch (Exception e)
            {
                Log.logErrorThrowable("MdmDb", "open database fail", e);
                result = false;
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
                if (database != null)
                {
                    database.close();
                }
            }
        }

        return result;
    }

    /**
     * 如不存在数据库文件则新建，创建失败时返回false，否则返回true
     */
    private static boolean initDatabase(Context context)
    {
        // Stays true when the file already exists; the tables inside it are not checked.
        boolean result = true;

        File databaseFile = MdmDatabase.getDatabaseFile(context);
        // Only the file's existence decides whether the schema is created, so this branch runs
        // only on the first use of the file.
        if (!databaseFile.exists())
        {
            SQLiteDatabase database = null;
            try
            {
                // Opening by path creates the file, and this is what later makes the exists()
                // check skip this branch.
                database = context.openOrCreateDatabase(databaseFile.getPath(), Context.MODE_PRIVATE, null);

                // The notification schema whose column names getNotifications,
                // markNotificationRead and addNotification read and write.
                database.execSQL("CREATE TABLE notification(id INTEGER PRIMARY KEY,date INTEGER,message TEXT,read INTEGER)");
                // The column names are used exactly as written here, and any later query on this
                // table has to match them character for character.
                database.execSQL(String.format("CREATE TABLE %s (%s VARCHAR(255),%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s BIGINT)",
                        "policy_status", "reigster_user",
                        "defsktop_mode", "device_invalid",
                        "device_rooted", "app_invalid",
                        "password_format", "lastest_connect"));

                // Seeds exactly one policy_status row with these start values when the file is
                // first created.
                ContentValues values = new ContentValues();
                values.put("reigster_user", "");
                values.put("defsktop_mode", 3);
                values.put("device_invalid", 0);
                values.put("device_rooted", 0);
                values.put("app_invalid", 0);
                values.put("password_format", 0);
                values.put("lastest_connect", 0);
                database.insertOrThrow("policy_status", null, values);
            }
            catch (Exception e)
            {
                Log.logErrorThrowable("MdmDb", "create mdm notify database fail", e);
                result = false;
            }
            finally
            {
                if (database != null)
                {
                    database.close();
                }
            }
        }

        return result;
    }

    /**
     * 返回数据库文件
     */
    private static File getDatabaseFile(Context context)
    {
        // The database file lives in the app's private files directory rather than the default
        // databases directory, so it is always opened by full path.
        File dir = context.getFilesDir();

        return new File(dir, "mdm_notify.db");
    }

    /**
     * 新增授权记录.
     */
    public static long insertAuthorization(SQLiteDatabase mdmNotifyDb, AuthorizationPolicy authorization)
    {
        // Stays -1 when an exception is thrown; insert itself also returns -1 when SQLite rejects
        // the row.
        long key = -1;
        ContentValues values = new ContentValues();
        try
        {
            values.put("vacation_id", authorization.getVacationId());
            values.put("begin_time", authorization.getBeginTime());
            values.put("end_time", authorization.getEndTime());
            values.put("current_time", authorization.getCurrentTime());
            values.put("right_settings", authorization.getRightSettings());
            values.put("apply_id", authorization.getApplyId());
            values.put("audit_id", authorization.getAuditId());
            values.put("status", authorization.getStatus());
            values.put("reason", authorization.getReason());
            values.put("auditer", authorization.getAuditer());
            // No applicant is put here, unlike insertApplicantAuthorization; queries that filter
            // on "applicant is not null" tell the two kinds of row apart.
            key = mdmNotifyDb.insert("authorization", null, values);
        }
        catch (Exception e)
        {
            Log.logErrorThrowable("MdmDb", "insert into authorization fail", e);
        }
        finally
        {
            // Closes the caller's handle whether or not the insert succeeded.
            if (mdmNotifyDb != null)
            {
                mdmNotifyDb.close();
            }
        }
        return key;
    }

    /**
     * 为自己申请或审批的授权发生了过期的情况,更新记录状态
     */
    public static int expireAuthorizations(SQLiteDatabase database, String userId, String useStatus, Context context,
                                           String config)
    {
        int result = -1;
        Cursor cursor = null;
        try
        {
            String sql;
            // A config of "application" matches rows by apply_id; any other value, null included,
            // matches them by audit_id.
            if ("application".equals(config))
                sql = "select * from authorization where apply_id=? and status=?";
            else
            {
                sql = "select * from authorization where audit_id=? and status=?";
            }
            // userId and useStatus are bound as selection arguments, so they are compared as text
            // values.
            cursor = database.rawQuery(sql, new String[]{userId, useStatus});
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    long endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
                    // Server time is fetched again for each row, and a row whose end_time is
                    // earlier is set to status "3". result holds the count from the last update
                    // made, and stays -1 when no row has expired.
                    if (endTime < TimeUtils.getServerTime(context))
                    {
                        // updateAuthorizationStatus does not close the database, so the loop can
                        // keep reading the cursor on the same open handle.
                        result = MdmDatabase.updateAuthorizationStatus(database, id + "", "3");
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Only a message is logged here, not the exception, and the method then returns -1.
            Log.logError("MdmDb", "updateStatusByReplyIdAndStatus is fail");
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (database != null)
            {
                database.close();
            }
        }
        return result;
    }

    /**
     * 根据授权id更新授权状态.
     */
    public static int updateAuthorizationStatus(SQLiteDatabase database, String id, String status)
    {
        // Stays -1 if update throws; otherwise it holds the number of rows changed, which is 0
        // when the id matches nothing.
        int result = -1;
        try
        {
            ContentValues values = new ContentValues();
            values.put("status", status);
            // The id is bound as text, and the handle is left open for the caller or for a loop
            // that is still iterating.
            result = database.update("authorization", values,
                    "id=?", new String[]{id});
        }
        catch (Exception e)
        {
            Log.logError("MdmDb", "update authorization status by apply_id is fail");
        }
        return result;
    }

    /**
     * 检查指定休假是否没有状态为通过或不通过的监视记录
     */
    public static boolean isVacationFinished(SQLiteDatabase database, String replyId, String passStatus,
                                             String unPassStatus)
    {
        boolean result = false;
        Cursor cursor = null;
        try
        {
            // result becomes true only when no row for this vacation that has an applicant is in
            // either of the two given statuses. It stays false when such rows exist or the query
            // throws.
            String sql = "select * from authorization"
                    + " where vacation_id=? and applicant is not null and (status=? or status=?)";
            cursor = database.rawQuery(sql, new String[]{replyId, passStatus, unPassStatus});
            // getCount runs the query and counts the rows; the rows themselves are not read.
            if (cursor.getCount() == 0)
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            Log.logError("MdmDb", "query authorization by replyId and  status is pass or unpass fail");
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (database != null)
            {
                database.close();
            }
        }
        return result;
    }

    /**
     * 监视者根据休假ID更新授权状态.
     */
    public static int updateStatusByVacationId(SQLiteDatabase database, String vacationId, String status)
    {
        int result = -1;
        Cursor cursor = null;
        try
        {
            // Each row of this vacation that has an applicant is updated one at a time through
            // updateAuthorizationStatus. The method returns the last update's count, or -1 when no
            // such row exists.
            String sql = "select * from authorization"
                    + " where vacation_id=? and applicant is not null";
            cursor = database.rawQuery(sql, new String[]{vacationId});
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    result = MdmDatabase.updateAuthorizationStatus(database, id + "", status);
                }
            }
        }
        catch (Exception e)
        {
            Log.logError("MdmDb", "monitor updateStatusByVacationId is fail");
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (database != null)
            {
                database.close();
            }
        }
        return result;
    }

    /**
     * 获取用户所有的指定状态的授权
     */
    public static List<AuthorizationPolicy> getAuthorizations(SQLiteDatabase database, String id, String status,
                                                              String methodMode)
    {
        Cursor cursor = null;
        // Always non-null; it stays empty when the query fails or finds nothing.
        List<AuthorizationPolicy> authorizations = new ArrayList<AuthorizationPolicy>();
        boolean hasResult = false;
        // 申请者：依据状态查找后按照倒叙查找10条。
        try
        {
            // In "application" mode the user's own requests are read by apply_id; in any other
            // mode the rows the user audits are read by audit_id, counting only those with an
            // applicant.
            if ("application".equals(methodMode))
            {
                // Newest first, at most 10 rows in this mode.
                cursor = database.rawQuery("select  * from authorization"
                        + " where apply_id=? and status=? order by id desc limit 10", new String[]{id, status});
                // 如果查找的结果数量大于20，则需要删除掉多的数据。
                if (cursor.getCount() > 20)
                {
                    // Trims pending rows down to the 20 newest. deleteOldAuthorizations binds the
                    // device_id value, not the id passed in here, and leaves the database open so
                    // the cursor can still be read.
                    deleteOldAuthorizations(database, methodMode, "wait.approval", 20);
                    hasResult = true;
                }
                // 审批者：依据状态查找自己为审批者且投递过的数据最多100条。
            }
            else
            {
                cursor = database.rawQuery("select  * from authorization"
                        + " where audit_id=? and status=? and applicant is not null order by id desc limit 100",
                        new String[]{id, status});
                // 如果查找的结果数量大于200，则需要删除后面的数据。
                if (cursor.getCount() > 200)
                {
                    // Same trimming on the audit side, keeping the 200 newest pending rows that
                    // have an applicant.
                    deleteOldAuthorizations(database, methodMode, "wait.approval", 200);
                    hasResult = true;
                }
            }
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    // AuthorizationPolicy reads its fields from the cursor's current row.
                    AuthorizationPolicy authorizationPolicy = new AuthorizationPolicy(cursor);
                    authorizations.add(authorizationPolicy);
                }
            }
        }
        catch (Exception e)
        {
            Log.logErrorThrowable("MdmDb", "query authorization by replyId and status fail", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (database != null)
            {
                database.close();
            }
        }
        // 删除过多数据后去除最后一条数据。
        if (hasResult)
        {
            // When trimming ran, the last element is dropped; since rows are ordered by descending
            // id, that is the oldest row fetched.
            authorizations.remove(authorizations.size() - 1);
        }
        return authorizations;
    }

    /**
     * 查询是否还存在该监视
     */
    public static boolean isMonitorById(SQLiteDatabase database, String id)
    {
        Cursor cursor = null;
        try
        {
            // Matches only a row with this id that also has an applicant.
            String sql = "select * from authorization"
                    + " where id=? and applicant is not null ";
            cursor = database.rawQuery(sql, new String[]{id});
            // Returning from inside try still runs finally, so the cursor and database are closed
            // before true reaches the caller.
            if (cursor.getCount() != 0)
                return true;
        }
        catch (Exception e)
        {
            Log.logError("TAG", "is monitor By id is fail");
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (database != null)
            {
                database.close();
            }
        }
        // Reached when no row matched or the query threw.
        return false;
    }

    /**
     * 获取用户所有已完成的授权
     */
    public static List<AuthorizationPolicy> getFinishedAuthorizations(SQLiteDatabase database, String id,
                                                                      String methodMode)
    {
        Cursor cursor = null;
        List<AuthorizationPolicy> authorizations = new ArrayList<AuthorizationPolicy>();
        // Starts true and is cleared in either else branch, so the final removal runs only after
        // trimming.
        boolean hasResult = true;
        try
        {
            // "Finished" here means any status other than '0'. "application" mode reads by
            // apply_id; any other mode reads by audit_id and requires an applicant.
            if ("application".equals(methodMode))
            {
                // 申请者：依据状态查找后按照倒叙查找。
                cursor = database.rawQuery("select * from authorization"
                        + " where apply_id=? and status != '0' order by id desc limit 100",
                        new String[]{id});

                // 如果查找的结果数量大于200，则需要删除后面的数据。
                if (cursor.getCount() > 200)
                {
                    // Keeps the 200 newest finished rows for the device_id value read inside
                    // deleteOldAuthorizations.
                    deleteOldAuthorizations(database, methodMode, "has.finish", 200);
                }
                else
                    hasResult = false;
            }
            else
            {
                // 审批者：依据状态查找自己为审批者且投递过的数据最多100条。
                cursor = database.rawQuery(
                        "select * from authorization"
                                + " where audit_id=? and status != '0' and applicant is not null order by id desc limit 100",
                        new String[]{id});

                // 如果查找的结果数量大于200，则需要删除后面的数据
                if (cursor.getCount() > 200)
                {
                    deleteOldAuthorizations(database, methodMode, "has.finish", 200);
                }
                else
                    hasResult = false;
            }
            // There is no catch block in this method, so a query exception reaches the caller
            // after finally has closed the cursor and database.
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    AuthorizationPolicy authorizationPolicy = new AuthorizationPolicy(cursor);
                    authorizations.add(authorizationPolicy);
                }

            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (database != null)
            {
                database.close();
            }
        }
        // 去除最后一条数据
        if (hasResult)
        {
            // Drops the oldest row fetched after trimming, as in getAuthorizations.
            authorizations.remove(authorizations.size() - 1);
        }

        return authorizations;
    }

    /**
     * 删除所有的用户数据
     */
    public static int deleteAllAuthorizations(SQLiteDatabase database)
    {
        int result = -1;
        try
        {
            // A null where clause deletes every row; the returned count is the number of rows
            // removed.
            result = database.delete("authorization", null, null);
        }
        catch (Exception e)
        {
            Log.logError("MdmDb", "delete table authorization fail");
        }
        finally
        {
            if (database != null)
            {
                database.close();
            }
        }
        return result;
    }

    /**
     * 根据休假id查找对应授权的id
     */
    public static String getAuthorizationIdByVacationId(SQLiteDatabase database, String applyID, String vacationId)
    {
        Cursor cursor = null;
        String authorizationId = "";
        try
        {
            // When several rows match, the loop leaves the id of the last one read. The result is
            // "" when nothing matches or the query throws.
            String sql = "select * from authorization"
                    + " where apply_id=? and vacation_id=?";
            cursor = database.rawQuery(sql, new String[]{applyID, vacationId});
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    // The id is read as a string, so it can be passed straight back as a selection
                    // argument to the other methods.
                    authorizationId = cursor.getString(cursor.getColumnIndex("id"));
                }
            }
        }
        catch (Exception e)
        {
            Log.logError("MdmDb", "get id by vacationId is fail");
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (database != null)
            {
                database.close();
            }
        }
        return authorizationId;
    }

    /**
     * 通过id获取休假记录
     */
    public static AuthorizationPolicy getAuthorizationById(SQLiteDatabase database, String id)
    {
        // A new empty AuthorizationPolicy is returned even when no row matches, so a caller can
        // tell a miss only from its unset fields.
        AuthorizationPolicy authorization = new AuthorizationPolicy();
        Cursor cursor = null;
        try
        {
            String sql = "select * from authorization where id=? ";
            cursor = database.rawQuery(sql, new String[]{id});
            if (cursor != null)
            {
                // If more than one row matched, each row overwrites all the setters and the last
                // one wins.
                while (cursor.moveToNext())
                {
                    Map<String, Object> detailsMap = new HashMap<String, Object>();
                    String vacationId = cursor
                            .getString(cursor.getColumnIndex("vacation_id"));
                    Long beginTime = cursor.getLong(cursor.getColumnIndex("begin_time"));
                    Long endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
                    Long currentTime = cursor
                            .getLong(cursor.getColumnIndex("current_time"));
                    int rightSettings = cursor
                            .getInt(cursor.getColumnIndex("right_settings"));
                    String applyId = cursor.getString(cursor.getColumnIndex("apply_id"));
                    String auditId = cursor.getString(cursor.getColumnIndex("audit_id"));
                    String status = cursor.getString(cursor.getColumnIndex("status"));
                    String reason = cursor.getString(cursor.getColumnIndex("reason"));
                    String replyReason = cursor
                            .getString(cursor.getColumnIndex("audit_reply"));
                    String applicant = cursor.getString(cursor.getColumnIndex("applicant"));
                    String auditer = cursor.getString(cursor.getColumnIndex("auditer"));
                    authorization.setVacationId(vacationId);
                    authorization.setBeginTime(beginTime);
                    authorization.setEndTime(endTime);
                    authorization.setCurrentTime(currentTime);
                    authorization.setRightSettings(rightSettings);
                    authorization.setApplyId(applyId);
                    authorization.setAuditId(auditId);
                    authorization.setStatus(status);
                    authorization.setReason(reason);
                    authorization.setAuditReply(replyReason);
                    authorization.setApplicant(applicant);
                    authorization.setAuditer(auditer);
                }
            }
        }
        catch (Exception e)
        {
            Log.logErrorThrowable("MdmDb", "query vacation by id  fail", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (database != null)
            {
                database.close();
            }

        }
        return authorization;
    }

    /**
     * 检查指定休假是否没有监视记录
     */
    public static boolean hasAuthorizationForVacation(String vacationId, SQLiteDatabase database)
    {
        // true means no row for this vacation has an applicant. false means such rows exist or the
        // query failed.
        boolean result = false;
        Cursor cursor = null;
        try
        {
            String sql = "select * from authorization"
                    + " where vacation_id=? and applicant is not null";
            cursor = database.rawQuery(sql, new String[]{vacationId});
            if (cursor.getCount() == 0)
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            Log.logErrorThrowable("MdmDb",
                    "query vacation by replyId and  status is wait approval fail", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (database != null)
            {
                database.close();
            }
        }
        return result;

    }

    /**
     * 删除当前记录数超过次数的数据。
     */
    public static void deleteOldAuthorizations(SQLiteDatabase database, String methodMode, String status, int number)
    {
        String sql;
        // The device id is read once and bound to both placeholders, so trimming always applies to
        // this device's rows, whatever id the calling method was given.
        String deviceId = MdmManager.getValue("device_id");
        try
        {
            if ("application".equals(methodMode))
            {
                if ("wait.approval".equals(status))
                {
                    // The subquery takes the number newest pending ids, and everything below their
                    // minimum is deleted. For example, with number 20 and 25 pending rows, the 5
                    // oldest go. With 20 rows or fewer, the minimum is the oldest row itself, so
                    // nothing is deleted; with none, MIN is NULL and nothing is deleted either.
                    sql = "delete from authorization where id < (select min(id) from (select id from "
                            + "authorization where apply_id"
                            + "=? and status = '0' order by id desc limit " + number + ")) and "
                            + "apply_id=? and "
                            + "status='0'";

                }
                else
                {
                    // Same pattern for rows whose status is not '0'; number is an int, so
                    // concatenating it cannot break the SQL text.
                    sql = "delete from authorization where id < (select min(id) from (select id from "
                            + "authorization where apply_id"
                            + "=? and status !='0' order by id desc limit " + number + ")) and "
                            + "apply_id=? and "
                            + "status !='0'";
                }
            }
            else
            {
                // On the audit side both the subquery and the outer filter also require a non-null
                // applicant, so rows without one are never trimmed here.
                if ("wait.approval".equals(status))
                {
                    sql = "delete from authorization where id < (select min(id) from (select id from "
                            + "authorization where audit_id"
                            + "=? and status = '0' and "
                            + "applicant"
                            + " is not null order by id desc limit " + number + ")) and "
                            + "audit_id=? and "
                            + "status='0' and "
                            + "applicant"
                            + " is not null";
                }
                else
                {
                    sql = "delete from authorization where id < (select min(id) from (select id from "
                            + "authorization where audit_id"
                            + "=? and status != '0' and " + "applicant"
                            + " is not null order by id desc limit " + number + ")) and "
                            + "audit_id=? and "
                            + "status !='0' and "
                            + "applicant" + " is not null";
                }
            }
            // Bind arguments fill the two '?' placeholders in order. The database is not closed
            // here, so the calling method can go on using it.
            database.execSQL(sql, new Object[]{deviceId, deviceId});
        }
        catch (Exception e)
        {
            Log.logError("MdmDb", "deleteNoCurrentData fail");
        }
    }

    /**
     * 查找是否存在指定休假的授权记录
     */
    public static boolean isVacationWaitingApproval(String vacationId, SQLiteDatabase database)
    {
        boolean result = false;
        Cursor cursor = null;
        try
        {
            // Any row for the vacation counts, whatever its status or applicant.
            String sql = "select * from authorization where vacation_id=?";
            cursor = database.rawQuery(sql, new String[]{vacationId});
            if (cursor.getCount() != 0)
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            Log.logErrorThrowable("MdmDb",
                    "query authorization by replyId and  status is wait approval fail", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (database != null)
            {
                database.close();
            }
        }
        return result;
    }

    /**
     * 查找指定休假记录是否有等待审批的授权
     */
    public static boolean hasPendingAuthorizationForVacation(String vacationId, SQLiteDatabase database)
    {
        boolean result = false;
        Cursor cursor = null;
        try
        {
            // Only rows with status '0' count; the literal is quoted, so it matches the text value
            // '0'.
            String sql = "select * from authorization where vacation_id=? and status='0' ";
            cursor = database.rawQuery(sql, new String[]{vacationId});
            if (cursor.getCount() != 0)
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            Log.logErrorThrowable("MdmDb",
                    "query authorization by replyId and  status is wait approval fail", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (database != null)
            {
                database.close();
            }
        }
        return result;
    }

    /**
     * 根据休假ID更新休假的状态和理由.
     */
    public static int updateStatusAndReplyByVacationId(SQLiteDatabase database, String vacationId, String status,
                                                       String replyReason)
    {
        int result = -1;
        try
        {
            ContentValues values = new ContentValues();
            values.put("status", status);
            values.put("audit_reply", replyReason);
            // Updates only the rows without an applicant, the counterpart of
            // updateApplicantStatusAndReply, which updates the rows that have one.
            result = database.update("authorization", values,
                    "vacation_id=? and applicant is null",
                    new String[]{vacationId});
        }
        catch (Exception e)
        {
            Log.logError("MdmDb", "update status or ReplyReason By VacationId fail");
        }
        finally
        {
            if (database != null)
            {
                database.close();
            }
        }
        return result;
    }

    /**
     * 根据休假ID更新监视记录的状态和理由.
     */
    public static int updateApplicantStatusAndReply(SQLiteDatabase database, String vacationId, String status,
                                                    String replyReason)
    {
        int result = -1;
        try
        {
            ContentValues values = new ContentValues();
            values.put("status", status);
            values.put("audit_reply", replyReason);
            // Every row for this vacation that has an applicant receives the same status and
            // reply; result is the number of rows changed.
            result = database.update("authorization", values,
                    "vacation_id=? and applicant is not null",
                    new String[]{vacationId});
        }
        catch (Exception e)
        {
            Log.logError("MdmDb", "update status or ReplyReason By VacationId fail");
        }
        finally
        {
            if (database != null)
            {
                database.close();
            }
        }
        return result;
    }

    /**
     * 插入带申请人的授权记录，审批者为本设备.
     */
    public static long insertApplicantAuthorization(SQLiteDatabase mdmNotifyDb, AuthorizationPolicy authorization)
    {
        long key = -1;
        ContentValues values = new ContentValues();
        try
        {
            values.put("vacation_id", authorization.getVacationId());
            values.put("begin_time", authorization.getBeginTime());
            values.put("end_time", authorization.getEndTime());
            values.put("current_time", authorization.getCurrentTime());
            values.put("right_settings", authorization.getRightSettings());
            values.put("applicant", authorization.getApplicant());
            // audit_id is always this device's id from MdmManager, whatever the authorization
            // object holds; apply_id and auditer are not put.
            values.put("audit_id", MdmManager.getValue("device_id"));
            values.put("status", authorization.getStatus());
            values.put("reason", authorization.getReason());

            key = mdmNotifyDb.insert("authorization", null, values);
        }
        catch (Exception e)
        {
            Log.logErrorThrowable("MdmDb", "insert into authorization fail", e);
        }
        finally
        {
            if (mdmNotifyDb != null)
            {
                mdmNotifyDb.close();
            }
        }
        return key;
    }

    /**
     * 根据休假ID查找休假记录.(表中同一个休假有可能存在多个授权记录)
     */
    public static AuthorizationPolicy getAuthorizationByVacationId(SQLiteDatabase database, String vacationId)
    {
        // Merges every row for the vacation into one object. Later rows overwrite most fields, but
        // apply_id and applicant only when non-empty. For example, row A with applicant "x"
        // followed by row B with no applicant gives applicant "x" and B's status.
        AuthorizationPolicy authorization = new AuthorizationPolicy();
        Cursor cursor = null;
        try
        {
            String sql = "select * from authorization where vacation_id=?";
            cursor = database.rawQuery(sql, new String[]{vacationId});
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    Long beginTime = cursor.getLong(cursor.getColumnIndex("begin_time"));
                    Long endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
                    Long currentTime = cursor
                            .getLong(cursor.getColumnIndex("current_time"));
                    int rightSettings = cursor
                            .getInt(cursor.getColumnIndex("right_settings"));
                    String applyId = cursor.getString(cursor.getColumnIndex("apply_id"));
                    String auditId = cursor.getString(cursor.getColumnIndex("audit_id"));
                    String status = cursor.getString(cursor.getColumnIndex("status"));
                    String reason = cursor.getString(cursor.getColumnIndex("reason"));
                    String replyReason = cursor
                            .getString(cursor.getColumnIndex("audit_reply"));
                    String applicant = cursor.getString(cursor.getColumnIndex("applicant"));
                    String auditer = cursor.getString(cursor.getColumnIndex("auditer"));
                    authorization.setVacationId(vacationId);
                    authorization.setBeginTime(beginTime);
                    authorization.setEndTime(endTime);
                    authorization.setCurrentTime(currentTime);
                    authorization.setRightSettings(rightSettings);
                    if (!TextUtils.isEmpty(applyId))
                    {
                        authorization.setApplyId(applyId);
                    }
                    authorization.setAuditId(auditId);
                    authorization.setStatus(status);

                    authorization.setReason(reason);
                    authorization.setAuditReply(replyReason);
                    // 申请人不为空时才覆盖.
                    if (!TextUtils.isEmpty(applicant))
                    {
                        authorization.setApplicant(applicant);
                    }
                    authorization.setAuditer(auditer);
                }
            }
        }
        catch (Exception e)
        {
            Log.logError("MdmDb", "query authorization by vacationId  fail");
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (database != null)
            {
                database.close();
            }
        }
        return authorization;
    }

    /**
     * 插入新的授权对应的有效时间片记录.
     */
    public static long insertAuthorizationTimeFrame(SQLiteDatabase mdmNotifyDb, long startTime, long endTime,
                                                    String authorizationType)
    {
        Log.logInfo("MdmDb", "insert authorization time frame");
        long key = -1;
        // Equal times are accepted. Reversed times return -1 without touching the database, and
        // the handle is not closed on that path.
        if (endTime >= startTime)
        {

            ContentValues values = new ContentValues();
            try
            {
                values.put("authorization_type", authorizationType);
                values.put("start_time", startTime);
                values.put("end_time", endTime);
                // insert returns the new row id, or -1 when SQLite rejects the row.
                key = mdmNotifyDb.insert("authorization_time_frame", null, values);
            }
            catch (Exception e)
            {
                Log.logErrorThrowable("MdmDb",
                        "insert into table authorization_time_frame fail", e);
            }
            finally
            {
                if (mdmNotifyDb != null)
                {
                    mdmNotifyDb.close();
                }
            }
        }
        else
        {
            Log.logError("MdmDb", "Invalid the argument! Insert authorization time frame fail!");
        }
        return key;
    }

    /**
     * 获取指定授权类型的有效时间片记录
     */
    public static ArrayList<Map<String, Object>> getAuthorizationTimeFrames(SQLiteDatabase database,
                                                                            String authorizationType)
    {
        Cursor cursor = null;
        ArrayList<Map<String, Object>> authorizationTimeFrames = new ArrayList<Map<String, Object>>();
        try
        {
            // A null type makes the String switch throw NullPointerException, which the outer
            // catch logs, so an empty list is returned.
            switch (authorizationType)
            {
                case "NETWORK":
                case "OUTGOINGCALL":
                case "SMS":
                case "GPS":
                    cursor = database
                            .rawQuery("select * from authorization_time_frame"
                                    + " where authorization_type = ?", new String[]{authorizationType});
                    break;
                // "ALLTYPE" reads every frame regardless of its type.
                case "ALLTYPE":
                    cursor = database.rawQuery(
                            String.format("select * from %s ",
                                    "authorization_time_frame"), null);
                    break;
                default:
                    Log.logError("MdmDb", "Invalid authorization type! authorizationType:"
                            + authorizationType);
                    // The return happens inside try, so finally still closes the database; the
                    // cursor is still null at that point.
                    return authorizationTimeFrames;
            }
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    // Each frame becomes a map with the keys authorization_type, start_time and
                    // end_time, and the times are stored boxed as Long.
                    Map<String, Object> detailsMap = new HashMap<String, Object>();
                    // A row that fails to read is logged and skipped, and the loop goes on to the
                    // next one.
                    try
                    {
                        long startTime = cursor.getLong(cursor
                                .getColumnIndex("start_time"));
                        long endTime = cursor.getLong(cursor
                                .getColumnIndex("end_time"));
                        String type = cursor.getString(cursor
                                .getColumnIndex("authorization_type"));
                        detailsMap.put("authorization_type", type);
                        detailsMap.put("start_time", startTime);
                        detailsMap.put("end_time", endTime);
                        authorizationTimeFrames.add(detailsMap);
                    }
                    catch (Exception e)
                    {
                        Log.logError("result", "query all authorizationTimeFrame fail");
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.logErrorThrowable("MdmDb",
                    "query authorizationTimeFrame by authorizationType is wait approval fail", e);
        }
        finally
        {
            if (database != null)
            {
                database.close();
            }
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return authorizationTimeFrames;
    }

    /**
     * 删除指定时间之前的所有授权有效时间片记录.
     */
    public static void deleteExpiredTimeFrames(SQLiteDatabase mdmNotifyDb, long endTime)
    {
        // Frames ending exactly at the cutoff are kept; for example, endTime 1000 removes frames
        // with end_time 999 but not 1000. There is no try here, so errors reach the caller, and
        // the handle stays open.
        mdmNotifyDb.execSQL(String.format("DELETE  FROM %s WHERE %s < %d",
                "authorization_time_frame",
                "end_time", endTime));
    }

    /**
     * 删除授权有效时间片表中所有的用户数据
     */
    public static int deleteAllTimeFrames(SQLiteDatabase database)
    {
        int result = -1;
        try
        {
            // Clears every time frame; the count removed is returned, or -1 if the delete threw.
            result = database.delete("authorization_time_frame", null, null);
        }
        catch (Exception e)
        {
            Log.logError("MdmDb", "delete table TABLE_NAME_AUTHORIZATION_TIME_FRAME fail");
        }
        finally
        {
            if (database != null)
            {
                database.close();
            }
        }
        return result;
    }
}
