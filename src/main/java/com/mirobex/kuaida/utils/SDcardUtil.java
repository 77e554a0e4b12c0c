/*
 * Static helpers for external storage: checking the mount state, resolving root, public and
 * app-private directories, reporting total and free space in megabytes, and writing or reading
 * files as bytes or JPEG bitmaps. The three path helpers check isMounted first, and the writers
 * create missing folders, stream the data and report I/O failure as false. The static compress
 * flag holds the latest saveBitmapIntoSD result.
 */
package com.mirobex.kuaida.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDcardUtil {
	/**
	 * Written and read only by saveBitmapIntoSD; being static, concurrent saves share it.
	 */
	private static boolean compress;

	/**
	 * 判断sdcard是否被挂在上
	 * 
	 * @return
	 */
	public static boolean isMounted() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 获得SD PATH
	 * 
	 * @return
	 */
	public static String getSDPath() {
		if (isMounted()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	/**
	 * 获得SD PATH
	 * 
	 * @param type
	 * @return
	 */
	public static String getPublicSDPath(String type) {
		if (isMounted()) {
			return Environment.getExternalStoragePublicDirectory(type)
					.getAbsolutePath();
		}
		// When unmounted, returns the type argument itself instead of null, so
		// saveFileIntoPublicSDCard then writes under that relative path.
		return type;
	}

	/**
	 * 获得SD PATH
	 * 
	 * @param context
	 * @param type
	 * @return
	 */
	public static String getPrivateSDPath(Context context, String type) {
		if (isMounted()) {
			File folder = context.getExternalFilesDir(type);
			return folder.getAbsolutePath();
		}
		return null;
	}

	/**
	 * 获取SD card size
	 * 
	 * @return
	 */
	public static int getSDSize() {
		int size = 0;
		if (isMounted()) {
			StatFs stat = new StatFs(getSDPath());
			int blockCount = stat.getBlockCount();
			long blockSize = stat.getBlockSize();
			LogMsg.i("!!!!!!!!!!!!!:" + blockCount * blockSize / 1024 / 1024);
			// blockCount times blockSize is computed as long before the megabyte division; e.g.
			// 1,000,000 blocks of 4096 bytes give 3906 MB.
			size = (int) (blockCount * blockSize / 1024 / 1024);
			return size;
		}
		return size;
	}

	/**
	 * 获取SDcard剩余空间
	 * 
	 * @return
	 */
	public static int getAvailabeSize() {
		int availableSize = 0;
		if (isMounted()) {
			StatFs stat = new StatFs(getSDPath());
			int availableBlocks = stat.getAvailableBlocks();
			long blockSize = stat.getBlockSize();
			// Same megabyte arithmetic as getSDSize, counting only blocks available to the app.
			availableSize = (int) (availableBlocks * blockSize / 1024 / 1024);
			return availableSize;
		}
		return availableSize;
	}

	/**
	 * 将Bitmap图片存入本地
	 * 
	 * @param bitmap
	 * @param folder
	 * @param fileName 图片保存文件名
	 * @return boolean 返回类型
	 */
	public static boolean saveBitmapIntoSD(Bitmap bitmap, String folder,
			String fileName) {
		String root = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File file = new File(root + File.separator + folder + File.separator
				+ fileName);
		// mkdirs creates every missing parent; a createNewFile failure is ignored because the
		// FileOutputStream below creates or truncates the file itself.
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
		} catch (IOException e1) {
		}
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		// JPEG at quality 100; the compress result is returned regardless of how flush or close
		// end.
		compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
				fileOutputStream);
		try {
			fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return compress;
	}

	// 一般是byte[]保存
	public static boolean saveFileIntoSD(byte[] file, String folder,
			String fileName) {
		boolean ret = false;
		String root = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File folderFile = new File(root + File.separator + folder);
		if (!folderFile.exists()) {
			// mkdir creates only the last level, so a folder whose parent is missing stays absent
			// and the write then returns false.
			folderFile.mkdir();
		}
		BufferedOutputStream bufferOs = null;
		try {
			File rawFile = new File(folderFile, fileName);
			FileOutputStream outStream = new FileOutputStream(rawFile);
			bufferOs = new BufferedOutputStream(outStream);
			bufferOs.write(file, 0, file.length);
			bufferOs.flush();
			ret = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufferOs != null) {
				try {
					bufferOs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	// 一般是byte[]保存
	public static boolean saveFileIntoPublicSDCard(byte[] file, String filepath,
			String fileName) {
		boolean ret = false;
		String root = getPublicSDPath(filepath);
		File folderFile = new File(root);
		if (!folderFile.exists()) {
			folderFile.mkdirs();
		}
		BufferedOutputStream bufferOs = null;
		try {
			File rawFile = new File(folderFile, fileName);
			FileOutputStream outStream = new FileOutputStream(rawFile);
			bufferOs = new BufferedOutputStream(outStream);
			bufferOs.write(file, 0, file.length);
			bufferOs.flush();
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufferOs != null) {
				try {
					bufferOs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	// 一般是byte[]保存
	public static boolean saveFileIntoPrivateSDCard(byte[] file, Context context,
			String filepath, String fileName) {
		boolean ret = false;
		String root = getPrivateSDPath(context, filepath);
		// Unlike the public variant, an unmounted card returns false before any folder or file is
		// touched.
		if (root == null) {
			return ret;
		}
		File folderFile = new File(root);
		if (!folderFile.exists()) {
			folderFile.mkdirs();
		}
		BufferedOutputStream bufferOs = null;
		try {
			File rawFile = new File(folderFile, fileName);
			FileOutputStream outStream = new FileOutputStream(rawFile);
			bufferOs = new BufferedOutputStream(outStream);
			bufferOs.write(file, 0, file.length);
			bufferOs.flush();
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufferOs != null) {
				try {
					bufferOs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * 读取本地文件到byte数组
	 * 
	 * @param filePath
	 * @return
	 */
	public static byte[] getFileFromSDCard(String filePath) {
		byte[] bytes = null;
		File file = new File(filePath);
		if (file.exists()) {
			BufferedInputStream in = null;
			ByteArrayOutputStream out = null;
			try {
				out = new ByteArrayOutputStream();
				in = new BufferedInputStream(new FileInputStream(file));
				byte[] temp = new byte[1024 * 8];
				int size = 0;
				// Copies in 8 KB chunks until read returns -1; a missing file or a read error
				// yields null.
				while ((size = in.read(temp)) != -1) {
					out.write(temp, 0, size);
					out.flush();
				}
				bytes = out.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// out is closed only when in was opened.
				if (in != null) {
					try {
						in.close();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bytes;
	}
}
