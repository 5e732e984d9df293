package com.sina.weibo.sdk.b;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Base for a background task. S runs o() on whichever thread executes it. done() then posts the
 * result to the main looper, where onPostExecute runs.
 */
public abstract class c_2<Params, Progress, Result> {

	/**
	 * 表示异步任务的状态
	 */
	public static final class b_2 {

		/**
		 * 等待
		 */
		public static final int Z = 1;

		/**
		 * 运行
		 */
		public static final int aa = 2;

		/**
		 * 完毕
		 */
		public static final int ab = 3;

		private static final int[] ac = new int[]{Z, aa, ab};

		public static int[] p() {
			// Returns a copy so callers cannot change the shared array.
			return ac.clone();
		}
	}

	Params[] U;

	volatile int Q = b_2.Z;

	/**
	 * 执行后台任务（异步）
	 */
	protected abstract Result o();

	protected void onPostExecute(Result result) {}

	private abstract class c_3 extends FutureTask<Result> implements Comparable<Object> {

		int priority;
		
		@SuppressWarnings("unchecked")
		public c_3(d worker) {
			super(worker);
			this.priority = worker.priority;
		}

	}

	private static final class a_2<Data> {

		final c_2 X;

		final Data[] Y;

		a_2(c_2 task, Data... data) {
			this.X = task;
			this.Y = data;
		}
	}

	Handler x = new Handler(Looper.getMainLooper()) {
		
		@SuppressWarnings("unchecked")
		@Override
		public final void handleMessage(Message msg) {
			a_2<Object> message = (a_2<Object>) msg.obj;
			switch (msg.what) {
				case 1:
					message.X.onPostExecute(message.Y[0]);
					// The state becomes finished only after onPostExecute has returned on the main
					// thread.
					message.X.Q = b_2.ab;
					msg.obj = null;
					break;
			}
		}

	};

	private static abstract class d<Params, Result> implements Callable<Result> {

		Params[] ad;
		int priority = 10;

	}

	/**
	 * 要执行的任务
	 */
	final d<Params, Result> R = new d<Params, Result>() {

		@Override
		public final Result call() {
			// T is read when the call starts, so later changes to T do not affect this run.
			android.os.Process.setThreadPriority(T);
			return c_2.this.o();
		}

	};


	int T = 5;

	public final FutureTask<Result> S = new FutureTask<Result>(this.R) {

		@Override
		protected final void done() {
			Message msg = c_2.this.x.obtainMessage(1);

			final a_2<Result> taskMessage;
			try {
				// If o() threw, no message is sent, so onPostExecute is never called and Q never
				// reaches finished.
				taskMessage = new a_2<Result>(c_2.this, this.get());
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
