// Stand-in for material-dialogs (com.afollestad:material-dialogs), whose served builds need the old
// support libraries: a plain dialog with a title, a message or a custom view, and two text buttons
// that call back and then dismiss it.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class MaterialDialog extends Dialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    protected MaterialDialog(Builder b) {
        super(b.context);
        setCancelable(b.cancelable);
        Context c = b.context;
        int pad = (int) (20 * c.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        root.setBackgroundColor(0xFFFFFFFF);
        if (b.title != null) {
            TextView title = text(c, b.title, 20, b.titleColor, b.mediumFont);
            // Any gravity other than CENTER, END included, gives START here, unlike
            // material-dialogs, which aligns an END title to the end.
            title.setGravity(b.titleGravity == GravityEnum.CENTER ? Gravity.CENTER_HORIZONTAL : Gravity.START);
            root.addView(title);
        }
        if (b.content != null) {
            TextView content = text(c, b.content, 16, 0xFF444444, b.regularFont);
            content.setLineSpacing(0, b.lineSpacing);
            content.setPadding(0, pad / 2, 0, 0);
            root.addView(content);
        }
        if (b.customView != null) {
            View custom = b.customView;
            if (b.wrapInScrollView) {
                ScrollView scroll = new ScrollView(c);
                scroll.addView(custom);
                custom = scroll;
            }
            root.addView(custom);
        }
        LinearLayout buttons = new LinearLayout(c);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, pad / 2, 0, 0);
        if (b.negativeText != null) {
            buttons.addView(button(c, b.negativeText, b.negativeColor, b, DialogAction.NEGATIVE, b.onNegative));
        }
        if (b.positiveText != null) {
            // The positive button's colour is fixed in this stub, whereas material-dialogs takes
            // it from the builder or the theme.
            buttons.addView(button(c, b.positiveText, 0xFF3F51B5, b, DialogAction.POSITIVE, b.onPositive));
        }
        root.addView(buttons);
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static TextView text(Context c, CharSequence s, int sp, int color, Typeface font) {
        TextView v = new TextView(c);
        v.setText(s);
        v.setTextSize(sp);
        v.setTextColor(color);
        if (font != null) v.setTypeface(font);
        return v;
    }

    private TextView button(Context c, CharSequence s, int color, Builder b, final DialogAction which,
                            final SingleButtonCallback callback) {
        TextView v = text(c, s, 16, color, b.mediumFont);
        int pad = (int) (12 * c.getResources().getDisplayMetrics().density);
        v.setPadding(pad, pad, pad, pad);
        v.setOnClickListener(view -> {
            if (callback != null) callback.onClick(this, which);
            dismiss();
        });
        return v;
    }

    public static class Builder {
        final Context context;
        boolean cancelable = true;
        CharSequence title;
        GravityEnum titleGravity = GravityEnum.START;
        int titleColor = 0xFF000000;
        CharSequence content;
        float lineSpacing = 1f;
        View customView;
        boolean wrapInScrollView;
        CharSequence positiveText;
        CharSequence negativeText;
        int negativeColor = 0xFF3F51B5;
        SingleButtonCallback onPositive;
        SingleButtonCallback onNegative;
        Typeface mediumFont;
        Typeface regularFont;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder cancelable(boolean value) {
            cancelable = value;
            return this;
        }

        public Builder title(CharSequence value) {
            title = value;
            return this;
        }

        public Builder titleGravity(GravityEnum value) {
            titleGravity = value;
            return this;
        }

        public Builder titleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder content(CharSequence value) {
            content = value;
            return this;
        }

        public Builder contentLineSpacing(float multiplier) {
            lineSpacing = multiplier;
            return this;
        }

        /**
         * Setting both content and a custom view shows both here; material-dialogs throws an
         * IllegalStateException for that pair.
         */
        public Builder customView(View view, boolean wrapInScrollView) {
            customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder positiveText(int resId) {
            positiveText = context.getText(resId);
            return this;
        }

        public Builder negativeText(int resId) {
            negativeText = context.getText(resId);
            return this;
        }

        public Builder negativeColor(int color) {
            negativeColor = color;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        /** The font of the title and buttons, then of the content. */
        public Builder typeface(Typeface medium, Typeface regular) {
            mediumFont = medium;
            regularFont = regular;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
