/*
 * Tests the question-source setting and the mode that reads each subject's q.txt from a "preu"
 * folder on external storage. useFolder stores MODE_SD in the default shared preferences and
 * writes the file, so it runs before launch for the mode to be in force when a subject is picked.
 * A q.txt record is six lines: the description, four options and the letter of the right one.
 * chooseMode taps the settings list as a user would and flushes the main looper. PreUUtilsTest
 * also calls useFolder.
 */
package sv.mandrader.org.preu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sv.mandrader.org.preu.MainActivityTest.menu;
import static sv.mandrader.org.preu.Start.launch;
import static sv.mandrader.org.preu.Start.page;
import static sv.mandrader.org.preu.Start.pickSubject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sv.mandrader.org.preu.factory.SessionFactory;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void settingsChooseWhereQuestionsComeFrom() throws Exception {
		MainActivity main = launch();
		pickSubject(main, R.id.btnMatematicas);
		menu(main, R.id.menu_settings);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

		// Entry 1 stores MODE_SD; entry 0 puts the source back to the app's assets.
		chooseMode(settings, 1);
		assertEquals(SessionFactory.MODE_SD, SessionFactory.getQuestionsMode(main));
		assertFalse(SessionFactory.isModeAssets(main));
		chooseMode(settings, 0);
		assertTrue(SessionFactory.isModeAssets(main));
	}

	@Test
	public void folderModeReadsTheSubjectFileOnExternalStorage() throws Exception {
		// Six lines make exactly one question, hence a list of size 1.
		useFolder("ciencias", "¿Qué estudia la botánica?", "las rocas", "las plantas", "los astros", "el clima", "b");
		MainActivity main = launch();
		pickSubject(main, R.id.btnCiencias);
		assertEquals(1, SessionFactory.getQuestions().size());
		assertTrue(page(main).contains("¿Qué estudia la botánica?"));

		// No q.txt was written for sociales, so the load leaves no questions and the picker is
		// opened again.
		menu(main, R.id.menu_change_subject);
		pickSubject(main, R.id.btnSociales);
		assertNull(SessionFactory.getQuestions());
		assertEquals(SelectSubjectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void folderModeWithStorageDeniedLoadsNothingAndSaysSo() throws Exception {
		useFolder("ciencias", "¿Qué estudia la botánica?", "las rocas", "las plantas", "los astros", "el clima", "b");
		MainActivity main = launch();
		// The picker is tapped directly here, not by pickSubject, so the permission prompt is left
		// unanswered and can be denied.
		Robolectric.buildActivity(SelectSubjectActivity.class, shadowOf(main).getNextStartedActivity()).setup().get()
				.findViewById(R.id.btnCiencias).performClick();
		PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertNull(SessionFactory.getQuestions());
		// The toast has to name the "preu" folder.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("preu"));
		assertEquals(SelectSubjectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void imageOptionsMakeAGraphicQuestion() throws Exception {
		// Bare image names in the description and options are turned into file URLs under the
		// subject folder.
		File folder = useFolder("matematica", "¿Cuál figura es un triángulo? <img src=\"image0.png\">", "image1.png", "image2.png", "image3.png", "image4.png", "c");
		MainActivity main = launch();
		pickSubject(main, R.id.btnMatematicas);
		String page = page(main);
		assertTrue(page.contains("<img src=\"file:///" + folder + "/image0.png\">"));
		for (int i = 1; i <= 4; i++) {
			assertTrue(page.contains("src=\"file:///" + folder + "/image" + i + ".png\""));
		}
		main.findViewById(R.id.btnAnswerB).performClick();
		WebView message = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wvMessage);
		// In the confirm dialog, option b appears as its image, aligned to the top, after "b) ".
		assertTrue(shadowOf(message).getLastLoadDataWithBaseURL().data.contains("b) <img style=\"vertical-align:top;\" src=\"file:///" + folder + "/image2.png\">"));
	}

	/** Opens the one setting as a user would and picks the entry at that position. */
	private static void chooseMode(SettingsActivity settings, int position) {
		// Position 0 is the one preference on the screen; the tap opens its choice dialog.
		shadowOf(settings.getListView()).performItemClick(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(position);
		// The preference posts the dialog's dismiss to its window, which Robolectric leaves unrun.
		dialog.dismiss();
		// Runs what the dismiss and the choice posted, so the stored value is set before the
		// caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Switches to the 'preu' folder mode and writes the subject's q.txt there; returns its folder. */
	public static File useFolder(String subject, String... lines) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes at once, so the mode holds before the activity starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(SessionFactory.QUESTION_MODE, SessionFactory.MODE_SD).commit();
		File folder = new File(Environment.getExternalStorageDirectory(), "preu/" + subject);
		folder.mkdirs();
		// Lines are joined with "\n" and there is no trailing newline.
		Files.write(new File(folder, "q.txt").toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		return folder;
	}
}
