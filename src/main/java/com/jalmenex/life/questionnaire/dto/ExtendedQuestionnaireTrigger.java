package com.jalmenex.life.questionnaire.dto;

import java.util.Collection;

public class ExtendedQuestionnaireTrigger extends QuestionnaireTrigger {

    private Collection<String> objectIds;
    private Collection<QuestionnaireEncrypted> questionnaires;

    public Collection<String> getObjectIds() {
        return objectIds;
    }

    public void setObjectIds(Collection<String> objectIds) {
        this.objectIds = objectIds;
    }

    public Collection<QuestionnaireEncrypted> getQuestionnaires() {
        return questionnaires;
    }

    public void setQuestionnaires(Collection<QuestionnaireEncrypted> questionnaires) {
        this.questionnaires = questionnaires;
    }
}
