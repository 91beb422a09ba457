/*
 * JPA entity for a tenant's named strategy; forms and risk profiles point at it through their own
 * many-to-one fields, and it keeps no link back to them.
 */
package com.solnotor.rq.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A tenant's named risk tolerance scoring strategy with its normal score range.
 */
@Entity
public class RiskToleranceScoringStrategy {
	
	@Id
	@GeneratedValue
	private int id;
	
	private String tenantId;
	
	/**
	 * The DAO tests find a strategy by tenant and this name, with spaces around the searched name
	 * trimmed.
	 */
	private String name;
	
	private int normalLowerBound;
	
	private int normalUpperBound;

	public int getId() {
		return id;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNormalLowerBound() {
		return normalLowerBound;
	}

	public void setNormalLowerBound(int normalLowerBound) {
		this.normalLowerBound = normalLowerBound;
	}

	public int getNormalUpperBound() {
		return normalUpperBound;
	}

	public void setNormalUpperBound(int normalUpperBound) {
		this.normalUpperBound = normalUpperBound;
	}
}
