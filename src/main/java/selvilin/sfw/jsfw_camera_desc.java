package selvilin.sfw;

/*
 * Camera descriptor.
 */
public class jsfw_camera_desc extends jsfwlib {
	public String vendor;
	public String vendor_prefix;
	public String product;
	public String product_prefix;
	private int cc;

	/*
	 * Retrieve camera descriptor for a camera given by interface, id and instance.
	 */
	public int get_camera_desc(jsfw_interface ni, int id, int instance) {
		vendor = null;
		vendor_prefix = null;
		product = null;
		product_prefix = null;
		// The native result code is returned; the fields stay null on a failure.
		cc = sfw_get_camera_desc(ni, id, instance, this);
		return cc;
	}

	/*
	 * Initialize with camera descriptor with info for an open camera.
	 */
	public int get_desc(jsfw_camera device) {
		vendor = null;
		vendor_prefix = null;
		product = null;
		product_prefix = null;
		// As with get_camera_desc, the native result code is returned.
		cc = sfw_camera_desc(device, this);
		return cc;
	}
}
