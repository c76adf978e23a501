/*
 * Downloads a list of widget files from the debug server's file base URL, one after another, into
 * the paths DebugUtil.getWidgetPath gives. It reports progress per file and in total, then calls
 * onFinished. run reads baseUrl, fileList and the listener as set, so the setters must be called
 * before start. The timestamp goes to the client only when every download succeeded.
 */
package com.uzmap.pkg.debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

/**
 * 从调试服务器下载文件列表到 widget 目录, 报告进度, 全部下载后保存时间戳。
 */
public class AppSyncThread extends Thread {

	public interface ProgressListener {

		void onTotalProgress(int progress);

		void onFileProgress(String path, int current, int count);

		void onFinished();
	}

	private final DebugClient client;

	private String baseUrl;

	private List<String> fileList;

	private long timestamp;

	private ProgressListener progressListener;

	public AppSyncThread(DebugClient client) {
		this.client = client;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setFileList(List<String> fileList) {
		this.fileList = fileList;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	@Override
	public void run() {
		// A failed file clears this, but the loop carries on with the remaining files.
		boolean complete = true;
		// A null or empty list gives no progress calls, and complete stays true, so the timestamp
		// is still saved and onFinished still runs.
		int count = fileList == null ? 0 : fileList.size();
		for (int i = 0; i < count; i++) {
			String path = fileList.get(i);
			try {
				download(path);
			} catch (IOException e) {
				complete = false;
				DebugUtil.logError(e);
			}
			progressListener.onFileProgress(path, i + 1, count);
			// Integer percent of files done: with 3 files this reports 33, 66, 100; with 2 files,
			// 50 and 100.
			progressListener.onTotalProgress((i + 1) * 100 / count);
		}
		if (complete) {
			client.saveTimestamp(timestamp);
		}
		progressListener.onFinished();
	}

	private void download(String path) throws IOException {
		URL url = new URL(baseUrl + (path.startsWith("/") ? "" : "/") + path);
		File target = new File(DebugUtil.getWidgetPath(path));
		// Creates missing folders such as css below the app folder before writing.
		target.getParentFile().mkdirs();
		try (InputStream in = url.openStream(); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		}
	}
}
