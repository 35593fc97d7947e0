/*
 * Manages files in cloud storage through native efs* calls and presents them to a listener as
 * FileEntry lists. A listing runs efsList, parses the returned text with JsonParser down to its
 * root node, converts the entries into FileEntry objects and keeps them in the shared ESCommon
 * cache, keyed by absolute path. Relative paths resolve against the inherited mCurrentAbsoluteDir,
 * which listDirectory sets before fetching and which the changing operations use as their target
 * directory. Copy, move and search each create a native job, hold its id in a field so the
 * matching cancel method can stop it, and destroy it afterwards. Results and errors reach the UI
 * as tasks posted through EasyFileUtils.runOnMainThread.
 */
package com.garsadex.vpn.client.service.easyfile;

import android.content.Context;

import com.garsadex.vpn.client.service.easyfile.common.EFSCpMovePathFile;
import com.garsadex.vpn.client.service.easyfile.common.EFSException;
import com.garsadex.vpn.client.service.easyfile.common.EFSPathFile;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.parser.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudFM extends BaseFileManager {

	private static final String TAG = "efs";
	/**
	 * Static, so document ids keep counting across all instances; each openFile call takes the
	 * next value, starting at 0.
	 */
	private static int mDocId = 0;
	/**
	 * -1 means no job of that kind is running. Each id is set when its job is created and reset
	 * when the job ends or is cancelled.
	 */
	private int mCurrentFindJobId = -1;
	private int mCurrentCopyJobId = -1;
	private int mCurrentMoveJobId = -1;

	public CloudFM(Context context, CloudFMListener listener) {
		super(context, listener);
	}

	@Override
	public void init() {
		// Clears the job ids without cancelling any native job.
		mCurrentFindJobId = -1;
		mCurrentCopyJobId = -1;
		mCurrentMoveJobId = -1;
	}

	@SuppressWarnings("unused")
	public void progressCallBack(int jobId, int total, int now, byte[] progress) {
		Log.logInfo(TAG, "progressCallback:jobid=" + jobId + "total=" + total
				+ "now=" + now);

		if (jobId == mCurrentCopyJobId) {
		} else if (jobId == mCurrentMoveJobId) {

		}
	}

	/**
	 * 获取指定路径的内容列表
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<FileEntry> cloudListDirectory(String path,
			boolean bUseCache) throws EFSException {
		// The path is made absolute first, so cache keys match the keys used when entries are
		// invalidated.
		path = convertToCloudAbsolutePath(path);

		ArrayList<FileEntry> ret = null;
		// With bUseCache false the cache is not read, but the fresh result still replaces the
		// cached entry.
		if (bUseCache) {
			ret = (ArrayList<FileEntry>) ESCommon.getInstance().getCacheMap().get(path);
		}

		if (ret == null) {
			EFSPathFile pathInfo = convertToCloudPathInfo(path);
			String fileXml = efsList(pathInfo, 0);
			Map<String, Object> fileMap = parseXML(fileXml);
			// An unparseable or rootless response returns null, which listDirectory replaces with
			// a placeholder entry.
			if (fileMap == null) {
				return (ArrayList<FileEntry>) ret;
			}

			ret = getFileListFromMap(fileMap);
			if (ret == null) {
				return (ArrayList<FileEntry>) ret;
			}

			// Once more than 100 paths are cached, the whole map is cleared rather than single
			// entries being evicted.
			if (ESCommon.getInstance().getCacheMap().size() > 100) { // 缓存满则先清空
				ESCommon.getInstance().getCacheMap().clear();
			}
			ESCommon.getInstance().getCacheMap().put(path, ret);
		}
		Log.logInfo(TAG, "find cache, path:" + path);
		ret = sortDirectoryWithSortType(ret, mCurrentSortType);
		// Callers get a new list, so adding or removing entries does not change the cached list.
		ArrayList<FileEntry> tempList = new ArrayList<FileEntry>();
		tempList.addAll(ret);
		return tempList;
	}

	private ArrayList<FileEntry> getFileListFromMap(Map<String, Object> fileMap) {
		ArrayList<FileEntry> findRet = new ArrayList<FileEntry>();
		// A missing map or a non-zero status gives an empty list. Status must be numeric text,
		// since parseInt throws otherwise.
		if (fileMap == null
				|| 0 != Integer.parseInt((String) fileMap.get("status"))) {
			return findRet;
		}

		Object dataObject = fileMap.get("data");
		// A string data value carries no file entries.
		if (dataObject instanceof String) {
			return findRet;
		}

		Object filename = ((Map<String, Object>) dataObject).get("file");
		// The file node may be a list of entry maps or a single entry map, and both are handled
		// alike. Each path joins mCurrentAbsoluteDir and the name, so /a and report.txt give
		// /a/report.txt.
		if (filename instanceof List) {
			List<Object> fileList = (ArrayList<Object>) filename;

			for (int i = 0; i < fileList.size(); ++i) {
				Map<String, Object> fileDict = (Map<String, Object>) fileList
						.get(i);
				String path = mCurrentAbsoluteDir + File.separator
						+ fileDict.get("name");
				FileEntry model = (new FileEntry()).fromMap(path, fileDict);

				findRet.add(model);
			}
		} else {
			Map<String, Object> fileDict = (Map<String, Object>) filename;
			String path = mCurrentAbsoluteDir + File.separator
					+ fileDict.get("name");
			FileEntry model = (new FileEntry()).fromMap(path, fileDict);

			findRet.add(model);
		}
		return findRet;
	}

	private Map<String, Object> parseXML(String fileXml) {
		Map<String, Object> fileMap = parseWithString(fileXml);
		if (fileMap == null) {
			Log.logWarn(TAG, "parse fileXml failed");
			return null;
		}

		return fileMap;
	}

	private Map<String, Object> parseWithString(String xmlStr) {

		Map<String, Object> dict = null;
		// Null or empty text yields null without calling the parser.
		if (xmlStr == null || xmlStr.equalsIgnoreCase("")) {
			Log.logWarn(TAG, "parseWithString param xmlStr is null.");
			return null;
		}

		dict = JsonParser.parse(xmlStr);
		if (dict == null) {
			Log.logDebug(TAG, "parseWithString parse error.");
			return null;
		}

		Object rootDict = null;

		// Only the map under root is returned; callers read status and data from it.
		rootDict = dict.get("root");
		if (rootDict == null) {
			Log.logDebug(TAG, "parseWithString dic don't contain Conf node");
			return null;
		}

		dict = (Map<String, Object>) rootDict;

		return dict;

	}

	private EFSPathFile convertToCloudPathInfo(String path) {
		if (path == null) {
			Log.logWarn(TAG, "parseWithString dic don't contain Conf node");
			return null;
		}
		path = convertToCloudAbsolutePath(path);
		EFSPathFile pathInfo = ESCommon.getInstance()
				.getCloudPathInfoFromAbsolutePath(path);
		
		return pathInfo;
	}

	final String convertToCloudAbsolutePath(String path) {
		if (isAbsolutePath(path) == false) {
			// ".." cuts the current directory at its last separator, so /a/b becomes /a. "/" maps
			// to the current directory itself. Any other relative name is appended, so c becomes
			// /a/b/c. Absolute paths pass unchanged.
			if (path.equals("..")) {
				path = mCurrentAbsoluteDir.substring(0,
						mCurrentAbsoluteDir.lastIndexOf(File.separator));
			} else if (path.equals("/")) {
				path = mCurrentAbsoluteDir;
			} else {
				path = mCurrentAbsoluteDir + File.separator + path;
			}
		}
		return path;
	}

	@Override
	public void listDirectory(String path, boolean bUseCache) {
		if (path == null || path.equals("")) {
			Log.logWarn(TAG, "listDirectory invalid param.");
			return;
		}
		// Request id 0 marks this plain listing.
		listDirectory(path, bUseCache, 0);
		
	}

	@Override
	public void listDirectory(final String path, final boolean bUseCache,
			final int requestId) {
		if (path == null || path.equals("")) {
			Log.logWarn(TAG, "listDirectory invalid param.");
			return;
		}

		// Set before the fetch because getFileListFromMap builds each entry's path from it.
		mCurrentAbsoluteDir = convertToCloudAbsolutePath(path);

		// 0 stands for no error and is passed on to DirectoryLoadTask.
		int efsErrorNo = 0;
		try {
			list = cloudListDirectory(mCurrentAbsoluteDir, bUseCache);
		} catch (EFSException e) {
			efsErrorNo = e.getError();
			Log.logWarn(TAG, "errorNo:" + efsErrorNo);
		}

		// A missing or empty result becomes a list holding one default FileEntry, so the posted
		// task never sees null or an empty list.
		if (list == null || list.size() == 0) {
			list = new ArrayList<FileEntry>();
			FileEntry fi = new FileEntry();
			list.add(fi);
		}

		EasyFileUtils.runOnMainThread(new DirectoryLoadTask(this, efsErrorNo,
				requestId));
	}

	private EFSPathFile getCurrentPathInfo() {
		return convertToCloudPathInfo(mCurrentAbsoluteDir);
	}

	@Override
	public void setCurrentAbsolutePath(String absolutePath) {
		if (absolutePath == null || absolutePath.equals("")) {
			Log.logWarn(TAG, "setCurrentAbsolutePath invalid param.");
			return;
		}
		mCurrentAbsoluteDir = absolutePath;
	}

	@Override
	public void search(final String keyword) {
		if (keyword == null || keyword.equals("")) {
			Log.logWarn(TAG, "search invalid param.");
			return;
		}

		EFSPathFile pathInfo = getCurrentPathInfo();
		int jobId;
		String result;
		try {
			// If job creation fails, the error is posted through NotifyStatusTask and no search
			// runs.
			jobId = ESCommon.getInstance().efsCreateJob(5);
		} catch (EFSException e) {
			int error = e.getError();
			EasyFileUtils.runOnMainThread(new NotifyStatusTask(
					this, error));

			Log.logWarn(TAG, "efsCreateJob exception, error:"
					+ e.getError());
			return;
		}

		// Stored before efsFind runs, so cancelSearch can cancel the job in the meantime.
		mCurrentFindJobId = jobId;
		try {
			result = efsFind(jobId, pathInfo, keyword);
		} catch (EFSException e) {
			// On failure the id is cleared, the job destroyed and the error posted through
			// NotifyResultTask.
			mCurrentFindJobId = -1;
			int error = e.getError();
			EasyFileUtils.runOnMainThread(new NotifyResultTask(
					this, error));

			ESCommon.getInstance().efsDestroyJob(jobId);

			Log.logWarn(TAG, "efsFind exception, error:"
					+ e.getError());
			return;
		}
		ESCommon.getInstance().efsDestroyJob(jobId);
		mCurrentFindJobId = -1;
		// A null parse result yields an empty list, which is still posted as the search result.
		Map<String, Object> fileMap = parseXML(result);
		ArrayList<FileEntry> findRet = getFileListFromMap(fileMap);
		EasyFileUtils.runOnMainThread(new SortedListTask(this,
				findRet));
	}

	@Override
	public void newFolder(String folderName) {
		if (folderName == null || folderName.equals("")) {
			Log.logWarn(TAG, "newFolder invalid param.");
			return;
		}

		EFSPathFile pathInfo = getCurrentPathInfo();
		try {
			// A failed mkdir posts its error but still falls through to the refresh below.
			efsMakeDir(pathInfo, folderName);
		} catch (EFSException e) {
			int error = e.getError();
			EasyFileUtils.runOnMainThread(new NotifyProgressTask(this, error));
		}
		// Removing the cache entry forces the relisting with request id 4 to fetch again, even
		// though that call asks for the cache.
		ESCommon.getInstance().getCacheMap().remove(mCurrentAbsoluteDir);
		listDirectory(mCurrentAbsoluteDir, true, 4);
	}

	@Override
	public void deleteFile(ArrayList<FileEntry> conList) {
		if (conList == null || conList.size() == 0) {
			Log.logWarn(TAG, "deleteFile invalid param.");
			return;
		}

		// Without a current directory, one is taken from the first entry: its path when the
		// metadata count is 3 or -1, otherwise its hash, cut before the last '/'.
		if (mCurrentAbsoluteDir == null) {
			mCurrentAbsoluteDir = conList.get(0).getMetadata().getCount() == 3
					|| conList.get(0).getMetadata().getCount() == -1 ? conList
					.get(0).getPath() : conList.get(0).getMetadata().getHash();
			mCurrentAbsoluteDir = mCurrentAbsoluteDir.substring(0,
					mCurrentAbsoluteDir.lastIndexOf("/"));
		}

		String[] fileNamelist;
		fileNamelist = new String[conList.size()];

		for (int i = 0; i < conList.size(); ++i) {
			try {
				// Names are made relative to the current directory, and entries whose count is
				// neither 3 nor -1 get the .~EFD suffix. With /a as the directory, /a/x.txt with
				// count 0 gives x.txt.~EFD. A failure here leaves that slot null.
				fileNamelist[i] = conList.get(i).getMetadata().getCount() == 3
						|| conList.get(i).getMetadata().getCount() == -1 ? conList
						.get(i).getPath()
						.substring(mCurrentAbsoluteDir.length() + 1) : conList
						.get(i).getPath()
						.substring(mCurrentAbsoluteDir.length() + 1)
						+ ".~EFD";
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		EFSPathFile pathInfo = getCurrentPathInfo();
		try {
			efsDelete(pathInfo, fileNamelist);
		} catch (EFSException e) {
			int error = e.getError();
			Log.logWarn(TAG, "deleteFile exception,error:" + e.getError());
			callBackFail(20, error);
			return;
		} finally {
			// The cache entry is dropped whether the delete succeeds or throws.
			ESCommon.getInstance().getCacheMap().remove(mCurrentAbsoluteDir);
		}

		// Flag 20 is used both for success, with the deleted entries, and for failure, with the
		// error code.
		callBackSucess(20, conList);
	}

	@Override
	public void rename(String oldName, String newName) {
		if (oldName == null || oldName.equals("") || newName == null
				|| newName.equals("")) {
			Log.logWarn(TAG, "rename invalid param.");
			return;
		}

		EFSPathFile pathInfo = getCurrentPathInfo();

		try {
			// On failure only the error is posted; the cache and the listing stay as they were.
			efsRename(pathInfo, oldName, newName);
		} catch (EFSException e) {
			int error = e.getError();
			Log.logWarn(TAG, "rename failed, errorNo:" + error);
			EasyFileUtils
					.runOnMainThread(new NotifyFailureTask(this, error));
			return;
		}

		ESCommon.getInstance().getCacheMap().remove(mCurrentAbsoluteDir);
		// Relists with the cache bypassed and request id 6.
		listDirectory(mCurrentAbsoluteDir, false, 6);
	}

	@Override
	public String localizedPath(String path) {
		return null;
	}

	@Override
	public void copyWithSrc(String srcPath, ArrayList<FileEntry> conList,
			String desPath, boolean bOverWrite) {
		if (srcPath == null || srcPath.equals("") || desPath == null
				|| desPath.equals("") || conList == null) { // 有效性参数检测
			Log.logWarn(TAG, "copyWithSrc invalid param.");
			return;
		}

		int jobId = 0;
		try {
			// If job creation fails, flag 7 reports the error and no job id is stored.
			jobId = ESCommon.getInstance().efsCreateJob(4);
		} catch (EFSException e) {
			Log.logWarn(TAG, "efsCreateJob error:" + e.getError());
			callBackFail(7, e.getError());
			return;
		}

		// Held so cancelCopy can cancel the job while efsCopy runs.
		mCurrentCopyJobId = jobId;
		EFSCpMovePathFile cpInfo = new EFSCpMovePathFile();
		cpInfo.mSrcPathinfo = ESCommon.getInstance()
				.getCloudPathInfoFromAbsolutePath(srcPath);
		cpInfo.mDstPathinfo = ESCommon.getInstance()
				.getCloudPathInfoFromAbsolutePath(desPath);

		String[] fileNamelist = new String[conList.size()];
		// Each name is the entry path relative to srcPath, so /a with /a/b/c.txt gives b/c.txt.
		// Entries must lie under srcPath, or substring fails.
		for (int i = 0; i < conList.size(); ++i) {
			fileNamelist[i] = conList.get(i).getPath()
					.substring(srcPath.length() + 1); // substring()
														// beginIndex指定开始索引的位置(包括) endIndex指定结束索引的位置(不包括)
			Log.logInfo(TAG, "copyWithSrc path:" + fileNamelist[i]);
		}

		cpInfo.mFileNamelist = fileNamelist;

		try {
			// extparam is passed empty, and the returned string is only logged.
			String progress = efsCopy(jobId, cpInfo, bOverWrite, "");
			Log.logInfo(TAG, "efsCopy return:" + progress);
		} catch (EFSException e) {
			int error = e.getError();
			Log.logWarn(TAG, "efsCopy error:" + e.getError());
			// On both outcomes the job is destroyed and the destination cache dropped. Failure
			// reports flag 7 and success flag 18 with no result.
			ESCommon.getInstance().efsDestroyJob(jobId);
			ESCommon.getInstance().getCacheMap().remove(desPath);
			callBackFail(7, error);
			mCurrentCopyJobId = -1;
			return;
		}
		ESCommon.getInstance().efsDestroyJob(jobId);
		mCurrentCopyJobId = -1;
		ESCommon.getInstance().getCacheMap().remove(desPath);
		callBackSucess(18, null);
	}

	@Override
	public void moveWithSrc(String srcPath, ArrayList<FileEntry> conList,
			String desPath, boolean bOverWrite) {
		if (srcPath == null || srcPath.equals("") || desPath == null
				|| desPath.equals("") || conList == null) { // 有效性参数检测
			Log.logWarn(TAG, "moveWithSrc invalid param.");
			return;
		}

		int jobId = 0;
		try {
			// Follows the same sequence as copyWithSrc, using flags 8 and 19 and the move job id.
			jobId = ESCommon.getInstance().efsCreateJob(3);
		} catch (EFSException e) {
			Log.logWarn(TAG, "efsCreateJob error:" + e.getError());
			callBackFail(8, e.getError());
			return;
		}

		mCurrentMoveJobId = jobId;
		EFSCpMovePathFile cpInfo = new EFSCpMovePathFile();
		cpInfo.mSrcPathinfo = ESCommon.getInstance()
				.getCloudPathInfoFromAbsolutePath(srcPath);
		cpInfo.mDstPathinfo = ESCommon.getInstance()
				.getCloudPathInfoFromAbsolutePath(desPath);

		String[] fileNamelist = new String[conList.size()];
		for (int i = 0; i < conList.size(); ++i) {
			fileNamelist[i] = conList.get(i).getPath()
					.substring(srcPath.length() + 1);
			Log.logInfo(TAG, "moveWithSrc path:" + fileNamelist[i]);
		}
		cpInfo.mFileNamelist = fileNamelist;

		try {
			String progress = efsMove(jobId, cpInfo, bOverWrite, "");
			Log.logInfo(TAG, "efsMove return:" + progress);
		} catch (EFSException e) {
			Log.logWarn(TAG, "efsMove error:" + e.getError());
			ESCommon.getInstance().efsDestroyJob(jobId);
			int error = e.getError();
			// A move changes both directories, so both cache entries are dropped.
			ESCommon.getInstance().getCacheMap().remove(srcPath);
			ESCommon.getInstance().getCacheMap().remove(desPath);
			callBackFail(8, error);
			mCurrentMoveJobId = -1;
			return;
		}

		ESCommon.getInstance().efsDestroyJob(jobId);
		mCurrentMoveJobId = -1;
		ESCommon.getInstance().getCacheMap().remove(srcPath);
		ESCommon.getInstance().getCacheMap().remove(desPath);
		callBackSucess(19, null);
	}

	@Override
	public void openFile(FileEntry fileInfo) {
		if (fileInfo == null) {
			Log.logWarn(TAG, "openFile invalid param.");
			return;
		}

		Map<String, Object> ret = new HashMap<String, Object>();
		// Each call takes a new document id from the shared counter.
		String docId = "" + mDocId++;
		// The map is shaped like a resource description with svc REMOTEOPEN, naming the storage id
		// and relative path, and the listener receives it with code 3.
		ret.put("svc", "REMOTEOPEN");
		ret.put("id", docId);
		ret.put("name", fileInfo.getName());
		ret.put("storageid", fileInfo.getSpaceId());
		ret.put("filepath", fileInfo.getRelativePath());
		EasyFileSession.getInstance().addRecord(fileInfo);
		mListener.onResult(3, ret);

	}

	/**
	 * 取消复制
	 */
	public void cancelCopy() {
		// Errors from efsCancel are only printed. The id is reset either way, so a second call
		// does nothing.
		if (mCurrentCopyJobId != -1) {
			try {
				ESCommon.getInstance().efsCancel(mCurrentCopyJobId);
			} catch (EFSException e) {
				e.printStackTrace();
			}

			mCurrentCopyJobId = -1;
		}
	}

	/**
	 * 取消移动
	 */
	public void cancelMove() {
		// Same pattern as cancelCopy, applied to the move job.
		if (mCurrentMoveJobId != -1) {
			try {
				ESCommon.getInstance().efsCancel(mCurrentMoveJobId);
			} catch (EFSException e) {
				e.printStackTrace();
			}

			mCurrentMoveJobId = -1;
		}
	}

	/**
	 * 停止搜索
	 */
	public void cancelSearch() {
		// Same pattern as cancelCopy, applied to the search job.
		if (mCurrentFindJobId != -1) {
			try {
				ESCommon.getInstance().efsCancel(mCurrentFindJobId);
			} catch (EFSException e) {
				e.printStackTrace();
			}
			mCurrentFindJobId = -1;
		}

	}

	@Override
	public void checkSameFile(int operation, String desDir,
			ArrayList<FileEntry> fileList, String srcDir) {
		if (desDir == null || fileList == null || srcDir == null) {
			Log.logWarn(TAG, "checkSameFile invalid param.");
			return;
		}

		// Operation 1 copies and 2 moves, both without overwriting; other values do nothing.
		if (operation == 1) {
			copyWithSrc(desDir, fileList, srcDir, false);
		} else if (operation == 2) {
			moveWithSrc(desDir, fileList, srcDir, false);
		}
	}

	/**
	 * Native implementations. Failures arrive as EFSException, whose getError code the methods
	 * above forward to callbacks.
	 */
	public native String efsList(EFSPathFile pathInfo, int recursive) throws EFSException;

	public native String efsCopy(int jobid, EFSCpMovePathFile pathInfo,
			boolean overwrite, String extparam) throws EFSException;

	public native String efsMove(int jobid, EFSCpMovePathFile pathInfo,
			boolean overwrite, String extparam) throws EFSException;

	public native void efsDelete(EFSPathFile pathInfo, String[] fileNamelist) throws EFSException;

	public native void efsRename(EFSPathFile pathInfo, String srcName,
			String desName) throws EFSException;

	public native void efsMakeDir(EFSPathFile pathInfo, String dirName) throws EFSException;

	public native String efsFind(int jobid, EFSPathFile pathInfo, String keyword) throws EFSException;

	/**
	 * Posts the flag and result to the main thread through NotifyObjectTask; callBackFail does the
	 * same with an int error through NotifyIntTask.
	 */
	private void callBackSucess(int flag, Object result) {
		EasyFileUtils.runOnMainThread(new NotifyObjectTask(this, flag, result));
	}

	private void callBackFail(int flag, int error) {
		EasyFileUtils.runOnMainThread(new NotifyIntTask(this, flag, error));
	}

}
