/*
 * Collects the confirmation's icon, texts, colours and click handlers through a chained Builder,
 * and turns them into a title-less Dialog on layout dialog_confirm only when build() runs. Each
 * setter just stores its value and returns the builder. build() copies those values into the
 * layout's views and wires each button to call its listener with the clicked view and that same
 * dialog. Both colours and both listeners must be set before build(): the colours are resolved as
 * resource ids, and the listeners are called with no null check.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatix.R;

/**
 * Recharge confirmation: shows the operator icon, amount, operator and number with a negative and
 * a positive button. build() only builds the dialog; callers show it, and their listeners dismiss
 * it.
 */
public class ConfirmDialog {

    /**
     * The callback gets the dialog itself so it can dismiss it; nothing in build() dismisses it on
     * a click.
     */
    public interface OnNegativeClickListener {
        void onClick(View v, Dialog dialog);
    }

    public interface OnPositiveClickListener {
        void onClick(View v, Dialog dialog);
    }

    /**
     * Nothing is checked until build(). Each setter can be called any number of times, and the
     * last value wins.
     */
    public static class Builder {
        private Context context;
        private Drawable icon;
        private String amount;
        private String operator;
        private String number;
        /**
         * Holds a colour resource id, not a colour value, so it is left as 0 until
         * setNegativeColor is called.
         */
        private int negativeColor;
        private String negativeText;
        /**
         * Called directly from the button's click handler, so it must be set before the negative
         * button is tapped.
         */
        private OnNegativeClickListener negativeListener;
        private int positiveColor;
        private String positiveText;
        private OnPositiveClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public Builder setOperator(String operator) {
            this.operator = operator;
            return this;
        }

        public Builder setNumber(String number) {
            this.number = number;
            return this;
        }

        /**
         * Takes a colour resource id.
         */
        public Builder setNegativeColor(int negativeColor) {
            this.negativeColor = negativeColor;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder onNegative(OnNegativeClickListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        /**
         * An alias for onNegative, so both names write the same field; the same holds for
         * setPositiveListener and onPositive.
         */
        public Builder setNegativeListener(OnNegativeClickListener negativeListener) {
            return onNegative(negativeListener);
        }

        /**
         * Takes a colour resource id.
         */
        public Builder setPositiveColor(int positiveColor) {
            this.positiveColor = positiveColor;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder onPositive(OnPositiveClickListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setPositiveListener(OnPositiveClickListener positiveListener) {
            return onPositive(positiveListener);
        }

        public Dialog build() {
            // Each build() call makes a new Dialog from the same stored values, so one builder can
            // produce several independent dialogs.
            final Dialog dialog = new Dialog(context);
            // Window features must be requested before setContentView, or Android rejects the
            // request.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The content has to be in place before the findViewById lookups below, which search
            // this layout. A null text shows as empty, and a null icon clears the image.
            dialog.setContentView(R.layout.dialog_confirm);

            ((ImageView) dialog.findViewById(R.id.confirm_icon)).setImageDrawable(icon);
            ((TextView) dialog.findViewById(R.id.confirm_amount)).setText(amount);
            ((TextView) dialog.findViewById(R.id.confirm_operator)).setText(operator);
            ((TextView) dialog.findViewById(R.id.confirm_number)).setText(number);

            Button negative = (Button) dialog.findViewById(R.id.confirm_negative);
            negative.setText(negativeText);
            // The stored resource id is resolved here, so an unset colour (0) fails at build()
            // rather than at display time.
            negative.setBackgroundColor(ContextCompat.getColor(context, negativeColor));
            // The final local dialog is captured so the listener receives the very instance that
            // build() returns to the caller.
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeListener.onClick(v, dialog);
                }
            });

            Button positive = (Button) dialog.findViewById(R.id.confirm_positive);
            positive.setText(positiveText);
            positive.setBackgroundColor(ContextCompat.getColor(context, positiveColor));
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveListener.onClick(v, dialog);
                }
            });
            // Returned unshown; the caller decides when to call show().
            return dialog;
        }
    }
}
