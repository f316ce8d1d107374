package com.umeng.message.entity;

import java.util.Map;

/**
 * Stand-in for the Umeng push SDK's UMessage: one push message, built by Gson from its JSON body.
 */
public class UMessage {

    public String title;
    public String text;
    public String ticker;
    public int builder_id;
    /** URL of the large icon to show, if the message names one. */
    public String img;
    public Map<String, String> extra;

    public boolean isLargeIconFromInternet() {
        return img != null && (img.startsWith("http://") || img.startsWith("https://"));
    }
}
