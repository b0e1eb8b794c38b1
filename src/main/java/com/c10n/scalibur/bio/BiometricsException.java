/*
 * Checked exception for failures of the biometrics API, built from either a message or a wrapped
 * cause.
 */
package com.c10n.scalibur.bio;

public class BiometricsException extends Exception {

	public BiometricsException(String message) {
		super(message);
	}

	public BiometricsException(Throwable cause) {
		super(cause);
	}

}
