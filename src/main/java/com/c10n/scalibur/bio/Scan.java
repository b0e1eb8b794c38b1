/*
 * A captured fingerprint that can be rendered as an image or turned into a template holding at
 * most a given number of minutiae.
 */
package com.c10n.scalibur.bio;

import java.awt.image.RenderedImage;

public interface Scan {

	RenderedImage toImage();

	byte[] extract(int maxMinutiae) throws BiometricsException;

}
