package com.jalmenex.life.questionnaire.mail;

import com.jalmenex.life.questionnaire.api.QuestionnaireAssignedEvent;

import java.util.Objects;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.enterprise.event.Observes;

/**
 * Stand-in for the platform's mail service, a server outside this module: it logs the mail to the patient and the
 * physician of the trigger and adds "participant: SENT" to the event.
 */
public class MailServiceStandIn {

    private static final Logger LOG = Logger.getLogger(MailServiceStandIn.class.getName());

    public void onAssigned(@Observes QuestionnaireAssignedEvent event) {
        Stream.of(event.getTrigger().getRecipientId(), event.getTrigger().getPhysicianId()).filter(Objects::nonNull)
                .forEach(participant -> {
                    LOG.info("Mail to " + participant + ": questionnaires " + event.getQuestionnaireIds());
                    event.getMailStatuses().add(participant + ": SENT");
                });
    }
}
