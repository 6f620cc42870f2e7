/*
 * Keeps a cached copy of the ranking list and refreshes it from the backend on a background
 * thread, with the loading flag allowing one load at a time. The constructor starts the first
 * load. getRankingList hands out copies of the cache and triggers a reload when the cache is empty
 * or older than updateTimeout.
 */
package com.daldator.rotatris.controllers;

import com.daldator.rotatris.models.globals.Globals;
import com.daldator.rotatris.models.score.Ranking;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/*
Controller für die Rankings, welcher diese nur alle eine Stunde neu lädt.
 */
public final class RankingListController {

	Globals.ExceptionCallback callback;

	public RankingListController(Globals.ExceptionCallback callback) {
		this.callback = callback;
		load();
	}

	/**
	 * 1000 * 60 * 60 gives 3,600,000 ms.
	 */
	final long updateTimeout = 1 * 1000 * 60 * 60; // 1 hour

	final List<Ranking> rankingList = new ArrayList<Ranking>();
	long lastUpdate = 0;

	boolean loading = false;

	private void load() {
		if (!loading) {
			loading = true;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						List<Ranking> list = BackendController.readRankingList().data;
						loading = false;
						synchronized (rankingList) {
							rankingList.clear();
							rankingList.addAll(list);
						}
						lastUpdate = System.currentTimeMillis();
					} catch (SocketTimeoutException ste) {
						// timeout
					} catch (UnknownHostException uhe) {
						// server not available
					} catch (HighscoreController.MaxTriesException e) {
						// ignore
					} catch (BackendController.OfflineTestingException e) {
					} catch (Exception e) {
						// Timeouts, an unreachable host, max-tries and offline-testing failures
						// are dropped silently; only other exceptions reach the callback, and only
						// if one was given.
						if (callback != null) {
							callback.onException(e);
						}
					} finally {
						// Cleared after a failure too, so a later call loads again.
						loading = false;
					}
				}
			});
			thread.start();
		}
	}

	public final List<Ranking> getRankingList() {
		List<Ranking> clonedList = null;
		synchronized (rankingList) {
			// While nothing is cached this returns null and starts a load. Otherwise a stale cache
			// still returns the old copy while the reload runs.
			if (rankingList.size() == 0) {
				load();
			} else {
				if (System.currentTimeMillis() > lastUpdate + updateTimeout) {
					load();
				}
				clonedList = new ArrayList<Ranking>(rankingList.size());
				clonedList.addAll(rankingList);
			}
		}
		return clonedList;
	}

	private List<Ranking> get() {
		return getRankingList();
	}

}
