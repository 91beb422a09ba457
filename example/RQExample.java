/*
 * Runs the whole flow once: builds a strategy with two score buckets and a form with two questions
 * of two choices each, saves them in one saveOrDelete batch, then starts user-42's questionnaire,
 * records one answer and prints what RQDao reads back. Within the batch each row comes after the
 * row it points at. Closing the shared factory at the end leaves the shared manager unusable for
 * later calls.
 */
import com.solnotor.rq.dao.RQDao;
import com.solnotor.rq.dao.RQPersistenceException;
import com.solnotor.rq.entity.Choice;
import com.solnotor.rq.entity.Question;
import com.solnotor.rq.entity.RQEntityManager;
import com.solnotor.rq.entity.RiskProfile;
import com.solnotor.rq.entity.RiskQuestionnaireForm;
import com.solnotor.rq.entity.RiskToleranceScoringStrategy;
import com.solnotor.rq.entity.UserRiskQuestionnaire;
import com.solnotor.rq.entity.UserSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * Does a caller's part: saves a tenant's form, its questions and choices and a scoring strategy with
 * its profiles, starts a user's questionnaire with one selection, and prints what RQDao reads back.
 */
public class RQExample {
	
	public static void main(String[] args) throws RQPersistenceException {
		RQDao dao = new RQDao();
		List<Object> items = new ArrayList<Object>();
		
		RiskToleranceScoringStrategy rtss = new RiskToleranceScoringStrategy();
		rtss.setTenantId("tenant-a");
		rtss.setName("Default");
		rtss.setNormalUpperBound(20);
		items.add(rtss);
		// Bucket 1 spans 0 to 10 and bucket 2 spans 11 to 20, so each lower bound is one above the
		// previous upper bound.
		for (int b = 1; b <= 2; b++) {
			RiskProfile rp = new RiskProfile();
			rp.setBucketNumber(b);
			rp.setLabel(b == 1 ? "Cautious" : "Bold");
			rp.setLowerBound(b == 1 ? 0 : 11);
			rp.setUpperBound(b == 1 ? 10 : 20);
			rp.setRiskToleranceScoringStrategy(rtss);
			items.add(rp);
		}
		
		RiskQuestionnaireForm form = new RiskQuestionnaireForm();
		form.setTenantId("tenant-a");
		form.setQuestionnaireId("Q-2026");
		form.setName("Investor profile");
		form.setRiskToleranceScoringStrategy(rtss);
		items.add(form);
		String[] texts = { "How long will you invest?", "How would you take a 20% loss?" };
		// Counts down, so question 2 is saved first; getAllQuestions still orders by number, which
		// makes get(0) below question 1.
		for (int q = texts.length; q >= 1; q--) {
			Question question = new Question();
			question.setQuestionNumber(q);
			question.setText(texts[q - 1]);
			question.setQuestionnaireForm(form);
			items.add(question);
			for (int c = 1; c <= 2; c++) {
				Choice choice = new Choice();
				choice.setChoiceNumber(c);
				choice.setLabel(c == 1 ? "Low" : "High");
				choice.setWeight(c * 5);
				choice.setQuestion(question);
				items.add(choice);
			}
		}
		// Prints true when saveOrDelete returns null, its result for a successful batch.
		System.out.println("saved: " + (dao.saveOrDelete(null, items) == null));
		
		UserRiskQuestionnaire urq = dao.createNewUserRiskQuestion("user-42", form);
		Question first = dao.getAllQuestions(form).get(0);
		UserSelection selection = new UserSelection();
		selection.setQuestion(first);
		// Index 1 is choice number 2, so the output reads High with weight 10 (2 * 5).
		selection.setChoice(dao.getAllChoices(first).get(1));
		selection.setUserRiskQuestionnaire(urq);
		// A selection left out of this set makes deleting the questionnaire fail, so both sides
		// are kept in step.
		urq.getUserSelections().add(selection);
		dao.saveIntoDatabase(selection);
		
		for (Question question : dao.getAllQuestions(dao.getRiskQuestionnaireFormByQId("Q-2026"))) {
			System.out.println("question " + question.getQuestionNumber() + ": " + question.getText());
		}
		UserSelection found = dao.getUserSelection(first, dao.getUserRiskQuestionnaire("user-42", "Q-2026"));
		System.out.println("user-42 chose: " + found.getChoice().getLabel() + " (weight " + found.getChoice().getWeight() + ")");
		System.out.println("risk profiles: " + dao.getRiskProfileCount(dao.getRTSSForTenantId("tenant-a", " Default ")));
		RQEntityManager.getEntityManager().getEntityManagerFactory().close();
	}
}
