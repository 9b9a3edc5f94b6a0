/*
 * Loads images into ImageViews through Glide, using the application context from MyApplication so
 * no load is bound to an activity or fragment lifecycle. Each Glide method builds RequestOptions,
 * sets them as defaults on the request manager and then starts the load. The variants differ in
 * their placeholder and error images and in whether centerCrop is applied. One path instead
 * decodes an asset into a Bitmap on the calling thread.
 */
package com.smarthome.aoogee.app.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.biz.MyApplication;

import java.io.IOException;
import java.io.InputStream;

public class GlideUtil {

    /**
     * 加载图片，使用centerCrop，注意使用场景
     *
     * @param url       图片地址
     * @param imageView 加载到目标view
     */
    public static void loadImage(String url, ImageView imageView) {
        // The same default_load_fang image serves as both placeholder and error image.
        loadImage(url, imageView, R.mipmap.default_load_fang, R.mipmap.default_load_fang);

    }

    /**
     * 加载图片，使用centerCrop，注意使用场景
     *
     * @param url          图片地址
     * @param imageView    加载到目标view
     * @param holderId     默认图片资源id
     * @param errorImageId 图片加载失败显示图片资源id
     */
    public static void loadImage(String url, ImageView imageView, int holderId, int errorImageId) {
        // frame takes microseconds, so 1000000 picks the frame at one second when the source is a
        // video. centerCrop fills the view and trims what overflows.
        RequestOptions options = new RequestOptions().frame(1000000).centerCrop().placeholder(holderId).error(errorImageId);
        Glide.with(MyApplication.getInstance().getApplicationContext())
                .setDefaultRequestOptions(options)
                .load(url).into(imageView);

    }

    public static void loadImage(int res, ImageView targetView) {
        //注意如果此处图片没有加载出来，则在布局文件使用android:scaleType="fitCenter"  使得ImageView居中显示
        RequestOptions options = new RequestOptions().frame(1000000).centerCrop().placeholder(targetView.getDrawable()).error(targetView.getDrawable());
        Glide.with(MyApplication.getInstance().getApplicationContext())
                .setDefaultRequestOptions(options)
                .load(res).into(targetView);
    }

    /**
     * 加载原始图片
     *
     * @param url          图片地址
     * @param imageView    加载到目标view
     * @param holderId     默认图片资源id
     * @param errorImageId 图片加载失败显示图片资源id
     */
    public static void loadImageOriginal(String url, ImageView imageView, int holderId, int errorImageId) {
        // No crop or frame option is set here, so Glide falls back to the ImageView's scaleType
        // for fitting.
        RequestOptions options = new RequestOptions().placeholder(holderId).error(errorImageId);
        Glide.with(MyApplication.getInstance().getApplicationContext())
                .setDefaultRequestOptions(options)
                .load(url).into(imageView);

    }

    /**
     * 加载从Assets文件中的图片
     *
     * @param context   上下文对象
     * @param fileName  图片路径名称
     * @param imageView 加载的view
     */
    public static void loadImageFromAssert(Context context, String fileName, ImageView imageView) {

        // An empty name shows ic_launcher_full without touching assets.
        if (StringUtils.isEmpty(fileName)) {
            imageView.setImageResource(R.mipmap.ic_launcher_full);
        } else
            imageView.setImageBitmap(getImageFromAssetsFile(context, fileName));

    }

    /**
     * 从Assets中读取图片
     *
     * @param context  上下文对象
     * @param fileName 名字
     * @return 图片Bitmap对象
     */
    private static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        // Returns null when opening throws IOException or when BitmapFactory cannot decode the
        // stream.
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);

            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }


    /**
     * 加载头像招牌图片，使用centerCrop，注意使用场景
     *
     * @param url       图片地址
     * @param imageView 加载到目标view
     */
    public static void loadAvatarImage(String url, ImageView imageView) {
        if (StringUtils.isEmpty(url))
            url = "";
        RequestOptions options = new RequestOptions().frame(1000000).centerCrop().placeholder(R.mipmap.ic_atest_head).error(R.mipmap.ic_atest_head);
        Glide.with(MyApplication.getInstance().getApplicationContext())
                .setDefaultRequestOptions(options)
                .load(url).into(imageView);

    }

    /**
     * 加载横幅图片
     */
    public static void loadBannerImage(String url, ImageView imageView){
        // Uses the same crop and video-frame options as loadImage, with default_load_banner as
        // both placeholder and error image.
        RequestOptions options = new RequestOptions().frame(1000000).centerCrop().placeholder(R.mipmap.default_load_banner).error(R.mipmap.default_load_banner);
        Glide.with(MyApplication.getInstance().getApplicationContext())
                .setDefaultRequestOptions(options)
                .load(url).into(imageView);


    }

}
