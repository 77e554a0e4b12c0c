/*
 * Volley image cache with three tiers keyed by the file name at the end of the URL. The first tier
 * is an LruCache capped at one eighth of the heap in bitmap bytes, the second is a map of soft
 * references that takes what the LRU evicts, and the third is image files in StaticData.filePath.
 * getBitmap tries memory, then the soft map, then disk, and copies any hit into the LRU. putBitmap
 * saves to disk only when getBitmap finds nothing, and adds the bitmap to memory only if the save
 * worked.
 */
package com.mirobex.kuaida.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class NewsImageCache implements ImageLoader.ImageCache {

	/**
	 * getInstance creates this on the first call from the application context, so the cache does
	 * not hold on to an activity.
	 */
	private static NewsImageCache helper;
	public final String TAG = "ImageDownloaderHelper";

	private Context context;
	private String disUrl;

	public NewsImageCache(Context ctx) {

		this.context = ctx;

		// maxMemory is in bytes: with a 256 MB heap the LRU gets 268435456 / 8 = 33554432 bytes
		// (32 MB), measured by sizeOf.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		// Field initializers run before this body, so lruCache is always null here and each new
		// instance gets its own LRU.
		if (lruCache == null) {
			lruCache = new MyLruCache(cacheSize);
		}

	}

	public static NewsImageCache getInstance(Context ctx) {
		if (helper == null) {
			helper = new NewsImageCache(ctx.getApplicationContext());
		}
		return helper;
	}

	/**
	 * The key is the text after the last '/': "a/b/c.png" gives "c.png", a string without '/' is
	 * returned whole, and null gives "". Two URLs that end in the same file name share one key.
	 */
	public String getImageName(String url) {
		String imageName="";
		if (url!=null) {
			imageName = url.substring(url.lastIndexOf("/") + 1);
		}
		
		return imageName;
	}

	/**
	 * Receives bitmaps evicted from the LRU. An entry leaves only when getBitmap promotes its
	 * still-live bitmap back into the LRU.
	 */
	public Map<String, SoftReference<Bitmap>> softCaches = new LinkedHashMap<String, SoftReference<Bitmap>>();

	/**
	 * 内存缓存，以图片文件名为键
	 */
	public LruCache<String, Bitmap> lruCache = null;

	@SuppressLint("NewApi")
	class MyLruCache extends LruCache<String, Bitmap> {

		public MyLruCache(int maxSize) {
			super(maxSize);

		}

		// Measure item size in bytes rather than units which is more
		// practical for a bitmap
		// cache
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {

				// Size is in bytes: a 100 x 100 ARGB_8888 bitmap has 400 row bytes, so 400 * 100 =
				// 40000.
				return bitmap.getRowBytes() * bitmap.getHeight();
		}

		// 如果一个条目（Bitmap）从缓存中被踢出（删除）了，那么会被添加到软引用中。
		@Override
		protected void entryRemoved(boolean evicted, String key,
				Bitmap oldValue, Bitmap newValue) {
			// Only size-driven evictions are kept as soft references. Explicit removal, or
			// replacement by put, passes evicted as false and the old bitmap is dropped.
			if (evicted) {
				SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(
						oldValue);
				softCaches.put(key, softReference);
			}

		}
	}

	@Override
	@SuppressLint("NewApi")
	public Bitmap getBitmap(String urlFileName) {
		String imageName = getImageName(urlFileName);
		Bitmap bitmap = null;
		if (lruCache != null) {
			bitmap = lruCache.get(imageName);
		}
		if (bitmap == null) {

			SoftReference<Bitmap> softReference = softCaches.get(imageName);

			if (softReference != null) {
				bitmap = softReference.get();
			}
			if (bitmap != null) {
				// A soft hit moves back into the LRU and out of the soft map, so each bitmap sits
				// in one tier at a time.
				lruCache.put(imageName, bitmap);
				softCaches.remove(imageName);

			} else {
				SDCardHelper sd = SDCardHelper.getInstance();

				// The disk fallback reads StaticData.filePath/imageName and, if the file decodes,
				// adds the bitmap to the LRU.
				bitmap = sd.loadBitmapFromSDCard(StaticData.filePath + File.separator + imageName);
				if (bitmap != null) {
					lruCache.put(imageName, bitmap);
				}
			}

		}
		return bitmap;

	}

	@Override
	@SuppressLint("NewApi")
	public void putBitmap(String urlFileName, Bitmap bitmap) {
		
		disUrl = getImageName(urlFileName);

		// Calling getBitmap with the stripped name yields the same key, because a name without '/'
		// maps to itself. If memory, the soft map or disk already has the image, nothing is
		// written.
		if (getBitmap(disUrl) == null) {

			SDCardHelper sd = SDCardHelper.getInstance();
			boolean result = sd.saveBitmapToSDCardPrivateCacheDir(bitmap,
					disUrl, context);
			// The bitmap enters memory only after a successful save, so with storage unmounted it
			// is cached nowhere.
			if (result) {
				lruCache.put(disUrl, bitmap);
			}

		}
	}

	static class SDCardHelper {

		public static SDCardHelper sdCardHelper;

		public static SDCardHelper getInstance() {
			if (sdCardHelper == null) {
				sdCardHelper = new SDCardHelper();
			}
			return sdCardHelper;
		}

		/**
		 * 判断SDCard是否可用
		 * 
		 * @return
		 */
		public boolean isSDCardMounted() {
			// Only MEDIA_MOUNTED counts as available. Read-only or removed storage returns false,
			// which makes the save fail and the size methods return 0.
			return Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		}

		/**
		 * 获取SD卡根目录路径
		 * 
		 * @return
		 */
		public String getSDCardBasePath() {
			// Stays null when storage is not mounted.
			String path = null;
			if (isSDCardMounted()) {
				File sdCardBaseDir = Environment.getExternalStorageDirectory();
				path = sdCardBaseDir.getAbsolutePath();
			}

			return path;
		}

		/**
		 * 获取SDCard的完整空间大小，返回MB
		 * 
		 * @return
		 */
		@SuppressLint("NewApi")
		public long getSDCardTotalSize() {
			long size = 0;
			if (isSDCardMounted()) {
				StatFs stat = new StatFs(getSDCardBasePath());
				long totalSize = 0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					totalSize = stat.getTotalBytes();
				} else {
					long blockSize = stat.getBlockSize();
					long totalBlocks = stat.getBlockCount();
					// Before API 18 the size is block count times block size, multiplied as long
					// values so large volumes do not overflow int.
					totalSize = totalBlocks * blockSize;
				}
				// Converts bytes to whole megabytes by integer division: 1610612736 bytes gives
				// 1536.
				size = totalSize / 1024 / 1024;
			}

			return size;
		}

		/**
		 * 获取SDCard的可用空间大小
		 * 
		 * @return
		 */
		@SuppressLint("NewApi")
		public long getSDCardAvailableSize() {
			long size = 0;
			if (isSDCardMounted()) {
				StatFs stat = new StatFs(getSDCardBasePath());
				long availableSize = 0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					availableSize = stat.getAvailableBytes();
				} else {
					long blockSize = stat.getBlockSize();
					long availableBlockCount = stat.getAvailableBlocks();
					availableSize = availableBlockCount * blockSize;
				}
				size = availableSize / 1024 / 1024;
			}

			return size;
		}

		/**
		 * 获取SD卡的空闲空间大小
		 * 
		 * @return
		 */
		@SuppressLint("NewApi")
		public long getSDCardFreeSize() {
			long size = 0;
			if (isSDCardMounted()) {
				StatFs stat = new StatFs(getSDCardBasePath());// 获取sdcard 根目录
				long freeSize = 0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					// Free bytes include blocks reserved for the system, so this can exceed
					// getSDCardAvailableSize.
					freeSize = stat.getFreeBytes();
				} else {
					long frBlockSize = stat.getBlockSize();
					long freeBlockCount = stat.getFreeBlocks();
					freeSize = freeBlockCount * frBlockSize;
				}
				// 返回MB
				size = freeSize / 1024 / 1024;
			}
			return size;
		}

		/**
		 * 保存数据到私有文件缓存目录下
		 * 
		 * @param bm
		 * @param fileName
		 * @return
		 */
		public boolean saveBitmapToSDCardPrivateCacheDir(Bitmap bm,
				String fileName, Context contex) {
			boolean result = false;
			if (isSDCardMounted()) {
				BufferedOutputStream bos = null;
				try {
					// Writes to StaticData.filePath under fileName. Only the mounted state is
					// checked before writing.
					bos = new BufferedOutputStream(new FileOutputStream(new File(
							StaticData.filePath, fileName)));
					// Any name containing .png or .PNG is saved as PNG, which ignores the quality
					// value of 80. Every other name becomes JPEG at quality 80. For example,
					// "x.png.jpg" is written as PNG.
					if (fileName != null
							&& (fileName.contains(".png") || fileName
									.contains(".PNG"))) {
						bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
					} else {
						bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					}
					bos.flush();
					// Set to true only when compress and flush finish without an exception.
					result = true;

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (bos != null) {
						try {
							bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			return result;
		}

		/**
		 * 从SDCard读取数据
		 * 
		 * @param filePath
		 *            文件全路径
		 * @return
		 */
		public byte[] loadFileFromSDCard(String filePath) {
			byte[] buffer = null;
			BufferedInputStream bis = null;
			ByteArrayOutputStream baos = null;
			// Returns null if the file is missing or reading fails. Otherwise the whole file is
			// copied into memory in 8 KB chunks.
			File file = new File(filePath);
			if (file.exists()) {
				try {
					baos = new ByteArrayOutputStream();

					bis = new BufferedInputStream(new FileInputStream(file));
					byte[] buff = new byte[1024 * 8];
					int readLength = -1;
					while ((readLength = bis.read(buff)) != -1) {
						baos.write(buff, 0, readLength);
						baos.flush();
					}

					buffer = baos.toByteArray();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (bis != null) {
						try {
							bis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (baos != null) {
						try {
							baos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			return buffer;
		}

		/**
		 * 直接读取Bitmap
		 * 
		 * @param filePath
		 * @return
		 */
		public Bitmap loadBitmapFromSDCard(String filePath) {
			Bitmap bitmap = null;
			byte[] buffer = loadFileFromSDCard(filePath);
			if (buffer != null) {
				// decodeByteArray gives null for bytes that are not a decodable image, and in that
				// case null is returned.
				bitmap = BitmapFactory.decodeByteArray(buffer, 0,
						buffer.length);
				if (bitmap != null) {
					return bitmap;
				}
			}
			return null;
		}

		/**
		 * 删除SDCard中的文件
		 * 
		 * @param filePath
		 * @return
		 */
		public boolean removeFileFromSDCard(String filePath) {
			boolean flag = false;
			File file = new File(filePath);
			// Returns false when the file is absent or delete fails. Any exception from delete is
			// swallowed and also gives false.
			if (file.exists()) {
				try {
					flag = file.delete();
				} catch (Exception e) {

				}

			}

			return flag;
		}

	}
}
