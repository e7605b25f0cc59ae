/*
 * Converts images between ImageJ's ImagePlus and sfw_image, and hands out sequential image
 * numbers. createSFWImage maps an ImagePlus to an sfw_image by pixel type, and createImagePlus
 * goes the other way.
 */
package selvilin.ij;

import ij.ImagePlus;
import ij.process.ShortProcessor;

import java.awt.Image;

import selvilin.sfw.sfw_image;
import selvilin.util.ObjectRef;

/*
 * Utility class for converting between sfw_image and ImagePlus
 */

public class SFWIJTools {
	private static ObjectRef instance = null;
	private static int image_no = 0;

	/**
	 * Returns the counter before incrementing it, so the first call gives 0 and the next gives 1;
	 * being synchronized, two callers never get the same number.
	 */
	public static synchronized  int getImageNo() {
		int no;

		if (instance == null)
			instance = new ObjectRef(new SFWIJTools());
		no = image_no;
		image_no++;
		return no;
	}

	public static sfw_image createSFWImage(ImagePlus imp)
	{
		Object buffer;
		int type;
		Image image;
		int w, h, s;

		w = imp.getWidth();
		h = imp.getHeight();
		// The stride is the width, counted in pixels.
		s = w;
		/* map ImageJ image types to sfw image types */
		switch (imp.getType()) {
		case ImagePlus.GRAY8:
			type = sfw_image.gray_image;
			break;
		case ImagePlus.GRAY16:
			type = sfw_image.deep_gray_image;
			break;
		case ImagePlus.COLOR_RGB:
			type = sfw_image.rgb_image;
			break;
		default:
			// Types other than 8-bit gray, 16-bit gray and RGB, such as 32-bit float, give null.
			return null;
			
		}

		image = imp.getImage();
		buffer = imp.getProcessor().getPixels();

		return new sfw_image(type, w, h, s, image, buffer);
	}

	public static ImagePlus createImagePlus(String title, sfw_image sfw_i)
	{
		ImagePlus imp;
		ShortProcessor ip;
		short[] short_buffer;
		int bit_depth;
		int w, h;

		/* 16-bit grayscale images are wrapped in a ShortProcessor */
		if (sfw_i.get_type() == sfw_image.deep_gray_image) {
			w = sfw_i.get_width();
			h = sfw_i.get_height();
			short_buffer = (short[]) sfw_i.get_buffer();
			bit_depth = sfw_i.get_bit_depth();
			ip = new ShortProcessor(w, h, short_buffer, null, true);
			// Sets the display range to full scale for the depth: 2^10−1 = 1023 or 2^12−1 = 4095.
			// Other depths keep the processor's own range.
			if (bit_depth == 10) {
				ip.setMinAndMax(0, 1023);
			} else if (bit_depth == 12) {
				ip.setMinAndMax(0, 4095);
			}
			imp = new ImagePlus(title, ip);
		} else {
			// Any type other than 16-bit gray is built from the sfw_image's AWT image.
			imp = new ImagePlus(title, sfw_i.getImage());
		}
		return imp;
	}
}
