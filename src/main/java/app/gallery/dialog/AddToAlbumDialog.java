/*
 * Confirms copying or moving some number of pictures into a named album. The first message line
 * switches between copy and move wording as the delete-source toggle flips, and between singular
 * and plural by count. OK dismisses the dialog and reports the toggle state to the listener.
 * Cancel dismisses without a callback.
 */
package app.gallery.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.base.BaseDialog;

import photo.view.hd.gallery.R;

public class AddToAlbumDialog extends BaseDialog {
    private final String albumName;
    private final int count;
    private final ConfirmListener listener;

    public AddToAlbumDialog(Context context, int count, String albumName, ConfirmListener confirmListener) {
        super(context);
        this.count = count;
        this.albumName = albumName;
        this.listener = confirmListener;
    }

    @Override
    protected View createContentView() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_add_to_album, null);
        TextView dialogMessage1 = (TextView) inflate.findViewById(R.id.dialog_message1);
        TextView dialogMessage2 = (TextView) inflate.findViewById(R.id.dialog_message2);
        TextView dialogMessage3 = (TextView) inflate.findViewById(R.id.delete_source_file);
        dialogMessage3.setText(this.context.getString(R.string.delete_source_files));
        // A count above 1 picks the plural and 1 or 0 picks the singular; a count of 3, for
        // example, gives the plural copy wording filled with 3.
        dialogMessage1.setText(this.context.getString(this.count > 1 ? R.string.copy_pictures_to : R.string.copy_picture_to, new Object[]{Integer.valueOf(this.count)}));
        dialogMessage2.setText(this.context.getString(R.string.add_to_album_name, new Object[]{this.albumName}));
        ImageView imageView = (ImageView) inflate.findViewById(R.id.delete_source);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The choice lives only in the toggle's selected flag, which OK reads again later.
                boolean selected = !imageView.isSelected();
                imageView.setSelected(selected);
                // Selected picks the move wording and unselected the copy wording, each with the
                // same singular-or-plural rule by count.
                dialogMessage1.setText(context.getString(selected ? (count > 1 ? R.string.move_pictures_to : R.string.move_picture_to) : (count > 1 ? R.string.copy_pictures_to : R.string.copy_picture_to), new Object[]{Integer.valueOf(count)}));
            }
        });
        inflate.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the listener runs with the dialog already
                // closing.
                dismiss();
                if (listener != null) {
                    // True means the user asked for the source files to be deleted.
                    listener.onConfirm(imageView.isSelected());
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

    public interface ConfirmListener {
        void onConfirm(boolean deleteSource);
    }
}
