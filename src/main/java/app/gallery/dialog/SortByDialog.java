/*
 * Lets the user choose the album sort key and direction, then saves them and posts an event. The
 * working choice is read from AppPreferences when the dialog object is built. Each option click
 * updates sortType or descending and redraws every check image through refreshChecks. Confirm
 * writes the choice back and posts Creator.create() on MainThreadBus, while cancel closes without
 * writing anything.
 */
package app.gallery.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.gallery.base.BaseDialog;

import app.core.AppPreferences;
import app.gallery.event.Creator;
import app.gallery.event.MainThreadBus;
import photo.view.hd.gallery.R;

public class SortByDialog extends BaseDialog implements View.OnClickListener {
    private ImageView nameChecked;
    private ImageView pathChecked;
    private ImageView countChecked;
    private ImageView modifyChecked;
    private ImageView dateChecked;
    private ImageView randomChecked;
    private ImageView ascChecked;
    private ImageView descChecked;
    /**
     * Sort key codes, matching the layout rows: 0 name, 1 path, 2 count, 3 last modify, 4 date, 5
     * random.
     */
    private int sortType = AppPreferences.getInstance().getAlbumSortType();
    /**
     * Direction is independent of the key. Both values are read when the dialog object is
     * constructed, not when it is shown.
     */
    private boolean descending = AppPreferences.getInstance().isAlbumSortDesc();

    public SortByDialog(Context context) {
        super(context);
    }

    /**
     * Clears all six key marks, sets the asc/desc pair from descending, then marks one key, so
     * exactly one key and one direction appear selected.
     */
    private void refreshChecks() {
        this.nameChecked.setSelected(false);
        this.pathChecked.setSelected(false);
        this.countChecked.setSelected(false);
        this.modifyChecked.setSelected(false);
        this.dateChecked.setSelected(false);
        this.randomChecked.setSelected(false);
        this.ascChecked.setSelected(!this.descending);
        this.descChecked.setSelected(this.descending);
        getTypeChecked(this.sortType).setSelected(true);
    }

    /**
     * Codes outside 1-5, such as 0 or an unexpected stored value, show the name option as
     * selected.
     */
    private ImageView getTypeChecked(int type) {
        switch (type) {
            case 1:
                return this.pathChecked;
            case 2:
                return this.countChecked;
            case 3:
                return this.modifyChecked;
            case 4:
                return this.dateChecked;
            case 5:
                return this.randomChecked;
            default:
                return this.nameChecked;
        }
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(this.context).inflate(R.layout.dialog_sort_by, null);
        root.findViewById(R.id.sort_by_name_layout).setOnClickListener(this);
        root.findViewById(R.id.sort_by_path_layout).setOnClickListener(this);
        root.findViewById(R.id.sort_by_count_layout).setOnClickListener(this);
        root.findViewById(R.id.sort_by_last_modify_layout).setOnClickListener(this);
        root.findViewById(R.id.sort_by_date_layout).setOnClickListener(this);
        root.findViewById(R.id.sort_by_random_layout).setOnClickListener(this);
        root.findViewById(R.id.sort_by_asc_layout).setOnClickListener(this);
        root.findViewById(R.id.sort_by_desc_layout).setOnClickListener(this);
        root.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        root.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        this.nameChecked = root.findViewById(R.id.sort_by_name_checked);
        this.pathChecked = root.findViewById(R.id.sort_by_path_checked);
        this.countChecked = root.findViewById(R.id.sort_by_count_checked);
        this.modifyChecked = root.findViewById(R.id.sort_by_last_modify_checked);
        this.dateChecked = root.findViewById(R.id.sort_by_date_checked);
        this.randomChecked = root.findViewById(R.id.sort_by_random_checked);
        this.ascChecked = root.findViewById(R.id.sort_by_asc_checked);
        this.descChecked = root.findViewById(R.id.sort_by_desc_checked);
        refreshChecks();
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sort_by_name_layout) {
            this.sortType = 0;
        } else if (id == R.id.sort_by_path_layout) {
            this.sortType = 1;
        } else if (id == R.id.sort_by_count_layout) {
            this.sortType = 2;
        } else if (id == R.id.sort_by_last_modify_layout) {
            this.sortType = 3;
        } else if (id == R.id.sort_by_date_layout) {
            this.sortType = 4;
        } else if (id == R.id.sort_by_random_layout) {
            this.sortType = 5;
        } else if (id == R.id.sort_by_asc_layout) {
            this.descending = false;
        } else if (id == R.id.sort_by_desc_layout) {
            this.descending = true;
        } else if (id == R.id.dialog_confirm) {
            // Random order is re-applied on every confirm, even without changes
            if (this.sortType != AppPreferences.getInstance().getAlbumSortType() || this.descending != AppPreferences.getInstance().isAlbumSortDesc() || this.sortType == 5) {
                // Both values are written even when only one of them differs from the stored ones.
                AppPreferences.getInstance().setAlbumSortType(this.sortType);
                AppPreferences.getInstance().setAlbumSortDesc(this.descending);
                MainThreadBus.getInstance().post(Creator.create());
            }
            dismiss();
            return;
        } else if (id != R.id.dialog_cancel) {
            return;
        } else {
            dismiss();
            return;
        }
        // Reached only from the eight option branches, so the marks follow every key or direction
        // change at once.
        refreshChecks();
    }
}
