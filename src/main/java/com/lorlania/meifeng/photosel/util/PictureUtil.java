package com.lorlania.meifeng.photosel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片工具: JPEG copies of pictures for upload.
 */
public class PictureUtil {
	/** Longest side of a compressed copy, in pixels. */
	private static final int MAX_SIDE = 1280;

	/**
	 * Writes a JPEG copy of the picture, scaled down to MAX_SIDE, under targetDir and returns its
	 * path. With deleteSource the original file is removed afterwards.
	 */
	public static String compressImage(Context context, File source, String targetDir, int quality,
			boolean deleteSource) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(source.getPath(), options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
		if (bitmap == null) {
			throw new FileNotFoundException("不是图片: " + source);
		}
		File dir = new File(targetDir);
		dir.mkdirs();
		try {
			File target = File.createTempFile("IMG_", ".jpg", dir);
			write(bitmap, target, quality);
			if (deleteSource) {
				source.delete();
			}
			return target.getPath();
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
	}

	/** A file name from the current time, e.g. IMG_20240101_120000.jpg. */
	public static String getPhotoFileName() {
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss'.jpg'").format(new Date());
	}

	/** Writes the bitmap as a JPEG file on external storage and returns that file. */
	public static File saveFile(Bitmap bitmap) throws IOException {
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		File file = File.createTempFile("IMG_", ".jpg", dir);
		write(bitmap, file, 100);
		return file;
	}

	private static void write(Bitmap bitmap, File file, int quality) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}
}
