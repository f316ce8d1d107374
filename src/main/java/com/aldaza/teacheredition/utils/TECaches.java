package com.aldaza.teacheredition.utils;

import com.aldaza.teacheredition.models.ClassData;
import com.aldaza.teacheredition.network.data.CreateNoticeResponseData;

import java.util.List;

/**
 * In-memory state shared between screens for the life of the process: cached data and the
 * flags that tell a screen to reload when it resumes.
 */
public class TECaches {
    /** Deep-link values waiting for MainActivity. */
    public static String h5SearchNumber;
    public static String h5MessageId;
    /** A push notification was tapped; its extras are in Hawk "push_extra". */
    public static boolean receivedNotification;

    public static boolean appCanUpdate;
    public static boolean refreshUserInfo;

    public static boolean noticeCreated;
    public static boolean noticeDeleted;
    public static CreateNoticeResponseData.CreateNoticeData createNoticeData;

    public static List<ClassData> classDataList;
    public static ClassData currentClassData;
    public static List<ClassData> tempCreatedClassList;
    public static boolean refreshClass;
    public static boolean refreshNoticeNumber;
    public static boolean classGone;
    public static boolean refreshJoinClass;
    public static boolean moveOut;
}
