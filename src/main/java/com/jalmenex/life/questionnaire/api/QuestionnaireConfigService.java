package com.jalmenex.life.questionnaire.api;

import com.jalmenex.life.common.dto.ListPage;
import com.jalmenex.life.common.security.annotations.RequiresAny;
import com.jalmenex.life.questionnaire.dto.QuestionnaireCondition;
import com.jalmenex.life.questionnaire.dto.QuestionnaireDocument;
import com.jalmenex.life.questionnaire.dto.QuestionnaireDocumentFilter;
import com.jalmenex.life.questionnaire.dto.QuestionnaireEditorAccessData;
import com.jalmenex.life.questionnaire.dto.QuestionnaireTemplate;
import com.jalmenex.life.questionnaire.dto.QuestionnaireVersion;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.ejb.Remote;

@Remote
@RequiresAny("questionnaire")
public interface QuestionnaireConfigService {

    /**
     * Find templates by filter.
     *
     * @param country The name of the country to filter for templates.
     * @return Collection of all questionnaire definitions that match the provided filters.
     */
    @Nonnull
    Collection<QuestionnaireTemplate> findTemplates(String country);

    /**
     * Update the provided questionnaire templates.
     *
     * @param templates The questionnaire templates to update.
     * @return The updated questionnaire templates.
     */
    @Nonnull
    List<QuestionnaireTemplate> updateTemplates(@Nonnull List<QuestionnaireTemplate> templates);

    /**
     * Get the questionnaire template specified by the templateId.
     *
     * @param templateId id of the template to get
     * @return the corresponding questionnaire template
     */
    @Nonnull
    QuestionnaireTemplate getTemplate(@Nonnull String templateId);

    /**
     * Get detailed questionnaire templates.
     *
     * @param templateIds questionnaire template ids
     * @return List of all questionnaire templates with corresponding ids
     */
    @Nonnull
    Collection<QuestionnaireTemplate> getTemplates(@Nonnull Collection<String> templateIds);

    /**
     * Save new questionnaire condition entities
     *
     * @param conditions questionnaire conditions
     * @param institutionId institution ID of a questionnaire condition
     * @return persisted questionnaire conditions
     */
    @Nonnull
    List<QuestionnaireCondition> createQuestionnaireConditions(@Nonnull List<QuestionnaireCondition> conditions,
            @Nullable String institutionId);

    /**
     * Get QuestionnaireCondition entities.
     *
     * @param institutionId the institution id
     * @return questionnaire condition entities
     */
    @Nonnull
    List<QuestionnaireCondition> getQuestionnaireConditions(@Nullable String institutionId);

    /**
     * Returns all QuestionnaireConditions which match with all passed parameter
     *
     * @param templateId            (not null) of questionnaire template
     * @param institutionId         at which the service will be performed
     * @param physicianId           who performs the service
     * @param appointmentTypeId     for which the questionnaire will be assigned
     * @param flags                 for which the questionnaire will be assigned
     * @return list of questionnaireConditions
     */
    @Nonnull
    List<QuestionnaireCondition> getQuestionnaireConditionsByCriteria(@Nonnull String templateId,
            @Nullable String institutionId, @Nullable String physicianId, @Nullable Map<String, Boolean> flags,
            @Nullable String appointmentTypeId);

    /**
     * Returns all QuestionnaireConditions which match with filter
     *
     * @param filter the QuestionnaireConditionFilter which will be used
     * @return list of matching QuestionnaireCondition
     */
    Collection<QuestionnaireCondition> findQuestionnaireConditionsByFilter(@Nonnull QuestionnaireConditionFilter filter);

    /**
     * Returns all QuestionnaireConditions which match with at least one filter
     * 
     * @param filters the QuestionnaireConditionFilter collection which will be used. 
     * @return list of matching QuestionnaireCondition
     */
     Collection<QuestionnaireCondition> findQuestionnaireConditionsByFilters(@Nonnull Collection<QuestionnaireConditionFilter> filters);
    /**
     * Update and merge questionnaire conditions.
     *
     * @param conditions questionnaire conditions.
     * @return updated questionnaire conditions
     */
    @Nonnull
    List<QuestionnaireCondition> updateQuestionnaireConditions(@Nonnull List<QuestionnaireCondition> conditions);

    /**
     * Delete questionnaire conditions for specified ids
     *
     * @param conditionIds questionnaire condition ids
     */
    void deleteQuestionnaireConditions(@Nonnull Collection<String> conditionIds);

    /**
     * Save new questionnaire definitions from the provided JSON definition
     *
     * @param jsonFile      questionnaire definition as JSON
     * @param institutionId institution id of a questionnaire
     */
    void importQuestionnaireFromJsonFile(@Nonnull byte[] jsonFile, String institutionId);

    /**
     * Import all classpath questionnaires embedded in the OSGI bundle.
     */
    void importQuestionnaires();

    /**
     * Delete questionnaire template.
     *
     * @param id questionnaire ID
     * @param institutionId institution ID
     */
    void deleteTemplate(@Nonnull String id, @Nullable String institutionId);

    /**
     * Import Questionnaire templates.
     *
     * @param templateIds questionnaire template ids
     * @param institutionId institution id of a questionnaire
     * @return set of imported questionnaire templates
     */
    @Nonnull
    List<QuestionnaireTemplate> importQuestionnaireTemplates(@Nonnull List<String> templateIds,
            @Nullable String institutionId);

    /**
     * Get the questionnaire editor access data for the given professional id. If access data does not exist yet a new
     * object will be created but not persisted until
     * {@link #updateQuestionnaireEditorAccessData(QuestionnaireEditorAccessData)} is called.
     *
     * @param professionalId professional id
     * @return questionnaire editor access data
     */
    QuestionnaireEditorAccessData findQuestionnaireEditorAccessData(@Nonnull String professionalId);

    /**
     * Delete the questionnaire editor access data for the given id.
     *
     * @param id id
     */
    void deleteQuestionnaireEditorAccessData(@Nonnull String id);

    /**
     * Save or update the given questionnaire editor access data.
     *
     * @param data questionnaire editor access data
     * @return questionnaire editor access data
     */
    @Nonnull
    QuestionnaireEditorAccessData updateQuestionnaireEditorAccessData(@Nonnull QuestionnaireEditorAccessData data);

    /**
     * Load the url of the questionnaire editor. This service generates a user on the fly if it does not exist yet.
     * Please note that a questionnaire template id may be provided to allow for the direct opening of a certain
     * questionnaire.
     *
     * @param templateId     questionnaire template id (optional, may be null)
     * @param institutionId  institution id
     * @return questionnaire editor url
     */
    @Nonnull
    String getQuestionnaireEditorUrl(@Nullable String templateId, @Nullable String institutionId);

    /**
     * Searches and returns a list of questionnaire templates for given participant type. Method returns an empty list
     * if no trigger with given participant type is found.
     *
     * @param participantType participant type of trigger
     *
     * @return list of all templates with given participant type
     */
    @Nonnull
    Collection<QuestionnaireTemplate> getTemplatesByParticipant(@Nullable String participantType);

    /**
     * Returns a plain flag, whereas findQuestionnaireEditorAccessData hands back a new unpersisted
     * object when none exists. That method therefore cannot tell an existing record from a missing
     * one. The id is declared nullable, so an implementation has to accept null.
     */
    boolean hasQuestionnaireEditorAccessData(@Nullable String id);

    /**
     * Parse and import the provided questionnaire template.
     *
     * @param questionnaire the questionnaire template content
     * @param institutionId scoping to an institution
     * @return parsed questionnaire template
     */
    @Nonnull
    QuestionnaireTemplate importQuestionnaireTemplate(@Nonnull String questionnaire, @Nullable String institutionId);

    /**
     * Deletes the questionnaire templates with the given IDs.
     *
     * @param templateIds questionnaire template ids
     * @param institutionId institution ID
     */
    void deleteQuestionnaireTemplates(@Nonnull Collection<String> templateIds, @Nullable String institutionId);

    /**
     * Sets an activation state of a questionnaire template with a given id.
     *
     * @param templateId questionnaire template id
     * @param active active
     */
    void setActivationStateOfQuestionnaireTemplate(@Nonnull String templateId, boolean active);
    
    /**
     * Get system questionnaires or if country is not empty all questionnaires for a given country or authorized
     * institution.
     *
     * @param filter questionnaires template filter, containing templateType, name, hasDocument imageLocation and
     *               institutionIds(the user who requested the response has access to) for which filter will be applied
     * @return questionnaireTemplateDetails
     */
    @Nonnull
    Collection<QuestionnaireTemplate> getTemplatesByFilter(@Nonnull QuestionnaireTemplateFilter filter);

    /** 
     * Read all questionnaire version for a current user.
     * If a ListPage will be passed, an application exception e.g. questionnaire.version.id.check.failed will be thrown, 
     * because of version and id consistency checks 
     * 
     * @param listPage the listpage mechanism is not allowed, null only 
     * @param versions explicit version list
     * @return questionnaire version collection 
     */
    @Nonnull
    Collection<QuestionnaireVersion> findQuestionnaireVersions(@Nullable Collection<Double> versions, @Nullable ListPage listPage);

    /** 
     * Creates a new version for the current user if the version number doesn't exist.
     * @param questionnaireVersion the new version
     * @return questionnaire version
     */
    @Nonnull
    QuestionnaireVersion createQuestionnaireVersion(@Nonnull QuestionnaireVersion questionnaireVersion);

    /** 
     * Updates a version for the current user.
     * The id field must be used by the update, if version and id doesn't match an application exception will be thrown
     * <br/>id = e.g. <code>questionnaire/admin/4.7.10/report</code>
     * <br/>version = <code>4.7</code>
     * @param questionnaireVersion the new version
     * @return questionnaire version
     */
    @Nonnull
    QuestionnaireVersion updateQuestionnaireVersion(@Nonnull QuestionnaireVersion questionnaireVersion);

    /** 
     * Delete a revision of the current user
     * The id field must be used by the delete, if version and id doesn't match an application exception will be thrown
     * <br/>id = e.g. <code>questionnaire/admin/4.7.10/report</code>
     * <br/>version = <code>4.7</code>
     * @param id  the delete id 
     */
    void deleteQuestionnaireVersion(@Nonnull String id);
    

    /**
     * Processes the manual generation of questionnaire from questionnaire document .
     * Collect the neccessary informations to generate the questionnaire asynchron
     *
     * @param uploadedDocumentIds documentIds of uploaded document
     * @return QuestionnaireDocument collection
     */
    Collection<QuestionnaireDocument> createQuestionnaireDocuments(@Nonnull Collection<QuestionnaireDocument> uploadedDocumentIds);
    

    /**
     * Updates the manual generation of multiple existing questionnaires from a document.
     * Collect the neccessary informations to generate the questionnaire asynchron
     *
     * @param uploadedDocumentIds documentIds of uploaded document
     * @return QuestionnaireDocument collection
     */
    Collection<QuestionnaireDocument> updateQuestionnaireDocuments(@Nonnull Collection<QuestionnaireDocument> uploadedDocumentIds);

    /**
     * Collect all QuestionnaireDocuments for a Questionnaire. A QuestionnaireDocuments and
     * a Questionnaire are 1:1 mapped. A Questionnaire with two QuestionnaireDocuments is not
     * possible
     *
     * @param questionnaireTemplateId questionnaire template Id
     * @return QuestionnaireDocument collection
     */
    Collection<QuestionnaireDocument> findQuestionnaireDocuments(@Nullable String questionnaireTemplateId);

    Collection<QuestionnaireDocument> findQuestionnaireDocumentsByFilter(@Nonnull QuestionnaireDocumentFilter filter);

    /**
     * Returns a QuestionnaireDocument
     *
     * @param documentId the documentId
     * @return QuestionnaireDocument
     */
    QuestionnaireDocument getQuestionnaireDocumentById(@Nonnull String documentId);

    /**
     * Deletes multiple QuestionnaireDocuments with a given IDs.
     *
     * @param documentIds The IDs of the documents
     */
    void deleteQuestionnaireDocuments(@Nonnull Collection<String> documentIds);

    /**
     * Allows institution admins to upload and assign a system questionnaire to his institution
     *
     * @param questionnaireTemplateIds list of existing system questionnaire template ids
     * @param institutionId id of the institution to which the questionnaire templates will be assigned
     * @return List of uploaded and assigned questionnaire templates
     */
    Collection<QuestionnaireTemplate> assignSystemTemplateInstitution(@Nonnull Collection<String> questionnaireTemplateIds,
            @Nonnull String institutionId);
}
