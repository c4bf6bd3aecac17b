/*
 * Hands the player either a cached file path or the original URL, and queues one background
 * download per URL on a single worker thread. A synchronized set keeps a URL from being queued
 * twice while its download runs. The file name is derived from the URL, so later calls find the
 * same cache entry. init must have run before the first uncached request, because getProxyUrl
 * hands downloads to the executor that init creates.
 */
package app.pop.video;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.HashUtils;
import app.util.LogUtil;

/**
 * Gives the video player a local copy of a video once it has been downloaded. The copy lives in the
 * app's cache dir under HashUtils.md5(url); until it is there the remote URL is played and the copy
 * is fetched in the background.
 */
public class VideoProxy {

	private static VideoProxy instance;
	private static ExecutorService executor;

	/** URLs being downloaded, so one URL is fetched once at a time. */
	private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * This is the app cache dir, so the system may clear copies; a missing file just leads to
	 * another download.
	 */
	private final File cacheDir;

	private VideoProxy(Context context) {
		cacheDir = context.getCacheDir();
	}

	/**
	 * Starts the background downloader; call before getProxyUrl.
	 */
	public static synchronized void init() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
	}

	public static synchronized VideoProxy get(Context context) {
		if (instance == null) {
			instance = new VideoProxy(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The path of the cached copy of url when there is one, else url itself while the copy is
	 * downloaded.
	 */
	public String getProxyUrl(final String url) {
		// Only the final name is checked, so a partly written copy under the .tmp name never
		// counts as cached.
		final File file = new File(cacheDir, HashUtils.md5(url));
		if (file.exists()) {
			LogUtil.showLog("VideoProxy-cached:" + file.getAbsolutePath());
			return file.getAbsolutePath();
		}
		// add returns false when the URL is already queued or downloading, and then the call just
		// returns the URL.
		if (downloading.add(url)) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						download(url, file);
					} finally {
						// Removing in finally lets the next call retry after a failed download.
						downloading.remove(url);
					}
				}
			});
		}
		return url;
	}

	/** Downloads url to a temp file and renames it to file when complete. */
	private void download(String url, File file) {
		File tmp = new File(cacheDir, file.getName() + ".tmp");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout covers a single connect or read, not the whole file.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.showLog("VideoProxy-download-failed:" + url + " code:" + connection.getResponseCode());
				return;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			// The rename happens only after the full body is written. If it fails, the finally
			// below deletes the temp file and the next call downloads again.
			if (tmp.renameTo(file)) {
				LogUtil.showLog("VideoProxy-cached:" + url + " -> " + file.getAbsolutePath());
			}
		} catch (Exception e) {
			LogUtil.showLog("VideoProxy-download-failed:" + url + " " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			tmp.delete();
		}
	}
}
