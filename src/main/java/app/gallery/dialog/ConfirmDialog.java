/*
 * A yes/no dialog with an optional title and message, where only the OK button reports to a click
 * listener. The shorter constructors pass null for the parts they leave out. A null or empty title
 * or message leaves that text view as the layout defines it. Both buttons dismiss the dialog.
 */
package app.gallery.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseDialog;

import photo.view.hd.gallery.R;

public class ConfirmDialog extends BaseDialog {
    private final View.OnClickListener listener;
    private final String message;
    private final String title;

    public ConfirmDialog(Context context, View.OnClickListener listener) {
        // Chains to the three-argument constructor with a null message, which in turn chains to
        // the full one with a null title.
        this(context, null, listener);
    }

    public ConfirmDialog(Context context, String message, View.OnClickListener listener) {
        this(context, null, message, listener);
    }

    public ConfirmDialog(Context context, String title, String message, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        this.title = title;
        this.message = message;
    }

    @Override
    protected View createContentView() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        // TextUtils.isEmpty treats null and the empty string alike, so either one skips the
        // setText.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) inflate.findViewById(R.id.dialog_title)).setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            ((TextView) inflate.findViewById(R.id.dialog_message)).setText(message);
        }
        TextView okButton = (TextView) inflate.findViewById(R.id.dialog_button_ok);
        TextView cancelButton = (TextView) inflate.findViewById(R.id.dialog_button_cancel);
        okButton.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View view) {
                // Dismisses first, then hands the OK button's view to the listener; with a null
                // listener, OK just closes the dialog.
                dismiss();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View view) {
                // Cancel fires no callback, so a caller learns nothing when the user backs out.
                dismiss();
            }
        });
        return inflate;
    }
}
