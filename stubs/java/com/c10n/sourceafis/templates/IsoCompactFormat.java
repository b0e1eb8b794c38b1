/*
 * Replacement for the com.c10n.sourceafis exporter, which can't be had here: it writes the minutiae
 * that com.machinezoo.sourceafis found in the ISO/IEC 19794-2 compact card format.
 */
package com.c10n.sourceafis.templates;

import com.machinezoo.fingerprintio.iso19794p2v2005.Iso19794p2v2005Minutia;

public class IsoCompactFormat {

	/**
	 * No header, three bytes per minutia: X and Y in 0.1 mm, then the type in the top two bits and
	 * the angle in 1/64 turns in the low six.
	 */
	public byte[] exportTemplate(TemplateBuilder builder) {
		byte[] template = new byte[builder.minutiae.size() * 3];
		int i = 0;
		for (Iso19794p2v2005Minutia minutia : builder.minutiae) {
			template[i++] = (byte)(minutia.positionX * 254 / builder.dpi);
			template[i++] = (byte)(minutia.positionY * 254 / builder.dpi);
			// OTHER, ENDING and BIFURCATION are in the order of their codes 00, 01 and 10.
			template[i++] = (byte)(minutia.type.ordinal() << 6 | minutia.angle / 4);
		}
		return template;
	}

}
