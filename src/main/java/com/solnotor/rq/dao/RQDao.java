package com.solnotor.rq.dao;

import com.solnotor.rq.entity.Choice;
import com.solnotor.rq.entity.Question;
import com.solnotor.rq.entity.RiskProfile;
import com.solnotor.rq.entity.RiskQuestionnaireForm;
import com.solnotor.rq.entity.RiskToleranceScoringStrategy;
import com.solnotor.rq.entity.UserRiskQuestionnaire;
import com.solnotor.rq.entity.UserSelection;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class contains persistence query for the given entities.
 */
public class RQDao extends AbstractDao {
	
	
	private static Logger logger = LogManager.getLogger(RQDao.class.getName());
	
	public static final String  FAILURE_DEL_MESG = "Failed to delete record from database ";
	
	public static final String COMMON_FAILURE_MESG  = "Can not Delete.Perhaps this entity is referenced by other entities.";

	
	/**
	 * This method is used to get the Risk Questionnaire form of a tenant using its
	 * primary id.
	 * 
	 * @param id
	 *            The primary id of a risk questioner form
	 * @return A risk questionnaire form
	 */
	public RiskQuestionnaireForm getRiskQuestionnaireForm(int id) {
		Query query = getEntityManager().createQuery(
				"from RiskQuestionnaireForm r where r.id=?");
		query.setParameter(1, id);
		RiskQuestionnaireForm result = null;
		try {
			result = (RiskQuestionnaireForm) query.getSingleResult();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;

	}


	/**
	 * This method is used to get a question for an questionnaire form using
	 * primary id.
	 * 
	 * @param id
	 *            The primary id of a question
	 * @return The question
	 */
	public Question getQuestion(int id) {
		Query query = getEntityManager().createQuery(
				"from Question q where q.id=?");
		query.setParameter(1, id);
		Question result = null;
		try {
			result = (Question) query.getSingleResult();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;

	}

	/**
	 * This method gets the choice for a question using primary key
	 * 
	 * @param id
	 *            The primary key of the choice
	 * @return The choice
	 */
	public Choice getChoice(int id) {
		Query query = getEntityManager().createQuery(
				"from Choice c where c.id=?");
		query.setParameter(1, id);
		Choice result = null;
		try {
			result = (Choice) query.getSingleResult();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;

	}

	/**
	 * This method is used to get the user selected choice based on primary key
	 * sent to the method
	 * 
	 * @param id
	 *            The primary key of the user selection
	 * @return The user selection
	 */
	public UserSelection getUserSelection(int id) {
		Query query = getEntityManager().createQuery(
				"from UserSelection us where us.id=?");
		query.setParameter(1, id);
		UserSelection result = null;
		try {
			result = (UserSelection) query.getSingleResult();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;

	}

	/**
	 * This method is used to get the user risk questionnaire using primary key
	 * passed to the method
	 * 
	 * @param id
	 *            The primary key of the user risk questionnaire
	 * @return The user questionnaire form
	 */
	public UserRiskQuestionnaire getUserRiskQuestionnaire(int id) {
		Query query = getEntityManager().createQuery(
				"from UserRiskQuestionnaire urq where urq.id=?");
		query.setParameter(1, id);
		UserRiskQuestionnaire result = null;
		try {
			result = (UserRiskQuestionnaire) query.getSingleResult();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;

	}

	/**
	 * This method is used to get risk tolerance scoring strategy using primary
	 * key passed to the method
	 * 
	 * @param id
	 *            The primary key of the risk tolerance strategy
	 * @return A RiskToleranceScoringStrategy
	 */
	public RiskToleranceScoringStrategy getRiskToleranceScoringStrategy(int id) {
		Query query = getEntityManager().createQuery(
				"from RiskToleranceScoringStrategy rtss where rtss.id=?");
		query.setParameter(1, id);
		RiskToleranceScoringStrategy result = null;
		try {
			result = (RiskToleranceScoringStrategy) query.getSingleResult();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;

	}

	/**
	 * This method is to get a risk profile based on primary key
	 * 
	 * @param id
	 *            The primary key of the risk profile
	 * @return A risk profile
	 */
	public RiskProfile getRiskProfile(int id) {
		Query query = getEntityManager().createQuery(
				"from RiskProfile rp where rp.id=?");
		query.setParameter(1, id);
		RiskProfile result = null;
		try {
			result = (RiskProfile) query.getSingleResult();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;

	}

	/**
	 * This method is used to get the highest question number across all
	 * questions.
	 * 
	 * @return highest question number, or 0 if it cannot be determined
	 */
	public int getNumberOfQuestion() {
		// An empty table gives a null max, and unboxing that throws, so the method returns 0.
		Query query = getEntityManager().createQuery(
				"select max(q.questionNumber) from Question q");
		int result = 0;
		try {
			result = (Integer) query.getSingleResult();
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}
		return result;
	}

	/**
	 * This method retrieves a UserSelection for given user risk questionnaire
	 * and question object.
	 * 
	 * @param urq
	 *            The user risk questionnaire object
	 * @param question
	 *            The question that user has answered
	 * @return The choice user has made for the question passes as parameter
	 */
	public UserSelection getUserSelectionForQuestion(
			UserRiskQuestionnaire urq, Question question) {
		if(null == urq){
			return null;
		}
		UserSelection uSelection = null;
		// Matches on question id and returns the first selection found. A null question throws a
		// NullPointerException.
		for (UserSelection u : urq.getUserSelections()) {
			if (u.getQuestion().getId() == question.getId()) {
				uSelection = u;
				break;
			}
		}

		return uSelection;
	}

	/**
	 * This method is used to get the UserSelection from the database using
	 * question
	 * 
	 * @param question
	 *            The question object that user has answered
	 * @param urq
	 *            The User Risk Questionnaire object
	 * @return A UserSelection
	 */
	public UserSelection getUserSelection(Question question,
			UserRiskQuestionnaire urq) {
		Query query = getEntityManager().createQuery(
				"select u from UserSelection u where u.question = ? and  u.userRiskQuestionnaire = ?");
		query.setParameter(1, question);
		query.setParameter(2, urq);
		UserSelection result = null;
		try {
			result = (UserSelection) query.getSingleResult();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;

	}

	/**
	 * This method is used to get the user selected choice for a question for a
	 * particular tenant.
	 * 
	 * @param question
	 *            The Question to get the user selection for
	 * @param choice
	 *            The choice user has made for the question
	 * @param urq
	 *            The user risk questionnaire for which the user selection is
	 *            being retrieved
	 * @return A UserSelection
	 */
	public UserSelection getUserSelection(Question question, Choice choice,
			UserRiskQuestionnaire urq) {
		// This lookup returns null without logging when no match or more than one match is found.
		Query query = getEntityManager().createQuery(
				"select u from UserSelection u where u.choice = ? and u.question = ? and u.userRiskQuestionnaire =?  ");
		query.setParameter(1, choice);
		query.setParameter(2, question);
		query.setParameter(3, urq);
		UserSelection result = null;
		try {
			result = (UserSelection) query.getSingleResult();
		} catch (Exception e) {
			result = null;
		}
		
		return result;

	}

	/**
	 * This method finds a user risk questionnaire from external identifier
	 * reference and risk questionnaore form passed to this method
	 * 
	 * @param extIdRef
	 *            externalidrefernece from tenant
	 * @param questionnaire
	 *            The risk questionnaire form
	 * @return a user risk questionnaire value
	 */
	public UserRiskQuestionnaire getUserRiskQuestionnaire(String extIdRef,
			RiskQuestionnaireForm questionnaire) {
		Query query = getEntityManager().createQuery(
				"select ur from UserRiskQuestionnaire ur where ur.externalIdReference=? and  ur.riskQuestionForm=?");
		query.setParameter(1, extIdRef);
		query.setParameter(2, questionnaire);
		UserRiskQuestionnaire result = null;
		try {
			result = (UserRiskQuestionnaire) query.getSingleResult();
		} catch (Exception e) {
			result = null;
		}
		return result;

	}

	/**
	 * This method retrieves a user risk questionnaire from external identifier
	 * reference and questionnaire id of a risk questionnaire passed
	 * 
	 * @param extIdRef
	 *            The external identifier reference
	 * @param questionnaireId
	 *            The questionnaire id of the risk questionnaire form
	 * @return the user risk questionnaire
	 */
	public UserRiskQuestionnaire getUserRiskQuestionnaire(String extIdRef,
			String questionnaireId) {
		Query query = getEntityManager()
				.createQuery(
						" select ur from UserRiskQuestionnaire ur,RiskQuestionnaireForm rf where ur.externalIdReference=? and  ur.riskQuestionForm.questionnaireId = rf.questionnaireId and  rf.questionnaireId  = ?");
		query.setParameter(1, extIdRef);
		query.setParameter(2, questionnaireId);
		UserRiskQuestionnaire result = null;
		try {
			result = (UserRiskQuestionnaire) query.getSingleResult();
		} catch (Exception e) {
			result = null;
		}
		return result;

	}

	/**
	 * This method gets all the risk questionnaire forms associated with a
	 * tennat
	 * 
	 * @param tenantId
	 *            The tenant Id for the risk questiouonnaire
	 * @return A list of risk questionnaire forms
	 */
	public List<RiskQuestionnaireForm> getAllRiskQuestionnaireForms(
			String tenantId) {
		Query query = getEntityManager().createQuery(
				"from RiskQuestionnaireForm r where r.tenantId=?");
		query.setParameter(1, tenantId);
		List<RiskQuestionnaireForm> resultList = null;
		try {
			resultList = (List<RiskQuestionnaireForm>) query.getResultList();
		} catch (Exception e) {
			resultList = new ArrayList<RiskQuestionnaireForm>();
		}
		return resultList;
	}
	
	/**
	 * This method retrieves risk tolerance scoring strategy of a risk questionnaire form for a given tenant id passed
	 * @param tenantId The tenant id of the riskToleranceScoring strategy
	 * @return list of riskToleranceScoringStrategy
	 */
	public List<RiskToleranceScoringStrategy> getRiskTolStrategyFromTenant(String tenantId) {
		Query query = this.getEntityManager().createQuery("from RiskToleranceScoringStrategy r where r.tenantId = ?");
		query.setParameter(1, tenantId);
		List<RiskToleranceScoringStrategy> resultList = null;
		try {
			resultList = (List<RiskToleranceScoringStrategy>) query.getResultList();
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			resultList = new ArrayList<RiskToleranceScoringStrategy>();
		}
		
		return resultList;
	}

	/**
	 * Returns risk tolerance scoring strategy of a risk questionnaire form of a
	 * given tenant
	 * 
	 * @param tenantId
	 *            - tenant id
	 * @return list of risk tolerance scoring strategy
	 */
	public List<RiskToleranceScoringStrategy> getRiskTolStrategy(String tenantId) {
		// Unlike the similar lookups above, a failure here returns null instead of an empty list.
		Query query = getEntityManager().createQuery("from RiskToleranceScoringStrategy r where r.tenantId = ?");
		query.setParameter(1, tenantId);
		List<RiskToleranceScoringStrategy> resultList = null;
		try {
			resultList = (List<RiskToleranceScoringStrategy>) query.getResultList();
		} catch (Exception e) {
			e.printStackTrace();
			resultList = null;
		}		
		return resultList;
	}

	public RiskQuestionnaireForm getRiskQuestionnaireFormByQId(
			String questionnaireId) {
		Query query = getEntityManager().createQuery(
				"from RiskQuestionnaireForm r where r.questionnaireId=?");
		query.setParameter(1, questionnaireId);
		RiskQuestionnaireForm result = null;
		try {
			result = (RiskQuestionnaireForm) query.getSingleResult();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;

	}

	/**
	 * This method is used to create new user Risk Questionnaire
	 * 
	 * @param extIdRef
	 *            The external reference id
	 * @param riskQueForm
	 *            The Risk Questionnaire form
	 * @return The UserRiskQuestionnaire
	 */
	public UserRiskQuestionnaire createNewUserRiskQuestion(String extIdRef,
			RiskQuestionnaireForm riskQueForm) {

		// The transaction begins outside the try block. Afterwards the row is read back by
		// external reference and questionnaire id, so the value returned comes from the query
		// rather than the object that was persisted.
		getEntityManager().getTransaction().begin();
		UserRiskQuestionnaire urq = new UserRiskQuestionnaire();
		urq.setExternalIdReference(extIdRef);
		urq.setRiskQuestionForm(riskQueForm);
		try {
			getEntityManager().persist(urq);
			getEntityManager().getTransaction().commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			if (getEntityManager().getTransaction().isActive())
				getEntityManager().getTransaction().rollback();
			getEntityManager().clear();
			return null;
		}
		return getUserRiskQuestionnaire(extIdRef, riskQueForm.getQuestionnaireId());
	}

	/**
	 * This method retrieves all the Risk Tolerance Scoring Strategies for a tenant passed
	 * @param tenantId The tenant id for which the strategies are needed
	 * @return The list of RIsk tolerance strategies
	 */
	public List<RiskToleranceScoringStrategy> getAllRiskTolStrategies(
			String tenantId) {
		Query query = getEntityManager().createQuery(
				"from RiskToleranceScoringStrategy r where r.tenantId = ?");
		query.setParameter(1, tenantId);
		List<RiskToleranceScoringStrategy> resultList = null;
		try {
			resultList = (List<RiskToleranceScoringStrategy>) query
					.getResultList();
		} catch (Exception e) {
			e.printStackTrace();
			resultList = new ArrayList<RiskToleranceScoringStrategy>();
		}
		return resultList;
	}

	/**
	 * This method retrieves all the questions for a risk questionnaire form
	 * passed to it
	 * 
	 * @param rqf
	 *            The RiskQuestionnaireForm for which questions are needed
	 * @return The list of Questions
	 */
	public List<Question> getAllQuestions(RiskQuestionnaireForm rqf) {
		Query query = getEntityManager().createQuery(
				"from Question r where r.questionnaireForm = ? order by r.questionNumber");
		query.setParameter(1, rqf);
		List<Question> resultList = null;
		try {
			resultList = (List<Question>) query.getResultList();
		} catch (Exception e) {
			e.printStackTrace();
			resultList = new ArrayList<Question>();
		}
		return resultList;
	}

	/**
	 * This method retrieves all the choices for a question passed to it
	 * @param qes The question for which all the choices are needed
	 * @return The list of Choice
	 */
	public List<Choice> getAllChoices(Question qes) {
		Query query = getEntityManager().createQuery(
				"from Choice r where r.question = ? order by r.choiceNumber");
		query.setParameter(1, qes);
		List<Choice> resultList = null;
		try {
			resultList = (List<Choice>) query.getResultList();
		} catch (Exception e) {
			e.printStackTrace();
			resultList = new ArrayList<Choice>();
		}
		return resultList;
	}

	/**
	 * This method gets a list of Question, Choice or RiskProfile objects whose
	 * number lies between the two numbers passed
	 * 
	 * @param entityOf
	 *            Type of the entity such as Question, Choice or RiskProfile
	 * @param number1
	 *            One end of the number range
	 * @param number2
	 *            The other end of the number range
	 * @return list of Object for entity type specified within the number range
	 */
	public List<Object> getObjectListBetweenTwoNum(String entityOf,
			int number1, int number2) {
		StringBuilder queryStr = new StringBuilder();
		// Returns null for a null or blank entity name, and also when the query fails.
		if (entityOf != null && !"".equals(entityOf.trim())) {
			if ("Question".equals(entityOf)) {
				queryStr.append("from Question q where q.questionNumber between ?  and ? order by q.questionNumber");
			} else if ("Choice".equals(entityOf)) {
				queryStr.append("from Choice c where c.choiceNumber between ?  and ? order by c.choiceNumber");
			} else if ("RiskProfile".equals(entityOf)) {
				queryStr.append("from RiskProfile r where r.bucketNumber between ?  and ? order by r.bucketNumber");
			}
			Query query = getEntityManager().createQuery(queryStr.toString());
			// The bounds are swapped when given in reverse, so (5, 2) and (2, 5) select the same
			// range. An entity name outside the three handled ones leaves the query text empty.
			if (number1 > number2) {
				query.setParameter(1, number2);
				query.setParameter(2, number1);
			} else {
				query.setParameter(1, number1);
				query.setParameter(2, number2);
			}
			List<Object> resultList = null;
			try {
				resultList = (List<Object>) query.getResultList();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return resultList;

		}
		return null;
	}

	/**
	 * This method gives a list of Question, Choice or RiskProfile objects of
	 * the given parent entity whose number lies between the two numbers passed
	 * 
	 * @param entityOf
	 *            Type of the entity such as Question, Choice or RiskProfile
	 * @param number1
	 *            One end of the number range
	 * @param number2
	 *            The other end of the number range
	 * @param obj
	 *            The parentEntity object
	 * @return list of Object for entity type specified within the number range
	 */
	public List<Object> getObjectListBetweenTwoNum(String entityOf,
			int number1, int number2, Object obj) {
		// The casts on obj only check its type, and a wrong type throws ClassCastException. The
		// parent entity always binds to the first placeholder, ahead of the two ordered bounds.
		StringBuilder queryStr = new StringBuilder();
		if (entityOf != null && !"".equals(entityOf.trim())) {
			if ("Question".equals(entityOf)) {
				obj = (RiskQuestionnaireForm) obj;
				queryStr.append("from Question q where q.questionnaireForm=? and q.questionNumber between ?  and ? order by q.questionNumber");
			} else if ("Choice".equals(entityOf)) {
				obj = (Question) obj;
				queryStr.append("from Choice c where c.question=? and c.choiceNumber between ?  and ? order by c.choiceNumber");
			} else if ("RiskProfile".equals(entityOf)) {
				obj = (RiskToleranceScoringStrategy) obj;
				queryStr.append("from RiskProfile r where r.riskToleranceScoringStrategy=? and r.bucketNumber between ?  and ? order by r.bucketNumber");
			}
			Query query = getEntityManager().createQuery(queryStr.toString());
			if (number1 > number2) {
				query.setParameter(1, obj);
				query.setParameter(2, number2);
				query.setParameter(3, number1);
			} else {
				query.setParameter(1, obj);
				query.setParameter(2, number1);
				query.setParameter(3, number2);
			}
			List<Object> resultList = null;
			try {
				resultList = (List<Object>) query.getResultList();
			} catch (Exception e) {
				logger.error(e.getMessage(),e);
				return null;
			}

			return resultList;

		}
		return null;
	}
	
	/**
	 * This method is used to retrieve the total number of risk profiles that exists for 
	 * risk tolerance scoring strategy passed to the method
	 * @param rt The risk tolerance scoring strategy
	 * @return number of risk profiles
	 */
	public int getRiskProfileCount(RiskToleranceScoringStrategy rt) {
		// This returns the highest bucket number rather than a row count. No profiles gives a null
		// max, which the cast rejects, so the result is 0.
		Query query = getEntityManager().createQuery(
				"select max(r.bucketNumber) from RiskProfile r where r.riskToleranceScoringStrategy=?");
		query.setParameter(1, rt);
		int result = 0;
		try {
			result = (Integer) query.getSingleResult();
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}

	/**
	 * This method is used to retrieve a risk profile by its bucket number
	 * within a risk tolerance scoring strategy
	 * 
	 * @param bucketNum
	 *            bucket number of the risk profile
	 * @param rtss
	 *            risk tolerance scoring strategy
	 * @return the risk profile, or null if none is found
	 */
	public RiskProfile getRiskProfileByBNum(int bucketNum,RiskToleranceScoringStrategy rtss) {
		Query query = getEntityManager().createQuery("from RiskProfile r where r.bucketNumber = ? and r.riskToleranceScoringStrategy=?");
		query.setParameter(1, bucketNum);
		query.setParameter(2, rtss);
		RiskProfile result = null;
		try {
			result = (RiskProfile) query.getSingleResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * This method is used to retrieve risk tolerance scoring strategy for a tenant
	 * Id and strategy name passed
	 * @param tenantId Id of the tenant
	 * @param strategy Name of the strategy 
	 * @return RiskToleranceScoringStrategy 
	 */
	public RiskToleranceScoringStrategy getRTSSForTenantId(String tenantId,
			String strategy) {
		// A null strategy name throws before the query runs. When no single match is found, the
		// method returns a new empty strategy instead of null.
		Query query = getEntityManager().createQuery(
				"from RiskToleranceScoringStrategy r where r.tenantId = ? and r.name=?");
		query.setParameter(1, tenantId);
		query.setParameter(2, strategy.trim());
		RiskToleranceScoringStrategy result = null;
		try {
			result = (RiskToleranceScoringStrategy) query.getSingleResult();
		} catch (Exception e) {
			result = new RiskToleranceScoringStrategy();
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * This method retrieves all the risk questionnaire forms sorted based on
	 * their tenant id
	 * 
	 * @return List of Risk Questionnaire Forms
	 */
	public List<RiskQuestionnaireForm> getAllRQFs() {
		Query query = getEntityManager().createQuery(
				"from RiskQuestionnaireForm r order by r.tenantId");
		List<RiskQuestionnaireForm> resultList = null;
		try {
			resultList = (List<RiskQuestionnaireForm>) query.getResultList();
		} catch (Exception e) {
			resultList = new ArrayList<RiskQuestionnaireForm>();
			e.printStackTrace();
		}
		return resultList;
	}

	/**
	 * This method retrieves all the risk questionnaire forms for the tenant id
	 * passed to the method
	 * 
	 * @param tenantId
	 *            The tenant id
	 * @return list of risk questionnaire forms
	 */
	public List<RiskQuestionnaireForm> getAllRQFsByTenantId(String tenantId) {
		Query query = getEntityManager().createQuery(
				"from RiskQuestionnaireForm r where r.tenantId = ? order by r.tenantId");
		query.setParameter(1, tenantId);
		List<RiskQuestionnaireForm> resultList = null;
		try {
			resultList = (List<RiskQuestionnaireForm>) query.getResultList();
		} catch (Exception e) {
			resultList = new ArrayList<RiskQuestionnaireForm>();
			e.printStackTrace();
		}
		return resultList;
	}

	/**
	 * Removes every selection before the questionnaire itself, inside one transaction. Any
	 * failure, including no questionnaire found for the id, rolls back, clears the persistence
	 * context and throws RQPersistenceException with the cause.
	 */
	public void deleteUserRisQuestionnaire(int userRiskQuesId) throws RQPersistenceException {
		Set<UserSelection> selections;
		EntityManager em = getEntityManager();
		em.getTransaction().begin();
		try {
			UserRiskQuestionnaire urq = getUserRiskQuestionnaire(userRiskQuesId);
			selections = urq.getUserSelections();
			if (selections != null) {
				for (UserSelection selection : selections) {
					em.remove(selection);
				}
			}
			em.remove(urq);
			em.getTransaction().commit();
		} catch (Exception e) {
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.clear();
			throw new RQPersistenceException(e);
		}
	}
	
	public void saveIntoDatabase(Object fromRQFormObj) throws RQPersistenceException {
		
		EntityManager em = getEntityManager();
		try {
			em.getTransaction().begin();
			em.persist(fromRQFormObj);
			em.getTransaction().commit();		
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.clear();
			throw new RQPersistenceException(e);
		}
	}

	
	/**
	 * Returns null on success or FAILURE_DEL_MESG followed by the exception text. The rollback
	 * runs only if the transaction is still active, since a failed commit may already have ended
	 * it; the persistence context is cleared either way, so that the next commit does not flush
	 * the failed removal again.
	 */
	public String delete(Object obj) {
		EntityManager em = getEntityManager();
		try {
			em.getTransaction().begin();
			em.remove(obj);
			em.getTransaction().commit();
			return null;
		} catch (Exception ex) {
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.clear();
			return FAILURE_DEL_MESG + ex.getMessage();
		}
	}
	
	/**
	 * Runs every removal and then every persist in a single transaction, so any failure rolls back
	 * the whole batch, and clears the persistence context. Returns null on success and
	 * COMMON_FAILURE_MESG on any failure. Either list may be null.
	 */
	public String saveOrDelete(List<Object> deleteItemList, List<Object> addUpdateItemList) {
		EntityManager em = getEntityManager();
		try {
			em.getTransaction().begin();
			if (deleteItemList != null) {
				for (Object removeObj : deleteItemList) {
					em.remove(removeObj);
				}
			}
			if (addUpdateItemList != null) {
				for (Object saveObj : addUpdateItemList) {
					em.persist(saveObj);
				}
			}
			em.getTransaction().commit();
			return null;
		} catch (Exception ex) {
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.clear();
			return COMMON_FAILURE_MESG;
		}
	}
	
	/**
	 * If no form exists for rqfId, the lookup returns null and this throws a NullPointerException.
	 * The other single-field update methods behave the same way.
	 */
	public int updateRQFormName(String newValue, int rqfId) {
		int result = 0;
		RiskQuestionnaireForm rq = getRiskQuestionnaireForm(rqfId);
		rq.setName(newValue);
		result = updateObject(rq);
		return result;
	}
	
	/**
	 * A null value or "0" clears the strategy on the form. An id with no matching strategy also
	 * stores null, because the lookup returns null.
	 */
	public int updateRQFormRTSS(String newValue, int rqfId) {
		int result = 0;
		RiskQuestionnaireForm rq = getRiskQuestionnaireForm(rqfId);
		RiskToleranceScoringStrategy rtss = null;
		int newRTSSId = 0;
		if (newValue != null) {
			newRTSSId = Integer.parseInt(newValue);
		}
		if (newRTSSId != 0) {
			rtss = getRiskToleranceScoringStrategy(newRTSSId);
		}
		rq.setRiskToleranceScoringStrategy(rtss);
		result = updateObject(rq);
		return result;
	}
	
	public int updateQuestionText(String newValue, int quesId) {
		int result = 0;
		Question question = getQuestion(quesId);
		question.setText(newValue);
		result = updateObject(question);
		return result;
	}
	
	public int updateChoiceLabel(String newValue, int cId) {
		int result = 0;
		Choice choice = getChoice(cId);
		choice.setLabel(newValue);
		result = updateObject(choice);
		return result;
	}
	
	/**
	 * A null or empty value stores a weight of 0, and a non-numeric value throws
	 * NumberFormatException. The same rule applies to the bound updates below.
	 */
	public int updateChoiceWeight(String newValue, int cId) {
		int result = 0;
		Choice choice = getChoice(cId);
		int weight = 0;
		if (newValue != null && !(newValue.equalsIgnoreCase(""))) {
			weight = Integer.parseInt(newValue);
		}
		choice.setWeight(weight);
		result = updateObject(choice);
		return result;
	}
	
	public int updateRTSSName(String newValue, int rtssId) {
		int result = 0;
		RiskToleranceScoringStrategy rtss = getRiskToleranceScoringStrategy(rtssId);
		rtss.setName(newValue);
		result = updateObject(rtss);
		return result;
	}
	
	public int updateRTSSLowerBound(String newValue, int rtssId) {
		int result = 0;
		RiskToleranceScoringStrategy rtss = getRiskToleranceScoringStrategy(rtssId);
		int lowerBound = 0;
		if (newValue != null && !(newValue.equalsIgnoreCase(""))) {
			lowerBound = Integer.parseInt(newValue);
		}
		rtss.setNormalLowerBound(lowerBound);
		result = updateObject(rtss);
		return result;
	}
	
	public int updateRTSSUpperBound(String newValue, int rtssId) {
		int result = 0;
		RiskToleranceScoringStrategy rtss = getRiskToleranceScoringStrategy(rtssId);
		int upperBound = 0;
		if (newValue != null && !(newValue.equalsIgnoreCase(""))) {
			upperBound = Integer.parseInt(newValue);
		}
		rtss.setNormalUpperBound(upperBound);
		
		result = updateObject(rtss);
		return result;
	}
	
	public int updateRiskProfileBucketId(String newValue, int rpId) {
		int result = 0;
		RiskProfile rp = getRiskProfile(rpId);
		rp.setBucketId(newValue);
		result = updateObject(rp);
		return result;
	}
	
	public int updateRiskProfileLabel(String newValue, int rpId) {
		int result = 0;
		RiskProfile rp = getRiskProfile(rpId);
		rp.setLabel(newValue);
		result = updateObject(rp);
		return result;
	}
	
	public int updateRiskProfileLowerBound(String newValue, int rpId) {
		int result = 0;
		RiskProfile rp = getRiskProfile(rpId);
		int lowerBound = 0;
		if (newValue != null && !(newValue.equalsIgnoreCase(""))) {
			lowerBound = Integer.parseInt(newValue);
		}
		rp.setLowerBound(lowerBound);
		result = updateObject(rp);
		return result;
	}
	

	/**
	 * Returns 1 on success, 0 on a failed save, and 2 when the following bucket would be left with
	 * too narrow a range. A missing profile with id rpId throws a NullPointerException, and a
	 * non-numeric value throws NumberFormatException; a null or empty value sets the bound to 0.
	 */
	public int updateRiskProfileUpperBound(String newValue, int rpId) {
		List<Object> updateItemList = new ArrayList<Object>();
		int result = 0;
		RiskProfile rp = getRiskProfile(rpId);
		int upperBound = 0;
		if (newValue != null && !(newValue.equalsIgnoreCase(""))) {
			upperBound = Integer.parseInt(newValue);
		}
		
		int currentBucketNumber = rp.getBucketNumber();
		RiskProfile nextRP = getRiskProfileByBNum(currentBucketNumber + 1, rp.getRiskToleranceScoringStrategy());
		if (nextRP != null) {
			int nextRPUpperBound = nextRP.getUpperBound();
			// the next profile must keep a range of at least two values
			if (nextRPUpperBound - upperBound < 2) {
				result = 2;
				return result;
			}
			// Keeps the two buckets contiguous: the next profile starts one above the new upper
			// bound, so a bound of 10 makes the next range begin at 11.
			nextRP.setLowerBound(upperBound + 1);
			updateItemList.add(nextRP);
		}
		
		rp.setUpperBound(upperBound);
		updateItemList.add(rp);
		
		// Both profiles go through one saveOrDelete call so that they commit or roll back
		// together, and the ranges never end up half updated.
		String update = saveOrDelete(null, updateItemList);
		if ( update == null) {
			result = 1;
		}
		return result;	
	}
	
	/**
	 * Persists the object in its own transaction and returns 1 on commit or 0 on any failure. The
	 * update* methods above rely on this 0/1 result.
	 */
	public int updateObject(Object object) {
		EntityManager em = getEntityManager();
		int result = 0;
		try {
			em.getTransaction().begin();
			em.persist(object);
			em.getTransaction().commit();
			result = 1;
		} catch (Exception e) {
			result = 0;
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.clear();
		}
		return result;

	}
}
