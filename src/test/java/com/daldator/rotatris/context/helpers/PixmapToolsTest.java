/*
 * Checks that pngToFile turns PNG bytes into a square PNG file of IMAGE_SIZE pixels with its
 * corners made transparent, and that it hands its two working pixmaps back to the tool's pool. A
 * solid red 64x64 image is encoded in memory, passed through pngToFile into a temporary directory,
 * then read back and sampled.
 */
package com.daldator.rotatris.context.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A downloaded avatar is cached as a round 256x256 PNG (LeaderboardList through pngToFile). */
class PixmapToolsTest {

    /**
     * Pixmap and PixmapIO run on libGDX native code, and no application starts here to load it, so
     * it is loaded once before any test.
     */
    @BeforeAll
    static void loadNatives() {
        GdxNativesLoader.load();
    }

    @Test
    void avatarIsScaledRoundedAndSavedAsPng(@TempDir Path dir) throws IOException {
        Pixmap square = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
        square.setColor(Color.RED);
        square.fill();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        new PixmapIO.PNG().write(png, square);
        square.dispose();

        FileHandle file = new FileHandle(dir.resolve("rounded_avatar_se_anna.png").toFile());
        PixmapTools tools = new PixmapTools();
        tools.pngToFile(file, png.toByteArray());
        assertEquals(2, tools.pixmapPool.getFree(), "the scaled and the rounded pixmap go back to the pool");
        // The timeout ends the test if clearing the pool does not return within ten seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> tools.pixmapPool.clear());
        assertEquals(0, tools.pixmapPool.getFree());

        Pixmap saved = new Pixmap(file);
        assertEquals(PixmapTools.IMAGE_SIZE, saved.getWidth());
        assertEquals(PixmapTools.IMAGE_SIZE, saved.getHeight());
        int red = Color.rgba8888(Color.RED);
        // If the circle fills the 256 px square, its radius is 128. (128,5) is 123 px from the
        // centre and stays red. (20,20) is 108 px off on each axis, about 152.7 px away, so it
        // falls outside.
        assertEquals(red, saved.getPixel(128, 128), "centre keeps the picture");
        assertEquals(red, saved.getPixel(128, 5), "inside the circle near the top edge");
        assertEquals(0, saved.getPixel(0, 0), "corner is cut away");
        assertEquals(0, saved.getPixel(255, 255), "corner is cut away");
        assertEquals(0, saved.getPixel(20, 20), "outside the circle");
        saved.dispose();
    }
}
