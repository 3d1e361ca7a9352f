/*
 * Builds AlertDialogs from one inflated layout instead of the platform's own title, message and
 * button areas. load inflates the layout, hides its title, message and button views and sets it as
 * the dialog's view; each setter then reveals and fills the matching view and returns this for
 * chaining. create and show keep the built AlertDialog in a field, which the button and list
 * handlers use to close it and pass to listeners, so those handlers can only close a dialog built
 * by one of them. The dismissable flag lets callers keep the dialog open on clicks.
 */
package com.renneza.security.lite.utility;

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

import com.renneza.security.lite.R;

public class CustomDialog extends AlertDialog.Builder {
    /**
     * Root of the inflated layout. Every setter looks up its views here, so it must exist before
     * any setter runs; both constructors call load first.
     */
    private View dialog_design;

    private ListView mListView;
    private LinearLayout mViews;
    /**
     * Set by create or show. Until then it is null, dismiss does nothing and listeners receive
     * null as their DialogInterface.
     */
    private AlertDialog dialog;

    /**
     * When false, neither button clicks nor list item clicks close the dialog; defaults to true.
     */
    private boolean dismissable = true;

    public CustomDialog(Context context) {
        super(context);
        load(context);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        load(context);
    }

    private void load(Context context) {
        // Inflated with no parent; setView below attaches it when the dialog is built.
        dialog_design = LayoutInflater.from(context).inflate(R.layout.dialog_design, null);
        mListView = dialog_design.findViewById(R.id.mListView);
        mViews = dialog_design.findViewById(R.id.mViews);

        // Every optional section starts hidden, so the dialog shows only the parts whose setter
        // was called. mButtons is the container that either button setter reveals.
        dialog_design.findViewById(R.id.mTitleNormal).setVisibility(View.GONE);
        dialog_design.findViewById(R.id.mMessage).setVisibility(View.GONE);
        dialog_design.findViewById(R.id.mButtons).setVisibility(View.GONE);
        dialog_design.findViewById(R.id.mButtonPos).setVisibility(View.GONE);
        dialog_design.findViewById(R.id.mButtonNeg).setVisibility(View.GONE);

        setView(dialog_design);
    }

    @Override
    public CustomDialog setTitle(int titleId) {
        dialog_design.findViewById(R.id.mTitleNormal).setVisibility(View.VISIBLE);
        ((TextView) dialog_design.findViewById(R.id.mTitleNormal)).setText(titleId);
        return this;
    }

    @Override
    public CustomDialog setTitle(CharSequence title) {
        dialog_design.findViewById(R.id.mTitleNormal).setVisibility(View.VISIBLE);
        ((TextView) dialog_design.findViewById(R.id.mTitleNormal)).setText(title);
        return this;
    }

    /**
     * Replaces any earlier item listener. The wrapper calls the caller's listener first, if there
     * is one, then closes the dialog unless dismissable is false.
     */
    public CustomDialog setAdapter(final ListAdapter adapter, final AdapterView.OnItemClickListener onItemClickListener) {
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(parent, view, position, id);
                if (dialog != null && dismissable) dialog.dismiss();
            }
        });
        return this;
    }

    public CustomDialog addView(View view) {
        mViews.addView(view);
        return this;
    }

    public CustomDialog setDismissableOnButtonClick(boolean dismissable) {
        this.dismissable = dismissable;
        return this;
    }

    @Override
    public CustomDialog setMessage(int messageId) {
        dialog_design.findViewById(R.id.mMessage).setVisibility(View.VISIBLE);
        ((TextView) dialog_design.findViewById(R.id.mMessage)).setText(messageId);
        return this;
    }

    @Override
    public CustomDialog setMessage(CharSequence message) {
        dialog_design.findViewById(R.id.mMessage).setVisibility(View.VISIBLE);
        ((TextView) dialog_design.findViewById(R.id.mMessage)).setText(message);
        return this;
    }

    /**
     * Reveals the shared button row and the positive button. A click calls the listener with the
     * stored dialog and which set to 0, then goes through dismiss so the dismissable flag is
     * respected.
     */
    @Override
    public CustomDialog setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        dialog_design.findViewById(R.id.mButtons).setVisibility(View.VISIBLE);
        dialog_design.findViewById(R.id.mButtonPos).setVisibility(View.VISIBLE);
        ((Button) dialog_design.findViewById(R.id.mButtonPos)).setText(textId);
        dialog_design.findViewById(R.id.mButtonPos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 0);
                dismiss();
            }
        });
        return this;
    }

    @Override
    public CustomDialog setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        dialog_design.findViewById(R.id.mButtons).setVisibility(View.VISIBLE);
        dialog_design.findViewById(R.id.mButtonPos).setVisibility(View.VISIBLE);
        ((Button) dialog_design.findViewById(R.id.mButtonPos)).setText(text);
        dialog_design.findViewById(R.id.mButtonPos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 0);
                dismiss();
            }
        });
        return this;
    }

    /**
     * Works like the positive button but uses mButtonNeg. Both buttons pass 0 as which, so a
     * listener shared by both cannot tell them apart by that argument.
     */
    @Override
    public CustomDialog setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
        dialog_design.findViewById(R.id.mButtons).setVisibility(View.VISIBLE);
        dialog_design.findViewById(R.id.mButtonNeg).setVisibility(View.VISIBLE);
        ((Button) dialog_design.findViewById(R.id.mButtonNeg)).setText(textId);
        dialog_design.findViewById(R.id.mButtonNeg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 0);
                dismiss();
            }
        });
        return this;
    }

    @Override
    public CustomDialog setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        dialog_design.findViewById(R.id.mButtons).setVisibility(View.VISIBLE);
        dialog_design.findViewById(R.id.mButtonNeg).setVisibility(View.VISIBLE);
        ((Button) dialog_design.findViewById(R.id.mButtonNeg)).setText(text);
        dialog_design.findViewById(R.id.mButtonNeg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(dialog, 0);
                dismiss();
            }
        });
        return this;
    }

    /**
     * Closes only a dialog already built by create or show, and only while dismissable is true.
     */
    public void dismiss() {
        if (dialog != null && dismissable) dialog.dismiss();
    }

    /**
     * Stored so the button and item handlers can reach the dialog the base builder built.
     */
    @Override
    public AlertDialog create() {
        dialog = super.create();
        return dialog;
    }

    @Override
    public AlertDialog show() {
        // After showing, the window's inset background is made fully transparent. If the
        // background is not an InsetDrawable, the cast throws, the exception is swallowed and the
        // default background stays.
        try {
            dialog = super.show();
            //noinspection ConstantConditions
            InsetDrawable insetDrawable = (InsetDrawable) dialog.getWindow().getDecorView().getBackground();
            insetDrawable.setAlpha(0);
        } catch (Exception ignored) {
        }
        return dialog;
    }
}
