/*
 * Loads pages of high scores from the backend on background threads, and creates or deletes single
 * entries. load queues a Job, and startJobIfNeeded starts at most one queued job per call while
 * fewer than four run. Each finishing thread calls it again, so the queue drains one job per
 * completion. jobQueue is the lock for both the queue and activeThreads. Results and errors reach
 * the caller only through its Callback, on the worker thread.
 */
package com.daldator.rotatris.controllers;

import com.daldator.rotatris.models.ResponseObject;
import com.daldator.rotatris.models.score.GameScoreData;
import com.daldator.rotatris.models.score.HighScore;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public final class HighscoreController {

	public String className;

	public HighscoreController(String className) {
		this.className = className;
	}

	private HighScore createInBackend(GameScoreData scoreData, String player, String game) throws Exception {
		HighScore highScore = new HighScore(scoreData, player, game);

		BackendController.createHighscore(className, highScore);

		return highScore;
	}

	private void delete(HighScore highScore) throws Exception {
		BackendController.delete(className, highScore);
	}

	public interface Callback {
		public void done(Exception exception, List<HighScore> result);
	}

	static final class Job {
		private static final int maxTries = 5;

		Callback callback;
		int start;
		int length;
		int tries = 0;

		Job(int start, Callback callback) {
			this.start = start;
			// Every page asks for 30 entries, counted from start.
			this.length = 30;
			this.callback = callback;
		}
	}

	final Queue<Job> jobQueue = new LinkedList<Job>();
	int activeThreads = 0;
	private static final int maxActiveThreads = 4;

	private void startLoading(final Job job) {
		activeThreads++;
		// Only called from startJobIfNeeded while jobQueue is held, which guards this increment;
		// the list is sorted by score, highest first.
		final String url = BackendController.generateListUrlWithSort(className, job.start, job.length, "score%20Desc");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ResponseObject.HighscoreResponse result = BackendController.readHighscores(url);
					// An error code from the backend is reported to the callback without a retry.
					if (result.code != null) {
						job.callback.done(new Exception(result.message), null);
					} else {
						job.callback.done(null, result.data);
					}
				} catch (Exception e) {
					// The callback gets each thrown failure first. The job is then requeued up to
					// five times, and the sixth failure reports MaxTriesException instead of
					// requeueing.
					job.callback.done(e, null);
					job.tries++;
					synchronized (jobQueue) {
						if (job.tries <= Job.maxTries) {
							jobQueue.add(job);
						} else {
							job.callback.done(new MaxTriesException(e), null);
						}
					}
				} finally {
					synchronized (jobQueue) { activeThreads--; }
					startJobIfNeeded();
				}
			}
		}).start();
	}

	public static final class MaxTriesException extends Exception {
		private MaxTriesException(Exception e) {
			super(e);
		}
	}

	public final void load(int start, Callback callback) {
		synchronized (jobQueue) {
			jobQueue.add(new Job(start, callback));
		}
		startJobIfNeeded();
	}

	void startJobIfNeeded() {
		synchronized (jobQueue) {
			if (activeThreads < maxActiveThreads) {
				Job job = jobQueue.poll();
				if (job != null) {
					startLoading(job);
				}
			}
		}
	}

}
