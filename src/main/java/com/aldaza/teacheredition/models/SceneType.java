package com.aldaza.teacheredition.models;

import com.aldaza.teacheredition.R;

/**
 * The kinds of survey a teacher can create; the key is the server's scene_type.
 */
public enum SceneType {
    ACCESS("access", R.string.survey_test, R.drawable.icon_test),
    SIGNUP("signup", R.string.survey_form, R.drawable.icon_form),
    VOTE("vote", R.string.survey_vote, R.drawable.icon_vote),
    SURVEY("survey", R.string.survey_survey, R.drawable.icon_survey),
    SATISFACTION("satisfaction", R.string.survey_satis, R.drawable.icon_satis);

    private final String key;
    private final int description;
    private final int iconResId;

    SceneType(String key, int description, int iconResId) {
        this.key = key;
        this.description = description;
        this.iconResId = iconResId;
    }

    public String getKey() {
        return key;
    }

    public int getDescription() {
        return description;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * The type with the given key; an unknown or missing key gives SURVEY.
     */
    public static SceneType getByCode(String code) {
        for (SceneType type : values()) {
            if (type.key.equals(code)) {
                return type;
            }
        }
        return SURVEY;
    }
}
