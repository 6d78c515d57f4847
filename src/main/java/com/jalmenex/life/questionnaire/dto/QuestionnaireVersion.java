package com.jalmenex.life.questionnaire.dto;

import java.io.Serializable;

public class QuestionnaireVersion implements Serializable {

    private String id;
    private Double version;
    private String userId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getVersion() {
        return version;
    }

    public void setVersion(Double version) {
        this.version = version;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
