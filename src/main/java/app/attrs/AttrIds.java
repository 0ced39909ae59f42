/*
 * Two public, non-final static int arrays of fixed ids that any caller may replace or modify.
 */
package app.attrs;

public abstract class AttrIds {
    public static int[] primaryAttrs = {2130969240, 2130969720};
    public static int[] secondaryAttrs = {16842931, 2130969252, 2130969253, 2130969254, 2130969303, 2130969313, 2130969314};
}
