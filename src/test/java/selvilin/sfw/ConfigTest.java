/*
 * Tests cam_config, the settings holder for one camera, and SFWPrefs, the preferences store it
 * saves to and loads from. Before any test runs, user.home and user.dir point at a fresh temporary
 * directory so preference files land there, and both are restored afterwards. Before each test the
 * cached static preferences are set to null through reflection, so the next access reads the file
 * again, as a later run of the program would.
 */
package selvilin.sfw;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import selvilin.util.SFWPrefs;
import selvilin.util.int_ref;

public class ConfigTest extends CameraFixture {
    static String home, dir;
    static File tmp;

    @BeforeClass
    public static void private_preferences() throws Exception {
	home = System.getProperty("user.home");
	dir = System.getProperty("user.dir");
	tmp = Files.createTempDirectory("prefs").toFile();
	System.setProperty("user.home", tmp.getPath());
	System.setProperty("user.dir", tmp.getPath());
    }

    @AfterClass
    public static void restore() {
	System.setProperty("user.home", home);
	System.setProperty("user.dir", dir);
    }

    // as in a later run: the preferences are read again from the file
    static void forget_preferences() throws Exception {
	// Reaches the private static field prefs; setting it to null drops whatever was loaded or put
	// during this run.
	Field prefs = SFWPrefs.class.getDeclaredField("prefs");
	prefs.setAccessible(true);
	prefs.set(null, null);
    }

    @Before
    public void read_preferences_afresh() throws Exception {
	forget_preferences();
    }

    @Test
    public void configuration_of_a_camera() {
	int_ref v = new int_ref();
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312C, 0));
	cam_config config = new cam_config(cam);
	// A new configuration holds the colour camera's defaults: gain 512, gamma value 32, format 7
	// and a buffer of four bytes per full-size pixel.
	assertEquals(512, config.get_gain());
	assertEquals(32, config.get_gamma_value());
	assertEquals(7, config.get_image_format());
	assertEquals(1360 * 1024 * 4, config.get_buffer_size());

	List<cam_config_event> events = new ArrayList<cam_config_event>();
	// Each accepted change reaches observers as a cam_config_event whose source is this
	// configuration.
	config.addObserver((o, arg) -> events.add((cam_config_event)arg));
	assertTrue(config.set_gain(300));
	// Refused values change nothing and send no event, which is why the three accepted setters
	// leave exactly three events.
	assertFalse(config.set_gamma(2));
	assertFalse(config.set_contrast_value(256));
	assertTrue(config.set_image_format(jsfwlib.SFWF_RGB48_12));
	assertEquals(3, config.get_no_components());
	assertTrue(config.set_preview_mode(1));
	assertEquals(680, config.get_width());
	assertEquals(1360 * 1024 * 6 / 2, config.get_buffer_size());
	assertEquals(3, events.size());
	assertEquals(cam_config_event.gain_id, events.get(0).getId());
	assertSame(config, events.get(0).getSource());

	// setup_camera writes the held values into the camera, as read back below; red boost reads 1
	// though this test never set it.
	assertTrue(config.setup_camera());
	cam.get_param(jsfwlib.SFW_GAIN, v);
	assertEquals(300, v.value);
	cam.get_param(jsfwlib.SFW_IMAGE_FORMAT, v);
	assertEquals(jsfwlib.SFWF_RGB48_12, v.value);
	cam.get_param(jsfwlib.SFW_RED_BOOST, v);
	assertEquals(1, v.value);

	// The copy constructor carries the settings over, including bit depth 12 from the RGB48_12
	// format.
	cam_config copy = new cam_config(config);
	assertEquals(300, copy.get_gain());
	assertEquals(12, copy.get_bit_depth());
	// reset returns to the defaults and sends a reset command event.
	config.reset();
	assertEquals(512, config.get_gain());
	assertEquals(cam_config_event.reset, events.get(events.size() - 1).getCommand());
    }

    @Test
    public void events_name_their_command_and_id() {
	cam_config_event e = new cam_config_event(null, cam_config_event.update, cam_config_event.bl_id);
	// The one-argument constructor describes all parameters, and command 3 has no text, so its
	// toString is null.
	assertEquals("Configuration item modified", e.toString());
	assertEquals("Black Level", e.idToString());
	assertEquals("All parameters", new cam_config_event(null).idToString());
	assertNull(new cam_config_event(null, 3, 11).toString());
    }

    @Test
    public void formats_the_camera_cannot_do_fall_back() throws Exception {
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312M, 0));
	cam_config config = new cam_config(cam);
	// The gray camera takes neither an RGB format nor format 12 and keeps format 2; a stored RGB24
	// preference is likewise ignored on load, leaving one component.
	assertFalse(config.set_image_format(jsfwlib.SFWF_RGB24));
	assertFalse(config.set_image_format(12));
	assertEquals(2, config.get_image_format());
	SFWPrefs.putInt(cam_config.image_format_key, jsfwlib.SFWF_RGB24);
	config.load_prefs();
	assertEquals(2, config.get_image_format());
	assertEquals(1, config.get_no_components());
    }

    @Test
    public void readout_speed_follows_capability_bit() {
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312M, 0));
	cam_config config = new cam_config(cam);
	// Speed 4 needs a capability flag that 0xF007 has and 0x0007 lacks; without it the top speed
	// is 3, and negative speeds are refused.
	assertTrue(config.set_readout_speed(4));
	assertFalse(config.set_readout_speed(5));
	jsfw_camera slow = new jsfw_camera(ni) {
	    public synchronized int get_capabilty_flags() {
		return 0x0007;
	    }
	};
	cam_config slow_config = new cam_config(slow);
	assertTrue(slow_config.set_readout_speed(3));
	assertFalse(slow_config.set_readout_speed(4));
	assertFalse(slow_config.set_readout_speed(-1));
    }

    @Test
    public void preferences_come_back_in_a_later_run() throws Exception {
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312M, 0));
	cam_config config = new cam_config(cam);
	// Black level, gain and bin mode come back from the stored file; preview mode, also set, comes
	// back as 0.
	config.set_black_level(77);
	config.set_gain(333);
	config.set_bin_mode(1);
	config.set_preview_mode(1);
	config.store_prefs();
	// Hex ints, strings with backslashes and camera settings all go into one file named PREFS_NAME
	// under user.home.
	SFWPrefs.putHexInt("Hex", 0x1ff);
	SFWPrefs.putString("Folder", "C:\\data");
	assertEquals("C:\\data", SFWPrefs.getString("Folder"));
	SFWPrefs.store();
	assertTrue(new File(System.getProperty("user.home"), SFWPrefs.PREFS_NAME).exists());

	// Dropping the cache forces the values below to come from that file.
	forget_preferences();
	cam_config later = new cam_config(cam);
	later.load_prefs();
	assertEquals(77, later.get_black_level());
	assertEquals(333, later.get_gain());
	assertEquals(1, later.get_bin_mode());
	assertEquals(0, later.get_preview_mode());
	assertEquals(0x1ff, SFWPrefs.getInt("Hex", 0));
	assertEquals("C:\\data", SFWPrefs.getString("Folder"));
    }

    @Test
    public void preferences_file_in_the_working_directory() throws Exception {
	File work = Files.createTempDirectory("work").toFile();
	System.setProperty("user.dir", work.getPath());
	try {
	    // A preferences file in the working directory is found and read; after storing 6 and
	    // dropping the cache, a fresh read sees 6.
	    Files.write(new File(work, SFWPrefs.PREFS_NAME).toPath(), "Found=5\n".getBytes());
	    assertEquals(5, SFWPrefs.getInt("Found", 0));
	    SFWPrefs.putInt("Found", 6);
	    SFWPrefs.store();
	    forget_preferences();
	    assertEquals(6, SFWPrefs.getInt("Found", 0));
	}
	finally {
	    // The working directory goes back to the shared temporary one for the tests that follow.
	    System.setProperty("user.dir", tmp.getPath());
	}
    }

    @Test
    public void configuration_held_by_the_camera() {
	assertEquals(0, cam.open(jsfwlib.SFW_CFW1312C, 0));
	cam.set_param(jsfwlib.SFW_GAIN, 700);
	cam.set_param(jsfwlib.SFW_BLUE_GAIN, 20);
	cam.set_param(jsfwlib.SFW_IMAGE_FORMAT, jsfwlib.SFWF_RGB48);
	cam.set_fparam(jsfwlib.SFW_GAMMA, 5.0);
	cam_config config = new cam_config(cam);
	List<Object> events = new ArrayList<Object>();
	config.addObserver((o, arg) -> events.add(arg));
	// With TWAIN, load_app_prefs takes its values from the open camera: gain 700, blue gain 20,
	// depth 10 for RGB48, gamma 5.0 as value 64. It sends an init event first.
	assertTrue(config.load_app_prefs(cam_config.TWAIN, 0));
	assertEquals(700, config.get_gain());
	assertEquals(20, config.get_blue_gain());
	assertEquals(10, config.get_bit_depth());
	assertEquals(64, config.get_gamma_value());
	assertEquals(cam_config_event.init, ((cam_config_event)events.get(0)).getCommand());

	cam.close();
	// With the camera closed it returns false, and the gain becomes 404.
	assertFalse(config.load_app_prefs(cam_config.VISI, 0));
	assertEquals(404, config.get_gain());
    }
}
