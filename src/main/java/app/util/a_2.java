package app.util;

/** The name CloudApi uses for CommonUtils' hidden-string helpers (they return their argument). */
public class a_2 extends CommonUtils {
    public static String S(String s) { return transformString(s); }
    public static String o(String s) { return decodeStep(s); }
    public static String p0(String s) { return decodeString(s); }
}
