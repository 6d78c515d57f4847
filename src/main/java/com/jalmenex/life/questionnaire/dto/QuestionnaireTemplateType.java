package com.jalmenex.life.questionnaire.dto;

public enum QuestionnaireTemplateType {
    SYSTEM, INSTITUTION
}
