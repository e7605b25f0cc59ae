package selvilin.ui;

import selvilin.util.rect;

/* ****************************************************************************
 *
 *	JSfw image_info Class 
 *
 * ***************************************************************************/
public class jsfwl_image_info {
	/* Data *********************************************************************/
	/* Link (A value set by the C implementation for data storage) */
	private	long	bp = 0;

	/**
	 * These fields are never assigned from Java here; they are read back as filled by
	 * get_image_info, so the defaults only show before the first call.
	 */
	protected int	format = 0;
	protected int	type = 0;
	protected int	hd_image = 0;
	protected int	width = 0;
	protected int	height= 0;
	/**
	 * Depth defaults to 8, which is the unknown value get_component_depth reports.
	 */
	protected int	depth = 8;
	protected int	no_components = 1;
	protected int	component_size = 1;
	protected int	pixel_size = 1;
	/**
	 * Row stride may exceed width times pixel size, so row offsets must use this rather than a
	 * product.
	 */
	protected int	rowbytes = 0;
	/**
	 * Only the value 1 counts as selected; any other value falls back to full frame sizes.
	 */
	protected int	roi_selected = 0;
	protected int	roi_col = 0;
	protected int	roi_row = 0;
	protected int	roi_width = 0;
	protected int	roi_height = 0;

	/* Methods ********************************************************************/
		
	/* Get the image format (see jsfwlive constants)
	 *
	 * Returns gray or color image format.
	 */
	public int get_format() {
		return(format);
	}

	/* Get the image type
	 *
	 * Returns type of image
	 *		0 = gray
	 *		1 = color
	 */
	public int get_type() {
		return(type);
	}
	
	/* Get the image width (est)
	 *
	 * Returns the image width.
	 */
	public int get_width() {
		return(width);
	}
	
	/* Get the image height (est)
	 *
	 * Returns the image height.
	 */
	public int get_height() {
		return(height);
	}
	
	/* Get the region of interest width (est)
	 *
	 * Returns the actual width of an image if the image does not use a roi.
	 * Returns the roi width if an image uses a region of interest.
	 */
	public int get_roi_width() {
		// With no ROI the full width is returned, so callers can use this size either way.
		if (roi_selected == 1) 
			return(roi_width);
		else
			return(width);
	}
	
	/* Returns the region of interest height
	 *
	 * Returns the actual image height if the image does not use a roi.
	 * Returns the roi height if an image uses a region of interest.
	 */
	public int get_roi_height() {
		if (roi_selected == 1) 
			return(roi_height);
		else
			return(height);
	}
	
	/* Returns the component depth (bit depth)
	 *
	 * Returns 8, 10 or 12 for valid images.
	 * Returns 8 if unknown.
	 */
	public int get_component_depth() {
		return(depth);
	}

	/* Get the number of color components used by an image
	 *
	 * Returns 1 for a mono image or 3 for a color image.
	 */
	public int get_no_components() {
		return(no_components);
	}

	/* Get the component size
	 *
	 * Returns the size of one color component.
	 */
	public int get_component_size() {
		return(component_size);
	}
	
	/* Get the bytes/pixel (estimate)
	 *
	 * Returns 1 for an 8 bit images, 2 for 10 or 12 bit images.
	 */
	public int get_pixel_size() {
		return(pixel_size);
	}

	/**
	 *  bytes per row
	 *  This is the number of bytes in a row of image based on the 
	 *  width of the image. You cannot use width * bytesperpixel to
	 *  compute the offset to the next row in all cases. Use this instead.
	 *  Returns the bytes-per-row.
	 */
	public int get_bytes_per_row() {
		return(rowbytes);
	}

	/* Returns 1 if it is a deep image (est), otherwise 0. */
	public int is_deep_image() {
		if (hd_image == 1) 
			return(1);
		else
			return(0);
	}
	
	/* Returns 1 if it is using a region of interest, otherwise 0. */
	public int is_roi_selected() {
		if (roi_selected == 1) 
			return(1);
		else
			return(0);
	}
	
	/* Returns the roi dimensions if it using a region of interest.
	 *
	 * If it is not using ROI mode, the roi dimension will be the same as a
	 * full frame.
	 */
	public rect get_roi_dimension() {
		// The rect takes right and bottom edges, not sizes; col 10, row 20, width 100, height 50
		// gives (10, 20, 110, 70).
		return(new rect(roi_col, roi_row, roi_col + roi_width, roi_row + roi_height));
	}
}
