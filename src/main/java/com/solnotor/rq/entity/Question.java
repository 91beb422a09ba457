/*
 * JPA entity for one question of a form: questionNumber orders the form's questions, and the
 * many-to-one questionnaireForm field stores the link in the question's own row, while choices and
 * selections point at a question through their own fields.
 */
package com.solnotor.rq.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A numbered question of a risk questionnaire form.
 */
@Entity
public class Question {
	
	/**
	 * Stays 0 until the instance is saved.
	 */
	@Id
	@GeneratedValue
	private int id;
	
	private int questionNumber;
	
	private String text;
	
	@ManyToOne
	private RiskQuestionnaireForm questionnaireForm;

	public int getId() {
		return id;
	}

	public int getQuestionNumber() {
		return questionNumber;
	}

	public void setQuestionNumber(int questionNumber) {
		this.questionNumber = questionNumber;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public RiskQuestionnaireForm getQuestionnaireForm() {
		return questionnaireForm;
	}

	public void setQuestionnaireForm(RiskQuestionnaireForm questionnaireForm) {
		this.questionnaireForm = questionnaireForm;
	}
}
