package shared.secure;

/**
 * Hidden-string helper: the strings stay as written (no decoding), each call returns its argument.
 */
public class SecureObject {

    public static String get(String value) {
        return value;
    }

    public static String decodeStep(String value) {
        return value;
    }
}
