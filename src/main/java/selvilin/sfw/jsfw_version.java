package selvilin.sfw;

public class jsfw_version extends jsfwlib {
    public int major;
    public int minor;
    public int fix;
    public int stage;
    public int type;

    // the java sfw version
    public int jmajor;
    public int jminor;
    public int jfix;
    public int jstage;
    public int jtype;

    /*
      Get the version info describing the 
      sfw library and the sfw java interface.
    */
    public int get_version() {
	// The native call fills both the library fields and the j-prefixed Java fields; its result is
	// returned.
	return sfw_get_version( this );
    }
}
