/*
 * Pins the pixel rules of the frame effects with tiny inputs, one pixel or a few greys with width
 * and height given, so each expected value can be worked by hand. It also covers the NV21 decode,
 * including its NullPointerException on a missing frame.
 */
package com.draravex.mk.BlindView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules of the imgcnv effects behind "Convert", and the preview frame's decode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {
	// Luminance of (10, 200, 30) is 123.
	private static final int GREENISH = Color.rgb(10, 200, 30);

	/**
	 * Lets a lambda wrap each effect with its own size and extra arguments.
	 */
	private interface Effect {
		void apply(int[] pixels);
	}

	private static int one(Effect effect, int colour) {
		int[] pixels = {colour};
		effect.apply(pixels);
		return pixels[0];
	}

	private static int[] greys(int... values) {
		int[] pixels = new int[values.length];
		for (int i = 0; i < values.length; i++) pixels[i] = Color.rgb(values[i], values[i], values[i]);
		return pixels;
	}

	@Test
	public void nv21DecodeAndNullFrame() {
		int[] pixels = new int[4];
		// Four Y bytes come first, then one V, U pair shared by the 2 × 2 block, the order
		// Host.solidFrame writes.
		BlindFrame.Yuv420toBitmap(pixels, new byte[] {81, 81, 81, 81, (byte) 240, 90}, 2, 2);
		assertEquals(Color.rgb(254, 0, 0), pixels[3]);
		BlindFrame.Yuv420toBitmap(pixels, new byte[] {(byte) 128, (byte) 128, 16, 16, (byte) 128, (byte) 128}, 2, 2);
		// Y 128 with neutral chroma decodes to grey 130, and Y 16 to black.
		assertArrayEquals(new int[] {Color.rgb(130, 130, 130), Color.rgb(130, 130, 130), Color.BLACK, Color.BLACK}, pixels);
		try {
			BlindFrame.Yuv420toBitmap(pixels, null, 2, 2);
			fail("a missing frame must throw the NullPointerException that decodeYUV420SP catches");
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void toneRules() {
		assertEquals(Color.rgb(123, 123, 123), one(p -> BlindFrame.mono(p, 1, 1), GREENISH));
		// Sepia keeps the luminance 123 in red and steps 25 down for each following channel: 98,
		// then 73.
		assertEquals(Color.rgb(123, 98, 73), one(p -> BlindFrame.sepia(p, 1, 1), GREENISH));
		// The negative is 255 minus each channel: 245, 55, 225.
		assertEquals(Color.rgb(245, 55, 225), one(p -> BlindFrame.negative(p, 1, 1), GREENISH));
		// Luminance 123 falls below the two-colour threshold and comes out black; 128 comes out
		// white.
		assertEquals(Color.BLACK, one(p -> BlindFrame.twocolor(p, 1, 1), GREENISH));
		assertEquals(Color.WHITE, one(p -> BlindFrame.twocolor(p, 1, 1), Color.rgb(128, 128, 128)));
		// Unlike two colours, the gradation keeps the steps: navy at black, yellow at white.
		assertEquals(Color.rgb(123, 123, 67), one(p -> BlindFrame.gradation(p, 1, 1), GREENISH));
		assertEquals(Color.rgb(0, 0, 128), one(p -> BlindFrame.gradation(p, 1, 1), Color.BLACK));
		assertEquals(Color.rgb(255, 255, 0), one(p -> BlindFrame.gradation(p, 1, 1), Color.WHITE));
		// Poster rounds each channel to four levels, 0, 85, 170 and 255: 10 → 0, 200 → 255, 30 →
		// 0.
		assertEquals(Color.rgb(0, 255, 0), one(p -> BlindFrame.poster(p, 1, 1), GREENISH));
		assertEquals(Color.rgb(85, 170, 255), one(p -> BlindFrame.poster(p, 1, 1), Color.rgb(127, 191, 192)));
	}

	@Test
	public void colourWorldsOnlyAndChannels() {
		// Modes 0 to 2 put the luminance into one channel only, 3 and 5 give grey, and 4 leaves
		// the pixel as it is.
		assertEquals(Color.rgb(123, 0, 0), one(p -> BlindFrame.variety(p, 1, 1, 0), GREENISH));
		assertEquals(Color.rgb(0, 123, 0), one(p -> BlindFrame.variety(p, 1, 1, 1), GREENISH));
		assertEquals(Color.rgb(0, 0, 123), one(p -> BlindFrame.variety(p, 1, 1, 2), GREENISH));
		assertEquals(Color.rgb(123, 123, 123), one(p -> BlindFrame.variety(p, 1, 1, 3), GREENISH));
		assertEquals(GREENISH, one(p -> BlindFrame.variety(p, 1, 1, 4), GREENISH));
		assertEquals(Color.rgb(123, 123, 123), one(p -> BlindFrame.variety(p, 1, 1, 5), GREENISH));
		// Channel 0 rotates (r, g, b) to (g, b, r), and 1 to (b, r, g).
		assertEquals(Color.rgb(200, 30, 10), one(p -> BlindFrame.channel(p, 1, 1, 0), GREENISH));
		assertEquals(Color.rgb(30, 10, 200), one(p -> BlindFrame.channel(p, 1, 1, 1), GREENISH));
	}

	@Test
	public void mosaicAndBricks() {
		int[] pixels = greys(0, 40, 80, 120, 20, 60, 100, 140, 0, 40, 80, 120, 20, 60, 100, 140);
		BlindFrame.mosaic(pixels, 4, 4, 2);
		// Each 2 × 2 square takes its average: (0 + 40 + 20 + 60) / 4 = 30 and (80 + 120 + 100 +
		// 140) / 4 = 110.
		assertArrayEquals(greys(30, 30, 110, 110, 30, 30, 110, 110, 30, 30, 110, 110, 30, 30, 110, 110), pixels);
		// The second row of bricks is shifted by one pixel: squares span x 0, 1..2 and 3.
		pixels = greys(0, 40, 80, 120, 20, 60, 100, 140, 0, 40, 80, 120, 20, 60, 100, 140);
		BlindFrame.block(pixels, 4, 4, 1, 2, 1);
		// In the shifted row x 0 gives (0 + 20) / 2 = 10, x 1..2 give (40 + 80 + 60 + 100) / 4 =
		// 70, and x 3 gives (120 + 140) / 2 = 130.
		assertArrayEquals(greys(30, 30, 110, 110, 30, 30, 110, 110, 10, 70, 70, 130, 10, 70, 70, 130), pixels);
	}

	@Test
	public void blurEdgeAndEmboss() {
		int[] pixels = greys(0, 0, 0, 0, 90, 0, 0, 0, 0);
		BlindFrame.blur(pixels, 3, 3, 1);
		// The centre spreads over the whole square; a corner's square is cut to 2 x 2.
		assertEquals(Color.rgb(10, 10, 10), pixels[4]);
		assertEquals(Color.rgb(22, 22, 22), pixels[0]);
		// Each pixel against its lower-right neighbour: absolute on black, signed on grey.
		int[] edge = greys(100, 0, 0, 40);
		BlindFrame.edge(edge, 2, 2, 0);
		// |100 − 40| = 60.
		assertEquals(Color.rgb(60, 60, 60), edge[0]);
		int[] emboss = greys(40, 0, 0, 100);
		BlindFrame.edge(emboss, 2, 2, 128);
		// 40 − 100 + 128 = 68; the bottom-right pixel has no neighbour below right and comes out
		// at the 128 offset.
		assertEquals(Color.rgb(68, 68, 68), emboss[0]);
		assertEquals(Color.rgb(128, 128, 128), emboss[3]);
	}
}
