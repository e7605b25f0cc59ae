package selvilin.sfw;

/*
 * Auto exposure callback interface. 
 */

public interface jsfw_auto_exp_cb {
	/*
	 * Auto exposure callback function.
	 */
	public int callback(jsfw_camera device, Object user_data, int option); 
}
