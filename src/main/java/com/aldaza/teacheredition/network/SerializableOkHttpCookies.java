/*
 * Wraps an OkHttp Cookie so PersistentCookieStore can pass it through Java object streams. Both
 * fields are transient; the custom writeObject writes nine cookie attributes in a fixed order, and
 * readObject reads them back in that order and builds a new Cookie into clientCookies. getCookies
 * returns the rebuilt cookie after deserialization and the wrapped cookie otherwise.
 */
package com.aldaza.teacheredition.network;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

/**
 * Support class for {@link PersistentCookieStore} turns {@link Cookie} into
 * {@link Serializable} to use {@link ObjectOutputStream}
 *
 */

public class SerializableOkHttpCookies implements Serializable {
    /**
     * transient cookies
     */
    private final transient Cookie cookies;
    /**
     * transient clientCookies
     */
    private transient Cookie clientCookies;

    /**
     * @param cookies cookies
     */
    public SerializableOkHttpCookies(Cookie cookies) {
        this.cookies = cookies;
    }

    /**
     * @return Cookie
     */
    public Cookie getCookies() {
        // After deserialization only clientCookies is set, since the final field stays null;
        // before, only the wrapped cookie exists.
        Cookie bestCookies = this.cookies;
        if (this.clientCookies != null) {
            bestCookies = this.clientCookies;
        }
        return bestCookies;
    }

    /**
     * @param out ObjectOutputStream
     * @throws IOException IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The order and types here must match readObject exactly; changing either makes hex
        // strings already stored fail to decode.
        out.writeObject(this.cookies.name());
        out.writeObject(this.cookies.value());
        out.writeLong(this.cookies.expiresAt());
        out.writeObject(this.cookies.domain());
        out.writeObject(this.cookies.path());
        out.writeBoolean(this.cookies.secure());
        out.writeBoolean(this.cookies.httpOnly());
        out.writeBoolean(this.cookies.hostOnly());
        out.writeBoolean(this.cookies.persistent());
    }

    /**
     * @param in ObjectInputStream
     * @throws IOException            IOException
     * @throws ClassNotFoundException ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        boolean persistent = in.readBoolean();

        Cookie.Builder builder = new Cookie.Builder().name(name).value(value);
        // Session cookies get no expiresAt, so the rebuilt cookie stays non-persistent.
        builder = persistent ? builder.expiresAt(expiresAt) : builder;
        // hostOnlyDomain restores exact-host matching; domain() lets the cookie match subdomains
        // too.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);

        builder = builder.path(path);
        if (secure) builder = builder.secure();
        builder = httpOnly ? builder.httpOnly() : builder;

        // The result goes into the non-final field because the final one cannot be assigned during
        // deserialization.
        this.clientCookies = builder.build();
    }
}
