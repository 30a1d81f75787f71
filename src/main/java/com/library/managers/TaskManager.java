/*
 * Keeps one instance whose executor and main-thread handler are shared by all jobs; queueJob hands
 * the background part to the executor and then posts the completion.
 */
package com.library.managers;

import android.os.Handler;
import android.os.Looper;

import com.library.helpers.ExclusiveThreadPoolExecutor;

/**
 * Runs each queued job's background part on the library's pool, then its completion on the main
 * thread.
 */
public class TaskManager {

	public interface TaskListner {
		public void doBackGroundTask();

		public void onBackGroundTaskCompleted();
	}

	private static TaskManager mInstance;

	private final ExclusiveThreadPoolExecutor mExecutor = new ExclusiveThreadPoolExecutor();

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static synchronized TaskManager getInstanse() {
		if (mInstance == null) {
			mInstance = new TaskManager();
		}
		return mInstance;
	}

	private TaskManager() {
	}

	public void queueJob(final TaskListner listner) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The finally posts onBackGroundTaskCompleted even when doBackGroundTask throws,
				// so the listener still hears back; the exception still propagates on the worker
				// thread.
				try {
					listner.doBackGroundTask();
				} finally {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							listner.onBackGroundTaskCompleted();
						}
					});
				}
			}
		});
	}

}
