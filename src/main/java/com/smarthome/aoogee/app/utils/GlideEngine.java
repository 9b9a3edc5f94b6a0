/*
 * Adapts Glide to PictureSelector's ImageEngine callbacks. Plain and folder images load straight
 * into an ImageView, and grid thumbnails are resized to the width and height given at
 * construction. The preview loads a Bitmap into a custom target that decides at delivery time
 * which view shows it.
 */
package com.smarthome.aoogee.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector的图片加载引擎（Glide），相册列表按给定宽高加载
 */
public class GlideEngine implements ImageEngine {

    /**
     * Target size for grid thumbnails. It is passed to Glide's override, so each cell is decoded
     * at this size rather than at the source size.
     */
    private final int width;
    private final int height;

    public GlideEngine(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 预览：长图显示在longImageView，其余显示在imageView
     */
    @Override
    public void loadImage(Context context, String url, final ImageView imageView,
                          final SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // asBitmap is used because SubsamplingScaleImageView takes its image as a Bitmap through
        // ImageSource.
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // The long-image view receives the bitmap only when it exists and is visible when
                // the load finishes; otherwise the ordinary ImageView gets it.
                if (longImageView != null && longImageView.getVisibility() == View.VISIBLE) {
                    longImageView.setImage(ImageSource.bitmap(resource));
                } else {
                    imageView.setImageBitmap(resource);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // centerCrop fills the folder cover without distortion and cuts off whatever overflows.
        Glide.with(context).load(url).centerCrop().into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).override(width, height).centerCrop().into(imageView);
    }
}
