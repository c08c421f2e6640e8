/*
 * Lists the device's albums in a RecyclerView and passes a tapped album on to the picker activity.
 * The constructor starts a background AsyncTask that fetches the albums through MediaQuery. Its
 * onPostExecute hands the result back to setAlbums on the main thread, which swaps in the list and
 * redraws every row. Until then the list is null and getItemCount reports zero, so no row is
 * bound. Each row shows a cover image loaded by Glide, the album name and its count, and a click
 * calls the activity's loadAlbum.
 */
package app.picker;

import android.content.ContentResolver;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.util.MediaQuery;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.entity.Album;

import java.lang.ref.WeakReference;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>
{
  private List<Album> albums;
  private PictureSelectActivity activity;

  public AlbumAdapter(PictureSelectActivity activity)
  {
    this.activity = activity;
    loadAlbums();
  }

  private void setAlbums(List<Album> albums)
  {
    this.albums = albums;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount()
  {
    // Null means the query has not returned yet, and reporting zero keeps onBindViewHolder from
    // reading the list.
    return this.albums == null ? 0 : this.albums.size();
  }

  public void loadAlbums()
  {
    // Each call starts a separate task, so if two overlap, whichever finishes last sets the list.
    new AlbumAdapter.AlbumLoadTask(this.activity.getContentResolver(), this).execute(new Void[0]);
  }

  @Override
  public void onBindViewHolder(AlbumAdapter.AlbumViewHolder holder, int position)
  {
    holder.bind(this.albums.get(position));
  }

  @Override
  public AlbumAdapter.AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return new AlbumAdapter.AlbumViewHolder(LayoutInflater.from(this.activity).inflate(LayoutIds.albumItem, parent, false));
  }

  // Queries the albums off the main thread; the adapter is held weakly so the task does not keep it alive.
  private static class AlbumLoadTask extends AsyncTask<Void, Void, List<Album>>
  {
    private ContentResolver resolver;
    private WeakReference<AlbumAdapter> adapterRef;

    public AlbumLoadTask(ContentResolver resolver, AlbumAdapter adapter)
    {
      this.resolver = resolver;
      this.adapterRef = new WeakReference<>(adapter);
    }

    @Override
    protected List<Album> doInBackground(Void[] params) {
      return MediaQuery.queryAlbums(this.resolver);
    }

    @Override
    protected void onPostExecute(List<Album> albums) {
      // The reference is empty once the adapter has been garbage-collected, and in that case the
      // result is dropped.
      AlbumAdapter adapter = this.adapterRef.get();
      if (adapter != null)
        adapter.setAlbums(albums);
    }
  }

  class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
  {
    private final ImageView thumbnail;
    private final TextView nameView;
    private final TextView countView;

    public AlbumViewHolder(View view)
    {
      super(view);
      this.thumbnail = ((ImageView)view.findViewById(ResourceIds.albumImage));
      this.nameView = ((TextView)view.findViewById(ResourceIds.albumName));
      this.countView = ((TextView)view.findViewById(ResourceIds.albumCount));
      view.setOnClickListener(this);
    }

    public void bind(Album album) {
      Glide.with(AlbumAdapter.this.activity).load(album.getImage()).into(this.thumbnail);
      this.nameView.setText(album.getName());
      // Concatenating with an empty string yields a String, so the text overload of setText is
      // chosen rather than the one taking a resource id.
      this.countView.setText("" + album.getCount());
    }

    @Override
    public void onClick(View v) {
      int position = getAdapterPosition();
      // A row that is being removed or not yet laid out has no adapter position, so the click is
      // ignored.
      if (position == RecyclerView.NO_POSITION)
        return;
      AlbumAdapter.this.activity.loadAlbum(AlbumAdapter.this.albums.get(position), true, false);
    }
  }
}
