/*
 * Asks the user to confirm deleting a list of items, worded either as permanent deletion or as a
 * move to trash. The constructor fixes the count and the mode from the list, and createContentView
 * only formats the message from them. OK dismisses and notifies the listener; cancel only
 * dismisses.
 */
package app.gallery.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseDialog;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.core.DefaultValues;
import photo.view.hd.gallery.R;

public class DeleteDialog extends BaseDialog {
    private final View.OnClickListener listener;
    private final int count;
    private final boolean deleteForever;

    public DeleteDialog(Context context, List<ImageEntity> items, View.OnClickListener click) {
        super(context);
        this.listener = click;
        // items must be non-null here, since size is read before shouldDeleteForever sees the
        // list; its null check matters only when it is called directly.
        this.count = items.size();
        this.context = context;
        // Computed once, so later changes to the list do not change the wording.
        this.deleteForever = shouldDeleteForever(items);
    }

    @Override
    protected View createContentView() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_delete, null);
        TextView textView = (TextView) inflate.findViewById(R.id.dialog_message);
        boolean isMultiple = count > 1;
        // Four wordings: permanent or trash, each singular for a count of 0 or 1 and plural above
        // that, all filled with the count.
        textView.setText(deleteForever ? context.getString(isMultiple ? R.string.confirm_delete_s : R.string.confirm_delete, count) : context.getString(isMultiple ? R.string.confirm_trash_s : R.string.confirm_trash, count));
        inflate.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() { 

            @Override
            public void onClick(View v) {
                dismiss();
                // With a null listener, OK only closes the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        inflate.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() { 

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return inflate;
    }

    /**
     * Public, so callers can ask the same question before they build the dialog.
     */
    public boolean shouldDeleteForever(List<ImageEntity> list) {
        // Permanent when DEFAULT_TRASH_DAYS is 0, or when the first item is deleted. Only the
        // first item is checked, so a mixed list follows it. For a null or empty list, only the
        // constant decides.
        return DefaultValues.DEFAULT_TRASH_DAYS == 0 || (list != null && !list.isEmpty() && list.get(0).isDeleted());
    }
}
