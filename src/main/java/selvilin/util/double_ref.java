package selvilin.util;

/**
 * A simple container class holding one double value
 */
public class double_ref {
    /**
     * A mutable holder, so a method can hand a double back through its argument.
     */
    public double value;

    public double_ref() {
	value = 0.0;
    }

    public double_ref(double v) {
	value = v;
    }
}
