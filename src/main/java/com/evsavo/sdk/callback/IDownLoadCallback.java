/*
 * Listener that receives one int size or progress figure during a download.
 */
package com.evsavo.sdk.callback;

public interface IDownLoadCallback {

	/**
	 * 下载的文件大小
	 * @param progress
	 */
	public void onDownloadSize(int progress);
}
