/*
 * Replacement for the com.c10n.sourceafis extractor, which can't be had here: it hands the work on
 * to com.machinezoo.sourceafis.
 */
package com.c10n.sourceafis.extraction;

import com.c10n.sourceafis.templates.TemplateBuilder;
import com.machinezoo.fingerprintio.TemplateFormat;
import com.machinezoo.fingerprintio.iso19794p2v2005.Iso19794p2v2005Template;
import com.machinezoo.sourceafis.FingerprintCompatibility;
import com.machinezoo.sourceafis.FingerprintImage;
import com.machinezoo.sourceafis.FingerprintImageOptions;
import com.machinezoo.sourceafis.FingerprintTemplate;

public class Extractor {

	/**
	 * Takes rows in bottom-up order with inverted gray values, and undoes both.
	 */
	public TemplateBuilder Extract(byte[][] image, int dpi) {
		int height = image.length;
		int width = image[0].length;
		byte[] pixels = new byte[width * height];
		for (int r = 0; r < height; r++) {
			for (int x = 0; x < width; x++) {
				pixels[r * width + x] = (byte)(255 - (0xFF & image[height - 1 - r][x]));
			}
		}
		FingerprintTemplate template = new FingerprintTemplate(
				new FingerprintImage(width, height, pixels, new FingerprintImageOptions().dpi(dpi)));
		Iso19794p2v2005Template iso = new Iso19794p2v2005Template(
				FingerprintCompatibility.exportTemplates(TemplateFormat.ISO_19794_2_2005, template));
		return new TemplateBuilder(iso.fingerprints.get(0).minutiae, dpi);
	}

}
