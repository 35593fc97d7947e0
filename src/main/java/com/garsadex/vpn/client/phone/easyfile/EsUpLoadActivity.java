/*
 * Lets the user pick a cloud folder for one local file passed in the launching intent, then queues
 * its upload through TransferFM. onCreate checks the extras, builds the FileEntry and makes it the
 * only entry of selectedFiles before wiring the folder picker. Folder clicks and back navigation
 * change remoteCurrentDir and start a loader thread; listings handled in onResult refill the list
 * and decide whether Upload is enabled. startOperation compares names with the current folder's
 * listing and either shows the cover dialog or uploads at once, and the upload path finishes the
 * activity.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.easyfile.data.EsUploadAdapter;
import com.garsadex.vpn.client.service.easyfile.CloudFM;
import com.garsadex.vpn.client.service.easyfile.ESCommon;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.easyfile.LocalFM;
import com.garsadex.vpn.client.service.easyfile.TransferFM;

import java.util.ArrayList;

public class EsUpLoadActivity extends EsBaseFileActivity implements AdapterView.OnItemClickListener {
    private TextView dirTextView = null;
    private Button uploadCancelButton = null;
    private Button okButton = null;
    protected Button backButton = null;
    protected Button newFolderButton = null;
    private ListView uploadListView = null;
    private TextView uploadFileNameView = null;
    private String fileName = "";

    CloudFM cloudFM;
    String filePath = "";
    private String fileIcon = "";
    protected EsUploadAdapter uploadAdapter = null;

    private long fileSize = 0;
    private FileEntry uploadItem = null;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.es_upload);

        Intent intent = getIntent();

        if (intent == null) {
            finish();
        } else {
            fileName = intent.getStringExtra("file_name");
            filePath = intent.getStringExtra("file_path");
            fileIcon = intent.getStringExtra("file_icon");
            // -1 is the default when the extra is absent, and the check below treats it as
            // missing.
            fileSize = intent.getLongExtra("file_size", -1L);

            // Any missing extra finishes the activity without building the picker.
            if ( (null == fileName) || (null == filePath) || (null == fileIcon)
                    || (fileSize == -1L)) {
                finish();
            } else {
                uploadItem = new FileEntry();
                uploadItem.setFolder(false);
                uploadItem.setExtension(fileIcon);
                uploadItem.setSize(fileSize);
                uploadItem.setName(fileName);
                uploadItem.setPath(filePath);
                // The file being uploaded is the only selected entry, and startOperation compares
                // names against it.
                selectedFiles.clear();
                selectedFiles.add(uploadItem);

                showRenameDialog();
            }
        }
    }

    /**
     * Switches the header to the picker layout and shows the top-level upload list at "/", with
     * Upload and New Folder disabled and Back hidden until a folder is opened.
     */
    private void showRenameDialog () {
        findViewById(R.id.opeater_dir).setVisibility(View.VISIBLE);
        findViewById(R.id.opeater_title).setVisibility(View.VISIBLE);
        findViewById(R.id.fake_title).setVisibility(View.GONE);

        dirTextView = (TextView)findViewById(R.id.file_dir);
        dirTextView.setText("/");
        uploadFileNameView = (TextView)findViewById(R.id.file_name);
        uploadCancelButton = (Button)findViewById(R.id.opeater_cancel);
        okButton = (Button)findViewById(R.id.opeater_ok);
        uploadListView = (ListView)findViewById(R.id.upload_list);
        uploadListView.setOnItemClickListener(this);
        backButton = (Button)findViewById(R.id.opeater_back);
        newFolderButton = (Button)findViewById(R.id.opeater_new);
        backButton.setVisibility(View.GONE);//隐藏后退
        newFolderButton.setVisibility(View.VISIBLE);
        newFolderButton.setEnabled(false);
        okButton.setText(R.string.menu_upload);

        uploadAdapter = new EsUploadAdapter(this);
        mode = 4;

        // The literal 1 is concatenated between the two strings, after the file name.
        String localPath2 = getString(R.string.operater_info, fileName) + 1
                + getString(R.string.upload_action);
        uploadFileNameView.setText(localPath2);

        uploadAdapter.setFiles(ESCommon.getInstance().getUploadList(this, R.string.file_private, R.string.file_public));
        uploadListView.setAdapter(uploadAdapter);

        okButton.setEnabled(false);

        cloudFM = new CloudFM(this, this);
        cloudFM.init();

        uploadCancelButton.setOnClickListener(new UploadCancelListener(this));
        okButton.setOnClickListener(new UploadStartListener(this));
        backButton.setOnClickListener(new UploadBackListener(this));
        newFolderButton.setOnClickListener(new UploadNewFolderListener(this));
    }
    
    @Override
    public void onBackPressed() {
    	// An empty remoteCurrentDir stands for the top-level list, so back leaves the activity
    	// from there.
    	if (remoteCurrentDir.equals("")) {
    		finish();
    	} else {
    		onBackOperation();
    	}
    }
    @Override
    public void onBackOperation () {
        // Strips the last path segment: /__cloud/a/b becomes /__cloud/a and that folder is loaded,
        // while /__cloud/a becomes /__cloud, which resets to the top-level list with an empty
        // remoteCurrentDir and Upload disabled.
        if (remoteCurrentDir.equals("")) {
            backButton.setVisibility(View.GONE);//隐藏后退
            newFolderButton.setEnabled(false);
        } else {
            int position1 = remoteCurrentDir.lastIndexOf("/");
            remoteCurrentDir = remoteCurrentDir.substring(0, position1);

            if (remoteCurrentDir.equals("/__cloud")) {
                backButton.setVisibility(View.GONE);//隐藏后退
                uploadAdapter.setFiles(ESCommon.getInstance().getUploadList(this, R.string.file_private,
                        R.string.file_public));
                uploadAdapter.notifyDataSetChanged();
                okButton.setEnabled(false);
                newFolderButton.setEnabled(false);

                remoteCurrentDir = "";
                dirTextView.setText("/");
            } else {
                // showRootDeniedDialog is called, and then the parent folder is loaded on a
                // separate thread by ParentDirLoader.
                showRootDeniedDialog();
                ParentDirLoader dirLoadThread = new ParentDirLoader(this);
                dirLoadThread.start();
            }
        }
    }

    @Override
    public void onResult (int what, Object result) {
        // Skips results that arrive after finish().
        if (isFinishing() == true) {
            return;
        }
        // Loading dialogs are dismissed for every result type, including ones ignored below.
        dismissLoadingDialogs();
        ArrayList<FileEntry> list;

        switch (what) {
            // Type 0 is a folder listing, so the list, path label and Upload button are updated;
            // Upload is enabled only when isNotRestrictedUpload allows the selected file in this
            // folder.
            case 0:
                list = (ArrayList<FileEntry>)result;
                setFileList(list);
                dirTextView.setText(ESCommon.getInstance().displayPathFromAbsolutePath(this, remoteCurrentDir,
                        R.string.file_local, R.string.file_private, R.string.file_public));
                okButton.setEnabled(EasyFileUtils.isNotRestrictedUpload(selectedFiles, remoteCurrentDir));
                break;
            // Type 4 replaces only the list.
            case 4:
                list = (ArrayList<FileEntry>)result;
                setFileList(list);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStatusChanged (int what, int state) {
        if (isFinishing() == true) {
            return;
        }
        // Switches on state, not what: state 3 shows folder_exist, and any other state becomes an
        // error toast.
        switch (state) {
            case 3:
                dismissLoadingDialogs();
                Toast.makeText(this, R.string.folder_exist, Toast.LENGTH_SHORT).show();
                break;
            default:
                dismissLoadingDialogs();
                applySortType(state);
                break;

        }
    }

    /**
     * Maps a code to a message: 112 shows local error entry 12, 100 falls back to local entry 28,
     * and 0 or a code past the es_error_type array falls back to entry 23.
     */
    private void applySortType (int resultCode) {
        if (resultCode >= 100) {
            int type = resultCode - 100;

            if ( (type >= getResources().getStringArray(R.array.es_local_error_type).length) || (type <= 0)) {
                type = 28;
            }
            Toast.makeText(this, getResources().getStringArray(R.array.es_local_error_type)[type],
                    Toast.LENGTH_SHORT).show();
        } else {
            if ( (resultCode >= getResources().getStringArray(R.array.es_error_type).length) || (resultCode <= 0)) {
                resultCode = 23;
            }
            Toast.makeText(this, getResources().getStringArray(R.array.es_error_type)[resultCode], Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View v, int position, long id) {
        // Items without permission 4 on their storage control are ignored, and clicks on files do
        // nothing.
        FileEntry item = uploadAdapter.getFiles().get(position);

        if (false == ESCommon.getInstance().getPermissions(ESCommon.getInstance().
                getStorageControlFromAbsolutePath(item.getPath()), 4)) {
            return;
        }
        if (item.isFolder() == true) {
            backButton.setVisibility(View.VISIBLE);//显示后退
            newFolderButton.setVisibility(View.VISIBLE);//显示新建文件夹
            // The opened folder becomes the upload target; New Folder is enabled only with
            // permission 1 there.
            remoteCurrentDir = item.getPath();

            if (ESCommon.getInstance().getPermissions(ESCommon.getInstance()
                    .getStorageControlFromAbsolutePath(remoteCurrentDir), 1)) {
                newFolderButton.setEnabled(true);
            } else {
                newFolderButton.setEnabled(false);
            }
            showRootDeniedDialog();
            // showRootDeniedDialog is called, and then the folder is loaded on its own thread.
            DirectoryLoadThread dirLoadThread = new DirectoryLoadThread(this, item);

            dirLoadThread.start();
        }
    }

    /**
     * The loaded listing becomes both the shown files and the adapter's selected files, which
     * startOperation checks for name clashes; keepDirectories gets the same list, and the adapter
     * is set on the list view again.
     */
    @Override
    protected void setFileList (ArrayList<FileEntry> list) {
        uploadAdapter.setFiles(list);
        uploadAdapter.setSelectedFiles(list);
        keepDirectories(list);

        uploadListView.setAdapter(uploadAdapter);
    }
    
    /**
     * Uploads the chosen file into remoteCurrentDir when its source path still exists, passing
     * checked through to uploadFile, or shows upload_all_fail; either way the activity finishes.
     */
    @Override
    protected void doOperation(boolean checked) {
        LocalFM localFM = new LocalFM(this,this);
        localFM.init();
        if(EasyFileUtils.pathExists(uploadItem.getPath()))
        {
        	TransferFM.getInstance().initContext(this).uploadFile(uploadItem, remoteCurrentDir, 0, checked, null);
        	Toast.makeText(this, R.string.dwonload_hint, Toast.LENGTH_SHORT).show();
        }else{
        	Toast.makeText(this, R.string.upload_all_fail, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
    
    /**
     * Looks for a case-insensitive name match between the current folder's entries and the file to
     * upload, stopping at the first one. For example, Report.PDF against report.pdf matches, which
     * shows the cover dialog and returns true, while no match uploads at once with checked set to
     * true and returns false.
     */
    @Override
    public boolean startOperation() {
        ArrayList<FileEntry> files = uploadAdapter.getSelectedFiles();
        boolean bIsExist = false;

        for (int i = 0; i < files.size(); i++) {
            for (int j = 0; j < selectedFiles.size(); j++) {
            	if (selectedFiles.get(j).getName().equalsIgnoreCase(files.get(i).getName()))
            	{
            		bIsExist = true;
            		break;
            	}
            }
            if(bIsExist){
            	break;
            }
        }

        if (bIsExist==true) {
        	showCoverDialog();
        	return true;
        } else {
        	doOperation(true);
        	return bIsExist;
        }        
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
