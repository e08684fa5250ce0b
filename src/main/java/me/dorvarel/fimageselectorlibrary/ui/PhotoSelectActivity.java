/*
 * Lists the media store's images in a three-column grid and keeps the selection in the shared
 * MPhoto singleton, so the caller reads the result there rather than from the intent. Each tap
 * toggles a picture through MPhoto, then redraws that cell and the submit counter; when MPhoto
 * refuses because the limit is reached, a toast is shown instead. The preview ViewPager overlays
 * the grid and is hidden either by back or by an "itemOnClick" event on RxBus, registered in
 * onCreate and unregistered in onDestroy.
 */
package me.dorvarel.fimageselectorlibrary.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.dorvarel.fimageselectorlibrary.MPhoto;
import me.dorvarel.fimageselectorlibrary.R;
import me.dorvarel.fimageselectorlibrary.adapter.PhotoPagerAdapter;
import me.dorvarel.fimageselectorlibrary.bean.PhotoInfo;
import me.dorvarel.fimageselectorlibrary.utils.RxBus;

/**
 * Grid of the gallery's pictures (newest first). A tap selects or unselects a picture, up to
 * MPhoto's limit; "预览" shows the selection full size; "完成" returns RESULT_OK with the selection
 * left in MPhoto, back returns RESULT_CANCELED.
 */
public class PhotoSelectActivity extends Activity {

    /**
     * Filled only by loadPhotos in onCreate and never refreshed, so pictures added while the
     * screen is open don't appear.
     */
    private final List<PhotoInfo> photos = new ArrayList<>();
    private TextView tvTitle;
    private Button btnSubmit;
    private ViewPager vpPhoto;
    /**
     * Held in a field so the same instance can be unregistered in onDestroy; RxBus delivers on the
     * main thread, so touching the view here is allowed.
     */
    private final RxBus.Listener closePreview = new RxBus.Listener() {
        @Override
        public void onEvent(Object event) {
            vpPhoto.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        vpPhoto = (ViewPager) findViewById(R.id.vp_photo);
        RecyclerView rvPhoto = (RecyclerView) findViewById(R.id.rv_photo);
        rvPhoto.setLayoutManager(new GridLayoutManager(this, 3));
        // Photos must be loaded before setAdapter, because the adapter reads the list's size and
        // nothing notifies it of later changes.
        loadPhotos();
        rvPhoto.setAdapter(new PhotoAdapter());
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection leaves the screen open; updateCount also disables the button
                // in that case.
                if (MPhoto.getInstance().getSelectedList().isEmpty()) {
                    return;
                }
                // No data goes into the result intent; the caller takes the selection from MPhoto.
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.tv_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<PhotoInfo> selected = MPhoto.getInstance().getSelectedList();
                if (selected.isEmpty()) {
                    return;
                }
                // The pager gets a copy of the selection made at this moment, so later taps in the
                // grid don't change an open preview.
                vpPhoto.setAdapter(new PhotoPagerAdapter(PhotoSelectActivity.this, selected));
                vpPhoto.setVisibility(View.VISIBLE);
            }
        });
        // Any post on this tag hides the preview pager.
        RxBus.get().register("itemOnClick", closePreview);
        updateCount();
    }

    @Override
    protected void onDestroy() {
        // Unregistering drops RxBus's reference to the listener, which, as an inner class
        // instance, holds this activity.
        RxBus.get().unregister("itemOnClick", closePreview);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open preview, and only a second press leaves with RESULT_CANCELED;
        // the selection stays in MPhoto either way.
        if (vpPhoto.getVisibility() == View.VISIBLE) {
            vpPhoto.setVisibility(View.GONE);
            return;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /** Pictures of the media store that still exist as files, newest first. */
    private void loadPhotos() {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Only the file path column is fetched, sorted by DATE_ADDED descending for newest first;
        // a null cursor leaves the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            int col = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(col);
                // Media store rows can point at files that no longer exist; those rows and null
                // paths are skipped.
                if (path != null && new File(path).isFile()) {
                    photos.add(new PhotoInfo(path));
                }
            }
        } finally {
            cursor.close();
        }
    }

    private void updateCount() {
        // For example, 2 pictures picked with a limit of 9 gives the button text 完成(2/9), enabled.
        int n = MPhoto.getInstance().getSelectedList().size();
        int max = MPhoto.getInstance().getMaxSelectCount();
        tvTitle.setText("选择图片");
        btnSubmit.setText("完成(" + n + "/" + max + ")");
        btnSubmit.setEnabled(n > 0);
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_select_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(final PhotoHolder holder, int position) {
            final PhotoInfo photo = photos.get(position);
            // Holders are reused while scrolling, so the image and the selected state are both set
            // again on every bind.
            Glide.with(PhotoSelectActivity.this).load(photo.getPhotoPath()).centerCrop().into(holder.ivPhoto);
            holder.show(MPhoto.getInstance().isSelected(photo));
            // A new listener per bind captures this position's photo and replaces the one left
            // from the holder's previous position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle fails only when adding would pass the limit, while removal always
                    // succeeds; with a limit of 9 and 9 selected, tapping a new picture shows the
                    // toast but tapping a selected one unselects it.
                    if (!MPhoto.getInstance().toggle(photo)) {
                        Toast.makeText(PhotoSelectActivity.this,
                                "最多选择" + MPhoto.getInstance().getMaxSelectCount() + "张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only this cell and the counter are redrawn; other cells read MPhoto again on
                    // their next bind.
                    holder.show(MPhoto.getInstance().isSelected(photo));
                    updateCount();
                }
            });
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }

    private static class PhotoHolder extends RecyclerView.ViewHolder {

        final ImageView ivPhoto;
        final ImageView ivSelect;
        final View vShadow;

        PhotoHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv_select);
            vShadow = itemView.findViewById(R.id.v_shadow);
        }

        /**
         * The tick icon and the shadow overlay both follow the selected flag.
         */
        void show(boolean selected) {
            ivSelect.setImageResource(selected ? R.drawable.sign_in_tick : R.drawable.sign_in_ntick);
            vShadow.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }
}
