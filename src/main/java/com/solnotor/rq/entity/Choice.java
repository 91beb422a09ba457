/*
 * JPA entity for one answer option: choiceNumber orders it among its question's choices, label is
 * its text, and it carries an integer weight, while the many-to-one question field stores the link
 * in the choice's own row.
 */
package com.solnotor.rq.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A numbered, weighted choice of a question.
 */
@Entity
public class Choice {
	
	/**
	 * Generated when the row is persisted; an unsaved instance reads 0.
	 */
	@Id
	@GeneratedValue
	private int id;
	
	private int choiceNumber;
	
	private String label;
	
	private int weight;
	
	@ManyToOne
	private Question question;

	public int getId() {
		return id;
	}

	public int getChoiceNumber() {
		return choiceNumber;
	}

	public void setChoiceNumber(int choiceNumber) {
		this.choiceNumber = choiceNumber;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public Question getQuestion() {
		return question;
	}

	public void setQuestion(Question question) {
		this.question = question;
	}
}
