/*
 * Integration tests of the Futronic provider, found through ServiceLoader. Before detection,
 * detect writes the synthetic fingerprint from FutronicScanTest to target/finger.pgm, and the
 * capture test expects those same pixels back from slot 0. The provider and its detected scanners
 * are cached once in static fields and shared by every test, so the tests rely on the order of the
 * scanners list and on each scanner being usable again after another test has used it.
 */
package com.c10n.scalibur.bio.futronic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.c10n.scalibur.bio.BiometricsException;
import com.c10n.scalibur.bio.BiometricsProvider;
import com.c10n.scalibur.bio.CaptureCanceledException;
import com.c10n.scalibur.bio.CaptureTimeoutException;
import com.c10n.scalibur.bio.Scanner;
import com.c10n.scalibur.bio.nt.NeurotechnologyProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.ServiceLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs against the native stand-in with the scanners that the surefire configuration lays out in
 * FTRSCAN_DEVICES: a finger on slot 0, no finger on slot 2, a faulty reader on slot 3.
 */
class FutronicProviderTest {

	static BiometricsProvider provider;
	static List<? extends Scanner> scanners;

	@BeforeAll
	static void detect() throws IOException {
		ByteArrayOutputStream pgm = new ByteArrayOutputStream();
		// The P5 header marks a binary gray PGM with the width, the height and a maximum value of
		// 255; the raw row-major bytes follow it.
		pgm.writeBytes(("P5\n" + FutronicScanTest.WIDTH + " " + FutronicScanTest.HEIGHT + "\n255\n").getBytes());
		pgm.writeBytes(FutronicScanTest.fingerprint());
		Files.write(Path.of("target", "finger.pgm"), pgm.toByteArray());
		// The first registered provider is taken, and the casts to FutronicScan below rely on it
		// being the Futronic one.
		provider = ServiceLoader.load(BiometricsProvider.class).findFirst().get();
		scanners = provider.detectScanners();
	}

	@Test
	void detectNamesTheWorkingScanners() {
		// The faulty slot 3 is left out, so index 0 is slot 0 with a finger and index 1 is slot 2
		// without one.
		assertEquals(List.of("Futronics USB 2.0 device (FS98 compatible) 0",
				"Futronics USB 2.0 device (FS80 compatible - SOI968 + Prism w/o Lens) 2"),
				scanners.stream().map(Scanner::getName).toList());
	}

	@Test
	void conflictsOnlyWithNeurotechnology() {
		// The answer depends on what the other providers are: an empty list or another
		// FutronicProvider gives false, and a NeurotechnologyProvider in the list gives true.
		assertFalse(provider.conflictsWith(List.of()));
		assertFalse(provider.conflictsWith(List.of(new FutronicProvider())));
		assertTrue(provider.conflictsWith(List.of(new FutronicProvider(), new NeurotechnologyProvider())));
	}

	@Test
	void captureReturnsTheFingerOnTheScanner() throws BiometricsException {
		FutronicScan scan = (FutronicScan) scanners.get(0).capture();
		assertEquals(FutronicScanTest.WIDTH, scan.getWith());
		assertEquals(FutronicScanTest.HEIGHT, scan.getHeight());
		// Among the sizes that FutronicScanTest tries, 50 by 50 is the only pixel size that
		// extract accepts.
		assertEquals(50, scan.getPixelSizeX());
		assertEquals(50, scan.getPixelSizeY());
		assertArrayEquals(FutronicScanTest.fingerprint(), scan.getData());
	}

	@Test
	void captureWithoutFingerTimesOut() {
		// With no finger on slot 2, a 200 ms limit must end in a timeout rather than block.
		assertThrows(CaptureTimeoutException.class, () -> scanners.get(1).capture(200));
	}

	@Test
	void cancelEndsOnlyTheRunningCapture() throws Exception {
		Scanner empty = scanners.get(1);
		// This thread cancels after 200 ms, while capture is still blocked waiting for a finger on
		// slot 2.
		Thread canceler = new Thread(() -> {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
			empty.cancel();
		});
		canceler.start();
		assertThrows(CaptureCanceledException.class, empty::capture);
		canceler.join();

		Scanner finger = scanners.get(0);
		// A cancel with no capture running must not carry over: the next capture on slot 0 still
		// returns a full scan.
		finger.cancel();
		assertEquals(FutronicScanTest.HEIGHT, ((FutronicScan) finger.capture()).getHeight());
	}

}
