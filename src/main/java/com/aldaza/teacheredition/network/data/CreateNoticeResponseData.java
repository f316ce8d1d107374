/*
 * Binds a reply nested two levels deep: "data" holds a title, a teacher name and a "class_list",
 * and each entry pairs a ClassData with teacher and student counts and an open_message_id. Both
 * nested types are Serializable, so a parsed result can be put into an Intent or Bundle.
 */
package com.aldaza.teacheredition.network.data;

import com.google.gson.annotations.SerializedName;
import com.aldaza.teacheredition.models.ClassData;

import java.io.Serializable;
import java.util.List;

public class CreateNoticeResponseData extends ResponseData {
    @SerializedName("data")
    private CreateNoticeData createNoticeData;

    public CreateNoticeData getCreateNoticeData() {
        return createNoticeData;
    }

    public class CreateNoticeData implements Serializable {

        @SerializedName("class_list")
        private List<NoticeClassData> data;

        /**
         * teacher_name and title have no annotation, so Gson binds them to JSON keys spelled
         * exactly like the fields.
         */
        private String teacher_name;
        private String title;

        public List<NoticeClassData> getData() {
            return data;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * The JSON key "class" is a Java keyword and cannot be a field name, so it is mapped onto
     * classData through the annotation.
     */
    public class NoticeClassData implements Serializable {
        @SerializedName("class")
        private ClassData classData;

        /**
         * Missing counts stay 0 because they are primitive ints, so an absent count cannot be told
         * apart from a real zero.
         */
        private int teacher_count;
        private int student_count;
        private String open_message_id;

        public ClassData getClassData() {
            return classData;
        }

        public int getTeacher_count() {
            return teacher_count;
        }

        public int getStudent_count() {
            return student_count;
        }

        public String getOpen_message_id() {
            return open_message_id;
        }
    }
}
