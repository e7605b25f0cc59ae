package selvilin.ui;

/**
 *  callback_processor is an interface to a callback function.
 */
public interface callback_processor {

	/* Constants ******************************************************************/
	public static final	int		cbmsg_null = 0;
	/**
	 * Message codes passed as type_msg to ui_callback; cbmsg_null is zero, so a real message is
	 * always one of the nonzero values below.
	 */
	public static final	int		cbmsg_exit_request = 1;		/* request to exit application */
	public static final	int		cbmsg_xfer_request = 2;		/* request to xfer data block */
	public static final	int		cbmsg_ui_enabled = 3;		/* ui enabled (capture mode) */
	/**
	 * Enabled and disabled come as a pair and track whether the interface is in capture mode.
	 */
	public static final	int		cbmsg_ui_disabled = 4;		/* ui disabled (regular mode) */

	/* Methods ********************************************************************/

	public int ui_callback(jsfwl_ui ui_object, int type_msg, int type_param,
		Object msg_param, int user_param);
}
