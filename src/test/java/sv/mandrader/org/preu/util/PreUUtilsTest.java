/*
 * Checks how readTxtLines turns six-line records into questions. useFolder writes the file under
 * external storage, and the path given here is read from that same place. The third record has
 * only two lines, so only two questions come back.
 */
package sv.mandrader.org.preu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sv.mandrader.org.preu.SettingsActivityTest;
import sv.mandrader.org.preu.model.Question;

@RunWith(RobolectricTestRunner.class)
public class PreUUtilsTest {

	@Test
	public void readTxtLinesKeepsWholeRecordsOnly() throws Exception {
		SettingsActivityTest.useFolder("lenguaje",
				"¿Plural de luz?", " luces ", "luzes", "lucez", "luz", "a",
				"¿Femenino de actor?", "actora", "actriz", "actriza", "actor", "B",
				"¿Incompleta?", "x");
		List<Question> questions = PreUUtils.readTxtLines(RuntimeEnvironment.getApplication(), "/preu/lenguaje/q.txt");
		assertEquals(2, questions.size());
		// The spaces around " luces " are trimmed.
		assertEquals("luces", questions.get(0).getAnswerA());
		// A lowercase "a" gives 0; the uppercase "B" below gives -1.
		assertEquals(0, questions.get(0).getCorrectAnswer());
		// Only lowercase letters name the correct answer.
		assertEquals(-1, questions.get(1).getCorrectAnswer());
		questions.get(1).setCurrentAnswer(1);
		// With -1 as the correct answer, choosing option 1 is not counted as right.
		assertFalse(questions.get(1).isCorrect());
	}
}
