/*
 * Robolectric tests that drive MainActivity the way a user would and check both the screen and the
 * static session in SessionFactory. Each test calls Start.launch first, because launch resets the
 * session and opens the subject picker that Start.pickSubject then reads as the next started
 * activity. Start.page returns the HTML last loaded into the content WebView, and Start.text
 * returns a TextView's text. The answer and menu helpers here tap an answer and close its confirm
 * dialog, or pick an options-menu item; SettingsActivityTest reuses menu.
 */
package sv.mandrader.org.preu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sv.mandrader.org.preu.Start.launch;
import static sv.mandrader.org.preu.Start.page;
import static sv.mandrader.org.preu.Start.pickSubject;
import static sv.mandrader.org.preu.Start.text;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sv.mandrader.org.preu.factory.SessionFactory;
import sv.mandrader.org.preu.model.Question;
import sv.mandrader.org.preu.util.PreUUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Indexed by Question.LITERALS.indexOf(letter), so this array's order must follow the order of
	 * LITERALS.
	 */
	private static final int[] ANSWER_BUTTONS = {R.id.btnAnswerA, R.id.btnAnswerB, R.id.btnAnswerC, R.id.btnAnswerD};

	@Test
	public void startWithoutSubjectOpensSubjectPicker() throws Exception {
		MainActivity main = launch();
		// With no subject chosen yet, the activity sends the user to the picker, shows "N/A" and
		// keeps the answer buttons off.
		assertEquals(SelectSubjectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("N/A", page(main));
		assertFalse(main.findViewById(R.id.btnAnswerA).isEnabled());
	}

	@Test
	public void eachSubjectButtonLoadsItsQuestions() throws Exception {
		String[] subjects = {SessionFactory.MATERIA_MATEMATICAS, SessionFactory.MATERIA_LENGUAJE, SessionFactory.MATERIA_CIENCIAS, SessionFactory.MATERIA_SOCIALES};
		// Each subject gets its own launch, so the session is reset and the assertions below see a
		// fresh quiz for that subject.
		for (String subject : subjects) {
			MainActivity main = launch();
			pickSubject(main, Start.subjectButton(subject));
			assertEquals(subject, SessionFactory.getCurrentSubject());
			// The subject key is also its asset folder name, so finding the current description in
			// that file shows the questions came from that subject.
			String file = PreUUtils.fromAsset(main, "preu/" + subject + "/q.txt");
			assertTrue(file.contains(SessionFactory.getCurrentQuestion().getDescription()));
			assertTrue(page(main).contains("Pregunta 1"));
			for (int id : ANSWER_BUTTONS) {
				assertTrue(main.findViewById(id).isEnabled());
			}
			// A fresh quiz starts with zero right, zero wrong, score "0.0", status "Activo" and a
			// count of "5".
			assertEquals("0", text(main, R.id.txtGoodOnes));
			assertEquals("0", text(main, R.id.txtBadOnes));
			assertEquals("0.0", text(main, R.id.txtScore));
			assertEquals("Activo", text(main, R.id.txtExamStatus));
			assertEquals("5", text(main, R.id.txtQuestionsCount));
		}
	}

	@Test
	public void upArrowOnSubjectPickerReturnsWithoutChoosing() throws Exception {
		MainActivity main = launch();
		// The picker is built from the very intent that main started, so it carries the same
		// extras.
		SelectSubjectActivity select = Robolectric.buildActivity(SelectSubjectActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The manifest's parent makes the up arrow navigate back to MainActivity; Robolectric's
		// activity manager does not carry out that navigation, so the handled click and its target are checked.
		assertTrue(shadowOf(select).clickMenuItem(android.R.id.home));
		assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(select).getComponent().getClassName());
		// Leaving by the up arrow picks nothing, so the session still has no subject.
		assertNull(SessionFactory.getCurrentSubject());
	}

	@Test
	public void answeringAsksForConfirmationThenScores() throws Exception {
		MainActivity main = launch();
		pickSubject(main, R.id.btnMatematicas);
		Question q = SessionFactory.getCurrentQuestion();
		String right = q.getCorrectAnswerLiteral();

		main.findViewById(ANSWER_BUTTONS[Question.LITERALS.indexOf(right)]).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The confirm dialog's WebView must show the question and the chosen option as "letter)
		// text".
		String message = shadowOf((WebView) dialog.findViewById(R.id.wvMessage)).getLastLoadDataWithBaseURL().data;
		assertTrue(message.contains(q.getDescription()));
		assertTrue(message.contains(right + ") " + q.getCorrectAnswerText()));
		dialog.findViewById(R.id.btnOk).performClick();
		assertTrue(page(main).contains("Correcto"));
		assertTrue(page(main).contains("(" + right + ")"));
		// Once a question is answered, its answer buttons are disabled.
		assertFalse(main.findViewById(R.id.btnAnswerA).isEnabled());
		assertEquals("1", text(main, R.id.txtGoodOnes));
		// With five questions, one right answer gives "2.0".
		assertEquals("2.0", text(main, R.id.txtScore));

		main.findViewById(R.id.btnNext).performClick();
		String wrong = wrongLetter(SessionFactory.getCurrentQuestion());
		// Cancel must record nothing and leave the buttons usable; the answer is then sent again
		// and confirmed with Ok.
		answer(main, wrong, R.id.btnCancel);
		assertNull(SessionFactory.getCurrentQuestion().getCurrentAnswer());
		assertTrue(main.findViewById(R.id.btnAnswerA).isEnabled());
		answer(main, wrong, R.id.btnOk);
		assertTrue(page(main).contains("Incorrecto"));
		assertTrue(page(main).contains("(" + wrong + ")"));
		assertTrue(page(main).contains("(" + SessionFactory.getCurrentQuestion().getCorrectAnswerLiteral() + ")"));
		assertEquals("1", text(main, R.id.txtBadOnes));
		// A wrong answer adds to the wrong count but leaves the score at "2.0".
		assertEquals("2.0", text(main, R.id.txtScore));
	}

	@Test
	public void answeringTheLastOpenQuestionCompletesTheQuiz() throws Exception {
		MainActivity main = launch();
		pickSubject(main, R.id.btnLenguaje);
		// Five rounds of answering right and pressing next; the toast and "Completo" only come
		// once no open question is left, and the full score shows as "10".
		for (int i = 1; i <= 5; i++) {
			assertEquals("Activo", text(main, R.id.txtExamStatus));
			answer(main, SessionFactory.getCurrentQuestion().getCorrectAnswerLiteral(), R.id.btnOk);
			main.findViewById(R.id.btnNext).performClick();
		}
		assertEquals("Se ha completado el cuestionario", ShadowToast.getTextOfLatestToast());
		assertEquals("Completo", text(main, R.id.txtExamStatus));
		assertEquals("10", text(main, R.id.txtScore));
	}

	@Test
	public void nextAndPrevMoveOneQuestionWithinBounds() throws Exception {
		MainActivity main = launch();
		pickSubject(main, R.id.btnCiencias);
		// On question 1 prev is off; after four nexts, next is off on question 5.
		assertFalse(main.findViewById(R.id.btnPrev).isEnabled());
		for (int i = 2; i <= 5; i++) {
			assertTrue(main.findViewById(R.id.btnNext).isEnabled());
			main.findViewById(R.id.btnNext).performClick();
			assertTrue(page(main).contains("Pregunta " + i));
		}
		assertFalse(main.findViewById(R.id.btnNext).isEnabled());
		// Going back from 5 lands on 4 and turns prev on again.
		main.findViewById(R.id.btnPrev).performClick();
		assertTrue(page(main).contains("Pregunta 4"));
		assertTrue(main.findViewById(R.id.btnPrev).isEnabled());
	}

	@Test
	public void searchGoesToNumberOrNextMatchingText() throws Exception {
		MainActivity main = launch();
		pickSubject(main, R.id.btnSociales);
		EditText txtSearch = (EditText) main.findViewById(R.id.txtSearch);

		// A number jumps straight to that question; the button and the keyboard's Done action both
		// start a search.
		txtSearch.setText("3");
		main.findViewById(R.id.searchButton).performClick();
		assertEquals(3, SessionFactory.getCorrelative());

		List<Question> questions = SessionFactory.getQuestions();
		// The uppercase text still finds question 2, so the match ignores case; from question 3 it
		// is reached by wrapping.
		txtSearch.setText(questions.get(1).getDescription().toUpperCase());
		txtSearch.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(2, SessionFactory.getCorrelative());
		assertTrue(page(main).contains(questions.get(1).getDescription()));

		// Whitespace alone is not searched, so the position stays at 2.
		txtSearch.setText("  ");
		main.findViewById(R.id.searchButton).performClick();
		assertEquals(2, SessionFactory.getCorrelative());
	}

	@Test
	public void resetAsksThenReloadsWithAnswersCleared() throws Exception {
		MainActivity main = launch();
		pickSubject(main, R.id.btnMatematicas);
		answer(main, "a", R.id.btnOk);
		List<Question> before = SessionFactory.getQuestions();

		// The reset dialog's button work is posted, so the main looper is idled before checking.
		menu(main, R.id.menu_reset);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Declining keeps the very same list, and the answered question stays locked.
		assertSame(before, SessionFactory.getQuestions());
		assertFalse(main.findViewById(R.id.btnAnswerA).isEnabled());

		// Moving to question 2 first shows that the confirmed reset puts the position back at 1.
		main.findViewById(R.id.btnNext).performClick();
		menu(main, R.id.menu_reset);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting loads a new list for the same subject and clears the answers; both entries of
		// buenas() add up to zero.
		assertNotSame(before, SessionFactory.getQuestions());
		assertEquals(1, SessionFactory.getCorrelative());
		assertEquals(SessionFactory.MATERIA_MATEMATICAS, SessionFactory.getCurrentSubject());
		assertEquals(0, SessionFactory.buenas()[0] + SessionFactory.buenas()[1]);
		assertTrue(main.findViewById(R.id.btnAnswerA).isEnabled());
	}

	@Test
	public void changeSubjectReplacesTheQuestions() throws Exception {
		MainActivity main = launch();
		pickSubject(main, R.id.btnMatematicas);
		// Change subject reopens the picker, which pickSubject checks before tapping.
		menu(main, R.id.menu_change_subject);
		pickSubject(main, R.id.btnCiencias);
		assertEquals(SessionFactory.MATERIA_CIENCIAS, SessionFactory.getCurrentSubject());
		assertTrue(PreUUtils.fromAsset(main, "preu/ciencias/q.txt").contains(SessionFactory.getCurrentQuestion().getDescription()));
		assertTrue(page(main).contains("Pregunta 1"));
	}

	@Test
	public void exitClosesTheScreen() throws Exception {
		MainActivity main = launch();
		menu(main, R.id.menu_exit);
		assertTrue(main.isFinishing());
	}

	/** Taps the answer button with that letter and closes the confirm dialog with Ok or Cancel. */
	static void answer(MainActivity main, String letter, int dialogButton) {
		// The dialog is found as the latest one shown, so it must be called right after the tap
		// opens it.
		main.findViewById(ANSWER_BUTTONS[Question.LITERALS.indexOf(letter)]).performClick();
		ShadowDialog.getLatestDialog().findViewById(dialogButton).performClick();
	}

	/** Picks the item from the menu that the activity itself builds from its menu resource. */
	static void menu(MainActivity main, int itemId) {
		// The PopupMenu only supplies an empty Menu; onCreateOptionsMenu fills it from the
		// activity's own resource so the item ids are the ones the activity handles.
		Menu menu = new PopupMenu(main, main.findViewById(R.id.txtContent)).getMenu();
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(itemId));
	}

	private static String wrongLetter(Question q) {
		// Any letter but the correct one is wrong: "b" when the answer is "a", else "a".
		return q.getCorrectAnswerLiteral().equals("a") ? "b" : "a";
	}
}
