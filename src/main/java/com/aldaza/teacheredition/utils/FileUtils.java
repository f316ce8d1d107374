package com.aldaza.teacheredition.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.aldaza.teacheredition.ui.TEApp;

import java.io.File;
import java.io.IOException;

/**
 * Files of the app's image directory (Config.getImagePath) and saving images to the gallery.
 */
public class FileUtils {

    public static void createDir(String path) throws IOException {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create directory " + path);
        }
    }

    /**
     * A JPEG file named after name in the image directory, which is created if needed. The file
     * itself is not created, e.g. for the camera to write into.
     */
    public static File getTempFile(String name) {
        File dir = new File(Config.getImagePath(TEApp.getApp()));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name + ".jpg");
    }

    /**
     * Loads an image from a URL or a "data:image/...;base64," string in the background and adds it
     * to the system gallery, with a toast when it is saved.
     */
    public static void saveImageByUrl(final Context context, String url) {
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), resource,
                        "IMG_" + System.currentTimeMillis(), null);
                if (uri != null) {
                    CommonUtils.toast("图片已保存到相册");
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
