/*
 * Loads the "jsfwlive" native library and declares the native camera and UI entry points that
 * subclasses call, passing themselves as the first argument. It also defines the shared status and
 * image format codes. The static block loads the library when the class is initialized, before any
 * native method can run. Each instance holds a native handle and updates a class-wide instance
 * count.
 */
package selvilin.ui;

import selvilin.util.rect;

/* ****************************************************************************
 * 
 * JSfw Class 
 *
 * ***************************************************************************/
public class jsfwlive {

	/* Native Prototypes
	 ================================*/
	/************ JNI Procedure Prototypes for C Lib *****************/
	protected native int sfwl_get_version(jsfwl_version p);

	protected native int sfwl_open(jsfwl_ui p);

	protected native int sfwl_close(jsfwl_ui p);

	protected native int sfwl_enable_ui(jsfwl_ui p);

	protected native int sfwl_disable_ui(jsfwl_ui p);
	
	protected native int sfwl_ui_active(jsfwl_ui p);

	protected native int sfwl_send_cmd(jsfwl_ui p, int c1, int c2, int c3, int c4, int c5);

	protected native int sfwl_get_image_info(jsfwl_ui p, jsfwl_image_info imgp);

	protected native int sfwl_set_config(jsfwl_ui p, jsfwl_ui_config cfgp, int mode);

	protected native int sfwl_reg_callback(jsfwl_ui p, callback_processor cbp, Object userp, int user_param);

	protected native int sfwl_remove_callback(jsfwl_ui p);

	protected native int sfwl_xfer_image(jsfwl_ui p, jsfwl_image_info imgp, int fmt,
			byte[] buf, rect r, int col, int row);

	protected native int sfwl_xfer_image_short(jsfwl_ui p, jsfwl_image_info imgp, int fmt,
			short[] buf, rect r, int col, int row);

	protected native int sfwl_xfer_image_int(jsfwl_ui p, jsfwl_image_info imgp, int fmt,
			int[] buf, rect r, int col, int row);


	/* Frequent Consts
	 ================================*/
	/* Return Values */
	public static final int UI_OK 	=  0;	/* ok */
	/**
	 * Native calls return these codes; jsfwl_ui stores each result in its own cc and returns it.
	 */
	public static final int UI_ERROR 	= 	1;		/* error */

	/* Image Formats */
	public static final int gray_image = 0;		/* gray image 8-bit */
	/**
	 * Matches the type_image values the xfer methods document: gray is 0 and RGB is 1.
	 */
	public static final int rgb_image = 1;		/* color image is RGB ordered */
	public static final int gray_image_10 = 2;	/* Deep gray image 10-bit */
	public static final int gray_image_12 = 3;	/* Deep gray image 12-bit */

	/* Class Data
	 =========================================*/
	static int		load_count = 0;
	static int		instance_count = 0;
	/**
	 * Zero means nothing is open, so jsfwl_ui.finalize only closes when this is nonzero.
	 */
	protected long	handle;
	private int	cc;

	static {
		// If loading fails, an UnsatisfiedLinkError stops class initialization, and no native
		// method in this class can be called.
		System.loadLibrary("jsfwlive");
		load_count += 1;
	}
	
	jsfwlive() {
		synchronized (jsfwlive.class) {
			instance_count += 1;
		}
		handle = 0;
	}

	public void finalize()
	{
		synchronized (jsfwlive.class) {
			// The positive check keeps the count from going below zero; the class lock matches the
			// one used in the constructor.
			if(instance_count > 0) instance_count -= 1;
		}
		handle = 0;
	}
}
