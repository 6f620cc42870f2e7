package com.daldator.rotatris;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.desktop.DesktopLauncher;
import com.daldator.rotatris.desktop.GameServer;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: starts the game once per test JVM as DesktopLauncher does (with a fresh home
 * folder for its preferences, and pointed at the game-server stand-in), then drives it as a
 * player would, through the input processor the game has set, and reads its state on the
 * render thread.
 */
public final class Game {
    public static GameServer server;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        System.setProperty("user.home", Files.createTempDirectory("rotatris-home").toString());
        server = new GameServer(0);
        server.start();
        System.setProperty("rotatris.server", server.baseUrl() + "/v1/data/");
        System.setProperty("rotatris.probe", server.baseUrl() + "/");
        System.setProperty("rotatris.avatars", server.baseUrl() + "/avatar");
        Thread game = new Thread(() -> DesktopLauncher.main(new String[0]), "game");
        game.setDaemon(true);
        game.start();
        waitUntil("the start menu", () -> Gdx.app != null && nav().startMenu != null && nav().currentScreen == nav().startMenu && find("Play") != null);
    }

    public static Navigator nav() {
        return Navigator.getInstance();
    }

    /** Runs on the render thread and returns its result. */
    public static <T> T call(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<T>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    public static void run(Runnable task) throws Exception {
        call(() -> { task.run(); return null; });
    }

    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            if (Gdx.app != null && Boolean.TRUE.equals(call(condition))) return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** A shown actor whose label reads text, on a stage that takes input now (call on the render thread). */
    public static Actor find(String text) {
        for (Stage stage : stages(Gdx.input.getInputProcessor(), new ArrayList<Stage>())) {
            Actor found = find(stage.getRoot(), text);
            if (found != null) return found;
        }
        return null;
    }

    private static Actor find(Actor actor, String text) {
        if (!actor.isVisible()) return null;
        if (actor instanceof Label && ((Label) actor).getText().toString().equals(text)) return actor;
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = find(child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<Stage> stages(InputProcessor processor, List<Stage> stages) {
        if (processor instanceof Stage) stages.add((Stage) processor);
        if (processor instanceof InputMultiplexer) {
            for (InputProcessor p : ((InputMultiplexer) processor).getProcessors()) stages(p, stages);
        }
        return stages;
    }

    /** Waits until the labelled actor is shown and no action moves it, then taps its centre. */
    public static void tap(String text) throws Exception {
        waitUntil("'" + text + "' to be shown", () -> find(text) != null && still(find(text)));
        run(() -> tap(find(text)));
    }

    private static boolean still(Actor actor) {
        for (Actor a = actor; a != null; a = a.getParent()) {
            if (a.hasActions()) return false;
        }
        return true;
    }

    /** The screen point (y down) of the actor's centre (call on the render thread). */
    public static Vector2 centre(Actor actor) {
        return actor.localToScreenCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
    }

    /** One finger down at the first (x, y) screen point, moved through the others, then up, through the game's input processor (call on the render thread). */
    public static void drag(float... xy) {
        InputProcessor input = Gdx.input.getInputProcessor();
        input.touchDown((int) xy[0], (int) xy[1], 0, 0);
        for (int i = 2; i < xy.length; i += 2) input.touchDragged((int) xy[i], (int) xy[i + 1], 0);
        input.touchUp((int) xy[xy.length - 2], (int) xy[xy.length - 1], 0, 0);
    }

    /** The first shown actor of that type on a stage that takes input now (call on the render thread). */
    public static <T extends Actor> T find(Class<T> type) {
        for (Stage stage : stages(Gdx.input.getInputProcessor(), new ArrayList<Stage>())) {
            for (Actor actor : stage.getActors()) {
                T found = find(actor, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T extends Actor> T find(Actor actor, Class<T> type) {
        if (!actor.isVisible()) return null;
        if (type.isInstance(actor)) return type.cast(actor);
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                T found = find(child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Touches the actor's centre through the game's input processor (call on the render thread). */
    public static void tap(Actor actor) {
        Vector2 p = actor.localToScreenCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        InputProcessor input = Gdx.input.getInputProcessor();
        input.touchDown((int) p.x, (int) p.y, 0, 0);
        input.touchUp((int) p.x, (int) p.y, 0, 0);
    }

    /** A shown image whose drawable has that skin name (e.g. an image button's "settings_button"), on a stage that takes input now (call on the render thread). */
    public static Actor findImage(String name) {
        for (Stage stage : stages(Gdx.input.getInputProcessor(), new ArrayList<Stage>())) {
            Actor found = findImage(stage.getRoot(), name);
            if (found != null) return found;
        }
        return null;
    }

    private static Actor findImage(Actor actor, String name) {
        if (!actor.isVisible()) return null;
        if (actor instanceof Image && ((Image) actor).getDrawable() != null && name.equals(((Image) actor).getDrawable().toString())) return actor;
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = findImage(child, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types the text through the game's input processor, as a keyboard would (call on the render thread). */
    public static void type(String text) {
        for (char c : text.toCharArray()) Gdx.input.getInputProcessor().keyTyped(c);
    }

    /** Scrolls the labelled actor into view, as a finger would, and taps it. */
    public static void scrollAndTap(String text) throws Exception {
        waitUntil("'" + text + "' to be shown", () -> find(text) != null);
        run(() -> {
            Actor actor = find(text);
            for (Actor a = actor; a != null; a = a.getParent()) {
                if (!(a instanceof com.badlogic.gdx.scenes.scene2d.ui.ScrollPane)) continue;
                com.badlogic.gdx.scenes.scene2d.ui.ScrollPane pane = (com.badlogic.gdx.scenes.scene2d.ui.ScrollPane) a;
                Vector2 p = actor.localToActorCoordinates(pane.getActor(), new Vector2());
                pane.scrollTo(p.x, p.y, actor.getWidth(), actor.getHeight(), true, true);
                pane.updateVisualScroll();
            }
        });
        tap(text);
    }
}
