/*
 * Biometrics failure with a fixed message, raised when a running capture is canceled.
 */
package com.c10n.scalibur.bio;

public class CaptureCanceledException extends BiometricsException {

	public CaptureCanceledException() {
		super("capture canceled");
	}

}
