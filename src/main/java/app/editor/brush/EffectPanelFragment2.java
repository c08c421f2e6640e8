/*
 * Shows the editor's current bitmap in a GPU image view, with a horizontal strip of 13 effect
 * entries below it. Tapping an entry applies that effect to the large view, and save hands the
 * result back to the host activity. onCreateView takes the activity's bitmap and crops a centered
 * square, scaled-down copy for the strip previews. It then builds the item list and the adapter.
 * Each view holder owns its own GlImageProcessor seeded with that square copy, and non-GPU entries
 * render their previews on a background thread. onAttach must run before onCreateView, because it
 * sets the activity that everything else reads.
 */
package app.editor.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.gl.ActivityEffectItemB;
import app.editor.gl.ActivityEffectItemC;
import app.editor.gl.GlImageProcessor;
import app.editor.gl.GpuEffectItem;
import app.editor.gl.ResolutionFilter;
import app.editor.gl.effect.EffectItem;
import app.res.ids.ColorIds;
import app.res.ids.DimenIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.photo.editor.util.task.BackgroundTask;
import collage.decoration.SpacingDecoration;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.GPUImageView;
import com.lb.library.DensityUtil;
import com.lb.library.ScreenUtil;

import java.util.ArrayList;

/*编辑界面  效果面板*/
public class EffectPanelFragment2 extends Fragment implements View.OnTouchListener, View.OnClickListener {
    /**
     * Large preview view; the filter it holds when the list is built becomes entry 0.
     */
    private GPUImageView imageView;

    private PhotoEditorActivity activity;
    private EffectAdapter adapter;
    /**
     * Square center crop of originalBitmap, possibly scaled by 0.2, shared by every view holder as
     * its preview source.
     */
    private Bitmap scaledBitmap;
    private Bitmap originalBitmap;
    private ArrayList<EffectItem> effectItems;
    private EffectItem currentItem;
    /**
     * Adapter position of the highlighted entry; 0 means the unmodified image, which changes how
     * save works.
     */
    private int selectedIndex;
    private int bitmapHeight;
    private int bitmapWidth;

    /**
     * Index i holds createItem(i), so the list size of 13 matches getItemCount and can be indexed
     * by adapter position in onClick.
     */
    private ArrayList<EffectItem> createEffectItems() {
        //创建了所有的滤镜特效项
        //效果
        ArrayList<EffectItem> arrayList = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            arrayList.add(i, createItem(i));
        }
        return arrayList;
    }

    //创建某位置对应的滤镜
    private EffectItem createItem(int position) {
        // Positions 1 to 9, and any position outside 0 to 12, get a fresh GpuEffectItem. Positions
        // 10 to 12 get activity-backed effects. Position 0 returns the view's current filter
        // object, so imageView must be assigned before this runs.
        switch (position) {
            case 0:
                //原图,使用GPUImageView当前的滤镜
                return imageView.getFilter();
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            default:
                return new GpuEffectItem();
            case 10:
                return new ResolutionFilter(activity);
            case 11:
                return new ActivityEffectItemB(activity);
            case 12:
                return new ActivityEffectItemC(activity);
        }
    }

    /**
     * Draws the texture drawable for this position, stretched to width by height, into a new
     * bitmap. Uses ARGB_4444 on API 21 and above, ARGB_8888 below. onClick uses it as the GPU
     * item's texture.
     */
    public Bitmap createThumbnail(int position, int width, int height) {
        //获取图片之类的
        int iconRes = getIconResource(position);

        Drawable icon = ContextCompat.getDrawable(activity, iconRes);
        icon.setBounds(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.graphics.Bitmap.Config.ARGB_4444 : android.graphics.Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Positions 2 to 9 each map to their own texture; position 1, position 0 and any other value
     * fall back to the first texture.
     */
    public int getIconResource(int position) {
        int resId = DrawableIds.effectTexture1;
        switch (position) {
            case 1:
            default:
                break;
            case 2:
                resId = DrawableIds.effectTexture2;
                break;
            case 3:
                resId = DrawableIds.effectTexture3;
                break;
            case 4:
                resId = DrawableIds.effectTexture4;
                break;
            case 5:
                resId = DrawableIds.effectTexture5;
                break;
            case 6:
                resId = DrawableIds.effectTexture6;
                break;
            case 7:
                resId = DrawableIds.effectTexture7;
                break;
            case 8:
                resId = DrawableIds.effectTexture8;
                break;
            case 9:
                resId = DrawableIds.effectTexture9;
                break;
        }
        return resId;
    }

    //绑定activity
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be a PhotoEditorActivity, otherwise this cast throws.
        this.activity = (PhotoEditorActivity) activity;
    }

    //点击监听
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.saveButton) {
            // With the original selected, the source bitmap is handed back as is and control falls
            // through to onBackPressed below.
            if (selectedIndex == 0) {
                activity.setCurrentBitmap(originalBitmap);
            } else {
                activity.showLoading(true);
                // The GPU view is hidden while the processed bitmap is read off the UI thread. The
                // result is set and the fragment closed on the UI thread.
                imageView.setVisibility(View.GONE);
                BackgroundTask.execute(new Runnable() {
                    public void run() {
                        final Bitmap res = imageView.getProcessor().getBitmap();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                activity.showLoading(false);
                                activity.setCurrentBitmap(res);
                                activity.onBackPressed();
                            }
                        });
                    }
                });
                // Returns so onBackPressed below does not run before the background result
                // arrives.
                return;
            }
        } else if (id != ResourceIds.closeButton) {
            return;
        }
        activity.onBackPressed();
    }

    //用于显示特效界面
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.effectFragment, null);
        rootView.setOnTouchListener(this);

        originalBitmap = activity.getCurrentBitmap();
        bitmapHeight = originalBitmap.getHeight();
        bitmapWidth = originalBitmap.getWidth();


        Matrix matrix = new Matrix();
        float sourceHeight = bitmapHeight;
        float sourceWidth = bitmapWidth;
        float ratio = sourceHeight / sourceWidth;
        // Scales by 0.2 when either side exceeds a fifth of the screen's matching side. For
        // example, a 300 px wide bitmap on a 1080 px wide screen exceeds 216, so it is scaled.
        if (bitmapWidth > ScreenUtil.getScreenWidth(activity) / 5 || bitmapHeight > ScreenUtil.getScreenHeight(activity) / 5) {
            matrix.postScale(0.2f, 0.2f);
        }

        // Crops a centered square whose side is the shorter dimension. For example, 800x1200 gives
        // ratio 1.5, x=0, y=(1200-800)/2=200 and w=h=800, which the 0.2 matrix turns into 160x160.
        int x = 0, y = 0, w = 0, h = 0;
        if (ratio > 1.0f) {
            x = 0;
            y = (bitmapHeight - bitmapWidth) / 2;
            w = this.bitmapWidth;
            h = this.bitmapWidth;
        } else if (ratio < 1.0f) {
            x = (bitmapWidth - bitmapHeight) / 2;
            y = 0;
            w = this.bitmapHeight;
            h = this.bitmapHeight;
        } else {
            x = 0;
            y = 0;
            w = this.bitmapWidth;
            h = this.bitmapHeight;
        }

        //图片 二次处理(大小)
        scaledBitmap = Bitmap.createBitmap(originalBitmap, x, y, w, h, matrix, false);

        imageView = rootView.findViewById(ResourceIds.gpuImageView);
        //GpuImageView背景颜色从颜色资源中获取
        int color = activity.getResources().getColor(ColorIds.imageBackground);
        // The clear color takes 0 to 1 floats, so each 0 to 255 channel is divided by 255.
        float red = Color.red(color) / 255f;
        float green = Color.green(color) / 255f;
        float blue = Color.blue(color) / 255f;
        imageView.setClearColor(red, green, blue);


        // Must come after imageView is found, because entry 0 reads imageView.getFilter().
        effectItems = createEffectItems();//GPU滤镜
        selectedIndex = 0;
        currentItem = effectItems.get(0);

        RecyclerView rcv = rootView.findViewById(ResourceIds.effectRecyclerView);
        int spacing = activity.getResources().getDimensionPixelSize(DimenIds.effectItemSpacing);
        rcv.addItemDecoration(new SpacingDecoration(spacing, true, false, spacing, spacing));
        rcv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        adapter = new EffectAdapter();
        rcv.setAdapter(adapter);
        // overflow is the strip's full width (13 items of 56 dp, each with spacing on both sides)
        // minus the screen width. When it is negative, half the gap goes to each side margin to
        // center the strip. For example, at density 1 with spacing 4: 728+104-1080 = -248, giving
        // margins of 124. The cast requires a LinearLayout parent.
        int itemWidthDp = 56;
        int spacingTotal = spacing * 2 * 13;
        int overflow = DensityUtil.dp2px(activity, (float) itemWidthDp) * 13 + spacingTotal - ScreenUtil.getScreenWidth(activity);
        if (overflow < 0) {
            LinearLayout.LayoutParams layoutParams;
            layoutParams = (LinearLayout.LayoutParams) rcv.getLayoutParams();
            layoutParams.leftMargin = -overflow / 2;
            layoutParams.rightMargin = -overflow / 2;
        }

        // The large view shows the full-size source, not the square crop.
        imageView.setImage(originalBitmap);

        rootView.findViewById(ResourceIds.closeButton).setOnClickListener(this);
        rootView.findViewById(ResourceIds.saveButton).setOnClickListener(this);
        return rootView;
    }

    //销毁视图后,释放GPU滤镜
    public void onDestroyView() {
        super.onDestroyView();

        // Frees texture bitmaps only for items in effectItems that are GpuEffectItem instances;
        // other entries are left alone.
        for (int idx = 0; idx < effectItems.size(); idx++) {
            EffectItem item = effectItems.get(idx);
            if (item instanceof GpuEffectItem) {
                ((GpuEffectItem) item).releaseBitmap();
            }
        }
    }

    //吃掉触摸事件,不向下传递
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }

    private class EffectAdapter extends RecyclerView.Adapter<EffectViewHolder> {
        /**
         * Loaded once and shared by every row as the highlight overlay.
         */
        private Drawable selectedForeground;

        public EffectAdapter() {
            selectedForeground = ContextCompat.getDrawable(activity, DrawableIds.effectSelectedForeground);
        }

        //绑定view,设置holder
        public void onBindViewHolder(EffectViewHolder holder, int position) {
            holder.bind(position);
        }

        //创建viewHolder
        public EffectViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            return new EffectViewHolder(
                    LayoutInflater.from(activity)
                            .inflate(LayoutIds.effectListItem, group, false));
        }

        //外部调用,返回列表长度
        public int getItemCount() {
            // Fixed at 13 to match effectItems; createItem handles the same range.
            return 13;
        }
    }

    //效果列表项
    private class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView thumbnailView;//效果图标
        /**
         * Shadows the fragment's imageView, so the outer one is reached through
         * EffectPanelFragment2.this.
         */
        private final ImageView imageView;//效果预览图

        /**
         * Per-holder renderer used from background tasks. Locking on it keeps overlapping bind
         * tasks from interleaving setFilter and getBitmap.
         */
        private GlImageProcessor renderer;
        /**
         * Lets late background results check whether this holder still shows the position they
         * were made for.
         */
        private int boundPosition = RecyclerView.NO_POSITION;

        public EffectViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(ResourceIds.effectPreview);
            thumbnailView = itemView.findViewById(ResourceIds.effectIcon);
            itemView.setOnClickListener(this);

            renderer = new GlImageProcessor(activity);
            // scaledBitmap must already exist, which onCreateView ensures by creating it before
            // the adapter.
            renderer.setBitmap(EffectPanelFragment2.this.scaledBitmap);
        }

        public void bind(int position) {
            boundPosition = position;
            // Setting the foreground requires each row's root view to be a FrameLayout.
            if (selectedIndex == position) {
                ((FrameLayout) itemView).setForeground(adapter.selectedForeground);
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }


            // Builds a new item on every bind, separate from the instances in effectItems that
            // onClick applies.
            EffectItem item = createItem(position);
            //判断不是滤镜背景(原来的图片)
            if (position == 0 || item instanceof GpuEffectItem) {//判断是不是gpu效果
                //设置原来的图片
                imageView.setImageBitmap(scaledBitmap);
                if (position == 0) {
                    //清空图标
                    thumbnailView.setImageDrawable(null);
                } else {
                    //设置图片
                    thumbnailView.setImageResource(getIconResource(position));
                }
            } else {//此效果不是Gpu效果
                thumbnailView.setImageDrawable(null);
                BackgroundTask.execute(new Runnable() {
                    public void run() {
                        final Bitmap bmp;
                        synchronized (renderer) {
                            renderer.setFilter(item);
                            bmp = renderer.getBitmap();
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the holder was rebound to another position while rendering,
                                // the stale preview is dropped.
                                if (boundPosition == position) {
                                    imageView.setImageBitmap(bmp);
                                }
                            }
                        });
                    }
                });
            }
        }

        public void onClick(View view) {
            // NO_POSITION occurs while the holder is being removed or a layout is pending.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            // Tapping the already selected entry does nothing.
            if (selectedIndex == getAdapterPosition())
                return;

            //设置了图片显示
            currentItem = effectItems.get(getAdapterPosition());

            //判断是不是GpuEffectItem
            if (currentItem instanceof GpuEffectItem) {

                //设置滤镜图标
                int height = 0;
                int width = 0;
                ((GpuEffectItem) currentItem).releaseBitmap();

                // Texture size follows the source's aspect ratio. For landscape, 1200x800 (ratio
                // 0.667) on a 1080 px screen gives 1080x720. For portrait, the height is the large
                // view's width and the width is that height divided by ratio: 800x1200 with a 1080
                // px view gives 720x1080. For square, both sides equal the screen width.
                float sourceHeight = bitmapHeight;
                float sourceWidth = bitmapWidth;
                float ratio = sourceHeight / sourceWidth;
                if (ratio < 1.0f) {
                    width = ScreenUtil.getScreenWidth(activity);
                    height = (int) ((float) width * ratio);
                } else if (ratio > 1.0f) {
                    height = EffectPanelFragment2.this.imageView.getWidth();
                    width = (int) ((float) height / ratio);

                } else {
                    width = ScreenUtil.getScreenWidth(activity);
                    height = width;
                }
                ((GpuEffectItem) currentItem).setTextureBitmap(createThumbnail(getAdapterPosition(), width, height));
            }
            /*设置最终选择的item*/
            EffectPanelFragment2.this.imageView.setFilter(currentItem);
            /*绘画*/
            EffectPanelFragment2.this.imageView.requestRender();

            /*刷新选中状态*/
            adapter.notifyItemChanged(selectedIndex);
            selectedIndex = getAdapterPosition();
            adapter.notifyItemChanged(selectedIndex);
        }
    }
}
