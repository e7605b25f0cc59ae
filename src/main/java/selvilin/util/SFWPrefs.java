package selvilin.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This is just a simple utility class to read and write preferences
 * to a file.
 */
public class SFWPrefs {

    public static final String PREFS_NAME = "SFW_Prefs.txt";
    static String separator = System.getProperty("file.separator");

    static String prefsDir;
    static Properties prefs = null;

    static public void load() {
	// Loads only once; later calls keep the in-memory values.
	if (prefs != null)
	    return;

	prefs = new Properties();

	// get the user directories
	String install_dir = System.getProperty("user.dir");
	String user_dir = System.getProperty("user.home");

	String os = System.getProperty("os.name");
	// On Windows the file is written in the working directory, elsewhere in the home directory,
	// unless a file is found in the working directory.
	if (os.indexOf("Windows", 0) > -1) {
	    prefsDir = install_dir;
	}
	else {
	    // Other systems use $HOME (Mac OS X: its Library/Preferences)
	    prefsDir = user_dir;
	    if (su.isMacOSX() )
		prefsDir += "/Library/Preferences";
	}

	// Check if a preference file exists in either the
	// install or user directories.
	// Only use one -- that is all we need.
	BufferedInputStream pin = null; 
	boolean exists = true;
	try {
	    // Looks in the working directory first, then in prefsDir; the first file found is the
	    // one that counts, for reading and for writing.
	    pin = new BufferedInputStream(new FileInputStream(install_dir + separator + PREFS_NAME));
	    prefsDir = install_dir;
	}
	catch (FileNotFoundException e) {
	    exists = false;
	}
	if (! exists) {
	    try {
		pin = new BufferedInputStream(new FileInputStream(prefsDir + separator + PREFS_NAME));
		exists = true;
	    }
	    catch (FileNotFoundException e) {
		exists = false;
	    }
	}
	// If the preferences file does not exist,
	// then create one (with no entries) and return.
	if (! exists) {
	    // With no file in either place, an empty file is written to prefsDir.
	    store();
	    return;
	}
	// else, read the preferences from the file.
	try {
	    pin.close();
	}
	catch (IOException e) {
	}
	loadPreferences(prefsDir + separator + PREFS_NAME);
    }

    static public void store() {
	if (prefs == null)
	    return;
	try {
	    String save_file = prefsDir + separator + PREFS_NAME;
	    // Write errors are dropped, so a failed save goes unnoticed.
	    savePrefs(prefs, save_file);
	}
	catch (Exception e) {
	}
    }


    /**
     * Escape each backslash by doubling it.
     */
    static private String format_string(String s) {
	// The 10 spare chars leave room for a few doubled backslashes without regrowth.
	StringBuffer buf = new StringBuffer(s.length() + 10);
	char[] chars = s.toCharArray();
	for (int i = 0; i < chars.length; i++) {
	    buf.append(chars[i]);
	    if (chars[i] == '\\')
		buf.append('\\');
	}
	return buf.toString();
    }


    
    ///////////////////   Put   ////////////////////

    static public void putString(String key, String s) {
	if (prefs == null)
	    load();
	// Kept as given; savePrefs doubles the backslashes.
	prefs.put(key, s);
    }

    static public void putBoolean(String key, boolean value) {
	if (prefs == null)
	    load();
	if (value)
	    prefs.put(key, "true");
	else
	     prefs.put(key, "false");
    }

    static public void putHexInt(String key, int value) {
	if (prefs == null)
	    load();
	// The "0x" prefix lets getInt (Integer.decode) read the value back.
	prefs.put(key, "0x" + Integer.toHexString(value));
    }

    static public void putInt(String key, int value) {
	if (prefs == null)
	    load();
	prefs.put(key, Integer.toString(value));
    }

    static public void putDouble(String key, double value) {
	if (prefs == null)
	    load();
	prefs.put(key, Double.toString(value));
    }


    ///////////////////   Get   ////////////////////

    static public String getString(String key) {
	if (prefs == null)
	    load();
	return prefs.getProperty(key);
    }

    static public String getString(String key, String def) {
	if (prefs == null)
	    load();
	return prefs.getProperty(key, def);
    }

    static public boolean getBoolean(String key, boolean def) {
	if (prefs == null)
	    load();

	if (prefs == null)
	    return def;
	String s;
	if (def == true) {
	    s = prefs.getProperty(key, "true");
	}
	else {
	    s = prefs.getProperty(key, "false");
	}
	if (s == null)
	    return def;

	// Anything other than exactly "true", such as "TRUE", reads as false.
	return s.equals("true");
    }

    static public int getInt(String key, int def) {
	if (prefs == null)
	    load();

	String s = prefs.getProperty(key);
	if (s != null) {
	    try {
		// decode accepts "0x1F" (31) and "010" (8, octal) as well as plain decimals.
		return Integer.decode(s).intValue();
	    }
	    catch (NumberFormatException e) {
	    }
	}
	return def;
    }

    static public double getDouble(String key, double def) {
	if (prefs == null)
	    load();

	String s = prefs.getProperty(key);
	if (s != null) {
	    try {
		return Double.valueOf(s).doubleValue();
	    }
	    catch (NumberFormatException e) {
	    }
	}
	return def;
    }
    

    ////////////////////////////////////////////


    // Read the preference file 
    private static void loadPreferences(String file) {
	try {
	    InputStream pin = new BufferedInputStream(new FileInputStream(file));
	    // load the properties
	    prefs.load(pin);
	    pin.close();
	}
	catch(Exception exception) {
	}
    }

    private static void savePrefs(Properties prefs, String file) 
    throws IOException {

	// The file is overwritten in full; keys come out in hash order, not insertion order.
	FileOutputStream os = new FileOutputStream(file);
	BufferedOutputStream pout = new BufferedOutputStream(os);
	PrintWriter pw = new PrintWriter(pout);

	// Write the header comments
	pw.println("# 1394 Camera Preferences");
	pw.println("# " + new Date());
	pw.println("");
	
	Enumeration keys = prefs.keys();
	while (keys.hasMoreElements()) {
	    String key = (String)keys.nextElement();
	    // Properties.load ends a key at its first unescaped space.
	    pw.print(key.replace(" ", "\\ "));
	    pw.write('=');

	    // Values are written without Properties escaping, but for backslashes, which are doubled
	    // because Properties.load treats a backslash as an escape: "a\b" is written as "a\\b".
	    pw.println(format_string((String)prefs.get(key)));
	}
	pw.close();
    }

}
