/*
 * Holds one image's pixels in one of three arrays chosen by type: bytes for 8-bit gray, ints for
 * packed rgb, shorts for deep gray. For gray and rgb, a MemoryImageSource built over that same
 * array feeds an AWT Image, so pixels that copyDataIn writes land where the Image reads them; deep
 * gray has no Image. Every accessor and copyDataIn locks the instance.
 */
package selvilin.sfw;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

import selvilin.util.rect;

public class sfw_image
{

    public static final int gray_image = 0;
    public static final int rgb_image = 1;
    public static final int deep_gray_image = 2;


    private int type;
    private int width;
    private int height;
    private int rowbytes;
    private int bit_depth;
    private int [] rgb_buffer;
    private short [] deep_buffer;
    private byte [] buffer; 

    private ImageProducer image_source;
    private Image image;
    private ColorModel cm;



    public sfw_image()
	{
	    type = gray_image;
	    rowbytes = width = height = bit_depth = 0;
	    image_source = null;
	    image = null;
	    buffer = null;
	    deep_buffer = null;
	    rgb_buffer = null;
	}



    /**
     * r is a pixel count raised to at least w, then scaled to a byte count: for w=640 and r=0 a
     * row becomes 2560 bytes as rgb, 1280 as deep gray and 640 as gray.
     */
    public sfw_image(int t, int w, int h, int r)
	{
	    type = t;

	    buffer = null;
	    rgb_buffer = null;

	    if (r < w) r = w;
	    rowbytes = r;
	    width = w;
	    height = h;

	    if(type == rgb_image)
		{
		    bit_depth = 8;
		    rowbytes *= 4;
		    rgb_buffer = new int[rowbytes * h];

		    cm = createColorModel();

		    // rowbytes counts bytes, so a row is rowbytes / 4 ints, as copyDataIn writes it
		    image_source = new MemoryImageSource(width, height, cm, rgb_buffer, 0, rowbytes / 4);
		}
	    else if (type == deep_gray_image)
		{
		    bit_depth = 10;
		    rowbytes *= 2;
		    // Dividing back by 2 gives r shorts per row: w=640, h=480 yields 307200 shorts.
		    deep_buffer = new short[rowbytes / 2 * h];
		    image_source = null;
		}
	    else 
		{
		    bit_depth = 8;
		    buffer = new byte[rowbytes * h];
		    cm = getGrayscaleCM();
		    image_source = new MemoryImageSource(width, height, cm, buffer, 0, rowbytes);
		}

	    if (image_source != null)
		image = Toolkit.getDefaultToolkit().createImage(image_source);
	}



    /**
     * Wraps a caller-built Image and array without allocating. data must be the array type that t
     * selects, else ClassCastException, and img must be non-null for getSource.
     */
    public sfw_image(int t, int w, int h, int r, Image img, Object data)
	{
	    type = t;

	    buffer = null;
	    rgb_buffer = null;

	    if (r < w) r = w;
	    rowbytes = r;
	    width = w;
	    height = h;

	    if(type == rgb_image)
		{
		    bit_depth = 8;
		    rowbytes *= 4;
		    rgb_buffer = (int [])data;
		}
	    else if (type == deep_gray_image)
		{
		    bit_depth = 10;
		    rowbytes *= 2;
		    deep_buffer = (short [])data;
		}
	    else
		{
		    bit_depth = 8;
		    buffer = (byte [])data;
		}

	    image = img;
	    image_source = img.getSource();
	}



    public synchronized ImageProducer getIP()
        {
	    return image_source;
	}


    public synchronized Image getImage()
        {
	    return image;
	}



    public synchronized Object get_buffer()
	{
	    if(type == rgb_image)
		return rgb_buffer;
	    else if(type == deep_gray_image)
		return deep_buffer;
	    else
		return buffer;
	}



    public synchronized int get_type()
	{
	    return type;
	}


    public synchronized int get_width()
	{
	    return width;
	}


    public synchronized int get_height()
	{
	    return height;
	}


    /**
     * Counts bytes, not pixels: 4 per pixel for rgb, 2 for deep gray.
     */
    public synchronized int get_bytes_per_row()
	{
	    return rowbytes;
	}



    public synchronized int get_bit_depth()
	{
	    return bit_depth;
	}

    /**
     * Only copyDataIn reads this, and only for deep gray: 12 picks the 12-bit format and any other
     * value the 16-bit one.
     */
    public synchronized boolean set_bit_depth(int bd)
	{
	    bit_depth = bd;  
	    return true;
	}



    /**
     * Takes r as already counted in bytes, unlike the constructors, which scale a pixel count.
     */
    private synchronized void resize(int w, int h, int r)
	{
	    rowbytes = r;
	    width = w;
	    height = h;

	    if(type == rgb_image)
		{
		    image_source = new MemoryImageSource(width, height, cm, rgb_buffer, 0, rowbytes / 4);
		}
	    else if (type == deep_gray_image)
		image_source = null;
	    else 
		{
		    image_source = new MemoryImageSource(width, height, cm, buffer, 0, rowbytes);
		}

	    if (image_source != null)
		image = Toolkit.getDefaultToolkit().createImage(image_source);
	}



    /**
     * Fills the buffer with a whole-image copy of the frame. It returns the status code from
     * copy_frame.
     */
    public synchronized int copyDataIn(jsfw_camera cam, jsfw_frame frame)
	{
	    int cc;
	    rect clip = new rect(0, 0, width, height);


	    // The camera's native_byte_order result picks the layout written into the int buffer: 1
	    // selects BGR32 and any other value RGB32.
	    if (type == rgb_image)
		if (cam.native_byte_order() == 1)
		    cc = cam.copy_frame(frame, jsfwlib.SFWF_BGR32, rgb_buffer, clip, rowbytes);
		else
		    cc = cam.copy_frame(frame, jsfwlib.SFWF_RGB32, rgb_buffer, clip, rowbytes);
	    else if (type == deep_gray_image)
		{
		    if (bit_depth == 12)
			cc = cam.copy_frame(frame, jsfwlib.SFWF_GRAY16_12, deep_buffer, clip, rowbytes);
		    else
			cc = cam.copy_frame(frame, jsfwlib.SFWF_GRAY16, deep_buffer, clip, rowbytes);
		}
	    else
		cc = cam.copy_frame(frame, jsfwlib.SFWF_GRAY8, buffer, clip, rowbytes);


	    return cc;
	}


    /**
     * Afterwards getImage and getIP return null.
     */
    public void destruct()
	{
	    buffer = null;
	    rgb_buffer = null;
	    image = null;
	    image_source = null;
	}



    /**
     * Identity palette: index i shows as gray (i, i, i). The byte cast of 200 is negative, but
     * IndexColorModel reads entries unsigned, so it still shows as 200.
     */
    protected IndexColorModel getGrayscaleCM () 
	{
	    byte r[] = new byte[256];
	    byte g[] = new byte[256];
	    byte b[] = new byte[256];

	    for (int i = 0; i < 256; i++) 
		{
		    r[i] = (byte) i;
		    g[i] = (byte) i;
		    b[i] = (byte) i;
		}

	    return new IndexColorModel(8, 256, r, g, b);
	}




    /**
     * Reads each int as 0xRRGGBB in its low 24 bits: 0x00FF8000 gives red 255, green 128, blue 0,
     * and the top byte is ignored.
     */
    protected ColorModel createColorModel() 
	{
	    return new DirectColorModel(24, 0xFF0000, 0xFF00, 0xFF);
	}


}
