package com.jalmenex.life.questionnaire.api;

import com.jalmenex.life.questionnaire.dto.QuestionnaireTrigger;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireAssignedEvent {

    private final QuestionnaireTrigger trigger;
    private final List<String> questionnaireIds;
    private final List<String> mailStatuses = new ArrayList<>();

    public QuestionnaireAssignedEvent(QuestionnaireTrigger trigger, List<String> questionnaireIds) {
        this.trigger = trigger;
        this.questionnaireIds = questionnaireIds;
    }

    public QuestionnaireTrigger getTrigger() {
        return trigger;
    }

    public List<String> getQuestionnaireIds() {
        return questionnaireIds;
    }

    public List<String> getMailStatuses() {
        return mailStatuses;
    }
}
