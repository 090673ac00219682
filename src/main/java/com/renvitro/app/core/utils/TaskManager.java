package com.renvitro.app.core.utils;

import android.content.Context;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work. Resource tasks (files, bitmaps, database) run on a small pool; chat tasks are
 * sent one at a time in order: each one calls runTask() when done to start the next.
 */
public class TaskManager {
	private static TaskManager instance;

	private final ExecutorService resourceExecutor = Executors.newFixedThreadPool(3);
	private final ExecutorService chatExecutor = Executors.newSingleThreadExecutor();
	private final LinkedList<Runnable> chatTasks = new LinkedList<Runnable>();
	private boolean chatRunning = false;

	private TaskManager() {
	}

	public static synchronized TaskManager getInstance(Context context) {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	/** Runs task on a worker thread; views must be touched through post(). */
	public void addResourceTask(Runnable task) {
		resourceExecutor.execute(task);
	}

	public synchronized void addChatTask(Runnable task) {
		chatTasks.add(task);
		if (!chatRunning) {
			runTask();
		}
	}

	/** Starts the next queued chat task, if any. */
	public synchronized void runTask() {
		Runnable next = chatTasks.poll();
		chatRunning = next != null;
		if (next != null) {
			chatExecutor.execute(next);
		}
	}
}
