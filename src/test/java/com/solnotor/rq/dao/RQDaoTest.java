/*
 * Runs RQDao against the configured persistence unit and checks what it reads, counts, updates and
 * deletes. The private helpers save one row each and return the same instance, which then carries
 * its generated id. Rows are never removed between tests, so checks over all rows, such as
 * getNumberOfQuestion or a range without a parent, also see rows left by other tests. Most lookups
 * are compared with assertSame, since the shared persistence context hands back the instance
 * already held; forget() is called where a test must see what reached the database instead.
 */
package com.solnotor.rq.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solnotor.rq.entity.Choice;
import com.solnotor.rq.entity.Question;
import com.solnotor.rq.entity.RQEntityManager;
import com.solnotor.rq.entity.RiskProfile;
import com.solnotor.rq.entity.RiskQuestionnaireForm;
import com.solnotor.rq.entity.RiskToleranceScoringStrategy;
import com.solnotor.rq.entity.UserRiskQuestionnaire;
import com.solnotor.rq.entity.UserSelection;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.persistence.NoResultException;

import org.junit.Test;

/**
 * One test a job of ../shared/jobs.md, then the rules those jobs rest on, against the project's own
 * persistence unit. Each test saves its own rows under its own tenant id; only questions numbered
 * above 500 are counted outside their form.
 */
public class RQDaoTest {
	
	/**
	 * JUnit builds a new test instance, and so a new RQDao, for every test method; what they share
	 * is the single entity manager.
	 */
	private final RQDao dao = new RQDao();
	
	private RiskToleranceScoringStrategy strategy(String tenantId, String name) throws RQPersistenceException {
		RiskToleranceScoringStrategy rtss = new RiskToleranceScoringStrategy();
		rtss.setTenantId(tenantId);
		rtss.setName(name);
		dao.saveIntoDatabase(rtss);
		return rtss;
	}
	
	/**
	 * Bucket id and label stay null; callers pass bounds that leave neighbouring buckets one
	 * apart.
	 */
	private RiskProfile profile(RiskToleranceScoringStrategy rtss, int bucketNumber, int lowerBound, int upperBound) throws RQPersistenceException {
		RiskProfile rp = new RiskProfile();
		rp.setRiskToleranceScoringStrategy(rtss);
		rp.setBucketNumber(bucketNumber);
		rp.setLowerBound(lowerBound);
		rp.setUpperBound(upperBound);
		dao.saveIntoDatabase(rp);
		return rp;
	}
	
	private RiskQuestionnaireForm form(String tenantId, String questionnaireId) throws RQPersistenceException {
		RiskQuestionnaireForm form = new RiskQuestionnaireForm();
		form.setTenantId(tenantId);
		form.setQuestionnaireId(questionnaireId);
		dao.saveIntoDatabase(form);
		return form;
	}
	
	private Question question(RiskQuestionnaireForm form, int questionNumber) throws RQPersistenceException {
		Question question = new Question();
		question.setQuestionnaireForm(form);
		question.setQuestionNumber(questionNumber);
		dao.saveIntoDatabase(question);
		return question;
	}
	
	private Choice choice(Question question, int choiceNumber) throws RQPersistenceException {
		Choice choice = new Choice();
		choice.setQuestion(question);
		choice.setChoiceNumber(choiceNumber);
		choice.setWeight(5);
		dao.saveIntoDatabase(choice);
		return choice;
	}
	
	/** Saves the selection and adds it to the questionnaire's own selections, as a caller does. */
	private UserSelection select(UserRiskQuestionnaire urq, Choice choice) throws RQPersistenceException {
		UserSelection selection = new UserSelection();
		selection.setUserRiskQuestionnaire(urq);
		// Taking the question from the choice keeps the pair consistent, which the three-argument
		// getUserSelection lookup matches on.
		selection.setQuestion(choice.getQuestion());
		selection.setChoice(choice);
		// Without this, deleteUserRisQuestionnaire refuses the questionnaire, as the unlisted case
		// in the delete test shows.
		urq.getUserSelections().add(selection);
		dao.saveIntoDatabase(selection);
		return selection;
	}
	
	/** Empties the shared persistence context, so that what is read next comes from the database. */
	private void forget() {
		// Every instance held so far becomes detached, so after this the tests compare fields and
		// ids, not identity.
		RQEntityManager.getEntityManager().clear();
	}
	
	@Test
	public void looksUpEachEntityByIdAndGivesNullForAnUnknownId() throws RQPersistenceException {
		RiskToleranceScoringStrategy rtss = strategy("t1", "S");
		RiskProfile rp = profile(rtss, 1, 0, 10);
		RiskQuestionnaireForm form = form("t1", "t1-q");
		Question question = question(form, 1);
		Choice choice = choice(question, 1);
		UserRiskQuestionnaire urq = dao.createNewUserRiskQuestion("u1", form);
		UserSelection selection = select(urq, choice);
		
		// assertSame holds because each lookup returns the instance the helper saved, still
		// managed in the shared context.
		assertSame(form, dao.getRiskQuestionnaireForm(form.getId()));
		assertSame(question, dao.getQuestion(question.getId()));
		assertSame(choice, dao.getChoice(choice.getId()));
		assertSame(selection, dao.getUserSelection(selection.getId()));
		assertSame(urq, dao.getUserRiskQuestionnaire(urq.getId()));
		assertSame(rtss, dao.getRiskToleranceScoringStrategy(rtss.getId()));
		assertSame(rp, dao.getRiskProfile(rp.getId()));
		// No row here has id -1, and for such an id each lookup is expected to return null rather
		// than throw.
		assertNull(dao.getRiskQuestionnaireForm(-1));
		assertNull(dao.getQuestion(-1));
		assertNull(dao.getChoice(-1));
		assertNull(dao.getUserSelection(-1));
		assertNull(dao.getUserRiskQuestionnaire(-1));
		assertNull(dao.getRiskToleranceScoringStrategy(-1));
		assertNull(dao.getRiskProfile(-1));
	}
	
	@Test
	public void listsATenantsFormsAndAllFormsByTenant() throws RQPersistenceException {
		form("t2", "t2-a");
		RiskQuestionnaireForm b = form("t2", "t2-b");
		form("t2-other", "t2-c");
		
		// Tenant t2-other is not counted, so both queries match the tenant id exactly, not as a
		// prefix.
		assertEquals(2, dao.getAllRiskQuestionnaireForms("t2").size());
		assertEquals(2, dao.getAllRQFsByTenantId("t2").size());
		assertSame(b, dao.getRiskQuestionnaireFormByQId("t2-b"));
		List<RiskQuestionnaireForm> all = dao.getAllRQFs();
		assertTrue(all.contains(b));
		// Checks each neighbouring pair, which together prove ascending tenant-id order over every
		// form in the database; a list of one or none passes.
		for (int i = 1; i < all.size(); i++) {
			assertTrue(all.get(i - 1).getTenantId().compareTo(all.get(i).getTenantId()) <= 0);
		}
	}
	
	@Test
	public void findsATenantsStrategiesAndOneByTrimmedNameOrANewEmptyOne() throws RQPersistenceException {
		RiskToleranceScoringStrategy growth = strategy("t3", "Growth");
		strategy("t3", "Income");
		strategy("t3-other", "Growth");
		
		// All three strategy lists give the same two rows for t3 and skip the Growth strategy of
		// t3-other.
		assertEquals(2, dao.getRiskTolStrategyFromTenant("t3").size());
		assertEquals(2, dao.getRiskTolStrategy("t3").size());
		assertEquals(2, dao.getAllRiskTolStrategies("t3").size());
		assertSame(growth, dao.getRTSSForTenantId("t3", " Growth "));
		// A name with no strategy gives a new, unsaved strategy instead of null: id 0 and no name.
		RiskToleranceScoringStrategy none = dao.getRTSSForTenantId("t3", "Balanced");
		assertEquals(0, none.getId());
		assertNull(none.getName());
	}
	
	@Test
	public void listsQuestionsAndChoicesInNumberOrderAndTheHighestQuestionNumber() throws RQPersistenceException {
		RiskQuestionnaireForm form = form("t4", "t4-q");
		// Saved out of order, question 900 before 1 and choice 2 before 1, so the ordered lists
		// below come from the query, not from insertion order.
		Question second = question(form, 900);
		Question first = question(form, 1);
		Choice choice2 = choice(first, 2);
		Choice choice1 = choice(first, 1);
		
		assertEquals(Arrays.asList(first, second), dao.getAllQuestions(form));
		assertEquals(Arrays.asList(choice1, choice2), dao.getAllChoices(first));
		// The highest number over every question in the database; 900 is above any other number
		// saved in this class (the largest elsewhere is 503), so a test saving a higher number
		// would break this check.
		assertEquals(900, dao.getNumberOfQuestion());
	}
	
	@Test
	public void listsNumbersInARangeWithBoundsInEitherOrderWithinOneParent() throws RQPersistenceException {
		RiskQuestionnaireForm form = form("t5", "t5-a");
		RiskQuestionnaireForm other = form("t5", "t5-b");
		Question q501 = question(form, 501);
		Question q502 = question(form, 502);
		question(form, 503);
		Question otherQ502 = question(other, 502);
		Choice choice = choice(q501, 1);
		
		// Bounds are inclusive: 501 to 502 takes q501, q502 and the other form's 502 but not 503.
		// Without a parent the order is not asserted, so results are compared as sets, and swapped
		// bounds give the same set.
		List<Object> inOrder = dao.getObjectListBetweenTwoNum("Question", 501, 502);
		assertEquals(new HashSet<Object>(Arrays.asList(q501, q502, otherQ502)), new HashSet<Object>(inOrder));
		assertEquals(new HashSet<Object>(inOrder), new HashSet<Object>(dao.getObjectListBetweenTwoNum("Question", 502, 501)));
		// With a parent only that form's questions come back, in number order, even with swapped
		// bounds.
		assertEquals(Arrays.asList(q501, q502), dao.getObjectListBetweenTwoNum("Question", 502, 501, form));
		assertEquals(Arrays.asList(choice), dao.getObjectListBetweenTwoNum("Choice", 1, 1, q501));
		// Without a parent, choice number 1 rows from other tests match too, hence contains.
		assertTrue(dao.getObjectListBetweenTwoNum("Choice", 1, 1).contains(choice));
		assertNull(dao.getObjectListBetweenTwoNum(" ", 1, 2));
		assertNull(dao.getObjectListBetweenTwoNum(null, 1, 2, form));
	}
	
	@Test
	public void countsAStrategysBucketsAndFindsOneByNumber() throws RQPersistenceException {
		RiskToleranceScoringStrategy rtss = strategy("t6", "S");
		RiskProfile first = profile(rtss, 1, 0, 10);
		RiskProfile second = profile(rtss, 2, 11, 20);
		
		assertEquals(2, dao.getRiskProfileCount(rtss));
		assertEquals(0, dao.getRiskProfileCount(strategy("t6", "Empty")));
		assertSame(second, dao.getRiskProfileByBNum(2, rtss));
		// Same number ordering and bound swapping as for questions, scoped to the strategy.
		assertEquals(Arrays.asList(first, second), dao.getObjectListBetweenTwoNum("RiskProfile", 2, 1, rtss));
		assertTrue(dao.getObjectListBetweenTwoNum("RiskProfile", 2, 2).contains(second));
	}
	
	@Test
	public void startsAUsersQuestionnaireAndFindsItAgain() throws RQPersistenceException {
		RiskQuestionnaireForm form = form("t7", "t7-q");
		
		UserRiskQuestionnaire urq = dao.createNewUserRiskQuestion("u7", form);
		assertSame(form, urq.getRiskQuestionForm());
		assertSame(urq, dao.getUserRiskQuestionnaire("u7", form));
		assertSame(urq, dao.getUserRiskQuestionnaire("u7", "t7-q"));
		assertNull(dao.getUserRiskQuestionnaire("u7-other", form));
		// A form that was never saved gives null rather than an exception.
		assertNull(dao.createNewUserRiskQuestion("u7", new RiskQuestionnaireForm()));
		// Saving and reading a new form afterwards checks that the refused call left the shared
		// manager usable.
		assertNotNull(dao.getRiskQuestionnaireFormByQId(form("t7", "t7-after").getQuestionnaireId()));
	}
	
	@Test
	public void findsAUsersAnswerToAQuestion() throws RQPersistenceException {
		RiskQuestionnaireForm form = form("t8", "t8-q");
		Question answered = question(form, 1);
		Question open = question(form, 2);
		Choice chosen = choice(answered, 1);
		Choice other = choice(answered, 2);
		UserRiskQuestionnaire urq = dao.createNewUserRiskQuestion("u8", form);
		UserSelection selection = select(urq, chosen);
		
		// The two-argument lookups find the selection by question and questionnaire; an unanswered
		// question gives null.
		assertSame(selection, dao.getUserSelectionForQuestion(urq, answered));
		assertNull(dao.getUserSelectionForQuestion(urq, open));
		assertSame(selection, dao.getUserSelection(answered, urq));
		assertSame(selection, dao.getUserSelection(answered, chosen, urq));
		// With the choice also given, a different choice of the same question gives null.
		assertNull(dao.getUserSelection(answered, other, urq));
	}
	
	@Test
	public void deletesAUsersQuestionnaireWithItsSelectionsAndLeavesOtherUsers() throws RQPersistenceException {
		RiskQuestionnaireForm form = form("t9", "t9-q");
		Choice choice = choice(question(form, 1), 1);
		UserRiskQuestionnaire urq = dao.createNewUserRiskQuestion("u9", form);
		UserSelection selection = select(urq, choice);
		// A second user selects the same choice, so the delete below must not reach selections
		// through the shared question or choice.
		UserRiskQuestionnaire kept = dao.createNewUserRiskQuestion("u9-other", form);
		UserSelection keptSelection = select(kept, choice);
		
		dao.deleteUserRisQuestionnaire(urq.getId());
		forget();
		assertNull(dao.getUserRiskQuestionnaire(urq.getId()));
		assertNull(dao.getUserSelection(selection.getId()));
		assertNotNull(dao.getUserRiskQuestionnaire(kept.getId()));
		assertNotNull(dao.getUserSelection(keptSelection.getId()));
		try {
			dao.deleteUserRisQuestionnaire(-1);
			fail("an unknown id must throw");
		} catch (RQPersistenceException e) {
			// expected
		}
		UserRiskQuestionnaire unlisted = dao.createNewUserRiskQuestion("u9-unlisted", form);
		// Saved without being added to the questionnaire's set and without question or choice;
		// deleting its questionnaire is then refused with an exception and the questionnaire
		// stays.
		UserSelection unlistedSelection = new UserSelection();
		unlistedSelection.setUserRiskQuestionnaire(unlisted);
		dao.saveIntoDatabase(unlistedSelection);
		try {
			dao.deleteUserRisQuestionnaire(unlisted.getId());
			fail("a refused removal must throw");
		} catch (RQPersistenceException e) {
			// expected
		}
		assertNotNull(dao.getUserRiskQuestionnaire(unlisted.getId()));
		assertNotNull(dao.getRiskQuestionnaireFormByQId(form("t9", "t9-after").getQuestionnaireId()));
	}
	
	@Test
	public void savesUpdatesAndDeletesEntities() throws RQPersistenceException {
		RiskToleranceScoringStrategy rtss = strategy("t10", "S");
		RiskQuestionnaireForm form = form("t10", "t10-q");
		Question removed = question(form, 1);
		Question added = new Question();
		added.setQuestionnaireForm(form);
		
		rtss.setName("Renamed");
		// updateObject returns the changed row count, 1 here, and the renamed strategy is found
		// under its new name.
		assertEquals(1, dao.updateObject(rtss));
		assertSame(rtss, dao.getRTSSForTenantId("t10", "Renamed"));
		// delete returns null on success; the next test covers the message it returns on failure.
		assertNull(dao.delete(rtss));
		assertNull(dao.getRiskToleranceScoringStrategy(rtss.getId()));
		// The first list is deleted and the second saved in one call; null again means success.
		assertNull(dao.saveOrDelete(Arrays.<Object>asList(removed), Arrays.<Object>asList(added)));
		assertNull(dao.getQuestion(removed.getId()));
		assertSame(added, dao.getQuestion(added.getId()));
		Question orphan = new Question();
		// A question pointing at a form that was never saved cannot be stored, and
		// saveIntoDatabase reports it as RQPersistenceException.
		orphan.setQuestionnaireForm(new RiskQuestionnaireForm());
		try {
			dao.saveIntoDatabase(orphan);
			fail("a failed save must throw");
		} catch (RQPersistenceException e) {
			// expected
		}
	}
	
	@Test
	public void aRefusedDeleteOrBatchLeavesEveryRowAsItWas() throws RQPersistenceException {
		RiskToleranceScoringStrategy rtss = strategy("t10f", "S");
		profile(rtss, 1, 0, 10);
		RiskQuestionnaireForm form = form("t10f", "t10f-q");
		Question question = question(form, 1);
		
		// A profile still points at this strategy, so the delete is refused; the message is
		// FAILURE_DEL_MESG followed by more text.
		String message = dao.delete(rtss);
		assertTrue(message.startsWith(RQDao.FAILURE_DEL_MESG));
		assertTrue(message.length() > RQDao.FAILURE_DEL_MESG.length());
		Question added = new Question();
		added.setQuestionnaireForm(form);
		// The question alone could be deleted, but the strategy still has a profile, so the whole
		// batch must fail together.
		List<Object> deletes = Arrays.<Object>asList(dao.getQuestion(question.getId()), dao.getRiskToleranceScoringStrategy(rtss.getId()));
		// One failing item makes saveOrDelete return COMMON_FAILURE_MESG and leave every row as
		// before: both deletes undone and the added question not stored.
		assertEquals(RQDao.COMMON_FAILURE_MESG, dao.saveOrDelete(deletes, Arrays.<Object>asList(added)));
		assertNotNull(dao.getRiskToleranceScoringStrategy(rtss.getId()));
		assertNotNull(dao.getQuestion(question.getId()));
		assertNull(dao.getQuestion(added.getId()));
		// A later save still succeeding shows the failed batch did not leave the shared manager
		// unusable.
		form("t10f", "t10f-after");
		assertNotNull(dao.getRiskQuestionnaireFormByQId("t10f-after"));
	}
	
	@Test
	public void editsOneFieldById() throws RQPersistenceException {
		RiskToleranceScoringStrategy rtss = strategy("t11", "S");
		RiskProfile rp = profile(rtss, 1, 0, 10);
		RiskQuestionnaireForm form = form("t11", "t11-q");
		Question question = question(form, 1);
		Choice choice = choice(question, 1);
		
		// Each update takes its new value as a string plus the row id and returns 1 for the one
		// row changed; numeric strings are parsed, so "7" becomes weight 7.
		assertEquals(1, dao.updateRQFormName("Form", form.getId()));
		assertEquals(1, dao.updateRQFormRTSS(String.valueOf(rtss.getId()), form.getId()));
		assertEquals(1, dao.updateQuestionText("Text", question.getId()));
		assertEquals(1, dao.updateChoiceLabel("Label", choice.getId()));
		assertEquals(1, dao.updateChoiceWeight("7", choice.getId()));
		assertEquals(1, dao.updateRTSSName("Name", rtss.getId()));
		assertEquals(1, dao.updateRTSSLowerBound("3", rtss.getId()));
		assertEquals(1, dao.updateRTSSUpperBound("30", rtss.getId()));
		assertEquals(1, dao.updateRiskProfileBucketId("B1", rp.getId()));
		assertEquals(1, dao.updateRiskProfileLabel("Low", rp.getId()));
		assertEquals(1, dao.updateRiskProfileLowerBound("2", rp.getId()));
		// The reads below then load from the database rather than from instances already in the
		// context.
		forget();
		RiskQuestionnaireForm savedForm = dao.getRiskQuestionnaireForm(form.getId());
		assertEquals("Form", savedForm.getName());
		assertEquals(rtss.getId(), savedForm.getRiskToleranceScoringStrategy().getId());
		assertEquals("Text", dao.getQuestion(question.getId()).getText());
		Choice savedChoice = dao.getChoice(choice.getId());
		assertEquals("Label", savedChoice.getLabel());
		assertEquals(7, savedChoice.getWeight());
		RiskToleranceScoringStrategy savedRtss = dao.getRiskToleranceScoringStrategy(rtss.getId());
		assertEquals("Name", savedRtss.getName());
		assertEquals(3, savedRtss.getNormalLowerBound());
		assertEquals(30, savedRtss.getNormalUpperBound());
		RiskProfile savedRp = dao.getRiskProfile(rp.getId());
		assertEquals("B1", savedRp.getBucketId());
		assertEquals("Low", savedRp.getLabel());
		assertEquals(2, savedRp.getLowerBound());
	}
	
	@Test
	public void clearsTheFormsStrategyOnNullOrZeroAndStoresAnEmptyWeightAsZero() throws RQPersistenceException {
		RiskToleranceScoringStrategy rtss = strategy("t11r", "S");
		RiskQuestionnaireForm form = form("t11r", "t11r-q");
		Choice choice = choice(question(form, 1), 1);
		String rtssId = String.valueOf(rtss.getId());
		
		// The strategy is set before each clear, so both null and "0" are seen clearing a link
		// that was set.
		dao.updateRQFormRTSS(rtssId, form.getId());
		dao.updateRQFormRTSS(null, form.getId());
		assertNull(dao.getRiskQuestionnaireForm(form.getId()).getRiskToleranceScoringStrategy());
		dao.updateRQFormRTSS(rtssId, form.getId());
		dao.updateRQFormRTSS("0", form.getId());
		assertEquals(1, dao.updateChoiceWeight("", choice.getId()));
		forget();
		assertNull(dao.getRiskQuestionnaireForm(form.getId()).getRiskToleranceScoringStrategy());
		assertEquals(0, dao.getChoice(choice.getId()).getWeight());
	}
	
	@Test
	public void movesAnUpperBoundAndTheNextBucketsLowerBound() throws RQPersistenceException {
		RiskToleranceScoringStrategy rtss = strategy("t12", "S");
		RiskProfile first = profile(rtss, 1, 0, 10);
		RiskProfile second = profile(rtss, 2, 11, 20);
		
		// Moving bucket 1's upper bound from 10 to 12 also sets bucket 2's lower bound to 13 (12 +
		// 1), keeping them adjacent; the count is still 1.
		assertEquals(1, dao.updateRiskProfileUpperBound("12", first.getId()));
		forget();
		assertEquals(12, dao.getRiskProfile(first.getId()).getUpperBound());
		assertEquals(13, dao.getRiskProfile(second.getId()).getLowerBound());
	}
	
	@Test
	public void refusesToNarrowTheNextBucketBelowTwoValuesAndMovesTheLastBucketFreely() throws RQPersistenceException {
		RiskToleranceScoringStrategy rtss = strategy("t12r", "S");
		RiskProfile first = profile(rtss, 1, 0, 10);
		RiskProfile last = profile(rtss, 2, 11, 20);
		
		// Bucket 2 would become 20 to 20, one value, so the call returns 2 and neither bucket
		// changes, as the reads below show.
		assertEquals(2, dao.updateRiskProfileUpperBound("19", first.getId()));
		// The last bucket has no next one, so 25 is taken and only its own upper bound changes.
		assertEquals(1, dao.updateRiskProfileUpperBound("25", last.getId()));
		forget();
		assertEquals(10, dao.getRiskProfile(first.getId()).getUpperBound());
		assertEquals(11, dao.getRiskProfile(last.getId()).getLowerBound());
		assertEquals(25, dao.getRiskProfile(last.getId()).getUpperBound());
	}
	
	@Test
	public void aSubclassRunsItsOwnPositionalQuery() throws RQPersistenceException {
		RiskQuestionnaireForm form = form("t13", "t13-q");
		AbstractDao formDao = new AbstractDao() {
		};
		// Positional ? parameters are bound in array order: tenant first, questionnaire id second.
		String hql = "from RiskQuestionnaireForm r where r.tenantId=? and r.questionnaireId=?";
		Object[] found = { "t13", "t13-q" };
		Object[] missing = { "t13", "none" };
		
		assertEquals(Arrays.asList(form), formDao.newQueryWithParams(hql, found).getResultList());
		assertSame(form, formDao.selectObject(hql, found));
		// selectObjectSafe gives null where selectObject lets NoResultException through, as the
		// two checks on a row that does not exist show.
		assertSame(form, formDao.selectObjectSafe(hql, found));
		assertNull(formDao.selectObjectSafe(hql, missing));
		try {
			formDao.selectObject(hql, missing);
			fail("no row must throw");
		} catch (NoResultException e) {
			// expected
		}
	}
}
