/*
 * Returns one promotion entry for a slot as AdData with image, title, description and package. A
 * load walks the slot's comma-separated index list, skips indexes already recorded as shown and
 * apps already installed, and takes the first entry whose image loads. The chosen index is
 * appended to a per-slot record in preferences, so repeated calls rotate through the list; once it
 * is exhausted, the slot's loop and ad flags decide whether to clear the record, retry once or
 * call back. When the config names a target package, both loaders return null and
 * openPromoteTarget opens that package's store page.
 */
package com;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.util.List;

public final class PromoteManager {

	private static ReferenceLruCache<String, AdData> resultCache = new ReferenceLruCache<String, AdData>();

	/** 获取推广数据 */
	public static AdData getPromote(Activity context) {
		// 读取并解析数据
		AdData data = loadPromoteImage(context, "", true);

		// 推广数据
		return data;
	}

	// 获取推广数据并支持回调
	public static AdData getPromoteWithCallback(Activity context,
			AdRequestCallback callback) {
		// 读取并解析数据
		AdData data = loadPromote(context, callback, "", true);

		// 推广数据
		return data;
	}

	// 读取并解析apk配置数据
	private static AdData loadPromote(Activity ctx, AdRequestCallback callback,
			String customName, boolean retry) {
		// Slot 0 is the slot served with an ad callback; offline calls return null before the
		// shown record is read or changed.
		if (!PromoteConfigLoader.isNetworkAvailable(ctx))
			return null;

		PromoteConfig config = PromoteConfigLoader.getConfig(ctx);
		if (config == null)
			return null;

		// A non-empty target package puts the config in store-redirect mode, which
		// openPromoteTarget handles, so no promotion is returned.
		String to_pkg = config.getToPkg();
		if (to_pkg != null && !"".equals(to_pkg))
			return null;

		PromoteConfig.PromoteSlot slot = config.getPromoteElement(0);
		if (slot == null)
			return null;

		if (!slot.isOpen())
			return null;

		List<PromoteConfig.PromoteItem> item_list = config.getPromoteList();
		if (item_list == null)
			return null;

		String promote_ind = slot.getPromoteInd();
		// With no index list the slot can only hand over to other ads: the callback fires if the
		// slot allows ads, and null is returned either way.
		if (promote_ind == null || "".equals(promote_ind)) {
			if (slot.isEnableAd() && callback != null)
				callback.requestAd();
			return null;
		}

		String[] inds_str = promote_ind.split(",");
		// The record is a comma-separated list of indexes such as "2,5"; an empty record splits
		// into one empty string, which the inner loop skips.
		String show_inds = PromotePrefs.getShowedInd(ctx, 0);
		String[] show_arr = show_inds.split(",");
		String last_app_pkg = null, title = null, des = null;
		boolean exist_show = false;
		Bitmap img = null;
		int target_ind = -1;
		boolean img_missing = false;

		int i, j;
		for (i = 0; i < inds_str.length; i++) {
			if ("".equals(inds_str[i]))
				continue;
			try {
				// A non-numeric entry aborts the whole load instead of moving on to the next
				// index.
				target_ind = Integer.parseInt(inds_str[i]);
			} catch (Exception e) {
				return null;
			}

			exist_show = false;
			for (j = 0; j < show_arr.length; j++) {
				if ("".equals(show_arr[j]))
					continue;
				if (target_ind == Integer.parseInt(show_arr[j])) {
					exist_show = true;
					break;
				}
			}

			if (!exist_show) {
				PromoteConfig.PromoteItem item = null;
				for (j = 0; j < item_list.size(); j++) {
					// Items are matched by their own index value, not by list position; an index
					// with no matching item is passed over.
					if (target_ind == item_list.get(j).getIndex()) {
						item = item_list.get(j);
						break;
					}
				}

				if (item != null) {
					// 如果检查到已安装此应用，跳到下一个
					last_app_pkg = item.getPkg();

					// Each check scans every installed package, so each unshown candidate costs
					// one full scan.
					if (PromoteConfigLoader.isPackageInstalled(ctx, last_app_pkg))
						continue;

					String img_name = item.getFileName();
					String loc = PromoteFiles.getPromoteDir(ctx);
					// Image lookup order: a drawable named by the file name before its first dot,
					// then the file saved in the promote directory, then the customName drawable.
					if (PromoteFiles.hasDrawableResource(ctx, img_name)) {
						String res_name = img_name.split("\\.")[0];
						int id = ctx.getResources().getIdentifier(res_name,
								"drawable", ctx.getPackageName());
						if (id > 0)
							img = BitmapFactory.decodeResource(
									ctx.getResources(), id);

					} else if (PromoteFiles.fileExists(loc, img_name)) {
						img = BitmapFactory.decodeFile(loc + img_name);

					} else if (!"".equals(customName)) {
						int id = ctx.getResources().getIdentifier(customName,
								"drawable", ctx.getPackageName());
						if (id > 0)
							img = BitmapFactory.decodeResource(
									ctx.getResources(), id);
					}

					// 图片不存在，跳到下一个
					if (img == null) {
						// Records that a candidate was skipped only for lack of an image, which
						// changes how the retry below treats the shown record.
						img_missing = true;
						continue;
					}

					title = item.getTitle();
					des = item.getDes();
					break;
				}
			}
		}

		// Example: with list "2,5,7", record "2" and item 5's app installed, index 7 is chosen and
		// the record becomes "2,7"; an empty record gets no leading comma, so "" becomes "2".
		if (img != null) {
			// 标记
			StringBuilder arr_buf = new StringBuilder();
			if ("".equals(show_inds))
				arr_buf.append(show_inds);
			else
				arr_buf.append(show_inds).append(",");
			arr_buf.append(target_ind);
			show_inds = arr_buf.toString();
			PromotePrefs.setShowedInd(ctx, 0, show_inds);

			// 返回推广
			return new AdData(img, title, des, last_app_pkg);
		}

		// 如果配置允许出别家，则转到别家
		if (slot.isEnableAd()) {
			// With ads enabled, the rotation is never retried: the callback is asked for an ad,
			// and a looping slot then only clears the record so the next call starts over.
			if (callback == null) {
				return null;
			}

			// 请求
			callback.requestAd();

			// 不是循环显示，返回
			if (!slot.isNeedLoop()) {
				return null;
			}
		} else {
			// 重试一次
			if (retry) {
				// 有图片缺失时直接重试，不清空已显示记录
				if (!img_missing) {
					// 不是循环显示，返回
					if (!slot.isNeedLoop()) {
						return null;
					}

					// Every index was either shown or installed, so a looping slot forgets the
					// record before the second pass; when an image was missing, the record is kept
					// and the pass simply runs again.
					PromotePrefs.setShowedInd(ctx, 0, "");
				}

				// Clearing the flag limits the recursion to one extra pass.
				retry = false;
				return loadPromote(ctx, callback, customName, retry);
			}

			// 不是循环显示，返回
			if (!slot.isNeedLoop()) {
				return null;
			}
		}

		// Reached for a looping slot after the callback or after the second pass: the record is
		// cleared so the next call starts from the first index, but this call still returns null.
		PromotePrefs.setShowedInd(ctx, 0, "");
		return null;
	}

	// 读取并解析apk配置数据
	private static AdData loadPromoteImage(Activity ctx, String customName,
			boolean retry) {
		// Same selection as loadPromote, but for slot 3, with no callback and no ad fallback.
		if (!PromoteConfigLoader.isNetworkAvailable(ctx))
			return null;

		PromoteConfig config = PromoteConfigLoader.getConfig(ctx);
		if (config == null)
			return null;

		String to_pkg = config.getToPkg();
		if (to_pkg != null && !"".equals(to_pkg))
			return null;

		PromoteConfig.PromoteSlot slot = config.getPromoteElement(3);
		if (slot == null)
			return null;

		if (!slot.isOpen())
			return null;

		List<PromoteConfig.PromoteItem> item_list = config.getPromoteList();
		if (item_list == null)
			return null;

		String promote_ind = slot.getPromoteInd();
		if (promote_ind == null || "".equals(promote_ind))
			return null;

		String[] inds_str = promote_ind.split(",");
		// Slot 3 keeps its own shown record, separate from slot 0's.
		String show_inds = PromotePrefs.getShowedInd(ctx, 3);
		String[] show_arr = show_inds.split(",");
		String last_app_pkg = null, title = null, des = null;
		boolean exist_show = false;
		Bitmap img = null;
		int target_ind = -1;

		int i, j;
		for (i = 0; i < inds_str.length; i++) {
			if ("".equals(inds_str[i]))
				continue;
			try {
				target_ind = Integer.parseInt(inds_str[i]);
			} catch (Exception e) {
				return null;
			}

			exist_show = false;
			for (j = 0; j < show_arr.length; j++) {
				if ("".equals(show_arr[j]))
					continue;
				if (target_ind == Integer.parseInt(show_arr[j])) {
					exist_show = true;
					break;
				}
			}

			if (!exist_show) {
				PromoteConfig.PromoteItem item = null;
				for (j = 0; j < item_list.size(); j++) {
					if (target_ind == item_list.get(j).getIndex()) {
						item = item_list.get(j);
						break;
					}
				}

				if (item != null) {
					// 如果检查到已安装此应用，跳到下一个
					last_app_pkg = item.getPkg();

					if (PromoteConfigLoader.isPackageInstalled(ctx, last_app_pkg))
						continue;

					String img_name = item.getFileName();
					String loc = PromoteFiles.getPromoteDir(ctx);
					if (PromoteFiles.hasDrawableResource(ctx, img_name)) {
						String res_name = img_name.split("\\.")[0];
						int id = ctx.getResources().getIdentifier(res_name,
								"drawable", ctx.getPackageName());
						if (id > 0)
							img = BitmapFactory.decodeResource(
									ctx.getResources(), id);

					} else if (PromoteFiles.fileExists(loc, img_name)) {
						img = BitmapFactory.decodeFile(loc + img_name);

					} else if (!"".equals(customName)) {
						int id = ctx.getResources().getIdentifier(customName,
								"drawable", ctx.getPackageName());
						if (id > 0)
							img = BitmapFactory.decodeResource(
									ctx.getResources(), id);
					}

					// 图片不存在，跳到下一个
					if (img == null) {
						continue;
					}

					title = item.getTitle();
					des = item.getDes();
					break;
				}
			}
		}

		if (img != null) {
			// 标记
			StringBuilder arr_buf = new StringBuilder();
			if ("".equals(show_inds))
				arr_buf.append(show_inds);
			else
				arr_buf.append(show_inds).append(",");
			arr_buf.append(target_ind);
			show_inds = arr_buf.toString();
			PromotePrefs.setShowedInd(ctx, 3, show_inds);

			// 返回推广
			return new AdData(img, title, des, last_app_pkg);
		}

		// 循环显示时清空记录并重试一次
		if (slot.isNeedLoop() && retry) {
			// Example: record "2,5,7" for list "2,5,7" is cleared, and the retry picks 2, leaving
			// the record "2".
			PromotePrefs.setShowedInd(ctx, 3, "");
			// Clearing the flag limits this to one recursive pass; if that pass also finds
			// nothing, a looping slot's record is cleared again.
			retry = false;
			return loadPromoteImage(ctx, customName, retry);
		}

		// 清空已显示记录
		if (slot.isNeedLoop())
			PromotePrefs.setShowedInd(ctx, 3, "");
		return null;
	}

	public static void openPromoteTarget(Context ctx) {
		// This acts only in store-redirect mode, the case in which both loaders return null.
		if (!PromoteConfigLoader.isNetworkAvailable(ctx))
			return;

		PromoteConfig config = PromoteConfigLoader.getConfig(ctx);
		if (config == null)
			return;

		String to_pkg = config.getToPkg();
		if (to_pkg == null || "".equals(to_pkg))
			return;

		openMarket(ctx, to_pkg);
	}

	public static void openMarket(Context ctx, String pkg_name) {
		try {
			// The market: link is tied to the Play Store app; if no activity handles it, the web
			// store page is opened instead, and any failure there is ignored.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + pkg_name));
			intent.setPackage("com.android.vending");
			ctx.startActivity(intent);

		} catch (ActivityNotFoundException e) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id="
								+ pkg_name));
				ctx.startActivity(intent);
			} catch (Exception ex) {
			}
		}
	}
}
