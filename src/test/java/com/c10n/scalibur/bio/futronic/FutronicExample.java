/*
 * Command-line demo of the biometrics API. It gathers the providers through ServiceLoader, skips
 * any provider whose conflictsWith reports a clash with the rest, and pools the scanners of the
 * others. It captures on the first scanner while a daemon thread waits on standard input so that
 * it can call cancel. It then saves the image and prints the template in hex. A
 * BiometricsException or a native LastErrorException ends the run with status 1.
 */
package com.c10n.scalibur.bio.futronic;

import com.c10n.scalibur.bio.BiometricsException;
import com.c10n.scalibur.bio.BiometricsProvider;
import com.c10n.scalibur.bio.Scan;
import com.c10n.scalibur.bio.Scanner;
import com.sun.jna.LastErrorException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.ServiceLoader;

import javax.imageio.ImageIO;

/**
 * Does the host's part: loads the providers, captures from the first scanner, writes the scan to
 * OUT.png and prints its template. A line typed while it waits cancels the capture.
 * Arguments: OUT.png [MAX_MINUTIAE] [TIMEOUT_MS]
 */
public class FutronicExample {

	public static void main(String[] args) throws IOException {
		List<BiometricsProvider> providers = new ArrayList<>();
		ServiceLoader.load(BiometricsProvider.class).forEach(providers::add);
		try {
			List<Scanner> scanners = new ArrayList<>();
			for (BiometricsProvider provider : providers) {
				// Each provider is checked against every loaded provider except itself.
				List<BiometricsProvider> others = new ArrayList<>(providers);
				others.remove(provider);
				if (!provider.conflictsWith(others)) {
					scanners.addAll(provider.detectScanners());
				}
			}
			for (Scanner scanner : scanners) {
				System.out.println("scanner: " + scanner.getName());
			}
			if (scanners.isEmpty()) {
				System.out.println("no scanner found");
				// Exiting here is what makes the get(0) below safe.
				System.exit(1);
			}

			Scanner scanner = scanners.get(0);
			Thread cancelButton = new Thread(() -> {
				try {
					if (null != new BufferedReader(new InputStreamReader(System.in)).readLine()) {
						scanner.cancel();
					}
				} catch (IOException e) {
					// no input, nothing to cancel
				}
			});
			// It runs as a daemon so that a reader still blocked on stdin does not keep the JVM
			// alive after the capture returns.
			cancelButton.setDaemon(true);
			cancelButton.start();
			// When args[2] is given, it is the timeout in milliseconds passed to capture.
			Scan scan = args.length > 2 ? scanner.capture(Long.parseLong(args[2])) : scanner.capture();
			System.out.println(scan);

			ImageIO.write(scan.toImage(), "png", new File(args[0]));
			// The minutiae cap is args[1], or 20 when it is absent.
			byte[] template = scan.extract(args.length > 1 ? Integer.parseInt(args[1]) : 20);
			System.out.println("template: " + template.length + " bytes " + HexFormat.of().formatHex(template));
		} catch (BiometricsException | LastErrorException e) {
			System.out.println(e);
			System.exit(1);
		}
	}

}
