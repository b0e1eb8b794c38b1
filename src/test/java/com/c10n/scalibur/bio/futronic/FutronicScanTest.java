/*
 * Unit tests of FutronicScan built directly from pixel arrays, together with the synthetic
 * fingerprint shared with FutronicProviderTest. They check the conversion to an image, the layout
 * of the extracted template and the rejection of unsupported input.
 */
package com.c10n.scalibur.bio.futronic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.c10n.scalibur.bio.BiometricsException;

import java.awt.image.Raster;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FutronicScanTest {

	static final int WIDTH = 300;
	static final int HEIGHT = 400;

	/**
	 * Raw scanner data of a whorl at 500 dpi: dark ridges 9 pixels apart, broken in a few places
	 * so that they end there.
	 */
	static byte[] fingerprint() {
		byte[] data = new byte[WIDTH * HEIGHT];
		int[][] breaks = { { 100, 150 }, { 200, 260 }, { 140, 300 }, { 180, 120 }, { 90, 250 }, { 220, 180 } };
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				// The gray value follows a cosine of the distance from (150, 210): it is 28 where
				// that distance is a multiple of 9 and 228 halfway between.
				double gray = 128 - 100 * Math.cos(2 * Math.PI * Math.hypot(x - 150, y - 210) / 9);
				for (int[] b : breaks) {
					if (Math.hypot(x - b[0], y - b[1]) < 12) {
						// Within 12 pixels of a break the value becomes the valley gray 228, which
						// cuts the ridges.
						gray = 228;
					}
				}
				// The data is row-major with the top row first; 228 is kept in the byte only when
				// read as unsigned.
				data[y * WIDTH + x] = (byte) gray;
			}
		}
		return data;
	}

	@Test
	void toImageKeepsSizeAndInvertsGrayValues() {
		Raster raster = (Raster) new FutronicScan(3, 2, 50, 50, new byte[] { 0x10, 0, 0, 0, 0, (byte) 0xF0 })
				.toImage().getData();
		assertEquals(3, raster.getWidth());
		assertEquals(2, raster.getHeight());
		// Each sample is 255 minus the unsigned byte, so 0x10 (16) gives 239 at (0,0) and 0xF0
		// (240) gives 15 at (2,1), which also confirms the row-major order.
		assertEquals(239, raster.getSample(0, 0, 0));
		assertEquals(15, raster.getSample(2, 1, 0));
	}

	@Test
	void extractWritesThreeBytesPerMinutiaWithinTheImage() throws BiometricsException {
		FutronicScan scan = new FutronicScan(WIDTH, HEIGHT, 50, 50, fingerprint());
		byte[] template = scan.extract(1000);
		assertTrue(template.length > 0);
		assertEquals(0, template.length % 3);
		for (int i = 0; i < template.length; i += 3) {
			// Positions are scaled from pixels by 254/500, so the limits are 300*254/500 = 152 and
			// 400*254/500 = 203.
			assertTrue((0xFF & template[i]) < WIDTH * 254 / 500);
			assertTrue((0xFF & template[i + 1]) < HEIGHT * 254 / 500);
		}
		// A cap of 2 must give the first two minutiae of the uncapped template, which shows that
		// the cap truncates without reordering.
		assertArrayEquals(Arrays.copyOf(template, 6), scan.extract(2));
	}

	@Test
	void extractFailsOnUnsupportedPixelsAndBadData() {
		byte[] data = fingerprint();
		// Unequal pixel sizes, a 100 by 100 pixel size and a height that does not match the data
		// length must each throw.
		assertThrows(BiometricsException.class, () -> new FutronicScan(WIDTH, HEIGHT, 50, 60, data).extract(20));
		assertThrows(BiometricsException.class, () -> new FutronicScan(WIDTH, HEIGHT, 100, 100, data).extract(20));
		assertThrows(BiometricsException.class, () -> new FutronicScan(WIDTH, HEIGHT + 1, 50, 50, data).extract(20));
	}

}
