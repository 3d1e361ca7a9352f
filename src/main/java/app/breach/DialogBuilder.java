/*
 * Builds dialogs on a custom layout where every section starts hidden and each setter reveals and
 * fills one part: the title, the message, a list or a button. The builder keeps the AlertDialog it
 * creates in the dialog field. List items and buttons first call the caller's listener and then
 * dismiss that dialog, unless cancelable is false.
 */
package app.breach;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renneza.antispy.R;

public class DialogBuilder extends AlertDialog.Builder {
    /**
     * Null until create() or show() runs; the click handlers read it at click time, so they act on
     * the dialog built last.
     */
    public AlertDialog dialog;
    public View view;
    public ListView listView;
    public LinearLayout viewsContainer;
    /**
     * Governs only the dismissals this class does after a click; it is separate from the builder's
     * own setCancelable.
     */
    public boolean cancelable = true;

    public DialogBuilder(Context context) {
        super(context);
        // Inflated without a parent because setView below attaches it to the dialog.
        this.view = LayoutInflater.from(context).inflate(R.layout.dialog_design, null);
        this.listView = view.findViewById(R.id.mListView);
        this.viewsContainer = view.findViewById(R.id.mViews);
        // Every optional part is hidden here so only those a setter turns on appear; iconPromote
        // has no setter in this class and stays hidden.
        this.view.findViewById(R.id.mTitleNormal).setVisibility(View.GONE);
        this.view.findViewById(R.id.mMessage).setVisibility(View.GONE);
        this.view.findViewById(R.id.mButtons).setVisibility(View.GONE);
        this.view.findViewById(R.id.mButtonPos).setVisibility(View.GONE);
        this.view.findViewById(R.id.mButtonNeg).setVisibility(View.GONE);
        this.view.findViewById(R.id.iconPromote).setVisibility(View.GONE);
        setView(view);
    }

    @Override
    public AlertDialog create() {
        // Kept so the click handlers and dismissDialog can close the dialog.
        dialog = super.create();
        return dialog;
    }

    @Override
    public AlertDialog show() {
        // Make the dialog window background transparent
        try {
            // super.show() builds the dialog through create(), which stores it, and then shows it.
            // The cast below expects the window background to be an InsetDrawable; alpha 0 leaves
            // only the layout's own background visible. Any failure, including a different
            // drawable type, is swallowed.
            dialog = super.show();
            ((InsetDrawable) dialog.getWindow().getDecorView().getBackground()).setAlpha(0);
        } catch (Exception ignore) {}
        // Returns the dialog stored last, which is null if none was ever created.
        return dialog;
    }

    public void dismissDialog() {
        // Read into a local once, so the null check and dismiss use the same reference.
        AlertDialog dialog = this.dialog;
        if (dialog != null && cancelable) {
            dialog.dismiss();
        }
    }

    /**
     * Each tap runs itemListener, if any, and then closes the dialog when cancelable is true; a
     * second call replaces both the adapter and the wrapping listener.
     */
    public DialogBuilder setItemAdapter(ListAdapter adapter, final AdapterView.OnItemClickListener itemListener) {
        view.findViewById(R.id.mListViewArea).setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemListener != null) {
                    itemListener.onItemClick(parent, view, position, id);
                }
                if (dialog != null && cancelable) {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    public DialogBuilder setMessageRes(int res) {
        view.findViewById(R.id.mMessage).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.mMessage)).setText(res);
        return this;
    }

    public DialogBuilder setMessageText(CharSequence text) {
        view.findViewById(R.id.mMessage).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.mMessage)).setText(text);
        return this;
    }

    /**
     * The caller's listener gets the dialog and 0 as the which argument, as in all four button
     * setters, so a listener shared by both buttons cannot tell them apart by that argument;
     * calling again replaces the label and handler.
     */
    public DialogBuilder setNegativeButtonRes(int res, final DialogInterface.OnClickListener clickListener) {
        view.findViewById(R.id.mButtons).setVisibility(View.VISIBLE);
        view.findViewById(R.id.mButtonNeg).setVisibility(View.VISIBLE);
        ((Button) view.findViewById(R.id.mButtonNeg)).setText(res);
        view.findViewById(R.id.mButtonNeg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(dialog, 0);
                }
                dismissDialog();
            }
        });
        return this;
    }

    /**
     * Same as setNegativeButtonRes, taking the label as text instead of a string resource.
     */
    public DialogBuilder setNegativeButtonText(CharSequence text, final DialogInterface.OnClickListener clickListener) {
        view.findViewById(R.id.mButtons).setVisibility(View.VISIBLE);
        view.findViewById(R.id.mButtonNeg).setVisibility(View.VISIBLE);
        ((Button) view.findViewById(R.id.mButtonNeg)).setText(text);
        view.findViewById(R.id.mButtonNeg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(dialog, 0);
                }
                dismissDialog();
            }
        });
        return this;
    }

    /**
     * Reveals the button row and the positive button; a click runs the listener and then
     * dismissDialog, so with cancelable false the dialog stays open.
     */
    public DialogBuilder setPositiveButtonRes(int res, final DialogInterface.OnClickListener clickListener) {
        view.findViewById(R.id.mButtons).setVisibility(View.VISIBLE);
        view.findViewById(R.id.mButtonPos).setVisibility(View.VISIBLE);
        ((Button) view.findViewById(R.id.mButtonPos)).setText(res);
        view.findViewById(R.id.mButtonPos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(dialog, 0);
                }
                dismissDialog();
            }
        });
        return this;
    }

    /**
     * Text variant of setPositiveButtonRes.
     */
    public DialogBuilder setPositiveButtonText(CharSequence text, final DialogInterface.OnClickListener clickListener) {
        view.findViewById(R.id.mButtons).setVisibility(View.VISIBLE);
        view.findViewById(R.id.mButtonPos).setVisibility(View.VISIBLE);
        ((Button) view.findViewById(R.id.mButtonPos)).setText(text);
        view.findViewById(R.id.mButtonPos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(dialog, 0);
                }
                dismissDialog();
            }
        });
        return this;
    }

    /**
     * Reveals the title view, which the constructor hid.
     */
    public DialogBuilder setTitleRes(int res) {
        view.findViewById(R.id.mTitleNormal).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.mTitleNormal)).setText(res);
        return this;
    }

    public DialogBuilder setTitleText(CharSequence text) {
        view.findViewById(R.id.mTitleNormal).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.mTitleNormal)).setText(text);
        return this;
    }
}
