/*
 * Static helpers for detection, in four groups: reflection lookups, small checks and conversions,
 * an HTML report built in a StringBuilder, and file I/O plus loading of the URLs to probe.
 * FLAG_HIDDEN_VALUE is resolved once, at class load, through readField and findField. Most report
 * helpers append to the builder they receive and return it so calls chain; appendLevelLine instead
 * returns the builder's whole text. appendHtmlDocument writes the head with the packaged
 * stylesheet and a level legend, and leaves the body to appendBodyOpen, appendResult and the row
 * helpers, each row's class coming from levelToCssClass.
 */
package com.garsadex.vpn.client.detect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.detect.vo.ConnectionInfo;
import com.garsadex.vpn.client.detect.vo.ResourceType;
import com.garsadex.vpn.client.service.appstore.AppInfoUtils;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.plist.ConfigItem;
import com.garsadex.vpn.client.service.utils.plist.PlistNumber;
import com.garsadex.vpn.client.service.utils.plist.PlistArray;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;
import com.garsadex.vpn.client.service.utils.plist.PlistParser;
import com.garsadex.vpn.client.service.utils.plist.PlistString;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.util.codec.HexUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DetectUtils
{
    private static final String TAG = DetectUtils.class.getSimpleName();

    /**
     * Read by reflection from ApplicationInfo; -1 when the field is missing or unreadable.
     */
    private static final int FLAG_HIDDEN_VALUE = ((Integer)readField(ApplicationInfo.class, "FLAG_HIDDEN", null, Integer.valueOf(-1))).intValue();

    public static boolean isHidden(int applicationInfoFlags)
    {
        // A non-positive flag value, such as the -1 fallback, makes every call false. With a value
        // of 8, flags of 12 give 8 & 12 = 8, so true; flags of 4 give 0, so false.
        return (FLAG_HIDDEN_VALUE > 0) && ((FLAG_HIDDEN_VALUE & applicationInfoFlags) != 0);
    }

    /**
     * Null or empty input returns defValue without parsing. Any parse failure also falls back:
     * "12a" or an out-of-range "3000000000" give defValue, while "42" gives 42.
     */
    public static int parseIntOr(String value, int defValue) {
        int ret = defValue;
        try {
            if (!TextUtils.isEmpty(value)) {
                ret = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Hashes the string's bytes in the platform default charset and hex-encodes them with
     * HexUtils. The literal "error" is returned only when MD5 is unavailable; data must be
     * non-null.
     */
    public static String md5(String data)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data.getBytes());
            String result = HexUtils.toHexString(digest.digest());
            return result;
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return "error";
    }

    public static boolean isIpv4(String ip)
    {
        if (TextUtils.isEmpty(ip))
        {
            return false;
        }
        String regex = "(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})";
        Pattern p = Pattern.compile(regex);
        return p.matcher(ip).matches();
    }

    public static boolean isHiddenPackage(PackageInfo info)
    {
        if (info == null)
        {
            return false;
        }
        // A null PackageInfo counts as not hidden; otherwise the answer comes from AppInfoUtils
        // for its applicationInfo.
        return AppInfoUtils.isHiddenApp(info.applicationInfo);
    }

    /**
     * getMethod finds only public methods, inherited ones included; pass a null receiver for
     * static methods. Every exception is printed and turned into null, so a null result also
     * covers failure, a void method and a method returning null.
     */
    public static Object invokeMethod(String className, String methodName, Class<?>[] parameterTypes, Object receiver, Object... args)
    {
        Object result = null;
        try
        {
            Class<?> cls = Class.forName(className);
            Method method = cls.getMethod(methodName, parameterTypes);
            method.setAccessible(true);
            result = method.invoke(receiver, args);
            return result;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Walks from clazz up through each superclass using declared fields, so private fields are
     * found too. The nearest match wins, which means a subclass field hides a superclass field
     * with the same name. The exception is thrown only after the walk passes Object.
     */
    public static Field findField(Class<?> clazz, String name)
            throws NoSuchFieldException
    {
        Class<?> currClass = clazz;
        while (currClass != null)
        {
            try
            {
                Field ff = currClass.getDeclaredField(name);
                if (!ff.isAccessible())
                {
                    ff.setAccessible(true);
                }
                return ff;
            }
            catch (NoSuchFieldException e)
            {
                currClass = currClass.getSuperclass();
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found in " + clazz);
    }

    /**
     * Pass a null target for static fields. Any failure, including a missing field, returns
     * defaultValue.
     */
    public static Object readField(Class<?> clazz, String name, Object target, Object defaultValue)
    {
        Object result = null;
        try {
            Field ff = findField(clazz, name);
            result = ff.get(target);
        } catch (Exception e) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * The names do not follow the enum directly: LEVEL_NOTIFY maps to "notice" and LEVEL_ERROR to
     * "abnormal".
     */
    public static String levelToCssClass(DetectLevel level) {
        String ret = "normal";
        switch (level) {
            case LEVEL_NORMAL:
                ret = "normal";
                break;
            case LEVEL_OK:
                ret = "ok";
                break;
            case LEVEL_NOTIFY:
                ret = "notice";
                break;
            case LEVEL_WARN:
                ret = "warn";
                break;
            case LEVEL_ERROR:
                ret = "abnormal";
                break;
            default:
                ret = "normal";
        }

        return ret;
    }

    public static String levelToLabel(DetectLevel level) {
        String ret = "未知";
        switch (level) {
            case LEVEL_NORMAL:
                ret = "信息";
                break;
            case LEVEL_OK:
                ret = "正常";
                break;
            case LEVEL_NOTIFY:
                ret = "注意";
                break;
            case LEVEL_WARN:
                ret = "警告";
                break;
            case LEVEL_ERROR:
                ret = "异常";
                break;
            default:
                ret = "未知";
        }

        return ret;
    }

    /**
     * The line-break flag only decides whether "<br/>" follows the span.
     */
    public static String appendLevelLine(StringBuilder builder, String s, DetectLevel level, boolean newLine) {
        if (newLine)
            builder.append(String.format("<span class='%s'>%s</span><br/>\n",
                    levelToCssClass(level), s));
        else
            builder.append(String.format("<span class='%s'>%s</span>\n",
                    levelToCssClass(level), s));

        return builder.toString();
    }

    public static StringBuilder appendCell(StringBuilder builder, String s) {
        builder.append("<td>");
        if (s == null)
            builder.append("空");
        else
            builder.append(s);
        builder.append("</td>\n");
        return builder;
    }

    /**
     * A width of 0 or less leaves out the attribute; 30 gives <th width="30%">, because "%%" emits
     * a literal percent sign.
     */
    public static StringBuilder appendHeaderCell(StringBuilder builder, int colWidth, String s) {
        if (colWidth <= 0) {
            builder.append("<th>\n");
        }
        else {
            builder.append(String.format("<th width=\"%d%%\">\n", colWidth));
        }
        builder.append(s);
        builder.append("</th>\n");
        return builder;
    }

    public static StringBuilder appendRowWithWidths(StringBuilder builder, DetectLevel level, int[] colWidths, String... values) {
        // On a null array or a length mismatch the builder comes back unchanged, with no row
        // written at all.
        if (values == null || colWidths == null ||
                colWidths.length != values.length) {
            return builder;
        }

        builder.append(String.format("<tr class='%s'>\n", levelToCssClass(level)));

        int i;
        if (values.length > 0) {
            for (i = 0; i < values.length; i++) {
                // These cells are written as header cells (th), so this helper serves header rows.
                appendHeaderCell(builder, colWidths[i], values[i]);
            }
        }

        builder.append("</tr>\n");
        return builder;
    }

    /**
     * A null or empty values array still writes an empty <tr> pair.
     */
    public static StringBuilder appendRow(StringBuilder builder, DetectLevel level, String... values) {
        builder.append(String.format("<tr class='%s'>\n", levelToCssClass(level)));

        if (values != null && values.length > 0) {
            for (String v : values) {
                appendCell(builder, v);
            }
        }

        builder.append("</tr>\n");
        return builder;
    }

    public static StringBuilder appendResult(StringBuilder builder, DetectResultEntry entry) {
        // Type 4 renders a nested table: a header row built from the DetectResultItem column
        // constants at the entry's level, then one row per child at that child's own level. Any
        // other type becomes a single text/value row.
        if (entry.getType() == 4) {
            appendTableOpen(builder);

            appendRowWithWidths(builder, entry.getLevel(), DetectResultItem.COLUMN_WIDTHS,
                    DetectResultItem.COLUMN_LABELS_ALT);


            List<DetectResultItem> items = entry.getChildren();
            if (items != null && items.size() > 0) {
                for (DetectResultItem item : items) {
                    appendRow(builder, item.level, item.toRowStrings());
                }
            }

            appendTableClose(builder);
        }
        else {
            appendRow(builder, entry.getLevel(), entry.getText(), entry.getValue());
        }
        return builder;
    }

    /**
     * Loads the stylesheet from the raw resource through the application context. On IOException
     * the failure is logged and the builder is returned without CSS.
     */
    public static StringBuilder appendCssStyle(StringBuilder builder) {
        Context ctx = SFApplication.getContext();
        InputStream ins = null;

        try {

            byte[] buf = new byte[8*1024];

            ins = ctx.getResources().openRawResource(R.raw.detect_style);

            int len = ins.read(buf, 0, buf.length);
            if (len > 0) {
                builder.append(new String(buf, 0, len));
            }

            // Closing here and nulling the reference keeps the finally block from closing the
            // stream a second time.
            ins.close();
            ins = null;
        } catch (IOException e) {
            Log.logWarnThrowable(TAG, "write css style data failed!", e);
        }

        finally {
            if (ins != null) {
                try {
                    ins.close();
                    ins = null;
                } catch (Exception ignore) {
                }
            }
        }

        return builder;
    }

    public static StringBuilder appendBodyOpen(StringBuilder builder) {
        builder.append("<body>\n");
        return builder;
    }

    public static StringBuilder appendBodyClose(StringBuilder builder) {
        builder.append("</body>\n");
        return builder;
    }

    public static StringBuilder appendTableOpen(StringBuilder builder) {
        builder.append("<table>\n");
        return builder;
    }

    public static StringBuilder appendTableClose(StringBuilder builder) {
        builder.append("</table>\n");
        return builder;
    }

    public static StringBuilder appendLevelLegend(StringBuilder builder) {
        DetectLevel[] levels = DetectLevel.values();
        for (DetectLevel l : levels) {
            // Writes one span per level in enum declaration order, all on one line, each label
            // padded with five spaces.
            appendLevelLine(builder, DetectUtils.levelToLabel(l) + "     ", l, false);
        }

        return builder;
    }

    public static StringBuilder appendHeading(StringBuilder builder, String heading) {
        builder.append("<h3>").append(heading).append("</h3>\n<hr/>\n");
        return builder;
    }

    public static StringBuilder appendHtmlDocument(StringBuilder builder) {
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n").append("\n");
        builder.append("<!DOCTYPE html>").append("\n");
        builder.append("<head>").append("\n");
        builder.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />").append("\n");

        // 使内容自适应屏幕宽度
        builder.append("<meta name=\"viewport\" content=\"width=device-width,minimum-scale=0.5\">").append("\n");

        appendCssStyle(builder);

        builder.append("\n\n");
        builder.append("</head>").append("\n");

        // The legend is written after </head>, outside the head element.
        appendLevelLegend(builder);

        return builder;
    }

    public static String yesOrNo(boolean y) {
        return y ? "是" : "否";
    }

    /**
     * 复制文件,并检查文件大小是否相同
     * @param src
     * @param dst
     * @return true - 完成复制文件且文件大小相同
     */
    public static boolean copyFile(File src, File dst) {
        // Returns false for a null argument or a source that is not a regular file. The
        // destination is truncated by FileOutputStream and written in 4 KB chunks. Success means
        // the two lengths match after flush; any exception is logged and gives false. Close errors
        // in finally are ignored.
        boolean ret = true;
        FileInputStream srcIns = null;
        FileOutputStream dstIns = null;
        if (null == src ||
                null == dst ||
                !src.isFile()) {
            return false;
        }

        byte[] buf = new byte[4*1024];
        int     len = 0;
        long srcSize = 0;
        long dstSize = 0;
        try {

            srcIns = new FileInputStream(src);
            dstIns = new FileOutputStream(dst);

            len = 0;
            int bufLen = buf.length;
            while ((len = srcIns.read(buf, 0, bufLen)) > 0) {
                dstIns.write(buf, 0, len);
            }
            dstIns.flush();

            srcSize = src.length();
            dstSize = dst.length();
            if (srcSize != dstSize) {
                ret = false;
            }

        } catch (Exception e) {
            Log.logErrorThrowable(TAG, "copy file failed!", e);
            ret = false;
        } finally {
            if (srcIns != null) {
                try {
                    srcIns.close();
                    srcIns = null;
                } catch (Exception ignore) {
                    srcIns = null;
                }
            }

            if (dstIns != null) {
                try {
                    dstIns.close();
                    dstIns = null;
                } catch (Exception ignore) {
                    dstIns = null;
                }
            }
        }

        return ret;
    }

    public static int writeBytes(File dstFile, byte[] data, int offset, int len, boolean append) throws IOException {
        int result = 0;
        RandomAccessFile dstIns = null;

        // Requires offset + len <= data.length, otherwise it returns 0 without touching the file.
        // With 10 bytes of data, offset 4 and len 6 passes (10 >= 10), but len 7 gives 11 and
        // writes nothing.
        if (null != dstFile &&
                null != data &&
                data.length >= offset &&
                data.length >= offset + len) {

            try {
                if (!dstFile.exists()) {
                    dstFile.createNewFile();
                }

                // "rw" does not truncate, so without append the write starts at position 0 and any
                // older bytes past the written range stay in the file.
                dstIns = new RandomAccessFile(dstFile,
                        "rw");
                if (append) {
                    dstIns.seek(dstFile.length());
                }

                dstIns.write(data, offset, len);
                // Returns len on success; IOExceptions propagate to the caller after the file is
                // closed in finally.
                result = len;
            }
            finally
            {
                if (dstIns != null) {
                    dstIns.close();
                    dstIns = null;
                }
            }
        }

        return result;
    }

    public static int writeString(File dstFile, String data, boolean append) throws IOException {
        int result = 0;

        // Null or empty text returns 0 and creates no file. The count returned is in bytes of the
        // default charset, not characters: two Chinese characters give 6 under UTF-8.
        if (null != dstFile &&
                null != data &&
                data.length() >= 1) {
            byte[] buf = data.getBytes();
            result = writeBytes(dstFile, buf, 0, buf.length, append);
        }

        return result;
    }

    /**
     * 读取检测的url列表
     * @return the urls. Null if the config file, its content or its url list is missing
     */
    public static List<ConnectionInfo> loadDetectUrls(Context ctx) {

        String url;
        String name;
        int timeout;
        int urlType;

        List<ConnectionInfo> urls = new ArrayList<ConnectionInfo>();

        // The list is read from a fixed name in the app's private files directory, and its content
        // is decrypted through MdmManager before parsing.
        String plistFilePath = ctx.getFilesDir().getAbsolutePath() + "/detect_url_list.plist";
        File plistFile = new File(plistFilePath);

        if (!plistFile.exists()) {
            Log.logWarn(TAG, "detect url config file not exists!");
            return null;
        }

        try {
            String urlListString = MdmManager.readDecrypted(plistFilePath);
            Log.logDebug(TAG, "urlListString:\n" + urlListString);

            PlistDict detectUrlDict = (PlistDict) PlistParser.parse(urlListString.getBytes());
            if (detectUrlDict == null) {
                return null;
            }

            PlistArray urlArray = (PlistArray)detectUrlDict.objectForKey("DetectUrlList");
            if (urlArray == null) {
                return null;
            }

            ConfigItem[] configItems = urlArray.getArray();
            // An empty array only logs a warning; the loop then adds nothing, so the caller gets
            // an empty list rather than null.
            if (configItems == null ||
                    configItems.length == 0) {
                Log.logWarn(TAG, "no detect url config!");
            }

            for (ConfigItem item : configItems) {
                // An entry that is not a dict throws ClassCastException. The catch at the end
                // swallows it and returns the entries gathered so far.
                PlistDict urlDict = (PlistDict) item;

                name = urlDict.objectForKeyOrDefault("name", new ConfigItem[]{
                        new PlistString("")}).toString();

                url = urlDict.objectForKeyOrDefault("address", new ConfigItem[] {
                        new PlistString("")}).toString();

                // Missing keys fall back to an empty name and address, address_type 0 and a
                // timeout of 5000.
                urlType = ((PlistNumber)urlDict.objectForKeyOrDefault("address_type",  new ConfigItem[] {
                        new PlistNumber(0)})).intValue();

                timeout = ((PlistNumber)urlDict.objectForKeyOrDefault("timeout",  new ConfigItem[] {
                        new PlistNumber(5000)})).intValue();

                // Only address_type 1 marks an internet resource; 0, 2 or a missing key all give
                // RESOURCE_TYPE_LOCAL.
                ResourceType type = urlType == 1 ? ResourceType.RESOURCE_TYPE_INTERNET :
                            ResourceType.RESOURCE_TYPE_LOCAL;

                urls.add(new ConnectionInfo(name, url, type, timeout));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return urls;
    }
}
