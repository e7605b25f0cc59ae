package selvilin.util;

/**
 * Utilities functions
 */
public class su {

    /** Debug flag */
    public static boolean debugMode = false;
    
    /**
     * Read once when the class loads; os.name is not checked again afterwards.
     */
    private static boolean isWin = System.getProperty("os.name").startsWith("Windows");
    /**
     * "Mac" covers both classic Mac OS and Mac OS X.
     */
    private static boolean isMac = System.getProperty("os.name").startsWith("Mac");
    private static boolean _isMacOSX = System.getProperty("os.name").startsWith("Mac OS X");

    public static void write(String s) {
	System.out.println(s);
    }
    public static void write_err(String s) {
	System.err.println(s);
    }


    /**
     * Returns true on Mac Classic OS or MacOS X.
     */
    public static boolean isMacintosh() {
	return isMac;
    }

    /**
     * Returns true on Windows platforms
     */
    public static boolean isWindows() {
	return isWin;
    }

    /**
     * Returns true on Mac Classic OS (NOT MacOS X)
     */
    public static boolean isMacClassic() {
	// Mac but not Mac OS X means a classic Mac OS.
	if (isMac && (! _isMacOSX))
	    return true;
	return false;
    }

    /**
     * Returns true on MacOS X
     */
    public static boolean isMacOSX() {
	return _isMacOSX;
    }


}
