/*
 * Drives CommonWebActivity under Robolectric: each test opens it on PAGE, then works its WebView
 * through the ShadowWebView and the client callbacks, posts bridge messages with postMessage, or
 * calls its camera, options and permission hooks directly. Checks are made on the visible views,
 * on the next started intent and on isFinishing. The tests cover the title and back handling, the
 * JSON bridge and its limit to pages of the same site, the camera and gallery pickers, the error
 * view for failed loads and HTTP errors, and the title and close extras.
 */
package com.aldaza.teacheredition.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.Ui;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {

    /**
     * Every screen here is opened on this URL, and the bridge test loads a page on another host
     * than this one.
     */
    private static final String PAGE = "https://www.school-portal.example/help";

    /**
     * PAGE is put in as the url extra after the caller's extras, so tests pass only the extras
     * they vary; a url set by the caller would be replaced.
     */
    private CommonWebActivity open(Intent intent) {
        return Ui.open(CommonWebActivity.class, intent.putExtra("url", PAGE));
    }

    @Test
    public void thePageLoadsWithItsTitleAndBackGoesBackInHistory() {
        CommonWebActivity web = open(new Intent().putExtra("title", "帮助"));
        WebView webView = web.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        TextView title = web.findViewById(R.id.titleTextView);
        assertEquals(PAGE, page.getLastLoadedUrl());
        assertEquals("帮助", title.getText().toString());
        // With need_title left out, a title reported by the chrome client replaces the one from
        // the title extra.
        page.getWebChromeClient().onReceivedTitle(webView, "常见问题");
        assertEquals("常见问题", title.getText().toString());

        // Three pushed entries leave the history on /2, so the first back step lands on /1 and the
        // second on PAGE; the next back press has no history left and finishes the screen.
        page.pushEntryToHistory(PAGE);
        page.pushEntryToHistory(PAGE + "/1");
        page.pushEntryToHistory(PAGE + "/2");
        web.findViewById(R.id.backImageView).performClick();
        assertEquals(PAGE + "/1", webView.getOriginalUrl());
        // The hardware back key must go back in history just like the back image does.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(PAGE, webView.getOriginalUrl());
        assertFalse(web.isFinishing());
        web.findViewById(R.id.backImageView).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void theJsBridgeOpensPagesSavesPhotosAndGoesBack() {
        CommonWebActivity web = open(new Intent());
        // A webview message must start a new CommonWebActivity with the message's data url as its
        // url extra.
        web.postMessage("{\"type\":\"webview\",\"data\":{\"url\":\"https://www.school-portal.example/next\"}}");
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.school-portal.example/next", next.getStringExtra("url"));

        // save_photos carries its images in a base64_images array; the toast awaited below is how
        // success is seen.
        web.postMessage("{\"type\":\"save_photos\",\"data\":{\"base64_images\":[\"data:image/png;base64,"
                + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==\"]}}");
        Ui.waitForToast("图片已保存到相册");

        // With no history pushed, go_back finishes the screen.
        web.postMessage("{\"type\":\"go_back\"}");
        assertTrue(web.isFinishing());
    }

    @Test
    public void aPageOfAnotherSiteCannotUseTheBridge() {
        CommonWebActivity web = open(new Intent());
        // Once the WebView is on a page of another host, both bridge messages must be ignored:
        // nothing starts and the screen stays open.
        web.webView.loadUrl("https://www.other-site.example/page");
        web.postMessage("{\"type\":\"webview\",\"data\":{\"url\":\"https://www.other-site.example/next\"}}");
        web.postMessage("{\"type\":\"go_back\"}");
        assertNull(shadowOf(web).getNextStartedActivity());
        assertFalse(web.isFinishing());
    }

    @Test
    public void theCameraAndTheGalleryOpenWhereStorageIsAlwaysRefused() {
        CommonWebActivity web = open(new Intent());
        // Camera permission is granted up front, so onShowCamera must start the capture intent
        // straight away.
        shadowOf(web.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        web.onShowCamera();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(web).getNextStartedActivity().getAction());

        web.onShowOptions();
        // Item 1 of the options dialog is the gallery choice, which first asks for a permission.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Android 13 and later refuse this permission without asking.
        ShadowActivity.PermissionsRequest asked = shadowOf(web).getLastRequestedPermission();
        // Answering the recorded request with a denial, under its own request code, must still
        // open the content picker.
        web.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(web).getNextStartedActivity().getAction());
    }

    @Test
    public void aFailedPageShowsTheErrorViewAndReloads() {
        CommonWebActivity web = open(new Intent());
        WebView webView = web.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        View error = web.findViewById(R.id.errorLayout);
        assertEquals(View.GONE, error.getVisibility());
        // An error reported between the start and the finish of the same URL shows the error view
        // once the page finishes, with the error code in parentheses.
        page.getWebViewClient().onPageStarted(webView, PAGE, null);
        page.getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        page.getWebViewClient().onPageFinished(webView, PAGE);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("(-2)", ((TextView) web.findViewById(R.id.errorCodeTextView)).getText().toString());

        ((ViewGroup) error).getChildAt(2).performClick();
        assertEquals(1, page.getReloadInvocations());
        page.getWebViewClient().onPageStarted(webView, PAGE, null);
        page.getWebViewClient().onPageFinished(webView, PAGE);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void theTitleAndCloseOptionsAreKept() {
        // need_title false keeps the title extra even when the page reports its own title, and
        // without right_close the action image stays hidden.
        CommonWebActivity web = open(new Intent().putExtra("title", "意见反馈").putExtra("need_title", false));
        WebView webView = web.findViewById(R.id.webView);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "问卷");
        assertEquals("意见反馈", ((TextView) web.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(View.GONE, web.findViewById(R.id.actionImageView).getVisibility());

        // right_close true turns the action image into a close button that finishes the screen.
        CommonWebActivity closable = open(new Intent().putExtra("right_close", true));
        closable.findViewById(R.id.actionImageView).performClick();
        assertTrue(closable.isFinishing());
    }

    @Test
    public void onlyAnHttpErrorOfThePageItselfShowsTheErrorView() {
        CommonWebActivity web = open(new Intent());
        WebView webView = web.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An HTTP error on a sub-resource, here a 404, leaves the error view hidden; only the
        // main-frame 500 shows it, with its status code in the code text.
        client.onReceivedHttpError(webView, request(false), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertEquals(View.GONE, web.findViewById(R.id.errorLayout).getVisibility());
        client.onReceivedHttpError(webView, request(true), new WebResourceResponse("text/html", "utf-8", 500, "Server Error", null, null));
        assertEquals(View.VISIBLE, web.findViewById(R.id.errorLayout).getVisibility());
        assertEquals("(500)", ((TextView) web.findViewById(R.id.errorCodeTextView)).getText().toString());
    }

    /**
     * Builds a minimal request: mainFrame sets both isForMainFrame and the URL, PAGE itself or an
     * image under it, and every other field is fixed.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(mainFrame ? PAGE : PAGE + "/logo.png");
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
