package selvilin.util;

/**
 * Keep a strong reference to an object, so that the object cannot be garbage collect.
 */
public class ObjectRef {
    private Thread ref_thread;

    public ObjectRef(Object obj) {
	// The running thread holds obj, so obj stays reachable for as long as the thread lives.
	ref_thread = new RefThread(this, obj);
	// a daemon, so that it does not keep the program from ending
	ref_thread.setDaemon(true);
	ref_thread.start();
    }



    private static class RefThread extends Thread {
	// To keep a reference to the object, to prevent garbage collection.
	private Object obj;
	private final ObjectRef holder;	// keep a reference to the Ref object

	public RefThread(ObjectRef holder, Object obj) {
	    this.holder = holder;
	    this.obj = obj;
	}

	public void run() {
	    // never quit
	    while (true) {
		try { sleep(5000); }
		catch (java.lang.InterruptedException e) {
		}
	    }
	}

    }

}
