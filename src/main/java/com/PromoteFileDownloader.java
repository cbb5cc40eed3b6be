/*
 * Downloads a promotion image only when neither a bundled drawable nor an already saved file of
 * that name exists.
 */
package com;

import android.content.Context;

public final class PromoteFileDownloader {
	static void downloadIfMissing(Context context, String url, String fileName) {
		String dir = PromoteFiles.getPromoteDir(context);
		if (PromoteFiles.hasDrawableResource(context, fileName)) {
			return;
		} else if (PromoteFiles.fileExists(dir, fileName)) {
			return;
		} else {
			PromoteFiles.saveBitmap(url, dir, fileName);
		}
	}

}
