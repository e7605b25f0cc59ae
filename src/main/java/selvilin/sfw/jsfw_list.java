package selvilin.sfw;

public class jsfw_list extends jsfwlib {
    // the group descriptors
    public int no_cameras = 0;
    public jsfw_camera_info[] list;

    // hidden stuff.
    private int cc; // the call condition

    /*
      Build a complete list of all connected cameras.
      Returns zero if no fault. If it is non zero
      then there has been a problem..
    */
    public int build( jsfw_interface jinterface ) {
	// The native call fills no_cameras and list. Descriptors are fetched only when it returns 0.
	cc = sfw_list( jinterface, this ); 
	if ( cc == 0 ) {
	    for ( int i=0; i < no_cameras; i++ ) {
		// Every descriptor is fetched; the first failure is the one returned.
		int desc_cc = list[i].desc.get_camera_desc( jinterface, list[i].id, list[i].instance );
		if ( cc == 0 ) cc = desc_cc;
	    }
	}
	return cc;
    }

    /*
      Routines used to extract entries from 
      the sfw camera list...
    */
    /*
      Get the camera revision
    */
    public int get_revision( int id, int instance ) {
	// -1 is returned both before build() has filled the list and when no entry matches both id and
	// instance.
	if ( list == null ) return -1;
	for ( int i=0; i < no_cameras; i++ ) {
	    if ( list[i].id == id && list[i].instance == instance )
		return list[i].revision;
	}
	return -1;
    }
    /*
      Get the camera ql revision
    */
    public int get_ql_revision( int id, int instance ) {
	if ( list == null ) return -1;
	for ( int i=0; i < no_cameras; i++ ) {
	    if ( list[i].id == id && list[i].instance == instance )
		return list[i].ql_revision;
	}
	return -1;
    }
    /*
      Get the camera capabilities
    */
    public int get_caps( int id, int instance ) {
	// Scans only the first no_cameras entries; the first match on id and instance wins.
	if ( list == null ) return -1;
	for ( int i=0; i < no_cameras; i++ ) {
	    if ( list[i].id == id && list[i].instance == instance )
		return list[i].capabilities;
	}
	return -1;
    }
    /*
      Get the camera serial number
    */
    public int get_serial_number( int id, int instance ) {
	if ( list == null ) return -1;
	for ( int i=0; i < no_cameras; i++ ) {
	    if ( list[i].id == id && list[i].instance == instance )
		return list[i].serial_no;
	}
	return -1;
    }
}
