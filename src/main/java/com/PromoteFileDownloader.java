package com;

import android.content.Context;

public final class PromoteFileDownloader {
	/**
	 * Downloads only when the image is neither a bundled drawable nor already saved, so repeat
	 * calls skip the network.
	 */
	static void downloadIfMissing(Context context, String icon1, String image1) {
		String loc = PromoteFiles.getPromoteDir(context);
		if (PromoteFiles.hasDrawableResource(context, image1)) {
			return;
		} else if (PromoteFiles.fileExists(loc, image1)) {
			new StringBuilder("file is exist loc: ").append(icon1).append(", ")
					.append(loc).append(image1);
			return;
		} else {
			new StringBuilder("download file: ").append(icon1).append(", ")
					.append(loc).append(image1);
			PromoteFiles.saveBitmap(icon1, loc, image1);
		}
	}

}
