package selvilin.sfw;

import selvilin.util.su;

public class jsfw_pool extends jsfwlib {
    // sfw pool handle
    protected long handle;
    // pool descriptors
    protected int no_buffers;
    protected int bsize;
    // array of frames in the pool
    protected jsfw_frame pool[];

    /*
      Create a pool.
      Specify the number of buffers required and their size.
    */
    public jsfw_pool(
		     int no_buffers,
		     int bsize ) {
	this.no_buffers = no_buffers;
	this.bsize = bsize;
	// Every frame is made before the native pool, so sfw_create_pool sees a full array of native
	// frames, each bsize bytes.
	pool = new jsfw_frame[no_buffers];
	if ( pool == null ) {
	    su.write("could not allocate buffer pool");
	    throw new OutOfMemoryError();
	}
	for ( int i=0; i < no_buffers; i++ ) {
	    pool[i] = new jsfw_frame( bsize );
	    if ( pool[i] == null ) {
		su.write("could not allocate buffer pool element");
		throw new OutOfMemoryError();
	    }
	}
	// A non-zero result from the native create is reported as out of memory; frames already made
	// are left for their own finalizers.
	if ( create_pool() == 0 ) return;
	throw new OutOfMemoryError();
    }

    public void finalize() {
	destroy();
        super.finalize();
    }

    /*
      Destroy a sfw pool.
    */
    public void destroy() {
	destruct_pool();
    }

    private int create_pool() {
	return sfw_create_pool(this);
    }
    private int destruct_pool() {
	int cc = sfw_destruct_pool(this);
	// The native pool is released first, then each frame. no_buffers is set to 0, so a second
	// destroy() skips this loop.
	for ( int i=0; i < no_buffers; i++ ) {
	    pool[i].destroy();
	    pool[i] = null;
	}
	no_buffers = 0;
	pool = null;
	return cc;
    }

    /*
      Method calls to access the pool descriptors
    */
    
    public int get_no_buffers() {
	return no_buffers;
    }

    public int get_buffer_size() {
	return bsize;
    }

    public jsfw_frame get_frame( int n ) {
	// Negative n is not checked and throws; after destroy() every n returns null.
	if ( n >= no_buffers ) return null;
	else return pool[n];
    }
}
