/*
 * Static helpers for external storage and bitmaps: checking whether storage is mounted, creating
 * the ObviFen/head folder, decoding a bitmap from a path, and encoding a bitmap as PNG bytes.
 */
package com.obvifen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageUtil {
	/**
	 * 是否存在
	 */
	public static boolean isSdcardMounted() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		else {
			return false;
		}
	}
	/**
	 * Does nothing when external storage is not mounted. The mkdirs result is not checked.
	 */
	public static void createHeadDirectory() {
		String status = Environment.getExternalStorageState();
		String fileDir;
		if(status.equals(Environment.MEDIA_MOUNTED)) {
			fileDir = Environment.getExternalStorageDirectory().getPath() + "/ObviFen/head";
			File dir = new File(fileDir);
			if(!dir.exists()) {
				dir.mkdirs();
			}
		}
	}

	/**
	 * 加载图片
	 */
	public static Bitmap loadBitmap(String path)  {
		// Returns null when the file does not exist, when decoding fails, or when any exception is
		// thrown.
		Bitmap bitmap = null;
		try {
			File file = new File(path);
			if(file.exists()) {
				bitmap = BitmapFactory.decodeFile(path);
			}
		} catch(Exception e) {
		}
		return bitmap;
	}

	public static byte[] toPngBytes(Bitmap pic, boolean needRecycle) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		pic.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// Recycling happens after compress has written the bytes, so the returned data stays
		// valid. A caller that passes true must not use pic afterwards.
		if (needRecycle) {
			pic.recycle();
		}
		byte[] data = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  data;
	}
}
