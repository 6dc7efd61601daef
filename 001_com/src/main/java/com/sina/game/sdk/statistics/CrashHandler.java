/*
 * Registers itself as the default uncaught-exception handler and keeps the handler it replaced, so
 * a crash is first written to disk and then passed on. Each record starts with a pipe-separated
 * header of appid, cid, package, version name, device model, Android release and time, followed by
 * the stack trace. Unset appid or cid appear as the text null. Uploads go through StatClickUtils
 * with type 1.
 */
package com.sina.game.sdk.statistics;

import android.content.Context;
import android.os.Build;

import com.sina.game.sdk.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Saves an uncaught crash of the app to a file under files/crash, then lets the previous handler
 * end the process; postCrashFiles uploads the saved files as error logs and the upload deletes
 * each one the server accepts.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = CrashHandler.class.getSimpleName();
	private static final String CRASH_DIR = "crash";
	private static CrashHandler instance;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private String appid;
	private String cid;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context ctx) {
		context = ctx;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Guards against repeated init calls: without it the handler could store itself as
		// defaultHandler and pass each crash back to itself.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrash(ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrash(Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		StringBuffer sb = new StringBuffer();
		sb.append("crash|").append(appid).append('|').append(cid).append('|').append(context.getPackageName())
				.append('|').append(PhoneUtils.getPackageInfo(context).versionName).append('|').append(Build.MODEL)
				.append('|').append(Build.VERSION.RELEASE).append('|').append(StatClickUtils.getCurrentTime())
				.append("\r\n").append(trace);
		// The file is named after the crash time in milliseconds, so each crash normally gets its
		// own file.
		FileUtils.appendFile(sb.toString(), getCrashDir().getPath(), System.currentTimeMillis() + ".log");
	}

	private File getCrashDir() {
		return new File(context.getFilesDir(), CRASH_DIR);
	}

	/**
	 * Uploads each saved crash file on a background thread.
	 */
	public void postCrashFiles() {
		// The list is read on the calling thread; a missing directory gives null and then no
		// thread is started.
		final File[] files = getCrashDir().listFiles();
		if (files == null || files.length == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String dir = getCrashDir().getPath() + File.separator;
				for (File f : files) {
					if (!f.getName().endsWith(".gz")) {
						Log.d(TAG, "post crash file " + f.getName());
						StatClickUtils.post(context, StatClickUtils.getErrorUrl(1), dir, f.getName(), 1);
					}
				}
			}
		}).start();
	}
}
