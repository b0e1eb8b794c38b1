/*
 * Holds one raw gray frame with its width, height and the device's reported pixel sizes, and turns
 * it into a displayable image or an exported template. Both conversions invert each byte as 255
 * minus its unsigned value, so 0 becomes 255.
 */
package com.c10n.scalibur.bio.futronic;

import com.c10n.scalibur.bio.BiometricsException;
import com.c10n.scalibur.bio.Scan;
import com.c10n.sourceafis.extraction.Extractor;
import com.c10n.sourceafis.templates.IsoCompactFormat;
import com.c10n.sourceafis.templates.TemplateBuilder;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FutronicScan implements Scan {

	final Logger logger = LoggerFactory.getLogger(FutronicScan.class);
	
	int width;
    int height;
    int pixelSizeX;
    int pixelSizeY;
    byte[] data;
    
    public FutronicScan (final int width, final int height, final int pixelSizeX, final int pixelSizeY, final byte[] data) {
    	this.width = width;
        this.height = height;
        this.pixelSizeX = pixelSizeX;
        this.pixelSizeY = pixelSizeY;
        this.data = data;
    }

	public int getWith() {
		return width;
	}

	public int getHeight () {
		return height;
	}

	public int getPixelSizeX () {
		return pixelSizeX;
	}

	public int getPixelSizeY () {
		return pixelSizeY;
	}

	public byte[] getData () {
		return data;
	}
	
	public RenderedImage toImage() {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		DataBuffer dataBuffer = image.getRaster().getDataBuffer();
		// Loops over the frame bytes rather than width*height, so the array is expected to hold
		// exactly width*height row-major pixels; a longer one overruns the raster's buffer.
		int count = data.length;
		for (int i = 0; i < count; i++) {
			dataBuffer.setElem(i, 255 - (0xFF & data[i]));
		}
		return image;
	}
	
	// rows in bottom-up order with inverted gray values
	byte[][] toExtractorImage() {
		byte[][] image = new byte[height][];
		for (int y = 0; y < height; y++) {
			image[y] = new byte[width];
			for (int x = 0; x < width; x++) {
				// Output row y reads source row height-1-y: with height 4, row 0 takes source row
				// 3.
				image[y][x] = (byte)(255 - (0xFF & data[(height - y - 1) * width + x]));
			}
		}
		return image;
	}

	public byte[] extract(int maxMinutiae) throws BiometricsException {
		try {
			// Extraction needs equal pixel sizes of exactly 50; anything else fails before the
			// extractor runs.
			if (pixelSizeX != pixelSizeY) {
				throw new BiometricsException("pixelSizeX != pixelSizeY is not supported");
			}
			if (50 != pixelSizeX) {
				throw new BiometricsException("unsupported DPI");
			}
			Extractor extractor = new Extractor();
			TemplateBuilder result = extractor.Extract(toExtractorImage(), 500);
			byte[] fullTemplate = new IsoCompactFormat().exportTemplate(result);
			// The cut keeps whole 3-byte entries: with maxMinutiae 40 the cap is 120 bytes, so a
			// 150-byte template keeps its first 120.
			if (fullTemplate.length > maxMinutiae * 3) {
				logger.debug("Minutiae truncated from {} to {}", fullTemplate.length / 3, maxMinutiae);
				fullTemplate = Arrays.copyOf(fullTemplate, maxMinutiae * 3);
			}
			return fullTemplate;
		} catch (RuntimeException e) {
			throw new BiometricsException(e);
		}
	}

	@Override
	public String toString() {
		return "FutronicScan [width=" + width + ", height=" + height + ", pixelSizeX=" + pixelSizeX + ", pixelSizeY="
				+ pixelSizeY + "]";
	}

}
