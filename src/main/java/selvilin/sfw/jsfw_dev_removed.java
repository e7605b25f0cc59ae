package selvilin.sfw;

/*
 * Device removed callback interface. 
 */

public interface jsfw_dev_removed {
	/*
	 * Device removed callback function.
	 */
	public int device_removed(jsfw_camera device, Object user_data, int option); 
}
