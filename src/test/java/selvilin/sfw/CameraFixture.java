package selvilin.sfw;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;

/**
 * An open interface and a camera on it, not yet opened, closed after each test.
 */
public abstract class CameraFixture {
    /**
     * Each test opens on cam the camera type it needs.
     */
    jsfw_interface ni;
    jsfw_camera cam;

    @Before
    public void open_interface() {
	ni = new jsfw_interface();
	assertEquals(0, ni.open());
	cam = new jsfw_camera(ni);
    }

    @After
    public void close_all() {
	// The camera is closed before the interface it was opened on.
	cam.close();
	ni.close();
    }
}
