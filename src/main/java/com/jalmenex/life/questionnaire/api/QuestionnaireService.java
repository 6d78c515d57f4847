package com.jalmenex.life.questionnaire.api;

import com.jalmenex.life.common.dto.AccessRestriction;
import com.jalmenex.life.common.dto.AttachmentFileEncrypted;
import com.jalmenex.life.common.dto.KeyContainer;
import com.jalmenex.life.common.dto.ListPage;
import com.jalmenex.life.common.dto.NonXA;
import com.jalmenex.life.common.security.annotations.RequiresAny;
import com.jalmenex.life.common.security.annotations.RequiresNone;
import com.jalmenex.life.questionnaire.dto.ExtendedQuestionnaireTrigger;
import com.jalmenex.life.questionnaire.dto.QuestionnaireAssignment;
import com.jalmenex.life.questionnaire.dto.QuestionnaireEncrypted;
import com.jalmenex.life.questionnaire.dto.QuestionnaireResponse;
import com.jalmenex.life.questionnaire.dto.QuestionnaireTrigger;
import com.jalmenex.life.questionnaire.dto.QuestionnaireTriggerFilter;
import com.jalmenex.life.questionnaire.dto.QuestionnaireTriggerType;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.ejb.Remote;

/**
 * Exposes triggering of Questionnaires by an appointment status (for a detailed definition take a look at
 * {@link com.jalmenex.life.appointment.dto.AppointmentState appointment state})
 * <p>
 * Questionnaires may be defined individually for each trigger (i.e. encrypted blobs which are persisted). All
 * provided questionnaires will be assigned to the appointment. One condition has to be considered:
 * {@link #assignQuestionnaires(QuestionnaireTrigger)} can be called only for the REQUESTED state, all other ones will
 * throw an exception. This is necessary to correctly notify all affected users when questionnaires get assigned for the
 * REQUESTED state.
 */
@Remote
@RequiresAny("questionnaire")
public interface QuestionnaireService {

    /**
     * Return all questionnaires of a patient for triggers.
     *
     * @param patientId patient identifier
     * @param key patient master key
     * @param triggers (not null) one or more questionnaire triggers
     * @param listPage (optional) page-based iteration
     * @return (never null) encrypted questionnaire results
     */
    @NonXA
    @Nonnull
    Collection<QuestionnaireEncrypted> getQuestionnaires(
            @Nullable String patientId, @Nullable byte[] key,
            @Nullable Collection<QuestionnaireTrigger> triggers, @Nullable ListPage listPage);

    /**
     * Return all submitted questionnaires of a patient for given triggers regardless of whether they are hidden or not.
     *
     * @param patientId patient identifier
     * @param key patient master key
     * @param triggers (not null) one or more questionnaire triggers
     * @return (never null) encrypted questionnaire results
     * @throws NotAllowedException if user has not the correct role
     */
    @NonXA
    @Nonnull
    Collection<QuestionnaireEncrypted> getSubmittedQuestionnaires(
            @Nullable String patientId, @Nullable byte[] key, @Nullable Collection<QuestionnaireTrigger> triggers);

    /**
     * Get the number of all submitted questionnaires of a patient for given triggers regardless of whether they are hidden or not.
     *
     * @param patientId patient identifier
     * @param key patient master key
     * @param triggers (not null) one or more questionnaire triggers
     * @return number of submitted questionnaires
     * @throws NotAllowedException if user has not the correct role
     */
    @NonXA
    long getSubmittedQuestionnaireCount(
            @Nullable String patientId, @Nullable byte[] key, @Nullable Collection<QuestionnaireTrigger> triggers);

    /**
     * Persist given questionnaires for the provided trigger type and recipient and notifies all available participants
     * (patients and physician/healthcare professional) when a questionnaire is created explicitly for a patient AND
     * {@code triggerType} is {@link QuestionnaireTriggerType#EXPLICIT}.
     * <p>
     * Or persist given questionnaire for all triggers of a trigger list in a questionnaire group. For each trigger an
     * {@link QuestionnaireAssignedEvent} will be thrown with the questionnaire ids assigned for that trigger.
     *
     * @param questionnaires (not null) (already encrypted) questionnaires
     * @param triggerType (not null) trigger type which defines how questionnaires are arranged. When a questionnaire is
     *            created explicitly for a patient, a notification will be sent to all participants
     *            ({@link QuestionnaireTriggerType#EXPLICIT}).
     * @param recipientId (never null) recipient identifier of the resulting questionnaire trigger
     * @return (never null) encrypted questionnaires, ids may be direct from repository or generated for trigger lists
     */
    @Nonnull
    Collection<QuestionnaireEncrypted> createQuestionnaires(
            @Nonnull Collection<QuestionnaireEncrypted> questionnaires,
            @Nonnull QuestionnaireTriggerType triggerType, @Nonnull String recipientId);

    /**
     * Persist given questionnaires for the provided ids of chained appointments.
     * Chained appointments do not generate an appointment questionnaire event,
     * i.e. they never send mails to the patient and provider.
     *
     * @param questionnairesByAppointmentId (not null) persisted questionnaires and corresponding appointment ids that
     *                                         they will be attached to and persisted
     * @param triggerType (not null) trigger type which defines how questionnaires are arranged. When a questionnaire is
     *                                         created explicitly for a patient, a notification will be sent to all
     *                                         participants ({@link QuestionnaireTriggerType#EXPLICIT}).
     * @return (never null) persisted encrypted questionnaires
     */
    @Nonnull
    Collection<QuestionnaireEncrypted> createChainedAppointmentsQuestionnaires(
            @Nonnull Map<String, Collection<QuestionnaireEncrypted>> questionnairesByAppointmentId,
            @Nonnull QuestionnaireTriggerType triggerType);
    
    /**
     * Persist given questionnaires for the provided ids of appointments.
     * Used for multiple appointments.
     *
     * @param questionnairesByAppointmentId (not null) persisted questionnaires and corresponding appointment ids that
     *                                         they will be attached to and persisted
     * @param triggerType (not null) trigger type which defines how questionnaires are arranged. When a questionnaire is
     *                                         created explicitly for a patient, a notification will be sent to all
     *                                         participants ({@link QuestionnaireTriggerType#EXPLICIT}).
     * @return (never null) persisted encrypted questionnaires
     */
    @Nonnull
    Collection<QuestionnaireEncrypted> createAppointmentsQuestionnaires(
        @Nonnull Map<String, Collection<QuestionnaireEncrypted>> questionnairesByAppointmentId,
        @Nonnull QuestionnaireTriggerType triggerType);
    
    /**
     * Persist given questionnaires for a specific extended trigger. Further a questionnaire group will be created and
     * all appointments where the trigger appears, will be added to the group.
     *
     * @param triggers (not null) trigger that will be assigned to the appointments
     * @return (never null) saved trigger. IfQuestionnaireTriggerType is EXPLICIT as well as content is created initial content will be set for the trigger
     */
    @Nonnull
    Collection<ExtendedQuestionnaireTrigger> createQuestionnaireGroups(
            @Nonnull Collection<ExtendedQuestionnaireTrigger> triggers);


    /**
     * Updates all filled questionnaires. Empty questionnaires will be deleted.
     *
     * @param questionnaires filled questionnaires to be updated
     * @param attachments the attachment files included in the encrypted questionnaires
     * @return updated questionnaires
     */
    @Nonnull
    Collection<QuestionnaireEncrypted> updateQuestionnaires(
            @Nonnull Collection<QuestionnaireEncrypted> questionnaires,
            List<AttachmentFileEncrypted> attachments);



    /**
     * This service is called when questionnaires assigned for the Trigger shall be sent explicitly to the patient.
     * Therefore an {@link QuestionnaireAssignedEvent questionnaire assigned event} will be thrown by this service. Please
     * take a look to {@link #assignQuestionnaires(QuestionnaireTrigger)}.
     * 
     * @param trigger trigger for which the questionnaires shall be sent
     * @return assigned questionnaires
     */
    @RequiresNone
    @Nonnull
    Collection<QuestionnaireEncrypted> assignQuestionnaires(@Nonnull QuestionnaireTrigger trigger);

    
    /**
     *  Same as  assignQuestionnaires, but has a notification response as result
     * This service has a  fault tolerance
     * 
     * @param trigger trigger for which the questionnaires shall be sent
     * @return  a result holding the assigned questionnaire ids, the overall status and a list of status for all mails send
     */
    @Nonnull
    QuestionnaireResponse assignQuestionnairesWithNotification(@Nonnull QuestionnaireTrigger trigger);
    /**
     * Multiple appointments
     * 
     * @param triggers trigger for multiple appointments
     * @return List with new created questionnaires per object
     */
    @RequiresNone
    @Nonnull
    Map<String, List<QuestionnaireEncrypted>> assignQuestionnairesMultipleAppointments(
        @Nonnull Collection<QuestionnaireTrigger> triggers);

    /**
     * Find unassigned questionnaires for appointment IDs.
     *
     * @param appointmentIds appointment IDs
     * @return unassigned questionnaires
     */
    @AccessRestriction(rest = false)
    Collection<String> findUnassignedQuestionnairesForAppointmentIds(@Nonnull Collection<String> appointmentIds);

    /**
     * Multiple triggers
     * 
     * @param triggers List of all triggers
     * @return List with triggers of generated questionnaires
     */
    @RequiresNone
    @Nonnull
    Collection<QuestionnaireTrigger> assignQuestionnairesForTriggers(
        @Nonnull Collection<QuestionnaireTrigger> triggers);
    
    /**
     * Specialized for SmartSDK to have a instance which is not using BeanProxy
     * 
     * This service will be called, if the input questionnaires has no questionnaires assigned.
     *
     * @param trigger trigger for specialized for SmartSDK for which the questionnaires for this trigger are found and
     *                  assigned to
     */
    void assignQuestionnairesOnRequestAppointment(@Nonnull QuestionnaireTrigger trigger);


    /**
     * Assigns questionnaire triggers to a specific organization (institution).
     *
     * @param questionnaireTrigger questionnaire trigger
     * @param organizationId organization identifier
     * @return questionnaire assignment
     */
    @Nonnull
    QuestionnaireAssignment assignQuestionnaireTrigger(@Nonnull QuestionnaireTrigger questionnaireTrigger,
            @Nullable String organizationId);

    /**
     * Removes all (encrypted) questionnaires for the provided trigger.
     *
     * @param trigger questionnaires trigger
     */
    @NonXA
    void deleteQuestionnaires(@Nonnull QuestionnaireTrigger trigger);

    @NonXA
    void deleteQuestionnairesByPatient(@Nonnull Collection<String> patientIds);

    /**
     * Find mapping of appointment IDs by questionnaire IDs.
     *
     * @param questionnaireIds questionnaire IDs
     * @return map with appointment IDs being mapped to a questionnaire ID
     */
    @NonXA
    Map<String, String> findAppointmentIdsByQuestionnaireIds(Collection<String> questionnaireIds);

    /**
     * Helper service to generate master key for patient
     *
     * @param patientId patient identifier
     * @param password (not null) patient password
     * @return filled key container with the newly created master key
     */
    @Nonnull
    @NonXA
    KeyContainer fillKeyContainer(
            @Nonnull String patientId, @Nonnull String password);

    @Nonnull
    Collection<QuestionnaireEncrypted> getQuestionnairesById(
            @Nullable String patientId,
            @Nonnull Collection<String> ids, byte[] key);

    /**
     * Both the id collection and the result are declared non-null, so callers can iterate the
     * result without a null check.
     */
    @Nonnull
    @NonXA
    Collection<QuestionnaireTrigger> findQuestionnaireTriggerByObjectIds(@Nonnull Collection<String> objectIds);

    /**
     * service used for deletion of questionnaire
     * and checking for success call.
     *
     * @param triggers the triggers which will be deleted their questionnaires
     */
    @AccessRestriction(rest = false)
    void deleteQuestionnairesInternal(@Nonnull Collection<QuestionnaireTrigger> triggers);

    /**
     * Move all encryptedQuestionnaires from one description node tree
     * to another description node.
     * Used by reassignMedicalOrder and reassignTasks
     *
     * @param oldObjectId old description node id
     * @param newObjectId new description node id
     * @param oldType the trigger type to be modify
     * @param newKey key pair used for intermediate key encryption of all triggers with the new
     *               recipient master key as encrypted payload
     * @return list of the modified triggers
     */
    @Nullable
    @NonXA
    Collection<QuestionnaireTrigger> reassignObjectToTriggers(@Nonnull String oldObjectId,
            @Nonnull String newObjectId, @Nonnull QuestionnaireTriggerType oldType,
            @Nonnull byte[] newKey);

    /**
     * Move all encryptedQuestionnaires from one description node tree
     * to another description node.
     * Used by reassignMedicalOrder and reassignTasks
     *
     * @param objectIdMapping (not null): Map&lt;descriptionNodeId, MedOrderId&gt;,  old description node Id  and
     *                                      med order Id
     * @param oldType the trigger type to be modify
     * @param newKey key pair used for intermediate key encryption of all triggers with the new
     *               recipient master key as encrypted payload
     * @return list of the modified triggers
     */
    @NonXA
    Collection<QuestionnaireTrigger> reassignObjectsToTriggers(@Nonnull Map<String, String> objectIdMapping,
            @Nonnull QuestionnaireTriggerType oldType, @Nonnull byte[] newKey);

    /**
     * Deletes all questionnaires matching the given filter.
     *
     * @param filter filter
     */
    @NonXA
    void deleteQuestionnairesByFilter(@Nonnull QuestionnaireTriggerFilter filter);
}
