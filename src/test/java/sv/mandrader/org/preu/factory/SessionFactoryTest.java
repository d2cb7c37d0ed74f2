/*
 * Plain JUnit tests of SessionFactory's navigation over a static list of three questions, set up
 * fresh before each test. Two descriptions contain "Río", at positions 1 and 3, which lets the
 * search tests tell "next match after the current one" apart from "first match". Position is
 * 1-based and read back with getCorrelative.
 */
package sv.mandrader.org.preu.factory;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import sv.mandrader.org.preu.model.Question;

public class SessionFactoryTest {

	@Before
	public void setUp() {
		SessionFactory.reset();
		List<Question> questions = new ArrayList<>();
		for (String description : new String[] {"Río Lempa", "Volcán de Izalco", "Río Paz"}) {
			questions.add(new Question(null, description, "a", "b", "c", "d", 0));
		}
		SessionFactory.setQuestions(questions);
	}

	@Test
	public void textSearchLooksAfterTheCurrentQuestionAndWraps() {
		// From question 1 the search starts after it, so "río" matches 3 rather than 1.
		SessionFactory.goToQuestion("río");
		assertEquals(3, SessionFactory.getCorrelative());
		// From 3 it wraps to 1, and the uppercase accented text still matches.
		SessionFactory.goToQuestion("RÍO");
		assertEquals(1, SessionFactory.getCorrelative());
		// No match leaves the position at 1.
		SessionFactory.goToQuestion("lago");
		assertEquals(1, SessionFactory.getCorrelative());
		// A number outside 1..3 is searched as text, and matches nothing here.
		SessionFactory.goToQuestion("4");
		assertEquals(1, SessionFactory.getCorrelative());
	}

	@Test
	public void movingStopsAtTheFirstAndLastQuestion() {
		// Stepping back from 1 or forward from 3 leaves the position unchanged.
		SessionFactory.correlativeLL();
		assertEquals(1, SessionFactory.getCorrelative());
		SessionFactory.setCorrelative(3);
		SessionFactory.correlativePP();
		assertEquals(3, SessionFactory.getCorrelative());
	}
}
