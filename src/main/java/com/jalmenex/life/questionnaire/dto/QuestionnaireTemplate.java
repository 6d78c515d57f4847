package com.jalmenex.life.questionnaire.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class QuestionnaireTemplate implements Serializable {

    private String id;
    private String name;
    private String country;
    private String institutionId;
    private QuestionnaireTemplateType questionnaireTemplateType;
    private Collection<QuestionnaireTemplateFeatureType> featureTypes = new ArrayList<>();
    private QuestionnaireGenerationStrategy questionnaireGenerationStrategy;
    private String participantType;
    private boolean active;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getInstitutionId() {
        return institutionId;
    }

    public void setInstitutionId(String institutionId) {
        this.institutionId = institutionId;
    }

    public QuestionnaireTemplateType getQuestionnaireTemplateType() {
        return questionnaireTemplateType;
    }

    public void setQuestionnaireTemplateType(QuestionnaireTemplateType questionnaireTemplateType) {
        this.questionnaireTemplateType = questionnaireTemplateType;
    }

    public Collection<QuestionnaireTemplateFeatureType> getFeatureTypes() {
        return featureTypes;
    }

    public void setFeatureTypes(Collection<QuestionnaireTemplateFeatureType> featureTypes) {
        this.featureTypes = featureTypes;
    }

    public QuestionnaireGenerationStrategy getQuestionnaireGenerationStrategy() {
        return questionnaireGenerationStrategy;
    }

    public void setQuestionnaireGenerationStrategy(QuestionnaireGenerationStrategy questionnaireGenerationStrategy) {
        this.questionnaireGenerationStrategy = questionnaireGenerationStrategy;
    }

    public String getParticipantType() {
        return participantType;
    }

    public void setParticipantType(String participantType) {
        this.participantType = participantType;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
