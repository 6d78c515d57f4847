/*
 * Keeps questionnaires in memory in a container singleton and serves the questionnaire service
 * from two maps: stored entries by id, and group ids mapped to their member object ids. Creation
 * paths go through create and save, which stamp each trigger with an object id and type and store
 * a copy under a fresh id. Assignment paths run generate, which builds questionnaires from active
 * templates matched through the config service only when none exist for a trigger, then assign,
 * which flags them and fires an assignment event. Reads filter by recipient, trigger and a rule,
 * and seal plain content with AES-GCM when a key is given.
 */
package com.jalmenex.life.questionnaire.service;

import com.jalmenex.life.common.dto.AttachmentFileEncrypted;
import com.jalmenex.life.common.dto.KeyContainer;
import com.jalmenex.life.common.dto.ListPage;
import com.jalmenex.life.questionnaire.api.QuestionnaireAssignedEvent;
import com.jalmenex.life.questionnaire.api.QuestionnaireConditionFilter;
import com.jalmenex.life.questionnaire.api.QuestionnaireConfigService;
import com.jalmenex.life.questionnaire.api.QuestionnaireService;
import com.jalmenex.life.questionnaire.dto.ExtendedQuestionnaireTrigger;
import com.jalmenex.life.questionnaire.dto.QuestionnaireAssignment;
import com.jalmenex.life.questionnaire.dto.QuestionnaireCondition;
import com.jalmenex.life.questionnaire.dto.QuestionnaireEncrypted;
import com.jalmenex.life.questionnaire.dto.QuestionnaireResponse;
import com.jalmenex.life.questionnaire.dto.QuestionnaireTemplate;
import com.jalmenex.life.questionnaire.dto.QuestionnaireTrigger;
import com.jalmenex.life.questionnaire.dto.QuestionnaireTriggerFilter;
import com.jalmenex.life.questionnaire.dto.QuestionnaireTriggerType;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.enterprise.event.Event;
import javax.inject.Inject;

import static com.jalmenex.life.questionnaire.service.QuestionnaireConfigServiceBean.copy;
import static com.jalmenex.life.questionnaire.service.QuestionnaireConfigServiceBean.in;
import static com.jalmenex.life.questionnaire.service.QuestionnaireConfigServiceBean.matches;
import static com.jalmenex.life.questionnaire.service.QuestionnaireConfigServiceBean.newId;
import static com.jalmenex.life.questionnaire.service.QuestionnaireConfigServiceBean.select;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toMap;

@Singleton
public class QuestionnaireServiceBean implements QuestionnaireService {

    /**
     * Shared by key creation and seal for salts, master keys and nonces.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Every questionnaire by id, in insertion order; the container-managed singleton's default
     * write lock serializes calls over these plain maps.
     */
    private final Map<String, QuestionnaireEncrypted> stored = new LinkedHashMap<>();
    /**
     * Group object id to member object ids; filled by createQuestionnaireGroups, read by
     * createQuestionnaires, never removed.
     */
    private final Map<String, Collection<String>> groups = new LinkedHashMap<>();

    @EJB
    private QuestionnaireConfigService configService;

    @Inject
    private Event<QuestionnaireAssignedEvent> assignedEvent;

    /**
     * Non-hidden entries for the patient and triggers, paged by listPage; a non-null key seals
     * plain content as read does.
     */
    @Override
    public Collection<QuestionnaireEncrypted> getQuestionnaires(String patientId, byte[] key,
            Collection<QuestionnaireTrigger> triggers, ListPage listPage) {
        return read(patientId, key, triggers, questionnaire -> !questionnaire.isHidden(), listPage);
    }

    /**
     * Submitted entries only, never paged.
     */
    @Override
    public Collection<QuestionnaireEncrypted> getSubmittedQuestionnaires(String patientId, byte[] key,
            Collection<QuestionnaireTrigger> triggers) {
        return read(patientId, key, triggers, QuestionnaireEncrypted::isSubmitted, null);
    }

    /**
     * Counts the full submitted list, so a non-null key still triggers the sealing step in read.
     */
    @Override
    public long getSubmittedQuestionnaireCount(String patientId, byte[] key, Collection<QuestionnaireTrigger> triggers) {
        return getSubmittedQuestionnaires(patientId, key, triggers).size();
    }

    /**
     * Each trigger gets the recipient, and its object id expands through groups: with g mapped to
     * [a1, a2], one questionnaire aimed at g is stored twice, once per appointment. Only EXPLICIT
     * creation fires events, one per object id.
     */
    @Override
    public Collection<QuestionnaireEncrypted> createQuestionnaires(Collection<QuestionnaireEncrypted> questionnaires,
            QuestionnaireTriggerType triggerType, String recipientId) {
        Map<String, Collection<QuestionnaireEncrypted>> byObjectId = new LinkedHashMap<>();
        for (QuestionnaireEncrypted questionnaire : questionnaires) {
            questionnaire.getTrigger().setRecipientId(recipientId);
            String objectId = questionnaire.getTrigger().getObjectId();
            // List.of(objectId) is built even when the key is found, so a null object id throws
            // NullPointerException.
            groups.getOrDefault(objectId, List.of(objectId))
                    .forEach(id -> byObjectId.computeIfAbsent(id, key -> new ArrayList<>()).add(questionnaire));
        }
        return create(byObjectId, triggerType, triggerType == QuestionnaireTriggerType.EXPLICIT);
    }

    /**
     * No group expansion and never an event, whatever the type.
     */
    @Override
    public Collection<QuestionnaireEncrypted> createChainedAppointmentsQuestionnaires(
            Map<String, Collection<QuestionnaireEncrypted>> questionnairesByAppointmentId,
            QuestionnaireTriggerType triggerType) {
        return create(questionnairesByAppointmentId, triggerType, false);
    }

    /**
     * Fires one event per appointment id with questionnaires when the type is EXPLICIT.
     */
    @Override
    public Collection<QuestionnaireEncrypted> createAppointmentsQuestionnaires(
            Map<String, Collection<QuestionnaireEncrypted>> questionnairesByAppointmentId,
            QuestionnaireTriggerType triggerType) {
        return create(questionnairesByAppointmentId, triggerType, triggerType == QuestionnaireTriggerType.EXPLICIT);
    }

    /**
     * Gives each group an id if missing, stores its questionnaires once per member id without
     * events under a plain copy of the group as trigger, replaces the group's list with the stored
     * copies, then registers the membership so createQuestionnaires can fan out by group id.
     */
    @Override
    public Collection<ExtendedQuestionnaireTrigger> createQuestionnaireGroups(
            Collection<ExtendedQuestionnaireTrigger> triggers) {
        for (ExtendedQuestionnaireTrigger group : triggers) {
            if (group.getObjectId() == null) {
                group.setObjectId(newId());
            }
            QuestionnaireTrigger trigger = copy(group, QuestionnaireTrigger.class);
            group.getQuestionnaires().forEach(questionnaire -> questionnaire.setTrigger(trigger));
            // toMap throws IllegalStateException on a repeated member id, and its HashMap does not
            // keep the objectIds order.
            group.setQuestionnaires(create(group.getObjectIds().stream().collect(toMap(objectId -> objectId,
                    objectId -> group.getQuestionnaires())), group.getType(), false));
            groups.put(group.getObjectId(), group.getObjectIds());
        }
        return triggers;
    }

    /**
     * Null or empty content deletes the entry; otherwise only content, submitted and hidden are
     * copied to the stored instance, which must exist. Deleted entries are left out of the result.
     */
    @Override
    public Collection<QuestionnaireEncrypted> updateQuestionnaires(Collection<QuestionnaireEncrypted> questionnaires,
            List<AttachmentFileEncrypted> attachments) {
        List<QuestionnaireEncrypted> updated = new ArrayList<>();
        for (QuestionnaireEncrypted questionnaire : questionnaires) {
            if (questionnaire.getContent() == null || questionnaire.getContent().isEmpty()) {
                stored.remove(questionnaire.getId());
            } else {
                QuestionnaireEncrypted target = stored.get(questionnaire.getId());
                target.setContent(questionnaire.getContent());
                target.setSubmitted(questionnaire.isSubmitted());
                target.setHidden(questionnaire.isHidden());
                updated.add(target);
            }
        }
        // Runs after the loop, so an attachment for an entry deleted above finds null and fails.
        if (attachments != null) {
            attachments.forEach(attachment -> stored.get(attachment.getQuestionnaireId()).getAttachments().add(attachment));
        }
        return updated;
    }

    /**
     * The type check runs before generate stores anything; the assigned ids are read back with a
     * null key, so content stays plain.
     */
    @Override
    public Collection<QuestionnaireEncrypted> assignQuestionnaires(QuestionnaireTrigger trigger) {
        generate(requested(trigger));
        return getQuestionnairesById(null, assign(trigger).getQuestionnaireIds(), null);
    }

    /**
     * Any RuntimeException, the type check included, becomes FAILED, and questionnaires generated
     * before a failure stay stored. CDI delivers the event synchronously, so whatever observers
     * record on it is present when its ids and statuses are copied.
     */
    @Override
    public QuestionnaireResponse assignQuestionnairesWithNotification(QuestionnaireTrigger trigger) {
        QuestionnaireResponse response = new QuestionnaireResponse();
        try {
            generate(requested(trigger));
            QuestionnaireAssignedEvent event = assign(trigger);
            response.setQuestionnaireIds(event.getQuestionnaireIds());
            response.setMailStatuses(event.getMailStatuses());
            response.setStatus("OK");
        } catch (RuntimeException e) {
            response.setStatus("FAILED");
        }
        return response;
    }

    /**
     * No type check. Each value holds only newly generated entries, so an object id that already
     * had questionnaires maps to an empty list though it is still assigned and an event still
     * fires; a repeated object id overwrites the earlier value.
     */
    @Override
    public Map<String, List<QuestionnaireEncrypted>> assignQuestionnairesMultipleAppointments(
            Collection<QuestionnaireTrigger> triggers) {
        Map<String, List<QuestionnaireEncrypted>> created = new LinkedHashMap<>();
        triggers.forEach(trigger -> {
            created.put(trigger.getObjectId(), generate(trigger));
            assign(trigger);
        });
        return created;
    }

    /**
     * Assigned entries are excluded; ids come in insertion order.
     */
    @Override
    public Collection<String> findUnassignedQuestionnairesForAppointmentIds(Collection<String> appointmentIds) {
        return stored.values().stream().filter(questionnaire -> !questionnaire.isAssigned()
                && appointmentIds.contains(questionnaire.getTrigger().getObjectId()))
                .map(QuestionnaireEncrypted::getId).collect(toList());
    }

    /**
     * Keeps triggers that produced new questionnaires; those whose questionnaires already existed
     * are still assigned but left out.
     */
    @Override
    public Collection<QuestionnaireTrigger> assignQuestionnairesForTriggers(Collection<QuestionnaireTrigger> triggers) {
        return triggers.stream().filter(trigger ->
                !assignQuestionnairesMultipleAppointments(List.of(trigger)).get(trigger.getObjectId()).isEmpty())
                .collect(toList());
    }

    @Override
    public void assignQuestionnairesOnRequestAppointment(QuestionnaireTrigger trigger) {
        generate(trigger);
        assign(trigger);
    }

    /**
     * Updates every stored entry whose trigger equals the given one; the assignment only echoes
     * the arguments.
     */
    @Override
    public QuestionnaireAssignment assignQuestionnaireTrigger(QuestionnaireTrigger questionnaireTrigger,
            String organizationId) {
        of(questionnaireTrigger).forEach(questionnaire -> questionnaire.getTrigger().setInstitutionId(organizationId));
        QuestionnaireAssignment assignment = new QuestionnaireAssignment();
        assignment.setTrigger(questionnaireTrigger);
        assignment.setOrganizationId(organizationId);
        return assignment;
    }

    @Override
    public void deleteQuestionnaires(QuestionnaireTrigger trigger) {
        deleteQuestionnairesInternal(List.of(trigger));
    }

    @Override
    public void deleteQuestionnairesByPatient(Collection<String> patientIds) {
        stored.values().removeIf(questionnaire -> patientIds.contains(questionnaire.getTrigger().getRecipientId()));
    }

    /**
     * toMap throws NullPointerException if a matched trigger has no object id.
     */
    @Override
    public Map<String, String> findAppointmentIdsByQuestionnaireIds(Collection<String> questionnaireIds) {
        return getQuestionnairesById(null, questionnaireIds, null).stream()
                .collect(toMap(QuestionnaireEncrypted::getId, questionnaire -> questionnaire.getTrigger().getObjectId()));
    }

    /**
     * 16-byte salt and 32-byte master key; the password key is PBKDF2-HMAC-SHA256 with 65536
     * iterations and 256 bits, and seals the master key into 12 + 32 + 16 = 60 bytes. Unsealing
     * needs the same salt and parameters.
     */
    @Override
    public KeyContainer fillKeyContainer(String patientId, String password) {
        KeyContainer container = new KeyContainer();
        container.setPatientId(patientId);
        container.setSalt(random(16));
        container.setMasterKey(random(32));
        try {
            byte[] passwordKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), container.getSalt(), 65536, 256)).getEncoded();
            container.setEncryptedKey(seal(passwordKey, container.getMasterKey()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return container;
    }

    /**
     * No trigger restriction; ids are matched with contains.
     */
    @Override
    public Collection<QuestionnaireEncrypted> getQuestionnairesById(String patientId, Collection<String> ids, byte[] key) {
        return read(patientId, key, null, questionnaire -> ids.contains(questionnaire.getId()), null);
    }

    /**
     * distinct uses trigger equality, so a trigger shared by several questionnaires appears once.
     */
    @Override
    public Collection<QuestionnaireTrigger> findQuestionnaireTriggerByObjectIds(Collection<String> objectIds) {
        return stored.values().stream().map(QuestionnaireEncrypted::getTrigger)
                .filter(trigger -> objectIds.contains(trigger.getObjectId())).distinct().collect(toList());
    }

    @Override
    public void deleteQuestionnairesInternal(Collection<QuestionnaireTrigger> triggers) {
        stored.values().removeIf(questionnaire -> triggers.contains(questionnaire.getTrigger()));
    }

    /**
     * Changes object id and key in place on every stored trigger with the old id and exactly the
     * old type (enum ==, so null matches only null); triggers that become equal are returned once.
     * A null oldObjectId throws NullPointerException.
     */
    @Override
    public Collection<QuestionnaireTrigger> reassignObjectToTriggers(String oldObjectId, String newObjectId,
            QuestionnaireTriggerType oldType, byte[] newKey) {
        List<QuestionnaireTrigger> moved = stored.values().stream().map(QuestionnaireEncrypted::getTrigger)
                .filter(trigger -> oldObjectId.equals(trigger.getObjectId()) && oldType == trigger.getType()).collect(toList());
        moved.forEach(trigger -> {
            trigger.setObjectId(newObjectId);
            trigger.setKey(newKey);
        });
        return moved.stream().distinct().collect(toList());
    }

    /**
     * Entries are applied one after another on live triggers, so a new id that is also another
     * entry's old id may be moved again, depending on iteration order; results are not
     * de-duplicated across entries.
     */
    @Override
    public Collection<QuestionnaireTrigger> reassignObjectsToTriggers(Map<String, String> objectIdMapping,
            QuestionnaireTriggerType oldType, byte[] newKey) {
        return objectIdMapping.entrySet().stream().flatMap(mapping ->
                reassignObjectToTriggers(mapping.getKey(), mapping.getValue(), oldType, newKey).stream()).collect(toList());
    }

    /**
     * Removed only when the object id, type and recipient checks all pass.
     */
    @Override
    public void deleteQuestionnairesByFilter(QuestionnaireTriggerFilter filter) {
        stored.values().removeIf(questionnaire -> in(filter.getObjectIds(), questionnaire.getTrigger().getObjectId())
                && matches(filter.getType(), questionnaire.getTrigger().getType())
                && in(filter.getRecipientIds(), questionnaire.getTrigger().getRecipientId()));
    }

    /**
     * Stamps each object id and the type onto every input's trigger, then saves a copy. With
     * notify, each non-empty batch fires one event carrying the first copy's trigger and the
     * batch's ids.
     */
    private List<QuestionnaireEncrypted> create(Map<String, Collection<QuestionnaireEncrypted>> questionnairesByObjectId,
            QuestionnaireTriggerType triggerType, boolean notify) {
        List<QuestionnaireEncrypted> created = new ArrayList<>();
        questionnairesByObjectId.forEach((objectId, questionnaires) -> {
            List<QuestionnaireEncrypted> saved = questionnaires.stream().map(questionnaire -> {
                questionnaire.getTrigger().setObjectId(objectId);
                questionnaire.getTrigger().setType(triggerType);
                return save(questionnaire);
            }).collect(toList());
            if (notify && !saved.isEmpty()) {
                fire(saved.get(0).getTrigger(), saved);
            }
            created.addAll(saved);
        });
        return created;
    }

    /**
     * The copy, under a fresh id, is what is stored and returned, so callers mutate stored state
     * through it.
     */
    private QuestionnaireEncrypted save(QuestionnaireEncrypted questionnaire) {
        QuestionnaireEncrypted copy = copy(questionnaire, QuestionnaireEncrypted.class);
        copy.setId(newId());
        stored.put(copy.getId(), copy);
        return copy;
    }

    /**
     * Any stored entry with an equal trigger means nothing is generated; this keeps repeated
     * assignment from duplicating questionnaires.
     */
    private List<QuestionnaireEncrypted> generate(QuestionnaireTrigger trigger) {
        if (!of(trigger).isEmpty()) {
            return List.of();
        }
        QuestionnaireConditionFilter filter = new QuestionnaireConditionFilter();
        filter.setInstitutionId(trigger.getInstitutionId());
        filter.setPhysicianId(trigger.getPhysicianId());
        filter.setAppointmentTypeId(trigger.getAppointmentTypeId());
        filter.setFlags(trigger.getFlags());
        // distinct gives one questionnaire per template even when several conditions name it.
        List<String> templateIds = configService.findQuestionnaireConditionsByFilter(filter).stream()
                .map(QuestionnaireCondition::getTemplateId).distinct().collect(toList());
        // Inactive templates are skipped; each questionnaire gets plain template content and the
        // caller's trigger object.
        return configService.getTemplates(templateIds).stream().filter(QuestionnaireTemplate::isActive).map(template -> {
            QuestionnaireEncrypted questionnaire = new QuestionnaireEncrypted();
            questionnaire.setTemplateId(template.getId());
            questionnaire.setContent(template.getContent());
            questionnaire.setTrigger(trigger);
            return save(questionnaire);
        }).collect(toList());
    }

    /**
     * An event fires even when no entry matches.
     */
    private QuestionnaireAssignedEvent assign(QuestionnaireTrigger trigger) {
        List<QuestionnaireEncrypted> questionnaires = of(trigger);
        questionnaires.forEach(questionnaire -> questionnaire.setAssigned(true));
        return fire(trigger, questionnaires);
    }

    private QuestionnaireAssignedEvent fire(QuestionnaireTrigger trigger, List<QuestionnaireEncrypted> questionnaires) {
        QuestionnaireAssignedEvent event = new QuestionnaireAssignedEvent(trigger,
                questionnaires.stream().map(QuestionnaireEncrypted::getId).collect(toList()));
        assignedEvent.fire(event);
        return event;
    }

    /**
     * Returns the trigger unchanged so calls can nest.
     */
    private static QuestionnaireTrigger requested(QuestionnaireTrigger trigger) {
        if (trigger.getType() != QuestionnaireTriggerType.REQUESTED) {
            throw new IllegalArgumentException("questionnaire.trigger.type.not.requested");
        }
        return trigger;
    }

    private List<QuestionnaireEncrypted> of(QuestionnaireTrigger trigger) {
        return select(stored.values(), questionnaire -> trigger.equals(questionnaire.getTrigger()), null);
    }

    /**
     * With a key, entries not yet flagged encrypted get their UTF-8 content sealed and
     * Base64-encoded, then flagged so a later read does not seal them twice; null content fails
     * here.
     */
    private List<QuestionnaireEncrypted> read(String patientId, byte[] key, Collection<QuestionnaireTrigger> triggers,
            Predicate<QuestionnaireEncrypted> rule, ListPage listPage) {
        List<QuestionnaireEncrypted> found = select(stored.values(), questionnaire ->
                matches(patientId, questionnaire.getTrigger().getRecipientId())
                        && in(triggers, questionnaire.getTrigger()) && rule.test(questionnaire), listPage);
        if (key != null) {
            found.stream().filter(questionnaire -> !questionnaire.isEncrypted()).forEach(questionnaire -> {
                questionnaire.setContent(Base64.getEncoder().encodeToString(
                        seal(key, questionnaire.getContent().getBytes(StandardCharsets.UTF_8))));
                questionnaire.setEncrypted(true);
            });
        }
        return found;
    }

    /**
     * Fresh 12-byte nonce and 128-bit tag; output is nonce then ciphertext and tag, written by
     * doFinal just past the nonce in a buffer sized by Arrays.copyOf. Keys other than 16, 24 or 32
     * bytes fail in init and surface as IllegalStateException.
     */
    private static byte[] seal(byte[] key, byte[] data) {
        byte[] iv = random(12);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = Arrays.copyOf(iv, iv.length + cipher.getOutputSize(data.length));
            cipher.doFinal(data, 0, data.length, sealed, iv.length);
            return sealed;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
