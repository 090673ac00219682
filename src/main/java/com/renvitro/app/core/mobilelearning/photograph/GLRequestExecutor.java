/*
 * Runs each submitted Runnable on one shared pool of 15 threads created at class load; tasks
 * beyond 15 wait in the pool's unbounded queue.
 */
package com.renvitro.app.core.mobilelearning.photograph;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 
 * 异步线程池
 */
public class GLRequestExecutor {
	/**
	 * 异步线程池最大线程数
	 */
	private static final int THREAD_NUMBER = 15;
	/**
	 * 固定线程池
	 */
	private static ExecutorService threadPool = Executors.newFixedThreadPool(THREAD_NUMBER);

	/**
	 * 在线程池中执行异步任务
	 * @param command
	 */
	public static void doAsync(Runnable command) {
		threadPool.execute(command);
	}
}
