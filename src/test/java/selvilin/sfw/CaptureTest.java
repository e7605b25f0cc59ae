/*
 * Covers frame capture: single frames into native or wrapped Java buffers, error codes, transfer
 * statistics, continuous capture over a pool, copies into other pixel formats with a clip, and
 * conversion to AWT and ImageJ images. Each test opens its own camera on the interface from
 * CameraFixture. Expected values come from plain arithmetic. At default gain the ramp averages
 * 128. The test pattern holds (x + y) & 255 at column x, row y.
 */
package selvilin.sfw;

import static org.junit.Assert.*;

import ij.ImagePlus;
import ij.process.FloatProcessor;
import ij.process.ShortProcessor;

import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;

import org.junit.Test;

import selvilin.ij.SFWIJTools;
import selvilin.util.ObjectRef;
import selvilin.util.int_ref;
import selvilin.util.rect;

public class CaptureTest extends CameraFixture {
    static final int W = 1360, H = 1024;

    static int mean(byte[] b) {
	long sum = 0;
	for (byte v : b)
	    sum += v & 0xFF;
	// Bytes are masked to 0..255 so the mean is of unsigned values; the integer division drops the
	// fraction.
	return (int)(sum / b.length);
    }

    @Test
    public void single_frame_native_and_wrapped() {
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312M, 0));
	jsfw_frame frame = new jsfw_frame(W * H);
	assertEquals(0, cam.capture_frame(frame));
	assertEquals(W, frame.get_width());
	assertEquals(jsfwlib.SFWF_GRAY8, frame.get_format());
	assertEquals(W * H, frame.get_image_size());
	byte[] whole = new byte[W * H];
	// A null clip copies the whole frame.
	assertEquals(0, cam.copy_frame(frame, jsfwlib.SFWF_GRAY8, whole, null, 0));
	assertEquals(128, mean(whole), 1);

	// a smaller gain darkens the ramp; the test pattern ignores it
	byte[] buffer = new byte[W * H / 4];
	// The frame wraps the Java array, so captured data lands in buffer itself, which the test
	// reads directly.
	jsfw_frame wrapped = new jsfw_frame(buffer, buffer.length);
	cam.set_param(jsfwlib.SFW_PREVIEW_MODE, 1);
	cam.set_param(jsfwlib.SFW_GAIN, 256);
	assertEquals(0, cam.capture_frame(wrapped));
	// Preview mode halves both sides, 1360x1024 to 680x512, so the quarter-size buffer fits.
	assertEquals(680, wrapped.get_width());
	assertEquals(512, wrapped.get_height());
	// Gain 256 brings the ramp's mean from 128 down to 64.
	assertEquals(64, mean(buffer), 1);
	cam.set_param(jsfwlib.SFW_TEST_PATTERN, 1);
	assertEquals(0, cam.capture_frame(wrapped));
	// Pattern check at column 300, row 7: (300 + 7) & 255 = 51, found at 7 * 680 + 300 in the
	// 680-wide buffer.
	assertEquals((byte)((300 + 7) & 255), buffer[7 * 680 + 300]);

	cam.set_param(jsfwlib.SFW_IMAGE_FORMAT, jsfwlib.SFWF_GRAY16_12);
	short[] deep = new short[680 * 512];
	// The byte count is twice the short count, two bytes per sample.
	jsfw_frame deep_frame = new jsfw_frame(deep, deep.length * 2);
	assertEquals(0, cam.capture_frame(deep_frame));
	assertEquals(12, deep_frame.get_bit_depth());
	// 12-bit samples sit in 16-bit words, so a 680-pixel row takes 1360 bytes, and pattern value
	// 51 reads back shifted left by four, as 816.
	assertEquals(1360, deep_frame.get_bytes_per_row());
	assertEquals(((300 + 7) & 255) << 4, deep[7 * 680 + 300]);
	frame.destroy();
	wrapped.destroy();
	deep_frame.destroy();
    }

    @Test
    public void capture_errors() {
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312M, 0));
	jsfw_frame small = new jsfw_frame(W * H - 1);
	// A buffer one byte short of a full 1360x1024 gray frame overflows, and the frame it failed to
	// fill cannot be copied from.
	assertEquals(jsfwlib.SFW_BUFFER_OVERFLOW, cam.capture_frame(small));
	assertEquals(jsfwlib.SFW_INVALID_FRAME, cam.copy_frame(small, 2, new byte[W * H], null, 0));
	assertEquals(0, cam.start_frame(small));
	// Only one asynchronous capture may be pending; after abort_frame nothing is, so
	// check_for_complete is an illegal request, as is an indexed start with no pool assigned.
	assertEquals(jsfwlib.SFW_FW_BUSY, cam.start_frame(small));
	assertEquals(0, cam.abort_frame());
	assertEquals(jsfwlib.SFW_ILLGEAL_REQUEST, cam.check_for_complete());
	assertEquals(jsfwlib.SFW_ILLGEAL_REQUEST, cam.start_frame_index(0));
	try {
	    // Wrapping an array with a stated size larger than the array throws OutOfMemoryError.
	    new jsfw_frame(new byte[10], 11);
	    fail();
	}
	catch (OutOfMemoryError e) {
	}

	jsfw_pool pool = new jsfw_pool(2, W * H);
	// A pool of zero frames is refused, and indices into a two-frame pool must be 0 or 1.
	assertEquals(jsfwlib.SFW_INVALID_PARAMETER, cam.assign_buffers(new jsfw_pool(0, 1)));
	assertEquals(0, cam.assign_buffers(pool));
	assertEquals(jsfwlib.SFW_INVALID_PARAMETER, cam.start_frame_index(2));
	assertEquals(jsfwlib.SFW_INVALID_PARAMETER, cam.start_frame_index(-1));
	cam.release_buffers();
	pool.destroy();
    }

    @Test
    public void statistics() {
	int_ref v = new int_ref();
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312M, 0));
	jsfw_frame frame = new jsfw_frame(W * H);
	cam.capture_frame(frame);
	cam.capture_frame(frame);
	// The 10-byte frame is too small, so this capture counts as failed rather than transferred.
	cam.capture_frame(new jsfw_frame(10));
	cam.get_stat(jsfwlib.SFW_FRAMES_TRANSFERRED, v);
	assertEquals(2, v.value);
	cam.get_stat(jsfwlib.SFW_PACKETS_TRANSFERRED, v);
	// Packets are 4096 bytes, rounded up per frame: 1392640 bytes make exactly 340 packets, so two
	// frames give 680.
	assertEquals(2 * ((W * H + 4095) / 4096), v.value);
	cam.get_stat(jsfwlib.SFW_FRAMES_FAILED, v);
	assertEquals(1, v.value);
	assertEquals(0, cam.reset_stat(jsfwlib.SFW_FRAMES_TRANSFERRED));
	cam.get_stat(jsfwlib.SFW_FRAMES_TRANSFERRED, v);
	assertEquals(0, v.value);
	assertEquals(jsfwlib.SFW_INVALID_PARAMETER, cam.get_stat(5, v));
    }

    @Test
    public void continuous_capture_over_a_pool() {
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312M, 0));
	// Bin mode gives 680-pixel-wide frames, so each pool frame needs only a quarter of the full
	// size.
	cam.set_param(jsfwlib.SFW_BIN_MODE, 1);
	jsfw_pool pool = new jsfw_pool(3, W * H / 4);
	assertEquals(0, cam.assign_buffers(pool));
	// Continuous capture starts at the given index and moves one frame per capture_next_frame; as
	// capture_last_frame shows, the index after 2 wraps to 0 in a three-frame pool.
	assertEquals(0, cam.capture_frist_frame(0));
	assertEquals(0, cam.get_capture_index());
	assertEquals(680, cam.get_capture_frame().get_width());
	assertEquals(0, cam.capture_next_frame());
	assertEquals(1, cam.get_capture_index());
	assertEquals(0, cam.capture_next_frame());
	assertEquals(2, cam.get_capture_index());
	assertEquals(0, cam.capture_last_frame());
	assertEquals(0, cam.get_capture_index());
	assertSame(pool.get_frame(0), cam.get_capture_frame());
	// Once continuous capture has ended, check_start_next is illegal; an asynchronous start then
	// reports SFW_FRAME_WAIT on its first check and completes on the second.
	assertEquals(jsfwlib.SFW_ILLGEAL_REQUEST, cam.check_start_next(0));
	assertEquals(0, cam.start_first_frame(1));
	assertEquals(jsfwlib.SFW_FRAME_WAIT, cam.check_for_complete());
	assertEquals(0, cam.check_for_complete());
	assertEquals(0, cam.release_buffers());
	pool.destroy();
    }

    @Test
    public void copy_in_any_format_and_clip() {
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312C, 0));
	cam.set_param(jsfwlib.SFW_RED_GAIN, 64 / 2);
	cam.set_param(jsfwlib.SFW_BLUE_GAIN, 16);
	jsfw_frame frame = new jsfw_frame(W * H * 4);
	assertEquals(0, cam.capture_frame(frame));
	assertEquals(4, frame.get_no_components());
	rect clip = new rect(100, 10, 110, 12);

	int[] rgb = new int[20];
	// The format code is chosen by the camera's native byte order so each int reads as 0x00RRGGBB;
	// the 10x2 clip from (100, 10) fills 20 ints, and index 15 is column 105 of the second row.
	assertEquals(0, cam.copy_frame(frame, cam.native_byte_order() == 1 ? 8 : 7, rgb, clip, 0));
	int p = rgb[10 + 5];
	int r = p >> 16 & 0xFF, g = p >> 8 & 0xFF, b = p & 0xFF;
	assertEquals(0, p >>> 24);
	assertEquals(r, g);
	// Red equals green, and blue tracks green by b - 2 ≈ (g - 2) / 2 within 1; green 102 expects
	// blue near 52.
	assertEquals(b - 2, (g - 2) / 2, 1);

	byte[] gray = new byte[2 * 40];
	// The last argument, 40, is the row stride, so the clip's second row begins at 40; only 10
	// bytes per row are written, and gray[50] keeps its 0.
	assertEquals(0, cam.copy_frame(frame, jsfwlib.SFWF_GRAY8, gray, clip, 40));
	// Gray is 0.299 R + 0.587 G + 0.114 B, computed in thousandths with integer division and
	// checked within 1.
	assertEquals((299 * r + 587 * g + 114 * b) / 1000, gray[40 + 5] & 0xFF, 1);
	assertEquals(0, gray[40 + 10]);

	short[] deep = new short[20];
	assertEquals(0, cam.copy_frame(frame, jsfwlib.SFWF_GRAY16, deep, clip, 0));
	// The 16-bit gray copy is about four times the 8-bit value, within 3.
	assertEquals((gray[45] & 0xFF) << 2, deep[15], 3);

	// Nineteen shorts are one too few for the 10x2 clip.
	assertEquals(jsfwlib.SFW_BUFFER_OVERFLOW, cam.copy_frame(frame, jsfwlib.SFWF_GRAY16, new short[19], clip, 0));
	assertEquals(jsfwlib.SFW_INVALID_PARAMETER, cam.copy_frame(frame, jsfwlib.SFWF_MAX, gray, clip, 0));
	// A clip past the frame's right edge and a clip of zero width are both rejected.
	assertEquals(jsfwlib.SFW_INVALID_PARAMETER, cam.copy_frame(frame, 2, gray, new rect(0, 0, W + 1, 1), 0));
	assertEquals(jsfwlib.SFW_INVALID_PARAMETER, cam.copy_frame(frame, 2, gray, new rect(5, 0, 5, 1), 0));
    }

    @Test
    public void images_for_awt_and_imagej() {
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312C, 0));
	cam.set_param(jsfwlib.SFW_PREVIEW_MODE, 1);
	cam.set_param(jsfwlib.SFW_TEST_PATTERN, 1);
	jsfw_frame frame = new jsfw_frame(680 * 512 * 4);
	assertEquals(0, cam.capture_frame(frame));

	sfw_image rgb = new sfw_image(sfw_image.rgb_image, 680, 512, 0);
	assertEquals(0, rgb.copyDataIn(cam, frame));
	ImagePlus imp = SFWIJTools.createImagePlus("rgb", rgb);
	assertEquals(ImagePlus.COLOR_RGB, imp.getType());
	// the last row shows the pattern, not a squeezed copy of the frame
	assertEquals((500 + 511) & 255, imp.getProcessor().getPixel(500, 511) & 0xFF);
	BufferedImage awt = imp.getBufferedImage();
	assertEquals(680, awt.getWidth());

	sfw_image gray = new sfw_image(sfw_image.gray_image, 680, 512, 0);
	assertEquals(0, gray.copyDataIn(cam, frame));
	// The gray copy of the pattern holds (3 + 2) & 255 = 5 at row 2, column 3, that is at 2 * 680
	// + 3.
	assertEquals((byte)((3 + 2) & 255), ((byte[])gray.get_buffer())[2 * 680 + 3]);
	assertEquals(ImagePlus.GRAY8, SFWIJTools.createImagePlus("gray", gray).getType());

	sfw_image deep = new sfw_image(sfw_image.deep_gray_image, 680, 512, 0);
	deep.set_bit_depth(12);
	// Bit depth 12, set before the copy, stores pattern value 5 as 5 << 4 = 80, and ImageJ's
	// display range becomes 0..4095.
	assertEquals(0, deep.copyDataIn(cam, frame));
	ImagePlus deep_imp = SFWIJTools.createImagePlus("deep", deep);
	assertEquals(ImagePlus.GRAY16, deep_imp.getType());
	assertEquals(((3 + 2) & 255) << 4, deep_imp.getProcessor().getPixel(3, 2));
	assertEquals(4095, deep_imp.getDisplayRangeMax(), 0);

	sfw_image back = SFWIJTools.createSFWImage(deep_imp);
	assertEquals(sfw_image.deep_gray_image, back.get_type());
	// Converting back wraps the same pixel array rather than copying it.
	assertSame(deep.get_buffer(), back.get_buffer());
	assertEquals(sfw_image.rgb_image, SFWIJTools.createSFWImage(imp).get_type());
	// A float image has no matching sfw_image type, so the answer is null.
	assertNull(SFWIJTools.createSFWImage(new ImagePlus("float", new FloatProcessor(4, 4))));
	int first = SFWIJTools.getImageNo();
	// Each call to getImageNo returns the next number.
	assertEquals(first + 1, SFWIJTools.getImageNo());
    }

    @Test
    public void object_ref_keeps_its_object() throws Exception {
	Object held = new Object();
	WeakReference<Object> weak = new WeakReference<Object>(held);
	// The ObjectRef is dropped at once, yet the object must survive several collections, so
	// something still holds it strongly.
	new ObjectRef(held);
	held = null;
	for (int i = 0; i < 5; i++) {
	    System.gc();
	    Thread.sleep(20);
	}
	assertNotNull(weak.get());
	// the thread that holds it does not keep the program from ending
	for (Thread t : Thread.getAllStackTraces().keySet())
	    if (t.getClass().getName().equals("selvilin.util.ObjectRef$RefThread"))
		assertTrue(t.isDaemon());
    }
}
