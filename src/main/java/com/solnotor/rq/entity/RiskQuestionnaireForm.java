/*
 * JPA entity for a tenant's questionnaire form: tenantId groups forms per tenant, questionnaireId
 * is the string callers look it up by, and the strategy is held as a many-to-one link in the
 * form's own row.
 */
package com.solnotor.rq.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A tenant's risk questionnaire form, scored by a risk tolerance scoring strategy.
 */
@Entity
public class RiskQuestionnaireForm {
	
	@Id
	@GeneratedValue
	private int id;
	
	private String tenantId;
	
	/**
	 * RQDao finds a form by this value alone, without the tenant id.
	 */
	private String questionnaireId;
	
	private String name;
	
	/**
	 * May be null; the DAO tests clear it by passing null or "0" as the strategy id.
	 */
	@ManyToOne
	private RiskToleranceScoringStrategy riskToleranceScoringStrategy;

	public int getId() {
		return id;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getQuestionnaireId() {
		return questionnaireId;
	}

	public void setQuestionnaireId(String questionnaireId) {
		this.questionnaireId = questionnaireId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public RiskToleranceScoringStrategy getRiskToleranceScoringStrategy() {
		return riskToleranceScoringStrategy;
	}

	public void setRiskToleranceScoringStrategy(RiskToleranceScoringStrategy riskToleranceScoringStrategy) {
		this.riskToleranceScoringStrategy = riskToleranceScoringStrategy;
	}
}
