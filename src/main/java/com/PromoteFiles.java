/*
 * Manages promotion images: a folder under the app's private data directory, checks for a bundled
 * drawable or an already saved file, and a download that decodes the bytes and stores them as PNG.
 */
package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class PromoteFiles {

	/**
	 * Slashes on both ends are needed because paths are built by plain concatenation of directory
	 * and file name.
	 */
	private static String promoteDir = "/promote_files/";

	static String getPromoteDir(Context context) {
		return context.getApplicationInfo().dataDir + promoteDir;
	}

	static void saveBitmap(String url, String directory, String filename) {
		byte[] data = downloadBytes(url);
		if (data == null || data.length == 0)
			return;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Bytes that are no image (an error page, a cut-off body) leave no file either.
		if (bitmap == null)
			return;

		File file = new File(directory);
		if (!file.exists()) {
			file.mkdirs();
		}
		try (FileOutputStream stream = new FileOutputStream(directory + filename)) {
			// Every image is re-encoded as PNG whatever its source format; PNG is lossless, so the
			// quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static boolean hasDrawableResource(Context context, String filename) {
		if (filename == null || "".equals(filename))
			return false;

		// The resource name is the text before the first dot, e.g. "banner.png" gives "banner";
		// getIdentifier returns 0 when no such drawable exists.
		String res_name = filename.split("\\.")[0];
		int id = context.getResources().getIdentifier(res_name, "drawable",
				context.getPackageName());
		if (id != 0)
			return true;
		return false;
	}

	static boolean fileExists(String directory, String filename) {
		File file = new File(directory + filename);
		return file.exists();
	}

	// 加载一个网络图片
	private static synchronized byte[] downloadBytes(String link) {
		// The method is synchronized, so downloads from different threads run one at a time; any
		// failure returns null.
		HttpURLConnection connection = null;
		InputStream in = null;
		URL url;
		try {
			url = new URL(link);
		} catch (MalformedURLException e) {
			return null;
		}

		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			// Only connecting is limited to two seconds; no read timeout is set here.
			connection.setConnectTimeout(2000);
			connection.connect();

			in = connection.getInputStream();
			int fileLength = connection.getContentLength();
			// A body of unknown length (-1) is not read and gives null; otherwise at most
			// fileLength bytes are read, fewer if the stream ends early.
			if (fileLength >= 0) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] chunk = new byte[512];
				int hasRead, idx = 0;
				while (idx < fileLength
						&& (hasRead = in.read(chunk, 0,
								Math.min(chunk.length, fileLength - idx))) > 0) {
					buf.write(chunk, 0, hasRead);
					idx += hasRead;
				}
				return buf.toByteArray();
			}

		} catch (IOException ioe) {
		} finally {
			if (connection != null)
				connection.disconnect();
			if (in != null)
				try {
					in.close();
				} catch (IOException ioe2) {

				}
		}

		return null;
	}
}
