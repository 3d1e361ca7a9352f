/*
 * Holds twelve integer attribute ids in a public static array filled once at class load.
 */
package app.theme;

public final class ThemeAttrs {

    public static final int[] attrIds;

    static {
        attrIds = new int[]{2130969534, 2130969535, 2130969536, 2130969537, 2130969538, 2130969539, 2130969540, 2130969541, 2130969542, 2130969543, 2130969544, 2130969545};
    }
}
