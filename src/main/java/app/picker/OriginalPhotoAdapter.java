/*
 * Shows photos in a RecyclerView, loading each thumbnail from its file path. The list starts null
 * and nothing is shown until setPhotos supplies one and redraws every row. Tapping a row's button
 * passes the whole list and the row's position to the activity's updateFolderPhotos. Tapping
 * anywhere else on the row hands that photo's path to addPhoto.
 */
package app.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.util.ImageLoader;

import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.entity.OriginalPhoto;

import java.io.File;
import java.util.ArrayList;

public class OriginalPhotoAdapter extends RecyclerView.Adapter<OriginalPhotoAdapter.OriginalPhotoViewHolder>
{
  private PictureSelectActivity activity;
  private ArrayList<OriginalPhoto> photos;

  public OriginalPhotoAdapter(PictureSelectActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public int getItemCount()
  {
    return this.photos == null ? 0 : this.photos.size();
  }

  @Override
  public void onBindViewHolder(OriginalPhotoAdapter.OriginalPhotoViewHolder holder, int position)
  {
    holder.bindPath(this.photos.get(position).path);
  }

  @Override
  public OriginalPhotoAdapter.OriginalPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new OriginalPhotoAdapter.OriginalPhotoViewHolder(LayoutInflater.from(this.activity).inflate(LayoutIds.originalPhotoItem, parent, false));
  }

  public void setPhotos(ArrayList<OriginalPhoto> photos) {
    // The caller's list object itself is kept, so later changes made to it through another
    // reference reach the rows only after another notify call.
    this.photos = photos;
    notifyDataSetChanged();
  }

  class OriginalPhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
  {
    private final ImageView thumbnail;

    public OriginalPhotoViewHolder(View view)
    {
      super(view);
      this.thumbnail = ((ImageView)view.findViewById(ResourceIds.originalPhotoImage));
      view.findViewById(ResourceIds.originalPhotoButton).setOnClickListener(this);
      view.setOnClickListener(this);
    }

    public void bindPath(String path) {
      File file = new File(path);
      // The file's last-modified time is passed along with the file, so a replaced file at the
      // same path yields a different value, and a missing file gives zero.
      ImageLoader.loadFileImage(OriginalPhotoAdapter.this.activity, file, this.thumbnail, file.lastModified());
    }

    @Override
    public void onClick(View v) {
      int position = getAdapterPosition();
      if (position == RecyclerView.NO_POSITION)
        return;
      // The button and the whole row share this listener, so the view id tells the two taps apart.
      if (v.getId() == ResourceIds.originalPhotoButton)
        OriginalPhotoAdapter.this.activity.updateFolderPhotos(OriginalPhotoAdapter.this.photos, position);
      else
        OriginalPhotoAdapter.this.activity.addPhoto(OriginalPhotoAdapter.this.photos.get(position).path);
    }
  }
}
