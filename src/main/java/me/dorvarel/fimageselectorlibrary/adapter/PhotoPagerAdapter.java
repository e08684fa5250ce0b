/*
 * Supplies a ViewPager with one page per PhotoInfo, each inflated on demand with its photo loaded
 * by Glide and fitted to the view. The page view doubles as the key object: instantiateItem
 * returns it, destroyItem removes it, and isViewFromObject matches it by identity.
 */
package me.dorvarel.fimageselectorlibrary.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import me.dorvarel.fimageselectorlibrary.R;
import me.dorvarel.fimageselectorlibrary.bean.PhotoInfo;
import me.dorvarel.fimageselectorlibrary.utils.RxBus;

/**
 * 图片预览ViewPager适配器
 *
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private Activity activity;
    private List<PhotoInfo> photoList = null;

    public PhotoPagerAdapter(Activity activity, List<PhotoInfo> photoList) {
        this.activity = activity;
        this.photoList = photoList;

    }

    @Override
    public int getCount() {
        // The list must be non-null, since a null list here throws.
        return photoList.size();
    }



    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(activity, R.layout.item_photo_detal, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_photo);
        Glide.with(activity).load(photoList.get(position).getPhotoPath()).fitCenter().into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are posted on RxBus under the tag "itemOnClick" with an empty payload, so
                // any subscriber to that tag reacts.
                RxBus.get().post("itemOnClick","");
            }
        });
        container.addView(view);
        // Returning the view makes it the key that destroyItem and isViewFromObject later receive.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
