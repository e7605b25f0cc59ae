package selvilin.sfw;

import selvilin.util.double_ref;
import selvilin.util.int_ref;
import selvilin.util.rect;

/*
 * Camera class.
 */

public class jsfw_camera extends jsfwlib {
	protected long handle;
	private long bus_reset_handle;
	private long device_removed_handle;
	private int type;
	private int index;
	private int_ref type_ref = new int_ref();
	private int_ref index_ref = new int_ref();
	private int revision;
	private int serial_no;
	private int capabilities;
	private int color_camera = 0;
	private int max_width = 0;
	private int max_height = 0;
	private int preview_width = 0;
	private int preview_height = 0;
	private int cc;
	private int_ref int_reference = new int_ref();
	private jsfw_interface ni;
	private jsfw_pool pool = null;
	private int pool_no_buffers;
	private int pool_index = 0;
	private int cur_index = 0;
	private Object owner = null;
	private boolean locked = false;

	/*
	 * Lock the camera for exclusive use.
	 * returns false if already locked.
	 */
	public synchronized boolean lock(Object obj) {
		// A second lock fails even when the same owner asks again, because the owner is not
		// checked.
		if (locked)
			return false;
		owner = obj;
		locked = true;
		return true;
	}

	/*
	 * Unlock the camera.
	 */
	public synchronized void unlock() {
		locked = false;
		owner = null;
		// yield gives threads waiting on lock a chance to run right after the release.
		Thread.yield();
	}
	/* 
	 * Return the camera owner.
	 * Returns null if unlocked.
	 */
	public synchronized Object get_owner() {
		if (locked)
			return owner;
		return null;
	}

	/*
	 * Constructor, requires a fw interface.
	 */
	public jsfw_camera(jsfw_interface ni) {	
		this.ni = ni;
		handle = 0;
	}

	/*
	 * Destructor, close camera if still open.
	 */
	public void finalize() {
		// A handle of 0 means closed, so the native close runs only once whether close or the
		// finalizer gets there first.
		if (handle != 0) {
			cc = sfw_close(ni, this);	
			handle = 0;
		}
		super.finalize();
	}

	/*
	 * Get fw interface
	 */
	public jsfw_interface get_fw_interface()
	{
		return ni;
	}

	/*
	 * Open a camera by type id and index.
	 */
	public synchronized int open(int type, int index) {
		cc = sfw_open(ni, type, index, this);
		if (cc == 0) {
			// init always returns true, so the result code is set to 1 only if init is changed to
			// report a failure.
			if(!init(type, index))
				cc = 1;
		}
		return cc;
	}

	/*
	 * Opens any available camera.
	 */
	public synchronized int open_any() {
		cc = sfw_open_any(ni, type_ref, index_ref, this);
		if (cc == 0) {
			// This path returns 1 directly, while open stores it in cc; the two open methods agree
			// only in what they return.
			if(!init(type_ref.value, index_ref.value))
				return 1;
		}
		return cc;
	}

	/*
	 * Init camera info.
	 */
	private boolean init(int type, int index) {
		this.type = type;
		this.index = index;
		/* read initial camera parameters */
		color_camera = 0;
		// Every info query falls back to a default when the native call fails. With the defaults,
		// the preview size is half the 1360x1024 maximum, 680x512.
		cc = get_info(SFW_CAMERA_CAPS, int_reference);
		if (cc == 0) {
			capabilities = int_reference.value;
			// Bit 0x100 of the capability flags marks a colour sensor; bits 1, 2 and 4 mark
			// support for 8, 10 and 12 bit depths.
			if ((capabilities & SFWC_COLOR_CAMERA) != 0) 
				color_camera = 1;
		}
		max_width = 1360;
		cc = get_info(SFW_CCD_WIDTH, int_reference);
		if (cc == 0) 
			max_width = int_reference.value;
		max_height = 1024;
		cc = get_info(SFW_CCD_HEIGHT, int_reference);
		if (cc == 0) 
			max_height= int_reference.value;
		preview_width = max_width / 2;
		cc = get_info(SFW_PREVIEW_WIDTH, int_reference);
		if (cc == 0) 
			preview_width = int_reference.value;
		preview_height = max_height / 2;
		cc = get_info(SFW_PREVIEW_HEIGHT, int_reference);
		if (cc == 0) 
			preview_height = int_reference.value;
		revision = 0;
		cc = get_info(SFW_CAMERA_REVISION, int_reference);
		if (cc == 0) 
			revision = int_reference.value;
		serial_no = 0;
		cc = get_info(SFW_SERIAL_NUMBER, int_reference);
		if (cc == 0)
			serial_no = int_reference.value;
		// The queries fall back to defaults, so the camera counts as open whatever they returned.
		cc = 0;
		return true;
	}

	/*
	 * Close camera.
	 */
	public synchronized int close() {
		cc = sfw_close(ni, this);
		handle = 0;
		return cc;
	}

	/*
	 * Get type id of camera. 
	 */
	public synchronized int get_type_id() {
		return type;
	}

	/*
	 * Get index of camera.
	 */
	public synchronized int get_index() {
		return index;
	}

	/*
	 * Get camera revision.
	 */
	public synchronized int get_revision() {
		return revision;
	}

	/*
	 * Get camera serial number.
	 */
	public synchronized int get_serial_no() {
		return serial_no;
	}

	/*
	 * Get camera capabilities flags.
	 */
	public synchronized int get_capabilty_flags() {
		return capabilities;
	}

	/* 
	 * Camera has a grayscale sensor.
	 */
	public synchronized boolean is_grayscale_camera() {
		if (color_camera != 0) 
			return false;
		return true;
	}

	public synchronized int  get_max_width() {
		return max_width;
	}

	public synchronized int get_max_height() {
		return max_height;
	}

	public synchronized int  get_preview_width() {
		return preview_width;
	}

	public synchronized int get_preview_height() {
		return preview_height;
	}

	/* 
	 * Camera has a colour sensor.
	 */
	public synchronized boolean is_color_camera() {
		if (color_camera != 0) 
			return true;
		return false;
	}

	/* 
	 * Camera will return a grayscale image.
	 */
	public synchronized boolean support_grayscale_image() {
		if (color_camera != 0) 
			return false;
		return true;
	}

	/* 
	 * Camera will return a colour image.
	 */
	public synchronized boolean support_color_image() {
		if (color_camera != 0) 
			return true;
		return false;
	}

	/*
	 * Camera supports 8-bit pixels
	 */
	public synchronized boolean support_8_bit_depth() {
		if ((capabilities & SFWC_BIT_DEPTH_8) != 0)
			return true;
		return false;
	}

	/*
	 * Camera supports 10-bit pixels
	 */
	public synchronized boolean support_10_bit_depth() {
		if ((capabilities & SFWC_BIT_DEPTH_10) != 0)
			return true;
		return false;
	}

	/*
	 * Camera supports 12-bit pixels
	 */
	public synchronized boolean support_12_bit_depth() {
		if ((capabilities & SFWC_BIT_DEPTH_12) != 0)
			return true;
		return false;
	}

	/*
	 * Capture a frame from the current camera parameters.
	 * Polls until the capture is no longer pending.
	 */
	public synchronized int capture_frame(jsfw_frame frame) {
		if ((cc = start_frame(frame)) != 0)
			return cc;
		// SFW_FRAME_WAIT is treated as "still pending", and the loop busy-polls while it holds this
		// object's lock, so other synchronized calls on this camera wait until it finishes.
		do {
			cc = check_for_complete();
		} while (cc == SFW_FRAME_WAIT);
		if (cc != 0)
			return cc;
		frame.refresh();
		return 0;
	}

	/*
	 * Start first frame for continuous capture. 
	 */
	public synchronized int start_first_frame(int pool_index) {
		// The pool must already have been set by assign_buffers, otherwise this throws a
		// NullPointerException. An index out of range wraps to buffer 0, but a negative index is
		// passed through unchanged.
		pool_no_buffers = pool.get_no_buffers();
		this.pool_index = pool_index;
		if (this.pool_index >= pool_no_buffers)
			this.pool_index = 0;
		cur_index = this.pool_index;
		cc = start_frame_index(this.pool_index);
		if (cc != 0)
			return cc;
		return 0;
	}

	/*
	 * Capture first frame for continuous capture. 
	 */
	public synchronized int capture_frist_frame(int pool_index) {
		pool_no_buffers = pool.get_no_buffers();
		this.pool_index = pool_index;
		if (this.pool_index >= pool_no_buffers)
			this.pool_index = 0;
		cur_index = this.pool_index;
		cc = start_frame_index(this.pool_index);
		if (cc != 0)
			return cc;
		// A flag of 1 asks the library to start the next capture once this one completes, so a
		// continuous sequence keeps running.
		do {
			cc = check_start_next(1);
		} while (cc == SFW_FRAME_WAIT);
		if (cc != 0)
			return cc;
		// cur_index names the buffer that just finished and pool_index moves on to the one now
		// being filled, wrapping round. With 3 buffers it goes 0, 1, 2, 0.
		cur_index = this.pool_index;
		this.pool_index++;
		if (this.pool_index >= pool_no_buffers)
			this.pool_index = 0;
		pool.get_frame(cur_index).refresh();
		return 0;
	}

	/*
	 * Capture next frame in a continuous capture sequence.
	 * It is the applications responsibility to process the frame before
	 * trying the next one.
	 */
	public synchronized int capture_next_frame() {
		do {
			cc = check_start_next(1);
		} while (cc == SFW_FRAME_WAIT);
		if (cc != 0)
			return cc;
		// The frame at cur_index stays valid only until the ring wraps back to it, so it has to be
		// processed before it is reused.
		cur_index = pool_index;
		pool_index++;
		if (pool_index >= pool_no_buffers)
			pool_index = 0;
		pool.get_frame(cur_index).refresh();
		return 0;
	}

	/*
	 * Capture last frame in a continuous capture sequence.
	 */
	public synchronized int capture_last_frame() {
		do {
			// A flag of 0 completes the last frame without starting another one.
			cc = check_start_next(0);
		} while (cc == SFW_FRAME_WAIT);
		if (cc != 0)
			return cc;
		cur_index = pool_index;
		pool_index++;
		if (pool_index >= pool_no_buffers)
			pool_index = 0;
		pool.get_frame(cur_index).refresh();
		return 0;
	}

	/*
	 * Get current capture index.
	 */
	public synchronized int get_capture_index() {
		return cur_index;
	}

	/*
	 * Get current capture frame.
	 */
	public synchronized jsfw_frame get_capture_frame() {
		// Valid only after a pool has been assigned; after release_buffers this throws a
		// NullPointerException.
		return pool.get_frame(cur_index);
	}

	/*
	 *  Get camera info.
	 */
	public synchronized int get_info(int info_id, int_ref value) {
		cc = sfw_get_info(this, info_id, value);
		return cc;
	}

	/*
	 *  Get camera parameter.
	 */
	public synchronized int get_param(int param_id, int_ref value) {
		cc = sfw_get_param(this, param_id, value);
		return cc;
	}

	/*
	 *  Get camera parameter minimum value.
	 */
	public synchronized int get_param_min(int param_id, int_ref value) {
		cc = sfw_get_param_min(this, param_id, value);
		return cc;
	}

	/*
	 *  Get camera parameter maximum value.
	 */
	public synchronized int get_param_max(int param_id, int_ref value) {
		cc = sfw_get_param_max(this, param_id, value);
		return cc;
	}

	/*
	 *  Get camera parameter default value.
	 */
	public synchronized int get_param_default(int param_id, int_ref value) {
		cc = sfw_get_param_default(this, param_id, value);
		return cc;
	}

	/*
	 *  Set camera parameter.
	 */
	public synchronized int set_param(int param_id, int value) {
		cc = sfw_set_param(this, param_id, value);
		return cc;
	}

	/*
	 *  Get camera floating point parameter.
	 */
	public synchronized int get_fparam(int param_id, double_ref value) {
		cc = sfw_get_fparam(this, param_id, value);
		return cc;
	}

	/*
	 *  Get camera floating point parameter minimum value.
	 */
	public synchronized int get_fparam_min(int param_id, double_ref value) {
		cc = sfw_get_fparam_min(this, param_id, value);
		return cc;
	}

	/*
	 *  Get camera floating point parameter maximum value.
	 */
	public synchronized int get_fparam_max(int param_id, double_ref value) {
		cc = sfw_get_fparam_max(this, param_id, value);
		return cc;
	}

	/*
	 *  Get camera floating point parameter default value.
	 */
	public synchronized int get_fparam_default(int param_id, double_ref value) {
		cc = sfw_get_fparam_default(this, param_id, value);
		return cc;
	}

	/*
	 *  Set camera floating point parameter.
	 */
	public synchronized int set_fparam(int param_id, double value) {
		cc = sfw_set_fparam(this, param_id, value);
		return cc;
	}

	/*
	 *  Get camera statistics.
	 */
	public synchronized int get_stat(int stat_id, int_ref value) {
		cc = sfw_get_stat(this, stat_id, value);
		return cc;
	}

	/*
	 *  Reset camera statistics.
	 */
	public synchronized int reset_stat(int stat_id) {
		cc = sfw_reset_stat(this, stat_id);
		return cc;
	}

	/*
	 * Set up camera using predefined set-up modes.
	 * Use the get_param(...)/set_param(...) methods for 
	 * fine-tuned parameter control.
	 */
	public synchronized int setup_camera(int setup_mode) {
		cc = sfw_setup_camera(this, setup_mode);
		return cc;
	}

	/*
	 * Assign a pool of user buffers to the camera.
	 * The pool is kept only if the assignment succeeds.
	 */
	public synchronized  int assign_buffers(jsfw_pool pool) {
		cc = sfw_assign_buffers(this, pool, pool.get_no_buffers());
		// On failure any previously assigned pool stays in place.
		if (cc == 0)
			this.pool = pool;
		return cc;
	}

	/*
	 * Release buffers allocated by assign_buffers method.
	 */
	public synchronized int release_buffers() {
		// The pool reference is cleared before the native release, so it is dropped even if the
		// release fails.
		pool = null;
		cc = sfw_release_buffers(this);
		return cc;
	}

	/*
	 * Start a frame capture operation.
	 * frame_index is the index of one of the assigned buffers.
	 */
	public synchronized int start_frame_index(int frame_index) {
		cc = sfw_start_frame_index(this, frame_index);
		return cc;
	}

	/*
	 * Start a frame capture operation into the given frame.
	 */
	public synchronized int start_frame(jsfw_frame frame) {
		cc = sfw_start_frame(this, frame);
		return cc;
	}

	/*
	 * Check for frame capture complete.
	 */
	public synchronized int check_for_complete() {
		cc = sfw_check_for_complete(this);
		return cc;
	}

	/*
	 * Check the current frame capture operation has completed
	 * and start the next one.
	 */
	public synchronized int check_start_next(int flags) {
		cc = sfw_check_start_next(this, flags);
		return cc;
	}

	/*
	 * Abort the current frame capture operation.
	 */
	public synchronized int abort_frame() {
		cc = sfw_abort_frame(this);
		return cc;
	}

	/* 
	 * Return native byte order.
	 */
	public int native_byte_order()
	{
		return jsfwlib.sfw_native_byte_order();
	}

	/*
	 * Copy frame data to a byte buffer.
	 */
	public synchronized int copy_frame(jsfw_frame frame, int format, byte[] buffer, rect roi, int rowbytes) {
		cc = sfw_copy_frame(this, frame, format, buffer, roi, rowbytes);
		return cc;
	}

	/*
	 * Copy frame data to a short buffer. 
	 */
	public synchronized int copy_frame(jsfw_frame frame, int format, short[] buffer, rect roi, int rowbytes) {
		cc = sfw_copy_frame_short(this, frame, format, buffer, roi, rowbytes);
		return cc;
	}

	/*
	 * Copy frame data to an int buffer.
	 */
	public synchronized int copy_frame(jsfw_frame frame, int format, int[] buffer, rect roi, int rowbytes) {
		cc = sfw_copy_frame_int(this, frame, format, buffer, roi, rowbytes);
		return cc;
	}

	/*
	 * Calculate red-blue balance over a region of interest.
	 */
	public synchronized int awb_roi_index(int index, jsfw_awb_cb callback, Object data, int display_data, rect roi) {
		cc = sfw_awb_roi_index(this, index, callback, data, display_data, roi);
		return cc;
	}

	/*
	 * Calculate red-blue balance over a region of interest.
	 */
	public synchronized int awb_roi(jsfw_frame frame, jsfw_awb_cb callback, Object data, int display_data, rect roi) {
		cc = sfw_awb_roi(this, frame, callback, data, display_data, roi);
		return cc;
	}

	/*
	 * Calculate gain using the sfw camera library.
	 */
	public synchronized int auto_gain_index(int index, jsfw_auto_gain_cb callback, Object data, int display_data, int target, int tol) {
		cc = sfw_auto_gain_index(this, index, callback, data, display_data, target, tol);
		return cc;
	}

	/*
	 * Calculate gain using the sfw camera library.
	 */
	public synchronized int auto_gain(jsfw_frame frame, jsfw_auto_gain_cb callback, Object data, int display_data, int target, int tol) {
		cc = sfw_auto_gain(this, frame, callback, data, display_data, target, tol);
		return cc;
	}

	/*
	 * Calculate shutter time using the sfw camera library.
	 */
	public synchronized int auto_exp_index(int index, jsfw_auto_exp_cb callback, Object data, int display_data, int target, int tol) {
		cc = sfw_auto_exp_index(this, index, callback, data, display_data, target, tol);
		return cc;
	}

	/*
	 * Calculate shutter time using the sfw camera library.
	 */
	public synchronized int auto_exp(jsfw_frame frame, jsfw_auto_exp_cb callback, Object data, int display_data, int target, int tol) {
		cc = sfw_auto_exp(this, frame, callback, data, display_data, target, tol);
		return cc;
	}
	/*
	 * Calculate gain and shutter times using the sfw camera library.
	 */
	public synchronized int auto_exp_index_ex(int index, jsfw_auto_exp_cb callback, Object data, int display_data, int target, int tol,
			int min_gain, int max_gain) {
		cc = sfw_auto_exp_index_ex(this, index, callback, data, display_data, target, tol, min_gain, max_gain);
		return cc;
	}

	/*
	 * Calculate gain and shutter times  using the sfw camera library.
	 */
	public synchronized int auto_exp_ex(jsfw_frame frame, jsfw_auto_exp_cb callback, Object data, int display_data, int target, int tol,
			int min_gain, int max_gain) {
		cc = sfw_auto_exp_ex(this, frame, callback, data, display_data, target, tol, min_gain, max_gain);
		return cc;
	}

	/*
	 * Register a bus reset callback function.
	 */
	public synchronized int register_bus_reset_callback(jsfw_bus_reset callback, Object data, int timeout) {
		cc = sfw_register_bus_reset_callback(this, callback, data, timeout);
		return cc;
	}

	/*
	 * Register a device removed callback function.
	 */
	public synchronized int register_dev_removed_callback(jsfw_dev_removed callback, Object data, int timeout) {
		cc = sfw_register_dev_removed_callback(this, callback, data, timeout);
		return cc;
	}

	/*
	 * Remove a bus reset callback function.
	 */
	public synchronized int remove_bus_reset_callback() {
		cc = sfw_remove_bus_reset_callback(this);
		return cc;
	}

	/*
	 * Remove a device removed callback function.
	 */
	public synchronized int remove_dev_removed_callback() {
		cc = sfw_remove_dev_removed_callback(this);
		return cc;
	}

	/*
	 * Get application configuration for this camera.
	 */
	public synchronized int get_app_config(cam_config config, int app, int cam_id) {
		// The serial number read at open time selects the per-camera configuration; it is 0 if
		// that query failed.
		cc = sfw_get_app_config(this, config, app, cam_id, serial_no);
		return cc;
	}
}
