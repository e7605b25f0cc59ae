package selvilin.util;

/**
 * A simple container class holding one int value
 */
public class int_ref {
    /**
     * A mutable holder, so a method can hand an int back through its argument.
     */
    public int value;

    public int_ref() {
	value = 0;
    }

    public int_ref(int v) {
	value = v;
    }
}
