package com.jalmenex.life.questionnaire.dto;

import java.io.Serializable;
import java.util.List;

public class QuestionnaireResponse implements Serializable {

    private List<String> questionnaireIds;
    private String status;
    private List<String> mailStatuses;

    public List<String> getQuestionnaireIds() {
        return questionnaireIds;
    }

    public void setQuestionnaireIds(List<String> questionnaireIds) {
        this.questionnaireIds = questionnaireIds;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<String> getMailStatuses() {
        return mailStatuses;
    }

    public void setMailStatuses(List<String> mailStatuses) {
        this.mailStatuses = mailStatuses;
    }
}
