package android.databinding;

/**
 * Stand-in for data binding's runtime helper DynamicUtil, which the served 1.3.1 runtime
 * (com.android.databinding:library) lacks; the binding classes call it to unbox values that may
 * be null.
 */
public class DynamicUtil {
    /** A null Boolean unboxes to false. */
    public static boolean safeUnbox(Boolean boxed) {
        return boxed != null && boxed;
    }
}
