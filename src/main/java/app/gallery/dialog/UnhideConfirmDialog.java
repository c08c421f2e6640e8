/*
 * Asks the user to confirm unhiding a named item, reusing the delete dialog layout with its title
 * and message replaced. OK closes the dialog, then forwards the click to the caller's listener if
 * one was given, passing the OK button as the view. Cancel only closes the dialog.
 */
package app.gallery.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseDialog;

import photo.view.hd.gallery.R;

public class UnhideConfirmDialog extends BaseDialog {
    private final View.OnClickListener confirmListener;
    private final String itemName;

    public UnhideConfirmDialog(Context context, String itemName, View.OnClickListener confirmListener) {
        super(context);
        this.itemName = itemName;
        this.confirmListener = confirmListener;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_delete, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.main_unencrypt);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(this.context.getString(R.string.confirm_unhide, this.itemName));
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before the callback, so the dialog is already closing when the
                // caller's action starts. With a null listener, OK behaves like cancel.
                UnhideConfirmDialog.this.dismiss();
                if (UnhideConfirmDialog.this.confirmListener != null) {
                    UnhideConfirmDialog.this.confirmListener.onClick(v);
                }
            }
        });
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnhideConfirmDialog.this.dismiss();
            }
        });
        return view;
    }
}
