/*
 * Resolves the app's folders on external storage and measures, clears and reads files there. Each
 * folder getter checks that storage is mounted, builds a path under the external storage directory
 * plus the application name, and creates it with mkdirs if it is absent. It returns null when
 * storage isn't mounted. The size methods add up byte counts through getFileSize and
 * getDirectorySize. The two formatters turn bytes into a B/KB/MB/GB string or into a double in a
 * chosen unit.
 */
package com.galmetra.qmsd.common.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 外部存储工具类
 * 
 */
public class FileUtil {
	/**
	 * Unit codes for getFileSizeWithSpecifiedUnit and FormatFileSize; each step up is a factor of
	 * 1024.
	 */
	public static final int SIZE_TYPE_B = 1;// 获取文件大小单位为B的double值
	public static final int SIZE_TYPE_KB = 2;// 获取文件大小单位为KB的double值
	public static final int SIZE_TYPE_MB = 3;// 获取文件大小单位为MB的double值
	public static final int SIZE_TYPE_GB = 4;// 获取文件大小单位为GB的double值

	/**
	 * 
	 * 判断外部存储是否存在
	 */
	public static boolean isExternalStorageExit() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static File getExternalRootDirectory(){
		File root = null;
		if(isExternalStorageExit()){
			root = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+ AppUtil.getApplicationName());
			if(!root.exists()){
				root.mkdirs();
			}
		}
		return root;
	}

	/**
	 * 临时保存在SDcard的图片 用于拍完照操作完毕图片直接删除的 短暂保存
	 */
	public static File getTempPicsDir(){
		File dir = null;
		if(isExternalStorageExit()){
			// The nested path is media/picture/tempPics; mkdirs also creates any missing parent
			// folders.
			dir = new File(getExternalRootDirectory().getAbsolutePath()+File.separator+"media/picture/tempPics" );
			if(!dir.exists()){
				dir.mkdirs();
			}
		}
		return dir;
	}

	/**
	 * 想要永远的保存在sdcard的图片
	 */
	public static File getSavedPicsDir(){
		File dir = null;
		if(isExternalStorageExit()){
			dir = new File(getExternalRootDirectory().getAbsolutePath()+File.separator+"media/picture/savedPics" );
			if(!dir.exists()){
				dir.mkdirs();
			}
		}
		return dir;
	}

	/**
	 * 
	 * 获取日志文件夹
	 */
	public static File getLogDir(){
		File logDir = null;
		if(isExternalStorageExit()){
			logDir = new File(getExternalRootDirectory().getAbsolutePath()+File.separator+ "logs");
			if(!logDir.exists()){
				logDir.mkdirs();
			}
		}
		return logDir;
	}

	/**
	 * 
	 * 获取视频文件夹
	 */
	public static File getVideoDir(){
		File videoDir = null;
		if(isExternalStorageExit()){
			videoDir = new File(getExternalRootDirectory().getAbsolutePath()+File.separator+"media/videos");
			if(!videoDir.exists()){
				videoDir.mkdirs();
			}
		}

		return videoDir;
	}

	/**
	 * 
	 * 获取文件大小 <br>
	 */
	public static double getFileSizeWithSpecifiedUnit(File targetFile, int sizeType) {
		double size = 0;
		// A null or missing file returns 0. If measuring throws, size stays 0 and is still
		// converted, so failures also read as 0.
		if(targetFile!=null&&targetFile.exists()) {
			try {
				if(targetFile.isDirectory()) {
					size = getDirectorySize(targetFile);
				}else {
					size = getFileSize(targetFile);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("获取文件大小", "获取失败!");
			}
			return FormatFileSize(size, sizeType);
		}else {
			return 0;
		}

	}
	/**
	 * 
	 * 获取文件大小(单位为B)<br>
	 */
	public static double getFileSizeWithDefaultUnit(File targetFile) {
		// Measures the same way as getFileSizeWithSpecifiedUnit but returns the raw byte count
		// without rounding.
		double size = 0;
		if(targetFile!=null&&targetFile.exists()) {
			try {
				if(targetFile.isDirectory()) {
					size = getDirectorySize(targetFile);
				}else {
					size = getFileSize(targetFile);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("获取文件大小", "获取失败!");
			}
		}
		return size;
	}

	/**
	 * 
	 * 获取指定文件大小(单位为b)
	 * @throws Exception 
	 */
	private static long getFileSize(File file) throws Exception {
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			// The byte count comes from available() on a freshly opened stream, and finally closes
			// the stream even if available() throws. A missing file is logged and gives 0.
			fis = new FileInputStream(file);
			try {
				size = fis.available();
			} finally {
				fis.close();
			}
		} else {
			Log.e("获取文件大小","文件不存在!");
		}
		return size;
	}

	/**
	 * 
	 * 从文件夹中获取大小(单位为b)
	 */
	private static double getDirectorySize(File f) throws Exception {
		double size = 0;
		// Recursive sum: files at any depth add their bytes, and directories add nothing of their
		// own.
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getDirectorySize(flist[i]);
			} else {
				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}

	/**
	 * 
	 * 转换文件大小
	 * @return 大于1G的文件以GB为单位 大于1M的文件以MB为单位 大于1K的文件以KB为单位 最小单位为B
	 */
	public static String formatFileSize(double size) {  
		// Thresholds are 1024, 1024² = 1,048,576 and 1024³ = 1,073,741,824 bytes. 1536 becomes
		// 1536/1024 = 1.5 and prints 1.50KB, and 3,221,225,472 prints 3.00GB; the default locale's
		// decimal separator is used.
		DecimalFormat df = new DecimalFormat("#.00");  
		String formattedSize="0B";
		if(size == 0){  
			return formattedSize;  
		}
		if (size < 1024) {  
			formattedSize = df.format(size) + "B";  
		} else if (size < 1048576) {  
			formattedSize = df.format(size / 1024) + "KB";  
		} else if (size < 1073741824) {  
			formattedSize = df.format(size / 1048576) + "MB";  
		} else {  
			formattedSize = df.format(size / 1073741824) + "GB";  
		}
		return formattedSize;  
	}
	/**
	 * 将以B为单位的大小按指定单位[B,KB,MB,GB]换算，保留两位小数
	 */
	public static double FormatFileSize(double fileS,int sizeType) {
		// Formatted with '.' whatever the locale, so that Double.valueOf can read it back.
		DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		double fileSize = 0;

		// Rounds by formatting to two decimals and parsing back: 1536 bytes as KB gives "1.50" and
		// then 1.5, while 1000 bytes as MB gives ".00" and then 0.0. An unknown sizeType returns
		// 0.
		switch (sizeType) {
		case SIZE_TYPE_B:
			fileSize = Double.valueOf(df.format(fileS)) ;
			break;
		case SIZE_TYPE_KB:
			fileSize = Double.valueOf(df.format(fileS/1024));
			break;
		case SIZE_TYPE_MB:
			fileSize = Double.valueOf(df.format(fileS/1048576));
			break;
		case SIZE_TYPE_GB:
			fileSize = Double.valueOf(df.format(fileS/1073741824));
			break;
		}
		return fileSize;
	}
	
	
	/**
	 * 清空文件夹
	 * @param directory
	 */
	public static void clearDirectory(File directory){
		// Deletes files at every depth but keeps the folder tree itself, subfolders included, and
		// ignores each delete's result; a null or non-directory argument does nothing.
		if(directory!=null){
			if(directory.isDirectory()){
				File list[] = directory.listFiles();
				for(int i=0;i<list.length;i++){
					if(list[i].isDirectory()){
						clearDirectory(list[i]);
					}else{
						list[i].delete();
					}
				}
			}
		}
	}

	/**
	 * 
	 * 获取文件后缀名如 ".jpg"
	 */
	public static String  getSuffix(String fileName){
		// The suffix includes the dot and uses the last one: "a.b.jpg" gives ".jpg". A name with no
		// dot after its last '/' has none and gives null.
		return TextUtils.isEmpty(fileName)||fileName.lastIndexOf(".")<=fileName.lastIndexOf("/")?null:fileName.substring(fileName.lastIndexOf("."));
	}

	
	/**
	 * 
	 * 获取文件后缀名如 ".jpg"
	 */
	public static String getSuffix(File file){
		// Passes the absolute path, so a relative File is checked on its full path; a null File
		// gives null.
		return file==null ? null:getSuffix(file.getAbsolutePath());
	}

	/**
	 * 将文件转成base64 字符串
	 * @param path 文件路径
	 * @return base64字符串，读取失败时返回null
	 */
	public static String file2Base64(String path){

		File file = new File(path);
		// The buffer is sized from file.length() up front. A missing file gives length 0 and then
		// a FileNotFoundException from the stream, so the method returns null.
		byte[] buffer = new byte[(int)file.length()];
		InputStream inputStream = null;
		String base64 = null;
		try {
			inputStream = new FileInputStream(file);
			int offset = 0;
			int numRead;
			// Reads until the buffer is full, when read is asked for 0 bytes and returns 0, or
			// until read returns -1 at end of stream.
			while ((numRead = inputStream.read(buffer, offset, buffer.length - offset)) > 0) {
				offset += numRead;
			}
			// Base64.DEFAULT wraps the output into lines, so the string contains line breaks.
			base64 = Base64.encodeToString(buffer, Base64.DEFAULT);
			Log.d("=====", base64);
		} catch (IOException e) {
			// 读取失败时返回null
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {}
			}
		}
		return base64;
	}
}
