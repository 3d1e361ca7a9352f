package app.breach;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renneza.antispy.R;

import java.util.ArrayList;

import app.util.CommonUtils;

public class ToastHelper {

    /**
     * Holds only the newest toast, at index 0; older ones are dropped with their contexts.
     */
    public static ArrayList<Toast> toasts = new ArrayList<>();

    /**
     * Create a new {@link Toast} with the {@link R.layout#toast_design} layout.
     * The created toast replaces the one held in {@link #toasts}.
     *
     * @param context to create the toast with
     * @param text    to display inside the toast
     * @return the created toast for further customizations
     */
    public static Toast makeToast(Context context, String text) {
        Toast toast = new Toast(context);
        // The layout is inflated without a parent, so layout params on the root of toast_design
        // are ignored.
        final View toastView = LayoutInflater.from(context).inflate(R.layout.toast_design, null);
        final TextView toastTitle = toastView.findViewById(R.id.toastTitle);
        toastTitle.setText(text);

        // The toast sits 30 dp above the bottom edge, converted to pixels for this context.
        toast.setGravity(Gravity.BOTTOM, 0, CommonUtils.dpToPx(context, 30.0));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);

        // The field is public and may have been set to null elsewhere.
        if (toasts == null) toasts = new ArrayList<>();

        toasts.clear();
        toasts.add(0, toast);
        return toast;
    }

    /**
     * Create a new {@link Toast} with {@link #makeToast(Context, String)} and instantly show it.
     *
     * @param context to create the toast with
     * @param text    to display inside the toast
     */
    public static void showToast(Context context, String text) {
        makeToast(context, text).show();
    }
}
