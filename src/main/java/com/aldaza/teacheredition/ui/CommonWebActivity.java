/*
 * Hosts a ProgressWebView that loads the url extra and lets the page drive the app in two ways:
 * methods exposed to JavaScript as the android object, and WVInterface callbacks from the web
 * view. Those callbacks cover error pages, status bar color, URL loading and file choosing.
 * postMessage reads a JSON message with a type field and, for pages on the launch URL's host, goes
 * back, saves images or opens another instance of this screen for a new URL. File choosing runs
 * from onShowOptions or onShowCamera, through a permission check, to openCamera or openPhoto, and
 * the result returns through onActivityResult to the web view. The back key and back button step
 * through web history before finishing.
 */
package com.aldaza.teacheredition.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions3.Permission;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.ui.widget.ProgressWebView;
import com.aldaza.teacheredition.ui.widget.WVInterface;
import com.aldaza.teacheredition.utils.CommonUtils;
import com.aldaza.teacheredition.utils.FileProvider7;
import com.aldaza.teacheredition.utils.FileUtils;
import com.aldaza.teacheredition.utils.LogUtil;
import com.aldaza.teacheredition.utils.PermissionUtil;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonWebActivity extends BaseNavActivity implements WVInterface {
    public ProgressWebView webView;
    private LinearLayout errorLayout;
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_GALLERY = 2;

    private long exitTime = 0;
    /**
     * Target of the last camera capture, written by openCamera and read back when TYPE_CAMERA
     * returns; for camera captures the result intent is not read at all.
     */
    private Uri fileUri;

    /**
     * Intent extras: title sets the bar title when non-empty, and url is loaded. need_title
     * (default true) makes page titles replace the bar title, and right_close (default false)
     * shows a close icon that finishes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_webview);

        String title = getIntent().getStringExtra("title");

        if (!TextUtils.isEmpty(title)) {
            setNavTitle(title);
        }

        errorLayout = findViewById(R.id.errorLayout);
        webView = findViewById(R.id.webView);
        webView.setWvInterface(this);
        // Registered before the first load so that the page's scripts can reach the
        // JavascriptInterface methods as window.android.
        webView.addJavascriptInterface(this, "android");
        startLoad();

        if (getIntent().getBooleanExtra("need_title", true)) {
            webView.setOnTitleChangeCallback(new ProgressWebView.OnTitleChangeCallback() {
                @Override
                public void onTitleChange(String title) {
                    CommonWebActivity.this.setNavTitle(title);
                }
            });
        }

        if (getIntent().getBooleanExtra("right_close", false)) {
            actionImageView.setVisibility(View.VISIBLE);
            actionImageView.setImageResource(R.drawable.nav_close);
            actionImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonWebActivity.this.finish();
                }
            });
        }

    }

    /**
     * Reads url from the launch intent on every call, so a call loads the original address rather
     * than the current page.
     */
    public void startLoad(){
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
        Log.d("CommonWebActivity url", url);
    }



    /**
     * Called from page scripts: code 1 shows the user-not-exist toast, and any other code does
     * nothing.
     */
    @JavascriptInterface
    public void logout(int code) {
        if (code == 1) {
            CommonUtils.toast(R.string.app_error_user_not_exist);
        }
    }

    /**
     * JavaScript calls arrive off the UI thread, so finishing is posted to the UI thread.
     */
    @JavascriptInterface
    public void navigateBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonWebActivity.this.finish();
            }
        });
    }

    /**
     * Entry point for JSON messages carrying a type and optional data. Dispatch runs on the UI
     * thread, where webView.getUrl may be called. An unknown type is ignored, and a missing type
     * or data field raises a JSONException that is printed and ends handling of that message.
     */
    @JavascriptInterface
    public void postMessage(final String jsonString){
        LogUtil.i("postMessage",jsonString);
        runOnUiThread(()->{
            // Only pages of the site this screen was opened for may use the bridge.
            if (!TextUtils.equals(Uri.parse(String.valueOf(webView.getUrl())).getHost(), Uri.parse(getIntent().getStringExtra("url")).getHost())) {
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonString);
                // Concatenating with an empty string turns any JSON value into text, so a numeric
                // type is compared as its digits.
                String type = json.get("type")+"";
                switch (type){
                    case "go_back":
                        navigateBack();
                        break;
                    // Both lists are optional, and each entry of base64_images and then of images
                    // goes to FileUtils.saveImageByUrl. For example, data with two base64 strings
                    // and one URL triggers three saves.
                    case "save_photos":{
                        Gson gson = new Gson();
                        JSONObject jsonData = json.getJSONObject("data");
                        if (jsonData.has("base64_images")){
                            String base64_images_string = jsonData.getJSONArray("base64_images").toString();
                            List<String> base64_images = gson.fromJson(base64_images_string, new TypeToken<List<String>>(){}.getType());
                            for (String base64_image :base64_images){
                                FileUtils.saveImageByUrl(this,base64_image);
                            }
                        }
                        if (jsonData.has("images")){
                            String urls_images_string = jsonData.getJSONArray("images").toString();
                            List<String> urls_images = gson.fromJson(urls_images_string, new TypeToken<List<String>>(){}.getType());
                            for (String url_image :urls_images){
                                FileUtils.saveImageByUrl(this,url_image);
                            }
                        }
                    }
                    break;
                    // Opens a fresh CommonWebActivity carrying only the url extra, so the new
                    // screen keeps need_title on and right_close off. An absent or empty url
                    // starts nothing.
                    case "webview":{
                        if (json.has("data")) {
                            JSONObject jsonData = json.getJSONObject("data");
                            if (jsonData.has("url")){
                                String targetUrl = jsonData.getString("url");
                                if(!TextUtils.isEmpty(targetUrl)){
                                    Intent intent = new Intent();
                                    intent.setClass(this, CommonWebActivity.class);
                                    intent.putExtra("url",targetUrl);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Feeds the chosen file back to the web view's pending chooser: a camera result uses fileUri
     * and a gallery result uses data.getData(). A non-OK result, a missing intent or a null URI
     * cancels the chooser instead. Other request codes are left to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TYPE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                webView.onActivityCallBack(fileUri);
            } else {
                webView.onActivityResultCancel();
            }
        } else if (requestCode == TYPE_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri result = data.getData();
                    if (result != null) {
                        webView.onActivityCallBack(result);
                    } else {
                        webView.onActivityResultCancel();
                        Toast.makeText(this, "获取数据为空", Toast.LENGTH_LONG).show();
                    }
                } else {
                    webView.onActivityResultCancel();
                }

            } else {
                webView.onActivityResultCancel();
            }

        }

    }

    /**
     * Steps back through web history first and finishes only when no history is left.
     */
    @Override
    public void onBackButtonClicked() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }


    /**
     * Back is always consumed by returning true, so the default back handling never runs. History
     * is walked first, and the screen finishes only on ACTION_DOWN with no history left.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    /** 回退键 事件处理 */
                    finish();
                }
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // History is cleared before destroy, and any exception there is printed so that
        // super.onDestroy still runs.
        if (webView != null) {
            try {
                webView.clearHistory();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        webView.onResume();

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    /**
     * Takes a View so it can serve as a click handler. It reloads the current page when the web
     * view exists.
     */
    public void reload(View view) {
        if (webView != null) {
            webView.reload();
        }
    }


    /**
     * Shows the error layout and, when a URL is given, writes it in parentheses; for example, a
     * url of abc shows (abc).
     */
    @Override
    public void showErrorPage(String url) {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(url)) {
                ((TextView) errorLayout.findViewById(R.id.errorCodeTextView)).setText(String.format("(%s)", url));
            }
        }
    }

    @Override
    public void hideErrorPage() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the window draw the status bar background and turns off translucency, so the given
     * color is what shows.
     */
    @Override
    public void changeStatusBarColor(int color) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    /**
     * Returning false lets every URL load inside this web view; the URL is only logged.
     */
    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        Log.i("CommonWebActivity ",url);
        return false;
    }

    /**
     * Shows a pick-source dialog where position 0 takes a photo and any other item opens the
     * gallery; cancelling the dialog cancels the web view's open chooser. Before Android M there
     * are no runtime permissions, so CommonUtils.canUseCamera decides instead.
     */
    @Override
    public void onShowOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                webView.cancelOpenFileChooser();
            }
        });
        builder.setTitle("选择");
        builder.setItems(R.array.options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                if (position == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkCameraPermission();
                    } else {
                        if(CommonUtils.canUseCamera()){
                            openCamera();
                        }else{
                            PermissionUtil.showPermissionReason(CommonWebActivity.this,R.string.camera_permission_denied);
                        }
                    }
                } else {
                    openPhoto();
                }
            }
        });
        builder.show();
    }

    /**
     * Takes the same camera path as option 0 of onShowOptions, without the dialog.
     */
    @Override
    public void onShowCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkCameraPermission();
        } else {
            if(CommonUtils.canUseCamera()){
                openCamera();
            }else{
                PermissionUtil.showPermissionReason(CommonWebActivity.this,R.string.camera_permission_denied);
            }
        }
    }

    /**
     * Builds the capture target from a temp file named by the current time in yyyyMMdd_HHmmss
     * form. From Android N it uses a FileProvider content URI with read and write grants, since
     * plain file URIs cannot be passed to other apps there; below N it uses a file URI.
     */
    private void openCamera() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File image = FileUtils.getTempFile(fileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider7.getUriForFile(this,  image);
            imageCaptureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(image);
        }

        Log.d("MainActivity","fileUri="+fileUri);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(imageCaptureIntent, TYPE_CAMERA);
    }

    /**
     * requestEachCombined emits one Permission for the whole set, granted only when every listed
     * permission is granted. Any refusal, whether rationale-eligible or permanent, shows the same
     * camera reason.
     */
    private void checkCameraPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // From Android 13 storage is always refused, and the camera, writing to this app's file, needs none.
        rxPermissions.requestEachCombined(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if(permission.granted){
                            // All requested permissions are granted
                            openCamera();
                        } else if(permission.shouldShowRequestPermissionRationale){
                            // At least one denied permission without ask never again
                            PermissionUtil.showPermissionReason(CommonWebActivity.this,R.string.camera_permission_denied);
                        } else {
                            PermissionUtil.showPermissionReason(CommonWebActivity.this,R.string.camera_permission_denied);
                        }
                    }
                });
    }

    /**
     * Asks for storage access, then starts a system picker for images. From Android 13 it proceeds
     * whatever the answer; earlier, a refusal shows the file reason. When no app can handle the
     * picker, a short toast is shown.
     */
    private void openPhoto() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        // From Android 13 storage is always refused; the picker needs none.
                        if(aBoolean || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                            try {
                                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                                i.addCategory(Intent.CATEGORY_OPENABLE);
                                i.setType("image/*");
                                startActivityForResult(i, TYPE_GALLERY);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(CommonWebActivity.this, "没有可使用的应用", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            PermissionUtil.showPermissionReason(CommonWebActivity.this,R.string.file_permission_denied);
                        }
                    }
                });
    }
}
