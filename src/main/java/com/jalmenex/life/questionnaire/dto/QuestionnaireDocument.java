package com.jalmenex.life.questionnaire.dto;

import java.io.Serializable;

public class QuestionnaireDocument implements Serializable {

    private String id;
    private String documentId;
    private String questionnaireTemplateId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getQuestionnaireTemplateId() {
        return questionnaireTemplateId;
    }

    public void setQuestionnaireTemplateId(String questionnaireTemplateId) {
        this.questionnaireTemplateId = questionnaireTemplateId;
    }
}
