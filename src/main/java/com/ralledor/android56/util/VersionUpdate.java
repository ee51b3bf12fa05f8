/*
 * Checks a remote XML version file and, when given no handler, drives the whole update itself.
 * checkUpdate reads the file on a worker thread, offerHandler compares the file's version with the
 * installed versionCode on the main thread, and download saves the package into saveDir and opens
 * the installer through a FileProvider URI. Each network step runs on its own thread and reports
 * back to a main-looper handler, so dialogs and toasts are touched only on the main thread.
 */
package com.ralledor.android56.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Reads the version file (version, name, url of the package) on a worker thread. Given a
 * handler, it posts 407 with arg1 0x100 and the file's values, or 406 with a message; without one,
 * it offers the download of a newer version, or says the app is up to date, or shows the failure.
 */
public class VersionUpdate {
	private final Context context;
	private final String versionFileUrl;
	private final File saveDir;

	/** saveDir: where the package is downloaded to; null for the app's files. */
	public VersionUpdate(Context context, String versionFileUrl, String saveDir) {
		this.context = context;
		this.versionFileUrl = versionFileUrl;
		this.saveDir = saveDir == null ? context.getFilesDir() : new File(saveDir);
	}

	public void checkUpdate(Handler handler) {
		// With no handler given, results go to offerHandler, which offers the download itself.
		// Field initializers run before the constructor body, so offerHandler is already set by
		// the time this runs.
		final Handler target = handler != null ? handler : offerHandler;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// arg1 is always 0x100 and arg2 is 0; obj is the map of version, name and url.
					target.sendMessage(target.obtainMessage(407, 0x100, 0, readVersionFile()));
				} catch (Exception e) {
					target.sendMessage(target.obtainMessage(406, "检查新版本失败！" + e.getMessage()));
				}
			}
		}).start();
	}

	private Map<String, String> readVersionFile() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(versionFileUrl).openConnection();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(conn.getInputStream());
			Map<String, String> info = new HashMap<String, String>();
			for (String key : new String[] { "version", "name", "url" }) {
				// Takes the first element with each tag and trims its text. If a tag is missing,
				// item(0) returns null, the read fails, and the caller gets a 406 message instead.
				info.put(key, doc.getElementsByTagName(key).item(0).getTextContent().trim());
			}
			return info;
		} finally {
			// Disconnects even when parsing fails.
			conn.disconnect();
		}
	}

	private final Handler offerHandler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 407) {
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
				return;
			}
			final Map<String, String> info = (Map<String, String>) msg.obj;
			// versionCode stays 0 if the package lookup fails, so any version in the file above 0
			// counts as newer.
			int versionCode = 0;
			try {
				versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Compared as integers. For example, a file version of 12 against an installed 11
			// offers the download, while 11 or lower shows the up-to-date toast.
			if (Integer.parseInt(info.get("version")) <= versionCode) {
				Toast.makeText(context, "当前已是最新版本！", Toast.LENGTH_LONG).show();
				return;
			}
			new AlertDialog.Builder(context).setTitle("版本更新")
					.setMessage("发现新版本 " + info.get("name") + "，是否下载更新？")
					.setPositiveButton("下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							download(info.get("url"));
						}
					}).setNegativeButton("以后再说", null).show();
		}
	};

	/** Downloads the package with a progress dialog, then hands it to the installer. */
	private void download(final String url) {
		// Shown on the calling thread before the worker starts; download is called from a dialog
		// click on the main thread.
		final ProgressDialog progress = new ProgressDialog(context);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMessage("正在下载新版本...");
		progress.show();
		// The file name is the URL's last path segment, so "a/b/app.apk" is saved as app.apk in
		// saveDir, replacing any earlier file of that name.
		final File file = new File(saveDir, url.substring(url.lastIndexOf('/') + 1));
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The worker uses what 1 for progress in arg1, 0 for a failure with a message, and
				// 2 for a finished download. Any message other than 1 closes the dialog.
				if (msg.what == 1) {
					progress.setProgress(msg.arg1);
					return;
				}
				progress.dismiss();
				if (msg.what == 0) {
					Toast.makeText(context, "下载失败！" + msg.obj, Toast.LENGTH_LONG).show();
					return;
				}
				Intent it = new Intent(Intent.ACTION_VIEW);
				// The authority must match a FileProvider declared for this package, and saveDir
				// must lie in a path that provider shares; otherwise getUriForFile throws.
				it.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
						"application/vnd.android.package-archive");
				// The read grant lets the installer open the content URI. NEW_TASK is needed
				// because context may not be an Activity.
				it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// getContentLength gives -1 when the server sends no length; then no progress
					// messages are sent and the bar stays at 0 until the download ends.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int done = 0;
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						done += n;
						if (length > 0) {
							// Percent done, in integer division. For example, 4096 bytes read of
							// 16384 gives 4096 * 100 / 16384 = 25.
							handler.sendMessage(handler.obtainMessage(1, done * 100 / length, 0));
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					// Sent only after the file is fully written and closed, so the installer never
					// gets a partial package.
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					// Any failure, whether in connecting, reading or writing, closes the dialog
					// through what 0 and shows the exception's message.
					handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
				}
			}
		}).start();
	}
}
