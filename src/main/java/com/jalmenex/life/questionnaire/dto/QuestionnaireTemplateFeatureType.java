package com.jalmenex.life.questionnaire.dto;

public enum QuestionnaireTemplateFeatureType {
    CUSTOM, ATTACHMENT
}
