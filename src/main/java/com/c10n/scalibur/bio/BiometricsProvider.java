/*
 * Contract for a source of scanners that can also report whether it clashes with the other loaded
 * providers.
 */
package com.c10n.scalibur.bio;

import java.util.Collection;
import java.util.List;

public interface BiometricsProvider {

	List<? extends Scanner> detectScanners();

	boolean conflictsWith(Collection<BiometricsProvider> providers);

}
