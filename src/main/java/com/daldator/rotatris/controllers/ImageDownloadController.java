/*
 * Downloads image bytes over HTTP on low-priority background threads, with at most two running at
 * a time and the rest queued. addJob runs a job at once or queues it, and each finished download
 * takes the next queued job under the controller's lock.
 */
package com.daldator.rotatris.controllers;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/*
Limitiert die Anzahl der gleichzeitig ausgeführten ImageDownloads und führt bei Bedarf einfache Retries aus
 */
public final class ImageDownloadController {

	private static final int MAX_THREADS = 2;
	public int threads = 0;

	public Queue<Job> jobQueue = new LinkedBlockingQueue<Job>();

	public interface Callback {
		public void done(Exception exception, byte[] bytes);
	}

	public final class Job {
		final int maxTries = 3;

		int tries = 0;
		String url;
		Callback callback;

		public Job(String url, Callback callback) {
			this.url = url;
			this.callback = callback;
		}

		public final void run() {
			threads++;
			final Job job = this;
			final Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						byte[] bytes = downloadSync(url);
						callback.done(null, bytes);
					} catch (Exception e) {
						tries++;
						// With maxTries 3, the first two failures requeue the job and the third
						// does not; the callback receives the exception of every failure.
						if (tries < maxTries) {
							jobQueue.add(job);
						}
						callback.done(e, null);
					}
					synchronized (ImageDownloadController.this) {
					threads--;
					// Starts one queued job per finished thread, so a requeued job waits until
					// some download ends.
					if (threads < MAX_THREADS) {
						final Job job = jobQueue.poll();
						if (job != null) {
							job.run();
						}
					}
					}
				}
			});
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
	}

	public synchronized void addJob(String url, Callback callback) {
		Job job = new Job(url, callback);
		if (threads < MAX_THREADS) {
			job.run();
		} else {
			jobQueue.add(job);
		}
	}

	final byte[] downloadSync(String url) throws IOException {
		Request r = new Request.Builder().url(url).build();
		Response response = null;
		try {
			response = client.newCall(r).execute();
			// Reads the whole body into memory; the finally closes it whether or not reading
			// succeeds.
			byte[] bytes = response.body().bytes();
			return bytes;
		} finally {
			if (response != null) {
				response.body().close();
			}
		}
	}

	private OkHttpClient client = new OkHttpClient();

}
