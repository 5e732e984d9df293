/*
 * Drives a grid of selected media with a trailing add tile. The add tile exists only while
 * images.size() is below maxCount and always sits at index images.size(); view type 1 is the add
 * tile and type 2 a media tile, and both share one layout and holder. Deleting a tile removes it
 * from the list passed to setImages and sends item-level notifications. The add callback comes
 * through the constructor; an item-tap listener must be set before tiles bind, because bindItem
 * attaches it only when it is present.
 */
package com.sh.walking.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.entity.LocalMedia;
import com.sh.walking.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty and is replaced by setImages; every count and position is derived from its
     * size.
     */
    private List<LocalMedia> images = new ArrayList<>();
    private OnAddClickListener addListener;
    protected OnItemClickListener listener;
    /**
     * Caps how many media tiles there can be; at the cap the add tile disappears.
     */
    private int maxCount = 9;


    public ImageSelectAdapter(Context context, OnAddClickListener add) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.addListener = add;
    }

    public void setMaxCount(int value) {
        maxCount = value;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Keeps the caller's list object, so deletions here change that list. No notification is sent,
     * so the caller must refresh the adapter itself.
     */
    public void setImages(List<LocalMedia> list) {
        this.images = list;
    }

    /**
     * With maxCount 9: 3 images give 4 items, with the add tile at 3; 9 images give 9 items and no
     * add tile.
     */
    @Override
    public int getItemCount() {
        if (images.size() < maxCount) {
            return images.size() + 1;
        } else {
            return images.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position equal to the list size exists only while the add tile is shown, so this never
        // matches a media tile.
        if (isAddPosition(position)) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder) holder, position);
    }

    /**
     * The layout is the same for both view types; bindItem decides how each tile looks.
     */
    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.gv_filter_image, parent, false);
        return new ImageViewHolder(view);
    }

    private boolean isAddPosition(int position) {
        return position == images.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        LinearLayout deleteLayout;
        TextView duration;


        public ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.fiv);
            deleteLayout = itemView.findViewById(R.id.ll_del);
            duration = itemView.findViewById(R.id.tv_duration);
        }
    }


    /**
     * The add tile shows the add icon and forwards taps to addListener, so the constructor must
     * receive a non-null listener. Its delete area is INVISIBLE, which keeps the tile's layout.
     */
    public void bindItem(final ImageViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            holder.image.setImageResource(R.mipmap.icon_addimg);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addListener.onAddClick();
                }
            });
            holder.deleteLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time rather than captured at bind, because earlier deletions
                    // shift the positions.
                    int index = holder.getAdapterPosition();
                    // 这里有时会返回-1造成数据下标不一致
                    if (index != RecyclerView.NO_POSITION) {
                        images.remove(index);
                        notifyItemRemoved(index);
                        // A list that was full gets its add tile back at the end.
                        if (images.size() == maxCount - 1) {
                            notifyItemInserted(images.size());
                        }
                        // Rebinds the tiles from the deleted index on, so the shifted tiles
                        // refresh their content.
                        notifyItemRangeChanged(index, images.size());
                        com.luck.picture.lib.tools.DebugUtil.i("delete position:", index + "--->remove after:" + images.size());
                    }
                }
            });
            LocalMedia media = images.get(position);
            int mimeType = media.getMimeType();
            String path;
            // isCompressed() takes precedence: when it is true, getCompressPath() is the path; getCutPath() is used only when isCut()
            // alone is true; otherwise getPath().
            if (media.isCut() && !media.isCompressed()) {
                path = media.getCutPath();
            } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                path = media.getCompressPath();
            } else {
                path = media.getPath();
            }
            if (media.isCompressed()) {
                File file = new File(media.getCompressPath());
                Log.i("compress image result:", (file.length() / 1024) + "k");
                Log.i("压缩地址::", media.getCompressPath());
            }
            Log.i("原图地址::", media.getPath());
            // The library's type code decides the duration label: only the value 2 makes it
            // visible here, unless the audio branch below overrides that.
            int pictureType = com.luck.picture.lib.config.PictureMimeType.isPictureType(media.getPictureType());
            if (media.isCut()) {
                Log.i("裁剪地址::", media.getCutPath());
            }
            long duration = media.getDuration();
            holder.duration.setVisibility(pictureType == 2 ? View.VISIBLE : View.GONE);
            // Audio always shows the duration with the audio drawable. Other media get the video
            // drawable, with visibility left as set from the type code.
            if (mimeType == com.luck.picture.lib.config.PictureMimeType.ofAudio()) {
                holder.duration.setVisibility(View.VISIBLE);
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.picture_audio);
                com.luck.picture.lib.tools.StringUtils.modifyTextViewDrawable(holder.duration, drawable, 0);
            } else {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.video_icon);
                com.luck.picture.lib.tools.StringUtils.modifyTextViewDrawable(holder.duration, drawable, 0);
            }
            holder.duration.setText(com.luck.picture.lib.tools.DateUtils.timeParse(duration));
            // Audio tiles show a fixed placeholder. Other media load the chosen path through
            // Glide, centre-cropped, with a colour placeholder and full disk caching.
            if (mimeType == com.luck.picture.lib.config.PictureMimeType.ofAudio()) {
                holder.image.setImageResource(R.drawable.audio_placeholder);
            } else {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.color.color_f6)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(holder.itemView.getContext())
                        .load(path)
                        .apply(options)
                        .into(holder.image);
            }
            // The tap reports the holder's position at click time, which can be NO_POSITION during
            // layout changes.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = holder.getAdapterPosition();
                        listener.onItemClick(index, v);
                    }
                });
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.listener = l;
    }

    /**
     * Callback for taps on media tiles, given the adapter position and the tapped view.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }


    /**
     * Callback for taps on the add tile.
     */
    public interface OnAddClickListener {
        void onAddClick();
    }
}
