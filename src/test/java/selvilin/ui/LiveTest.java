/*
 * Tests the live-view window binding jsfwl_ui and its settings holder jsfwl_ui_config. It covers
 * version numbers, the message callback, and passing images of several types to the window along
 * with the info it returns. It also checks the error codes given when the window is not open or
 * the data does not fit. Each test gets a fresh window object that is closed afterwards.
 */
package selvilin.ui;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import selvilin.util.rect;

public class LiveTest {
    static final int W = 1360, H = 1024;
    jsfwl_ui ui = new jsfwl_ui();

    @After
    public void close_window() {
	ui.close();
    }

    @Test
    public void version() {
	jsfwl_version v = new jsfwl_version();
	assertEquals(0, v.get_version());
	assertTrue(v.major > 0 && v.jmajor > 0);
    }

    @Test
    public void callback_hears_capture_mode() {
	List<String> heard = new ArrayList<String>();
	Object user = new Object();
	assertEquals(jsfwlive.UI_OK, ui.open());
	// The object passed to setup_callback arrives as msg_param and 42 as user_param with every
	// message, along with the window itself.
	assertEquals(jsfwlive.UI_OK, ui.setup_callback((ui_object, type_msg, type_param, msg_param, user_param) -> {
	    assertSame(ui, ui_object);
	    assertSame(user, msg_param);
	    heard.add(type_msg + " " + type_param + " " + user_param);
	    return 0;
	}, user, 42));
	assertEquals(jsfwlive.UI_OK, ui.enable_ui());
	assertEquals(jsfwlive.UI_OK, ui.disable_ui());
	assertEquals(jsfwlive.UI_OK, ui.remove_callback());
	assertEquals(jsfwlive.UI_OK, ui.enable_ui());
	// Only the first enable and the disable are heard; after remove_callback the second enable
	// reaches no one.
	assertEquals(List.of(callback_processor.cbmsg_ui_enabled + " 0 42",
			     callback_processor.cbmsg_ui_disabled + " 0 42"), heard);
    }

    @Test
    public void images_and_their_info() {
	jsfwl_image_info info = new jsfwl_image_info();
	assertEquals(jsfwlive.UI_OK, ui.open());
	// Before any image has been passed there is no info to return.
	assertEquals(jsfwlive.UI_ERROR, ui.get_image_info(info));

	// Without a clip the whole 1360x1024 gray image is the region, not marked as selected, at one
	// byte per pixel.
	assertEquals(jsfwlive.UI_OK, ui.xfer_image(info, jsfwlive.gray_image, new byte[W * H], null, 0, 0));
	assertEquals(W, info.get_roi_width());
	assertEquals(0, info.is_roi_selected());
	assertEquals(W, info.get_bytes_per_row());

	// The clip from (10, 20) to (110, 70) selects a 100-pixel-wide region, and its right and
	// bottom edges read back as given.
	assertEquals(jsfwlive.UI_OK, ui.xfer_image_int(info, jsfwlive.rgb_image, new int[W * H], new rect(10, 20, 110, 70), 5, 5));
	assertEquals(1, info.get_type());
	assertEquals(3, info.get_no_components());
	assertEquals(1, info.is_roi_selected());
	assertEquals(100, info.get_roi_width());
	rect roi = info.get_roi_dimension();
	assertEquals(110, roi.right);
	assertEquals(70, roi.bottom);

	jsfwl_ui_config config = new jsfwl_ui_config();
	config.set_preview_mode(1);
	// With preview mode set, a 680x512 12-bit short image is accepted and reported as deep, two
	// bytes per pixel and 1360 bytes per row.
	assertEquals(jsfwlive.UI_OK, ui.setup_config(config, 0));
	jsfwl_image_info last = new jsfwl_image_info();
	assertEquals(jsfwlive.UI_OK, ui.xfer_image_short(info, jsfwlive.gray_image_12, new short[680 * 512], null, 0, 0));
	assertEquals(jsfwlive.UI_OK, ui.get_image_info(last));
	assertEquals(680, last.get_width());
	assertEquals(12, last.get_component_depth());
	assertEquals(1, last.is_deep_image());
	assertEquals(2, last.get_pixel_size());
	assertEquals(1360, last.get_bytes_per_row());
    }

    @Test
    public void window_errors() {
	jsfwl_image_info info = new jsfwl_image_info();
	assertEquals(jsfwlive.UI_ERROR, ui.enable_ui());
	assertEquals(jsfwlive.UI_ERROR, ui.close());
	// Images are refused before open, with data that does not match the type or is too short, or
	// with a clip beyond the image; a second open is refused too.
	assertEquals(jsfwlive.UI_ERROR, ui.xfer_image(info, jsfwlive.gray_image, new byte[W * H], null, 0, 0));
	assertEquals(jsfwlive.UI_OK, ui.open());
	assertEquals(jsfwlive.UI_ERROR, ui.open());
	assertEquals(jsfwlive.UI_ERROR, ui.xfer_image(info, jsfwlive.rgb_image, new byte[W * H], null, 0, 0));
	assertEquals(jsfwlive.UI_ERROR, ui.xfer_image_short(info, jsfwlive.gray_image_10, new short[W * H - 1], null, 0, 0));
	assertEquals(jsfwlive.UI_ERROR, ui.xfer_image(info, jsfwlive.gray_image, new byte[W * H], new rect(0, 0, W + 1, 1), 0, 0));
	// The failed transfers leave no image info behind.
	assertEquals(jsfwlive.UI_ERROR, ui.get_image_info(info));
    }

    @Test
    public void settings_holder() {
	jsfwl_ui_config mono = new jsfwl_ui_config();
	jsfwl_ui_config color = new jsfwl_ui_config(1);
	// Defaults depend on the camera type: the gray holder starts at gain 0x119 and gamma 0, the
	// colour one at 0x194 and gamma 1.
	assertEquals(0x119, mono.get_gain());
	assertEquals(0, mono.get_gamma());
	assertEquals(0x194, color.get_gain());
	assertEquals(1, color.get_gamma());

	// Out-of-range values are refused and leave the old value in place, so gain stays 0x194.
	assertFalse(color.set_gain(0x400));
	assertFalse(color.set_red_gain(64));
	assertFalse(color.set_readout_speed(5));
	assertFalse(color.set_bit_depth(9));
	assertFalse(color.set_multi_no_frames(0));
	assertEquals(0x194, color.get_gain());

	assertTrue(color.set_exposure_ms(100));
	// Exposure is stored as a code: 100 ms becomes 64, which reads back as about 99 ms, one hour
	// becomes 256, and 0 ms is refused.
	assertEquals(64, color.get_exposure());
	assertEquals(99, color.get_exposure_ms(), 1);
	assertTrue(color.set_exposure_ms(3600000));
	assertEquals(256, color.get_exposure());
	assertFalse(color.set_exposure_ms(0));

	assertTrue(color.set_gamma_value(1.0));
	// Gamma 1.0 is stored as 32, 0.1 rounds down to 0, and 5.5 is refused.
	assertEquals(32, color.get_gamma_value());
	assertEquals(1.0, color.get_gamma_dvalue(), 0.01);
	assertTrue(color.set_gamma_value(0.1));
	assertEquals(0, color.get_gamma_value());
	assertFalse(color.set_gamma_value(5.5));

	color.set_red_gain(50);
	color.set_bin_mode(1);
	// The copy carries the camera type and the changed settings; reset restores defaults such as
	// red gain 0x1a but keeps the camera type.
	jsfwl_ui_config copy = new jsfwl_ui_config(color);
	assertEquals(1, copy.get_camera_type());
	assertEquals(50, copy.get_red_gain());
	assertEquals(1, copy.get_bin_mode());
	color.reset();
	assertEquals(0x1a, color.get_red_gain());
	assertEquals(1, color.get_camera_type());
    }
}
