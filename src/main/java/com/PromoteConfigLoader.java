/*
 * Loads and caches the promotion config. The online copy saved in preferences is preferred;
 * otherwise a bundled asset is read and XOR-decoded with the hex MD5 of the app namespace, and
 * then Gson parses the result. setAssetName must be called before the first load that falls back
 * to the asset. Also provides the network and installed-package checks that the promotion loaders
 * run.
 */
package com;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public final class PromoteConfigLoader {

	/**
	 * Assigned only in getConfig and then returned on every later call, so a newly saved online
	 * config is not seen by this class once it is set.
	 */
	private static PromoteConfig cachedConfig;
	private static String assetFileName = "";

	static PromoteConfig getConfig(Context ctx) {
		if (cachedConfig != null) {
			return cachedConfig;
		}

		String whole_config = PromotePrefs.getWholeOnline(ctx);
		if (whole_config == null || "".equals(whole_config)) {
			whole_config = readConfigJson(ctx);
		}
		try {
			// A parse exception returns null without caching anything, so the next call parses
			// again.
			cachedConfig = new Gson().fromJson(whole_config,
					PromoteConfig.class);

		} catch (Exception e1) {
			return null;
		}
		return cachedConfig;
	}

	private static String getNamespaceMd5() {
		String namespace = ConfigApplication.getNamespace();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(namespace.getBytes("UTF-8"));
			byte[] bytes = md.digest();
			StringBuilder md5 = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xFF maps the signed byte to 0–255, and single digits are
				// zero-padded, so byte 10 becomes "0a" and a successful digest gives 32 lowercase
				// hex characters.
				String str = Integer.toHexString(b & 0xFF);
				if (str.length() == 1) {
					md5.append("0");
				}
				md5.append(str);
			}
			return md5.toString();

		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
		}
		return "";
	}

	public static void setAssetName(String name) {
		assetFileName = name;
	}

	static boolean isPackageInstalled(Context context, String targetPackage) {
		PackageManager pm = context.getPackageManager();
		// 此方法会遍历所有已安装的软件信息，属于耗时操作
		List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();
		if (installedPackages != null)
			for (int i = 0; i < installedPackages.size(); i++) {
				packageNames.add(installedPackages.get(i).packageName);
			}
		return packageNames.contains(targetPackage);
	}

	static String readConfigJson(Context ctx) {
		String ret = readAssetFile(ctx);
		if (ret == null || "".equals(ret)) {
			return null;
		}

		// xor解密
		String pwd = getNamespaceMd5();
		char[] json_ch = ret.toCharArray();
		char[] pwd_ch = pwd.toCharArray();
		int i, j = 0;
		int len = json_ch.length;
		int pwd_len = pwd_ch.length;
		// Each character is XORed with the key character at its position modulo the key length;
		// with a 32-character key, index 32 wraps to key index 0. Applying the same XOR again
		// restores the input.
		for (i = 0; i < len; i++) {
			json_ch[i] ^= pwd_ch[j++];
			if (j == pwd_len)
				j = 0;
		}

		return String.valueOf(json_ch);
	}

	// 检测网络是否可用
	static boolean isNetworkAvailable(Context ctx) {
		// A null context or no active network counts as unavailable.
		if (ctx != null) {
			ConnectivityManager connectivity = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null) {
				return info.isAvailable();
			}
		}
		return false;
	}

	private static String readAssetFile(Context ctx) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		InputStream in = null;
		try {
			in = ctx.getAssets().open(assetFileName);
			byte[] buffer = new byte[1024];
			int hasRead = 0;
			while ((hasRead = in.read(buffer)) != -1) {
				outStream.write(buffer, 0, hasRead);
			}

			// An asset that cannot be opened or read yields an empty string, which readConfigJson
			// turns into null.
			return outStream.toString("UTF-8");

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				outStream.close();
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

}
