/*
 * Runs doInBackground() inside the public future and hands its result to onPostExecute on the main
 * thread. Calling future.run(), or passing future to an executor, is what starts the work. The
 * worker first sets the running thread's priority from threadPriority. When the future completes,
 * done() wraps the result in a TaskResult and sends it as message 1 to handler, which calls
 * onPostExecute and then marks status FINISHED.
 */
package com.sina.weibo.sdk.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Base for a background task. future runs doInBackground() on whichever thread executes it. done()
 * then posts the result to the main looper, where onPostExecute runs.
 */
public abstract class WeiboAsyncTask<Params, Progress, Result> {

	/**
	 * 表示异步任务的状态
	 */
	public static final class Status {

		/**
		 * 等待
		 */
		public static final int PENDING = 1;

		/**
		 * 运行
		 */
		public static final int RUNNING = 2;

		/**
		 * 完毕
		 */
		public static final int FINISHED = 3;

		private static final int[] VALUES = new int[]{PENDING, RUNNING, FINISHED};

		public static int[] values() {
			// Returns a copy so callers cannot change the shared array.
			return VALUES.clone();
		}
	}

	Params[] params;

	/**
	 * volatile because handler writes it on the main thread while other threads may read it.
	 */
	volatile int status = Status.PENDING;

	/**
	 * 执行后台任务（异步）
	 */
	protected abstract Result doInBackground();

	protected void onPostExecute(Result result) {}

	private abstract class PriorityTask extends FutureTask<Result> implements Comparable<Object> {

		int priority;
		
		@SuppressWarnings("unchecked")
		public PriorityTask(Worker worker) {
			super(worker);
			this.priority = worker.priority;
		}

	}

	private static final class TaskResult<Data> {

		final WeiboAsyncTask task;

		final Data[] data;

		/**
		 * The result travels as data[0], the only slot handleMessage reads.
		 */
		TaskResult(WeiboAsyncTask task, Data... data) {
			this.task = task;
			this.data = data;
		}
	}

	/**
	 * Tied to the main looper, so handleMessage runs on the main thread whichever thread builds
	 * the task or completes the future.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		
		@SuppressWarnings("unchecked")
		@Override
		public final void handleMessage(Message msg) {
			TaskResult<Object> message = (TaskResult<Object>) msg.obj;
			switch (msg.what) {
				case 1:
					message.task.onPostExecute(message.data[0]);
					// The state becomes finished only after onPostExecute has returned on the main
					// thread.
					message.task.status = Status.FINISHED;
					// Clearing obj drops the message's hold on the task and its result once they
					// are delivered.
					msg.obj = null;
					break;
			}
		}

	};

	private static abstract class Worker<Params, Result> implements Callable<Result> {

		Params[] params;
		int priority = 10;

	}

	/**
	 * 要执行的任务
	 */
	final Worker<Params, Result> worker = new Worker<Params, Result>() {

		@Override
		public final Result call() {
			// threadPriority is read when the call starts, so later changes to it do not affect this
			// run.
			android.os.Process.setThreadPriority(threadPriority);
			return WeiboAsyncTask.this.doInBackground();
		}

	};


	/**
	 * Passed to android.os.Process.setThreadPriority, where larger values mean lower priority.
	 */
	int threadPriority = 5;

	public final FutureTask<Result> future = new FutureTask<Result>(this.worker) {

		@Override
		protected final void done() {
			Message msg = WeiboAsyncTask.this.handler.obtainMessage(1);

			final TaskResult<Result> taskMessage;
			// get() does not block here, because done() runs only after the future has completed,
			// on the thread that completed it.
			try {
				// If doInBackground() threw, no message is sent, so onPostExecute is never called and
				// status never reaches finished.
				taskMessage = new TaskResult<Result>(WeiboAsyncTask.this, this.get());
				msg.obj = taskMessage;
				msg.sendToTarget();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
	};

}
