/*
 * Replacement for the com.c10n.sourceafis template, which can't be had here: it holds the minutiae
 * that com.machinezoo.sourceafis found, in pixels from the top-left corner.
 */
package com.c10n.sourceafis.templates;

import com.machinezoo.fingerprintio.iso19794p2v2005.Iso19794p2v2005Minutia;

import java.util.List;

public class TemplateBuilder {

	final List<Iso19794p2v2005Minutia> minutiae;
	final int dpi;

	public TemplateBuilder(List<Iso19794p2v2005Minutia> minutiae, int dpi) {
		this.minutiae = minutiae;
		this.dpi = dpi;
	}

}
