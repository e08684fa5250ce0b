/*
 * Full-screen image viewer that pages through a list of image URLs passed in the intent, starting
 * at a given index. initAction reads the list and the index, and initData installs the
 * PicViewPager adapter and records the selected page in nowPos. For each page the adapter loads
 * the image as a bitmap with Glide. Normal images go to a PhotoView, while very large or very
 * elongated ones are fetched as a file and shown in a tiled SubsamplingScaleImageView whose
 * starting zoom comes from getImageScale. Tapping either view closes the activity.
 */
package com.brinevik.mbank.app.android.activity.donut;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.mbank.app.R;

import java.io.File;
import java.util.ArrayList;

public class PictureViewActivity extends YTBaseActivity {

    // 最大宽高度
    private static final int MAX_SIZE = 4096;
    // 最大宽高比
    private static final int MAX_SCALE = 4;

    private ArrayList<String> picList = new ArrayList<>();
    ViewPager vp_pic_view;
    /**
     * Index of the page now shown, updated by onPageSelected.
     */
    private int nowPos;
    private int startPos;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_picture_view;
    }

    @Override
    protected void initGui() {

        vp_pic_view = (ViewPager) findViewById(R.id.vp_pic_view);
    }

    @Override
    protected void initAction() {
        getIntent().getStringExtra("picUrl");
        // getStringArrayListExtra returns null when the extra is absent, and getCount calls size()
        // on this list, so callers must pass picList.
        picList = getIntent().getStringArrayListExtra("picList");
        // Starting page; it defaults to 0 when picPos is absent.
        startPos = getIntent().getIntExtra("picPos", 0);
    }

    @Override
    protected void initData() {
        nowPos = startPos;
        vp_pic_view.setAdapter(new PicViewPager(this, picList));
        vp_pic_view.setCurrentItem(startPos);

        vp_pic_view.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                nowPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    class PicViewPager extends PagerAdapter {

        private Context context;

        private ArrayList<String> picList;
        private LayoutInflater mInflater;


        public PicViewPager(Context cxt, ArrayList<String> list) {
            mInflater = LayoutInflater.from(cxt);
            context = cxt;
            picList = list;
        }

        @Override
        public int getCount() {
            return picList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            View view = mInflater.inflate(R.layout.pager_pic_view, null);
            final PhotoView photoView = (PhotoView) view.findViewById(R.id.photoView);
            final SubsamplingScaleImageView scaleImageView = (SubsamplingScaleImageView) view.findViewById(R.id.sub_imageview);
            photoView.setVisibility(View.VISIBLE);
            // Each page starts in PhotoView mode; the bitmap callback switches to the tiled view
            // only when the size test below says so.
            scaleImageView.setVisibility(View.GONE);
            scaleImageView.setMaxScale(10);
            Glide.with(context).load(picList.get(position)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The aspect test uses integer division, which truncates. An 800x4000 image
                    // gives 5, above MAX_SCALE, and is tiled. An 800x3999 image gives 4, which is
                    // not above it, so it stays in PhotoView unless a side reaches 4096.
                    int height = resource.getHeight();
                    int width = resource.getWidth();
                    // 超大或超长的图片改用分块加载显示
                    if (height >= MAX_SIZE || height / width > MAX_SCALE || width >= MAX_SIZE || width / height > MAX_SCALE) {
                        photoView.setVisibility(View.GONE);
                        scaleImageView.setVisibility(View.VISIBLE);

                        // The image is fetched again as a file because the tiled view decodes
                        // regions from a path, not from the bitmap already in memory.
                        Glide.with(context).load(picList.get(position)).downloadOnly(new SimpleTarget<File>() {
                            @Override
                            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {

                                float initialScale = getImageScale(context, resource.getAbsolutePath());

                                // The initial state uses the computed scale, source point (0,0) as
                                // the center, and orientation 0.
                                scaleImageView.setImage(ImageSource.uri(resource.getAbsolutePath()), new ImageViewState(initialScale, new PointF(0, 0), 0));
                            }
                        });
                    } else {
                        photoView.setImageBitmap(resource);
                    }

                }
            });
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            scaleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The page view is added to the container and returned as the page key;
            // isViewFromObject compares by identity, and destroyItem removes that same view.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

    }


    /**
     * Returns the zoom that makes the image as wide as the screen, or 2 when the path is empty or
     * the file cannot be decoded, including on out-of-memory. On a 1080x1920 screen, 2160x5000
     * gives 0.5 and 540x960 gives 2.0. An image no larger than the screen that matches its width
     * or height exactly reaches the else branch and gets 1; 540x1920 is one such case.
     */
    public static float getImageScale(Context context, String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return 2;
        }
        Bitmap bm = null;
        try {
            // The whole file is decoded only to read its width and height.
            bm = BitmapFactory.decodeFile(imagePath);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (bm == null) {
            return 2;
        }
        // 得到图片的宽，高
        int imageWidth = bm.getWidth();
        int imageHight = bm.getHeight();

        // context must be an Activity because it is cast to reach the window manager; the adapter
        // passes the activity itself.
        WindowManager wm = ((Activity) context).getWindowManager();

        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();

        float scale;
        if (imageWidth > screenWidth && imageHight > screenHeight) {
            scale = screenWidth * 1.0f / imageWidth;
        } else if (imageWidth < screenWidth && imageHight < screenHeight) {
            scale = screenWidth * 1.0f / imageWidth;
        } else if (imageWidth <= screenWidth && imageHight > screenHeight) {
            scale = screenWidth * 1.0f / imageWidth;
        } else if (imageWidth > screenWidth && imageHight <= screenHeight) {
            scale = screenWidth * 1.0f / imageWidth;
        } else {
            scale = 1;
        }
        // 回收bitmap
        bm.recycle();
        return scale;
    }
}
