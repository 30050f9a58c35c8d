package com.obmevio.android.home.model;

import com.obmevio.android.api.response.QuestionTypeData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The question being written, passed from step to step under EXTRA_QUESTION_INFO.
 */
public class QuestionInfo implements Serializable {
    /**
     * Every field type must stay Serializable, or putting this into a Bundle fails.
     */
    public String subject;
    public int categoryId;
    public QuestionTypeData type;
    public String description;
    public ArrayList<String> imagePaths;
}
