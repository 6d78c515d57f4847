package com.jalmenex.life.questionnaire.dto;

public enum QuestionnaireTriggerType {
    EXPLICIT, REQUESTED
}
