/*
 * Static helpers that format an int IP address, read zero-terminated byte strings and build hex
 * dumps for logging. Others report process memory and network state through SFApplication's
 * context, and check that a bitmap is not solid sentinel red. The rest downscale a JPEG and
 * resolve storage paths. getInternalSdcardPath returns the primary external storage path, which
 * getExtendSdcardPth skips when it scans mounts. getUserLocalPath keeps its chosen base directory
 * in the shared "storage_path" value. compressJpeg writes its result to one fixed temporary file.
 */
package com.garsadex.vpn.rdp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;

import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.rdp.proto.RdpException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class Util {

	/* convert integer ip to dotted string */
	public static String integerToIp(int ip) {
		int ip1 = (ip >>> 8) >>> 8 >>> 8 >>> 8;
		int ip2 = ((ip >>> 8) >>> 8 >>> 8);
		int ip3 = (ip >>> 8) >>> 8;
		int ip4 = ip >>> 8;
		
		return String.format(Locale.US, "%d.%d.%d.%d", ip2&0xFF, ip3&0xFF, ip4&0xFF, ip&0xFF);
	}
	
	public static String asciiToString(byte[] bytes){
		int end = 0;
		// Stops at the first zero byte, or at the array end when there is none; the bytes before
		// it are decoded with the platform default charset.
		for (end = 0; end < bytes.length; end++){
			if (bytes[end] == 0){
				break;
			}
		}
		
		return new String(bytes,0, end);
	}
	
	public static String hexdump(byte[] buffer, int offset, int length) {
		int i;
		int maxlen;
		StringBuilder sb = new StringBuilder();

		maxlen = offset + length;
		// Clamps the end to the array, so the header reports the count actually dumped.
		if (maxlen > buffer.length) {
			maxlen = buffer.length;
		}

		sb.append("len = " + (maxlen - offset) + ", total = " + buffer.length);
		for (i = offset; i < maxlen; i++) {
			// Line breaks fall on absolute indexes that are multiples of 16, not counts from
			// offset: offset 4, length 20 puts indexes 4 to 15 on one line and 16 to 23 on the
			// next.
			if ((i & 15) == 0) {
				sb.append('\n');
			}
			// %x on a Byte prints negative values as unsigned, so -1 shows as ff.
			sb.append(String.format("%02x ", buffer[i]));
		}

		return sb.toString();
	}
	
	public static String hexdump(int[] buffer, int offset, int length) {
        int i;
        int maxlen;
        StringBuilder sb = new StringBuilder();

        maxlen = offset + length;
        if (maxlen > buffer.length) {
            maxlen = buffer.length;
        }

        // The header shows the length argument as passed, while the loop stops at the clamped end.
        sb.append("len = " + length);
        for (i = offset; i < maxlen; i++) {
            if ((i & 15) == 0) {
                sb.append('\n');
            }
            sb.append(String.format("0x%08x, ", buffer[i]));
        }

        return sb.toString();
    }

	public static String getMemoryInfo() {
		ActivityManager am = (ActivityManager) SFApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		int[] myMem = new int[] { android.os.Process.myPid() };
		// Only the current process is queried, so the result has exactly one entry;
		// Debug.MemoryInfo gives these totals in kilobytes.
		Debug.MemoryInfo[] myMems = am.getProcessMemoryInfo(myMem);
		String totalPss = "TotalPss = " + myMems[0].getTotalPss() + ", ";
		String totalPrivateDirty = "TotalPrivateDirty = " + myMems[0].getTotalPrivateDirty() + ", ";
		String totalSharedDirty = "TotalSharedDirty = " + myMems[0].getTotalSharedDirty();
		
		return "memoty info: " + totalPss + totalPrivateDirty + totalSharedDirty;
	}
	
	/**
	 * maximum size of a file which can be compressed
	 */
	public static final int MaxCrompressFileSize = 4 * 1024 * 1024;

	public static void dump2File(String file_path, byte[] buffer) {

		FileOutputStream fos = null;

		try {
			File f = new File(file_path);
			// Append mode adds each buffer to the end of the file instead of replacing it; write
			// errors are ignored and the stream is still closed.
			fos = new FileOutputStream(f, true);
			fos.write(buffer);
		} catch (Exception e) {

		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public static void dumpBitmap(Bitmap bitmap) throws RdpException{
    	int pixelCount = 4 * 4;
    	final int color = 0xffff0000; /* Red color */
    	
		int pixels[] = new int[pixelCount];
    	// The sentinel prefill means any pixel the read changes shows up; reading a 4×4 top-left
    	// block needs a bitmap at least 4×4, or getPixels throws IllegalArgumentException.
    	Arrays.fill(pixels, color);
		bitmap.getPixels(pixels, 0, 4, 0, 0, 4, 4);
		
		boolean isAllBlack = true;
		for(int i = 0; i < pixelCount; i ++){
			if (pixels[i] != color){
				isAllBlack = false;
				break;
			}
		}
		
		// Throws only when all 16 pixels still equal the sentinel value.
		if (isAllBlack){
			throw new RdpException("bitmap is black!!!");
		}
    }

	
	/**
	 * 检测是否网络可用
	 */
	public static boolean isNetworkAvailable() {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) SFApplication
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		// Without a connectivity service the result stays false.
		if (cm == null) {

		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// One network in the CONNECTED state is enough to return true.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * 判断网络状态是否在线
	 */
	public static boolean isOnline() {
		// Reads the global "cur_state" with a default of false; the cast needs a Boolean stored
		// under that key.
		boolean rev = (Boolean) SettingManager.getInstance().getGlobal(
				"cur_state", false);
		return rev;
	}

	/**
	 * 压缩图片工具方法
	 * 
	 * @param imgPath
	 *            原始图片地址
	 * @param compressRules
	 *            0不压缩，1缩小到1024像素以内，2缩小到800像素以内
	 * @return compresspath 保存地址，不需压缩时返回原始图片地址， null压缩失败
	 */
	public static String compressJpeg(String imgPath, int compressRules) {

		String compresspath = null;
		// Null is returned for a null path, a rule outside 0 to 2, or a missing file.
		if ((imgPath == null) || (compressRules < 0 || compressRules > 2)) {
			return compresspath;
		}
		File fileCompress = new File(imgPath);
		if ((fileCompress == null) || (!fileCompress.exists())) {
			return compresspath;
		}
		// Files of 4 MiB (4194304 bytes) or more come back as their own path, unchanged.
		if (fileCompress.length() >= MaxCrompressFileSize) {
			return imgPath;
		}
		final long start = System.currentTimeMillis();

		int surport_high = 0;
		int surport_width = 0;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns
		// null, so bitMap holds no pixels yet.
		opts.inJustDecodeBounds = true;
		Bitmap bitMap = BitmapFactory.decodeFile(imgPath, opts);

		switch (compressRules) {
		case 0:
			return imgPath;

		case 1:
			if (Math.max(opts.outWidth, opts.outHeight) <= 1024) {
				return imgPath;
			}
			surport_high = 1024;
			surport_width = 1024;

			// Keeps the aspect ratio with the longer side at 1024: 4000×3000 targets 1024×768, and
			// 3000×4000 targets 768×1024.
			if (opts.outWidth >= opts.outHeight) {
				surport_width = 1024;
			} else {
				surport_width = opts.outWidth * 1024 / opts.outHeight;
			}

			if (opts.outWidth >= opts.outHeight) {
				surport_high = opts.outHeight * 1024 / opts.outWidth;
			} else {
				surport_high = 1024;
			}
			break;

		case 2:
			if (Math.max(opts.outWidth, opts.outHeight) <= 800) {
				return imgPath;
			}
			surport_high = 800;
			surport_width = 800;

			// Same as rule 1 with an 800-pixel limit, so 4000×3000 targets 800×600.
			if (opts.outWidth >= opts.outHeight) {
				surport_width = 800;
			} else {
				surport_width = opts.outWidth * 800 / opts.outHeight;
			}

			if (opts.outWidth >= opts.outHeight) {
				surport_high = opts.outHeight * 800 / opts.outWidth;
			} else {
				surport_high = 800;
			}
			break;
		case 3:
		default:
			surport_high = opts.outHeight;
			surport_width = opts.outWidth;
			break;
		} // endswitch

		// Sample size is one more than the ratio of the longer sides, for example 4000 / 1024 + 1
		// = 4, which decodes about 1000×750 before the exact scale below.
		opts.inSampleSize = Math.max(opts.outWidth, opts.outHeight)
				/ Math.max(surport_width, surport_high) + 1;
		opts.inJustDecodeBounds = false;

		// A null decode or an OutOfMemoryError doubles the sample size and retries; once it passes
		// 16 the loop ends and null is returned.
		while (true) {
			Bitmap zoombitmp;
			try {
				if (bitMap != null) {
					// Frees the previous attempt's pixels before decoding again.
					bitMap.recycle();
					bitMap = null;
				}
				bitMap = BitmapFactory.decodeFile(imgPath, opts);

				if (bitMap == null && opts.inSampleSize <= 16) {
					opts.inSampleSize *= 2;
				}
				if (opts.inSampleSize > 16) {
					break;
				}
				if (bitMap == null) {
					continue;
				}
				// Scales the sampled bitmap to the exact target size with filtering.
				zoombitmp = Bitmap.createScaledBitmap(bitMap, surport_width,
						surport_high, true);
			} catch (OutOfMemoryError e) {
				opts.inSampleSize *= 2;
				continue;
			} catch (Exception e) {
				return null;
			}
			try {
				// Every call writes the same tempEasyFile.jpg in external storage, so a later call
				// overwrites the file an earlier call returned.
				compresspath = Environment.getExternalStorageDirectory().getPath()
						+ File.separator + "tempEasyFile.jpg";
				FileOutputStream fileOutPutStream = new FileOutputStream(
						compresspath);
				try {
					// Uses JPEG quality 80, and the finally block closes the stream even if
					// compress throws.
					zoombitmp.compress(Bitmap.CompressFormat.JPEG, 80,
							fileOutPutStream);
				} finally {
					fileOutPutStream.close();
				}
				return compresspath;

			} catch (Exception e) {
				Log.i("eim", "exp", e);
				return null;
			}
		}

		return null;
	}

	public static String getExtendSdcardPth()// 获取扩展SD卡存储目录
	{
		String path = Environment.getExternalStorageDirectory().getPath();
		String extendSDcardDeviceName = "";
		BufferedReader bufferedReader = null;

		try {
			bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;

			while ((line = bufferedReader.readLine()) != null) {

				// Only lines mentioning vfat or /mnt are split on spaces into device, mount point,
				// filesystem type and options.
				if (line.contains("vfat") || line.contains("/mnt")) {
					StringTokenizer tokens = new StringTokenizer(line, " ");
					String unused = tokens.nextToken(); // device
					String device = tokens.nextToken(); // mount point

					unused = tokens.nextToken(); // file system type

					List<String> flags = Arrays.asList(tokens.nextToken()
							.split(",")); // options
					boolean readonly = flags.contains("ro");

					// Skips the primary external storage path and read-only mounts.
					if (!device.equals(path) && !readonly) {
						// Requires a vold block device and rejects secure, asec, obb,
						// device-mapper and tmpfs lines; the first mount point left wins.
						if (line.contains("/dev/block/vold")) {
							if (!line.contains("/mnt/secure")
									&& !line.contains("/mnt/asec")
									&& !line.contains("/mnt/obb")
									&& !line.contains("/dev/mapper")
									&& !line.contains("tmpfs")) {
								extendSDcardDeviceName = device;
								break;
							}
						}
					}

				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
				}
			}
		}
		// Returns an empty string when no line matches or /proc/mounts cannot be read.
		return extendSDcardDeviceName;
	}

	public static String getUserLocalPath() {
	// The stored user name becomes a directory name, and it is empty when no name is set.
	String userName  = (String) SettingManager.getInstance().getSetting("settings.userName", "");
	  
	  
	/*
  此处如果包含EasyFileUtils.ILLEGAL_NAME_CHARS中含有的字符则将其替换成‘_’字符
	 */
	  for(int i=0;i<EasyFileUtils.ILLEGAL_NAME_CHARS.length;i++) {
		  userName=(userName.replace(EasyFileUtils.ILLEGAL_NAME_CHARS[i],"_"));
	  }

		/* 创建用户文件本地存储路径 */
		String path = "";
		Context ctx = SFApplication.getContext().getApplicationContext();
		// The base is chosen once and saved as "storage_path"; later calls reuse it even if
		// external storage has since been unmounted.
		String storage_path = EasyFileUtils.getSharedString(
				"storage_path", "");
		if (storage_path != null && !storage_path.equals("")) {
			path = storage_path;
		} else {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				path = Environment.getExternalStorageDirectory().getPath();
				
				EasyFileUtils.putSharedString(ctx,
						"storage_path", path);
			} else {// 外部存储不可用时使用应用内部目录

				path = ctx.getFilesDir().getPath();
				EasyFileUtils.putSharedString(ctx,
						"storage_path", path);
			}
		}

		// With base /sdcard and user name u1, the result is /sdcard/easyfile/u1/__local.
		path += File.separator + "easyfile" + File.separator + userName
				+ "/__local";
		return path;
	}

	/* 得到内置存储器路径 */
	public static String getInternalSdcardPath() {
		// Returns the primary external storage directory, the same path getExtendSdcardPth skips.
		return Environment.getExternalStorageDirectory().getPath();
	}
}
