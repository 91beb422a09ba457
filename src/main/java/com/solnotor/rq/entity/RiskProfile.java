/*
 * JPA entity for one score bucket of a strategy: bucketNumber orders the buckets, bucketId and
 * label are free text, and the two bounds mark the scores it covers. The strategy link lives on
 * the profile's row, so a strategy's buckets are found by querying for it.
 */
package com.solnotor.rq.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A numbered bucket of a risk tolerance scoring strategy, covering the scores from its lower to its
 * upper bound.
 */
@Entity
public class RiskProfile {
	
	@Id
	@GeneratedValue
	private int id;
	
	private int bucketNumber;
	
	private String bucketId;
	
	private String label;
	
	/**
	 * In the DAO tests adjacent buckets keep this lower bound one above the previous upper bound,
	 * such as 0 to 10 then 11 to 20, and moving an upper bound moves the next lower bound with it.
	 */
	private int lowerBound;
	
	private int upperBound;
	
	@ManyToOne
	private RiskToleranceScoringStrategy riskToleranceScoringStrategy;

	public int getId() {
		return id;
	}

	public int getBucketNumber() {
		return bucketNumber;
	}

	public void setBucketNumber(int bucketNumber) {
		this.bucketNumber = bucketNumber;
	}

	public String getBucketId() {
		return bucketId;
	}

	public void setBucketId(String bucketId) {
		this.bucketId = bucketId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getLowerBound() {
		return lowerBound;
	}

	public void setLowerBound(int lowerBound) {
		this.lowerBound = lowerBound;
	}

	public int getUpperBound() {
		return upperBound;
	}

	public void setUpperBound(int upperBound) {
		this.upperBound = upperBound;
	}

	public RiskToleranceScoringStrategy getRiskToleranceScoringStrategy() {
		return riskToleranceScoringStrategy;
	}

	public void setRiskToleranceScoringStrategy(RiskToleranceScoringStrategy riskToleranceScoringStrategy) {
		this.riskToleranceScoringStrategy = riskToleranceScoringStrategy;
	}
}
