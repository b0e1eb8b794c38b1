/*
 * Biometrics failure with a fixed message, raised when a capture runs past its time limit.
 */
package com.c10n.scalibur.bio;

public class CaptureTimeoutException extends BiometricsException {

	public CaptureTimeoutException() {
		super("capture timed out");
	}

}
