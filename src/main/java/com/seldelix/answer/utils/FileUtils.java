/*
 * File helpers rooted at the external storage directory, used to save downloaded update files and
 * to remove them afterwards. SDPATH is fixed once when the class loads and ends in a slash.
 * Relative names passed to the create, exists and write methods are therefore appended to it
 * directly.
 */
package com.seldelix.answer.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @function:下载更新文件类
 */
public class FileUtils {

	private static String SDPATH =Environment.getExternalStorageDirectory() + "/";
	private static int FILESIZE = 1024;
	/**
	 *在SD卡上删除文件
	 *@param delpath 
	 */
	public static boolean  deletefiles(String delpath) throws Exception {
		// Works recursively. A plain file is deleted at once; a directory has its files deleted
		// and its subfolders recursed before the now-empty directory itself is deleted. Example:
		// Sxb holding a.apk and tmp/b removes a.apk, then b and tmp, then Sxb. File.delete results
		// are ignored, true is returned on every path, and only FileNotFoundException is caught.
		try {

			File file = new File(delpath);
			if (!file.isDirectory()) {
				file.delete();
			} else if (file.isDirectory()) {
				String[] filelist = file.list();
				for (int i = 0; i < filelist.length; i++) {
					File delfile = new File(delpath + "/" + filelist[i]);
					if (!delfile.isDirectory()) {
						delfile.delete(); 
					}
					else if (delfile.isDirectory()) {
						deletefiles(delpath + "/" + filelist[i]);
					}
				}
				file.delete();
				return true;
			}

		} catch (FileNotFoundException e) {
			System.out.println("deletefile() Exception:" + e.getMessage());
		}
		return true;
	}



	/**
	 * 判断SD卡是否被挂载
	 */
	public static boolean ExistSDCard() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}



	/**
	 * 取得SD卡保存路径
	 * 
	 * @return
	 */
	public static String getSDPATH() {
		return SDPATH;
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public static File createSDFile(String fileName) throws IOException {
		File file = new File(fileName);
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @param fileName
	 */
	public static File creatSDFiles(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 */
	public static File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		// mkdir creates only the last level, so the parent of dirName must already exist.
		dir.mkdir();
		return dir;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 将字节数组写入到SD卡中
	 */
	public static synchronized File write2SDFromInput(String path, String fileName,
			byte[] ins) {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(path);
			// path and fileName are joined with no separator, so path should end with a slash:
			// "Sxb/" and "a.apk" give SDPATH + "Sxb/a.apk".
			file = creatSDFiles(path + fileName);
			output = new FileOutputStream(file);
			
			output.write(ins);
			
			output.flush();
		} catch (Exception e) {
			System.out.println(fileName);
			e.printStackTrace();
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null if the file could not be created; if writing fails after that, the file is still
		// returned, possibly incomplete.
		return file;
	}



	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public File write2SDFromInputs(String path, String fileName,
			InputStream ins) {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(path);
			file = creatSDFiles(path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4096]; 
			/*
			 * 读取输入流并写入文件
			 */
			int len;
			// Copies in 4096-byte chunks until read returns -1; ins is not closed here, so the
			// caller keeps ownership of it.
			while ((len = ins.read(buffer)) != -1) {
				output.write(buffer, 0, len);
				
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

 
}
