/*
 * Checks the text helpers used for notices. CommonUtils strips HTML, replaces images with a
 * placeholder and collects image sources. DateUtil formats "yyyy-MM-dd HH:mm:ss" strings relative
 * to today.
 */
package com.aldaza.teacheredition.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NoticeTextTest {

    @Test
    public void htmlIsStrippedAndImageSourcesAreTakenInOrder() {
        // Outer spaces are trimmed. Script and style blocks go with their content, in either case,
        // and other tags leave only their text.
        assertEquals("标题正文", CommonUtils.delHTMLTag(" <p>标题</p><script>alert('<b>x</b>')</script><STYLE>p{}</STYLE><b>正文</b> "));
        // Each img, in any case, becomes the placeholder. A literal "$1" in the text comes through
        // unchanged.
        assertEquals("带水[图片]和$1[图片]", CommonUtils.delHTMLTagKeepImg("带水<img src=\"u\"/><p>和$1</p><IMG SRC=v>", "[图片]"));
        // Sources are returned in order whether quoted with ", quoted with ' or unquoted, and in
        // any case. A data-src attribute is not taken as the source.
        assertEquals(Arrays.asList("a.png", "b.png", "c.png"),
                CommonUtils.getImgSrc("<img src=\"a.png\">文<IMG alt='' SRC='b.png'/><img data-src=\"lazy.png\" src=c.png>"));
        assertEquals(Collections.emptyList(), CommonUtils.getImgSrc("没有图片"));
        // Text with no images gives an empty list, but an empty string gives null.
        assertNull(CommonUtils.getImgSrc(""));
    }

    @Test
    public void timesAreShownRelativeToNow() {
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 8);
        today.set(Calendar.MINUTE, 5);
        assertEquals("08:05", DateUtil.getRelativeTime(full.format(today.getTime())));
        // A time today shows its hours and minutes, and its date shows the weekday. DAY_OF_WEEK
        // starts at 1 for Sunday, so Sunday picks "日" at index 0.
        assertEquals("周" + "日一二三四五六".charAt(today.get(Calendar.DAY_OF_WEEK) - 1), DateUtil.getRelativeDate(full.format(today.getTime())));

        Calendar lastYear = (Calendar) today.clone();
        lastYear.add(Calendar.YEAR, -1);
        String date = full.format(lastYear.getTime());
        // A time a year back shows as its first ten characters, "yyyy-MM-dd". Its date uses the
        // yyyy年MM月dd日 form.
        assertEquals(date.substring(0, 10), DateUtil.getRelativeTime(date));
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(lastYear.getTime()), DateUtil.getRelativeDate(date));

        // A date without a time, null, or text that is not a date gives "".
        assertEquals("", DateUtil.getRelativeTime(date.substring(0, 10)));
        assertEquals("", DateUtil.getRelativeTime(null));
        assertEquals("", DateUtil.getRelativeDate("昨天"));
    }
}
