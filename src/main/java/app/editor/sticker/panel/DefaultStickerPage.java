/*
 * Shows the built-in stickers in a seven-column grid, with a "Recent" section on top when recent
 * stickers have been stored. loadStickers joins the stored recent list (JSON kept in AppSettings)
 * with a list read from an asset JSON file. The adapter draws type-0 entries as full-width titles
 * and all other entries as image cells. Tapping an image loads it with Glide, adds it to the
 * StickerView, then moves its path to the front of the stored recent list and reloads the whole
 * grid.
 */
package app.editor.sticker.panel;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.util.AppHelper;
import app.util.AppSettings;
import app.util.FolderNameUtil;
import app.util.ImageLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.DefaultSticker;
import com.prisario.photoeditor.myview.sticker.DrawableSticker;
import com.prisario.photoeditor.myview.sticker.StickerView;
import com.lb.library.FileUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DefaultStickerPage extends BasePage {
    private StickerAdapter adapter;
    private StickerView stickerView;
    private RecyclerView recyclerView;

    public DefaultStickerPage(BaseActivity activity, StickerView stickerView) {
        super(activity);
        this.stickerView = stickerView;
        initView();
    }

    private void initView() {
        view = activity.getLayoutInflater().inflate(LayoutIds.sticker_default_page, null);
        recyclerView = view.findViewById(ResourceIds.sticker_default_list);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 7);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Title rows take every span, so each section header fills a row of its own, and
                // each sticker takes one of the seven spans; adapter is read only when the grid
                // lays out, by which time it has been assigned below.
                return adapter.getItemViewType(position) == 0 ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter = new StickerAdapter());
        // The settings value and the asset file are read on the calling thread while the page is
        // being built.
        adapter.setStickers(loadStickers());
    }

    @Override
    public void attach(ViewGroup group) {
        super.attach(group);
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public View getView() {
        return super.getView();
    }

    private class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<DefaultSticker> stickers;

        @Override
        public int getItemCount() {
            return stickers == null ? 0 : stickers.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only type 0 maps to the title view; any other type value is drawn as an image cell.
            return stickers.get(position).getType() == 0 ? 0 : 1;
        }

        public void setStickers(List<DefaultSticker> stickers) {
            this.stickers = stickers;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The casts hold because onCreateViewHolder builds a TitleHolder for view type 0 and
            // an ImageStickerHolder for every other type.
            if (getItemViewType(position) == 0) {
                ((TitleHolder) holder).bindTitle(stickers.get(position).getTitle());
            } else {
                ((ImageStickerHolder) holder).bind(stickers.get(position).getPath());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new TitleHolder(LayoutInflater.from(activity).inflate(LayoutIds.sticker_title_item, parent, false));
            } else {
                return new ImageStickerHolder(LayoutInflater.from(activity).inflate(LayoutIds.sticker_default_item, parent, false));
            }
        }
    }

    private class ImageStickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView image;
        private String path;

        public ImageStickerHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(ResourceIds.sticker_image);
            itemView.setOnClickListener(this);
        }

        public void bind(String path) {
            this.path = path;
            ImageLoader.loadThumbnail(activity, path, image);
        }

        /**
         * Reads the stored list, drops an earlier entry equal to the new one (lastIndexOf relies
         * on DefaultSticker equality), puts the new entry first and trims the list to seven.
         * Example: with seven stored entries and a new path, the list grows to eight and the
         * oldest, now at index 7, is removed; with the path already at index 3, it moves to index
         * 0 and the size stays the same.
         */
        public void addRecent(String path) {
            List<DefaultSticker> stickers = new ArrayList<>();
            String recent = AppSettings.getInstance().getRecentlyStickerJson();
            // The string "0" marks that no recent list has been stored yet.
            if (!recent.equals("0")) {
                Type recentType = new TypeToken<ArrayList<DefaultSticker>>() {
                }.getType();
                stickers.addAll(new Gson().fromJson(recent, recentType));
            }
            DefaultSticker sticker = new DefaultSticker();
            sticker.setType(1);
            sticker.setPath(path);
            int index = stickers.lastIndexOf(sticker);
            if (index >= 0) {
                stickers.remove(index);
            }
            stickers.add(0, sticker);
            // Stored lists never exceed seven entries, so after one insertion a single removal at
            // index 7 is enough to restore the cap.
            if (stickers.size() > 7) {
                stickers.remove(7);
            }
            String stickerJsons = new Gson().toJson(stickers);
            AppSettings.getInstance().setRecentlyStickerJson(stickerJsons);
            // The grid is rebuilt from storage so the Recent section shows the new order right
            // away.
            adapter.setStickers(loadStickers());
        }

        @Override
        public void onClick(View v) {
            // No more than seven stickers can be placed on the canvas; at that count an info
            // dialog is shown instead of loading the image.
            if (stickerView.getStickerCount() >= 7) {
                AppHelper.showInfoDialog(activity);
                return;
            }
            Glide.with(activity).load(path).dontAnimate()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            stickerView.addSticker(new DrawableSticker(resource));
                            addRecent(path);
                        }
                    });
        }
    }

    private class TitleHolder extends RecyclerView.ViewHolder {

        public TitleHolder(View itemView) {
            super(itemView);
        }

        /**
         * Titles are passed through FolderNameUtil.getDisplayName before display, the "Recent"
         * title included.
         */
        public void bindTitle(String title) {
            ((TextView) itemView).setText(FolderNameUtil.getDisplayName(activity, title));
        }
    }


    /**
     * Builds the full grid list: when recents are stored, a type-0 "Recent" title followed by the
     * recents, then every entry from the asset file. If the asset cannot be read, the stack trace
     * is printed and only the recent part is returned.
     */
    public List<DefaultSticker> loadStickers() {
        List<DefaultSticker> rs = new ArrayList<>();
        Type type = new TypeToken<ArrayList<DefaultSticker>>() {
        }.getType();
        String stickerJson = AppSettings.getInstance().getRecentlyStickerJson();

        if (!stickerJson.equals("0")) {
            List<DefaultSticker> recents = new Gson().fromJson(stickerJson, type);
            DefaultSticker title = new DefaultSticker();
            title.setType(0);
            title.setTitle("Recent");
            recents.add(0, title);
            rs.addAll(recents);
        }
        try {
            String json = FileUtil.readString(activity.getResources().getAssets().open("sticker/default_sticker.json"));
            rs.addAll(new Gson().fromJson(json, type));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rs;
    }
}
