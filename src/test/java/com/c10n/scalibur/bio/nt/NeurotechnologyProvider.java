/*
 * Test double with no scanners that reports no conflicts itself; FutronicProviderTest puts it in a
 * list to make FutronicProvider report a conflict.
 */
package com.c10n.scalibur.bio.nt;

import com.c10n.scalibur.bio.BiometricsProvider;
import com.c10n.scalibur.bio.Scanner;

import java.util.Collection;
import java.util.List;

/**
 * Test double: a provider whose class name FutronicProvider conflicts with.
 */
public class NeurotechnologyProvider implements BiometricsProvider {

	public List<Scanner> detectScanners() {
		return List.of();
	}

	public boolean conflictsWith(Collection<BiometricsProvider> providers) {
		return false;
	}

}
