package selvilin.sfw;

public class jsfw_interface extends jsfwlib {
    protected long handle = 0;	// sfw interface handle

    // hidden stuff.
    private int cc; // the call condition

    /*
      Initialise the SFW interface.. This returns a condition
      code if there is a problem.
    */
    public int open() {
	// Returns the native condition code; handle is expected to be set by the native open.
	cc = sfw_open_interface( this );
	return cc;
    }
    /*
      Shutdown and exit the interface.
    */
    public int close() {
	cc = sfw_close_interface( this );
	handle = 0;
	return cc;
    }
    public void finalize() {
	// Closes only if handle is still set, so a close() made earlier is not repeated.
	if ( handle != 0 ) {
	    cc = sfw_close_interface( this );
	    handle = 0;
	}
        super.finalize();
    }
    /*
      Not implemented; always returns zero.
    */
    public int list() {
	return 0;
    }
}
