package com.jalmenex.life.questionnaire.dto;

import com.jalmenex.life.common.dto.AttachmentFileEncrypted;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionnaireEncrypted implements Serializable {

    private String id;
    private String templateId;
    private QuestionnaireTrigger trigger;
    private String content;
    private boolean encrypted;
    private boolean assigned;
    private boolean submitted;
    private boolean hidden;
    private List<AttachmentFileEncrypted> attachments = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public QuestionnaireTrigger getTrigger() {
        return trigger;
    }

    public void setTrigger(QuestionnaireTrigger trigger) {
        this.trigger = trigger;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isAssigned() {
        return assigned;
    }

    public void setAssigned(boolean assigned) {
        this.assigned = assigned;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public List<AttachmentFileEncrypted> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachmentFileEncrypted> attachments) {
        this.attachments = attachments;
    }
}
