package com.daldator.rotatris.context.helpers;

import com.badlogic.gdx.graphics.l;
import com.badlogic.gdx.graphics.m;
import com.badlogic.gdx.utils.ag;
import com.badlogic.gdx.utils.e;
import com.badlogic.gdx.utils.k;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.zip.DeflaterOutputStream;

/**
 * Tools that work with Pixmap objects
 *
 */
public final class PixmapTools
{
    /** Standard image pixel size */
    public static final int IMAGE_SIZE = 256;
    /** Pixmap format */
    private static final l.b_2
        DEFAULT_FORMAT = l.b_2.RGBA4444;

    /** Collection of pixmaps to re-use, all of the standard image size */
    public final DisposingPool<l> pixmapPool = new DisposingPool<l>() {
        /** Creates a new pixmap of the standard image size */
        private static l newPixmap()
        {
            // Every pooled pixmap is 256 by 256 in RGBA4444, so any pixmap from the pool can take
            // the place of any other.
            return new l(IMAGE_SIZE, IMAGE_SIZE, DEFAULT_FORMAT);
        }

        /** Resets a Pixmap */
        private static void resetPixmap(l pixmap)
        {
            // Clearing with colour 0 stops stale pixels from a previous use showing through.
            pixmap.b = 0;
            pixmap.a();
        }

        @Override protected final l newObject()
        {
            return new l(IMAGE_SIZE, IMAGE_SIZE, DEFAULT_FORMAT);
        }

        @Override public final void reset(l object)
        {
            resetPixmap(object);
        }
    };

    /** Process Pixmap byte array */

    /** Convert byte array to Pixmap object */
    private static l fromData(byte[] data)
    {
        return new l(data, data.length);
    }

    /** Save rounded Pixmap image to the given file */
    private void saveRounded(byte[] data, com.badlogic.gdx.c.a_2 file)
    {
        l original = fromData(data);
        // resize
        l pixmap = convertToPooledPixmap(original);
        // The original is no longer needed once it has been drawn into the pooled pixmap.
        original.dispose();
        // make round
        l rounded = round(pixmap);
        synchronized (pixmapPool)
        {
            // The pool is synchronized because pixmaps may be obtained and freed from more than
            // one thread.
            pixmapPool.free(pixmap);
        }
        try
        {
            // Buffer capacity is width times height times 1.5; for 256 by 256 that is 98304 bytes.
            final m.b_2 writer = new m.b_2((int)(rounded.a.b * rounded.a.c * 1.5f));
            try
            {
                // No vertical flip, so rows are written top to bottom.
                writer.g = false;
                final OutputStream output = file.p();
                try
                {
                    final DeflaterOutputStream deflaterOutput = new DeflaterOutputStream(writer.b, writer.c);
                    final DataOutputStream dataOutput = new DataOutputStream(output);
                    dataOutput.write(m.b_2.a);

                    // IHDR chunk: size, 8 bits per channel, RGBA, no interlace
                    writer.b.writeInt(1229472850);
                    writer.b.writeInt(rounded.a.b);
                    writer.b.writeInt(rounded.a.c);
                    writer.b.writeByte(8);
                    writer.b.writeByte(6);
                    writer.b.writeByte(0);
                    writer.b.writeByte(0);
                    writer.b.writeByte(0);
                    writer.b.a(dataOutput);

                    // IDAT chunk
                    writer.b.writeInt(1229209940);
                    writer.c.reset();

                    // Four bytes per pixel; for 256 pixels that is 1024 bytes a row.
                    final int lineLength = rounded.a.b * 4;
                    byte[] lineOut;
                    byte[] curLine;
                    byte[] prevLine;
                    // Line buffers are created on first use; after that they are grown to
                    // lineLength and the previous row is zeroed, because the first row must be
                    // filtered against an all-zero row.
                    if (writer.d == null)
                    {
                        lineOut = (writer.d = new e(lineLength)).a;
                        curLine = (writer.e = new e(lineLength)).a;
                        prevLine = (writer.f = new e(lineLength)).a;
                    }
                    else
                    {
                        lineOut = writer.d.a(lineLength);
                        curLine = writer.e.a(lineLength);
                        prevLine = writer.f.a(lineLength);
                        final int lastLineLength = writer.h;
                        for (int i = 0; i < lastLineLength; i++)
                            prevLine[i] = 0;
                    }
                    writer.h = lineLength;

                    final ByteBuffer pixels = rounded.e();
                    final int oldPosition = pixels.position();
                    // RGBA8888 rows can be copied in bulk; any other format is unpacked pixel by
                    // pixel into RGBA bytes.
                    final boolean rgba8888 = rounded.f() == l.b_2.RGBA8888;
                    final int height = rounded.a.c;
                    for (int y = 0; y < height; y++)
                    {
                        final int pixelY = writer.g ? height - y - 1 : y;
                        if (rgba8888)
                        {
                            ((Buffer) pixels).position(pixelY * lineLength);
                            pixels.get(curLine, 0, lineLength);
                        }
                        else
                        {
                            int index = 0;
                            for (int x = 0; x < rounded.a.b; x++)
                            {
                                final int pixel = rounded.a(x, pixelY);
                                curLine[index++] = (byte) (pixel >> 24 & 0xff);
                                curLine[index++] = (byte) (pixel >> 16 & 0xff);
                                curLine[index++] = (byte) (pixel >> 8 & 0xff);
                                curLine[index++] = (byte) (pixel & 0xff);
                            }
                        }

                        // Paeth filter
                        lineOut[0] = (byte) (curLine[0] - prevLine[0]);
                        lineOut[1] = (byte) (curLine[1] - prevLine[1]);
                        lineOut[2] = (byte) (curLine[2] - prevLine[2]);
                        lineOut[3] = (byte) (curLine[3] - prevLine[3]);
                        for (int x = 4; x < lineLength; x++)
                        {
                            final int left = curLine[x - 4] & 0xff;
                            final int up = prevLine[x] & 0xff;
                            final int upLeft = prevLine[x - 4] & 0xff;
                            final int estimate = left + up - upLeft;
                            int distanceLeft = estimate - left;
                            if (distanceLeft < 0)
                                distanceLeft = -distanceLeft;
                            int distanceUp = estimate - up;
                            if (distanceUp < 0)
                                distanceUp = -distanceUp;
                            int distanceUpLeft = estimate - upLeft;
                            if (distanceUpLeft < 0)
                                distanceUpLeft = -distanceUpLeft;
                            int predictor = left;
                            // Picks the neighbour closest to left + up - upLeft, preferring left,
                            // then up, then up-left on ties.
                            if (distanceLeft > distanceUp || distanceLeft > distanceUpLeft)
                                predictor = distanceUp <= distanceUpLeft ? up : upLeft;
                            lineOut[x] = (byte) (curLine[x] - predictor);
                        }

                        // Filter type byte 4 comes before each filtered row.
                        deflaterOutput.write(4);
                        deflaterOutput.write(lineOut, 0, lineLength);

                        // Swapping the arrays makes the current row the previous row for the next
                        // line without copying.
                        final byte[] swap = curLine;
                        curLine = prevLine;
                        prevLine = swap;
                    }
                    ((Buffer) pixels).position(oldPosition);
                    deflaterOutput.finish();
                    writer.b.a(dataOutput);

                    // IEND chunk
                    writer.b.writeInt(1229278788);
                    writer.b.a(dataOutput);

                    output.flush();
                }
                finally
                {
                    ag.a (output);
                }
            }
            finally
            {
                writer.dispose();
            }
        }
        catch (IOException ex)
        {
            throw new k("Error writing PNG: " + file, ex);
        }
    }

    /** Convert Pixmap to a Pixmap suited for re-use */
    public l convertToPooledPixmap(l original)
    {
        l pixmap;
        synchronized (pixmapPool)
        {
            pixmap = pixmapPool.obtain();
        }
        // Scales the whole original into the full pooled size, whatever the source dimensions.
        pixmap.a
                (original, original.a.b, original.a.c,
                        pixmap.a.b, pixmap.a.c);

        return pixmap;
    }

    /** @return Pixmap in the form of a circle in a square */
    public l round(l pixmap)
    {
        final int w = pixmap.a.b;
        final int h = pixmap.a.c;
        final l pixmapRound;
        synchronized (pixmapPool)
        {
            // The caller owns the returned pixmap and must return it to the pool.
            pixmapRound = pixmapPool.obtain();
        }
        // square image
        final double r = w/2.0;

        for(int i = 0; i < h; i++)
            for(int j = 0; j < w; j++)
            {
                // use circular mask
                final double distance = Math.sqrt((r-j)*(r-j)+(r-i)*(r-i));

                // Pixels on or outside the radius become fully transparent.
                if(distance < r)
                    pixmapRound.a(j, i, pixmap.a(j, i));
                else
                    pixmapRound.a(j, i, 0);
            }

        return pixmapRound;
    }
}
