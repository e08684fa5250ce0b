/*
 * Starts gallery, camera, crop, custom ID-card camera, multi-select and video-picker activities,
 * tagging each with its own request code so the caller's onActivityResult can tell the results
 * apart. Each launcher takes a FragmentActivity or a support Fragment; for any other type, a plain
 * Activity included, it starts nothing. The rest turns a picked content Uri into a JPEG file:
 * decodeBitmapFromUri downsamples through calculateInSampleSize, then saveCompressBitmap stamps a
 * capture-time watermark and writes at quality 90, while saveAttachBitmap corrects rotation,
 * writes at quality 100 and hands the file to ImgCompressor when the bitmap exceeds a byte limit.
 * Both save methods return true only after the file has been written.
 */
package com.brinevik.mbank.app.android.widget;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.brinevik.mbank.app.android.activity.camera.ICCameraActivity;
import com.brinevik.mbank.app.android.application.MyApplication;
import com.brinevik.mbank.app.utils.ImgCompressor;
import com.brinevik.mbank.util.security.SafeCloseUtils;
import com.brinevik.utils.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.dorvarel.fimageselectorlibrary.MPhoto;
import me.dorvarel.fimageselectorlibrary.ui.PhotoSelectActivity;

public class CameraImageUtil {
    /**
     * 从相册选择照片
     */
    public final static int REQUEST_CODE_TAKE_PICTRUE = 17;
    /**
     * 拍摄照片
     */
    public final static int REQUEST_CODE_TAKE_PHOTO = 18;
    /**
     * 裁剪照片
     */
    public final static int REQUEST_CODE_TAKE_CROP = 19;

    /**
     * 选择照片不裁剪
     */
    public final static int REQUEST_CODE_SELECT_PICTURE_NO_CROP = 20;

    /**
     * 拍摄身份证照片
     */
    public final static int REQUEST_CODE_TAKE_ID_PHOTO = 21;

    /**
     * 拍摄身份证照片-进入自定义相机
     */
    public final static int REQUEST_CODE_TAKE_ID_CUSTOM_CAMERA = 22;

    /**
     * 再次拍摄照片不裁剪
     */
    public final static int REQUEST_CODE_TAKE_PHOTO_MULTI = 23;
    /**
     * 选择照片多张不裁剪
     */
    public final static int REQUEST_CODE_CHOOSE_PICTURE_MULTI = 24;

    /**
     * 支持选择或者拍摄照片（附件上传）
     */
    public final static int REQUEST_CODE_TAKE_OR_CHOOSE = 25;

    /**
     * 选择视频
     */
    public final static int REQUEST_CODE_CHOOSE_VIDEO = 26;

    /**
     * 从相册选择照片
     */
    public static <T> void takePicture(@NonNull T t) {
        // Lets the user pick from external image media; the choice comes back under request code
        // 17.
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK); // 从文件浏览中选择相册
        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The check is for FragmentActivity, so a plain Activity matches neither branch and no
        // activity is started.
        if (t instanceof FragmentActivity) {
            ((Activity) t).startActivityForResult(intentFromGallery, CameraImageUtil.REQUEST_CODE_TAKE_PICTRUE);
        } else if (t instanceof Fragment) {
            ((Fragment) t).startActivityForResult(intentFromGallery, CameraImageUtil.REQUEST_CODE_TAKE_PICTRUE);
        }
    }

    /**
     * 从相册选择照片(不裁剪)
     */
    public static <T> void selectPictureNoCrop(@NonNull T t) {
        // Same picker as takePicture; only the request code 20 differs, so the caller can skip
        // cropping.
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK); // 从文件浏览中选择相册
        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (t instanceof FragmentActivity) {
            ((Activity) t).startActivityForResult(intentFromGallery, CameraImageUtil.REQUEST_CODE_SELECT_PICTURE_NO_CROP);
        } else if (t instanceof Fragment) {
            ((Fragment) t).startActivityForResult(intentFromGallery, CameraImageUtil.REQUEST_CODE_SELECT_PICTURE_NO_CROP);
        }
    }

    /**
     * 拍摄照片
     * @param path
     */
    public static <T> void takePhoto(@NonNull T t, String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // EXTRA_OUTPUT gives the camera a file Uri, so the captured image is written to path.
        Uri photoUri = Uri.fromFile(new File(path));
        //指定拍照后的输出地址为指定uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        if (t instanceof FragmentActivity) {
            ((Activity) t).startActivityForResult(intent, CameraImageUtil.REQUEST_CODE_TAKE_PHOTO);
        } else if (t instanceof Fragment) {
            ((Fragment) t).startActivityForResult(intent, CameraImageUtil.REQUEST_CODE_TAKE_PHOTO);
        }
    }

    /**
     * 拍摄照片(不裁剪)
     * @param path
     */
    public static <T> void takePhoto2(@NonNull T t, String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri photoUri = Uri.fromFile(new File(path));
        //指定拍照后的输出地址为指定uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // Same as takePhoto except for request code 23.
        if (t instanceof FragmentActivity) {
            ((Activity) t).startActivityForResult(intent, CameraImageUtil.REQUEST_CODE_TAKE_PHOTO_MULTI);
        } else if (t instanceof Fragment) {
            ((Fragment) t).startActivityForResult(intent, CameraImageUtil.REQUEST_CODE_TAKE_PHOTO_MULTI);
        }
    }

    /**
     * 拍摄证件照片
     *
     * @param path
     * @param cardType
     */
    public static <T> void takePhotoNoCrop(@NonNull T t, String path, String cardType) {
        // For a Fragment host, its Activity is used as the intent context.
        Activity activity = t instanceof Fragment ? ((Fragment) t).getActivity() : (Activity) t;
        // The extras are read by key in the receiving activity, so "OutputName" and "CardType"
        // must stay in step with it.
        Intent intent = new Intent(activity, ICCameraActivity.class);
        intent.putExtra("OutputName", path);
        intent.putExtra("CardType", cardType);
        // A Fragment host starts through the fragment itself so that the result is delivered to
        // that fragment.
        if (t instanceof FragmentActivity) {
            activity.startActivityForResult(intent, CameraImageUtil.REQUEST_CODE_TAKE_ID_PHOTO);
        } else if (t instanceof Fragment) {
            ((Fragment) t).startActivityForResult(intent, CameraImageUtil.REQUEST_CODE_TAKE_ID_PHOTO);
        }
    }

    /**
     * 选择多张图片
     * @param t
     * @param maxNum
     * @param <T>
     */
    public static <T> void chooseMorePic(@NonNull T t, int maxNum) {
        Intent intent = new Intent();
        Activity activity = t instanceof Fragment ? ((Fragment) t).getActivity() : (Activity) t;
        intent.setClass(activity, PhotoSelectActivity.class);
        // MPhoto is a shared singleton; the maximum is set and earlier selections are cleared
        // before each launch.
        MPhoto.getInstance().setMaxSelectCount(maxNum);//设置最大选择图片数目

        MPhoto.getInstance().clear();
        if (t instanceof FragmentActivity) {
            activity.startActivityForResult(intent, CameraImageUtil.REQUEST_CODE_CHOOSE_PICTURE_MULTI);
        } else if (t instanceof Fragment) {
            ((Fragment) t).startActivityForResult(intent, CameraImageUtil.REQUEST_CODE_CHOOSE_PICTURE_MULTI);
        }
    }

    /**
     * 选择视频
     * @param t
     */
    public static <T> void chooseVideo(@NonNull T t) {
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK); // 从文件浏览中选择相册
        // Same pattern as the image picker, but for external video media, with request code 26.
        intentFromGallery.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        if (t instanceof FragmentActivity) {
            ((Activity) t).startActivityForResult(intentFromGallery, CameraImageUtil.REQUEST_CODE_CHOOSE_VIDEO);
        } else if (t instanceof Fragment) {
            ((Fragment) t).startActivityForResult(intentFromGallery, CameraImageUtil.REQUEST_CODE_CHOOSE_VIDEO);
        }
    }

    /**
     * 裁剪照片
     *
     * @param uri
     */
    public static <T> void takeCrop(@NonNull T t, Uri uri, String path) {
        // Requests a square crop, 1:1 aspect and 800x800 output, written to path; the result
        // arrives under request code 19.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");// uri是照片的Uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        intent.putExtra("crop", "true");
        // 宽高比
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪的图片宽高
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        if (t instanceof FragmentActivity) {
            ((Activity) t).startActivityForResult(intent, CameraImageUtil.REQUEST_CODE_TAKE_CROP);
        } else if (t instanceof Fragment) {
            ((Fragment) t).startActivityForResult(intent, CameraImageUtil.REQUEST_CODE_TAKE_CROP);
        }
    }

    /**
     * 保存图片 保存的图片打水印，压缩后保存至path
     *
     * @param context
     * @param imgUri
     * @param path
     */
    public static boolean saveCompressBitmap(Activity context, Uri imgUri, String path) {
        // Returns false when the Uri cannot be decoded or the watermark fails; an IOException is
        // printed and also gives false.
        FileOutputStream fos = null;
        boolean flag = false;
        try {
            Bitmap srcImg = decodeBitmapFromUri(context, imgUri, 600); // 原图
            if (srcImg == null) {
                return false;
            }
            // createWaterMarkBitmap recycles srcImg, so the isRecycled check below avoids
            // recycling it a second time.
            Bitmap tempBitmap = createWaterMarkBitmap(srcImg);
            if (tempBitmap == null) {
                return false;
            }
            File dir = new File(path);
            if (!dir.exists() || dir.isDirectory()) {
                // 判断文件是否存在，不存在时创建文件
                dir.createNewFile();
            }
            fos = new FileOutputStream(dir);
            // JPEG at quality 90; flag is set only after the write and close succeed.
            tempBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            flag = true;
            if (!srcImg.isRecycled()) {
                srcImg.recycle();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream again on every path, including after an exception thrown before
            // the explicit close.
            SafeCloseUtils.close(fos);
        }
        return flag;
    }

    /**
     * 保存图片 保存的图片压缩后保存到指定目录，小于400k
     *
     * @param context
     * @param imgUri
     * @param path
     */
    public static boolean saveAttachBitmap(Activity context, Uri imgUri, String path) {
        // The default limit is 400 * 1024 = 409600 bytes.
        return saveAttachBitmap(context, imgUri, path, 409600.0);
    }

    /**
     * 400*1024=409600
     *
     * @param context
     * @param imgUri
     * @param path
     * @param imgCompressSize
     * @return
     */
    public static boolean saveAttachBitmap(Activity context, Uri imgUri, String path, double imgCompressSize) {
        FileOutputStream fos = null;
        // Example: 409600 / 1024 = 400, used both as the decode bound in pixels and as the size
        // argument to ImgCompressor.
        int compressSize = (int)(imgCompressSize/1024);
        boolean flag = false;
        Bitmap srcImg;
        try {
            srcImg = decodeBitmapFromUri(context, imgUri, compressSize); // 原图
            //获取旋转角度
            final String filePath = BitmapUtil.getPath(MyApplication.getInstance().getApplicationContext(), imgUri);
            srcImg = BitmapUtil.solveRotate(filePath,srcImg);
            if (srcImg == null) {
                return flag;
            }
            File dir = new File(path);
            if (!dir.exists() || dir.isDirectory()) {
                // 判断文件是否存在，不存在时创建文件
                dir.createNewFile();
            }
            fos = new FileOutputStream(dir);
            // Written first at full quality; ImgCompressor then recompresses the file at path in
            // place when the bitmap is over the limit.
            srcImg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // Compares the bitmap's in-memory size, not the file size: a 400x300 ARGB_8888 bitmap
            // at 4 bytes per pixel is 480000 bytes, above 409600, so recompression runs.
            if (getBitmapSize(srcImg) > imgCompressSize) {
                ImgCompressor.getInstance(context).compressImage(path, srcImg.getWidth(), srcImg.getHeight(), compressSize);
            }
            fos.flush();
            fos.close();
            flag = true;
            if (!srcImg.isRecycled()) {
                srcImg.recycle();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            SafeCloseUtils.close(fos);
        }
        return flag;
    }

    /**
     * 获取 Bitmap 的大小
     *
     * @param bitmap
     * @return
     */
    public static int getBitmapSize(Bitmap bitmap) {
        // Uses the best byte count each API level offers, falling back to row bytes times height
        // on the oldest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * 为原图打水印
     *
     * @param bitmap
     * @return
     */
    private static Bitmap createWaterMarkBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Copies the source into a new bitmap of the same size and config, then recycles the
        // source, so the caller's bitmap can't be used afterwards.
        Bitmap newBmp = Bitmap.createBitmap(w, h, bitmap.getConfig());
        Canvas canvas = new Canvas(newBmp);
        canvas.drawBitmap(bitmap, 0, 0, null); // 原图
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        // 在左上角添加水印日期
        float textHeight = 30f;
        paint.setTextSize(textHeight);
        paint.setColor(Color.RED);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        Date date = new Date();
        // The timestamp is the current time when this runs, not when the photo was taken; it is
        // drawn red and bold at 30px with its baseline at (20, 50).
        String text = String.format("拍摄时间：%s", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
        float left = 20;
        float top = 50;
        canvas.drawText(text, left, top, paint);
        canvas.save();// 保存
        return newBmp;
    }

    /**
     * 根据Uri获取bitmap
     *
     * @param context
     * @param uri
     * @param reqSize
     * @return
     */
    public static Bitmap decodeBitmapFromUri(Context context, Uri uri, int reqSize) {
        // Decodes in two passes, the first reading only the dimensions; each pass opens a fresh
        // stream because the first one is consumed. Returns null when the Uri cannot be opened,
        // and decodeStream's null is passed through when the data is not an image.
        ContentResolver resolver = context.getContentResolver();
        Bitmap bitmap;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(resolver.openInputStream(uri), null, options);

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = false;
            // reqSize bounds both width and height.
            decodeOptions.inSampleSize = calculateInSampleSize(options, reqSize, reqSize);
            bitmap = BitmapFactory.decodeStream(resolver.openInputStream(uri), null, decodeOptions);
            return bitmap;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // Example: 3000x4000 with 600 halves to 1500x2000; sample 2 gives 750x1000, both still
        // above 600, so the loop goes to 4, and 375 stops it, giving 4.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // 计算出实际宽高和目标宽高的比率
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
