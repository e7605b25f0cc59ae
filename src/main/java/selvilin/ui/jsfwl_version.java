package selvilin.ui;

/**
 * This class contains the SfwUI software version information.
 *
 */

public class jsfwl_version extends jsfwlive {
	/* SfwUI Library Version */
	public int major;
	/**
	 * Filled by native code in get_version; these fields describe the library version.
	 */
	public int minor;
	public int fix;
	public int stage;
	public	int	type;
	/* JNI Data Package Version */
	public int jmajor;
	/**
	 * These fields describe the JNI package version.
	 */
	public int jminor;
	public	int	jfix;
	public	int	jstage;
	public	int	jtype;

	/* Methods ********************************************************************/

	/**
	 *  Get the version information for this instance of the SfwUI Software
	 */
	public int get_version() {
		// Returns the native status, so that callers can detect a failed query.
		return(this.sfwl_get_version(this));
	}
}
