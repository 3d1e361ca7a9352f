package app.ui.widget.helper;

/** The name some screens use for CommonUtils. */
public class AppUtils extends app.util.CommonUtils {
}
