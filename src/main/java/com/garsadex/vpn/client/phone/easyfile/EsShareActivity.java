/*
 * Takes a single file shared from another app through ACTION_SEND, copies it into a ".share"
 * folder under the user's local home, and lets the user pick where to save it. If the user is not
 * logged in, the share URI is stored in settings and the app's launch intent is started with it
 * instead. The picker opens on a root list made of a local entry and the cloud upload targets.
 * Clicking a folder lists "/__local" paths through LocalFM and other paths through a background
 * thread, and onResult applies each returned listing and the OK button state. On confirm,
 * startOperation checks for a name clash, then doOperation either moves the copy into a local
 * folder or queues it with TransferFM for upload, and the activity finishes.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.vpn.client.launcher.LaunchIntentResolver;
import com.garsadex.vpn.client.phone.easyfile.data.EsUploadAdapter;
import com.garsadex.vpn.client.service.easyfile.CloudFM;
import com.garsadex.vpn.client.service.easyfile.ESCommon;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.easyfile.LocalFM;
import com.garsadex.vpn.client.service.easyfile.TransferFM;
import com.garsadex.vpn.client.service.setting.SettingManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Runs the base file activity in share mode. selectedFiles holds the one shared entry built in
 * onCreate, and remoteCurrentDir is the chosen target, "" while the root list is shown.
 */
public class EsShareActivity extends EsBaseFileActivity implements AdapterView.OnItemClickListener {

    private TextView    dirText         = null;
    private Button      shareCancelButton   = null;
    protected Button    backButton      = null;
    protected Button    newFolderButton = null;
    private TextView    fileNameText    = null;
    private TextView    operaterNameText    = null;
    private Button      okButton        = null;

    /**
     * sharedFileName, sharedFilePath, sharedFileType and sharedFileSize are filled by
     * copyToShareDir from the copied file, and onCreate turns them into uploadItem.
     */
    private String      sharedFileName  = "";
    private String      sharedFilePath  = "";
    private String      sharedFileType  = "";

    private ListView    uploadListView  = null;

    protected EsUploadAdapter  uploadAdapter   = null;
    /**
     * onCreate treats -1 as a failed share; copyToShareDir sets it from File.length().
     */
    private long        sharedFileSize  = 0;

    // 分享时，取得的文件对象
    private FileEntry   uploadItem      = null;
    
    // 分享接口收到的URI
    private Uri         sharedUri       = null;
    
    // 用于暂存分享的文件的路径
    private String      shareDirPath    = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // 进行 Activity 的初始化
        super.onCreate(savedInstanceState);
        this.setContentView(com.garsadex.vpn.client.awork.std.R.layout.es_upload);

        // 从分享来源取得文件
        Intent shareIntent = getIntent();
        // Without an intent there is nothing to share, so the activity closes at once.
        if (shareIntent == null) {
            this.finish();
            return;
        }
        String action = shareIntent.getAction();
        String type = shareIntent.getType();
        String uploadFilePath = shareIntent.getStringExtra("upload_path");
        
        // 判断用户是否登陆中
        if (!SettingManager.getInstance().isLogin()) {
            // The share is handed to the relaunched app, so onCreate must return here before any
            // picker is built.
            this.restartWithShare(shareIntent);
            return;
        }
        
        if (Intent.ACTION_SEND.equals(action)) {
            // With a MIME type the file comes as EXTRA_STREAM; without one, an "upload_path"
            // string extra is parsed as the URI instead.
            if (type != null) {
                sharedUri = (Uri)shareIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            } else if (uploadFilePath != null) {
                sharedUri = Uri.parse(uploadFilePath);
            }
            if (sharedUri != null) {
                // resolveSharedUri calls finish on any failure, and the isFinishing check below
                // then stops the setup.
                this.resolveSharedUri(shareIntent);
            } else {
                Toast.makeText(this, com.garsadex.vpn.client.awork.std.R.string.share_error, Toast.LENGTH_SHORT).show();
                this.finish();
            }
        }
        
        // The fields start as "" and 0, so this check rejects null values, a size of -1, or a
        // share that was already refused and is finishing.
        if (this.isFinishing() || sharedFileName == null || sharedFilePath == null
                || sharedFileType == null || sharedFileSize == -1) {
            this.finish();
            return;
        }

        // 组织文件对象
        uploadItem = new FileEntry();
        uploadItem.setFolder(false);
        uploadItem.setExtension(sharedFileType);
        uploadItem.setSize(sharedFileSize);
        uploadItem.setName(sharedFileName);
        // The path is relative to the local home, such as "/__local/.share/a.txt"; doOperation's
        // upload branch checks it with pathExists.
        uploadItem.setPath(sharedFilePath);

        // 显示保存位置选择界面
        selectedFiles.clear();
        selectedFiles.add(uploadItem);
        this.showRenameDialog();
    }
    
    /**
     * 显示保存位置选择界面
     */
    private void showRenameDialog() {
        
        // Swaps the plain title for the operation bar that shows the target directory and the OK
        // and Cancel buttons.
        findViewById(com.garsadex.vpn.client.awork.std.R.id.opeater_dir).setVisibility(View.VISIBLE);
        findViewById(com.garsadex.vpn.client.awork.std.R.id.opeater_title).setVisibility(View.VISIBLE);
        findViewById(com.garsadex.vpn.client.awork.std.R.id.fake_title).setVisibility(View.GONE);
        
        dirText = (TextView) findViewById(com.garsadex.vpn.client.awork.std.R.id.file_dir);
        fileNameText = (TextView) findViewById(com.garsadex.vpn.client.awork.std.R.id.file_name);
        shareCancelButton = (Button) findViewById(com.garsadex.vpn.client.awork.std.R.id.opeater_cancel);
        okButton = (Button) findViewById(com.garsadex.vpn.client.awork.std.R.id.opeater_ok);
        uploadListView = (ListView) findViewById(com.garsadex.vpn.client.awork.std.R.id.upload_list);
        uploadListView.setOnItemClickListener(this);
        backButton = (Button) findViewById(com.garsadex.vpn.client.awork.std.R.id.opeater_back);
        newFolderButton = (Button) findViewById(com.garsadex.vpn.client.awork.std.R.id.opeater_new);

        operaterNameText = (TextView) findViewById(com.garsadex.vpn.client.awork.std.R.id.opeater_name);
        operaterNameText.setText(com.garsadex.vpn.client.awork.std.R.string.save_file);

        // 控件初始化
        this.backButton.setVisibility(View.GONE);
        this.newFolderButton.setVisibility(View.VISIBLE);
        // New folders stay disabled at the root; onItemClick enables the button from the folder's
        // permissions.
        this.newFolderButton.setEnabled(false);
        this.okButton.setText(com.garsadex.vpn.client.awork.std.R.string.share_ok);
        // 初始化成员对象
        uploadAdapter = new EsUploadAdapter(this);

        // 设定为分享模式
        mode = 4;
        // 设定分享提示文字
        String operateTitle = getString(com.garsadex.vpn.client.awork.std.R.string.share_info,
                sharedFileName);
        fileNameText.setText(operateTitle);
        dirText.setText("/");

        // 更新列表的内容
        uploadAdapter.setFiles(this.startProgramCounter());
        // The first list is the fixed root from startProgramCounter: the local entry plus the
        // upload targets.
        uploadListView.setAdapter(uploadAdapter);

        // 禁止确定按钮
        okButton.setEnabled(false);

        // 设置文件浏览器对象
        fileBrowser = new CloudFM(this, this);
        // This cloud browser is built before any folder is opened; local folders get their own
        // LocalFM for each listing.
        fileBrowser.init();
        
        // 设定按钮事件监听器
        shareCancelButton.setOnClickListener(new CancelClickListener(this));
        okButton.setOnClickListener(new ShareSizeConfirmListener(this));
        backButton.setOnClickListener(new ShareBackClickListener(this));
        newFolderButton.setOnClickListener(new NewFolderClickListener(this));
    }
    
    @Override
    public void onBackPressed() {
        
        // At the root list there is no parent to go to, so Back closes the share without saving.
        if (remoteCurrentDir.equals("")) {
            this.finish();
        } else {
            this.onBackOperation();
        }
    }
    
    @Override
    public void onBackOperation() {
        
        // Already at the root: only the buttons are reset; the list is left as it is.
        if (remoteCurrentDir.equals("")) {
            backButton.setVisibility(View.GONE);
            newFolderButton.setEnabled(false);
        } else if (remoteCurrentDir.equals("/__local")) {
            backButton.setVisibility(View.GONE);
            uploadAdapter.setFiles(this.startProgramCounter());
            uploadAdapter.notifyDataSetChanged();
            okButton.setEnabled(false);
            newFolderButton.setEnabled(false);
            remoteCurrentDir = "";
            dirText.setText("/");
        } else {
            // Drops the last path segment, e.g. "/__local/docs/a" becomes "/__local/docs", and
            // "/__cloud/x" becomes "/__cloud".
            int pos = remoteCurrentDir.lastIndexOf("/");
            remoteCurrentDir = remoteCurrentDir.substring(0, pos);
            // "/__cloud" is not a listable folder, so reaching it means going back to the root
            // list.
            if (remoteCurrentDir.equals("/__cloud")) {
                backButton.setVisibility(View.GONE);
                uploadAdapter.setFiles(this.startProgramCounter());
                uploadAdapter.notifyDataSetChanged();
                okButton.setEnabled(false);
                newFolderButton.setEnabled(false);
                remoteCurrentDir = "";
                dirText.setText("/");
            } else if (remoteCurrentDir.startsWith("/__local")) {
                LocalFM localBrowser = new LocalFM(EsShareActivity.this, EsShareActivity.this);
                localBrowser.init();
                localBrowser.listDirectory(remoteCurrentDir, false);
            } else {
                // Cloud parents are loaded on a thread while the dialog is shown; onResult
                // dismisses the dialog when the listing arrives.
                this.showRootDeniedDialog();
                ParentDirLoadTask listThread = new ParentDirLoadTask(this);
                listThread.start();
            }
        }
    }
    
    @Override
    public void onResult(int resultCode, Object userObject) {

        // Listings can arrive after Back or Cancel has closed the activity, and their views must
        // not be touched then.
        if (this.isFinishing()) {
            // Activity 结束后不再处理回调
            return;
        }
        
        this.dismissLoadingDialogs();
        // Code 0 also updates the path text and OK button, while code 4 only replaces the list.
        switch (resultCode) {
        case 0:
            this.setFileList((ArrayList<FileEntry>) userObject);
            dirText.setText(ESCommon.getInstance().displayPathFromAbsolutePath(EsShareActivity.this,
                    remoteCurrentDir, com.garsadex.vpn.client.awork.std.R.string.file_local,
                    com.garsadex.vpn.client.awork.std.R.string.file_private,
                    com.garsadex.vpn.client.awork.std.R.string.file_public));
            // OK is enabled only if EasyFileUtils allows the selected file to be uploaded into the
            // directory now shown.
            okButton.setEnabled(EasyFileUtils.isNotRestrictedUpload(selectedFiles,
                    remoteCurrentDir));
            break;
        case 4:
            this.setFileList((ArrayList<FileEntry>) userObject);
            break;
        default:
            break;
        }
    }

    @Override
    public void onStatusChanged(int status, int errorCode) {

        if (this.isFinishing()) {
            // Activity 结束后不再处理回调
            return;
        }
        
        // Error 3 gets its own folder-exists message; every other code is mapped to a message by
        // applySortType.
        if (errorCode == 3) {
            // 错误提示
            this.dismissLoadingDialogs();
            Toast.makeText(this, com.garsadex.vpn.client.awork.std.R.string.folder_exist,
                    Toast.LENGTH_SHORT).show();
        } else {
            // 错误提示
            this.dismissLoadingDialogs();
            this.applySortType(errorCode);
        }
    }

    /**
     * 根据错误码以 Toast 显示错误信息
     * @param errorCode 错误码，100 以上为本地错误
     */
    private void applySortType(int errorCode) {

        // Codes of 100 and up index the local error array after subtracting 100, e.g. 105 shows
        // entry 5. A result of 0 or one past the array end falls back to entry 28; the same rule
        // falls back to entry 23 in the other array.
        if (errorCode >= 100) {
            int localErrorCode = errorCode - 100;
            if (localErrorCode >= getResources().getStringArray(com.garsadex.vpn.client.awork.std.R.array.es_local_error_type).length
                    || localErrorCode <= 0) {
                localErrorCode = 28;
            }
            Toast.makeText(EsShareActivity.this,
                    getResources().getStringArray(com.garsadex.vpn.client.awork.std.R.array.es_local_error_type)[localErrorCode],
                    Toast.LENGTH_SHORT).show();
        } else {
            if (errorCode >= getResources().getStringArray(com.garsadex.vpn.client.awork.std.R.array.es_error_type).length
                    || errorCode <= 0) {
                errorCode = 23;
            }
            Toast.makeText(EsShareActivity.this,
                    getResources().getStringArray(com.garsadex.vpn.client.awork.std.R.array.es_error_type)[errorCode],
                    Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long rowIndex) {

        // Only folders react; clicking a file row does nothing.
        FileEntry listItem = (FileEntry) uploadAdapter.getFiles().get(position);
        if (listItem.isFolder()) {
            backButton.setVisibility(View.VISIBLE);
            newFolderButton.setVisibility(View.VISIBLE);
            remoteCurrentDir = listItem.getPath();
            
            // 判断用户的新建文件夹权限
            boolean iPermission = ESCommon.getInstance().getPermissions(
                    ESCommon.getInstance().getStorageControlFromAbsolutePath(remoteCurrentDir),
                    1);
            // Permission 1 is checked against the storage control of the folder's path to decide
            // whether a folder may be created here.
            newFolderButton.setEnabled(iPermission);
            // Local folders are listed directly; any other path is loaded by ShareCloudListThread
            // behind the dialog.
            if (remoteCurrentDir.startsWith("/__local")) {
                LocalFM localBrowser = new LocalFM(EsShareActivity.this, EsShareActivity.this);
                localBrowser.init();
                localBrowser.listDirectory(listItem.getPath(), false);
            } else {
                this.showRootDeniedDialog();
                ShareCloudListThread listThread = new ShareCloudListThread(this, listItem);
                listThread.start();
            }
        }
    }

    @Override
    protected void setFileList(ArrayList<FileEntry> fileList) {

        // The adapter's selected files double as the target listing that startOperation checks for
        // name clashes.
        uploadAdapter.setSelectedFiles(fileList);
        uploadAdapter.setFiles(fileList);
        keepDirectories(fileList);
        uploadListView.setAdapter(uploadAdapter);
    }
    
    @Override
    protected void doOperation(boolean cover) {

        // 初始化文件对象
        new LocalFM(EsShareActivity.this, EsShareActivity.this).init();

        // 判断上传目录，如果是上传到本地就直接移动过去，不需要走传输队列
        if (remoteCurrentDir.startsWith("/__local")) {
            // The copy made by copyToShareDir is moved rather than uploaded when the target is
            // local.
            File uploadFile = new File((shareDirPath + File.separator + sharedFileName));
            if (uploadFile.exists()) {
                // The target is the local home plus the chosen folder, e.g. "/h" and
                // "/__local/docs" give "/h/__local/docs/a.txt".
                String toFile = ESCommon.getInstance().getUserLocalHomeDir() + remoteCurrentDir
                        + File.separator + sharedFileName;
                File newFile = new File(toFile);
                // A file of the same name is deleted first so the rename can take its place.
                if (newFile.exists()) {
                    newFile.delete();
                }
                uploadFile.renameTo(newFile);
                Toast.makeText(this, com.garsadex.vpn.client.awork.std.R.string.save_now, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, com.garsadex.vpn.client.awork.std.R.string.upload_all_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            // The relative path stored in uploadItem must still resolve before a transfer is
            // queued; the transfer then runs outside this activity.
            if (EasyFileUtils.pathExists(uploadItem.getPath())) {
                TransferFM.getInstance().initContext(this).uploadFile(uploadItem, remoteCurrentDir,
                        0, cover, null);
                Toast.makeText(this, com.garsadex.vpn.client.awork.std.R.string.dwonload_hint, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, com.garsadex.vpn.client.awork.std.R.string.upload_all_fail, Toast.LENGTH_SHORT).show();
            }
        }

        // The activity closes on success and on failure, so each share allows one save attempt.
        this.finish();
    }

    @Override
    public boolean startOperation() {

        boolean coverExist = false;
        
        ArrayList<FileEntry> files = uploadAdapter.getSelectedFiles(); // 目标目录中的文件列表
        // Returns true when a clash opened the cover dialog and false when the operation already
        // ran.
        for (int i = 0; i < files.size(); i++) {
            for (int j = 0; j < selectedFiles.size(); j++) {
                // Names are compared without case, so a target holding "A.TXT" clashes with a
                // shared "a.txt".
                if (selectedFiles.get(j).getName().equalsIgnoreCase(files.get(i).getName())) {
                    coverExist = true;
                    this.showCoverDialog();
                    break;
                }
            }
            if (coverExist) {
                return true;
            }
        }
        // With no clash, cover is passed as true because nothing would be replaced.
        this.doOperation(true);
        return false;
    }
    
    /**
     * 分析分享过来的URI，构造出EasyFile可识别的对象
     * @param shareIntent
     */
    private void resolveSharedUri(Intent shareIntent) {

        // 找到分享内容的物理路径
        String filePath = "";
        // Content URIs are resolved to a file path through the media DATA column; a missing row or
        // column leaves the path empty.
        if (sharedUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            String[] proj = { MediaStore.MediaColumns.DATA };
            Cursor actualMediaCursor = this.managedQuery(sharedUri, proj, null, null, null);
            if (actualMediaCursor != null && actualMediaCursor.moveToFirst()) {
                int columnIndex = actualMediaCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (columnIndex >= 0) {
                    filePath = actualMediaCursor.getString(columnIndex);
                }
            }
        } else if (sharedUri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            filePath = sharedUri.toString().replace("file://", "");
        } else {
            Toast.makeText(this, com.garsadex.vpn.client.awork.std.R.string.share_error, Toast.LENGTH_SHORT).show();
            this.finish();
        }
        // The path is decoded so escapes such as "%20" become real characters before the file is
        // opened.
        filePath = Uri.decode(filePath);

        // 从本地链接中获取整个文件的数据
        if (filePath == null || filePath.equals("")) {
            Toast.makeText(this, com.garsadex.vpn.client.awork.std.R.string.share_error, Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            File shareFile = new File(filePath);

            // 把复制文件到相关文件夹
            if (shareFile.exists() && shareFile.canRead() && !this.isAppPrivateFile(shareFile)) {
                // The file is copied, not moved, so the sharing app's file is left in place.
                if (!this.copyToShareDir(shareFile.getPath(), shareFile.getName())) {
                    Toast.makeText(this, com.garsadex.vpn.client.awork.std.R.string.share_error, Toast.LENGTH_SHORT).show();
                    this.finish();
                }
            } else {
                Toast.makeText(this, com.garsadex.vpn.client.awork.std.R.string.share_error, Toast.LENGTH_SHORT).show();
                this.finish();
            }
        }
    }
    
    /**
     * 判断文件是否位于应用私有数据目录中（用户本地文件目录除外）
     * @param file 待判断的文件
     */
    private boolean isAppPrivateFile(File file) {

        try {
            // Canonical paths resolve links and ".." segments before the prefix checks below.
            String path = file.getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            // Files outside the app's data directory are never treated as private.
            if (!path.equals(dataDir) && !path.startsWith(dataDir + File.separator)) {
                return false;
            }
            String homeDir = ESCommon.getInstance().getUserLocalHomeDir();
            if (homeDir != null && !homeDir.equals("")) {
                String homePath = new File(homeDir).getCanonicalPath();
                // Inside the data directory, only files under the user's local home are allowed to
                // be shared.
                if (path.startsWith(homePath + File.separator)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            // If a path cannot be resolved, the file is treated as private and the share is
            // refused.
            return true;
        }
    }

    /**
     * 复制文件到临时分享目录
     * @param sourceFileFullName  文件的全路径名称
     * @param sourceFileName  文件原名
     */
    protected boolean copyToShareDir(String sourceFileFullName, String sourceFileName) {
        
        // 初始化文件对象
        this.showRootDeniedDialog();
        LocalFM myFolder = new LocalFM(EsShareActivity.this, EsShareActivity.this);
        myFolder.init();
        
        // 确保分享文件夹存在
        shareDirPath = ESCommon.getInstance().getUserLocalHomeDir() + "/__local" + File.separator
               + ".share";
        // Only the last folder is created, so the local home and its "__local" folder must already
        // exist.
        File shareDir = new File(shareDirPath);
        if (!shareDir.exists()) {
            shareDir.mkdir();
        }
        
        // 计算目的文件名
        String dstFileCopyName = sourceFileName;
        // The copy keeps its name unless that name is already taken in the share folder.
        File dstFile = new File(shareDirPath + File.separator + sourceFileName);
        if (dstFile.exists()) {
            int i = 1;
            while (true) {
                try {
                // The number goes before the last dot. The name checked last becomes the new base,
                // so if "a.txt" and "a(1).txt" both exist, the next name tried is "a(1)(2).txt".
                dstFileCopyName = sourceFileName.substring(0,
                        sourceFileName.lastIndexOf(".")) + "("
                        + i + ")" + sourceFileName.substring(sourceFileName.lastIndexOf("."));
                } catch (StringIndexOutOfBoundsException e) {
                    // A name without a dot makes substring(0, -1) throw, so the number is appended
                    // at the end instead, e.g. "a(1)".
                    dstFileCopyName = sourceFileName + "(" + i + ")";
                }
                dstFile = new File(shareDirPath + File.separator + dstFileCopyName);
                if (!dstFile.exists()) {
                    break;
                }
                sourceFileName = dstFileCopyName;
                i++;
            }
        }

        // 进行文件复制操作
        InputStream srcFile = null;
        FileOutputStream out = null;
        try {
            srcFile = new FileInputStream(sourceFileFullName);
            out = new FileOutputStream(shareDirPath + File.separator + dstFileCopyName);
            byte[] buffer = new byte[1024];
            int byteRead;
            while ((byteRead = srcFile.read(buffer)) > 0) {
                out.write(buffer, 0, byteRead);
            }
        } catch (Exception e) {
            // A failed open, read or write dismisses the dialog and returns false;
            // resolveSharedUri then shows the share error and finishes.
            this.dismissLoadingDialogs();
            return false;
        } finally {
            if (srcFile != null) {
                try {
                    srcFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        // 记录复制后文件的类型、大小、名称和相对路径
        File file = new File(shareDirPath + File.separator + dstFileCopyName);
        // The type is the text after the last dot in the file name, so "/h/__local/.share/a.txt"
        // gives "txt".
        int iPos = file.getName().lastIndexOf(".");
        if (iPos == -1) {
            sharedFileType = "file";
        } else {
            sharedFileType = file.getName().substring(iPos + 1);
        }
        sharedFileSize = file.length();
        sharedFileName = file.getName();
        // Cutting the home prefix gives the path relative to the home, e.g.
        // "/h/__local/.share/a.txt" becomes "/__local/.share/a.txt".
        int iHomeLen = myFolder.getUserLocalHomeDir().length();
        sharedFilePath = file.getPath().substring(iHomeLen);
        
        this.dismissLoadingDialogs();
        return true;
    }

    /**
     * 方法名: restartWithShare 功能：如果应用没登陆，则重登录再分享再复制到分享目录 参数： 返回值： void
     */
    private void restartWithShare(Intent shareIntent) {

        Uri sharedUri = (Uri) shareIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (sharedUri != null) {
            // The URI is saved in settings for the offline upload and also sent as EXTRA_STREAM on
            // the relaunch below.
            SettingManager.getInstance().setOfflineUpload(sharedUri.toString());
        } else {
            // Without an EXTRA_STREAM URI nothing is saved or relaunched, and the activity is not
            // finished.
            return;
        }
        
        Intent uootIntent = new Intent();
        uootIntent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
        
        // 取不到启动 Intent 时使用备用方式构造
        if (uootIntent == null) {
            // Falls back to LaunchIntentResolver when the package manager returns no launch
            // intent.
            uootIntent = LaunchIntentResolver.getLaunchIntent(this.context, this.getPackageName());
        }
        
        uootIntent.putExtra(Intent.EXTRA_STREAM, sharedUri);
        uootIntent.setAction("android.intent.action.SEND");
        // Starts the launcher in a new task, clearing activities above it, so the login flow runs
        // before the share.
        int uLaucherFlg = Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
        uootIntent.setFlags(uLaucherFlg);
        this.startActivity(uootIntent);
        this.finish();
    }

    /**
     * Builds the root list: a "/__local" folder entry first, then the upload targets from
     * ESCommon.
     */
    private ArrayList<FileEntry> startProgramCounter() {

        ArrayList<FileEntry> fakeFilesArray = new ArrayList<FileEntry>();
        FileEntry localFile = new FileEntry();
        localFile.setName(getString(com.garsadex.vpn.client.awork.std.R.string.file_local));
        localFile.setExtension("folder");
        localFile.setPath("/__local");
        localFile.setFolder(true);
        fakeFilesArray.add(localFile);
        fakeFilesArray.addAll(ESCommon.getInstance().getUploadList(this,
                com.garsadex.vpn.client.awork.std.R.string.file_private,
                com.garsadex.vpn.client.awork.std.R.string.file_public));
        return fakeFilesArray;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
