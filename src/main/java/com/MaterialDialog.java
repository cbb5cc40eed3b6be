package com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.mobile.number.info.mj.ajater.R;

/**
 * The app's dialog, built on android.app.AlertDialog: title and content, a list of items, an
 * input field or the manual-block form, positive and negative buttons.
 */
public class MaterialDialog {

    /**
     * which tells the two buttons apart when one listener serves both.
     */
    public interface ButtonClickListener {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ItemSelectListener {
        void onItemSelected(int position);
    }

    /**
     * Told when the dialog closes, however it closes; by default it does nothing.
     */
    public interface DismissListener {
        default void onDismiss(MaterialDialog dialog) {
        }
    }

    /** The field of Builder.showInput(), null without it. */
    public EditText inputView;

    private final AlertDialog dialog;

    private MaterialDialog(final Builder builder) {
        // A theme of 0 means none was set, so the context's default dialog theme applies.
        AlertDialog.Builder alert = builder.theme != 0
                ? new AlertDialog.Builder(builder.context, builder.theme)
                : new AlertDialog.Builder(builder.context);
        alert.setTitle(builder.title);
        alert.setMessage(builder.content);
        if (builder.items != null) {
            // Tapping an item closes the dialog; the callback may be left unset.
            alert.setItems(builder.items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (builder.itemsCallback != null) {
                        builder.itemsCallback.onItemSelected(which);
                    }
                }
            });
        }
        // showInput wins over customView when both are set.
        if (builder.input) {
            inputView = new EditText(builder.context);
            alert.setView(inputView);
        } else if (builder.customView) {
            // No parent, so the form's root size is ignored; its fields are reached later through
            // findViewById.
            alert.setView(LayoutInflater.from(builder.context).inflate(R.layout.dialog_manual_block, null));
        }
        if (builder.positiveText != null) {
            // A button exists only when its text is set; a listener without text is never called.
            alert.setPositiveButton(builder.positiveText, buttonListener(builder.onPositive, DialogAction.POSITIVE));
        }
        if (builder.negativeText != null) {
            alert.setNegativeButton(builder.negativeText, buttonListener(builder.onNegative, DialogAction.NEGATIVE));
        }
        if (builder.dismissListener != null) {
            // Fires on every close: a button, an item, back, or dismiss().
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    builder.dismissListener.onDismiss(MaterialDialog.this);
                }
            });
        }
        // Created here but shown only by Builder.show.
        dialog = alert.create();
    }

    private DialogInterface.OnClickListener buttonListener(final ButtonClickListener listener, final DialogAction action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    // Passes this wrapper, not the AlertDialog, so the listener can use
                    // findViewById and dismiss.
                    listener.onClick(MaterialDialog.this, action);
                }
            }
        };
    }

    public View findViewById(int id) {
        // Looks up views in the shown dialog, such as the fields of the customView form.
        return dialog.findViewById(id);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {

        private final Context context;
        private int theme;
        private CharSequence title;
        private CharSequence content;
        private CharSequence[] items;
        private ItemSelectListener itemsCallback;
        private boolean input;
        private boolean customView;
        private CharSequence positiveText;
        private CharSequence negativeText;
        /**
         * Either may stay null; its button then only closes the dialog.
         */
        private ButtonClickListener onPositive;
        private ButtonClickListener onNegative;
        private DismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int resId) {
            return title(context.getText(resId));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int resId) {
            return content(context.getText(resId));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        /** The rows of a string array resource; a tap closes the dialog and reports its position. */
        public Builder items(int arrayResId) {
            // getTextArray keeps styled text; the array is read now, when this is called.
            this.items = context.getResources().getTextArray(arrayResId);
            return this;
        }

        public Builder itemsCallback(ItemSelectListener listener) {
            this.itemsCallback = listener;
            return this;
        }

        /** A text field under the content, read through the dialog's inputView. */
        public Builder showInput() {
            this.input = true;
            return this;
        }

        /** An empty input is accepted; AlertDialog's buttons do not look at the input. */
        public Builder allowEmptyInput() {
            return this;
        }

        /** The manual-block form (R.layout.dialog_manual_block), found through findViewById. */
        public Builder customView() {
            this.customView = true;
            return this;
        }

        public Builder positiveText(int resId) {
            this.positiveText = context.getText(resId);
            return this;
        }

        public Builder negativeText(int resId) {
            this.negativeText = context.getText(resId);
            return this;
        }

        public Builder onPositive(ButtonClickListener listener) {
            this.onPositive = listener;
            return this;
        }

        public Builder onNegative(ButtonClickListener listener) {
            this.onNegative = listener;
            return this;
        }

        /** Back and a touch outside close the dialog; AlertDialog does so unless told otherwise. */
        public Builder cancelable() {
            return this;
        }

        /** A button press closes the dialog after its listener; AlertDialog's buttons always do. */
        public Builder autoDismiss() {
            return this;
        }

        /** The light alert dialog theme of the device. */
        public Builder applyTheme() {
            this.theme = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
            return this;
        }

        public Builder dismissListener(DismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            // Shown at once; the returned wrapper is the one the listeners receive.
            dialog.dialog.show();
            return dialog;
        }
    }
}
