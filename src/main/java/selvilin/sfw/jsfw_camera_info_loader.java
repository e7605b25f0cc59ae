package selvilin.sfw;

/*
 * Camera info loader class.
 */

public class jsfw_camera_info_loader extends jsfwlib {
	private int cc;

	/*
	 * Constructor, no args.
	 */
	public jsfw_camera_info_loader() {	
	}

	/*
	 * Fill camera info with id, instance and descriptor using interface and id.
	 */
	public int get(jsfw_camera_info info, jsfw_interface ni, int id, int instance) {
		info.id = id;
		info.instance = instance;
		// Only id, instance and the descriptor are filled, and the other fields keep their earlier
		// values; the descriptor's result is returned.
		cc = info.desc.get_camera_desc(ni, id, instance);
		return cc;
	}
}
