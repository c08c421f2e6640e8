/*
 * Keeps the photos picked so far and shows them in a RecyclerView, keeping a count label and an
 * empty-state background in step with the list. Every method that changes the list notifies the
 * RecyclerView and then calls refreshCountView. Because of that, bindCountViews has to run before
 * the first change, or that call reaches null views. A row's delete button removes that photo, and
 * the current list is read through getPhotos.
 */
package app.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.res.ids.StringRes;
import app.util.ImageLoader;

import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.entity.Photo;

import java.io.File;
import java.util.ArrayList;

public class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.SelectedPhotoViewHolder>
{
  private TextView countView;
  private TextView emptyStateView;
  private PictureSelectActivity activity;
  private ArrayList<Photo> photos = new ArrayList<>();

  public SelectedPhotoAdapter(PictureSelectActivity activity) {
    this.activity = activity;
  }

  @Override
  public int getItemCount()
  {
    return this.photos == null ? 0 : this.photos.size();
  }

  public void bindCountViews(TextView countView, TextView emptyStateView) {
    this.countView = countView;
    this.emptyStateView = emptyStateView;
  }

  public void refreshCountView() {
    // The format string receives the current size, so 3 selected photos format the count 3; the
    // background then switches to the disabled look at zero and the enabled look otherwise.
    this.countView.setText(String.format(this.activity.getString(StringRes.selectedCountFormat), new Object[] { Integer.valueOf(this.photos.size()) }));
    if (this.photos.size() == 0)
      this.emptyStateView.setBackgroundResource(DrawableIds.buttonDisabledBackground);
    else
      this.emptyStateView.setBackgroundResource(DrawableIds.buttonEnabledBackground);
  }

  public void clearPhotos() {
    this.photos.clear();
    notifyDataSetChanged();
    refreshCountView();
  }

  public void removePhotoAt(int position) {
    this.photos.remove(position);
    notifyItemRemoved(position);
    refreshCountView();
  }

  public ArrayList<Photo> getPhotos() {
    return this.photos;
  }

  public void addPhoto(Photo photo) {
    this.photos.add(photo);
    // The new item is always the last one, so after adding to a list of 3 its index is 4 − 1 = 3.
    notifyItemInserted(this.photos.size() - 1);
    refreshCountView();
  }

  @Override
  public void onBindViewHolder(SelectedPhotoAdapter.SelectedPhotoViewHolder holder, int position)
  {
    holder.bindPath(this.photos.get(position).getPath());
  }

  @Override
  public SelectedPhotoAdapter.SelectedPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new SelectedPhotoAdapter.SelectedPhotoViewHolder(LayoutInflater.from(this.activity).inflate(LayoutIds.selectedPhotoItem, parent, false));
  }

  public void removePhotos(ArrayList<Photo> photos) {
    // Every element equal to one in the argument is removed, as judged by Photo's equals.
    this.photos.removeAll(photos);
    notifyDataSetChanged();
    refreshCountView();
  }

  public void setPhotos(ArrayList<Photo> photos) {
    // clear empties the old list object before the reference is replaced, so anyone still holding
    // the list from getPhotos sees it empty.
    this.photos.clear();
    this.photos = photos;
    notifyDataSetChanged();
    refreshCountView();
  }

  class SelectedPhotoViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener
  {
    private final ImageView thumbnail;

    public SelectedPhotoViewHolder(View view)
    {
      super(view);
      this.thumbnail = ((ImageView)view.findViewById(ResourceIds.selectedPhotoImage));
      // Only the delete button gets the listener, so tapping the thumbnail itself does nothing
      // here.
      view.findViewById(ResourceIds.selectedPhotoDelete).setOnClickListener(this);
    }

    public void bindPath(String path)
    {
      File file = new File(path);
      ImageLoader.loadFileImage(SelectedPhotoAdapter.this.activity, file, this.thumbnail, file.lastModified());
    }

    @Override
    public void onClick(View v) {
      int index = getAdapterPosition();
      // -1 is RecyclerView.NO_POSITION, which a row reports while it is being removed or before
      // layout.
      if (index != -1)
        SelectedPhotoAdapter.this.removePhotoAt(index);
    }
  }
}
