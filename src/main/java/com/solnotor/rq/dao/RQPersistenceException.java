/*
 * Checked exception that RQDao's save and questionnaire delete methods throw after rolling back,
 * carrying the JPA failure as its cause.
 */
package com.solnotor.rq.dao;

public class RQPersistenceException extends Exception {
	
	private static final long serialVersionUID = -7895511649610652731L;


	public RQPersistenceException() {
	}

	public RQPersistenceException(String message, Throwable cause) {
		super(message, cause);
	}

	public RQPersistenceException(String message) {
		super(message);
	}

	public RQPersistenceException(Throwable cause) {
		super(cause);
	}


}
