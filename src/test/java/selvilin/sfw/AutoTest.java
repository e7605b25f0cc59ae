/*
 * Exercises the camera's automatic gain, exposure and white balance, their progress callbacks, and
 * the bus-reset and device-removal notifications. CameraFixture supplies an unopened camera for
 * each test. Results are judged by capturing another frame and averaging its 8-bit RGB copy over a
 * clip with next_mean. The sfw.stub.event property picks an event for the next capture and is
 * cleared after every test.
 */
package selvilin.sfw;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import selvilin.util.int_ref;
import selvilin.util.rect;

public class AutoTest extends CameraFixture {
    /**
     * Sized at four bytes per pixel for the full 1360x1024 sensor, so the same frame also holds a
     * colour camera's 32-bit frame.
     */
    jsfw_frame frame = new jsfw_frame(1360 * 1024 * 4);

    @After
    public void clear_event() {
	// Cleared so that an event set but not consumed by one test cannot fire in the next.
	System.clearProperty("sfw.stub.event");
    }

    // mean 8-bit red, green and blue of the next frame over a clip
    double[] next_mean(rect clip) {
	assertEquals(0, cam.capture_frame(frame));
	int w = clip.right - clip.left, h = clip.bottom - clip.top;
	byte[] rgb = new byte[w * h * 3];
	assertEquals(0, cam.copy_frame(frame, jsfwlib.SFWF_RGB24, rgb, clip, 0));
	double[] mean = new double[3];
	for (int i = 0; i < rgb.length; i++)
	    mean[i % 3] += (rgb[i] & 0xFF) / (double)(w * h);
	return mean;
    }

    static final rect all = new rect(0, 0, 1360, 1024);

    @Test
    public void auto_gain_and_exposure_reach_the_target() {
	int_ref v = new int_ref();
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312M, 0));
	// Option 0 and a target of 60 within 2; the next line checks that the red mean of a fresh
	// frame lands in that band.
	assertEquals(0, cam.auto_gain(frame, null, null, 0, 60, 2));
	assertEquals(60, next_mean(all)[0], 2);
	cam.get_param(jsfwlib.SFW_GAIN, v);
	// The gain reached must stay below 512.
	assertTrue(v.value < 512);

	assertEquals(0, cam.auto_exp(frame, null, null, 0, 100, 2));
	assertEquals(100, next_mean(all)[0], 2);

	assertEquals(0, cam.auto_exp_ex(frame, null, null, 0, 200, 2, 0, 1023));
	assertEquals(200, next_mean(all)[0], 2);
	cam.get_param(jsfwlib.SFW_EXPOSURE, v);
	// With its extra two arguments set to 0 and 1023, auto_exp_ex reaches mean 200 and leaves the
	// exposure at 256.
	assertEquals(256, v.value);

	jsfw_pool pool = new jsfw_pool(2, 1360 * 1024);
	cam.assign_buffers(pool);
	// The indexed variants work on a frame of the assigned pool: index 1 is the second of two
	// frames, while index 2 is past the end.
	assertEquals(0, cam.auto_gain_index(1, null, null, 0, 100, 2));
	assertEquals(100, next_mean(all)[0], 2);
	assertEquals(jsfwlib.SFW_INVALID_PARAMETER, cam.auto_exp_index(2, null, null, 0, 100, 2));
	// Release comes before the pool is destroyed, the reverse of assignment.
	cam.release_buffers();
	pool.destroy();
    }

    @Test
    public void targets_out_of_reach() {
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312M, 0));
	// A target of 250 is out of reach for gain alone and for exposure with its last argument at
	// 600, so both give SFW_IMAGE_TOO_DARK; a target of 0 with tolerance 0 ends with
	// SFW_RETRY_LIMIT_EXCEEDED instead.
	assertEquals(jsfwlib.SFW_IMAGE_TOO_DARK, cam.auto_gain(frame, null, null, 0, 250, 1));
	assertEquals(jsfwlib.SFW_IMAGE_TOO_DARK, cam.auto_exp_ex(frame, null, null, 0, 250, 1, 0, 600));
	assertEquals(jsfwlib.SFW_RETRY_LIMIT_EXCEEDED, cam.auto_exp(frame, null, null, 0, 0, 0));
    }

    @Test
    public void white_balance_over_a_clip() {
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312C, 0));
	cam.set_param(jsfwlib.SFW_RED_GAIN, 50);
	cam.set_param(jsfwlib.SFW_RED_BOOST, 1);
	cam.set_param(jsfwlib.SFW_BLUE_GAIN, 12);
	rect clip = new rect(200, 100, 400, 300);
	// Red and blue gains start away from balance; white balance over the 200x200 clip must bring
	// red and blue within 2 percent of green, measured over the same clip.
	assertEquals(0, cam.awb_roi(frame, null, null, 0, clip));
	double[] mean = next_mean(clip);
	assertEquals(mean[1], mean[0], 0.02 * mean[1]);
	assertEquals(mean[1], mean[2], 0.02 * mean[1]);

	cam.set_param(jsfwlib.SFW_GAIN, 1023);
	cam.set_param(jsfwlib.SFW_EXPOSURE, 256);
	// At full gain and exposure the top-right strip is too bright to balance; a clip wider than
	// the 1360-pixel frame is a parameter error.
	assertEquals(jsfwlib.SFW_AWB_SATURATED, cam.awb_roi(frame, null, null, 0, new rect(1000, 0, 1360, 10)));
	assertEquals(jsfwlib.SFW_INVALID_PARAMETER, cam.awb_roi(frame, null, null, 0, new rect(0, 0, 2000, 10)));
    }

    @Test
    public void white_balance_needs_a_colour_camera() {
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312M, 0));
	// A gray camera rejects white balance with SFW_NOT_SUPPORTED, here even with a null clip.
	assertEquals(jsfwlib.SFW_NOT_SUPPORTED, cam.awb_roi(frame, null, null, 0, null));
    }

    @Test
    public void callback_sees_each_step_and_can_abort() {
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312M, 0));
	List<Integer> steps = new ArrayList<Integer>();
	Object data = new Object();
	// The callback receives the camera, the user data passed in, and a step number; returning 0
	// lets the adjustment go on.
	jsfw_auto_gain_cb watch = (device, user_data, option) -> {
	    assertSame(cam, device);
	    assertSame(data, user_data);
	    steps.add(option);
	    return 0;
	};
	assertEquals(0, cam.auto_gain(frame, watch, data, 1, 30, 1));
	assertTrue(steps.size() > 1);
	// The last step number equals the number of calls, so steps count up from 1.
	assertEquals(steps.size(), (int)steps.get(steps.size() - 1));

	steps.clear();
	assertEquals(0, cam.auto_gain(frame, watch, data, 0, 150, 1));
	// With option 0 the callback is not called at all.
	assertTrue(steps.isEmpty());

	// Returning nonzero at step 2 stops auto_exp with SFW_ABORT_REQUESTED.
	jsfw_auto_exp_cb stop = (device, user_data, option) -> option == 2 ? 1 : 0;
	assertEquals(jsfwlib.SFW_ABORT_REQUESTED, cam.auto_exp(frame, stop, null, 1, 20, 1));
    }

    @Test
    public void bus_reset_and_device_removed() {
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312M, 0));
	List<String> heard = new ArrayList<String>();
	// Each callback gets back the data and option it was registered with, which the heard strings
	// record.
	assertEquals(0, cam.register_bus_reset_callback((device, data, option) -> {
	    heard.add("reset " + data + " " + option);
	    return 0;
	}, "bus", 7));
	assertEquals(0, cam.register_dev_removed_callback((device, data, option) -> {
	    heard.add("removed " + data + " " + option);
	    return 0;
	}, "dev", 9));

	System.setProperty("sfw.stub.event", "bus_reset");
	assertEquals(0, cam.capture_frame(frame));
	// The capture consumes the event: the property is cleared and the bus-reset counter reads 1.
	assertNull(System.getProperty("sfw.stub.event"));
	int_ref v = new int_ref();
	cam.get_stat(jsfwlib.SFW_BUS_RESET_CNT, v);
	assertEquals(1, v.value);

	// After the bus-reset callback is removed a second reset goes unheard, so heard holds one
	// reset; the removal is heard, and the camera stays unusable until it is closed and opened
	// again.
	assertEquals(0, cam.remove_bus_reset_callback());
	System.setProperty("sfw.stub.event", "bus_reset");
	assertEquals(0, cam.capture_frame(frame));
	System.setProperty("sfw.stub.event", "removed");
	assertEquals(0, cam.capture_frame(frame));
	assertEquals(List.of("reset bus 7", "removed dev 9"), heard);
	assertEquals(jsfwlib.SFW_DEVICE_NOT_FOUND, cam.capture_frame(frame));

	assertEquals(0, cam.close());
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312M, 0));
	assertEquals(0, cam.capture_frame(frame));
    }
}
