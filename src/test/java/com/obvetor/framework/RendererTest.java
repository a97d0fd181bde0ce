/*
 * Checks Renderer against RecordingIcg, an ICG subclass that records uploads, deletions and the
 * last packet array instead of drawing. setUp builds a fresh Renderer on it with
 * ScreenConfig.useGL on. Each test loads Logo/Logo0.png and then reads the records to check
 * reference counting, rebuilding the cache, and the packets flush sends.
 */
package com.obvetor.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ly.a12.util.ScreenConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Renderer rules the GL path rests on: reference-counted textures, keys read back when the
 * cache is rebuilt on a new GL context, anchors, and packets of 8 and 15 words.
 */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {
    /** The GL side as the renderer sees it: numbered uploads, deletions and the packets drawn. */
    public static class RecordingIcg extends ICG {
        final List<String> uploads = new ArrayList<String>();
        final List<Integer> deleted = new ArrayList<Integer>();
        /**
         * Holds only the array from the latest nativeDraw call, so each test reads what its last
         * flush sent.
         */
        int[] drawn;

        @Override
        public int loadTexARGB(int[] pix, int w, int h, int filter) {
            uploads.add(w + "x" + h + " " + filter);
            // The id is the count of uploads after this one, so ids run 1, 2, 3 and so on, and
            // each is distinct.
            return uploads.size();
        }

        @Override
        public void deleteTex(int id) {
            deleted.add(id);
        }

        @Override
        public void nativeDraw(int[] packets) {
            drawn = packets;
        }
    }

    private RecordingIcg icg;
    private Renderer renderer;

    @Before
    public void setUp() {
        // A static, so the value stays set for any test that runs later in the same process.
        ScreenConfig.useGL = true;
        // buildActivity(...).get() creates the activity without running onCreate or any other
        // lifecycle step.
        icg = Robolectric.buildActivity(RecordingIcg.class).get();
        renderer = new Renderer(icg);
    }

    @Test
    public void texturesAreCountedAndDeletedWithTheLastReference() {
        Sprite first = new Sprite();
        first.texture = renderer.loadImage("Logo/Logo0.png", 9729, false);
        Sprite second = new Sprite();
        second.texture = renderer.loadImage("Logo/Logo0.png", 9729, false);
        // The second load of the same path shares the first TextureInfo, adding a reference
        // instead of a second upload.
        assertSame(first.texture, second.texture);
        assertEquals(1, icg.uploads.size());
        // With two holders, the first release only lowers the count. The second deletes the GL id
        // and drops the key from the cache.
        renderer.releaseSprite(first);
        assertEquals(0, icg.deleted.size());
        renderer.releaseSprite(second);
        assertEquals(Arrays.asList(first.texture.texId), icg.deleted);
        assertNull(renderer.getTexture(first.texture.key));
    }

    @Test
    public void rebuildUploadsEachKeyAgainIntoTheSameTexture() {
        TextureInfo image = renderer.loadImage("Logo/Logo0.png", 9729, false);
        Sprite text = TextSprite.renderTextFull("30", 20, 0xff000000, 9728, false);
        int width = image.texWidth;
        // Uploads are cleared so that only the rebuild's own uploads are counted: one per cached
        // key, each with its original filter.
        icg.uploads.clear();
        renderer.rebuildCache();
        assertEquals(2, icg.uploads.size());
        assertEquals(true, icg.uploads.contains(width + "x" + image.texHeight + " 9729"));
        // The text upload is 32 rows high, while the texture's height still reads 30.
        assertEquals(true, icg.uploads.contains(text.texture.texWidth + "x32 9728"));
        assertSame(image, renderer.getTexture(image.key));
        assertSame(text.texture, renderer.getTexture(text.texture.key));
        assertEquals(30, text.texture.height);
        Sprite holder = new Sprite();
        holder.texture = image;
        renderer.releaseSprite(holder);
        // After the rebuild the image's count is one, so a single release through a new holder
        // deletes it.
        assertNull("one release frees the image after the rebuild", renderer.getTexture(image.key));

        renderer.clearCache();
        // Two deletions in all: the image from the release above and the text texture from
        // clearCache.
        assertEquals(2, icg.deleted.size());
        assertNull(renderer.getTexture(image.key));
    }

    @Test
    public void anchorsAndPacketSizes() {
        Sprite sprite = new Sprite();
        sprite.texture = renderer.loadImage("Logo/Logo0.png", 9729, false);
        int w = sprite.getWidth();
        int h = sprite.getHeight();
        // The offset is added to every coordinate. The line packet is length 8, then 4, then (1+5,
        // 2+7, 3+5, 4+7) = 6, 9, 8, 11.
        renderer.setOffset(5, 7);
        renderer.drawLine(1, 2, 3, 4);
        // Each sprite packet is 15 words and starts with 15, at p[8] and p[23]. These flags centre
        // the sprite, giving x = 105 - w/2 (with w = 64, 73).
        renderer.drawSprite(sprite, 100, 100, 0x10 | 0x10000);
        // These flags put the sprite's right and bottom edges on the offset point, giving 105 - w
        // and 107 - h.
        renderer.drawSprite(sprite, 100, 100, 0x100 | 0x100000);
        renderer.flush();
        int[] p = icg.drawn;
        assertEquals(8 + 15 + 15, p.length);
        assertArrayEquals(new int[] {8, 4, 6, 9, 8, 11}, Arrays.copyOf(p, 6));
        assertEquals(15, p[8]);
        assertEquals(105 - (w >> 1), p[8 + 3]);
        assertEquals(107 - (h >> 1), p[8 + 4]);
        assertEquals(15, p[23]);
        assertEquals(105 - w, p[23 + 3]);
        assertEquals(107 - h, p[23 + 4]);
        // A flush with nothing queued sends an empty array, which shows the previous flush emptied
        // the queue.
        renderer.flush();
        assertEquals(0, icg.drawn.length);
    }
}
