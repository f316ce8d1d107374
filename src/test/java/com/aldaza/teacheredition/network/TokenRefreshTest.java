/*
 * Both tests sign a teacher in, expire every access token on the server and open UserInfoActivity
 * with a reload requested. A valid refresh token must get a new access token and the repeated
 * request must fill the screen. A refused refresh must surface as the login-expired toast, which
 * then closes by itself.
 */
package com.aldaza.teacheredition.network;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.aldaza.teacheredition.R;
import com.aldaza.teacheredition.StandInApp;
import com.aldaza.teacheredition.Ui;
import com.aldaza.teacheredition.ui.usercenter.UserInfoActivity;
import com.aldaza.teacheredition.utils.Constants;
import com.aldaza.teacheredition.utils.TECaches;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestRepeated() {
        Map<String, Object> login = Ui.signIn("13700000001", "赵老师");
        StandInApp.server.expireAccessTokens();
        // The screen reloads the user info only when this flag is set, so without it no request
        // would be sent.
        TECaches.refreshUserInfo = true;
        UserInfoActivity screen = Ui.open(UserInfoActivity.class);
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        // Row 1 is where the name appears; laidOut binds the rows, and is retried until the
        // repeated request's answer fills that row.
        Ui.waitFor(() -> "赵老师".equals(Ui.text(Ui.laidOut(rows).getChildAt(1), R.id.detailTextView)));
        // The stored token changed, so the refresh wrote its new access token back to Hawk.
        assertNotEquals(login.get("access_token"), Hawk.get(Constants.KEY_TOKEN));
    }

    @Test
    public void aRefusedRefreshSaysTheLoginExpiredOnTheScreen() {
        Ui.signIn("13700000002", "钱老师");
        // The server refuses this refresh token, so the refresh step itself fails.
        Hawk.put(Constants.KEY_REFRESH_TOKEN, "revoked");
        StandInApp.server.expireAccessTokens();
        TECaches.refreshUserInfo = true;
        UserInfoActivity screen = Ui.open(UserInfoActivity.class);
        Ui.waitForToast(screen.getString(R.string.app_error_jwt_outoftime));
        // Two seconds on the looper clock is long enough for the toast to hide itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(screen.wjToast.isShowing());
    }
}
