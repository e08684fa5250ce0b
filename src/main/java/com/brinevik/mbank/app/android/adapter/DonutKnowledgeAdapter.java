/*
 * Feeds a RecyclerView with a mixed list of knowledge items, choosing one of three row layouts
 * from each item's MSG_TYPE code and filling it from the item's string fields. Like and collect
 * taps update the shown count, the icon and the item's own fields at once, then hand the item to
 * listener interfaces that the host sets; row taps go to the item-click listener. For a video item
 * with no cover bytes, a worker thread reads a frame and the duration, stores them on the item,
 * and posts notifyItemChanged through a main-looper Handler, so the re-bind shows them. Answer
 * text is measured once after layout, and its fold state is kept on the item, so recycled holders
 * restore it without measuring again.
 */
package com.brinevik.mbank.app.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.donut.DonutKnowledgeList;
import com.brinevik.mbank.app.android.view.CircleImageView;
import com.brinevik.mbank.app.utils.CornerTransform;
import com.brinevik.mbank.app.utils.TopCornerTransform;
import com.brinevik.service.ServiceUrlManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinevik.utils.BitmapUtil;
import com.brinevik.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the list by reference rather than copying it: binds read items by position, and the click
 * helpers write like and collect state back into those same objects, so the host's list sees the
 * changes.
 */
public class DonutKnowledgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<DonutKnowledgeList.KnowledgeItem> list;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; each one
     * selects one layout and one holder class.
     */
    private final int TYPE_SCHOOL = 1;  //微知识，微课堂
    private final int TYPE_IDEA = 2;  //金点子
    private final int TYPE_ANSWER = 3;  //问答
    private LayoutInflater mInflater;
    /**
     * Bound to the context's main looper, so Runnables posted from the video worker thread run on
     * the UI thread, where notifyItemChanged has to be called.
     */
    private Handler handler;

    public DonutKnowledgeAdapter(Context context, ArrayList<DonutKnowledgeList.KnowledgeItem> list) {
        this.context = context;
        this.list = list;
        handler = new Handler(context.getMainLooper());
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Listeners are set by the host through the setters below, and the click handlers call them
     * directly, so each one must be set before its matching view can be tapped.
     */
    private AnswerLikeListener answerLikeClickListener;
    private IdeaLikeClickListener ideaLikeClickListener;
    private IdeaCollectClickListener ideaCollectClickListener;
    private SchoolLikeClickListener schoolLikeClickListener;
    private SchoolCollectClickListener schoolCollectClickListener;
    private OnItemClickListener itemClickListener;
    private IdeaShareClickListener ideaShareClickListener;

    public void setIdeaLikeClickListener(IdeaLikeClickListener ideaLikeClickListener) {
        this.ideaLikeClickListener = ideaLikeClickListener;
    }

    public void setIdeaCollectClickListener(IdeaCollectClickListener ideaCollectClickListener) {
        this.ideaCollectClickListener = ideaCollectClickListener;
    }

    public void setSchoolLikeClickListener(SchoolLikeClickListener schoolLikeClickListener) {
        this.schoolLikeClickListener = schoolLikeClickListener;
    }

    public void setSchoolCollectClickListener(SchoolCollectClickListener schoolCollectClickListener) {
        this.schoolCollectClickListener = schoolCollectClickListener;
    }

    public void setIdeaShareClickListener(IdeaShareClickListener ideaShareClickListener) {
        this.ideaShareClickListener = ideaShareClickListener;
    }

    public void setAnswerLikeClickListener(AnswerLikeListener answerLikeClickListener) {
        this.answerLikeClickListener = answerLikeClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Codes "21", "22" and "23" select the school, idea and answer layouts; any other code
        // falls through to the base class's default type. MSG_TYPE must not be null, because
        // equals is called on it.
        if (list.get(position).getMSG_TYPE().equals("21")) {  //微课堂
            return TYPE_SCHOOL;
        } else if (list.get(position).getMSG_TYPE().equals("22")) { //金点子
            return TYPE_IDEA;
        } else if (list.get(position).getMSG_TYPE().equals("23")){ //问答
            return TYPE_ANSWER;
        }
        return super.getItemViewType(position);
    }

    /**
     * Only swaps the list reference; RecyclerView is not told about it, so the caller must call a
     * notify method afterwards for the rows to redraw.
     */
    public void setData(ArrayList<DonutKnowledgeList.KnowledgeItem> list) {
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Each layout is inflated with attachToRoot false, so the parent still supplies layout
        // params while RecyclerView attaches the row itself.
        switch (viewType) {
            case TYPE_SCHOOL:
                itemView = mInflater.inflate(R.layout.item_donut_knowledge_school, parent, false);
                return new SchoolViewholder(itemView);
            case TYPE_IDEA:
                itemView = mInflater.inflate(R.layout.item_donut_knowledge_idea, parent, false);
                return new IdeaViewholder(itemView);
            case TYPE_ANSWER:
                itemView = mInflater.inflate(R.layout.item_donut_knowledge_answer, parent, false);
                return new AnswerViewholder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // item is final so the click handlers below can capture it; it is the same object the like
        // and collect helpers later fetch again by position.
        final DonutKnowledgeList.KnowledgeItem item = list.get(position);
        if (holder instanceof SchoolViewholder) {  //微课堂、微知识
            final SchoolViewholder viewholder = ((SchoolViewholder)holder);
            // With no stored cover bytes the image is cleared first, so a recycled holder does not
            // keep the previous row's picture while the frame is fetched.
            if (item.getBgBytes() == null || !(item.getBgBytes().length > 0)) {
                viewholder.iv_school_bg.setImageBitmap(null);
                if (StringUtil.isNotEmpty(item.getMSG_FILE_PATH())) {  //上传的视频
                    // Frame extraction needs network access and decoding, so it runs on a new
                    // thread. setVideoMessage writes bgBytes on the item, and the duration when it
                    // can be read; notifyItemChanged then re-binds this position, which now has
                    // bytes and takes the Glide branch instead of starting another thread.
                    new Thread( new Runnable() {
                        @Override
                        public void run() {
                            setVideoMessage(position, viewholder.iv_school_bg);
                            handler.post( new Runnable() {
                                @Override
                                public void run() {
                                    notifyItemChanged(position);
                                }
                            });
                        }
                    }).start();
                } else {
                    viewholder.iv_school_bg.setImageBitmap(null);
                }
            } else {
                // Glide decodes the stored byte array; CenterCrop is listed before
                // TopCornerTransform, so the corner transform works on the already cropped bitmap.
                Glide.with(context).load(item.getBgBytes()).transform(new CenterCrop(context), new TopCornerTransform(context, 6)).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewholder.iv_school_bg);
            }
            viewholder.tv_school_title.setText(item.getMSG_TITLE());
            viewholder.tv_school_name.setText(item.getUSER_NAME());
            viewholder.tv_school_time.setText(item.getPUB_TIME());
            // Counts are shown as the strings they arrive as; likeClick and collectClick parse
            // them with Integer.parseInt, so they must hold whole numbers.
            viewholder.tv_liked_num.setText(item.getCNT_LIKED());
            viewholder.tv_collected_num.setText(item.getCNT_COLLECTED());
            //视频时长
            viewholder.tv_video_time.setText(StringUtil.isNotEmpty(item.getVideoTime()) ? item.getVideoTime() : "00:00:00");
            //是否点赞
            if (StringUtil.isNotEmpty(item.getIS_LIKED()) && item.getIS_LIKED().equals("1")) {
                viewholder.iv_like.setImageResource(R.drawable.ic_knowledge_liked);
            } else {
                viewholder.iv_like.setImageResource(R.drawable.ic_knowledge_unlike);
            }
            //是否收藏
            if (StringUtil.isNotEmpty(item.getIS_COLLECTED()) && item.getIS_COLLECTED().equals("1")) {
                viewholder.iv_collected.setImageResource(R.drawable.ic_knowledge_collected);
            } else {
                viewholder.iv_collected.setImageResource(R.drawable.ic_knowledge_uncollect);
            }
            //是否免费
            if (StringUtil.isNotEmpty(item.getAMT()) && Integer.parseInt(item.getAMT()) <= 0) {
                // Reached when AMT is non-empty and parses to zero or less, for example "0". An
                // AMT such as "30" takes the else branch and shows "30甜豆", and an empty AMT also
                // takes the else branch.
                viewholder.tv_free.setVisibility(View.VISIBLE);
                viewholder.tv_bean_sum.setVisibility(View.GONE);
            } else {
                viewholder.tv_free.setVisibility(View.GONE);
                viewholder.tv_bean_sum.setVisibility(View.VISIBLE);
                viewholder.tv_bean_sum.setText(item.getAMT() + "甜豆");
            }
            //是否推荐
            if (StringUtil.isNotEmpty(item.getIS_RECOMMEND()) && item.getIS_RECOMMEND().equals("1")) {
                viewholder.iv_recommend.setVisibility(View.VISIBLE);
            } else {
                viewholder.iv_recommend.setVisibility(View.GONE);
            }

            // position is the value captured at bind time and is passed unchanged to the
            // item-click listener.
            viewholder.itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClicked(item, position);
                }
            });
            // likeClick updates the count, the icon and the item before the listener runs, so the
            // listener sees IS_LIKED "1" and the raised count. The listener is called on every
            // tap, including taps where likeClick returned early because the item was already
            // liked.
            viewholder.iv_like.setOnClickListener( view -> {
                likeClick(position, viewholder.tv_liked_num, viewholder.iv_like);
                schoolLikeClickListener.schoolLikeClick(item);
            });
            // The count text is a second tap target with the same effect as the icon.
            viewholder.tv_liked_num.setOnClickListener( view -> {
                likeClick(position, viewholder.tv_liked_num, viewholder.iv_like);
                schoolLikeClickListener.schoolLikeClick(item);
            });
            // collectClick toggles, so each tap flips the state; the listener receives the item
            // after the flip and can read IS_COLLECTED to tell collecting from uncollecting.
            viewholder.iv_collected.setOnClickListener( view -> {
                collectClick(position, viewholder.tv_collected_num, viewholder.iv_collected);
                schoolCollectClickListener.schoolCollectClick(item);
            });
            viewholder.tv_collected_num.setOnClickListener( view -> {
                collectClick(position, viewholder.tv_collected_num, viewholder.iv_collected);
                schoolCollectClickListener.schoolCollectClick(item);
            });
        } else if (holder instanceof IdeaViewholder) {  //金点子
            // Follows the same pattern as the school branch without any cover image, and adds
            // department, content text and a share action.
            final IdeaViewholder ideaViewholder = ((IdeaViewholder)holder);

            ideaViewholder.tv_title.setText(item.getMSG_TITLE());
            ideaViewholder.tv_name.setText(item.getUSER_NAME());
            ideaViewholder.tv_dept.setText(item.getDEPT_NAME());
            ideaViewholder.tv_time.setText(item.getPUB_TIME());
            //是否点赞
            if (StringUtil.isNotEmpty(item.getIS_LIKED()) && item.getIS_LIKED().equals("1")) {
                ideaViewholder.iv_like.setImageResource(R.drawable.ic_knowledge_liked);
            } else {
                ideaViewholder.iv_like.setImageResource(R.drawable.ic_knowledge_unlike);
            }
            //是否收藏
            if (StringUtil.isNotEmpty(item.getIS_COLLECTED()) && item.getIS_COLLECTED().equals("1")) {
                ideaViewholder.iv_collected.setImageResource(R.drawable.ic_knowledge_collected);
            } else {
                ideaViewholder.iv_collected.setImageResource(R.drawable.ic_knowledge_uncollect);
            }
            ideaViewholder.tv_liked_num.setText(item.getCNT_LIKED());
            ideaViewholder.tv_collected_num.setText(item.getCNT_COLLECTED());
            ideaViewholder.tv_shared_num.setText(item.getCNT_SHARED());
            //是否免费
            if (StringUtil.isNotEmpty(item.getAMT()) && Integer.parseInt(item.getAMT()) <= 0) {
                ideaViewholder.tv_free.setVisibility(View.VISIBLE);
                ideaViewholder.tv_bean_sum.setVisibility(View.GONE);
            } else {
                ideaViewholder.tv_free.setVisibility(View.GONE);
                ideaViewholder.tv_bean_sum.setVisibility(View.VISIBLE);
                ideaViewholder.tv_bean_sum.setText(item.getAMT() + "甜豆");
            }
            //是否推荐
            if (StringUtil.isNotEmpty(item.getIS_RECOMMEND()) && item.getIS_RECOMMEND().equals("1")) {
                ideaViewholder.iv_recommend.setVisibility(View.VISIBLE);
            } else {
                ideaViewholder.iv_recommend.setVisibility(View.GONE);
            }
            ideaViewholder.tv_content.setText(item.getMSG_CONTENT());

            ideaViewholder.iv_like.setOnClickListener( view -> {
                likeClick(position, ideaViewholder.tv_liked_num, ideaViewholder.iv_like);
                ideaLikeClickListener.ideaLikeClick(item);
            });
            ideaViewholder.tv_liked_num.setOnClickListener( view -> {
                likeClick(position, ideaViewholder.tv_liked_num, ideaViewholder.iv_like);
                ideaLikeClickListener.ideaLikeClick(item);
            });
            ideaViewholder.iv_collected.setOnClickListener( view -> {
                collectClick(position, ideaViewholder.tv_collected_num, ideaViewholder.iv_collected);
                ideaCollectClickListener.ideaCollectClick(item);
            });
            ideaViewholder.tv_collected_num.setOnClickListener( view -> {
                collectClick(position, ideaViewholder.tv_collected_num, ideaViewholder.iv_collected);
                ideaCollectClickListener.ideaCollectClick(item);
            });
            // Share taps only forward the item; the shared count is not changed here.
            ideaViewholder.iv_share.setOnClickListener( view -> {
                ideaShareClickListener.ideaShareClick(item);
            });
            ideaViewholder.tv_shared_num.setOnClickListener( view -> {
                ideaShareClickListener.ideaShareClick(item);
            });
            ideaViewholder.itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClicked(item, position);
                }
            });
        } else if (holder instanceof AnswerViewholder) {  //问答
            final AnswerViewholder viewholder = ((AnswerViewholder)holder);
            // Image paths are turned into absolute URLs by ServiceUrlManager before Universal
            // Image Loader displays them. With no path, the bundled head drawable is set, so a
            // recycled avatar never shows another row's image.
            if (StringUtil.isNotEmpty(item.getIMG_URL())) {
                ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(item.getIMG_URL()), viewholder.civ_title_head);
            } else {
                viewholder.civ_title_head.setImageResource(R.drawable.head);
            }
            viewholder.tv_title_name.setText(item.getUSER_NAME());
            viewholder.tv_title_dept.setText(item.getDEPT_NAME());
            viewholder.tv_title_time.setText(item.getPUB_TIME());
            viewholder.tv_ask_title.setText(item.getMSG_TITLE());
            //是否免费
            if (StringUtil.isNotEmpty(item.getAMT()) && Integer.parseInt(item.getAMT()) <= 0) {
                viewholder.tv_free.setVisibility(View.VISIBLE);
                viewholder.tv_bean_sum.setVisibility(View.GONE);
            } else {
                viewholder.tv_free.setVisibility(View.GONE);
                viewholder.tv_bean_sum.setVisibility(View.VISIBLE);
                // Unlike the other two layouts, the price here is shown without the unit suffix.
                viewholder.tv_bean_sum.setText(item.getAMT());
            }
            //是否推荐
            if (StringUtil.isNotEmpty(item.getIS_RECOMMEND()) && item.getIS_RECOMMEND().equals("1")) {
                viewholder.iv_recommend.setVisibility(View.VISIBLE);
            } else {
                viewholder.iv_recommend.setVisibility(View.GONE);
            }

            // Only the first entry of ANSWER_LIST is displayed; the whole answer block is hidden
            // when the list is null or empty.
            if (item.getANSWER_LIST() != null && item.getANSWER_LIST().size() > 0) {
                viewholder.ll_answer.setVisibility(View.VISIBLE);

                DonutKnowledgeList.KnowledgeItem.AnswerItem answerItem = item.getANSWER_LIST().get(0);
                if (StringUtil.isNotEmpty(answerItem.getIMG_URL())) {
                    ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(answerItem.getIMG_URL()), viewholder.civ_answer_head);
                } else {
                    viewholder.civ_answer_head.setImageResource(R.drawable.head);
                }
                viewholder.tv_answer_name.setText(answerItem.getUSER_NAME());
                viewholder.tv_answer_dept.setText(answerItem.getDEPT_NAME());
                viewholder.tv_answer_time.setText(answerItem.getUPDATE_TIME());
                // IS_ADOPT "1" gives the adopted label in grey (#999999); any other value,
                // including an empty one, gives the not-adopted label in yellow (#ffc21c).
                viewholder.tv_accept_status.setText(StringUtil.isNotEmpty(answerItem.getIS_ADOPT()) && answerItem.getIS_ADOPT().equals("1") ? "已采纳" : "未采纳");
                viewholder.tv_accept_status.setTextColor(Color.parseColor(StringUtil.isNotEmpty(answerItem.getIS_ADOPT()) && answerItem.getIS_ADOPT().equals("1") ? "#999999" : "#ffc21c"));
                viewholder.tv_answer_content.setText(answerItem.getANSWER_CONTENT());
                viewholder.tv_answer_liked_num.setText(answerItem.getCNT_LIKED());
                // answerLikeClick reads the first answer again by position and notifies
                // answerLikeClickListener itself, so no listener call is made here.
                viewholder.iv_answer_like.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        answerLikeClick(position, viewholder.tv_answer_liked_num, viewholder.iv_answer_like);
                    }
                });
                // The empty handler makes the count text clickable without any action, so a tap on
                // it is consumed there and does not reach the row's item-click listener.
                viewholder.tv_answer_liked_num.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                //是否点过赞
                if (StringUtil.isNotEmpty(answerItem.getIS_LIKED()) && answerItem.getIS_LIKED().equals("1")) {
                    viewholder.iv_answer_like.setImageResource(R.drawable.ic_knowledge_liked);
                } else {
                    viewholder.iv_answer_like.setImageResource(R.drawable.ic_knowledge_unlike);
                }

            } else {
                viewholder.ll_answer.setVisibility(View.GONE);
            }

            viewholder.tv_title_content.setText(item.getMSG_CONTENT());  //问的内容
            // Reset to unlimited lines before measuring. A recycled holder may still carry another
            // row's 3-line limit, which would cap getLineCount at 3 and hide the need to fold.
            viewholder.tv_answer_content.setMaxLines(Integer.MAX_VALUE);
            viewholder.tv_answer_content.setEllipsize(null);
            // Each item is measured once. On this first bind the stored-state block below is
            // skipped because secondCounted is still false, so only the posted Runnable sets the
            // toggle's visibility, after the TextView has been laid out.
            if (!item.isSecondCounted()) {
                //布局完成后统计行数，超过3行时折叠
                viewholder.tv_answer_content.post( new Runnable() {
                    @Override
                    public void run() {
                        if (viewholder.tv_answer_content.getLineCount() > 3) {
                            viewholder.tv_answer_fold.setVisibility(View.VISIBLE);
                            viewholder.tv_answer_fold.setText("全文");
                            viewholder.tv_answer_content.setMaxLines(3);
                            viewholder.tv_answer_content.setEllipsize(TextUtils.TruncateAt.END);
                            // secondNeedFold records the result on the item, so later binds of a
                            // recycled holder can rebuild the folded view without waiting for
                            // layout.
                            item.setSecondNeedFold(true);
                        } else {
                            viewholder.tv_answer_fold.setVisibility(View.GONE);
                            item.setSecondNeedFold(false);
                        }
                        // Set last, inside the Runnable. Any bind that happens before the Runnable
                        // runs still sees false and measures again, instead of reading fold flags
                        // that are not yet set.
                        item.setSecondCounted(true);
                    }
                });
            }
            // From the second bind on, the stored flags rebuild the state without measuring:
            // secondOpen chooses the expanded view or the 3-line ellipsized view for long answers.
            if (item.isSecondCounted()) {
                if (item.isSecondNeedFold()) {
                    // This block shows or hides the fold toggle of the answer text.
                    viewholder.tv_answer_fold.setVisibility(View.VISIBLE);
                    if (item.isSecondOpen()) {
                        viewholder.tv_answer_fold.setText("收起");
                        viewholder.tv_answer_content.setMaxLines(Integer.MAX_VALUE);
                        viewholder.tv_answer_content.setEllipsize(null);
                    } else {
                        viewholder.tv_answer_fold.setText("全文");
                        viewholder.tv_answer_content.setMaxLines(3);
                        viewholder.tv_answer_content.setEllipsize(TextUtils.TruncateAt.END);
                    }
                } else {
                    viewholder.tv_answer_fold.setVisibility(View.GONE);
                }
            }
            // The toggle flips secondOpen on the item and applies the matching line limit, so the
            // choice survives recycling and is restored by the block above. For example, a tap on
            // the collapsed "全文" label sets secondOpen true, shows "收起" and removes the line
            // limit.
            viewholder.tv_answer_fold.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.isSecondOpen()) {
                        viewholder.tv_answer_fold.setText("全文");
                        item.setSecondOpen(false);
                        viewholder.tv_answer_content.setMaxLines(3);
                        viewholder.tv_answer_content.setEllipsize(TextUtils.TruncateAt.END);
                    } else {
                        viewholder.tv_answer_fold.setText("收起");
                        item.setSecondOpen(true);
                        viewholder.tv_answer_content.setMaxLines(Integer.MAX_VALUE);
                        viewholder.tv_answer_content.setEllipsize(null);
                    }
                }
            });
            // At most three pictures are shown. All three views are hidden first, so a recycled
            // holder shows none from an earlier row; then indexes 0 to 2 are made visible and
            // loaded. The loop breaks after index 2, so a list of five shows only the first three.
            if (item.getFILE_SOURCE_LIST() != null && item.getFILE_SOURCE_LIST().size() > 0) {
                viewholder.ll_pics.setVisibility(View.VISIBLE);
                viewholder.iv_first.setVisibility(View.GONE);
                viewholder.iv_second.setVisibility(View.GONE);
                viewholder.iv_third.setVisibility(View.GONE);
                for (int i = 0; i < item.getFILE_SOURCE_LIST().size(); i++) {
                    if (i == 0) {
                        viewholder.iv_first.setVisibility(View.VISIBLE);
                        // Each resource path goes through ServiceUrlManager for an absolute URL;
                        // Glide caches the source data, center-crops it, then applies
                        // CornerTransform, in that order.
                        Glide.with(context).load(ServiceUrlManager.getServiceAbsUrl(item.getFILE_SOURCE_LIST().get(i).getRES_PATH()))
                                .transform(new CenterCrop(context), new CornerTransform(context, 5)).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewholder.iv_first);
                    } else if (i == 1) {
                        viewholder.iv_second.setVisibility(View.VISIBLE);
                        Glide.with(context).load(ServiceUrlManager.getServiceAbsUrl(item.getFILE_SOURCE_LIST().get(i).getRES_PATH()))
                                .transform(new CenterCrop(context), new CornerTransform(context, 5)).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewholder.iv_second);
                    } else if (i == 2) {
                        viewholder.iv_third.setVisibility(View.VISIBLE);
                        Glide.with(context).load(ServiceUrlManager.getServiceAbsUrl(item.getFILE_SOURCE_LIST().get(i).getRES_PATH()))
                                .transform(new CenterCrop(context), new CornerTransform(context, 5)).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewholder.iv_third);
                        break;
                    }
                }
            }else {
                viewholder.ll_pics.setVisibility(View.GONE);
            }
            viewholder.itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClicked(item, position);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Counts every item, whatever its MSG_TYPE.
        return list.size();
    }

    //上传的视频
    public void setVideoMessage(int index, ImageView imageView) {
        // Runs on the worker thread started in onBindViewHolder and writes only to the item at
        // index. On each path that returns normally, bgBytes ends up non-empty (either the frame
        // or the default banner), which is what stops onBindViewHolder from starting another
        // extraction for this item.
        DonutKnowledgeList.KnowledgeItem item = list.get(index);
        String videoUrl = item.getMSG_FILE_PATH();
        // Each single backslash becomes a forward slash so the path can be parsed as a URL; for
        // example a\b.mp4 becomes a/b.mp4.
        videoUrl = videoUrl.replaceAll("\\\\", "/");  //把\替换为/
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        // Opening and closing a stream first checks that the URL parses and can be reached. Any
        // failure stores the default banner as the cover and returns before videoTime is set, so
        // the row then shows the "00:00:00" fallback, unless a duration was already stored on the
        // item.
        try {
            URL url = new URL(videoUrl);
            InputStream input = url.openStream();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The drawable is encoded as PNG, for which the quality argument is ignored, so the
            // default picture goes through the same byte-array path that Glide uses for real
            // frames.
            bitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.default_banner)).getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            item.setBgBytes(bytes);
            return;
        }
        try {
            Map<String,String> headers = new HashMap<>();
            // An empty header map is passed with the URL; the frame returned by getFrameAtTime
            // becomes the candidate cover, and the duration is read from the same retriever.
            media.setDataSource(videoUrl, headers);
            bitmap = media.getFrameAtTime();  //获取视频帧
            String time = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);  //媒体播放长度
            // The duration metadata is a string in milliseconds. It is parsed as a float and
            // truncated to an int, and a missing value counts as 0, which stores "00:00:00".
            int timeLenth = time == null ? 0 : (int)Float.parseFloat(time);
            if (timeLenth <= 0) {
                item.setVideoTime("00:00:00");
            } else {
                String hour = "00";
                String min = "00";
                String sec = "00";
                // Example: 3725400 ms gives allSecond 3725, allMin 62 and allHour 1, so the last
                // branch yields hour "01", min "02" (62 % 60) and sec "05" (3725 − 3600 − 120),
                // stored as "01:02:05". 75000 ms takes the middle branch and gives "00:01:15";
                // 9000 ms gives "00:00:09".
                int allSecond = timeLenth / 1000;
                int allMin = allSecond / 60;
                int allHour = allMin / 60;

                int remainMills = timeLenth % 1000;
                if (allSecond < 60) {
                    sec = unitFormat(allSecond);
                } else if (allMin < 60) {
                    int remainSec = allSecond % 60;
                    min = unitFormat(allMin);
                    sec = unitFormat(remainSec);
                } else {
                    int remainMin = allMin % 60;
                    hour = unitFormat(allHour);
                    min = unitFormat(remainMin);
                    sec = unitFormat(allSecond - allHour * 3600 - remainMin * 60);
                }
                item.setVideoTime(hour + ":" + min + ":" + sec);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                // Placed in finally so the retriever is released whether or not setDataSource or
                // the reads threw; release itself can declare IOException, which is caught here.
                media.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        // A frame with content is passed through BitmapUtil.compressPicture and encoded as PNG
        // before being stored as bgBytes, which the next bind hands to Glide.
        if (bitmap != null && bitmap.getByteCount() > 0) {
            Bitmap temp = BitmapUtil.compressPicture(bitmap, 50);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            temp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            item.setBgBytes(bytes);
        } else {
            // The default picture is stored so that the following bind shows it instead of
            // starting another extraction.
            bitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.default_banner)).getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            item.setBgBytes(baos.toByteArray());
        }
    }

    /**
     * Pads 0 to 9 to two digits: 7 gives "07" and 42 gives "42". A negative number keeps its sign
     * and is not padded, so -3 gives "-3".
     */
    public static String unitFormat(int i) {
        String reutrnValue;
        if (i >= 0 && i < 10) {
            reutrnValue = "0" + Integer.toString(i);
        } else {
            reutrnValue = "" + i;
        }
        return reutrnValue;
    }
    /**
     * Three-digit variant: 7 gives "007", 42 gives "042", and 123 or more, or any negative number,
     * is printed as it is.
     */
    public static String unitFormat2(int i) {
        String reutrnValue;
        if (i >= 0 && i < 10) {
            reutrnValue = "00" + Integer.toString(i);
        } else if (i >= 10 && i < 100) {
            reutrnValue = "0" + Integer.toString(i);
        } else {
            reutrnValue = "" + i;
        }
        return reutrnValue;
    }

    /**
     * 点赞
     */
    private void likeClick(int position, TextView tv_liked_num, ImageView iv_like) {
        // Likes only go one way: an item already at IS_LIKED "1" is left unchanged. Otherwise the
        // count rises by one, both on screen and in the item; for example CNT_LIKED "4" is shown
        // and stored as "5". The count is parsed a second time after IS_LIKED changes, which does
        // not touch the count, so both uses see the same value.
        final DonutKnowledgeList.KnowledgeItem item = list.get(position);
        if (StringUtil.isNotEmpty(item.getIS_LIKED()) && item.getIS_LIKED().equals("1")) {  //已点过赞 不做操作
            return;
        }
        tv_liked_num.setText(String.valueOf(Integer.parseInt(item.getCNT_LIKED()) + 1));
        iv_like.setImageResource(R.drawable.ic_knowledge_liked);
        list.get(position).setIS_LIKED("1");
        list.get(position).setCNT_LIKED(String.valueOf(Integer.parseInt(item.getCNT_LIKED()) + 1));
    }

    /**
     * 收藏
     */
    private void collectClick(int position, TextView tv_collect_num, ImageView iv_collect) {
        // Collecting toggles. With IS_COLLECTED "1" the count drops by one and the flag becomes
        // "0"; otherwise the count rises by one and the flag becomes "1". For example,
        // uncollecting at "7" shows and stores "6". The screen text is computed before the count
        // field is overwritten, so both read the old value.
        final DonutKnowledgeList.KnowledgeItem item = list.get(position);
        if (StringUtil.isNotEmpty(item.getIS_COLLECTED()) && item.getIS_COLLECTED().equals("1")) {  //已收藏 则取消收藏
            tv_collect_num.setText(String.valueOf(Integer.parseInt(item.getCNT_COLLECTED()) - 1));
            iv_collect.setImageResource(R.drawable.ic_knowledge_uncollect);
            list.get(position).setIS_COLLECTED("0");
            list.get(position).setCNT_COLLECTED(String.valueOf(Integer.parseInt(item.getCNT_COLLECTED()) - 1));
        } else {  //未收藏，则收藏
            tv_collect_num.setText(String.valueOf(Integer.parseInt(item.getCNT_COLLECTED()) + 1));
            iv_collect.setImageResource(R.drawable.ic_knowledge_collected);
            list.get(position).setIS_COLLECTED("1");
            list.get(position).setCNT_COLLECTED(String.valueOf(Integer.parseInt(item.getCNT_COLLECTED()) + 1));
        }
    }

    /**
     * 回答点赞
     */
    private void answerLikeClick(int position, TextView tv_liked_num, ImageView iv_like) {
        // Works only on the first answer, the one shown in the answer block. Like likeClick it
        // never removes a like, but here the listener is called only after a new like, and it
        // receives the parent question item rather than the answer.
        final DonutKnowledgeList.KnowledgeItem.AnswerItem item = list.get(position).getANSWER_LIST().get(0);
        if (StringUtil.isNotEmpty(item.getIS_LIKED()) && item.getIS_LIKED().equals("1")) {  //已点过赞 不做操作
            return;
        }
        tv_liked_num.setText(String.valueOf(Integer.parseInt(item.getCNT_LIKED()) + 1));
        iv_like.setImageResource(R.drawable.ic_knowledge_liked);
        list.get(position).getANSWER_LIST().get(0).setIS_LIKED("1");
        list.get(position).getANSWER_LIST().get(0).setCNT_LIKED(String.valueOf(Integer.parseInt(item.getCNT_LIKED()) + 1));
        answerLikeClickListener.answerLikeClick(list.get(position));
    }

    //微知识、微课堂
    public class SchoolViewholder extends RecyclerView.ViewHolder {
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

        /**
         * Each view is looked up once in the inflated school layout, so onBindViewHolder only sets
         * values on these cached references.
         */
        public SchoolViewholder(View itemView) {
            super(itemView);
            iv_school_bg = ((ImageView)itemView.findViewById(R.id.iv_school_bg));
            tv_bean_sum = ((TextView)itemView.findViewById(R.id.tv_bean_sum));
            tv_free = ((TextView)itemView.findViewById(R.id.tv_free));
            iv_recommend = ((ImageView)itemView.findViewById(R.id.iv_recommend));
            tv_school_title = ((TextView)itemView.findViewById(R.id.tv_school_title));
            tv_school_name = ((TextView)itemView.findViewById(R.id.tv_school_name));
            tv_school_dept = ((TextView)itemView.findViewById(R.id.tv_school_dept));
            tv_school_time = ((TextView)itemView.findViewById(R.id.tv_school_time));
            iv_like = ((ImageView)itemView.findViewById(R.id.iv_like));
            iv_collected = ((ImageView)itemView.findViewById(R.id.iv_collected));
            tv_liked_num = ((TextView)itemView.findViewById(R.id.tv_liked_num));
            tv_collected_num = ((TextView)itemView.findViewById(R.id.tv_collected_num));
            tv_video_time = (TextView)itemView.findViewById(R.id.tv_video_time);
        }
    }

    //金点子
    public class IdeaViewholder extends RecyclerView.ViewHolder {
        TextView tv_bean_sum;
        TextView tv_free;
        ImageView iv_recommend;
        ImageView iv_like;
        ImageView iv_collected;
        ImageView iv_share;
        TextView tv_liked_num;
        TextView tv_collected_num;
        TextView tv_shared_num;
        TextView tv_content;
        TextView tv_fold;
        TextView tv_title;
        TextView tv_name;
        TextView tv_dept;
        TextView tv_time;

        /**
         * Each view is looked up once in the inflated idea layout, so binding never searches the
         * view tree.
         */
        public IdeaViewholder(View itemView) {
            super(itemView);
            tv_bean_sum = (TextView)itemView.findViewById(R.id.tv_bean_sum);
            tv_free = (TextView)itemView.findViewById(R.id.tv_free);
            iv_recommend = (ImageView)itemView.findViewById(R.id.iv_recommend);
            iv_like = (ImageView)itemView.findViewById(R.id.iv_like);
            iv_collected = (ImageView)itemView.findViewById(R.id.iv_collected);
            iv_share = (ImageView)itemView.findViewById(R.id.iv_share);

            tv_liked_num = (TextView)itemView.findViewById(R.id.tv_liked_num);
            tv_collected_num = (TextView)itemView.findViewById(R.id.tv_collected_num);
            tv_shared_num = (TextView)itemView.findViewById(R.id.tv_shared_num);
            tv_content = (TextView)itemView.findViewById(R.id.tv_content);
            tv_fold = (TextView)itemView.findViewById(R.id.tv_fold);
            tv_title = (TextView)itemView.findViewById(R.id.tv_title);
            tv_name = (TextView)itemView.findViewById(R.id.tv_name);
            tv_dept = (TextView)itemView.findViewById(R.id.tv_dept);
            tv_time = (TextView)itemView.findViewById(R.id.tv_time);
        }
    }

    //问答
    public class AnswerViewholder extends RecyclerView.ViewHolder {
        TextView tv_bean_sum;
        TextView tv_free;
        ImageView iv_recommend;
        TextView tv_title_content;
        TextView tv_title_fold;
        TextView tv_answer_content;
        TextView tv_answer_fold;
        LinearLayout ll_answer;
        LinearLayout ll_more_answer;  //更多回复
        LinearLayout ll_pics;
        ImageView iv_first;
        ImageView iv_second;
        ImageView iv_third;
        ImageView iv_answer_like;
        TextView tv_answer_liked_num;
        CircleImageView civ_title_head;
        TextView tv_title_name;
        TextView tv_title_dept;
        TextView tv_title_time;
        TextView tv_ask_title;
        CircleImageView civ_answer_head;
        TextView tv_answer_name;
        TextView tv_answer_dept;
        TextView tv_answer_time;
        TextView tv_accept_status;

        /**
         * Each view is looked up once in the inflated answer layout; the avatar views are cast to
         * CircleImageView, so those IDs must refer to that view class in the layout.
         */
        public AnswerViewholder(View itemView) {
            super(itemView);
            tv_bean_sum = (TextView)itemView.findViewById(R.id.tv_bean_sum);
            tv_free = (TextView)itemView.findViewById(R.id.tv_free);
            iv_recommend = (ImageView)itemView.findViewById(R.id.iv_recommend);
            tv_title_content = (TextView)itemView.findViewById(R.id.tv_title_content);
            tv_title_fold = (TextView)itemView.findViewById(R.id.tv_title_fold);
            tv_answer_content = (TextView)itemView.findViewById(R.id.tv_answer_content);
            tv_answer_fold = (TextView)itemView.findViewById(R.id.tv_answer_fold);
            ll_answer = (LinearLayout)itemView.findViewById(R.id.ll_answer);
            ll_more_answer = (LinearLayout)itemView.findViewById(R.id.ll_more_answer);
            ll_pics = (LinearLayout)itemView.findViewById(R.id.ll_pics);
            iv_first = (ImageView)itemView.findViewById(R.id.iv_first);
            iv_second = (ImageView)itemView.findViewById(R.id.iv_second);
            iv_third = (ImageView)itemView.findViewById(R.id.iv_third);
            iv_answer_like = (ImageView)itemView.findViewById(R.id.iv_answer_like);
            tv_answer_liked_num = (TextView)itemView.findViewById(R.id.tv_answer_liked_num);
            civ_title_head = (CircleImageView)itemView.findViewById(R.id.civ_title_head);
            tv_title_name = (TextView) itemView.findViewById(R.id.tv_title_name);
            tv_title_dept = (TextView) itemView.findViewById(R.id.tv_title_dept);
            tv_title_time = (TextView) itemView.findViewById(R.id.tv_title_time);
            tv_ask_title = (TextView) itemView.findViewById(R.id.tv_ask_title);
            civ_answer_head = (CircleImageView)itemView.findViewById(R.id.civ_answer_head);
            tv_answer_name = (TextView) itemView.findViewById(R.id.tv_answer_name);
            tv_answer_dept = (TextView)itemView.findViewById(R.id.tv_answer_dept);
            tv_answer_time = (TextView)itemView.findViewById(R.id.tv_answer_time);
            tv_accept_status = (TextView) itemView.findViewById(R.id.tv_accept_status);
        }
    }

    /**
     * Called after likeClick has run, so the item already holds its updated like flag and count.
     */
    public interface IdeaLikeClickListener {
        public void ideaLikeClick(DonutKnowledgeList.KnowledgeItem item);
    }
    /**
     * Called after collectClick has flipped the item's collect flag and count.
     */
    public interface IdeaCollectClickListener {
        public void ideaCollectClick(DonutKnowledgeList.KnowledgeItem item);
    }
    /**
     * Receives the idea item unchanged; share taps do not alter any count here.
     */
    public interface IdeaShareClickListener {
        public void ideaShareClick(DonutKnowledgeList.KnowledgeItem item);
    }
    /**
     * Receives the question item whose first answer has just been liked, with that answer's flag
     * and count already updated.
     */
    public interface AnswerLikeListener {
        public void answerLikeClick(DonutKnowledgeList.KnowledgeItem item);
    }
    /**
     * Called after likeClick on a school item, even when that tap made no change because the item
     * was already liked.
     */
    public interface SchoolLikeClickListener {
        public void schoolLikeClick(DonutKnowledgeList.KnowledgeItem item);
    }
    /**
     * Called after collectClick has flipped the school item's collect flag and count.
     */
    public interface SchoolCollectClickListener {
        public void schoolCollectClick(DonutKnowledgeList.KnowledgeItem item);
    }

    /**
     * pos is the adapter position captured when the row was bound.
     */
    public interface OnItemClickListener {
        public void onItemClicked(DonutKnowledgeList.KnowledgeItem item, int pos);
    }
}
