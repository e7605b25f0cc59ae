/*
 * Checks the driver binding against two listed cameras, a colour CFW-1312C and a gray CFW-1312M.
 * It covers version numbers, interface and camera open and close, the camera list with its details
 * and descriptors, and ownership locks. It also tests integer and floating-point parameters with
 * their limits and errors. CameraFixture opens the interface and creates an unopened camera before
 * each test and closes both after.
 */
package selvilin.sfw;

import static org.junit.Assert.*;

import org.junit.Test;

import selvilin.util.double_ref;
import selvilin.util.int_ref;

public class DriverTest extends CameraFixture {

    @Test
    public void version_of_library_and_binding() {
	jsfw_version v = new jsfw_version();
	// Both the library's and the Java binding's versions must carry a positive major number.
	assertEquals(0, v.get_version());
	assertTrue(v.major > 0 && v.jmajor > 0);
    }

    @Test
    public void interface_open_and_close() {
	jsfw_list l = new jsfw_list();
	assertEquals(0, l.build(ni));
	// Once the interface is closed, listing and opening both give SFW_ERROR.
	assertEquals(0, ni.close());
	assertEquals(jsfwlib.SFW_ERROR, l.build(ni));
	assertEquals(jsfwlib.SFW_ERROR, cam.open(jsfwlib.SFW_CFW1312M, 0));
    }

    @Test
    public void list_cameras_with_details_and_descriptors() {
	jsfw_list l = new jsfw_list();
	assertEquals(0, l.build(ni));
	assertEquals(2, l.no_cameras);
	assertEquals(13120002, l.get_serial_number(jsfwlib.SFW_CFW1312C, 0));
	// Details are looked up by camera type and index: index 0 of the gray camera has caps 0xF007,
	// revision 2 and QL revision 1, while index 1 does not exist, so revision reads -1.
	assertEquals(0xF007, l.get_caps(jsfwlib.SFW_CFW1312M, 0));
	assertEquals(2, l.get_revision(jsfwlib.SFW_CFW1312M, 0));
	assertEquals(1, l.get_ql_revision(jsfwlib.SFW_CFW1312M, 0));
	assertEquals(-1, l.get_revision(jsfwlib.SFW_CFW1312M, 1));
	assertEquals(jsfwlib.CAM_CFW1312C, l.list[1].camera_id);
	assertEquals(jsfwlib.FWID_MFG, l.list[1].vendor_id);
	assertEquals("CFW-1312C", l.list[1].desc.product);

	// a listed camera whose descriptor cannot be had fails the build, though it is not the last
	jsfw_list lost = new jsfw_list() {
	    protected int sfw_list(jsfw_interface i, jsfw_list l) {
		// The listing runs normally first; only entry 0's id is then changed, to 99, which matches
		// no camera.
		int cc = super.sfw_list(i, l);
		list[0].id = 99;
		return cc;
	    }
	};
	assertEquals(jsfwlib.SFW_DEVICE_NOT_FOUND, lost.build(ni));
	assertEquals("CFW-1312C", lost.list[1].desc.product);

	jsfw_camera_info info = new jsfw_camera_info();
	// The info loader fills the descriptor with the vendor and product prefix strings.
	assertEquals(0, new jsfw_camera_info_loader().get(info, ni, jsfwlib.SFW_CFW1312M, 0));
	assertEquals("Selvilin", info.desc.vendor);
	assertEquals("CFW", info.desc.product_prefix);

	jsfw_camera_desc cd = new jsfw_camera_desc();
	// Id 99 is unknown both to get_camera_desc and to the loader; the failed lookup leaves product
	// null, and get_desc needs an opened camera.
	assertEquals(jsfwlib.SFW_DEVICE_NOT_FOUND, cd.get_camera_desc(ni, 99, 0));
	assertEquals(jsfwlib.SFW_DEVICE_NOT_FOUND, new jsfw_camera_info_loader().get(info, ni, 99, 0));
	assertNull(cd.product);
	assertEquals(jsfwlib.SFW_ERROR, cd.get_desc(cam));
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312M, 0));
	assertEquals(0, cd.get_desc(cam));
	assertEquals("CFW-1312M", cd.product);
    }

    @Test
    public void open_read_close_and_lock() {
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312C, 0));
	assertTrue(cam.is_color_camera());
	assertTrue(cam.support_12_bit_depth());
	assertEquals(1360, cam.get_max_width());
	assertEquals(512, cam.get_preview_height());
	assertEquals(13120002, cam.get_serial_no());
	assertEquals(0, cam.close());

	// open_any takes the first free camera, the gray one here.
	assertEquals(0, cam.open_any());
	assertEquals(jsfwlib.SFW_CFW1312M, cam.get_type_id());
	assertTrue(cam.is_grayscale_camera());

	Object owner = new Object();
	// Only one owner can hold the lock; a second owner is refused, and unlock clears the owner to
	// null.
	assertTrue(cam.lock(owner));
	assertFalse(cam.lock(new Object()));
	assertSame(owner, cam.get_owner());
	cam.unlock();
	assertNull(cam.get_owner());
	assertEquals(0, cam.close());
	// Queries need an open camera; after close, get_info gives SFW_ERROR.
	assertEquals(jsfwlib.SFW_ERROR, cam.get_info(jsfwlib.SFW_CAMERA_TYPE, new int_ref()));

	// a camera that does not tell its serial number is open all the same
	jsfw_camera no_serial = new jsfw_camera(ni) {
	    public synchronized int get_info(int info_id, int_ref value) {
		return info_id == jsfwlib.SFW_SERIAL_NUMBER ? jsfwlib.SFW_NOT_SUPPORTED : super.get_info(info_id, value);
	    }
	};
	assertEquals(0, no_serial.open(jsfwlib.SFW_CFW1312M, 0));
	// A camera that gives no serial number reads as serial 0.
	assertEquals(0, no_serial.get_serial_no());
	assertEquals(0, no_serial.close());
	assertEquals(0, no_serial.open_any());
	no_serial.close();
    }

    @Test
    public void open_errors() {
	// An unlisted model, or index 1 of a listed one, is not found.
	assertEquals(jsfwlib.SFW_DEVICE_NOT_FOUND, cam.open(jsfwlib.SFW_CFW1310M, 0));
	assertEquals(jsfwlib.SFW_DEVICE_NOT_FOUND, cam.open(jsfwlib.SFW_CFW1312M, 1));
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312M, 0));
	jsfw_camera second = new jsfw_camera(ni);
	// A camera already open is busy, so open_any skips it and takes the colour camera; with both
	// taken a third camera finds none.
	assertEquals(jsfwlib.SFW_FW_BUSY, second.open(jsfwlib.SFW_CFW1312M, 0));
	assertEquals(0, second.open_any());
	assertEquals(jsfwlib.SFW_CFW1312C, second.get_type_id());
	assertEquals(jsfwlib.SFW_DEVICE_NOT_FOUND, new jsfw_camera(ni).open_any());
	second.close();
    }

    @Test
    public void parameters_ranges_defaults_and_setup() {
	int_ref v = new int_ref();
	double_ref d = new double_ref();
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312C, 0));
	// Colour camera limits and defaults: gain up to 1023, RGB32 format by default, speed up to 4,
	// and gamma 1.0 by default.
	assertEquals(0, cam.get_param_max(jsfwlib.SFW_GAIN, v));
	assertEquals(1023, v.value);
	assertEquals(0, cam.get_param_default(jsfwlib.SFW_IMAGE_FORMAT, v));
	assertEquals(jsfwlib.SFWF_RGB32, v.value);
	assertEquals(0, cam.get_param_max(jsfwlib.SFW_SPEED, v));
	assertEquals(4, v.value);
	assertEquals(0, cam.set_param(jsfwlib.SFW_RED_GAIN, 40));
	assertEquals(0, cam.get_param(jsfwlib.SFW_RED_GAIN, v));
	assertEquals(40, v.value);
	assertEquals(0, cam.get_fparam_default(jsfwlib.SFW_GAMMA, d));
	assertEquals(1.0, d.value, 0);
	assertEquals(0, cam.set_fparam(jsfwlib.SFW_GAMMA, 2.5));
	assertEquals(0, cam.get_fparam(jsfwlib.SFW_GAMMA, d));
	assertEquals(2.5, d.value, 0);
	assertEquals(0, cam.setup_camera(0));
	assertEquals(jsfwlib.SFW_NOT_SUPPORTED, cam.setup_camera(1));
	assertEquals(0, cam.get_info(jsfwlib.SFW_CCD_TYPE, v));
	assertEquals(1, v.value);
	assertEquals(jsfwlib.SFW_INVALID_PARAMETER, cam.get_info(12, v));
    }

    @Test
    public void parameter_errors() {
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312M, 0));
	// On the gray camera gain must lie in 0..1023, RGB formats are refused and colour gains and
	// boosts are not supported. Gamma works only through the float calls and gain only through the
	// int calls, and gamma 6.0 is out of range.
	assertEquals(jsfwlib.SFW_INVALID_PARAMETER, cam.set_param(jsfwlib.SFW_GAIN, 1024));
	assertEquals(jsfwlib.SFW_INVALID_PARAMETER, cam.set_param(jsfwlib.SFW_GAIN, -1));
	assertEquals(jsfwlib.SFW_INVALID_PARAMETER, cam.set_param(jsfwlib.SFW_IMAGE_FORMAT, jsfwlib.SFWF_RGB24));
	assertEquals(0, cam.set_param(jsfwlib.SFW_IMAGE_FORMAT, jsfwlib.SFWF_GRAY16_12));
	assertEquals(jsfwlib.SFW_NOT_SUPPORTED, cam.set_param(jsfwlib.SFW_RED_GAIN, 10));
	assertEquals(jsfwlib.SFW_NOT_SUPPORTED, cam.get_param(jsfwlib.SFW_BLUE_BOOST, new int_ref()));
	assertEquals(jsfwlib.SFW_NOT_SUPPORTED, cam.get_param(jsfwlib.SFW_GAMMA, new int_ref()));
	assertEquals(jsfwlib.SFW_INVALID_PARAMETER, cam.set_fparam(jsfwlib.SFW_GAMMA, 6.0));
	assertEquals(jsfwlib.SFW_NOT_SUPPORTED, cam.set_fparam(jsfwlib.SFW_GAIN, 1.0));
    }
}
