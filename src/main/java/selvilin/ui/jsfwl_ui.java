package selvilin.ui;

import selvilin.util.rect;

/**
 *  jsfwl_ui Class
 *
 *  This class provides the native methods to access Sfw Firewire Cameras.
 *  <p>
 *  This class provides the ability to open,
 *  close, and configure Sfw Firewire Cameras for accessing Sfw Firewire Cameras.
 */
public class jsfwl_ui extends jsfwlive
{

	/* Variables ***************************************************************/
	/** Status of current or last command executed.  */
	private int				cc;
	/**
	 * Nonzero while a native callback is registered; finalize checks it before closing.
	 */
	private long			cb_handle;
	/**
	 * Starts at zero and is not changed by any method shown.
	 */
	private int				image_present;

	public jsfwl_ui() {
		handle = 0;
		cb_handle = 0;
		image_present = 0;
	}

	/**
	 * Runs at garbage collection, so a camera left open is closed then, with its callback removed
	 * first.
	 */
	public void finalize()
	{
		if (handle != 0) {
			if (cb_handle != 0) {
				// The callback is removed before the close, so no message is delivered on a closed
				// handle.
				sfwl_remove_callback(this);
			}
			cc = sfwl_close(this);
			// Handle is cleared so the close path does not run twice, then the base class drops
			// the instance count.
			handle = 0;
		}
		super.finalize();
	}

	/**
	 *  This method opens a camera for the user interface.
	 *  @return Returns UI_OK for a successful open.
	 *  Returns UI_ERROR for a error.
	 */
	public int open()
	{
		// Each call stores its native status in cc and returns it unchanged: UI_OK or UI_ERROR.
		cc = sfwl_open(this);
		return(cc);
	}

	/**
	 *  This method closes a camera offering the user interface.
	 *  @return Returns UI_OK for a successful close.
	 *  Returns UI_ERROR for a error.
	 */
	public int close()
	{
		cc = sfwl_close(this);
		return(cc);
	}

	/** This method enables the SfwUI user interface.
	 *  @return UI_OK if successful, otherwise UI_ERROR.
	 */
	public int enable_ui()
	{
		cc = sfwl_enable_ui(this);
		return(cc);
	}

	/** This method disables the SfwUI user interface.
	 *  @return UI_OK if successful, otherwise UI_ERROR.
	 */
	public int disable_ui()
	{
		cc = sfwl_disable_ui(this);
		return(cc);
	}

	/**
	 *  This method sets up camera interface values from the specified jsfwl_ui_config
	 *  object. This method is used to update the user interface.
	 *
	 * @param config jsfwl_ui_config object of camera controls
	 * @param mode This field determine what configuration should be used.
	 *
	 * @return UI_OK if successful, otherwise UI_ERROR
	 */
	public int setup_config(jsfwl_ui_config config, int mode)
	{
		// The config object is passed to native code as is; mode picks which of its settings
		// apply.
		cc = sfwl_set_config(this, config, mode);
		return(cc);
	}

	/**
	 *  This method registers the user callback function that will process all 
	 *  messages for the interface.
	 *
	 * @param callback Callback object for UI to send UI messages to
	 * @param msg_param message data
	 * @param user_param user parameter used by the UI
	 * 
	 * @return UI_OK if the callback was successfully added.
	 * Return UI_ERROR if unsuccessful.
	 */
	public int setup_callback(callback_processor callback, Object msg_param, int user_param)
	{
		// Registers a callback; msg_param and user_param are passed with it to native code.
		cc = sfwl_reg_callback(this, callback, msg_param, user_param);
		return(cc);
	}

	/**
	 *  This method removes the user callback processor.
	 *  @return UI_OK if the callback was successfully removed.
	 *  Return UI_ERROR if unsuccessful.
	 */
	public int remove_callback()
	{
		// Removing a callback leaves cb_handle untouched, so finalize still uses its own value.
		cc = sfwl_remove_callback(this);
		return(cc);
	}

	/**
	 *  Get information about the last image transfered using the xfer.
	 *  @param image_info jsfwl_image_info object for storage
	 *  @return UI_OK for success, otherwise UI_ERROR.
	 */
	public int get_image_info(jsfwl_image_info image_info)
	{
		// Native code fills the given object, which then holds the last transferred image's
		// details.
		cc = sfwl_get_image_info(this, image_info);
		return(cc);
	}

	/**
	 *  This method is used to transfer byte data to the SfwUI user interface.
	 *
	 * <p>The SfwUI user interface supports
	 * region-of-interest image data transfers. A rect object is used to define the
	 * region-of-interest dimensions. If this object is null the whole image will
	 * be transfered.
	 * <p>This method allows for basic graphic effects. The row and 
	 * column offset may be used to display the image at a different location
	 * without changing the image size. The units are in pixels.
	 *
	 * <p>All images are stored as the specified byte code type. If the SfwUI displays byte
	 * image data, this method must be used. If the SfwUI displays int image data, 
	 * the xfer_image_short or xfer_image_int method is used. 
	 *
	 * @param image_info jsfwl_image_info object for storage
	 * @param type_image Image type byte[code]. Gray Image=0, RGB=1.
	 * @param roi Rectangle object containing region of interest
	 * @param image_data The byte[code] array used to display an image on UI
	 * @param col_offset Display offset in units of pixel columns
	 * @param row_offset Display offset in units of pixel rows
	 *
	 * @return UI_OK Error Free transfer
	 * @return UI_ERROR Unknown Error
	 */
	public int xfer_image(jsfwl_image_info image_info, int type_image, byte[] image_data,
			rect roi, int col_offset, int row_offset)
	{
		// Byte data is for 8-bit images; a null roi sends the whole image and the offsets move it
		// by whole pixels.
		cc = sfwl_xfer_image(this, image_info, type_image,
			image_data, roi, col_offset, row_offset);
		return(cc);
	}
	
	/**
	 *  This method is used to transfer short int data to the SfwUI user interface.
	 *
	 * <p>The SfwUI user interface supports
	 * region-of-interest image data transfers. A rect object is used to define the
	 * region-of-interest dimensions. If this object is null the whole image will
	 * be transfered.
	 * <p>This method allows for basic graphic effects. The row and 
	 * column offset may be used to display the image at a different location
	 * without changing the image size. The units are in pixels.
	 * 
	 * <p>All images are stored as the specified byte type. If the SfwUI displays byte
	 * image data, the xfer_image method must be used. If the SfwUI displays int image data, 
	 * the xfer_image_short or xfer_image_int method is used. 
	 * This method is only used for 10 or 12 bit data (deep image).
	 *  
	 * @param image_info jsfwl_image_info object for storage
	 * @param type_image Image type short[code]. Gray Image=0, RGB=1.
	 * @param image_data The short[code] array used to display an image on UI
	 * @param roi Rectangle object containing region of interest
	 * @param col_offset Display offset in units of pixel columns
	 * @param row_offset Display offset in units of pixel rows
	 *
	 * @return UI_OK Error Free transfer
	 * @return UI_ERROR Unknown Error
	 */
	public int xfer_image_short(jsfwl_image_info image_info, int type_image, short[] image_data,
			rect roi, int col_offset, int row_offset)
	{
		// Short data is for 10 or 12 bit deep images, one element per component.
		cc = sfwl_xfer_image_short(this, image_info, type_image, image_data, roi,
				col_offset, row_offset);
		return(cc);
	}

	/**
	 * This method is used to transfer integer data to the SfwUI user interface.
	 *
	 * <p>The SfwUI user interface supports
	 * region-of-interest image data transfers. A rect object is used to define the
	 * region-of-interest dimensions. If this object is null the whole image will
	 * be transfered.
	 * <p>This method allows for basic graphic effects. The row and 
	 * column offset may be used to display the image at a different location
	 * without changing the image size. The units are in pixels.
	 * <p>All images are stored as the specified byte type. If the SfwUI displays byte
	 * or short image data, either the xfer_image or xfer_image_short method is used.  
	 * This method is only used for 24 bit RGB data (color image).
	 *
	 * @param image_info jsfwl_image_info object for storage
	 * @param type_image Image type int[code]. Gray Image=0, RGB=1.
	 * @param image_data The int[code] array used to display an image on UI
	 * @param roi Rectangle object containing region of interest
	 * @param col_offset Display offset in units of pixel columns
	 * @param row_offset Display offset in units of pixel rows
	 *
	 * @return UI_OK Error Free transfer
	 * @return UI_ERROR Unknown Error
	 */
	public int xfer_image_int(jsfwl_image_info image_info, int type_image, int[] image_data,
			rect roi, int col_offset, int row_offset)
	{
		// Int data is for 24 bit RGB, one packed pixel per element.
		cc = sfwl_xfer_image_int(this, image_info, type_image, image_data, roi,
				col_offset, row_offset);
		return(cc);
	}
}
