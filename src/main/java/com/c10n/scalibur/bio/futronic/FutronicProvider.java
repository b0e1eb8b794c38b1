/*
 * Finds attached scanners through the native scan library and says whether this provider can
 * coexist with others. detectScanners reads the library's fixed interface table and builds a
 * FutronicScanner for each connected slot.
 */
package com.c10n.scalibur.bio.futronic;

import com.c10n.scalibur.bio.BiometricsProvider;
import com.c10n.scalibur.bio.futronic.jna.FtrScanAPILibrary;
import com.sun.jna.LastErrorException;
import com.sun.jna.Native;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FutronicProvider implements BiometricsProvider {

	final Logger logger = LoggerFactory.getLogger(FutronicProvider.class);

	FtrScanAPILibrary lib = FtrScanAPILibrary.INSTANCE;

	public List<FutronicScanner> detectScanners() {
		List<FutronicScanner> scanners = new ArrayList<>();

		FtrScanAPILibrary.FTRSCAN_INTERFACES_LIST ifaces = new FtrScanAPILibrary.FTRSCAN_INTERFACES_LIST();
		// A false return becomes an unchecked LastErrorException with the native error code.
		if (!lib.ftrScanGetInterfaces(ifaces)) {
			throw new LastErrorException(Native.getLastError());
		}

		int count = ifaces.InterfaceStatus.length;
		for (int index = 0; index < count; index++) {
			if (FtrScanAPILibrary.FTRSCAN_INTERFACE_STATUS.FTRSCAN_INTERFACE_STATUS_CONNECTED == ifaces.InterfaceStatus[index]) {
				try {
					// The slot index is the interface number; a device that fails to open or
					// report is logged and skipped.
					FutronicScanner scanner = new FutronicScanner(index);
					scanners.add(scanner);
				} catch (Exception e) {
					logger.error("unable to identify reader.", e);
				}
			}
		}

		return scanners;
	}

	public boolean conflictsWith(Collection<BiometricsProvider> providers) {
		for (BiometricsProvider provider : providers) {
			String className = provider.getClass().getName();
			// Only an exact class-name match conflicts; subclasses or other names do not.
			switch (className) {
			case "com.c10n.scalibur.bio.nt.NeurotechnologyProvider":
				return true;
			}
		}
		return false;
	}

}
