/*
 * Talks to a remote REST data store. Every request goes through readJSON, writeJSON or delete,
 * which share one lazily created singleton and its client, attach the same three header pairs, and
 * throw when OFFLINE_TESTING is set. High scores that fail to post are kept in highscoreBacklog,
 * which is persisted through preferences and retried by a timer thread that re-posts them and
 * saves what is left. Feedback, rankings and high score lists are read as JSON and mapped with
 * Gson onto ResponseObject types. The Async variants run the same calls on a new thread and report
 * back through a callback.
 */
package com.daldator.rotatris.controllers;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Base64Coder;
import com.google.gson.Gson;
import com.daldator.rotatris.models.Feedback;
import com.daldator.rotatris.models.ResponseObject;
import com.daldator.rotatris.models.score.HighScore;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackendController {

    private static BackendController instance;
    /**
     * Content type attached to every POST or PUT body that writeJSON builds.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final String appId = "YOUR_BACKENDLESS_APP_ID";
    private static final String secret = "YOUR_BACKENDLESS_SECRET_KEY";
    private static final String urlbase = System.getProperty("rotatris.server", "https://api.backendless.com/v1/data/");
    /**
     * Table names appended to urlbase; the backlog timer always posts to HIGHSCORE_CLASS.
     */
    public static final String HIGHSCORE_CLASS = "highscore";
    public static final String WEEKLY_HIGHSCORE_CLASS = "weeklyHighscore";

    /**
     * Key under which saveBacklog stores the pending scores and loadBacklog reads them back.
     */
    private static final String BACKLOG_NAME = "highscore_backlog";

    public Preferences preferences;

    /**
     * Holds scores whose post threw. Every access synchronizes on the list itself because the
     * timer thread, the async worker threads and callers all touch it, and copies are taken under
     * the lock so network calls and serialization run outside it.
     */
    final List<HighScore> highscoreBacklog = new ArrayList<>();

    Gson gson;

    private OkHttpClient client;
    /**
     * Incremented by readJSON and writeJSON before each request is sent, so failed requests are
     * counted too; delete does not increment it.
     */
    private static int requestCount = 0;

    /**
     * When true, readJSON, writeJSON and delete throw OfflineTestingException before building any
     * request.
     */
    public static boolean OFFLINE_TESTING = false;

    /**
     * Builds the shared client from two 30-second settings on the builder and a third 60-second
     * value written straight into builder.y.
     */
    private BackendController() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        // third timeout of 60 seconds, validated and stored on the builder directly
        long timeout = 60;
        TimeUnit unit = TimeUnit.SECONDS;
        if (timeout < 0) {
            throw new IllegalArgumentException("timeout < 0");
        }
        if (unit == null) {
            throw new NullPointerException("unit == null");
        }
        // 60 seconds becomes 60000 ms. A value above Integer.MAX_VALUE ms would not fit the int
        // field, and a positive timeout that converts to 0 ms would collapse to zero, so both are
        // rejected.
        long millis = unit.toMillis(timeout);
        if (millis > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Timeout too large.");
        }
        if (millis == 0 && timeout > 0) {
            throw new IllegalArgumentException("Timeout too small.");
        }
        builder.writeTimeout(timeout, unit);
        client = builder.build();
        gson = new Gson();
    }

    public static boolean createHighscore(String clazz, HighScore score) throws Exception {
        return getInstance().createHighscoreInternal(clazz, score);
    }

    /**
     * Posts one score to the given table and returns whether the server accepted it.
     */
    final boolean createHighscoreInternal(String clazz, HighScore score) throws Exception {
        try {
            String json = gson.toJson(score);
            String response = writeJSON(urlbase + clazz, json, false);
            JSONObject object = new JSONObject(response);
            // A reply whose code field is the string 10 counts as a refusal: the method returns
            // false and does not queue the score. Any other reply is parsed as a HighScore, and
            // its objectId is copied onto the caller's object, which delete later needs to build
            // its URL.
            if (!object.optString("code").equals("10")) {
                HighScore temp = gson.fromJson(response, HighScore.class);
                score.objectId = temp.objectId;
                return true;
            }
            return false;
        } catch (Exception e) {
            // Any failure, including OfflineTestingException and a non-success reply, queues the
            // score for the timer. contains relies on HighScore.equals so the same score is not
            // queued twice, and the error is then rethrown wrapped.
            synchronized (highscoreBacklog) {
                if (!highscoreBacklog.contains(score)) {
                    highscoreBacklog.add(score);
                }
            }
            throw new Exception("Could not post highscore, will try again later", e);
        }
    }

    /**
     * Sends a DELETE with an empty body and returns the response body. The response is closed in
     * finally whether or not the request succeeded.
     */
    private static String delete(String url) throws Exception {
        if (OFFLINE_TESTING) {
            throw new OfflineTestingException();
        }
        Response resp = null;
        try {
            Headers headers = new Headers.Builder()
                    .add("application-id", appId)
                    .add("secret-key", secret)
                    .add("application-type", "REST")
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .headers(headers)
                    .delete()
                    .build();
            resp = getInstance().client.newCall(request).execute();
            if (!resp.isSuccessful()) {
                throw new Exception("could not delete successfully" + resp.message());
            } else {
                return resp.body().string();
            }
        } finally {
            if (resp != null) {
                resp.close();
            }
        }
    }

    public static void delete(String clazz, HighScore score) throws Exception {
        // Relies on score.objectId being set by createHighscoreInternal; a null id produces a path
        // ending in /null.
        delete(urlbase + clazz + "/" + score.objectId);
    }

    private static String generatSingleUrl(String clazz, String id, int offset, int pageSize) {
        return urlbase + clazz + "/" + id + "?pageSize=" + pageSize + "&offset=" + offset;
    }

    private static String generateListUrl(String clazz, int offset, int pageSize) {
        return urlbase + clazz + "?pageSize=" + pageSize + "&offset=" + offset;
    }

    /**
     * Example: ("ranking", 0, 100, "score%20desc") gives
     * ranking?pageSize=100&offset=0&sortBy=score%20desc after urlbase; the sort string must
     * already be URL-encoded.
     */
    public static String generateListUrlWithSort(String clazz, int offset, int pageSize, String sortByUrlString) {
        return urlbase + clazz + "?pageSize=" + pageSize + "&offset=" + offset + "&sortBy=" + sortByUrlString;
    }

    /**
     * Created on first use; every static request helper goes through this to reach client and
     * gson.
     */
    public static synchronized BackendController getInstance() {
        if (instance == null) {
            instance = new BackendController();
        }
        return instance;
    }

    public static int getRequestCount() {
        return requestCount;
    }

    public static void isConnected(final TestConnectionCallback callback) {
        // Probes the service host on a new thread with 10-second connect and read timeouts.
        // callback.done(true) runs only for a 200 reply and done(false) runs for any exception,
        // both on that background thread.
        new Thread(new Runnable() {
            @Override public final void run() {
                try
                {
                    URL url = new URL(System.getProperty("rotatris.probe", "http://api.backendless.com"));
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    urlc.setConnectTimeout(10000);
                    urlc.setReadTimeout(10000);
                    try {
                        if (urlc.getResponseCode() == 200) {
                            callback.done(true);
                        } else {
                            callback.done(false);
                        }
                    } finally {
                        urlc.disconnect();
                    }
                } catch(Exception e) {
                    callback.done(false);
                }
            }
        }).start();
    }

    /**
     * Posts a crash record to the crash table as a plain POST through writeJSON.
     */
    private static void onCrash(String clazz, String stacktrace, String androidVersion) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("class", clazz);
        obj.put("trace", stacktrace);
        obj.put("message", androidVersion);
        writeJSON(urlbase + "crash", obj.toString(), false);
    }

    static ResponseObject.FeebackResponse readFeedback(String userId) throws Exception {
        // quotes are doubled and the value is URL-encoded so it stays a single literal in the where clause
        String safeUserId = userId == null ? null : URLEncoder.encode(userId.replace("'", "''"), "UTF-8");
        // The where clause selects rows with ownerId equal to the id, received false and a
        // non-empty reply, keeping the 10 newest by created. Example: id a'b becomes a''b and then
        // a%27%27b. A null id is concatenated as the text null.
        String url = urlbase + "feedback?where=ownerId%3D%27" + safeUserId + "%27%20AND%20received%3Dfalse%20AND%20reply%20!%3D%20%27%27&pageSize=10&sortBy=created%20Desc";
        String response = readJSON(url);
        return getInstance().gson.fromJson(response, ResponseObject.FeebackResponse.class);
    }

    public interface BackendCallback {
        public void done(ResponseObject response, boolean success);
    }

    public interface TestConnectionCallback {
        public void done(boolean isConnected);
    }

    /**
     * Runs readFeedback on a new thread and calls back on that thread with (response, true), or
     * with (null, false) on any exception; a null callback is allowed.
     */
    public static void readFeedbackAsync(final String userId, final BackendCallback callback) {
        new Thread(new Runnable() {
            @Override public final void run() {
                try {
                    ResponseObject.FeebackResponse response = readFeedback(userId);
                    if (callback != null) {
                        callback.done(response, true);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.done(null, false);
                    }
                }
            }
        }).start();
    }

    public static ResponseObject.HighscoreResponse readHighscores(String url) throws Exception {
        String response = readJSON(url);
        return getInstance().gson.fromJson(response, ResponseObject.HighscoreResponse.class);
    }

    /**
     * Sends a GET with no body. When response.a() is false it throws with response.c in the
     * message; otherwise it returns the body as a string, and the response is closed in finally.
     */
    private static String readJSON(String url) throws Exception {
        if (OFFLINE_TESTING) {
            throw new OfflineTestingException();
        }
        Response response = null;
        try {
            Headers headers = new Headers.Builder()
                    .add("application-id", appId)
                    .add("secret-key", secret)
                    .add("application-type", "REST")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .headers(headers)
                    .get()
                    .build();

            synchronized (BackendController.class) { ++requestCount; }
            response = getInstance().client.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new Exception("could not read successfully: " + response.message());
            } else {
                return response.body().string();
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    public static ResponseObject.RankingeResponse readRankingList() throws Exception {
        // First 100 rows of the ranking table, starting at offset 0 and sorted by score
        // descending.
        String url = generateListUrlWithSort("ranking", 0, 100, "score%20desc");
        String response = readJSON(url);
        return getInstance().gson.fromJson(response, ResponseObject.RankingeResponse.class);
    }

    /**
     * Writes a snapshot of the backlog to preferences; does nothing until preferences has been
     * set.
     */
    private void saveBacklog() {
        if (preferences != null) {
            List<HighScore> copy;
            synchronized(highscoreBacklog) {
                copy = new ArrayList<>(highscoreBacklog);
            }
            // An empty backlog removes the key instead of storing an empty array, so a later load
            // finds no value and leaves the list alone.
            if (copy.size() == 0) {
                preferences.remove(BACKLOG_NAME);
                preferences.flush();
            } else {
                JSONArray scores = new JSONArray();
                for (HighScore score : copy) {
                    // Each score is stored as a JSON string element, which is why the loaders read
                    // it back with getString before parsing it with Gson.
                    scores.put(gson.toJson(score));
                }
                String encoded = Base64Coder.encodeString(scores.toString());
                preferences.putString(BACKLOG_NAME, encoded);
                preferences.flush();
            }
        }
    }

    static void saveFeedback(Feedback feedback) throws Exception {
        String json = getInstance().gson.toJson(feedback);
        // An objectId already present means the feedback exists and is sent as a PUT; otherwise it
        // is created with a POST.
        writeJSON(urlbase + "feedback", json, feedback.objectId != null);
    }

    /**
     * Same threading and callback contract as readFeedbackAsync, but a success always reports a
     * null response.
     */
    public static void saveFeedbackAsync(final Feedback feedback, final BackendCallback callback) {
        new Thread(new Runnable() {
            @Override public final void run() {
                try {
                    saveFeedback(feedback);
                    if (callback != null) {
                        callback.done(null, true);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.done(null, false);
                    }
                }
            }
        }).start();
    }

    /**
     * Attaches preferences and reloads the stored backlog the same way loadBacklog does. It then
     * starts the retry timer every 30000 ms, even when preferences is null.
     */
    private void setupPreferencesAndStartBacklogTimer(Preferences preferences) {
        this.preferences = preferences;
        if (this.preferences != null) {
            String backlogEncoded = this.preferences.getString(BACKLOG_NAME, null);
            if (backlogEncoded != null) {
                try {
                    synchronized(highscoreBacklog) {
                        highscoreBacklog.clear();
                        String json = Base64Coder.decodeString(backlogEncoded);
                        JSONArray scores = new JSONArray(json);
                        for (int i = 0; i < scores.length(); ++i) {
                            String jsonScore = scores.getString(i);
                            HighScore score = gson.fromJson(jsonScore, HighScore.class);
                            highscoreBacklog.add(score);
                        }
                    }
                } catch (Exception e) {
                    // Stored data that fails to decode or parse is dropped: the list is emptied
                    // and the key removed.
                    synchronized(highscoreBacklog) {
                        highscoreBacklog.clear();
                    }
                    preferences.remove(BACKLOG_NAME);
                }
            }
        }
        startBacklogUpdateTimer(1000 * 30);
    }

    /**
     * Schedules the retry at a fixed rate, with the first run one interval after the call; each
     * call creates its own Timer thread.
     */
    private void startBacklogUpdateTimer(final long interval) {
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new BacklogUpdateTask(this), interval, interval);
    }

    /**
     * The retry job the timers run: posts the queued scores in list order to HIGHSCORE_CLASS,
     * drops the posted ones and saves what is left.
     */
    public static final class BacklogUpdateTask extends TimerTask {
        private final BackendController backendController;
        private final List<HighScore> highscoreBacklog;

        public BacklogUpdateTask(BackendController backendController) {
            this.backendController = backendController;
            this.highscoreBacklog = backendController.highscoreBacklog;
        }

        private void createHighscoreInternal(String clazz, HighScore score) throws Exception {
            backendController.createHighscoreInternal(clazz, score);
        }

        private void saveBacklog() {
            backendController.saveBacklog();
        }

        @Override public final void run() {
            List<HighScore> done = new ArrayList<>();
            List<HighScore> copy;
            synchronized (highscoreBacklog) {
                // With nothing queued, the run ends without any request or save.
                if (highscoreBacklog.size() == 0) {
                    return;
                }
                copy = new ArrayList<>(highscoreBacklog);
            }
            // Scores are posted in list order. The first exception stops the posting; the
            // posted ones are still removed and the rest saved, so the next run starts again
            // from the first that failed.
            for (HighScore score : copy) {
                try {
                    createHighscoreInternal(HIGHSCORE_CLASS, score);
                    done.add(score);
                } catch (Exception e) {
                    break;
                }
            }
            synchronized (highscoreBacklog) {
                highscoreBacklog.removeAll(done);
            }
            // Persists whatever is still queued after removing the posted scores.
            saveBacklog();
        }
    }

    /**
     * Sends the JSON body as a PUT when isPut is true and as a POST otherwise, and returns the
     * response body.
     */
    private static String writeJSON(String url, String json, boolean isPut) throws Exception {
        if (OFFLINE_TESTING) {
            throw new OfflineTestingException();
        }
        Response response = null;
        try {
            Headers headers = new Headers.Builder()
                    .add("application-id", appId)
                    .add("secret-key", secret)
                    .add("application-type", "REST")
                    .build();
            Request.Builder rb = new Request.Builder().url(url).headers(headers);
            if (isPut) {
                rb.put(RequestBody.create(JSON, json));
            } else {
                rb.post(RequestBody.create(JSON, json));
            }
            synchronized (BackendController.class) { ++requestCount; }
            Request request = rb.build();
            response = getInstance().client.newCall(request).execute();
            // The body is read before the status check, so it is consumed even for an error reply;
            // the response is closed in finally.
            String bodyAsString = response.body().string();
            // status line that is built but not used
            new StringBuilder("code: ").append(response.code()).append(" body: ").append(bodyAsString);
            if (!response.isSuccessful()) {
                throw new Exception("could not write successfully");
            }
            return bodyAsString;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Replaces the in-memory backlog with the stored one; does nothing when preferences is null or
     * no value is stored.
     */
    public final void loadBacklog() {
        if (preferences != null) {
            String backlogEncoded = preferences.getString(BACKLOG_NAME, null);
            if (backlogEncoded != null) {
                try {
                    synchronized(highscoreBacklog) {
                        highscoreBacklog.clear();
                        String json = Base64Coder.decodeString(backlogEncoded);
                        JSONArray scores = new JSONArray(json);
                        for (int i = 0; i < scores.length(); ++i) {
                            String jsonScore = scores.getString(i);
                            HighScore score = gson.fromJson(jsonScore, HighScore.class);
                            highscoreBacklog.add(score);
                        }
                    }
                } catch (Exception e) {
                    synchronized(highscoreBacklog) {
                        highscoreBacklog.clear();
                    }
                    preferences.remove(BACKLOG_NAME);
                }
            }
        }
    }

    /**
     * Marker thrown by the request helpers while OFFLINE_TESTING is set. Through
     * createHighscoreInternal it still causes the score to be queued.
     */
    public static final class OfflineTestingException extends Exception { }

}
