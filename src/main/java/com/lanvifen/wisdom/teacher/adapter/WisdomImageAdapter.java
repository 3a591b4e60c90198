/*
 * Shows a strip of numbered slide images with one selected item, and uses a local copy under
 * StoragePaths.pptDir instead of a remote URL when that file exists. On bind, the URL is rewritten
 * to a file URL if a local copy exists, and loading is skipped when the view's tag already holds
 * that URL. Selection state is then set. Taps on another item move the selection, redraw
 * everything and notify the listener. Item ids equal positions.
 */
package com.lanvifen.wisdom.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.analytics.StoragePaths;
import com.lanvifen.wisdom.teacher.entity.WisdomImageEntity;
import com.lanvifen.wisdom.teacher.listener.OnViewClickListener;
import com.lanvifen.wisdom.teacher.utils.FileUtils;
import com.lanvifen.wisdom.teacher.utils.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

public class WisdomImageAdapter extends RecyclerView.Adapter<WisdomImageAdapter.ImageViewHolder> {

    private Context context;
    private List<WisdomImageEntity> images;
    private int selectedPosition;
    private OnViewClickListener listener;
    /**
     * Height in pixels for decoding, with width at about 16:9; for imageSize 90 the width is
     * round(90 × 1.778) = 160.
     */
    private int imageSize;
    /**
     * Applied to the left, top and bottom of each inflated item; the right margin keeps the
     * layout's value.
     */
    private int margin;

    public WisdomImageAdapter(Context context, List<WisdomImageEntity> images, int imageSize, int margin) {
        this.context = context;
        this.images = images;
        this.imageSize = imageSize;
        this.margin = margin;
    }

    public void setOnItemClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_wisdom_images, parent, false);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = margin;
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        WisdomImageEntity entity = images.get(position);
        // Numbering shown to the user starts at 1.
        holder.indexView.setText(String.valueOf(position + 1));
        String url = entity.getUrl();
        // The local file is found by the name FileUtils takes from the URL, so two URLs with the
        // same file name map to the same local file.
        File localImage = new File(StoragePaths.pptDir + FileUtils.getFileName(url));
        if (url.startsWith("http") && localImage.exists()) {
            url = "file:///" + localImage.getAbsolutePath();
        }
        // The tag holds the URL last loaded into this view, so a rebind with the same URL, as
        // after a selection redraw, skips loading.
        if (holder.imageView.getTag() == null || !holder.imageView.getTag().equals(url)) {
            holder.imageView.setTag(url);
            ImageLoader.loadImage(holder.imageView, url, false);
            // 按16:9的比例加载
            ImageLoader.loadImageSized(holder.imageView, url,
                    Math.round(imageSize * 1.778f), imageSize, false);
        }
        if (position == selectedPosition) {
            holder.rootView.setSelected(true);
            holder.indexView.setSelected(true);
        } else {
            holder.rootView.setSelected(false);
            holder.indexView.setSelected(false);
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a tap on a different item changes the selection and reaches the listener.
                if (position != selectedPosition) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                } else {
                    return;
                }
                if (listener != null) {
                    listener.onViewClick(v, position);
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, not the item's content.
        return position;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private SimpleDraweeView imageView;
        private TextView indexView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.layout_root);
            imageView = itemView.findViewById(R.id.simple_image);
            indexView = itemView.findViewById(R.id.tv_index);
        }
    }
}
