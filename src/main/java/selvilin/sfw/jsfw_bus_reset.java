package selvilin.sfw;

/*
 * Bus reset callback interface. 
 */

public interface jsfw_bus_reset {
	/*
	 * Bus reset  callback function.
	 */
	public int bus_reset(jsfw_camera device, Object user_data, int option); 
}
