package com;

/** 广告加载回调函数 */
public interface AdRequestCallback {

	/** 请求其他平台的广告 */
	public boolean requestAd();

}
