package app.ui.view;

import android.content.Context;
import android.view.View;

/**
 * {@link View} that has a fixed hash code of 1234, regardless of its memory address.
 */
public class FixedHashView extends android.view.View {

    public FixedHashView(Context context) {
        super(context);
    }

    /**
     * This hash code is fixed for the lifetime of this view.
     *
     * @return the hash code of this view
     */
    @Override
    public int hashCode() {
        // Every instance shares this hash. Since equals stays identity, distinct views remain
        // distinct keys but share one bucket.
        return 1234;
    }
}
