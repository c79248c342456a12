/*
 * File helpers: saving a bitmap as an image file with a completion callback, and deleting a file.
 */
package com.zalbera.meiyuguan.utiles;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtils {

	public interface FileCallback {
		void onFileCallback(File f);
	}

	/**
	 * Writes the bitmap to dir/fileName, as PNG when the name ends with ".png" and as JPEG
	 * otherwise, then hands the file to callback on the calling thread. Nothing is called back
	 * when the write fails.
	 */
	public static void saveImageFile(Bitmap bitmap, String dir, String fileName, FileCallback callback) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, fileName);
		// Example: "a.PNG" is lowercased to "a.png", so it is saved as PNG; "a.jpg" and a name
		// with no extension are saved as JPEG.
		Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 is the best JPEG quality; PNG is lossless and ignores it.
			bitmap.compress(format, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// This return still runs the finally block, which closes the stream, and then skips
			// the callback.
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs only after the stream is closed, so the file is complete when the callback reads
		// it.
		callback.onFileCallback(file);
	}

	public static void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}
}
