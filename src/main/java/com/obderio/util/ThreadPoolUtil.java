/*
 * Wraps one shared static ThreadPoolExecutor behind static calls that submit, dequeue or expose
 * it. Tasks first fill up to 5 core threads, then wait in a 15-slot queue. Only when that queue is
 * full do extra threads start, up to 200, and beyond that CallerRunsPolicy runs the task on the
 * submitting thread.
 */
package com.obderio.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 描 述：线程池 
 */
public class ThreadPoolUtil {

	private static int CORE_POOL_SIZE = 5;// 核心线程池数量，大小
	private static int MAX_POOL_SIZE = 200;// 线程池最大容量 
	/**
	 * Passed with TimeUnit.SECONDS, so idle threads above the core count live for 5000 seconds.
	 */
	private static int KEEP_ALIVE_TIME = 5 * 1000;// 空闲线程存活时间

	private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(
			15); // ArrayBlockingQueue用法：有界队列

	private static ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger integer = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			// Threads are numbered from 0 in creation order, so they can be told apart by name.
			return new Thread(r, "myThreadPool thread:"
					+ integer.getAndIncrement());
		}
	};

	private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
			KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueue, threadFactory,
			new ThreadPoolExecutor.CallerRunsPolicy());

	private ThreadPoolUtil() {
	}

	public static void execute(Runnable runnable) {
		threadPool.execute(runnable);
	}

	public static void remove(Runnable runnable) {
		threadPool.remove(runnable);
	}

	public static ThreadPoolExecutor getThreadPoolExecutor() {
		return threadPool;
	}

}
