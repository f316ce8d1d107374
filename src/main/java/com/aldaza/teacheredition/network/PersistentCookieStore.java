/*
 * Keeps OkHttp cookies in an in-memory map keyed by cookie name plus domain, and copies each one
 * into a private SharedPreferences file so cookies survive a restart. The constructor reads the
 * comma-joined "names" index, decodes each matching "cookie_"+key entry, then purges expired
 * cookies. Writing a cookie wraps it in SerializableOkHttpCookies, serializes it with Java object
 * streams and stores the bytes as an uppercase hex string; loading reverses that path. addCookie,
 * clear, clearExpired and deleteCookie each change the map and the matching preference entries
 * through one editor that is applied asynchronously.
 */
package com.aldaza.teacheredition.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.aldaza.teacheredition.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;

public class PersistentCookieStore {
    /**
     * LOG_TAG
     */
    private static final String LOG_TAG = "PersistentCookieStore";
    /**
     * COOKIE_PREFS
     */
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    /**
     * COOKIE_NAME_STORE
     */
    private static final String COOKIE_NAME_STORE = "names";
    /**
     * COOKIE_NAME_PREFIX
     */
    private static final String COOKIE_NAME_PREFIX = "cookie_";

    /**
     * cookiePrefs
     */
    private final SharedPreferences cookiePrefs;
    /**
     * cookies
     */
    private final ConcurrentHashMap<String, Cookie> cookies;
    /**
     * omitNonPersistentCookies
     */
    private boolean omitNonPersistentCookies = false;

    /**
     * @param targetContext targetContext
     */
    public PersistentCookieStore(Context targetContext) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        this.cookiePrefs = targetContext.getSharedPreferences(PersistentCookieStore.COOKIE_PREFS, 0);
        this.cookies = new ConcurrentHashMap<>();

        // The "names" entry indexes the stored keys; if it is absent, nothing is loaded and no
        // expiry purge runs.
        String storedCookieNames = this.cookiePrefs.getString(PersistentCookieStore.COOKIE_NAME_STORE, null);
        if (storedCookieNames != null) {
            String[] cookieNames = TextUtils.split(storedCookieNames, ",");
            for (String name : cookieNames) {
                // A listed key whose entry is missing or fails to decode is skipped, so one bad
                // entry does not stop the rest from loading.
                String encodedCookie = this.cookiePrefs.getString(PersistentCookieStore.COOKIE_NAME_PREFIX + name, null);
                if (encodedCookie != null) {
                    Cookie decodedCookie = this.decodeCookie(encodedCookie);
                    if (decodedCookie != null) {
                        this.cookies.put(name, decodedCookie);
                    }
                }
            }

            // Cookies that expired while the app was not running are dropped here from both the
            // map and the preferences.
            this.clearExpired();
        }
    }

    /**
     * @param cookie cookie
     */
    public void addCookie(Cookie cookie) {
        // With the flag set, session cookies are ignored outright and do not replace or remove a
        // stored cookie with the same key.
        if (this.omitNonPersistentCookies && !cookie.persistent()) {
            return;
        }

        // The key is name and domain joined with no separator, e.g. "sid" + "a.com" gives
        // "sida.com", so a cookie with the same name and domain replaces the earlier one whatever
        // its path.
        String name = cookie.name() + cookie.domain();
        // A cookie that arrives already expired removes the stored one, which is how a server
        // deletes a cookie.
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            this.cookies.remove(name);
        } else {
            this.cookies.put(name, cookie);
        }
        LogUtil.i("WV addcookies", cookie.name() + "domain=" + cookie.domain());
        SharedPreferences.Editor prefsWriter = this.cookiePrefs.edit();
        // The index is rebuilt from the current map keys, so a key removed above drops out of it
        // and is not reloaded on the next start.
        prefsWriter.putString(PersistentCookieStore.COOKIE_NAME_STORE,
                TextUtils.join(",", this.cookies.keySet()));
        prefsWriter.putString(PersistentCookieStore.COOKIE_NAME_PREFIX + name,
                this.encodeCookie(new SerializableOkHttpCookies(cookie)));
        prefsWriter.apply();
    }

    /**
     * Preference keys are taken from the map before it is emptied; clearing the map first would
     * leave the encoded entries behind.
     */
    public void clear() {
        SharedPreferences.Editor prefsWriter = this.cookiePrefs.edit();
        for (String name : this.cookies.keySet()) {
            prefsWriter.remove(PersistentCookieStore.COOKIE_NAME_PREFIX + name);
        }
        prefsWriter.remove(PersistentCookieStore.COOKIE_NAME_STORE);
        prefsWriter.apply();

        this.cookies.clear();
    }

    /**
     * @return true if any cookies were purged
     */
    public boolean clearExpired() {
        // ConcurrentHashMap iterators tolerate removal during the loop. The index is rewritten
        // only when something was removed; an editor with no changes is applied otherwise.
        boolean clearedAny = false;
        SharedPreferences.Editor prefsWriter = this.cookiePrefs.edit();

        for (Map.Entry<String, Cookie> entry : this.cookies.entrySet()) {
            String name = entry.getKey();
            Cookie cookie = entry.getValue();

            if (cookie.expiresAt() < System.currentTimeMillis()) {
                clearedAny = true;
                this.cookies.remove(name);
                prefsWriter.remove(PersistentCookieStore.COOKIE_NAME_PREFIX + name);
            }
        }

        if (clearedAny) {
            prefsWriter.putString(PersistentCookieStore.COOKIE_NAME_STORE,
                    TextUtils.join(",", this.cookies.keySet()));
        }
        prefsWriter.apply();

        return clearedAny;
    }

    /**
     * @return cookies
     */
    public List<Cookie> getCookies() {
        // Returns a snapshot list, so callers cannot change the map through it; the order is
        // unspecified.
        return new ArrayList<>(this.cookies.values());
    }

    /**
     * @param omitNonPersistentCookies omitNonPersistentCookies
     */
    public void setOmitNonPersistentCookies(boolean omitNonPersistentCookies) {
        // Affects only later addCookie calls; session cookies already stored stay.
        this.omitNonPersistentCookies = omitNonPersistentCookies;
    }

    /**
     * The names index is not rewritten here, but the stale key is skipped on the next load because
     * its "cookie_" entry is gone.
     */
    public void deleteCookie(Cookie cookie) {
        String name = cookie.name() + cookie.domain();
        this.cookies.remove(name);
        SharedPreferences.Editor prefsWriter = this.cookiePrefs.edit();
        prefsWriter.remove(PersistentCookieStore.COOKIE_NAME_PREFIX + name);
        prefsWriter.apply();
    }

    /**
     * @param cookie cookie
     * @return String
     */
    protected String encodeCookie(SerializableOkHttpCookies cookie) {
        // A null wrapper encodes to null.
        if (cookie == null) {
            return null;
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            // writeObject runs SerializableOkHttpCookies' own writeObject, which writes the cookie
            // fields; an IOException yields null.
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
        } catch (IOException e) {
            Log.d(PersistentCookieStore.LOG_TAG, "IOException in encodeCookie", e);
            return null;
        }

        // Hex turns the binary stream into text that fits in a string preference, at two
        // characters per byte.
        return this.byteArrayToHexString(os.toByteArray());
    }

    /**
     * @param cookieString cookieString
     * @return Cookie
     */
    protected Cookie decodeCookie(String cookieString) {
        // Any IOException or ClassNotFoundException leaves the result null, which the constructor
        // treats as a cookie to skip.
        byte[] bytes = this.hexStringToByteArray(cookieString);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        Cookie cookie = null;
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            cookie = ((SerializableOkHttpCookies) objectInputStream.readObject()).getCookies();
        } catch (IOException e) {
            Log.d(PersistentCookieStore.LOG_TAG, "IOException in decodeCookie", e);
        } catch (ClassNotFoundException e) {
            Log.d(PersistentCookieStore.LOG_TAG, "ClassNotFoundException in decodeCookie", e);
        }

        return cookie;
    }

    /**
     * @param bytes bytes
     * @return String
     */
    protected String byteArrayToHexString(byte[] bytes) {
        // Each byte becomes two hex digits: 10 → "a" padded to "0a", and -1 masks to 255 → "ff".
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte element : bytes) {
            int v = element & 0xff;
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        // A fixed locale keeps the case mapping independent of the device locale; "0a" becomes
        // "0A".
        return sb.toString().toUpperCase(Locale.US);
    }

    /**
     * @param hexString String
     * @return bytes[]
     */
    protected byte[] hexStringToByteArray(String hexString) {
        // Reads characters in pairs, high digit first: "0A" → (0<<4)+10 = 10 and "FF" → (15<<4)+15
        // = 255, stored as byte -1. Character.digit accepts either case.
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }
}
