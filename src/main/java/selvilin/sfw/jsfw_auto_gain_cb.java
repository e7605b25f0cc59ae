package selvilin.sfw;

/*
 * Auto gain callback interface. 
 */

public interface jsfw_auto_gain_cb {
	/*
	 * Auto gain callback function.
	 */
	public int callback(jsfw_camera device, Object user_data, int option); 
}
