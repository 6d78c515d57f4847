package com.jalmenex.life.questionnaire.dto;

import java.io.Serializable;
import java.util.Collection;

public class QuestionnaireTriggerFilter implements Serializable {

    private Collection<String> objectIds;
    private QuestionnaireTriggerType type;
    private Collection<String> recipientIds;

    public Collection<String> getObjectIds() {
        return objectIds;
    }

    public void setObjectIds(Collection<String> objectIds) {
        this.objectIds = objectIds;
    }

    public QuestionnaireTriggerType getType() {
        return type;
    }

    public void setType(QuestionnaireTriggerType type) {
        this.type = type;
    }

    public Collection<String> getRecipientIds() {
        return recipientIds;
    }

    public void setRecipientIds(Collection<String> recipientIds) {
        this.recipientIds = recipientIds;
    }
}
