/*
 * Exercises the backend code with no reachable server. Before any test runs, the server property
 * is set to a loopback port that has just been freed, so each request fails to connect. Each test
 * starts from the shared BackendController singleton with offline testing off, no preferences and
 * an empty backlog. The tests check the backlog's queueing and reload, the highscore page's
 * retries, the ranking's reload and the connection probe.
 */
package com.daldator.rotatris.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Base64Coder;
import com.daldator.rotatris.models.score.HighScore;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What the backend code does when the server cannot be reached: it points at a closed loopback port. */
class BackendOfflineTest {
    /**
     * This is the preferences key under which the backlog is stored.
     */
    static final String KEY = "highscore_backlog";
    BackendController backend;

    @BeforeAll
    static void pointAtAClosedLoopbackPort() {
        // Port 0 picks a free loopback port, and the socket closes at the end of the try, leaving
        // that port with no listener.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("rotatris.server", "http://127.0.0.1:" + free.getLocalPort() + "/v1/data/");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // urlbase is read once; stop here rather than reach any other host
        assertTrue(BackendController.generateListUrlWithSort("t", 0, 1, "s").startsWith("http://127.0.0.1:"));
    }

    @BeforeEach
    void emptyBacklog() {
        // The controller is a singleton, so its flag, preferences and backlog are reset before
        // each test.
        BackendController.OFFLINE_TESTING = false;
        backend = BackendController.getInstance();
        backend.preferences = null;
        synchronized (backend.highscoreBacklog) {
            backend.highscoreBacklog.clear();
        }
    }

    static HighScore score(String name, int points) {
        // Gson builds the score from JSON that sets only name and score.
        return new Gson().fromJson("{\"name\":\"" + name + "\",\"score\":" + points + "}", HighScore.class);
    }

    static Preferences prefs(Map<String, String> store) {
        // Only getString, putString and remove are backed by the map. getString falls back to the
        // given default, or to an empty string when none is given; putString returns the proxy for
        // chaining; every other method returns null.
        return (Preferences) Proxy.newProxyInstance(Preferences.class.getClassLoader(), new Class<?>[] {Preferences.class},
                (proxy, m, a) -> switch (m.getName()) {
                    case "getString" -> store.getOrDefault((String) a[0], a.length > 1 ? (String) a[1] : "");
                    case "putString" -> {
                        store.put((String) a[0], (String) a[1]);
                        yield proxy;
                    }
                    case "remove" -> {
                        store.remove((String) a[0]);
                        yield null;
                    }
                    default -> null;
                });
    }

    @Test
    void failedPostIsQueuedOnceAndKeptWhenTheRetryFailsToo() {
        HighScore score = score("ann", 1200);
        assertThrows(Exception.class, () -> BackendController.createHighscore(BackendController.HIGHSCORE_CLASS, score));
        // The same score failing twice still leaves a single backlog entry.
        assertThrows(Exception.class, () -> BackendController.createHighscore(BackendController.HIGHSCORE_CLASS, score));
        assertEquals(List.of(score), backend.highscoreBacklog);
        int requests = BackendController.getRequestCount();
        // One run of the backlog task sends one request, which fails again and leaves the score
        // queued.
        new BackendController.BacklogUpdateTask(backend).run();
        assertEquals(requests + 1, BackendController.getRequestCount(), "the retry posts the queued score");
        assertEquals(List.of(score), backend.highscoreBacklog);
    }

    @Test
    void storedBacklogIsReloadedAndUnreadableDataDropped() {
        Map<String, String> store = new HashMap<>();
        backend.preferences = prefs(store);
        // The backlog is stored as Base64 of a JSON array whose elements are each a score in JSON
        // text.
        store.put(KEY, Base64Coder.encodeString(new JSONArray().put(new Gson().toJson(score("bo", 300))).toString()));
        backend.loadBacklog();
        assertEquals(List.of("bo"), backend.highscoreBacklog.stream().map(s -> s.name).toList());
        store.put(KEY, Base64Coder.encodeString("[not json"));
        backend.loadBacklog();
        // Unreadable data empties the backlog and removes the stored key.
        assertTrue(backend.highscoreBacklog.isEmpty());
        assertFalse(store.containsKey(KEY));
    }

    @Test
    void highscorePageIsRetriedThenGivenUp() throws InterruptedException {
        List<Exception> failures = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch gaveUp = new CountDownLatch(1);
        new HighscoreController(BackendController.HIGHSCORE_CLASS).load(0, (e, result) -> {
            // MaxTriesException ends the load; each other error counts as one failed try, and six
            // are expected before the load gives up.
            if (e instanceof HighscoreController.MaxTriesException) {
                gaveUp.countDown();
            } else {
                failures.add(e);
            }
        });
        assertTrue(gaveUp.await(30, TimeUnit.SECONDS));
        assertEquals(6, failures.size());
    }

    @Test
    void rankingIsLoadedAgainAfterAFailedLoad() throws InterruptedException {
        Semaphore failures = new Semaphore(0);
        // Constructing the controller starts a load, and that load's failure releases the first
        // permit.
        RankingListController ranking = new RankingListController(e -> failures.release());
        assertTrue(failures.tryAcquire(30, TimeUnit.SECONDS), "the first load fails");
        // The loop makes up to 300 looks 100 ms apart, about 30 seconds, until a second failure
        // shows that a new load was made.
        for (int i = 0; i < 300 && failures.availablePermits() == 0; i++) {
            ranking.getRankingList();
            Thread.sleep(100);
        }
        assertTrue(failures.availablePermits() > 0, "a later look at the list loads again");
    }

    @Test
    void probeNotAnsweredWith200ReportsNoConnection() throws Exception {
        HttpServer probe = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        probe.createContext("/", exchange -> {
            // A 503 with a length of -1 sends headers and no body, so the probe reaches a live
            // server that does not answer 200.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        probe.start();
        try {
            System.setProperty("rotatris.probe", "http://127.0.0.1:" + probe.getAddress().getPort() + "/");
            CompletableFuture<Boolean> connected = new CompletableFuture<>();
            BackendController.isConnected(connected::complete);
            assertFalse(connected.get(15, TimeUnit.SECONDS));
        } finally {
            // The server is stopped and the property cleared even when the assert fails, so later
            // tests see no probe override.
            probe.stop(0);
            System.clearProperty("rotatris.probe");
        }
    }
}
