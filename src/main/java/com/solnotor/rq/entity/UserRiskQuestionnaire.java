package com.solnotor.rq.entity;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

/**
 * A user's filled-in risk questionnaire form, known by the tenant's external id reference. The
 * caller adds each new selection to the user selections as well as saving it.
 */
@Entity
public class UserRiskQuestionnaire {
	
	@Id
	@GeneratedValue
	private int id;
	
	private String externalIdReference;
	
	@ManyToOne
	private RiskQuestionnaireForm riskQuestionForm;
	
	@OneToMany(mappedBy = "userRiskQuestionnaire")
	private Set<UserSelection> userSelections = new HashSet<UserSelection>();

	public int getId() {
		return id;
	}

	public String getExternalIdReference() {
		return externalIdReference;
	}

	public void setExternalIdReference(String externalIdReference) {
		this.externalIdReference = externalIdReference;
	}

	public RiskQuestionnaireForm getRiskQuestionForm() {
		return riskQuestionForm;
	}

	public void setRiskQuestionForm(RiskQuestionnaireForm riskQuestionForm) {
		this.riskQuestionForm = riskQuestionForm;
	}

	public Set<UserSelection> getUserSelections() {
		return userSelections;
	}

	public void setUserSelections(Set<UserSelection> userSelections) {
		this.userSelections = userSelections;
	}
}
