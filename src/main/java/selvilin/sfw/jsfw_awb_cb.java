package selvilin.sfw;

/*
 * Automatic white balance callback interface. 
 */

public interface jsfw_awb_cb {
	/*
	 * Red-blue balance callback function.
	 */
	public int callback(jsfw_camera device, Object user_data, int option); 
}
