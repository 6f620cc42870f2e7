/*
 * Turns encoded image bytes into a round PNG file. The bytes are decoded, drawn scaled into a 256
 * by 256 pixmap from the shared pool, then masked to a circle in a second pooled pixmap, and that
 * pixmap is encoded chunk by chunk through PngWriter and ChunkBuffer. The pool hands out both
 * working pixmaps and takes them back afterwards, clearing each to transparent, or disposing it
 * once 8 are already free. Every pool call is made while holding a lock on the pool. The encoder
 * writes rows top to bottom, 4 bytes per pixel, with every row Paeth-filtered.
 */
package com.daldator.rotatris.context.helpers;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.ByteArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;

/**
 * Tools that work with Pixmap objects
 *
 */
public final class PixmapTools
{
    /** Standard image pixel size */
    public static final int IMAGE_SIZE = 256;
    /** Pixmap format */
    private static final Pixmap.Format
        DEFAULT_FORMAT = Pixmap.Format.RGBA4444;

    /** Collection of pixmaps to re-use, all of the standard image size */
    public final DisposingPool<Pixmap> pixmapPool = new DisposingPool<Pixmap>() {
        /** Creates a new pixmap of the standard image size */
        private static Pixmap newPixmap()
        {
            // Each pooled pixmap has the same fixed size and RGBA4444 format, so any pixmap
            // obtained from the pool can receive any scaled image.
            return new Pixmap(IMAGE_SIZE, IMAGE_SIZE, DEFAULT_FORMAT);
        }

        /** Resets a Pixmap */
        private static void resetPixmap(Pixmap pixmap)
        {
            // Colour 0 has every channel at zero, so filling with it makes the whole pixmap
            // transparent before it is reused.
            pixmap.setColor(0);
            pixmap.fill();
        }

        @Override protected final Pixmap newObject()
        {
            return new Pixmap(IMAGE_SIZE, IMAGE_SIZE, DEFAULT_FORMAT);
        }

        // Called by DisposingPool.free before a pixmap goes back on the free list, so the next
        // obtain returns a blank pixmap.
        @Override public final void reset(Pixmap object)
        {
            resetPixmap(object);
        }
    };

    /** Process Pixmap byte array */

    /** Convert byte array to Pixmap object */
    private static Pixmap fromData(byte[] data)
    {
        // Pixmap decodes the encoded image bytes itself; the whole array, from offset 0 to its
        // length, is used.
        return new Pixmap(data, 0, data.length);
    }

    /** Save rounded Pixmap image to the given file */
    public void pngToFile(com.badlogic.gdx.files.FileHandle file, byte[] data)
    {
        // Pixmap decoded at its own size; it is only needed as the source for the scaled copy
        // below.
        Pixmap original = fromData(data);
        // resize
        Pixmap pixmap = convertToPooledPixmap(original);
        // The scaled pooled copy now holds the image, so the decoded original is released at once.
        original.dispose();
        // make round
        Pixmap rounded = round(pixmap);
        // Round copied every pixel it needs into its own pooled pixmap, so the scaled one can go
        // back to the pool before the PNG is written.
        synchronized (pixmapPool)
        {
            pixmapPool.free(pixmap);
        }
        try
        {
            // The chunk buffer starts at 1.5 bytes per pixel; for 256 by 256 that is 98304 bytes,
            // and the stream grows if the data is larger.
            final PngWriter writer = new PngWriter((int)(rounded.getWidth() * rounded.getHeight() * 1.5f));
            try
            {
                // Keeps rows in stored order, so the first pixmap row becomes the top row of the
                // PNG.
                writer.flipY = false;
                final OutputStream output = file.write(false);
                try
                {
                    // Compressed row data goes into the chunk buffer instead of straight to the
                    // file, so it can be framed as one chunk with its length and CRC.
                    final DeflaterOutputStream deflaterOutput = new DeflaterOutputStream(writer.buffer, writer.deflater);
                    final DataOutputStream dataOutput = new DataOutputStream(output);
                    dataOutput.write(PngWriter.SIGNATURE);

                    // IHDR chunk: size, 8 bits per channel, RGBA, no interlace
                    writer.buffer.writeInt(1229472850);
                    writer.buffer.writeInt(rounded.getWidth());
                    writer.buffer.writeInt(rounded.getHeight());
                    writer.buffer.writeByte(8);
                    writer.buffer.writeByte(6);
                    writer.buffer.writeByte(0);
                    writer.buffer.writeByte(0);
                    writer.buffer.writeByte(0);
                    writer.buffer.endChunk(dataOutput);

                    // IDAT chunk
                    writer.buffer.writeInt(1229209940);
                    // Clears any deflater state so the IDAT stream starts fresh.
                    writer.deflater.reset();

                    // Four bytes per pixel (R, G, B, A); a 256-pixel row gives 1024 bytes.
                    final int lineLength = rounded.getWidth() * 4;
                    byte[] lineOut;
                    byte[] curLine;
                    byte[] prevLine;
                    // On the first write the three line buffers are created; otherwise they are
                    // grown as needed and the previous line is zeroed, so the first row filters
                    // against an all-zero row above it.
                    if (writer.lineOutBytes == null)
                    {
                        lineOut = (writer.lineOutBytes = new ByteArray(lineLength)).items;
                        curLine = (writer.curLineBytes = new ByteArray(lineLength)).items;
                        prevLine = (writer.prevLineBytes = new ByteArray(lineLength)).items;
                    }
                    else
                    {
                        lineOut = writer.lineOutBytes.ensureCapacity(lineLength);
                        curLine = writer.curLineBytes.ensureCapacity(lineLength);
                        prevLine = writer.prevLineBytes.ensureCapacity(lineLength);
                        final int lastLineLength = writer.lastLineLen;
                        for (int i = 0; i < lastLineLength; i++)
                            prevLine[i] = 0;
                    }
                    // Recorded so that the next write knows how much of the previous-line buffer
                    // to zero.
                    writer.lastLineLen = lineLength;

                    final ByteBuffer pixels = rounded.getPixels();
                    final int oldPosition = pixels.position();
                    // Only RGBA8888 pixels can be copied row by row from the buffer; other
                    // formats, such as the pool's RGBA4444, are read one pixel at a time.
                    final boolean rgba8888 = rounded.getFormat() == Pixmap.Format.RGBA8888;
                    final int height = rounded.getHeight();
                    for (int y = 0; y < height; y++)
                    {
                        final int pixelY = writer.flipY ? height - y - 1 : y;
                        if (rgba8888)
                        {
                            ((Buffer) pixels).position(pixelY * lineLength);
                            pixels.get(curLine, 0, lineLength);
                        }
                        else
                        {
                            int index = 0;
                            for (int x = 0; x < rounded.getWidth(); x++)
                            {
                                // getPixel gives the colour as an RGBA8888 int, split here into
                                // its R, G, B and A bytes from the highest byte down.
                                final int pixel = rounded.getPixel(x, pixelY);
                                curLine[index++] = (byte) (pixel >> 24 & 0xff);
                                curLine[index++] = (byte) (pixel >> 16 & 0xff);
                                curLine[index++] = (byte) (pixel >> 8 & 0xff);
                                curLine[index++] = (byte) (pixel & 0xff);
                            }
                        }

                        // Paeth filter
                        lineOut[0] = (byte) (curLine[0] - prevLine[0]);
                        // The first pixel has no left neighbour, so left and upper-left count as
                        // zero; the predictor then always equals the byte above, and the filter
                        // reduces to subtracting the previous row.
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
                            // Ties go to left, then up, then upper-left. Example: left 10, up 20,
                            // upper-left 5 gives estimate 25 and distances 15, 5 and 20, so up
                            // (20) is used.
                            int predictor = left;
                            if (distanceLeft > distanceUp || distanceLeft > distanceUpLeft)
                                predictor = distanceUp <= distanceUpLeft ? up : upLeft;
                            lineOut[x] = (byte) (curLine[x] - predictor);
                        }

                        // Each row is preceded by its filter-type byte, here 4 for Paeth.
                        deflaterOutput.write(4);
                        deflaterOutput.write(lineOut, 0, lineLength);

                        // The row just written becomes the previous row for the next one; swapping
                        // the arrays avoids copying.
                        final byte[] swap = curLine;
                        curLine = prevLine;
                        prevLine = swap;
                    }
                    ((Buffer) pixels).position(oldPosition);
                    // Flushes the remaining compressed bytes into the chunk buffer before the IDAT
                    // chunk is closed.
                    deflaterOutput.finish();
                    writer.buffer.endChunk(dataOutput);

                    // IEND chunk
                    writer.buffer.writeInt(1229278788);
                    // The end chunk carries no data, so only its type is buffered before it is
                    // written with length 0 and its CRC.
                    writer.buffer.endChunk(dataOutput);

                    output.flush();
                }
                finally
                {
                    StreamUtils.closeQuietly (output);
                }
            }
            finally
            {
                // Ends the deflater and returns the rounded pixmap to the pool even if writing
                // failed, so neither is left held.
                writer.dispose();
                // The rounded pixmap came from the pool too, so it goes back once it is written.
                synchronized (pixmapPool)
                {
                    pixmapPool.free(rounded);
                }
            }
        }
        catch (IOException ex)
        {
            // IO failures are rethrown unchecked, naming the file that could not be written.
            throw new GdxRuntimeException("Error writing PNG: " + file, ex);
        }
    }

    /** Convert Pixmap to a Pixmap suited for re-use */
    public Pixmap convertToPooledPixmap(Pixmap original)
    {
        Pixmap pixmap;
        synchronized (pixmapPool)
        {
            // The caller now owns this pixmap and must free it back to the pool; pngToFile does
            // this.
            pixmap = pixmapPool.obtain();
        }
        // Stretches the whole source onto the whole pooled pixmap, so an image of any size or
        // shape ends up 256 by 256.
        pixmap.drawPixmap
                (original, 0, 0, original.getWidth(), original.getHeight(),
                        0, 0, pixmap.getWidth(), pixmap.getHeight());

        return pixmap;
    }

    /** @return Pixmap in the form of a circle in a square */
    public Pixmap round(Pixmap pixmap)
    {
        // The radius comes from the width alone, so the mask is a circle only when the pixmap is
        // square, as pooled pixmaps are.
        final int w = pixmap.getWidth();
        final int h = pixmap.getHeight();
        final Pixmap pixmapRound;
        synchronized (pixmapPool)
        {
            // The result is a second pooled pixmap that the caller must free; the input pixmap is
            // left unchanged.
            pixmapRound = pixmapPool.obtain();
        }
        // square image
        final double r = w/2.0;

        for(int i = 0; i < h; i++)
            for(int j = 0; j < w; j++)
            {
                // use circular mask
                final double distance = Math.sqrt((r-j)*(r-j)+(r-i)*(r-i));

                // Pixels strictly inside the circle keep their colour, the rest become
                // transparent. With width 256, r is 128: the corner (0,0) is about 181 away and is
                // cleared, while (128,128) is 0 away and kept.
                if(distance < r)
                    pixmapRound.drawPixel(j, i, pixmap.getPixel(j, i));
                else
                    pixmapRound.drawPixel(j, i, 0);
            }

        return pixmapRound;
    }

    /**
     * State of one PNG write: the chunk buffer, deflater and line buffers that
     * {@link PixmapIO.PNG} keeps to itself, so the write above can run its rows here.
     */
    private static final class PngWriter implements Disposable
    {
        /**
         * Written once to the file before any chunk.
         */
        static final byte[] SIGNATURE = {(byte) 137, 80, 78, 71, 13, 10, 26, 10};

        final ChunkBuffer buffer;
        final Deflater deflater = new Deflater();
        /**
         * Reusable buffers for the filtered row, the current row and the previous row.
         */
        ByteArray lineOutBytes, curLineBytes, prevLineBytes;
        /**
         * True by default, which would write rows bottom-up; pngToFile turns it off.
         */
        boolean flipY = true;
        /**
         * Length of the row buffers used by the previous write, used to zero the previous-line
         * buffer at the start of the next one.
         */
        int lastLineLen;

        PngWriter(int initialBufferSize)
        {
            buffer = new ChunkBuffer(initialBufferSize);
        }

        @Override
        public void dispose()
        {
            deflater.end();
        }
    }

    /** Collects one PNG chunk and writes it with its length and CRC */
    private static final class ChunkBuffer extends DataOutputStream
    {
        /**
         * Everything written to the stream lands here, and the same bytes pass through the CRC.
         */
        final ByteArrayOutputStream buffer;
        final CRC32 crc;

        ChunkBuffer(int initialSize)
        {
            this(new ByteArrayOutputStream(initialSize), new CRC32());
        }

        private ChunkBuffer(ByteArrayOutputStream buffer, CRC32 crc)
        {
            super(new CheckedOutputStream(buffer, crc));
            this.buffer = buffer;
            this.crc = crc;
        }

        /**
         * Writes the collected chunk as length, type plus data, then CRC, and clears the buffer
         * and CRC for the next chunk.
         */
        void endChunk(DataOutputStream target) throws IOException
        {
            flush();
            // The first 4 buffered bytes are the chunk type, which the CRC includes but the length
            // does not; a type plus 13 data bytes gives length 13.
            target.writeInt(buffer.size() - 4);
            buffer.writeTo(target);
            target.writeInt((int) crc.getValue());
            buffer.reset();
            crc.reset();
        }
    }
}
