/*
 * Shows a post's pictures in a grid of square thumbnails with rounded corners. The adapter needs
 * the GridLayoutManager of its RecyclerView to size each cell. It also needs a click listener,
 * which receives the tapped ImageView with the whole picture list and the index. The context
 * passed in must be an Activity, because the constructor casts it.
 */
package com.brinevik.mbank.app.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.donut.DonutList;
import com.brinevik.mbank.app.utils.CornerTransform;
import com.brinevik.service.ServiceUrlManager;

import java.util.ArrayList;

public class DonutPicsAdapter extends RecyclerView.Adapter<DonutPicsAdapter.ViewHolder> {
    private ArrayList<DonutList.DonutItem.PicMessage> list;
    private Activity context;
    private LayoutInflater mInflater;
    private GridLayoutManager layoutManager;
    private OnPicClickListener picClickListener;

    public DonutPicsAdapter(Context context, ArrayList<DonutList.DonutItem.PicMessage> list, GridLayoutManager layoutManager, OnPicClickListener picClickListener) {
        this.context = (Activity) context;
        this.list = list;
        this.layoutManager = layoutManager;
        this.picClickListener = picClickListener;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_donut_pic, parent, false);
        ViewHolder holder = new ViewHolder(view);
        //宽高1:1
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Height is the span width minus padding and margin on both sides, taking the left values
        // for both. For example, width 900 px with 3 spans, padding 5 and margin 5 gives 300 - 10
        // - 10 = 280. The params must be MarginLayoutParams, and the manager needs a measured
        // width when holders are created.
        layoutParams.height = layoutManager.getWidth() / layoutManager.getSpanCount() - holder.itemView.getPaddingLeft() * 2
                - ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin * 2;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Glide center-crops, then rounds the corners through CornerTransform with 6, and
        // cross-fades the image in. DiskCacheStrategy.SOURCE keeps the downloaded original on disk
        // rather than the transformed result.
        Glide.with(context)
                .load(ServiceUrlManager.getServiceAbsUrl(list.get(position).getRES_PATH()))
                .transform(new BitmapTransformation[]{new CenterCrop(context), new CornerTransform(context, 6)})
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the tapped view, the shared picture list and the bind-time position.
                picClickListener.picClicked(holder.imageView, list, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(@NonNull View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_content_pic);
        }
    }

    public interface OnPicClickListener {
        void picClicked(ImageView iv, ArrayList<DonutList.DonutItem.PicMessage> list, int position);
    }
}
