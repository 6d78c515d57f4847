package com.jalmenex.life.questionnaire.dto;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

public class QuestionnaireTrigger implements Serializable {

    private String objectId;
    private QuestionnaireTriggerType type;
    private String recipientId;
    private String institutionId;
    private String physicianId;
    private String appointmentTypeId;
    private Map<String, Boolean> flags;
    private byte[] key;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public QuestionnaireTriggerType getType() {
        return type;
    }

    public void setType(QuestionnaireTriggerType type) {
        this.type = type;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getInstitutionId() {
        return institutionId;
    }

    public void setInstitutionId(String institutionId) {
        this.institutionId = institutionId;
    }

    public String getPhysicianId() {
        return physicianId;
    }

    public void setPhysicianId(String physicianId) {
        this.physicianId = physicianId;
    }

    public String getAppointmentTypeId() {
        return appointmentTypeId;
    }

    public void setAppointmentTypeId(String appointmentTypeId) {
        this.appointmentTypeId = appointmentTypeId;
    }

    public Map<String, Boolean> getFlags() {
        return flags;
    }

    public void setFlags(Map<String, Boolean> flags) {
        this.flags = flags;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof QuestionnaireTrigger && Objects.equals(objectId, ((QuestionnaireTrigger) other).objectId)
                && type == ((QuestionnaireTrigger) other).type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(objectId, type);
    }
}
