package selvilin.util;

/**
 * A simple container class holding one long value
 */
public class long_ref {
    /**
     * A mutable holder, so a method can hand a long back through its argument.
     */
    public long value;

    public long_ref() {
	value = 0;
    }

    public long_ref(long v) {
	value = v;
    }
}
