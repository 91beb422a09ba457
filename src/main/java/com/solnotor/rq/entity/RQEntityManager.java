package com.solnotor.rq.entity;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;

/**
 * Holds the one <code>EntityManager</code> that every DAO shares, so that a transaction begun in one
 * call can be committed in the next. It is made on first use from the persistence unit "rq", with the
 * system properties as overrides (for instance -Djavax.persistence.jdbc.url=...).
 */
public class RQEntityManager {
	
	private static EntityManager entityManager;
	
	public static synchronized EntityManager getEntityManager(){
		if (entityManager == null) {
			entityManager = Persistence.createEntityManagerFactory("rq", System.getProperties()).createEntityManager();
		}
		return entityManager;
	}
}
