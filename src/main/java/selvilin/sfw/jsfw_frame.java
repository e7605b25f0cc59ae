package selvilin.sfw;

public class jsfw_frame extends jsfwlib {
    public static final int null_frame = 0;
    public static final int mem_frame = 1;
    public static final int native_frame = 2;

    /*
      "hidden" stuff.
    */
    protected int source;      // 0= null, 1= mem (wrapping), 2= native

    /**
     * Set only by the native calls; zero means no native frame has been made for this object.
     */
    protected long handle;     // sfw frame handle
    protected long owned_handle;
                               // the malloc'd sfw_frame handle ( if used)
    protected long bp;         // buffer_ptr
    protected long jbp;        // the associated buffer ( if used )

    /**
     * Tells which array is in use: 0 byte, 1 short, 2 int. Only the matching array field is
     * non-null.
     */
    protected int buffer_type; // byte, short, or int reference
    protected byte[] buffer;   // java mem frame buffer
    protected short[] sbuffer; // java mem frame short buffer
    protected int[] ibuffer;   // java mem frame int buffer

    // frame descriptors
    protected int bsize;       // buffer size
    protected int isize;       // image size
    protected int format;
    protected int bit_depth;
    protected int no_components;
    protected int pixel_size;
    protected int width;
    protected int height;
    protected int rowbytes;

    /*
      Overloaded constructor for creating a native frame.
      Specify the requested buffer size.
    */
    public jsfw_frame(
		      int bsize ) {
	// Fields are filled before create_frame() because the native side reads them from this object;
	// bsize sets the buffer size to allocate.
	source = native_frame;
	handle = 0;
	owned_handle = 0;
	bp = 0;
	jbp = 0;
	buffer_type = 0;
	buffer = null;
	sbuffer= null;
	ibuffer= null;
	this.bsize = bsize;
	isize = 0;
	format = 0;
	bit_depth = 8;
	no_components = 1;
	pixel_size = 1;
	width = 0;
	height = 0;
	rowbytes = 0;
	// A non-zero result from the native create means no frame was made; source is reset to
	// null_frame so destroy() skips the native release for this object.
	if ( create_frame() == 0 ) return;
	source = null_frame;
	throw new OutOfMemoryError();
    }

    /*
      Overloaded constructor for wrapping a mem frame
      around a java byte array.
      Specify the associated buffer.
    */
    public jsfw_frame(
		      byte buffer[],
		      int bsize ) {
	// The caller's byte array is kept as the frame buffer, so the caller must not reuse it while
	// the frame is alive.
	source = mem_frame;
	handle = 0;
	owned_handle = 0;
	bp = 0;
	jbp = 0;
	buffer_type = 0;
	this.buffer = buffer;
	sbuffer= null;
	ibuffer= null;
	this.bsize = bsize;
	isize = 0;
	format = 0;
	bit_depth = 8;
	no_components = 1;
	pixel_size = 1;
	width = 0;
	height = 0;
	rowbytes = 0;
	if ( create_frame() == 0 ) return;
	source = null_frame;
	throw new OutOfMemoryError();
    }

    /*
      Overloaded constructor for wrapping a mem frame
      around a java 16 bit short array.
      Specify the associated buffer.
    */
    public jsfw_frame(
		      short buffer[],
		      int bsize ) {
	// The short array is recorded with buffer_type 1; bsize is passed through as given and not
	// checked against the array length.
	source = mem_frame;
	handle = 0;
	owned_handle = 0;
	bp = 0;
	jbp = 0;
	buffer_type = 1;
	this.buffer = null;
	sbuffer = buffer;
	ibuffer= null;
	this.bsize = bsize;
	isize = 0;
	format = 0;
	bit_depth = 8;
	no_components = 1;
	pixel_size = 1;
	width = 0;
	height = 0;
	rowbytes = 0;
	if ( create_frame() == 0 ) return;
	source = null_frame;
	throw new OutOfMemoryError();
    }

    /*
      Overloaded constructor for wrapping a mem frame
      around a java 32 bit integer array.
      Specify the associated buffer.
    */
    public jsfw_frame(
		      int buffer[],
		      int bsize ) {
	// The int array is recorded with buffer_type 2; the other two array fields stay null.
	source = mem_frame;
	handle = 0;
	owned_handle = 0;
	bp = 0;
	jbp = 0;
	buffer_type = 2;
	this.buffer = null;
	sbuffer = null;
	ibuffer = buffer;
	this.bsize = bsize;
	isize = 0;
	format = 0;
	bit_depth = 8;
	no_components = 1;
	pixel_size = 1;
	width = 0;
	height = 0;
	rowbytes = 0;
	if ( create_frame() == 0 ) return;
	source = null_frame;
	throw new OutOfMemoryError();
    }

    /**
     * Runs destroy() so the native frame is released even if the owner never called it.
     */
    public void finalize() {
	destroy();
        super.finalize();
    }

    /*
      Destroy a sfw frame.
    */
    public void destroy() {
	// Both live kinds release through destruct_frame(). After the first call source is null_frame,
	// so calling destroy() again, or from finalize, does nothing.
	if ( source == native_frame ) {
	    destruct_frame();
	    bp = 0;
	    jbp = 0;
	    // Only the byte array reference is cleared here; sbuffer and ibuffer keep their arrays.
	    buffer = null;
	    source = null_frame;
	} else if ( source == mem_frame ) {
	    destruct_frame();
	    bp = 0;
	    jbp = 0;
	    buffer = null;
	    source = null_frame;
	}
	source = null_frame;
    }
    /*
      Refresh a sfw frame.
    */
    public int refresh() {
	// Returns the native condition code as is; the descriptor fields are read by the getters
	// below.
	return refresh_frame();
    }

    private int create_frame() {
	return sfw_create_frame(this);
    }
    private int refresh_frame() {
	return sfw_refresh_frame(this);
    }
    private int destruct_frame() {
	return sfw_destruct_frame(this);
    }
    /*
      Method calls to get the frame descriptors
     */
    
    /*
      Buffer size is the size of the pixbuf that is
      required to hold the data, imagebytes is the actual
      image size in this buffer
    */
    public int get_buffer_size() {
	return bsize;
    }
    /*
      Buffer size is the size of the pixbuf that is
      required to hold the data, imagebytes is the actual
      image size in this buffer
    */
    public int get_image_size() {
	return isize;
    }
    /*
      Format of the image data in the buffer..
    */
    public int get_format() { 
	return format;
    }
    /*
      Bit depth of the image
    */
    public int get_bit_depth() {
	return bit_depth;
    }
    /*
      The number of components per pixel, eg 1
      could be mono, or 3 RGB or 4 CMYK, etc
    */
    public int get_no_components() {
	return no_components;
    }
    /*
      The number of bytes per pixel, eg 1
      could be mono, or 3  RGB or 4 CMYK, etc
    */
    public int get_pixel_size() {
	return pixel_size;
    }
    /*
      The width of the image Frame
    */
    public int get_width() {
	return width;
    }
    /*
      The height of the image Frame
    */
    public int get_height() {
	return height;
    }
    /*
       The bytes per row of the image Frame
    */
    public int get_bytes_per_row() {
	return rowbytes;
    }
}
