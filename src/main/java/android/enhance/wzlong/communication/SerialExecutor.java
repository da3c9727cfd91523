/*
 * Queues submitted runnables and hands them to the AsyncTask thread pool one at a time, so tasks
 * run in submission order and never overlap.
 */
package android.enhance.wzlong.communication;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs its tasks one after another, off the UI thread.
 */
public class SerialExecutor implements Executor {
	private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
	private Runnable active;

	@Override
	public synchronized void execute(final Runnable r) {
		// The wrapper calls scheduleNext even when r throws, so one failing task does not stall
		// the queue.
		tasks.offer(new Runnable() {
			public void run() {
				try {
					r.run();
				} finally {
					scheduleNext();
				}
			}
		});
		// active is null only while no task runs, so only the first task of an idle queue is
		// started here.
		if (active == null) {
			scheduleNext();
		}
	}

	protected synchronized void scheduleNext() {
		if ((active = tasks.poll()) != null) {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(active);
		}
	}
}
