// Stand-in for the maker's utility library (com.lb.library.dialog): a plain message dialog built in
// code (title, message, two buttons), styled by DialogParams.
package com.lb.library.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommonDialog extends Dialog {

    public static class DialogParams {
        public String title;
        public String message;
        public String positiveButtonText;
        public String negativeButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public DialogInterface.OnClickListener negativeButtonListener;
        public int titleColor;
        public int messageColor;
        public float messageTextSize;
        public Drawable background;
        public int positiveButtonTextColor;
        public int negativeButtonTextColor;
        public int neutralButtonTextColor;
        public Drawable positiveButtonBackground;
        public Drawable negativeButtonBackground;
        public Drawable neutralButtonBackground;
        public boolean cancelable = true;

        public static DialogParams create(Activity activity) {
            DialogParams params = new DialogParams();
            float density = activity.getResources().getDisplayMetrics().density;
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(8 * density);
            params.background = background;
            params.titleColor = Color.BLACK;
            params.messageColor = 0xFF444444;
            params.messageTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, activity.getResources().getDisplayMetrics());
            params.positiveButtonTextColor = 0xFF1E88E5;
            params.negativeButtonTextColor = 0xFF1E88E5;
            params.neutralButtonTextColor = 0xFF1E88E5;
            return params;
        }
    }

    public CommonDialog(Activity activity, DialogParams params) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(params.cancelable);
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);
        if (params.title != null) {
            TextView title = new TextView(activity);
            title.setText(params.title);
            title.setTextColor(params.titleColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setPadding(0, 0, 0, padding / 2);
            root.addView(title);
        }
        if (params.message != null) {
            TextView message = new TextView(activity);
            message.setText(params.message);
            message.setTextColor(params.messageColor);
            if (params.messageTextSize > 0) {
                message.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.messageTextSize);
            }
            root.addView(message);
        }
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, padding / 2, 0, 0);
        addButton(buttons, params.negativeButtonText, params.negativeButtonTextColor,
                params.negativeButtonBackground, params.negativeButtonListener, DialogInterface.BUTTON_NEGATIVE);
        addButton(buttons, params.positiveButtonText, params.positiveButtonTextColor,
                params.positiveButtonBackground, params.positiveButtonListener, DialogInterface.BUTTON_POSITIVE);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(params.background);
            int width = (int) (Math.min(activity.getResources().getDisplayMetrics().widthPixels,
                    activity.getResources().getDisplayMetrics().heightPixels) * 0.85f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void addButton(LinearLayout parent, String text, int textColor, Drawable background,
                           final DialogInterface.OnClickListener listener, final int which) {
        if (text == null) {
            return;
        }
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setTextColor(textColor);
        if (background != null) {
            // A drawable can only belong to one view at a time.
            Drawable.ConstantState state = background.getConstantState();
            button.setBackground(state != null ? state.newDrawable().mutate() : background);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(CommonDialog.this, which);
                }
            }
        });
        parent.addView(button);
    }
}
