package selvilin.sfw;

/*
 * Camera info structure.
 */

public class jsfw_camera_info {
	public int id;
	public int instance;
	public int revision;
	public int ql_revision;
	public int serial_no;
	public int capabilities;
	public int camera_id;
	public int vendor_id;
	public jsfw_camera_desc desc;

	/*
	 * Constructor, creates a camera descriptor.
	 */
	public jsfw_camera_info() {	
		// The descriptor is created here so that a loader can fill it without a null check.
		desc = new jsfw_camera_desc();
	}
}
