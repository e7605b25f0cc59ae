/*
 * Declares the Java side of a native camera library: groups of int constants (status codes, model
 * ids, selectors for info, parameters, copy formats, frame rates, LUTs and statistics) and
 * protected native methods that take them. The static initializer loads the native library when
 * the class is first initialized, so every native is bound before any instance or static call can
 * reach it. Instances do nothing but count themselves in a shared static counter, raised in the
 * constructor and lowered in finalize, both under the class lock. Each method declares an int
 * result; where a call must yield a further value it takes an int_ref or double_ref holder, since
 * Java passes primitives by value.
 */
package selvilin.sfw;

import selvilin.util.double_ref;
import selvilin.util.int_ref;
import selvilin.util.rect;

public class jsfwlib
{
    private int cc;

    /**
     * Status values run from 0 through 0x13 with no gap, and only SFW_OK is zero.
     */
    public static final int SFW_OK = 0x0000;
    public static final int SFW_ERROR = 0x0001;
    public static final int SFW_BAD_VERSION = 0x0002;
    public static final int SFW_DEVICE_NOT_FOUND = 0x0003;
    public static final int SFW_FW_BUSY = 0x0004;
    public static final int SFW_OUT_OF_MEMORY = 0x0005;
    public static final int SFW_ILLGEAL_REQUEST = 0x0006;
    public static final int SFW_NOT_SUPPORTED = 0x0007;
    public static final int SFW_ABORT_REQUESTED = 0x0008;
    public static final int SFW_NO_DRIVER_SUPPORT = 0x0009;
    public static final int SFW_INVALID_FRAME = 0x000A;
    public static final int SFW_FRAME_INCOMPATIBLE = 0x000B;
    public static final int SFW_UNSUPPORTED_OS = 0x000C;
    public static final int SFW_FRAME_TIMEOUT = 0x000D;
    public static final int SFW_FRAME_WAIT = 0x000E;
    public static final int SFW_INVALID_PARAMETER = 0x000F;
    public static final int SFW_BUFFER_OVERFLOW = 0x0010;

    /**
     * These three continue the status numbering at 0x11, right after SFW_BUFFER_OVERFLOW at 0x10.
     */
    public static final int SFW_AWB_SATURATED = 0x0011;
    public static final int SFW_RETRY_LIMIT_EXCEEDED = 0x0012;
    public static final int SFW_IMAGE_TOO_DARK = 0x0013;

    /**
     * Model ids run from 1 through 0x12, with the M and C names of each model on consecutive
     * values: SFW_CFW1310M is 1 and SFW_CFW1310C is 2. These numbers overlap the status codes, so
     * a bare value can't tell the two groups apart.
     */
    public static final int SFW_CFW1310M =	0x0001;
    public static final int SFW_CFW1310C =	0x0002;
    public static final int SFW_CFW1612M =	0x0003;
    public static final int SFW_CFW1612C =	0x0004;
    public static final int SFW_CFW1312M =	0x0005;
    public static final int SFW_CFW1312C =	0x0006;
    public static final int SFW_CFW1308M =	0x0007;
    public static final int SFW_CFW1308C =	0x0008;
    public static final int SFW_CFW1610M =	0x0009;
    public static final int SFW_CFW1610C =	0x000a;
    public static final int SFW_CFW1608M =	0x000b;
    public static final int SFW_CFW1608C =	0x000c;
    public static final int SFW_CFW1008M =	0x000d;
    public static final int SFW_CFW1008C =	0x000e;
    public static final int SFW_CFW1010M =	0x000f;
    public static final int SFW_CFW1010C =	0x0010;
    public static final int SFW_CFW1012M =	0x0011;
    public static final int SFW_CFW1012C =	0x0012;


    /**
     * Each CAM_ id is its SFW_ counterpart with bit 0x8000 set: SFW_CFW1612C is 0x0004 and
     * CAM_CFW1612C is 0x8004, and value & 0x7FFF maps back.
     */
    public static final int CAM_CFW1310M =	0x8001;
    public static final int CAM_CFW1310C =	0x8002;
    public static final int CAM_CFW1612M =	0x8003;
    public static final int CAM_CFW1612C =	0x8004;
    public static final int CAM_CFW1312M =	0x8005;
    public static final int CAM_CFW1312C =	0x8006;
    public static final int CAM_CFW1308M =	0x8007;
    public static final int CAM_CFW1308C =	0x8008;
    public static final int CAM_CFW1610M =	0x8009;
    public static final int CAM_CFW1610C =	0x800A;
    public static final int CAM_CFW1608M =	0x800B;
    public static final int CAM_CFW1608C =	0x800C;
    public static final int CAM_CFW1008M =	0x800D;
    public static final int CAM_CFW1008C =	0x800E;
    public static final int CAM_CFW1010M =	0x800F;
    public static final int CAM_CFW1010C =	0x8010;
    public static final int CAM_CFW1012M =	0x8011;
    public static final int CAM_CFW1012C =	0x8012;


    /**
     * The FWID_ ids repeat the SFW_ ids value for value, e.g. FWID_CFW1008M and SFW_CFW1008M are
     * both 0x000D.
     */
    public static final int FWID_CFW1310M =	0x0001;
    public static final int FWID_CFW1310C =	0x0002;
    public static final int FWID_CFW1612M =	0x0003;
    public static final int FWID_CFW1612C =	0x0004;
    public static final int FWID_CFW1312M =	0x0005;
    public static final int FWID_CFW1312C =	0x0006;
    public static final int FWID_CFW1308M =	0x0007;
    public static final int FWID_CFW1308C =	0x0008;
    public static final int FWID_CFW1610M =	0x0009;
    public static final int FWID_CFW1610C =	0x000a;
    public static final int FWID_CFW1608M =	0x000b;
    public static final int FWID_CFW1608C =	0x000c;
    public static final int FWID_CFW1008M =	0x000d;
    public static final int FWID_CFW1008C =	0x000e;
    public static final int FWID_CFW1010M =	0x000f;
    public static final int FWID_CFW1010C =	0x0010;
    public static final int FWID_CFW1012M =	0x0011;
    public static final int FWID_CFW1012C =	0x0012;


    /**
     * Likewise the FWID_CAM_ ids repeat the CAM_ values one for one.
     */
    public static final int FWID_CAM_CFW1310M =	0x8001;
    public static final int FWID_CAM_CFW1310C =	0x8002;
    public static final int FWID_CAM_CFW1612M =	0x8003;
    public static final int FWID_CAM_CFW1612C =	0x8004;
    public static final int FWID_CAM_CFW1312M =	0x8005;
    public static final int FWID_CAM_CFW1312C =	0x8006;
    public static final int FWID_CAM_CFW1308M =	0x8007;
    public static final int FWID_CAM_CFW1308C =	0x8008;
    public static final int FWID_CAM_CFW1610M =	0x8009;
    public static final int FWID_CAM_CFW1610C =	0x800A;
    public static final int FWID_CAM_CFW1608M =	0x800B;
    public static final int FWID_CAM_CFW1608C =	0x800C;
    public static final int FWID_CAM_CFW1008M =	0x800D;
    public static final int FWID_CAM_CFW1008C =	0x800E;
    public static final int FWID_CAM_CFW1010M =	0x800F;
    public static final int FWID_CAM_CFW1010C =	0x8010;
    public static final int FWID_CAM_CFW1012M =	0x8011;
    public static final int FWID_CAM_CFW1012C =	0x8012;


    /**
     * These two differ by the same 0x8000 bit that separates the CAM_ ids from the plain ones:
     * 0x11FF | 0x8000 = 0x91FF.
     */
    public static final int FWID_MFG =		0x11FF;
    public static final int FWID_CAM =		0x91FF;


    /**
     * Numbered 0 through 0x0B; the parameter selectors further down also start at 0, so a value
     * has meaning only together with the call it is passed to.
     */
    public static final int SFW_CAMERA_TYPE			= 0x0000;
    public static final int SFW_CAMERA_REVISION		= 0x0001;
    public static final int SFW_SERIAL_NUMBER		= 0x0002;
    public static final int SFW_CCD				= 0x0003;
    public static final int SFW_CCD_TYPE			= 0x0004;
    public static final int SFW_CCD_WIDTH			= 0x0005;
    public static final int SFW_CCD_HEIGHT		= 0x0006;
    public static final int SFW_CCD_DEPTH			= 0x0007;
    public static final int SFW_PREVIEW_WIDTH		= 0x0008;
    public static final int SFW_PREVIEW_HEIGHT		= 0x0009;
    public static final int SFW_CAMERA_QL_REVISION	= 0x000a;
    public static final int SFW_CAMERA_CAPS		= 0x000b;

    /**
     * Each flag is a distinct power of two, so they can be ORed: 8-bit plus 12-bit gives 0x0005.
     */
    public static final int SFWC_BIT_DEPTH_8		= 0x0001;
    public static final int SFWC_BIT_DEPTH_10		= 0x0002;
    public static final int SFWC_BIT_DEPTH_12		= 0x0004;

    /**
     * The gray codes use the same bits as the SFWC_BIT_DEPTH_ flags: SFWC_GRAY12_IMAGE and
     * SFWC_BIT_DEPTH_12 are both 0x0004.
     */
    public static final int SFWC_GRAY8_IMAGE		= 0x0001;
    public static final int SFWC_GRAY10_IMAGE		= 0x0002;
    public static final int SFWC_GRAY12_IMAGE		= 0x0004;
    /**
     * Each color code is its gray code ORed with SFWC_COLOR_CAMERA: 0x0100 | 0x0002 = 0x0102, so
     * value & 0x0100 separates color from gray.
     */
    public static final int SFWC_COLOR8_IMAGE		= 0x0101;
    public static final int SFWC_COLOR10_IMAGE		= 0x0102;
    public static final int SFWC_COLOR12_IMAGE		= 0x0104;

    /**
     * These bits all sit above 0x00FF, clear of the depth flags; 0x0100 is the same bit found
     * inside the color image codes.
     */
    public static final int SFWC_COLOR_CAMERA		= 0x0100;
    public static final int SFWC_28MHZ_READOUT		= 0x1000;
    public static final int SFWC_PREVIEW_MODE		= 0x2000;
    public static final int SFWC_BIN_MODE		= 0x4000;
    public static final int SFWC_TEST_PATTERN		= 0x8000;


    /**
     * Consecutive from 0 through 0x17. SFW_TEST_PATTERN, SFW_PREVIEW_MODE and SFW_BIN_MODE share
     * names with SFWC_ capability bits but hold other values (0x0009 against 0x8000 for the test
     * pattern), so the two groups must not be mixed.
     */
    public static final int SFW_GAIN			= 0x0000;
    public static final int SFW_RED_GAIN		= 0x0001;
    public static final int SFW_GREEN_GAIN		= 0x0002;
    public static final int SFW_BLUE_GAIN		= 0x0003;
    public static final int SFW_EXPOSURE		= 0x0004;
    public static final int SFW_BLACK_LEVEL		= 0x0005;
    public static final int SFW_SPEED			= 0x0006;
    public static final int SFW_IMAGE_FORMAT		= 0x0007;
    public static final int SFW_INTERPOLATION		= 0x0008;
    public static final int SFW_TEST_PATTERN	= 0x0009;
    public static final int SFW_INVERT			= 0x000a;
    public static final int SFW_BYTE_ORDER		= 0x000b;
    public static final int SFW_PREVIEW_MODE	= 0x000c;
    public static final int SFW_TIMEOUT			= 0x000d;
    public static final int SFW_PACKET_SIZE		= 0x000e;
    public static final int SFW_RED_BOOST		= 0x000f;
    public static final int SFW_BLUE_BOOST		= 0x0010;
    public static final int SFW_LUT_MODE		= 0x0011;
    public static final int SFW_BIN_MODE		= 0x0012;
    public static final int SFW_INTERPOLATION_MODE	= 0x0013;
    public static final int SFW_GAMMA_MODE		= 0x0014;
    public static final int SFW_CONTRAST_MODE	= 0x0015;
    public static final int SFW_CONTRAST		= 0x0016;
    public static final int SFW_GAMMA			= 0x0017;

    /**
     * Output formats for copy_frame.
     */
    public static final int SFWF_RAW8			= 0x0000;
    public static final int SFWF_RAW16			= 0x0001;
    public static final int SFWF_GRAY8			= 0x0002;
    public static final int SFWF_GRAY16			= 0x0003;
    public static final int SFWF_RGB24			= 0x0004;
    public static final int SFWF_RGB48			= 0x0005;
    public static final int SFWF_BGR24			= 0x0006;
    public static final int SFWF_RGB32			= 0x0007;
    public static final int SFWF_BGR32			= 0x0008;
    /**
     * The _12 forms are codes of their own; sfw_image picks SFWF_GRAY16_12 over SFWF_GRAY16 when
     * its bit depth is 12.
     */
    public static final int SFWF_RAW16_12		= 0x0009;
    public static final int SFWF_GRAY16_12		= 0x000A;
    public static final int SFWF_RGB48_12		= 0x000B;
    /**
     * One past the last format (0x0B), so it serves as a count or an exclusive upper bound for the
     * formats above.
     */
    public static final int SFWF_MAX			= 0x000C;





    /**
     * Four rates numbered 0 through 3; SFW_FR_MAX is their count, 4, and SFW_FR_MAX_14MHZ names
     * that same value.
     */
    public static final int SFW_FR_7_5			= 0x0000;
    public static final int SFW_FR_3_75			= 0x0001;
    public static final int SFW_FR_1_875		= 0x0002;
    public static final int SFW_FR_0_9375		= 0x0003;
    public static final int SFW_FR_MAX			= 0x0004;
    public static final int SFW_FR_MAX_14MHZ		= SFW_FR_MAX;


    /**
     * A second numbering that restarts at 0 and adds SFW_FR_28MHZ at 4, so SFW_FR_MAX_28MHZ and
     * SFW_FRAME_RATES are both 5; values 0 through 3 coincide with the rates above.
     */
    public static final int SFW_FR_14MHZ		= 0x0000;
    public static final int SFW_FR_7MHZ			= 0x0001;
    public static final int SFW_FR_3_5MHZ		= 0x0002;
    public static final int SFW_FR_1_75MHZ		= 0x0003;
    public static final int SFW_FR_28MHZ		= 0x0004;
    public static final int SFW_FR_MAX_28MHZ		= 0x0005;
    public static final int SFW_FRAME_RATES		= SFW_FR_MAX_28MHZ;


    public static final int SFW_SOFT_PROCESS		= 0x0000;
    public static final int SFW_HARD_PROCESS		= 0x0001;

    /**
     * SFW_INTERPOLATION_OPTS holds the count, 2, of the two options that follow, 0 and 1.
     */
    public static final int SFW_INTERPOLATION_OPTS	= 0x0002;
    public static final int SFW_BILINEAR		= 0x0000;
    public static final int SFW_NEAREST_NEIGHBOR	= 0x0001;

    /**
     * SFW_INTERPOLATION_MODES is likewise 2. The enable values are bit masks: SFW_LUT_ENABLE_ALL
     * 0x7 is RED 0x1 | GREEN 0x2 | BLUE 0x4, and GRAY shares RED's bit.
     */
    public static final int SFW_INTERPOLATION_MODES	= 0x0002;
    public static final int SFW_LUT_DISABLE_ALL	= 0x0000;
    public static final int SFW_LUT_ENABLE_GRAY	= 0x0001;
    public static final int SFW_LUT_ENABLE_RED	= 0x0001;
    public static final int SFW_LUT_ENABLE_GREEN	= 0x0002;
    public static final int SFW_LUT_ENABLE_BLUE	= 0x0004;
    public static final int SFW_LUT_ENABLE_ALL	= 0x0007;

    /**
     * These are indices, not masks, and each enable mask above equals 1 << index: BLUE_LUT 2 gives
     * 0x4. GRAY and RED share index 0.
     */
    public static final int SFW_GRAY_LUT		= 0x0000;
    public static final int SFW_RED_LUT		= 0x0000;
    public static final int SFW_GREEN_LUT		= 0x0001;
    public static final int SFW_BLUE_LUT		= 0x0002;

    /**
     * Statistic selectors numbered 0 through 4.
     */
    public static final int SFW_PACKETS_TRANSFERRED	= 0x0000;
    public static final int SFW_PACKETS_RETRIED	= 0x0001;
    public static final int SFW_FRAMES_TRANSFERRED	= 0x0002;
    public static final int SFW_FRAMES_FAILED		= 0x0003;
    public static final int SFW_BUS_RESET_CNT		= 0x0004;

    /**
     * Application ids for sfw_get_app_config, the same values as cam_config's LIVE_JAVA, VISI and
     * TWAIN.
     */
    public static final int SFW_JAVA			= 0x0000;
    public static final int SFW_VISI			= 0x0001;
    public static final int SFW_TWAIN			= 0x0002;

    /**
     * Static counters shared by every instance. Instances update them under the class lock.
     */
    static int instance_count = 0;
    /**
     * load_count is raised only by the static initializer, which runs once per class loader, so
     * after a successful load it is 1.
     */
    static int load_count = 0;
    /**
     * loadLibrary maps "jsfwlib" to a platform file name such as libjsfwlib.so and searches
     * java.library.path; on failure UnsatisfiedLinkError leaves the initializer before load_count
     * is raised, and the class stays unusable.
     */
    static
	{
	    // load the native camera library
	    System.loadLibrary("jsfwlib");
	    load_count++;
	}

    /**
     * Protected, so these are callable from this package or from subclasses; each one needs an
     * instance, except sfw_native_byte_order.
     */
    protected native int sfw_get_version(jsfw_version v);
    protected native int sfw_open_interface(jsfw_interface i);
    protected native int sfw_close_interface(jsfw_interface i);
    protected native int sfw_list(jsfw_interface i, jsfw_list l);
    protected native int sfw_get_camera_desc(jsfw_interface i, int id, int instance, jsfw_camera_desc cd);
    /**
     * Takes type and index by value, unlike sfw_open_any below, which takes holders.
     */
    protected native int sfw_open(jsfw_interface i, int type, int index, jsfw_camera cam);
    /**
     * Takes the type and index as holders, so the native side can fill in the values it chose.
     */
    protected native int sfw_open_any(jsfw_interface i, int_ref type, int_ref index, jsfw_camera cam);
    protected native int sfw_close(jsfw_interface i, jsfw_camera cam);

    /**
     * From here on the first argument is a jsfw_camera rather than the interface.
     */
    protected native int sfw_camera_desc(jsfw_camera cam, jsfw_camera_desc cd);
    protected native int sfw_setup_camera(jsfw_camera cam, int setup_mode);
    protected native int sfw_assign_buffers(jsfw_camera cam, jsfw_pool p, int num);
    protected native int sfw_release_buffers(jsfw_camera cam);

    /**
     * The start, awb, auto-gain and auto-exposure calls come in pairs: an _index form that names a
     * buffer by int position, and a form that takes a jsfw_frame.
     */
    protected native int sfw_start_frame_index(jsfw_camera cam, int index);
    protected native int sfw_start_frame(jsfw_camera cam, jsfw_frame frame);

    protected native int sfw_check_for_complete(jsfw_camera cam);
    protected native int sfw_check_start_next(jsfw_camera cam, int flags);
    protected native int sfw_abort_frame(jsfw_camera cam);
    /**
     * The three variants differ only in the element type of the destination array, matching
     * sfw_image's byte, short and int buffers. sfw_image passes rowbytes as a byte count with
     * each, e.g. 2560 for a 640-pixel rgb row.
     */
    protected native int sfw_copy_frame(jsfw_camera cam, jsfw_frame frame, int format, byte[] buffer, rect clip, int rowbytes);
    protected native int sfw_copy_frame_short(jsfw_camera cam, jsfw_frame frame, int format, short[] buffer, rect clip, int rowbytes);
    protected native int sfw_copy_frame_int(jsfw_camera cam, jsfw_frame frame, int format, int[] buffer, rect clip, int rowbytes);

    /**
     * The holder is the only way these calls can yield a value besides their int result.
     */
    protected native int sfw_get_info(jsfw_camera cam, int id, int_ref data);
    protected native int sfw_get_param(jsfw_camera cam, int id, int_ref data);
    protected native int sfw_get_param_min(jsfw_camera cam, int id, int_ref data);
    protected native int sfw_get_param_max(jsfw_camera cam, int id, int_ref data);
    protected native int sfw_get_param_default(jsfw_camera cam, int id, int_ref data);
    protected native int sfw_set_param(jsfw_camera cam, int id, int value);
    /**
     * Double counterparts of the four getters and the setter above, using double_ref in the same
     * way.
     */
    protected native int sfw_get_fparam(jsfw_camera cam, int id, double_ref data);
    protected native int sfw_get_fparam_min(jsfw_camera cam, int id, double_ref data);
    protected native int sfw_get_fparam_max(jsfw_camera cam, int id, double_ref data);
    protected native int sfw_get_fparam_default(jsfw_camera cam, int id, double_ref data);
    protected native int sfw_set_fparam(jsfw_camera cam, int id, double value);
    protected native int sfw_get_stat(jsfw_camera cam, int id, int_ref value);
    protected native int sfw_reset_stat(jsfw_camera cam, int id);
    /**
     * Both LUT calls take the table as a byte array plus an index such as SFW_GREEN_LUT.
     */
    protected native int sfw_load_lut(jsfw_camera cam, byte[] lut, int id);
    protected native int sfw_get_lut(jsfw_camera cam, byte[] lut, int id);
    protected native int sfw_awb_roi_index(jsfw_camera cam, int index, jsfw_awb_cb cb,
					   Object calldata, int display_data, rect clip);
    protected native int sfw_awb_roi(jsfw_camera cam, jsfw_frame frame, jsfw_awb_cb cb,
				     Object calldata, int display_data, rect clip);
    protected native int sfw_auto_gain_index(jsfw_camera cam, int index, jsfw_auto_gain_cb cb,
					     Object calldata, int display_data, int target, int tol);
    protected native int sfw_auto_gain(jsfw_camera cam, jsfw_frame frame, jsfw_auto_gain_cb cb,
				       Object calldata, int display_data, int target, int tol);
    protected native int sfw_auto_exp_index(jsfw_camera cam, int index, jsfw_auto_exp_cb cb,
					    Object calldata, int display_data, int target, int tol);
    protected native int sfw_auto_exp(jsfw_camera cam, jsfw_frame frame, jsfw_auto_exp_cb cb,
				      Object calldata, int display_data, int target, int tol);
    /**
     * The _ex forms add min_gain and max_gain after tol; otherwise their arguments match
     * sfw_auto_exp_index and sfw_auto_exp.
     */
    protected native int sfw_auto_exp_index_ex(jsfw_camera cam, int index, jsfw_auto_exp_cb cb,
					       Object calldata, int display_data, int target,
					       int tol, int min_gain, int max_gain);
    protected native int sfw_auto_exp_ex(jsfw_camera cam, jsfw_frame frame, jsfw_auto_exp_cb cb,
					 Object calldata, int display_data, int target,
					 int tol, int min_gain, int max_gain);
    /**
     * Each register call has a matching remove call that takes only the camera.
     */
    protected native int sfw_register_bus_reset_callback(jsfw_camera cam, jsfw_bus_reset cb,
							 Object calldata, int timeout);
    protected native int sfw_register_dev_removed_callback(jsfw_camera cam, jsfw_dev_removed cb,
							 Object calldata, int timeout);
    protected native int sfw_remove_bus_reset_callback(jsfw_camera cam);

    protected native int sfw_remove_dev_removed_callback(jsfw_camera cam);
    /**
     * The only static native, so it can be called with no instance at all.
     */
    protected static native int sfw_native_byte_order();
    /**
     * Pools and frames each have a create and a destruct call; frames also have a refresh.
     */
    protected native int sfw_create_pool(jsfw_pool p);
    protected native int sfw_destruct_pool(jsfw_pool p);
    protected native int sfw_create_frame(jsfw_frame f);
    protected native int sfw_refresh_frame(jsfw_frame f);
    protected native int sfw_destruct_frame(jsfw_frame f);
    protected native int sfw_get_app_config(jsfw_camera cam, cam_config config,
					    int app, int cam_id, int serial_no);
    
    /**
     * Package-private, so instances are created only within selvilin.sfw.
     */
    jsfwlib ()
	{
	    // Locks the class object rather than this, because the counter is static and shared by
	    // every instance; without the lock, concurrent increments could be lost.
	    synchronized (jsfwlib.class) {
		instance_count++;
	    }
	}
    



    /**
     * The garbage collector calls this at an unspecified time, or not at all, so instance_count
     * can stay above the number of live instances. Declared public, it can also be called
     * directly, and the > 0 check keeps repeated calls from driving the count below zero.
     */
    public void finalize()
	{
	    synchronized (jsfwlib.class) {
		if (instance_count > 0)
		    instance_count--;
	    }
	}

}
