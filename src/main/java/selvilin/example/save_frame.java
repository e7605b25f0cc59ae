/*
 * Captures one frame from whichever camera opens first and writes it as a TIFF to the path given
 * as the only argument. A wrong argument count exits with code 2. Every later step hands its
 * status to check. The steps run in a fixed order: open the interface, list the cameras, open one,
 * apply its configuration, capture into a buffer sized by that configuration, convert to an
 * sfw_image and then to an ImageJ image, save it, and release the frame, camera and interface.
 */
package selvilin.example;

import ij.ImagePlus;
import ij.io.FileSaver;

import selvilin.ij.SFWIJTools;
import selvilin.sfw.cam_config;
import selvilin.sfw.jsfw_camera;
import selvilin.sfw.jsfw_frame;
import selvilin.sfw.jsfw_interface;
import selvilin.sfw.jsfw_list;
import selvilin.sfw.sfw_image;
import selvilin.util.su;

/*
 * Example: capture one frame from the first free camera and save it as a TIFF file.
 * Usage: save_frame FILE.tif
 */
public class save_frame {

    /**
     * Any nonzero status is fatal: the message names the step and the process exits with 1, so
     * later steps never run on a failed handle.
     */
    static void check(int cc, String what) {
	if (cc != 0) {
	    su.write_err(what + " failed with status " + cc);
	    System.exit(1);
	}
    }

    public static void main(String[] args) {
	if (args.length != 1) {
	    su.write_err("usage: save_frame FILE.tif");
	    System.exit(2);
	}
	jsfw_interface ni = new jsfw_interface();
	check(ni.open(), "opening the FireWire interface");
	jsfw_list list = new jsfw_list();
	check(list.build(ni), "listing the cameras");
	for (int i = 0; i < list.no_cameras; i++)
	    su.write("found " + list.list[i].desc.product + ", serial " + list.list[i].serial_no);

	jsfw_camera cam = new jsfw_camera(ni);
	check(cam.open_any(), "opening a camera");
	cam_config config = new cam_config(cam);
	if (!config.setup_camera())
	    check(1, "setting the camera up");
	jsfw_frame frame = new jsfw_frame(config.get_buffer_size());
	check(cam.capture_frame(frame), "capturing a frame");

	// Colour cameras give an RGB image and all others a gray one, so the copy matches the camera's
	// pixels.
	int type = cam.is_color_camera() ? sfw_image.rgb_image : sfw_image.gray_image;
	sfw_image image = new sfw_image(type, frame.get_width(), frame.get_height(), 0);
	check(image.copyDataIn(cam, frame), "copying the frame");
	ImagePlus imp = SFWIJTools.createImagePlus("frame", image);
	if (!new FileSaver(imp).saveAsTiff(args[0]))
	    check(1, "saving " + args[0]);
	su.write("saved a " + imp.getWidth() + "x" + imp.getHeight() + " frame to " + args[0]);

	frame.destroy();
	cam.close();
	ni.close();
    }
}
