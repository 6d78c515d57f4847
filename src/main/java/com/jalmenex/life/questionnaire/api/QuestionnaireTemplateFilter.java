/*
 * Carries the criteria for QuestionnaireConfigService.getTemplatesByFilter, which by its contract
 * returns system questionnaires or, when a country is given, the questionnaires of that country or
 * of an authorized institution. Each field is an independent property with a plain getter and
 * setter. No setter validates its value or reconciles it with another field. The class is
 * Serializable so the filter can pass through the @Remote service interface, and the optional
 * listPage travels with the criteria.
 */
package com.jalmenex.life.questionnaire.api;

import com.jalmenex.life.common.dto.ListPage;
import com.jalmenex.life.questionnaire.dto.QuestionnaireGenerationStrategy;
import com.jalmenex.life.questionnaire.dto.QuestionnaireTemplateFeatureType;
import com.jalmenex.life.questionnaire.dto.QuestionnaireTemplateType;

import java.io.Serializable;
import java.util.Collection;

/**
 * Filter questionnaire templates by several attributes
 */
public class QuestionnaireTemplateFilter implements Serializable {

    /**
     * Serialization id that must stay the same on both sides of a remote call for the filter to
     * deserialize.
     */
    private static final long serialVersionUID = -167415472119801455L;

    private String country;
    /**
     * Single type, kept separate from the questionnaireTemplateTypes collection; setting one
     * leaves the other unchanged.
     */
    private QuestionnaireTemplateType questionnaireTemplateType;
    private String name;
    /**
     * Primitive, so an unset filter reads false, unlike hasCustomFeature, which stays null until
     * it is set.
     */
    private boolean hasDocuments;
    private String institutionId;
    private Collection<String> ids;
    private Collection<QuestionnaireTemplateType> questionnaireTemplateTypes;
    /**
     * Boxed Boolean, so null, true and false are three distinct states a caller can pass.
     */
    private Boolean hasCustomFeature;
    /**
     * Feature types to include. notQuestionnaireTemplateFeatureTypes below holds a separate
     * collection, and both are stored by reference as given.
     */
    private Collection<QuestionnaireTemplateFeatureType> questionnaireTemplateFeatureTypes;
    private Collection<QuestionnaireTemplateFeatureType> notQuestionnaireTemplateFeatureTypes;
    private QuestionnaireGenerationStrategy questionnaireGenerationStrategy;
    private ListPage listPage;

    public ListPage getListPage() {
        return listPage;
    }

    public void setListPage(ListPage listPage) {
        this.listPage = listPage;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public QuestionnaireTemplateType getQuestionnaireTemplateType() {
        return questionnaireTemplateType;
    }

    public void setQuestionnaireTemplateType(QuestionnaireTemplateType questionnaireTemplateType) {
        this.questionnaireTemplateType = questionnaireTemplateType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Uses the is prefix for a boolean property, so JavaBeans tools see the property as
     * hasDocuments.
     */
    public boolean isHasDocuments() {
        return hasDocuments;
    }

    public void setHasDocuments(boolean hasDocuments) {
        this.hasDocuments = hasDocuments;
    }

    public String getInstitutionId() {
        return institutionId;
    }

    public void setInstitutionId(String institutionId) {
        this.institutionId = institutionId;
    }

    /**
     * Returns the stored collection itself, not a copy, so callers share it with this filter.
     */
    public Collection<String> getIds() {
        return ids;
    }

    public void setIds(Collection<String> ids) {
        this.ids = ids;
    }

    public Collection<QuestionnaireTemplateType> getQuestionnaireTemplateTypes() {
        return questionnaireTemplateTypes;
    }

    public void setQuestionnaireTemplateTypes(Collection<QuestionnaireTemplateType> questionnaireTemplateTypes) {
        this.questionnaireTemplateTypes = questionnaireTemplateTypes;
    }

    public Boolean getHasCustomFeature() {
        return hasCustomFeature;
    }

    public void setHasCustomFeature(Boolean hasCustomFeature) {
        this.hasCustomFeature = hasCustomFeature;
    }

    public Collection<QuestionnaireTemplateFeatureType> getQuestionnaireTemplateFeatureTypes() {
        return questionnaireTemplateFeatureTypes;
    }

    public void setQuestionnaireTemplateFeatureTypes(Collection<QuestionnaireTemplateFeatureType> questionnaireTemplateFeatureTypes) {
        this.questionnaireTemplateFeatureTypes = questionnaireTemplateFeatureTypes;
    }

    public Collection<QuestionnaireTemplateFeatureType> getNotQuestionnaireTemplateFeatureTypes() {
        return notQuestionnaireTemplateFeatureTypes;
    }

    public void setNotQuestionnaireTemplateFeatureTypes(Collection<QuestionnaireTemplateFeatureType> notQuestionnaireTemplateFeatureTypes) {
        this.notQuestionnaireTemplateFeatureTypes = notQuestionnaireTemplateFeatureTypes;
    }

    public QuestionnaireGenerationStrategy getQuestionnaireGenerationStrategy() {
        return questionnaireGenerationStrategy;
    }

    public void setQuestionnaireGenerationStrategy(QuestionnaireGenerationStrategy questionnaireGenerationStrategy) {
        this.questionnaireGenerationStrategy = questionnaireGenerationStrategy;
    }
}
