package com.jalmenex.life.questionnaire.dto;

import java.io.Serializable;
import java.util.Collection;

public class QuestionnaireDocumentFilter implements Serializable {

    private Collection<String> questionnaireTemplateIds;
    private Collection<String> documentIds;

    public Collection<String> getQuestionnaireTemplateIds() {
        return questionnaireTemplateIds;
    }

    public void setQuestionnaireTemplateIds(Collection<String> questionnaireTemplateIds) {
        this.questionnaireTemplateIds = questionnaireTemplateIds;
    }

    public Collection<String> getDocumentIds() {
        return documentIds;
    }

    public void setDocumentIds(Collection<String> documentIds) {
        this.documentIds = documentIds;
    }
}
