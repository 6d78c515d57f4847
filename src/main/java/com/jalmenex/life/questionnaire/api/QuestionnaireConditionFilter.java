/*
 * Carries the criteria for finding questionnaire conditions through
 * QuestionnaireConfigService.findQuestionnaireConditionsByFilter, or is one entry in the
 * collection given to findQuestionnaireConditionsByFilters, where a condition needs to match only
 * one filter. Its fields are plain properties with no validation. It is Serializable so it can
 * pass through the @Remote service interface.
 */
package com.jalmenex.life.questionnaire.api;

import com.jalmenex.life.common.dto.ListPage;

import java.io.Serializable;
import java.util.Map;

/**
 * A questionnaire condition filter.
 */
public class QuestionnaireConditionFilter implements Serializable {

    /**
     * Fixed serialization id. Client and server must agree on it for a filter sent through the
     * remote interface to deserialize.
     */
    private static final long serialVersionUID = 8760109404614369727L;

    private String institutionId;
    private String templateId;
    private String physicianId;
    private String appointmentTypeId;
    private String appointmentTypeName;
    /**
     * Held by reference: getFlags returns the same map the caller set, so later changes to that
     * map show up in this filter.
     */
    private Map<String, Boolean> flags;
    private Map<String, Boolean> notFlags;
    private ListPage listPage;

    public ListPage getListPage() {
        return listPage;
    }

    public void setListPage(ListPage listPage) {
        this.listPage = listPage;
    }

    public Map<String, Boolean> getNotFlags() {
        return notFlags;
    }

    public void setNotFlags(Map<String, Boolean> notFlags) {
        this.notFlags = notFlags;
    }

    public String getInstitutionId() {
        return institutionId;
    }

    public void setInstitutionId(String institutionId) {
        this.institutionId = institutionId;
    }

    public String getAppointmentTypeName() {
        return appointmentTypeName;
    }

    public void setAppointmentTypeName(String appointmentTypeName) {
        this.appointmentTypeName = appointmentTypeName;
    }

    public String getAppointmentTypeId() {
        return appointmentTypeId;
    }

    public void setAppointmentTypeId(String appointmentTypeId) {
        this.appointmentTypeId = appointmentTypeId;
    }

    public String getPhysicianId() {
        return physicianId;
    }

    public void setPhysicianId(String physicianId) {
        this.physicianId = physicianId;
    }

    public Map<String, Boolean> getFlags() {
        return flags;
    }

    public void setFlags(Map<String, Boolean> flags) {
        this.flags = flags;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

}
