/*
 * Exercises the config and questionnaire services inside a fresh embedded EJB container per test,
 * with the test instance injected so its @EJB fields reach both beans. Each test drives one area
 * end to end: template filtering and deletion, condition matching, editor access and versions,
 * generation and assignment, groups and chained creation, encryption, and trigger moves and
 * deletes. Sent mails are counted by capturing messages from one logger, and a local AES-GCM open
 * mirrors the service's seal layout to check ciphertexts.
 */
package com.jalmenex.life.questionnaire.service;

import com.jalmenex.life.common.dto.*;
import com.jalmenex.life.questionnaire.api.*;
import com.jalmenex.life.questionnaire.dto.*;

import java.util.*;
import java.util.logging.Logger;

import javax.crypto.*;
import javax.crypto.spec.*;
import javax.ejb.EJB;
import javax.ejb.embeddable.EJBContainer;

import org.junit.*;

import static com.jalmenex.life.questionnaire.dto.QuestionnaireTriggerType.*;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;

public class QuestionnaireServicesTest {

    /**
     * Messages captured from the mail logger; its size is how the tests count sent mails.
     */
    private final List<String> mails = new ArrayList<>();
    private EJBContainer container;
    @EJB
    private QuestionnaireConfigService config;
    @EJB
    private QuestionnaireService service;

    @Before
    public void start() throws Exception {
        container = EJBContainer.createEJBContainer();
        container.getContext().bind("inject", this);
        Logger.getLogger("com.jalmenex.life.questionnaire.mail.MailServiceStandIn").setFilter(mail -> mails.add(mail.getMessage()));
    }

    /**
     * Closing the container discards the singleton state before the next test.
     */
    @After
    public void stop() {
        container.close();
    }

    /**
     * After importing, the unfiltered list is anamnesis and consent; country XX with institution
     * inst yields only the copy, custom feature false only anamnesis, and the name filter with a
     * one-item page the copy. A second document for the same template is rejected, deleting from
     * another institution keeps the document, and deleting from inst removes both.
     */
    @Test
    public void templatesAreFilteredByEachCriterionAndDeletedWithTheirDocuments() {
        config.importQuestionnaires();
        String copy = config.importQuestionnaireTemplates(List.of("consent"), "inst").get(0).getId();
        QuestionnaireTemplateFilter filter = new QuestionnaireTemplateFilter();
        assertEquals(List.of("anamnesis", "consent"), templateIds(filter));
        filter.setCountry("XX");
        filter.setInstitutionId("inst");
        assertEquals(List.of(copy), templateIds(filter));
        filter.setCountry("DE");
        filter.setHasCustomFeature(false);
        assertEquals(List.of("anamnesis"), templateIds(filter));
        filter.setHasCustomFeature(null);
        filter.setName("CONS");
        filter.setListPage(new ListPage());
        filter.getListPage().setPage(1);
        filter.getListPage().setSize(1);
        assertEquals(List.of(copy), templateIds(filter));
        QuestionnaireDocument document = new QuestionnaireDocument();
        document.setQuestionnaireTemplateId(copy);
        config.createQuestionnaireDocuments(List.of(document));
        assertThrows(IllegalArgumentException.class, () -> config.createQuestionnaireDocuments(List.of(document)));
        filter.setListPage(null);
        filter.setHasDocuments(true);
        assertEquals(List.of(copy), templateIds(filter));
        config.deleteTemplate(copy, "other");
        assertEquals(1, config.findQuestionnaireDocuments(null).size());
        config.deleteTemplate(copy, "inst");
        assertTrue(config.findQuestionnaireDocuments(null).isEmpty());
        assertThrows(IllegalArgumentException.class, () -> config.getTemplate(copy));
        assertThrows(IllegalArgumentException.class, () -> config.importQuestionnaireTemplate("[", null));
    }

    /**
     * Conditions: a without flags, b needing surgery true, c needing surgery false. Excluding
     * surgery true leaves a and c (2); combining the flag and not-flag filters covers all three;
     * another institution matches none.
     */
    @Test
    public void conditionsMatchSetAttributesFlagsAndNotFlags() {
        config.createQuestionnaireConditions(List.of(condition("a", null), condition("b", Map.of("surgery", true)),
                condition("c", Map.of("surgery", false))), "inst");
        assertEquals(1, config.getQuestionnaireConditionsByCriteria("a", "inst", "doc", null, null).size());
        QuestionnaireConditionFilter flags = new QuestionnaireConditionFilter();
        flags.setFlags(Map.of("surgery", true));
        QuestionnaireConditionFilter notFlags = new QuestionnaireConditionFilter();
        notFlags.setNotFlags(Map.of("surgery", true));
        assertEquals(2, config.findQuestionnaireConditionsByFilter(notFlags).size());
        assertEquals(3, config.findQuestionnaireConditionsByFilters(List.of(flags, notFlags)).size());
        notFlags.setInstitutionId("other");
        assertTrue(config.findQuestionnaireConditionsByFilter(notFlags).isEmpty());
    }

    /**
     * A fresh user has no editor access data, and the editor URL ends with that user's name and
     * the template id. Ids 4.7.10 and 4.7.11 return the same stored version id, while 4.70.1 is
     * rejected on update, as is an empty page.
     */
    @Test
    public void editorAccessAndVersionsBelongToTheCaller() {
        assertFalse(config.hasQuestionnaireEditorAccessData(config.findQuestionnaireEditorAccessData("guest").getId()));
        String url = config.getQuestionnaireEditorUrl("t1", null);
        QuestionnaireEditorAccessData saved = config.findQuestionnaireEditorAccessData("guest");
        assertTrue(url.endsWith("?username=" + saved.getUsername() + "&templateId=t1"));
        String id = config.createQuestionnaireVersion(version("questionnaire/admin/4.7.10/report")).getId();
        assertEquals(id, config.createQuestionnaireVersion(version("questionnaire/admin/4.7.11/report")).getId());
        assertThrows(IllegalArgumentException.class, () -> config.updateQuestionnaireVersion(version("q/admin/4.70.1/r")));
        assertThrows(IllegalArgumentException.class, () -> config.findQuestionnaireVersions(null, new ListPage()));
        config.deleteQuestionnaireVersion(id);
        assertTrue(config.findQuestionnaireVersions(null, null).isEmpty());
    }

    /**
     * Consent is deactivated, so only anamnesis is generated for a1. The first assignment reports
     * patient and physician mail statuses; assigning again reuses the existing questionnaire; in
     * the multi-appointment call a1 yields nothing new while a2 gets an assigned one; switching to
     * EXPLICIT fails the REQUESTED check, reported as FAILED.
     */
    @Test
    public void assignmentGeneratesFromActiveMatchingTemplatesOnlyWhereMissing() {
        config.importQuestionnaires();
        config.setActivationStateOfQuestionnaireTemplate("consent", false);
        QuestionnaireCondition anamnesis = condition("anamnesis", null);
        anamnesis.setPhysicianId("doc");
        config.createQuestionnaireConditions(List.of(anamnesis, condition("consent", null)), "inst");
        QuestionnaireTrigger trigger = trigger("a1", REQUESTED);
        trigger.setPhysicianId("doc");
        QuestionnaireResponse response = service.assignQuestionnairesWithNotification(trigger);
        assertEquals(List.of("patient: SENT", "doc: SENT"), response.getMailStatuses());
        QuestionnaireEncrypted assigned = service.assignQuestionnaires(trigger).iterator().next();
        assertEquals("anamnesis", assigned.getTemplateId());
        var created = service.assignQuestionnairesMultipleAppointments(List.of(trigger, trigger("a2", EXPLICIT)));
        assertTrue(created.get("a1").isEmpty());
        assertTrue(created.get("a2").get(0).isAssigned());
        trigger.setType(EXPLICIT);
        assertEquals("FAILED", service.assignQuestionnairesWithNotification(trigger).getStatus());
    }

    /**
     * Chained creation under a1 stays unassigned and sends no mail. A group over a1 and a2 is then
     * created, and a questionnaire aimed at the group id fans out to both: two stored copies and,
     * being EXPLICIT, one event and one mail per appointment.
     */
    @Test
    public void groupsFanOutAndChainedQuestionnairesSendNoMail() {
        String chained = service.createChainedAppointmentsQuestionnaires(Map.of("a1", List.of(questionnaire("x"))), EXPLICIT)
                .iterator().next().getId();
        assertEquals(List.of(chained), service.findUnassignedQuestionnairesForAppointmentIds(List.of("a1", "a2")));
        assertTrue(mails.isEmpty());
        ExtendedQuestionnaireTrigger group = new ExtendedQuestionnaireTrigger();
        group.setObjectIds(List.of("a1", "a2"));
        group.setQuestionnaires(List.of(questionnaire("x")));
        QuestionnaireEncrypted questionnaire = questionnaire("y");
        questionnaire.getTrigger().setObjectId(service.createQuestionnaireGroups(List.of(group)).iterator().next().getObjectId());
        assertEquals(2, service.createQuestionnaires(List.of(questionnaire), EXPLICIT, "p").size());
        assertEquals(2, mails.size());
    }

    /**
     * Re-derives the password key with the returned salt to unseal the master key. The empty
     * questionnaire is deleted by the update and the other becomes submitted and hidden, so the
     * visible list is empty while the submitted read returns it sealed under the master key,
     * decoding back to x.
     */
    @Test
    public void filledQuestionnairesAreReadEncryptedUnderThePatientsKey() throws Exception {
        KeyContainer keys = service.fillKeyContainer("patient", "secret");
        byte[] passwordKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec("secret".toCharArray(), keys.getSalt(), 65536, 256)).getEncoded();
        assertArrayEquals(keys.getMasterKey(), open(passwordKey, keys.getEncryptedKey()));
        var created = new ArrayList<>(service.createQuestionnaires(
                List.of(questionnaire(""), questionnaire("x")), REQUESTED, "patient"));
        created.get(1).setSubmitted(true);
        created.get(1).setHidden(true);
        service.updateQuestionnaires(created, null);
        assertTrue(service.getQuestionnaires("patient", null, null, null).isEmpty());
        QuestionnaireEncrypted read = service.getSubmittedQuestionnaires("patient", keys.getMasterKey(), null).iterator().next();
        assertEquals("x", new String(open(keys.getMasterKey(), Base64.getDecoder().decode(read.getContent()))));
    }

    /**
     * Moves the questionnaire stored under appt to order with a one-byte key, then sets its
     * institution. A recipient filter with type EXPLICIT leaves the REQUESTED entry in place;
     * clearing the type removes it.
     */
    @Test
    public void triggersAreMovedAssignedAndDeleted() {
        String id = service.createQuestionnaires(List.of(questionnaire("x")), REQUESTED, "p1").iterator().next().getId();
        QuestionnaireTrigger moved = service.reassignObjectsToTriggers(Map.of("appt", "order"), REQUESTED, new byte[1])
                .iterator().next();
        assertNotNull(moved.getKey());
        assertEquals(Map.of(id, "order"), service.findAppointmentIdsByQuestionnaireIds(List.of(id)));
        service.assignQuestionnaireTrigger(moved, "org");
        assertEquals("org", service.findQuestionnaireTriggerByObjectIds(List.of("order")).iterator().next().getInstitutionId());
        QuestionnaireTriggerFilter filter = new QuestionnaireTriggerFilter();
        filter.setRecipientIds(List.of("p1"));
        filter.setType(EXPLICIT);
        service.deleteQuestionnairesByFilter(filter);
        assertEquals(1, service.getQuestionnaires(null, null, null, null).size());
        filter.setType(null);
        service.deleteQuestionnairesByFilter(filter);
        assertTrue(service.getQuestionnaires(null, null, null, null).isEmpty());
    }

    private List<String> templateIds(QuestionnaireTemplateFilter filter) {
        return config.getTemplatesByFilter(filter).stream().map(QuestionnaireTemplate::getId).collect(toList());
    }

    private static QuestionnaireCondition condition(String templateId, Map<String, Boolean> flags) {
        QuestionnaireCondition condition = new QuestionnaireCondition();
        condition.setTemplateId(templateId);
        condition.setFlags(flags);
        return condition;
    }

    private static QuestionnaireVersion version(String id) {
        QuestionnaireVersion version = new QuestionnaireVersion();
        version.setId(id);
        version.setVersion(4.7);
        return version;
    }

    private static QuestionnaireTrigger trigger(String objectId, QuestionnaireTriggerType type) {
        QuestionnaireTrigger trigger = new QuestionnaireTrigger();
        trigger.setObjectId(objectId);
        trigger.setType(type);
        trigger.setRecipientId("patient");
        return trigger;
    }

    private static QuestionnaireEncrypted questionnaire(String content) {
        QuestionnaireEncrypted questionnaire = new QuestionnaireEncrypted();
        questionnaire.setContent(content);
        // Every helper questionnaire targets object id appt with no type, so creation calls supply
        // the type.
        questionnaire.setTrigger(trigger("appt", null));
        return questionnaire;
    }

    /**
     * Inverse of the service's seal: the first 12 bytes are the GCM nonce, the rest is ciphertext
     * followed by the 128-bit tag.
     */
    private static byte[] open(byte[] key, byte[] sealed) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
        return cipher.doFinal(sealed, 12, sealed.length - 12);
    }
}
