/*
 * Gives subclasses JPQL query helpers over the EntityManager returned by RQEntityManager: query
 * text is compiled, positional parameters are bound in array order, and a single result is read.
 */
package com.solnotor.rq.dao;

import com.solnotor.rq.entity.RQEntityManager;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

/**
 * This class provides methods for all sub classes to accessing database through the <code>EntityManager</code>.
 */
public class AbstractDao {
	
	
	protected EntityManager getEntityManager(){
		return RQEntityManager.getEntityManager();
	}
	
	protected Query newQuery(String q){
		return getEntityManager().createQuery(q);
	}
	
	protected Query newQueryWithParams(String qstr, Object[] params){
		Query q = getEntityManager().createQuery(qstr);
		int paramIndex = 0;
		for (Object param : params) {
			// Incrementing first makes binding start at position 1, so params[0] fills ?1 and
			// params[1] fills ?2; a null array throws NullPointerException.
			paramIndex++;
			q.setParameter(paramIndex, param);
		}

		return q;
	}
	
	protected Object selectObject(String qstr, Object[] params){
		Query query = newQueryWithParams(qstr,params);

		return query.getSingleResult();
	}
	
	/**
	 * Only NoResultException becomes null; a query matching several rows still throws
	 * NonUniqueResultException.
	 */
	protected Object selectObjectSafe(String qstr, Object[] params){
		Query query = newQueryWithParams(qstr,params);
		Object result = null;
		try{
			result = query.getSingleResult();
		}
		catch(NoResultException e){
			// no match yields null
		}
		
		return result;
	}
}
