package com.jalmenex.life.questionnaire.dto;

public enum QuestionnaireGenerationStrategy {
    MANUAL, AUTOMATIC
}
