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
		// The descriptor's result is ignored; only id, instance and the descriptor are filled, and
		// the other fields keep their earlier values.
		info.desc.get_camera_desc(ni, id, instance);
		return 0;
	}
}
