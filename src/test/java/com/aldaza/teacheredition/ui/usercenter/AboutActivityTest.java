/*
 * Tests the about screen under Robolectric against a version server that is started before each
 * test and stopped after it. Each test sets the build and version the server reports, taps the
 * version row through checkVersion, and checks one of two outcomes: a toast, or a started
 * NewVersionDialog together with the update flag in TECaches. The first test also follows the
 * agreement, rate and report rows to the screen or intent each one starts.
 */
package com.aldaza.teacheredition.ui.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.Ui;
import com.aldaza.teacheredition.ui.login.AgreementWebViewActivity;
import com.aldaza.teacheredition.utils.TECaches;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.VersionServer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Server that the version check asks. Tests change what it answers through setVersion or
     * setFile before they tap the version row.
     */
    private VersionServer versions;
    private AboutActivity about;

    @Before
    public void openAbout() throws Exception {
        versions = VersionServer.start();
        about = Ui.open(AboutActivity.class);
    }

    @After
    public void stopVersions() {
        versions.stop();
    }

    /**
     * Taps the version row and waits until the check has ended. That is when an activity has
     * started, the app's toast is hidden, or the toast no longer shows the loading text. Returns
     * the started intent, or null when the check ended with only a toast.
     */
    private Intent checkVersion() {
        about.findViewById(R.id.versionItem).performClick();
        Ui.waitFor(() -> shadowOf(about).peekNextStartedActivity() != null || !about.wjToast.isShowing()
                || !about.getString(R.string.loading).equals(Ui.toast()));
        // getNextStartedActivity removes the intent it returns, so a later check only sees
        // activities started after this one.
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void versionAgreementRateAndReportRowsDoTheirJobs() {
        // With the server's first answer, no dialog opens and the toast says the app is already
        // the latest version.
        assertNull(checkVersion());
        assertEquals(about.getString(R.string.version_latest), Ui.toast());

        // Build 2 with version name 1.1 and two update notes. The dialog joins the notes with a
        // newline, as the assertion on contentTextView shows.
        versions.setVersion(2, "1.1", "更快的通知", "问卷模板");
        Intent newVersion = checkVersion();
        assertEquals(NewVersionDialog.class.getName(), newVersion.getComponent().getClassName());
        // The started intent is only recorded, so the dialog is built from it here to check what
        // it shows.
        Activity dialog = Ui.open(NewVersionDialog.class, newVersion);
        assertEquals(about.getString(R.string.version_name) + " 1.1", ((TextView) dialog.findViewById(R.id.versionTextView)).getText().toString());
        assertEquals("更快的通知\n问卷模板", ((TextView) dialog.findViewById(R.id.contentTextView)).getText().toString());
        dialog.findViewById(R.id.updateTextView).performClick();
        // The dialog's update button starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(dialog).getNextStartedActivity().getAction());

        // Row i opens an agreement page whose URL ends in "/blog/77327" followed by i + 1. For
        // example, privacyItem (i = 1) must end in "/blog/773272".
        int[] rows = {R.id.serviceItem, R.id.privacyItem, R.id.childrenItem};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            Activity page = Ui.follow(about);
            assertEquals(AgreementWebViewActivity.class, page.getClass());
            String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
            assertTrue(url, url.endsWith("/blog/77327" + (i + 1)));
        }

        // The rate row opens the market details page for this package. The report row starts a
        // dialer on a fixed number.
        about.findViewById(R.id.rateItem).performClick();
        Intent market = shadowOf(about).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + about.getPackageName()), market.getData());
        about.findViewById(R.id.reportItem).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4001234567"), dial.getData());
    }

    @Test
    public void onlyABuildAboveOneCountsAsNewer() {
        // Build 0 is not treated as newer: the toast says latest and the flag stays false. Build 2
        // opens the dialog, sets the flag and shows the dot on the version row.
        versions.setVersion(0, "0.9");
        assertNull(checkVersion());
        assertEquals(about.getString(R.string.version_latest), Ui.toast());
        assertFalse(TECaches.appCanUpdate);

        versions.setVersion(2, "1.1");
        assertEquals(NewVersionDialog.class.getName(), checkVersion().getComponent().getClassName());
        assertTrue(TECaches.appCanUpdate);
        assertEquals(View.VISIBLE, about.findViewById(R.id.versionItem).findViewById(R.id.dotImageView).getVisibility());
    }

    @Test
    public void aVersionFileWithoutThisAppSaysSo() {
        // The file only lists an app with the id "student", so this app is not found and the toast
        // says so.
        versions.setFile("{\"apps\":[{\"id\":\"student\",\"build\":2,\"version\":\"1.1\",\"update_history\":[]}]}");
        assertNull(checkVersion());
        assertEquals(about.getString(R.string.app_not_exist), Ui.toast());
        // Advances the main looper's clock by two seconds, which is long enough for the toast to
        // hide itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(about.wjToast.isShowing());
    }
}
