/*
 * Binds a list of knowledge items to RecyclerView cards, each showing a title, author, time, like
 * and collect counts, a price or free tag, a recommend badge and a background image. The
 * background comes from bytes cached on the item. When no bytes are cached but the item lists
 * files, a worker thread calls setVideoMessage to read a frame and a duration from the first
 * file's path and store them on the item. It then posts notifyItemChanged to the main-thread
 * Handler, so the next bind loads the stored bytes through Glide. Like and collect taps update the
 * item and the row at once through likeClick and collectClick, then hand the item to the
 * registered listener.
 */
package com.brinevik.mbank.app.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.donut.DonutKnowledgeList;
import com.brinevik.mbank.app.utils.TopCornerTransform;
import com.brinevik.utils.BitmapUtil;
import com.brinevik.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class DonutSchoolAdapter extends RecyclerView.Adapter<DonutSchoolAdapter.ViewHolder>{
    /**
     * The backing list; its items are changed in place by the click helpers and by setVideoMessage
     * on worker threads, so later binds show those changes without a reload.
     */
    private ArrayList<DonutKnowledgeList.KnowledgeItem> list;
    private LayoutInflater mInflater;
    private Context context;
    private OnItemClickedListener listener;
    /**
     * Bound to the context's main looper in the constructor, so Runnables posted from worker
     * threads run on the UI thread, where adapter notifications must be made.
     */
    private Handler handler;
    private SchoolLikeClickListener schoolLikeClickListener;
    private SchoolCollectClickListener schoolCollectClickListener;

    public void setSchoolLikeClickListener(SchoolLikeClickListener schoolLikeClickListener) {
        this.schoolLikeClickListener = schoolLikeClickListener;
    }

    public void setSchoolCollectClickListener(SchoolCollectClickListener schoolCollectClickListener) {
        this.schoolCollectClickListener = schoolCollectClickListener;
    }

    public DonutSchoolAdapter(Context context, ArrayList<DonutKnowledgeList.KnowledgeItem> list){
        this.context = context;
        this.list = list;
        handler = new Handler(context.getMainLooper());
        mInflater = LayoutInflater.from(context);
    }
    public void setOnItemClickedListener(OnItemClickedListener listener){
        this.listener = listener;
    }

    /**
     * Only swaps the reference; rows show the new list after the caller issues a notify call,
     * while getItemCount reads the new size at once.
     */
    public void setData(ArrayList<DonutKnowledgeList.KnowledgeItem> list){
        this.list = list;
    }

    @Override
    public DonutSchoolAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View retView = mInflater.inflate(R.layout.item_donut_knowledge_school,parent,false);
        DonutSchoolAdapter.ViewHolder holder = new ViewHolder(retView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final DonutKnowledgeList.KnowledgeItem item = list.get(position);
        // Cached bytes win: they are either supplied with the item or stored by an earlier
        // setVideoMessage run as a frame or the default banner.
        if (item.getBgBytes()!=null && item.getBgBytes().length>0){
            // Center-crop runs first and the top-corner transform with radius 6 second, so the
            // rounding applies to the cropped bitmap; SOURCE caching keeps the original bytes on
            // disk.
            Glide.with(context).load(item.getBgBytes()).
                    transform(new CenterCrop(context),new TopCornerTransform(context, 6)).
                    crossFade().
                    diskCacheStrategy(DiskCacheStrategy.SOURCE).
                    into(holder.iv_school_bg);
        }else {
            // Cleared first so a recycled holder doesn't keep the previous row's image while the
            // frame is being fetched.
            holder.iv_school_bg.setImageBitmap(null);
            if (item.getFILE_SOURCE_LIST()!=null && item.getFILE_SOURCE_LIST().size()>0){
                // setVideoMessage does network and media work, so it runs off the UI thread; the
                // posted notifyItemChanged causes a rebind that finds the stored bytes and takes
                // the Glide branch.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setVideoMessage(position,holder.iv_school_bg);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyItemChanged(position);
                            }
                        });

                    }
                }).start();
            }else{
                holder.iv_school_bg.setImageBitmap(null);
            }
        }

        holder.tv_school_title.setText(item.getMSG_TITLE());
        holder.tv_school_name.setText(item.getUSER_NAME());
        holder.tv_school_time.setText(item.getPUB_TIME());
        holder.tv_liked_num.setText(item.getCNT_LIKED());
        holder.tv_collected_num.setText(item.getCNT_COLLECTED());
        // videoTime is filled only by setVideoMessage, so the placeholder 00:00:00 shows until a
        // fetch finishes, or when the fetch ends before a duration is read.
        holder.tv_video_time.setText(StringUtil.isNotEmpty(item.getVideoTime())?item.getVideoTime():"00:00:00");

        // Only the exact string "1" counts as liked; null, empty or any other value shows the
        // unliked icon, and the collected flag below follows the same rule.
        if (StringUtil.isNotEmpty(item.getIS_LIKED())&& item.getIS_LIKED().equals("1")){
            holder.iv_like.setImageResource(R.drawable.ic_knowledge_liked);
        }else {
            holder.iv_like.setImageResource(R.drawable.ic_knowledge_unlike);
        }

        if (StringUtil.isNotEmpty(item.getIS_COLLECTED())&& item.getIS_COLLECTED().equals("1")){
            holder.iv_collected.setImageResource(R.drawable.ic_knowledge_collected);
        }else {
            holder.iv_collected.setImageResource(R.drawable.ic_knowledge_uncollect);
        }

        // A non-empty AMT must parse as an integer. Zero or less shows the free tag; an empty
        // amount, or a positive one such as "30", shows the amount followed by the fixed suffix.
        if (StringUtil.isNotEmpty(item.getAMT())&& Integer.parseInt(item.getAMT())<=0){
            holder.tv_free.setVisibility(View.VISIBLE);
            holder.tv_bean_sum.setVisibility(View.GONE);
        }else {
            holder.tv_free.setVisibility(View.GONE);
            holder.tv_bean_sum.setVisibility(View.VISIBLE);
            holder.tv_bean_sum.setText(item.getAMT()+"甜豆");
        }

        if (StringUtil.isNotEmpty(item.getIS_RECOMMEND())&& item.getIS_RECOMMEND().equals("1")){
            holder.iv_recommend.setVisibility(View.VISIBLE);
        }else {
            holder.iv_recommend.setVisibility(View.GONE);
        }

        // Each handler captures this bind's item and position, and each listener must be set
        // before the matching view is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClicked(item,position);
            }
        });
        // Icon and count share one body: likeClick updates the row and item first, so the listener
        // gets the item already marked liked, even when it was liked before and likeClick changed
        // nothing.
        holder.iv_like.setOnClickListener(view -> {
            likeClick(position,holder.tv_liked_num,holder.iv_like);
            schoolLikeClickListener.schoolLikeClick(item);

        });
        holder.tv_liked_num.setOnClickListener(view -> {
            likeClick(position,holder.tv_liked_num,holder.iv_like);
            schoolLikeClickListener.schoolLikeClick(item);
        });
        // Unlike the one-way like, collect toggles, and the listener receives the item after its
        // flag and count have flipped.
        holder.iv_collected.setOnClickListener(view -> {
            collectClick(position,holder.tv_collected_num,holder.iv_collected);
            schoolCollectClickListener.schoolCollectClick(item);

        });
        holder.tv_collected_num.setOnClickListener(view -> {
            collectClick(position,holder.tv_collected_num,holder.iv_collected);
            schoolCollectClickListener.schoolCollectClick(item);
        });
    }

    /**
     * Runs on a worker thread started by onBindViewHolder, which checks that the file list is
     * non-empty before this reads its first entry. It stores a duration string in videoTime and
     * PNG bytes in bgBytes. Each normal return leaves bgBytes set, either to a compressed frame or
     * to the default banner.
     */
    public void setVideoMessage(int position, ImageView imageView){
        DonutKnowledgeList.KnowledgeItem item = list.get(position);
        DonutKnowledgeList.KnowledgeItem.FileItem fileItem = (DonutKnowledgeList.KnowledgeItem.FileItem) item.getFILE_SOURCE_LIST().get(0);
        Bitmap ss= null;
        String videoPath = fileItem.getRES_PATH();//url地址
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // only checks that the video address can be opened
            URL url=new URL(videoPath) ;
            url.openStream() ;
        } catch (Exception e) {
            e.printStackTrace();
            // An unreachable address stores the default banner and returns without touching
            // videoTime, so the row keeps the placeholder duration.
            BitmapDrawable drawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.default_banner);
            Bitmap mBaseBitmap = drawable.getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mBaseBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            item.setBgBytes(bytes);
            return;
        }
        try {
            // An IllegalArgumentException here leaves ss null, so the default banner is stored
            // below.
            mmr.setDataSource(videoPath, new HashMap());
            ss = mmr.getFrameAtTime();
            // 取得视频的长度(单位为毫秒)
            String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The value is parsed as a float and truncated to whole milliseconds; a missing value
            // becomes 0. A non-numeric value throws NumberFormatException, a subclass of
            // IllegalArgumentException, so it is caught below with videoTime unset while any frame
            // already read is still stored.
            int mvideoDuration = time == null ? 0 : (int) Float.parseFloat(time);
            String times = "";
            // Examples: 45000 ms gives 00:00:45; 125000 ms gives 125 seconds and 2 minutes, so
            // 00:02:05; 3725000 ms gives hours 1, minutes 2 and seconds 3725 - 3600 - 120 = 5, so
            // 01:02:05.
            if (mvideoDuration <= 0) {
                times = "00:00:00";
            } else {
                int seconds = mvideoDuration / 1000;
                int minutes = seconds / 60;
                int sm = mvideoDuration % 1000;
                if (seconds < 60) {
                    times = "00:00:" + unitFormat(seconds);
                } else if (minutes < 60) {
                    int second = seconds % 60;
                    times = "00:" + unitFormat(minutes) + ":" + unitFormat(second);
                } else {
                    int hours = minutes / 60;
                    minutes = minutes % 60;
                    int second = seconds - hours * 3600 - minutes * 60;
                    times = unitFormat(hours) + ":" + unitFormat(minutes) + ":" + unitFormat(second);
                }
            }
            item.setVideoTime(times);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Releases the native retriever on every path; the catch is needed because release
                // is declared to throw IOException.
                mmr.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        // With no frame, the default banner bytes are stored, so a later bind takes the Glide branch.
        if (ss!= null && ss.getByteCount()>0){

            // The frame is shrunk by BitmapUtil.compressPicture with argument 50 before encoding;
            // PNG ignores the quality value 100, so the encoding itself is lossless.
            ss = BitmapUtil.compressPicture(ss,50);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ss.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            item.setBgBytes(bytes);
        }else {
            BitmapDrawable drawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.default_banner);
            Bitmap mBaseBitmap = drawable.getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mBaseBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            item.setBgBytes(baos.toByteArray());
        }
    }

    /**
     * Pads to two digits: 7 becomes "07" and 42 stays "42"; negatives and values of 100 or more
     * come back unpadded, e.g. -3 as "-3".
     */
    public static String unitFormat(int i){
        String retStr = null;
        if (i>=0 && i<10){
            retStr = "0" + Integer.toString(i);
        }else{
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * Pads to three digits: 5 becomes "005" and 42 becomes "042"; 123 and negatives come back as
     * they are.
     */
    public static String unitFormat2(int i){
        String retStr = null;
        if (i>=0 && i<10){
            retStr = "00" + Integer.toString(i);
        }else if (i>=10 && i<100){
            retStr = "0" + Integer.toString(i);
        }else {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * One-way: an item already liked returns with no change. Otherwise the count, which must parse
     * as an integer, goes up by one on screen and on the item, e.g. "12" to "13", and the flag
     * becomes "1".
     */
    private void likeClick(int position, TextView textView, ImageView imageView){
        DonutKnowledgeList.KnowledgeItem item = list.get(position);
        if (StringUtil.isNotEmpty(item.getIS_LIKED())&& item.getIS_LIKED().equals("1")){
            return;
        }
        textView.setText(String.valueOf(Integer.parseInt(item.getCNT_LIKED())+1));
        imageView.setImageResource(R.drawable.ic_knowledge_liked);
        list.get(position).setIS_LIKED("1");
        list.get(position).setCNT_LIKED(String.valueOf(Integer.parseInt(item.getCNT_LIKED())+1));
    }

    /**
     * Toggles: a collected item drops its count by one and its flag to "0", e.g. "5" to "4"; any
     * other flag raises the count by one and sets "1". View and item change together, so later
     * binds show the same state.
     */
    private void collectClick(int position, TextView textView, ImageView imageView){
        DonutKnowledgeList.KnowledgeItem item = list.get(position);
        if (StringUtil.isNotEmpty(item.getIS_COLLECTED())&& item.getIS_COLLECTED().equals("1")){
            textView.setText(String.valueOf(Integer.parseInt(item.getCNT_COLLECTED())-1));
            imageView.setImageResource(R.drawable.ic_knowledge_uncollect);
            list.get(position).setIS_COLLECTED("0");
            list.get(position).setCNT_COLLECTED(String.valueOf(Integer.parseInt(item.getCNT_COLLECTED())-1));
            return;
        }
        textView.setText(String.valueOf(Integer.parseInt(item.getCNT_COLLECTED())+1));
        imageView.setImageResource(R.drawable.ic_knowledge_collected);
        list.get(position).setIS_COLLECTED("1");
        list.get(position).setCNT_COLLECTED(String.valueOf(Integer.parseInt(item.getCNT_COLLECTED())+1));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding doesn't repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView iv_school_bg;
        TextView tv_bean_sum;
        TextView tv_free;
        ImageView iv_recommend;
        TextView tv_school_title;
        TextView tv_school_name;
        TextView tv_school_dept;
        TextView tv_school_time;
        ImageView iv_like;
        ImageView iv_collected;
        TextView tv_liked_num;
        TextView tv_collected_num;
        TextView tv_video_time;
        public ViewHolder(View itemView) {
            super(itemView);
            iv_school_bg = (ImageView)itemView.findViewById(R.id.iv_school_bg);
            tv_bean_sum = (TextView) itemView.findViewById(R.id.tv_bean_sum);
            tv_free = (TextView) itemView.findViewById(R.id.tv_free);
            iv_recommend = (ImageView) itemView.findViewById(R.id.iv_recommend);
            tv_school_title = (TextView) itemView.findViewById(R.id.tv_school_title);
            tv_school_name = (TextView) itemView.findViewById(R.id.tv_school_name);
            tv_school_dept = (TextView) itemView.findViewById(R.id.tv_school_dept);
            tv_school_time = (TextView) itemView.findViewById(R.id.tv_school_time);
            iv_like = (ImageView) itemView.findViewById(R.id.iv_like);
            iv_collected = (ImageView) itemView.findViewById(R.id.iv_collected);
            tv_liked_num = (TextView) itemView.findViewById(R.id.tv_liked_num);
            tv_collected_num = (TextView) itemView.findViewById(R.id.tv_collected_num);
            tv_video_time = (TextView) itemView.findViewById(R.id.tv_video_time);
        }
    }

    /**
     * Receives the tapped row's item and the position captured when that row was bound.
     */
    public interface OnItemClickedListener{
        void onItemClicked(DonutKnowledgeList.KnowledgeItem item,int position);
    }

    public interface SchoolLikeClickListener{
        void schoolLikeClick(DonutKnowledgeList.KnowledgeItem item);
    }

    public interface SchoolCollectClickListener{
        void schoolCollectClick(DonutKnowledgeList.KnowledgeItem item);
    }
}
