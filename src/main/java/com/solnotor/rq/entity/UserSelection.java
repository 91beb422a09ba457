/*
 * JPA entity joining one user questionnaire, one question and one chosen choice, each as a
 * many-to-one link stored in this row.
 */
package com.solnotor.rq.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * The choice a user made for one question of a user risk questionnaire.
 */
@Entity
public class UserSelection {
	
	@Id
	@GeneratedValue
	private int id;
	
	@ManyToOne
	private Question question;
	
	@ManyToOne
	private Choice choice;
	
	/**
	 * This field is the owning side of the questionnaire's mappedBy set, so it alone decides the
	 * stored link; adding to that set does not write it.
	 */
	@ManyToOne
	private UserRiskQuestionnaire userRiskQuestionnaire;

	public int getId() {
		return id;
	}

	public Question getQuestion() {
		return question;
	}

	public void setQuestion(Question question) {
		this.question = question;
	}

	public Choice getChoice() {
		return choice;
	}

	public void setChoice(Choice choice) {
		this.choice = choice;
	}

	public UserRiskQuestionnaire getUserRiskQuestionnaire() {
		return userRiskQuestionnaire;
	}

	public void setUserRiskQuestionnaire(UserRiskQuestionnaire userRiskQuestionnaire) {
		this.userRiskQuestionnaire = userRiskQuestionnaire;
	}
}
