/*
 * A named fingerprint reader whose captures, with or without a time limit, can be canceled from
 * another thread.
 */
package com.c10n.scalibur.bio;

public interface Scanner {

	String getName();

	Scan capture() throws BiometricsException;

	Scan capture(long timeoutMillis) throws BiometricsException;

	void cancel();

}
