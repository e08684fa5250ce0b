/*
 * Binds a list of feed posts to RecyclerView rows. Each row shows an avatar and name, text that
 * folds to three lines, a relative publish time, pictures or a video cover, a link row, sign-up
 * and like summaries, and a nested comment list. onBindViewHolder reads each DonutList.DonutItem
 * and also writes UI state back into it: fold flags, measured picture size, and new likes and
 * sign-ups. Because of this, rebinding a recycled row restores that state. Picture sizes that are
 * unknown on first bind are measured on a worker thread by loadItemImage or loadPreviewImg, stored
 * on the item, and applied by a rebind posted through the main-looper handler. Taps go to the
 * listener interfaces set through the chaining setters, to goToWeb, or to VideoActivity.
 */
package com.brinevik.mbank.app.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.activity.VideoActivity;
import com.brinevik.mbank.app.android.entity.donut.DonutList;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.android.view.CircleImageView;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.service.ServiceUrlManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinevik.utils.AndroidUtil;
import com.brinevik.utils.StringUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The list reference is shared with the worker threads started by the image loaders, which write
 * measured sizes back into its items by position.
 */
public class DonutAdapter extends RecyclerView.Adapter<DonutAdapter.ViewHolder> {

    private LayoutInflater mInflater;

    /**
     * Rows index into this list by adapter position, and both bind code and the image workers read
     * and write its items.
     */
    private ArrayList<DonutList.DonutItem> list;

    private Context context;

    /**
     * Passed to every DonutPicsAdapter grid and used by the single-picture tap, which always
     * reports index 0.
     */
    private DonutPicsAdapter.OnPicClickListener listener;

    /**
     * Right margin applied only to the two-column grid used when a post has exactly four pictures.
     */
    private int rvMargin;

    /**
     * Bound to the context's main looper so the worker threads in loadItemImage and loadPreviewImg
     * can post notifyItemChanged back to the UI thread.
     */
    private Handler handler;

    /**
     * Reports a like tap; the isLike argument is computed before the new like is added, so this
     * adapter always passes false.
     */
    public interface OnLikedClickListener {
        void onLikeClicked(int position, boolean isLike);
    }

    /**
     * Receives the tapped item and its position plus the row's on-screen top Y and height, read at
     * tap time.
     */
    public interface OnCommentClickListener {
        void onCommentClicked(DonutList.DonutItem item, int position, int clickY, int clickHeight);
    }

    public interface OnSignClickListener {
        void onSignClick(int position);
    }

    /**
     * Receives a tapped nested comment; y and height describe the outer row, not the nested
     * comment view.
     */
    public interface OnInsideCommentClickListener {
        void onInsideCommentClick(DonutList.DonutItem.CommentMessage message, int position, int x, int y, int height);
    }

    public interface OnLinkClickListener {
        void onLinkClick(DonutList.DonutItem item, int position);
    }

    /**
     * Only likedClickListener and signClickListener are null-checked at their call sites.
     */
    private OnLikedClickListener likedClickListener;

    private OnCommentClickListener commentClickListener;

    private OnSignClickListener signClickListener;

    private OnInsideCommentClickListener insideCommentClickListener;

    private OnLinkClickListener linkClickListener;

    /**
     * Keeps the given list by reference, so the items the adapter changes (likes, sign-ups, fold
     * state, picture sizes) are the caller's own objects.
     */
    public DonutAdapter(Context context, ArrayList<DonutList.DonutItem> list, DonutPicsAdapter.OnPicClickListener listener, int margin) {

        this.context = context;
        this.list = list;
        this.listener = listener;
        this.rvMargin = margin;
        mInflater = LayoutInflater.from(this.context);
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Each setter returns this so registrations can be chained after construction.
     */
    public DonutAdapter setLikedClickListener(OnLikedClickListener likedClickListener) {
        this.likedClickListener = likedClickListener;
        return this;
    }

    public DonutAdapter setCommentClickListener(OnCommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
        return this;
    }

    public DonutAdapter setSignClickListener(OnSignClickListener signClickListener) {
        this.signClickListener = signClickListener;
        return this;
    }

    public DonutAdapter setOnInsideCommentListener(OnInsideCommentClickListener commentClickListener) {
        this.insideCommentClickListener = commentClickListener;
        return this;
    }

    public DonutAdapter setLinkClickListener(OnLinkClickListener linkClickListener) {
        this.linkClickListener = linkClickListener;
        return this;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's root parameters are resolved.
        View view = mInflater.inflate(R.layout.item_donut_rv, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Branches below set both the shown and the hidden state because holders are reused from
        // rows that showed other items.
        final DonutList.DonutItem item = this.list.get(position);

        // Name defaults to USER_NAME; SUB_TYPE "02" to "04" overwrite it below with SUB_NAME.
        holder.tv_item_name.setText(item.getUSER_NAME());

        if (StringUtil.isNotEmpty(item.getMSG_CONTENT())) {

            holder.tv_item_content.setVisibility(View.VISIBLE);
            // Reset to unlimited lines before setting text so a view folded for another item does
            // not clip this one, and so the first measurement counts every line.
            holder.tv_item_content.setMaxLines(Integer.MAX_VALUE);
            holder.tv_item_content.setEllipsize(null);
            holder.tv_item_content.setText(item.getMSG_CONTENT());

            // On the first bind of this item the line count is only known after layout, so it is
            // measured in a posted runnable that records needFold and sets firstCounted for later
            // binds.
            if (!item.isFirstCounted()) {

                holder.tv_item_content.post(new Runnable() {
                    @Override
                    public void run() {

                        // Example: text wrapping to 5 lines exceeds 3, so the view collapses to 3
                        // lines with an end ellipsis and the toggle shows "全文"; a 3-line text
                        // hides the toggle.
                        if (holder.tv_item_content.getLineCount() > 3) {

                            holder.tv_fold.setVisibility(View.VISIBLE);
                            holder.tv_fold.setText("全文");
                            holder.tv_item_content.setMaxLines(3);
                            holder.tv_item_content.setEllipsize(TextUtils.TruncateAt.END);
                            item.setNeedFold(true);

                        } else {
                            holder.tv_fold.setVisibility(View.GONE);
                            item.setNeedFold(false);
                        }

                        item.setFirstCounted(true);
                    }
                });
            }

            // Later binds restore from the flags stored on the item instead of measuring; on the
            // first bind this check is still false because the posted runnable has not run yet.
            if (item.isFirstCounted()) {

                if (item.isNeedFold()) {

                    holder.tv_fold.setVisibility(View.VISIBLE);

                    // firstOpen records whether the user expanded the text; the toggle reads "收起"
                    // when expanded and "全文" when collapsed.
                    if (item.isFirstOpen()) {
                        holder.tv_fold.setText("收起");
                        holder.tv_item_content.setMaxLines(Integer.MAX_VALUE);
                        holder.tv_item_content.setEllipsize(null);

                    } else {
                        holder.tv_fold.setText("全文");
                        holder.tv_item_content.setMaxLines(3);
                        holder.tv_item_content.setEllipsize(TextUtils.TruncateAt.END);
                    }
                } else {
                    holder.tv_fold.setVisibility(View.GONE);
                }
            }

            // A tap flips firstOpen on the item and applies the matching line limit at once, so
            // the choice survives scrolling away and back.
            holder.tv_fold.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (item.isFirstOpen()) {

                        holder.tv_fold.setText("全文");
                        item.setFirstOpen(false);
                        holder.tv_item_content.setMaxLines(3);
                        holder.tv_item_content.setEllipsize(TextUtils.TruncateAt.END);

                    } else {

                        holder.tv_fold.setText("收起");
                        item.setFirstOpen(true);
                        holder.tv_item_content.setMaxLines(Integer.MAX_VALUE);
                        holder.tv_item_content.setEllipsize(null);
                    }
                }
            });

        } else {

            // Empty or null content hides both the text and its fold toggle.
            holder.tv_item_content.setVisibility(View.GONE);
            holder.tv_fold.setVisibility(View.GONE);

        }

        // getTime turns PUB_TIME into relative text, or "" when it cannot be parsed.
        holder.tv_time.setText(getTime(item.getPUB_TIME()));

        if (StringUtil.isNotEmpty(item.getSUB_TYPE())) {

            // SUB_TYPE picks the avatar source: "01" tries USER_IMG, then a SEX-based default,
            // then the generic head; "02" to "04" use DEPT_IMG, COM_IMG or CLUB_IMG; anything else
            // shows the generic head.
            switch (item.getSUB_TYPE()) {
                case "01":

                    if (StringUtil.isNotEmpty(item.getUSER_IMG())) {

                        // Stored image paths are resolved with ServiceUrlManager.getServiceAbsUrl
                        // before ImageLoader fetches them.
                        ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(item.getUSER_IMG()), holder.civ_head);

                    } else if (StringUtil.isNotEmpty(item.getSEX())) {

                        // Only "M" gives the male default; any other non-empty SEX gives the
                        // female one.
                        holder.civ_head.setImageResource(item.getSEX().equals("M") ? R.drawable.ic_head_male : R.drawable.ic_head_female);

                    } else {
                        holder.civ_head.setImageResource(R.drawable.head);
                    }
                    break;
                case "02":

                    ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(item.getDEPT_IMG()), holder.civ_head);
                    holder.tv_item_name.setText(item.getSUB_NAME());
                    break;
                case "03":

                    ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(item.getCOM_IMG()), holder.civ_head);
                    holder.tv_item_name.setText(item.getSUB_NAME());
                    break;
                case "04":

                    ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(item.getCLUB_IMG()), holder.civ_head);
                    holder.tv_item_name.setText(item.getSUB_NAME());
                    break;
                default:
                    holder.civ_head.setImageResource(R.drawable.head);
                    break;
            }

        } else {
            holder.civ_head.setImageResource(R.drawable.head);
        }

        holder.civ_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A null SUB_TYPE is switched on as an empty value and does nothing. Only "01"
                // and "02" open a page; other types do nothing.
                switch (item.getSUB_TYPE() == null ? "" : item.getSUB_TYPE()) {
                    case "01":
                        goToWeb("/page/android.html#page/addressbookdetails/addressbookdetails.html?pageFlag=user&userNo=" + item.getUSER_NO());
                        break;
                    case "02":

                        // Uses the last two characters of SUB_NO as deptNO, for example "D0107"
                        // gives "07"; a SUB_NO shorter than two characters opens nothing.
                        if (StringUtil.isNotEmpty(list.get(position).getSUB_NO()) && list.get(position).getSUB_NO().length() >= 2) {
                            goToWeb("/page/android.html#page/addressbookdetails/addressbookdetails.html?pageFlag=depart&deptNO=" + list.get(position).getSUB_NO().substring(list.get(position).getSUB_NO().length() - 2));
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        //是否需要报名
        if (StringUtil.isNotEmpty(item.getIS_APPLY()) && item.getIS_APPLY().equals("1")) {

            // The button appears only when IS_APPLY is exactly "1". Its text and background are
            // reset here because the holder may still carry the signed style from another item.
            holder.tv_sign_up.setVisibility(View.VISIBLE);
            holder.tv_sign_up.setText("报名");
            holder.tv_sign_up.setBackgroundResource(R.drawable.shape_sign_up);

        } else {
            holder.tv_sign_up.setVisibility(View.GONE);
        }

        //是否有人报名
        if (item.getAPPLY_LIST() != null && item.getAPPLY_LIST().size() > 0) {

            // Builds HTML with a grey count prefix and the names in a second colour, joined by
            // "、"; for entries A and B the text reads "2人报名: A、B".
            String sign = "<font color=\"#9797a8\">" + item.getAPPLY_LIST().size() + "人报名: </font><font color=\"#29298a\">";

            holder.ll_sign.setVisibility(View.VISIBLE);

            for (int i = 0; i < item.getAPPLY_LIST().size(); i++) {

                if (i != 0) {
                    sign = sign + "、";
                }

                sign = sign + item.getAPPLY_LIST().get(i).getAPPLY_USER_NAME();
            }

            sign = sign + "</font>";

            holder.tv_signed_people.setText(Html.fromHtml(sign));

            boolean isSigned = false;

            for (DonutList.DonutItem.ApplyMessage apply : item.getAPPLY_LIST()) {

                // The current user counts as signed up when any entry's APPLY_USER_NO equals their
                // USER_NO; this only restyles the button, which stays hidden unless IS_APPLY is
                // "1".
                if (apply.getAPPLY_USER_NO().equals(UserManager.getInstance().getUserInfo().getUSER_NO())) {
                    isSigned = true;
                    break;
                }
            }

            if (isSigned) {

                holder.tv_sign_up.setBackgroundResource(R.drawable.shape_signed);
                holder.tv_sign_up.setText("已报名");
            }

        } else {
            holder.ll_sign.setVisibility(View.GONE);
        }

        if (StringUtil.isNotEmpty(item.getMSG_TYPE())) {

            // Only MSG_TYPE "02" and "03" show pictures; other non-empty types hide both picture
            // views.
            if (item.getMSG_TYPE().equals("02") || item.getMSG_TYPE().equals("03")) {

                if (item.getIMG_LIST() != null && item.getIMG_LIST().size() != 0) {

                    if (item.getIMG_LIST().size() == 1) {

                        // A single picture is shown in iv_pic_one only when its RES_PATH ends in
                        // .jpg, .png or .jpeg, matched case-sensitively; any other ending shows
                        // neither picture view.
                        if (item.getIMG_LIST().get(0).getRES_PATH().endsWith(".jpg") || item.getIMG_LIST().get(0).getRES_PATH().endsWith(".png") || item.getIMG_LIST().get(0).getRES_PATH().endsWith(".jpeg")) {

                            holder.iv_pic_one.setVisibility(View.VISIBLE);
                            holder.rv_pics.setVisibility(View.GONE);

                            holder.iv_pic_one.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    listener.picClicked(holder.iv_pic_one, item.getIMG_LIST(), 0);
                                }
                            });
                            try {
                                // Sizes the view from the item's stored picture size and loads it,
                                // or measures the picture first on a worker thread.
                                loadItemImage(position, holder.iv_pic_one);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            holder.iv_pic_one.setVisibility(View.GONE);
                            holder.rv_pics.setVisibility(View.GONE);
                        }

                    } else {
                        holder.iv_pic_one.setVisibility(View.GONE);
                        holder.rv_pics.setVisibility(View.VISIBLE);

                        GridLayoutManager gridLayoutManager;

                        ViewGroup.LayoutParams layoutParams = holder.rv_pics.getLayoutParams();

                        // Four pictures use a 2-column grid with the rvMargin right margin; other
                        // counts of two or more use 3 columns and no right margin. The top margin
                        // is 10 dp in both cases.
                        if (item.getIMG_LIST().size() == 4) {

                            gridLayoutManager = new GridLayoutManager(context, 2);

                            ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, AndroidUtil.dip2px(context, 10), rvMargin, 0);

                        } else {

                            gridLayoutManager = new GridLayoutManager(context, 3);

                            ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, AndroidUtil.dip2px(context, 10), 0, 0);

                        }

                        holder.rv_pics.setLayoutManager(gridLayoutManager);

                        // A new DonutPicsAdapter is created on every bind and receives the grid
                        // manager and the shared picture listener.
                        DonutPicsAdapter donutPicsAdapter = new DonutPicsAdapter(context, item.getIMG_LIST(), gridLayoutManager, listener);

                        holder.rv_pics.setAdapter(donutPicsAdapter);
                    }

                } else {

                    holder.iv_pic_one.setVisibility(View.GONE);
                    holder.rv_pics.setVisibility(View.GONE);
                }
            } else {

                holder.iv_pic_one.setVisibility(View.GONE);
                holder.rv_pics.setVisibility(View.GONE);
            }
        }

        // A null or empty URL_TITLE becomes "", so a recycled row never keeps another item's
        // title.
        holder.tv_link.setText(StringUtil.isNotEmpty(item.getURL_TITLE()) ? item.getURL_TITLE() : "");

        // A null MSG_TYPE is switched on as an empty value, like the empty check above. Types
        // "01" to "04" hide the link row; any other type shows it.
        switch (item.getMSG_TYPE() == null ? "" : item.getMSG_TYPE()) {
            case "01":
            case "02":
            case "03":
            case "04":
                holder.ll_link.setVisibility(View.GONE);
                break;
            default:
                holder.ll_link.setVisibility(View.VISIBLE);
                break;
        }

        // Only MSG_TYPE "04" shows the video cover; since types "01" to "04" hide the link row, a
        // video post never shows both.
        if (StringUtil.isNotEmpty(item.getMSG_TYPE()) && item.getMSG_TYPE().equals("04")) {

            holder.cl_video_preview.setVisibility(View.VISIBLE);

            loadPreviewImg(position, holder.cl_video_preview, holder.iv_video_preview);

            holder.cl_video_preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Needs at least two IMG_LIST entries. The last entry not ending in .jpg
                    // becomes the url, e.g. [cover.jpg, clip.mp4] gives clip.mp4, and "" if every
                    // entry ends in .jpg. The path is passed as stored, without getServiceAbsUrl,
                    // and MSG_CONTENT becomes the title.
                    if (item.getIMG_LIST() != null && item.getIMG_LIST().size() > 1) {

                        Intent intent = new Intent(context, VideoActivity.class);

                        String path = "";

                        for (DonutList.DonutItem.PicMessage pic : item.getIMG_LIST()) {

                            if (!pic.getRES_PATH().endsWith(".jpg")) {
                                path = pic.getRES_PATH();
                            }
                        }

                        intent.putExtra("url", path);

                        intent.putExtra("title", item.getMSG_CONTENT());

                        context.startActivity(intent);
                    }
                }
            });

        } else {
            holder.cl_video_preview.setVisibility(View.GONE);
        }

        holder.ll_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the item and the position captured at bind time.
                linkClickListener.onLinkClick(item, position);
            }
        });

        // The divider follows the same non-empty COMMENT_LIST test as the nested comment list
        // below.
        if (item.getCOMMENT_LIST() != null && item.getCOMMENT_LIST().size() > 0) {

            holder.view_comments_divider.setVisibility(View.VISIBLE);

        } else {

            holder.view_comments_divider.setVisibility(View.GONE);

        }

        if (StringUtil.isNotEmpty(item.getPUB_LOCATION())) {

            holder.tv_address.setVisibility(View.VISIBLE);
            holder.tv_address.setText(item.getPUB_LOCATION());

        } else {
            holder.tv_address.setVisibility(View.GONE);
        }

        // Reset to the unliked icon first because a recycled holder may still show another item's
        // liked state.
        holder.iv_item_like.setImageResource(R.drawable.icon_dislike);

        if (item.getLIKED_LIST() != null && item.getLIKED_LIST().size() > 0) {

            // Same HTML layout as the sign-up summary, filled with the like count and
            // LIKED_USER_NAME values.
            String like = "<font color=\"#9797a8\">" + item.getLIKED_LIST().size() + "人点赞: </font><font color=\"#29298a\">";

            holder.ll_like.setVisibility(View.VISIBLE);

            for (int i = 0; i < item.getLIKED_LIST().size(); i++) {

                if (i != 0) {
                    like = like + "、";
                }

                like = like + item.getLIKED_LIST().get(i).getLIKED_USER_NAME();
            }

            like = like + "</font>";

            holder.tv_liked_people.setText(Html.fromHtml(like));

            boolean isLiked = false;

            for (DonutList.DonutItem.LikedMessage liked : item.getLIKED_LIST()) {

                // Matching is by LIKED_USER_NO against the signed-in user's USER_NO, not by name.
                if (liked.getLIKED_USER_NO().equals(UserManager.getInstance().getUserInfo().getUSER_NO())) {
                    isLiked = true;
                    break;
                }
            }

            if (isLiked) {

                holder.iv_item_like.setImageResource(R.drawable.icon_liked);
            }

        } else {
            holder.ll_like.setVisibility(View.GONE);
        }

        if (item.getCOMMENT_LIST() != null && item.getCOMMENT_LIST().size() > 0) {

            holder.rv_comments.setVisibility(View.VISIBLE);

            // The nested adapter is rebuilt on each bind and is given this row's position.
            final DonutCommentsAdapter commentsAdapter = new DonutCommentsAdapter(context, item.getCOMMENT_LIST(), position);

            commentsAdapter.setCommentClickListener(new DonutCommentsAdapter.OnInsideCommentClickListener() {
                @Override
                public void onInsideCommentClick(DonutList.DonutItem.CommentMessage message, int messagePosition, int x, int y, int height) {

                    int[] location = new int[2];

                    // The nested comment's own y is replaced by the outer row's screen top and
                    // height, so the listener positions against the whole row; x is forwarded
                    // unchanged.
                    holder.itemView.getLocationOnScreen(location);

                    insideCommentClickListener.onInsideCommentClick(message, messagePosition, x, location[1], holder.itemView.getHeight());
                }
            });

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

            holder.rv_comments.setLayoutManager(linearLayoutManager);

            holder.rv_comments.setAdapter(commentsAdapter);

        } else {

            holder.rv_comments.setVisibility(View.GONE);
        }

        // A like only adds: a user already in LIKED_LIST causes no change, and no path here
        // removes a like.
        holder.iv_item_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean isLiked = false;

                if (item.getLIKED_LIST() != null) {

                    for (DonutList.DonutItem.LikedMessage liked : item.getLIKED_LIST()) {
                        if (liked.getLIKED_USER_NO().equals(UserManager.getInstance().getUserInfo().getUSER_NO())) {
                            isLiked = true;
                            break;
                        }
                    }
                } else {
                    // A null list is replaced with an empty one so the add below has a list to
                    // append to.
                    item.setLIKED_LIST(new ArrayList<DonutList.DonutItem.LikedMessage>());
                }

                if (!isLiked) {
                    DonutList.DonutItem.LikedMessage message = new DonutList.DonutItem.LikedMessage();

                    message.setLIKED_USER_NAME(UserManager.getInstance().getUserInfo().getUSER_NAME());
                    message.setLIKED_USER_NO(UserManager.getInstance().getUserInfo().getUSER_NO());
                    // The timestamp uses the same yyyy-MM-dd HH:mm:ss pattern that getTime parses.
                    message.setLIKED_TIME(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

                    // list.get(position) is the same object as item while the list is unchanged,
                    // so the new like lands in the item this row shows.
                    list.get(position).getLIKED_LIST().add(message);

                    holder.iv_item_like.setImageResource(R.drawable.icon_liked);

                    // The summary is rebuilt from the updated list, so one existing like plus this
                    // one reads "2人点赞: " followed by both names.
                    String like = "<font color=\"#9797a8\">" + item.getLIKED_LIST().size() + "人点赞: </font><font color=\"#29298a\">";

                    holder.ll_like.setVisibility(View.VISIBLE);

                    for (int i = 0; i < item.getLIKED_LIST().size(); i++) {

                        if (i != 0) {
                            like = like + "、";
                        }

                        like = like + item.getLIKED_LIST().get(i).getLIKED_USER_NAME();
                    }

                    like = like + "</font>";

                    holder.tv_liked_people.setText(Html.fromHtml(like));

                    // isLiked is always false here because this block runs only when no existing
                    // like matched.
                    if (likedClickListener != null) {
                        likedClickListener.onLikeClicked(position, isLiked);
                    }
                }
            }
        });

        // Mirrors the like flow for sign-ups: no change if the user is already in APPLY_LIST;
        // otherwise an ApplyMessage is appended, the button switches to the signed style and the
        // summary row is rebuilt.
        holder.tv_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean isSigned = false;

                if (item.getAPPLY_LIST() != null) {

                    for (DonutList.DonutItem.ApplyMessage apply : item.getAPPLY_LIST()) {
                        if (apply.getAPPLY_USER_NO().equals(UserManager.getInstance().getUserInfo().getUSER_NO())) {
                            isSigned = true;
                            break;
                        }
                    }
                } else {
                    item.setAPPLY_LIST(new ArrayList<DonutList.DonutItem.ApplyMessage>());
                }

                if (!isSigned) {
                    DonutList.DonutItem.ApplyMessage message = new DonutList.DonutItem.ApplyMessage();

                    message.setAPPLY_USER_NAME(UserManager.getInstance().getUserInfo().getUSER_NAME());
                    message.setAPPLY_USER_NO(UserManager.getInstance().getUserInfo().getUSER_NO());
                    message.setAPPLY_TIME(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

                    list.get(position).getAPPLY_LIST().add(message);

                    holder.tv_sign_up.setBackgroundResource(R.drawable.shape_signed);
                    holder.tv_sign_up.setText("已报名");

                    String sign = "<font color=\"#9797a8\">" + item.getAPPLY_LIST().size() + "人报名: </font><font color=\"#29298a\">";

                    holder.ll_sign.setVisibility(View.VISIBLE);

                    for (int i = 0; i < item.getAPPLY_LIST().size(); i++) {

                        if (i != 0) {
                            sign = sign + "、";
                        }

                        sign = sign + item.getAPPLY_LIST().get(i).getAPPLY_USER_NAME();
                    }

                    sign = sign + "</font>";

                    holder.tv_signed_people.setText(Html.fromHtml(sign));

                    if (signClickListener != null) {
                        signClickListener.onSignClick(position);
                    }
                }
            }
        });

        holder.iv_item_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int[] location = new int[2];

                holder.itemView.getLocationOnScreen(location);

                // Passes the row's on-screen top Y, location[1], and its height, both read at tap
                // time.
                commentClickListener.onCommentClicked(item, position, location[1], holder.itemView.getHeight());
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Looks up every row view once at creation so each bind reuses the references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_item_name, tv_item_content, tv_signed_people, tv_liked_people, tv_time, tv_address, tv_sign_up, tv_fold, tv_link;

        CircleImageView civ_head;

        ImageView iv_item_like, iv_item_comment, iv_pic_one,iv_video_preview;

        RecyclerView rv_pics, rv_comments;

        LinearLayout ll_sign, ll_like, ll_link;

        View view_comments_divider;

        ConstraintLayout cl_video_preview;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_item_name = itemView.findViewById(R.id.tv_item_name);
            tv_item_content = itemView.findViewById(R.id.tv_item_content);

            tv_fold = itemView.findViewById(R.id.tv_fold);

            tv_signed_people = itemView.findViewById(R.id.tv_signed_people);
            tv_liked_people = itemView.findViewById(R.id.tv_liked_people);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_address = itemView.findViewById(R.id.tv_address);
            tv_sign_up = itemView.findViewById(R.id.tv_sign_up);

            civ_head = itemView.findViewById(R.id.civ_head);

            iv_item_like = itemView.findViewById(R.id.iv_item_like);
            iv_item_comment = itemView.findViewById(R.id.iv_item_comment);
            iv_pic_one = itemView.findViewById(R.id.iv_pic_one);

            rv_pics = itemView.findViewById(R.id.rv_pics);
            rv_comments = itemView.findViewById(R.id.rv_comments);

            ll_sign = itemView.findViewById(R.id.ll_sign);
            ll_like = itemView.findViewById(R.id.ll_like);
            ll_link = itemView.findViewById(R.id.ll_link);

            tv_link = itemView.findViewById(R.id.tv_link);

            view_comments_divider = itemView.findViewById(R.id.view_comments_divider);

            cl_video_preview = itemView.findViewById(R.id.cl_video_preview);

            iv_video_preview = itemView.findViewById(R.id.iv_video_preview);
        }
    }

    /**
     * Replaces the list reference without calling any notify method, so shown rows change only
     * after a notify call.
     */
    public void setData(ArrayList<DonutList.DonutItem> list) {
        this.list = list;
    }

    /**
     * Applies the item's stored picture size to the view's layout params before loading; while
     * both sizes are still 0 the view is given zero size and a worker thread measures the picture.
     */
    private void loadItemImage(final int position, ImageView imageView) {

        final DonutList.DonutItem item = this.list.get(position);

        ViewGroup.LayoutParams lp = imageView.getLayoutParams();

        lp.height = item.getPicHeigh();
        lp.width = item.getPicWidth();

        imageView.setLayoutParams(lp);

        // Both sizes being positive means an earlier measurement stored them, so the image is
        // loaded straight into the sized view.
        if (item.getPicHeigh() > 0 && item.getPicWidth() > 0) {
            ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(item.getIMG_LIST().get(0).getRES_PATH()), imageView);
        } else {

            // Downloads and decodes the whole picture off the UI thread only to learn its size;
            // this bitmap is not displayed.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        URL url;

                        // This URL is built through ServiceUrlManager.getServiceAbsUrl, the same
                        // way as in the sized branch.
                        url = new URL(ServiceUrlManager.getServiceAbsUrl(item.getIMG_LIST().get(0).getRES_PATH()));

                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                        conn.setDoInput(true);
                        conn.connect();
                        InputStream input = conn.getInputStream();

                        Bitmap bitmap = BitmapFactory.decodeStream(input);

                        int width = bitmap.getWidth();
                        int heigh = bitmap.getHeight();

                        // The height-to-width ratio is capped at 2.6/1.2 and the width at 500.
                        // Example: 1000x3000 gives rate 3.0, capped to about 2.1667, width 500,
                        // height (int)(2.1667*500) = 1083; 400x300 keeps width 400 and height 300.
                        double rate = (double) heigh / (double) width;

                        if (rate > 2.6 / 1.2) {
                            rate = 2.6 / 1.2;
                        }

                        if (width > 500) {
                            width = 500;
                        }

                        heigh = (int) (rate * width);

                        // Stores the size on the item so the next bind takes the sized branch
                        // instead of downloading again.
                        list.get(position).setPicWidth(width);
                        list.get(position).setPicHeigh(heigh);

                        // notifyItemChanged has to run on the UI thread, so it is posted through
                        // the main-looper handler 100 ms later; the rebind then calls
                        // loadItemImage again with the stored size.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyItemChanged(position);
                            }
                        }, 100);

                    } catch (Exception e) {
                        // A network or decode failure is only printed; the item keeps zero size,
                        // so the next bind takes this branch again.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 视频组件封面预览
     *
     * @param position
     * @param constraintLayout
     * @param imageView
     */
    private void loadPreviewImg(final int position,final ConstraintLayout constraintLayout,final ImageView imageView) {
        // Works like loadItemImage but sizes the cover container, picks the last IMG_LIST entry
        // ending in .jpg as the cover, and loads it with Glide using a cross-fade and source disk
        // caching.
        final DonutList.DonutItem item = this.list.get(position);
        ViewGroup.LayoutParams lp = constraintLayout.getLayoutParams();
        lp.height = item.getPicHeigh();
        lp.width = item.getPicWidth();
        constraintLayout.setLayoutParams(lp);
        if (item.getPicHeigh() > 0 && item.getPicWidth() > 0) {
            String path = "";
            for (DonutList.DonutItem.PicMessage pic : item.getIMG_LIST()) {
                if (pic.getRES_PATH().endsWith(".jpg")) {
                    path = pic.getRES_PATH();
                }
            }
            Glide.with(context).load(ServiceUrlManager.getServiceAbsUrl(path)).crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = null;
                        // Uses the same last-.jpg rule as the sized branch, so the measured
                        // picture is the one later displayed.
                        for (DonutList.DonutItem.PicMessage pic : item.getIMG_LIST()) {
                            if (pic.getRES_PATH().endsWith(".jpg")) {
                                url = new URL(ServiceUrlManager.getServiceAbsUrl(pic.getRES_PATH()));
                            }
                        }
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream input = conn.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        int width = bitmap.getWidth();
                        int heigh = bitmap.getHeight();
                        // Same caps as loadItemImage, ratio at most 2.6/1.2 and width at most 500,
                        // stored in the same PicWidth and PicHeigh fields.
                        double rate = (double) heigh / (double) width;
                        if (rate > 2.6 / 1.2) {
                            rate = 2.6 / 1.2;
                        }
                        if (width > 500) {
                            width = 500;
                        }
                        heigh = (int) (rate * width);
                        list.get(position).setPicWidth(width);
                        list.get(position).setPicHeigh(heigh);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyItemChanged(position);
                            }
                        }, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Turns a yyyy-MM-dd HH:mm:ss string into relative text by integer division of the elapsed
     * milliseconds into whole days, hours and minutes.
     */
    private String getTime(String updateTime) {

        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {

            Date date = myFmt.parse(updateTime);

            long newsTime = date.getTime();

            long nowTime = new Date().getTime();

            long diffTime = nowTime - newsTime;

            // Examples: 26 hours ago gives day 1 and "1天前"; exactly 7 days still gives "7天前"; 8
            // days gives the absolute yyyy-MM-dd HH:mm form.
            Long day = diffTime / (60 * 60 * 24 * 1000);

            if (day > 7) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
            }

            if (day >= 1 && day <= 7) {
                return day + "天前";
            }

            // Hours and minutes are remainders after whole days and hours: 90 minutes gives hour 1
            // and "1小时前", while 45 minutes gives hour 0 and "45分钟前".
            Long hour = diffTime / (60 * 60 * 1000) - day * 24;

            if (hour >= 1 && hour <= 23) {
                return hour + "小时前";
            }

            Long minute = diffTime / (60 * 1000) - day * 24 * 60 - hour * 60;

            if (minute >= 1 && minute <= 59) {
                return minute + "分钟前";
            }

            // Less than a minute gives "刚刚", and so does a PUB_TIME in the future, because each
            // remainder then comes out zero or negative.
            if (minute < 1) {
                return "刚刚";
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only after a ParseException, since every parsed value returns from one of the
        // branches above.
        return "";
    }

    /**
     * Resolves a relative page path with getServiceAbsUrl and opens it in WebViewActivity under
     * the "URL" extra, started from the adapter's context.
     */
    private void goToWeb(String url) {

        Intent intent = new Intent(context, WebViewActivity.class);

        intent.putExtra("URL", ServiceUrlManager.getServiceAbsUrl(url));

        context.startActivity(intent);
    }
}
