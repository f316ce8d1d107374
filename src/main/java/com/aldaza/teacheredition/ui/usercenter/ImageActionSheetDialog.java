/*
 * Asks the user to pick an image from the gallery or take a photo, and returns its file path under
 * "image_path". Each choice first requests a runtime permission through RxPermissions. The result
 * arrives in onActivityResult, which either hands the image straight back or, when "need_crop" is
 * set, starts a system crop activity. Cropping writes to tempResultFile, and the later crop result
 * reads that file. tempFile and tempResultFile are saved in the instance state because they must
 * still be set when a result returns to a recreated activity.
 */
package com.aldaza.teacheredition.ui.usercenter;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tbruyelle.rxpermissions3.RxPermissions;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.ui.widget.ActionSheetDialog;
import com.aldaza.teacheredition.ui.widget.ActionSheetItem;
import com.aldaza.teacheredition.ui.widget.PermissionReasonDialog;
import com.aldaza.teacheredition.utils.Config;
import com.aldaza.teacheredition.utils.FileProvider7;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 选择图片上传方式,相册选择/拍照,是否需要裁剪
 */
public class ImageActionSheetDialog extends ActionSheetDialog {
    /**
     * Request codes let onActivityResult tell the gallery, camera and crop results apart.
     */
    private final int REQUEST_CODE_CAMERA = 100;
    private final int REQUEST_CODE_CHOOSE_IMAGE = 101;
    private final int REQUEST_BIG_IMAGE_CUTTING = 102;

    /**
     * Defaults to cropping; the "need_crop" extra can turn it off.
     */
    private boolean needCrop = true;
    /**
     * File the camera writes its photo into; it is set just before the capture intent starts.
     */
    private File tempFile;
    /**
     * File that receives either the cropped image or the copied gallery image; its path becomes
     * the returned "image_path".
     */
    private File tempResultFile;
    private String uploadImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needCrop = getIntent().getBooleanExtra("need_crop", needCrop);
        // The camera and crop targets outlive a recreation while their app is in front.
        if (savedInstanceState != null) {
            tempFile = (File) savedInstanceState.getSerializable("temp_file");
            tempResultFile = (File) savedInstanceState.getSerializable("temp_result_file");
        }
        refreshData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("temp_file", tempFile);
        outState.putSerializable("temp_result_file", tempResultFile);
    }

    @Override
    protected void refreshData() {
        // Clearing first keeps repeated refreshes from adding duplicate rows. Row 0 is the gallery
        // and row 1 the camera, matching the positions in onItemClick.
        itemList.clear();
        itemList.add(new ActionSheetItem("照片图库"));
        itemList.add(new ActionSheetItem("拍照"));
        super.refreshData();
    }

    @Override
    public void onItemClick(int position) {
        if (position == 0) {
            // Picking an image first asks for storage permission; if it is refused, a screen
            // explaining why is shown. From Android 13 it is always refused, and the picker, which
            // needs none, opens anyway.
            new RxPermissions(ImageActionSheetDialog.this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    if (aBoolean || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, REQUEST_CODE_CHOOSE_IMAGE);
                    } else {
                        Intent intent = new Intent(ImageActionSheetDialog.this, PermissionReasonDialog.class);
                        intent.putExtra("content", getString(R.string.file_permission_denied));
                        startActivity(intent);
                    }
                }
            });
        } else if (position == 1) {
            new RxPermissions(ImageActionSheetDialog.this).request(Manifest.permission.CAMERA).subscribe(aBoolean -> {
                if (aBoolean) {
                    File path = new File(Config.getImagePath(ImageActionSheetDialog.this));
                    // The image directory is created on demand so the camera has a place to write.
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    // A millisecond timestamp in the name gives each capture its own file.
                    tempFile = new File(path, System.currentTimeMillis() + "_avatar.jpg");
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The file is exposed through FileProvider7 as a content Uri so the camera app
                    // can write to it.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider7.getUriForFile(this, tempFile));
                    startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
                } else {
                    Intent intent = new Intent(ImageActionSheetDialog.this, PermissionReasonDialog.class);
                    intent.putExtra("content", getString(R.string.camera_permission_denied));
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE_IMAGE) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    // With cropping on, the picked content Uri goes straight to the cropper.
                    // Otherwise its bytes are copied into a local file, because callers expect a
                    // file path and not a Uri.
                    if (needCrop) {
                        startBigPhotoZoom(data.getData());
                    } else {
                        InputStream inputStream = null;
                        OutputStream outputStream = null;
                        try {
                            inputStream = getContentResolver().openInputStream(data.getData());
                            tempResultFile = new File(Config.getImagePath(ImageActionSheetDialog.this), System.currentTimeMillis() + ".jpg");
                            outputStream = new FileOutputStream(tempResultFile);
                            int len = -1;
                            byte[] bytes = new byte[1024];
                            // Copies in 1024-byte chunks until read returns -1 at end of stream.
                            while ((len = inputStream.read(bytes)) != -1) {
                                outputStream.write(bytes, 0, len);
                            }
                            outputStream.flush();
                            Intent intent = new Intent();
                            intent.putExtra("image_path", tempResultFile.getAbsolutePath());
                            setResult(RESULT_OK, intent);
                            // The result is set only after a complete copy. On IOException the
                            // stack trace is printed and the dialog stays open with no result.
                            finishAfterTransition();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Each stream is closed separately, so a failure closing one still
                            // lets the other close; close errors are ignored.
                            if (null != inputStream) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                }
                            }
                            if (null != outputStream) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == RESULT_OK) {
                // A null tempFile means the capture target is unknown, and the result is dropped
                // without finishing.
                if (tempFile != null) {
                    if (needCrop) {
                        // The camera file is passed to the cropper as a FileProvider Uri, so the
                        // cropper can read the photo.
                        startBigPhotoZoom(FileProvider7.getUriForFile(this, tempFile));
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("image_path", tempFile.getAbsolutePath());
                        setResult(RESULT_OK, intent);
                        finishAfterTransition();
                    }
                }
            }
        } else if (requestCode == REQUEST_BIG_IMAGE_CUTTING) {
            if (resultCode == RESULT_OK) {
                // Relies on startBigPhotoZoom having set tempResultFile before the crop was
                // launched.
                uploadImagePath = tempResultFile.getAbsolutePath();
                if (!TextUtils.isEmpty(uploadImagePath)) {
                    Intent intent = new Intent();
                    intent.putExtra("image_path", uploadImagePath);
                    setResult(RESULT_OK, intent);
                    finishAfterTransition();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * 图片裁剪
     *
     * @param uri 待裁剪图片
     */
    public void startBigPhotoZoom(Uri uri) {
        // Builds the implicit crop intent. The 600 by 600 output and the aspect ratio ask for a
        // fixed-size image, while "return-data" false makes the cropper write to EXTRA_OUTPUT
        // rather than return a bitmap in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("crop", "true");
        int aspectX = 1;
        int aspectY = 1;
        // On one manufacturer's devices a different aspect pair is sent in place of 1:1.
        if (Build.MANUFACTURER.equals("HUAWEI")) {
            aspectX = 9998;
            aspectY = 9999;
        }
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.setDataAndType(uri, "image/*");
        // A new timestamped output file is made for every crop, and the crop result handler reads
        // it back.
        tempResultFile = new File(Config.getImagePath(this), System.currentTimeMillis() + ".jpg");
        Uri cropUri = FileProvider7.getUriForFile(this, tempResultFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        // Grants the cropper access to the output Uri and binds the intent to it; this must come
        // after EXTRA_OUTPUT and before the launch.
        grantPermissionFix(intent, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, REQUEST_BIG_IMAGE_CUTTING);
    }

    /**
     * Only the first matching activity is used. It gets read and write access to the Uri, and the
     * intent's action is cleared so the intent targets that component directly. If no activity
     * matches, the flags are added but the intent stays implicit.
     */
    private void grantPermissionFix(Intent i, Uri uri) {
        int intentFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        i.addFlags(intentFlags);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resInfoList = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            grantUriPermission(resolveInfo.activityInfo.packageName, uri, intentFlags);
            i.setAction(null);
            i.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            return;
        }
    }
}
