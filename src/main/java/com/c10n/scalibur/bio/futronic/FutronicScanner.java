/*
 * Represents one connected scanner slot and captures frames from it. The constructor and each
 * capture open the device by interface number and close it in a finally block, so no handle is
 * held between calls. capture polls frames in a loop until one succeeds, the timeout passes,
 * cancel is called from another thread through a volatile flag, or the library reports an error
 * outside its retry list.
 */
package com.c10n.scalibur.bio.futronic;

import com.c10n.scalibur.bio.BiometricsException;
import com.c10n.scalibur.bio.CaptureCanceledException;
import com.c10n.scalibur.bio.CaptureTimeoutException;
import com.c10n.scalibur.bio.Scanner;
import com.c10n.scalibur.bio.futronic.jna.FtrScanAPILibrary;
import com.sun.jna.LastErrorException;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FutronicScanner implements Scanner {

	Logger logger = LoggerFactory.getLogger(FutronicScanner.class);

	FtrScanAPILibrary lib = FtrScanAPILibrary.INSTANCE;

	int nInterface;
	String name;
	
	/**
	 * Written by cancel on any thread and read by the capture loop, hence volatile; capture clears
	 * it on entry.
	 */
	volatile boolean captureCanceled;

	FutronicScanner(int nInterface) {
		this.nInterface = nInterface;

		Pointer hDevice = null;
		try {
			hDevice = lib.ftrScanOpenDeviceOnInterface(nInterface);
			if (null == hDevice) {
				throw new LastErrorException(Native.getLastError());
			}

			FtrScanAPILibrary.FTRSCAN_DEVICE_INFO ftrScanDeviceInfo = new FtrScanAPILibrary.FTRSCAN_DEVICE_INFO();
			if (!lib.ftrScanGetDeviceInfo(hDevice, ftrScanDeviceInfo)) {
				throw new LastErrorException(Native.getLastError());
			}

			// The mask undoes byte sign extension: compatibility 210 arrives as byte -46 and
			// becomes 210 again, matching its case.
			name = "Futronics " + getCompatibilityString(ftrScanDeviceInfo.byDeviceCompatibility & 0xFF) + " " + nInterface;
		} finally {
			if (null != hDevice) {
				lib.ftrScanCloseDevice(hDevice);
			}
		}
	}

	/**
	 * Codes without a case, such as 10, yield "unknown device" rather than failing.
	 */
	String getCompatibilityString(int byDeviceCompatibility) {
		switch (byDeviceCompatibility) {
		case 0:
			return "USB 1.1 device";
		case 1:
			return "USB 2.0 device (SOI966)";
		case 2:
			return "\"Sweep\" scanner";
		case 3:
			return "\"BlackFin\" scanner";
		case 4:
			return "USB 2.0 device (SOI968)";
		case 5:
			return "USB 2.0 device (FS88 compatible - SOI968)";
		case 6:
			return "USB 2.0 device (FS90 compatible - PAS202)";
		case 7:
			return "USB 2.0 device (FS50 compatible)";
		case 8:
			return "USB 2.0 device (FS60 compatible)";
		case 9:
			return "USB 2.0 device (FS25 compatible)";
		case 11:
			return "USB 2.0 device (FS80 compatible - SOI968 + Prism w/o Lens)";
		case 12:
			return "USB 2.0 device (FS90 compatible - GC0303 w/o PIV)";
		case 13:
			return "USB 2.0 device (FS64 compatible)";
		case 210:
			return "USB 2.0 device (FS98 compatible)";
		default:
			return "unknown device";
		}
	}

	public String getName() {
		return name;
	}
	
	@Override
	public FutronicScan capture() throws BiometricsException {
		return capture(Long.MAX_VALUE);
	}

	@Override
	public FutronicScan capture(long timeoutMillis) throws BiometricsException {
		// Only Long.MAX_VALUE disables the deadline, which is what the no-argument capture passes.
		boolean timeout = Long.MAX_VALUE > timeoutMillis;
		long start = System.currentTimeMillis();
		// Cleared at the start, so a cancel made before capture begins has no effect.
		captureCanceled = false;
		Pointer hDevice = null;
		try {
			hDevice = lib.ftrScanOpenDeviceOnInterface(nInterface);
			if (null == hDevice) {
				throw new LastErrorException(Native.getLastError());
			}

			FtrScanAPILibrary.FTRSCAN_IMAGE_SIZE imageSize = new FtrScanAPILibrary.FTRSCAN_IMAGE_SIZE();
			if (!lib.ftrScanGetImageSize(hDevice, imageSize)) {
				throw new LastErrorException(Native.getLastError());
			}

			byte[] buffer = new byte[imageSize.nImageSize];
			while (true) {
				// Cancel and timeout are checked only between frame calls, so either takes effect
				// after the current call returns.
				if (captureCanceled) {
					throw new CaptureCanceledException();
				}
				if (timeout && (System.currentTimeMillis() - start >= timeoutMillis)) {
					throw new CaptureTimeoutException();
				}
				if (lib.ftrScanGetFrame(hDevice, buffer, null)) {
					// Pixel sizes are read again after a good frame; they go into the scan, whose
					// extract needs both equal to 50.
					FtrScanAPILibrary.FTRSCAN_DEVICE_INFO ftrScanDeviceInfo = new FtrScanAPILibrary.FTRSCAN_DEVICE_INFO();
					if (!lib.ftrScanGetDeviceInfo(hDevice, ftrScanDeviceInfo)) {
						throw new LastErrorException(Native.getLastError());
					}
					return new FutronicScan(imageSize.nWidth, imageSize.nHeight,
							ftrScanDeviceInfo.wPixelSizeX, ftrScanDeviceInfo.wPixelSizeY, buffer);
				} else {
					// On Windows the error comes from the native last-error value, elsewhere from
					// the library's own ftrScanGetLastError.
					int error = Platform.isWindows() ? Native.getLastError()
							: lib.ftrScanGetLastError().intValue();
					// The three listed codes restart the loop; any other code ends the capture
					// with a LastErrorException.
					switch (error) {
					case FtrScanAPILibrary.FTR_ERROR_EMPTY_FRAME:
						logger.trace("empty frame");
						continue;
					case FtrScanAPILibrary.FTR_ERROR_MOVABLE_FINGER:
						logger.trace("movable frame");
						continue;
					case FtrScanAPILibrary.FTR_ERROR_NO_FRAME:
						logger.trace("no frame");
						continue;
					default:
						throw new LastErrorException(error);
					}
				}
			}
		} finally {
			if (null != hDevice) {
				lib.ftrScanCloseDevice(hDevice);
			}
		}
	}
	
	public void cancel() {
		captureCanceled = true;
	}

}
