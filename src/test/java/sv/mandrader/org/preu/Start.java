package sv.mandrader.org.preu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import sv.mandrader.org.preu.factory.SessionFactory;

/**
 * Starts the app under Robolectric, which stands in for the device: opens the launcher activity and
 * the subject screen it asks for, taps the subject given as -Dsubject (a SessionFactory.MATERIA_*
 * key), grants the storage permission at the prompt and prints what the screen shows.
 * Run: mvn -q test -Dtest=Start -Dsubject=ciencias
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		MainActivity main = launch();
		pickSubject(main, subjectButton(System.getProperty("subject", SessionFactory.MATERIA_MATEMATICAS)));
		System.out.println(page(main));
		for (int id : new int[] {R.id.txtGoodOnes, R.id.txtBadOnes, R.id.txtScore, R.id.txtExamStatus, R.id.txtQuestionsCount}) {
			System.out.println(main.getResources().getResourceEntryName(id) + ": " + text(main, id));
		}
	}

	/** Starts the activity that the launcher would, with a fresh session. */
	static MainActivity launch() throws Exception {
		SessionFactory.reset();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
				.asSubclass(MainActivity.class), launcher).setup().get();
	}

	/** Opens the subject screen that main started, taps the button and answers the permission prompt. */
	static void pickSubject(MainActivity main, int buttonId) {
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectSubjectActivity.class.getName(), next.getComponent().getClassName());
		SelectSubjectActivity select = Robolectric.buildActivity(SelectSubjectActivity.class, next).setup().get();
		select.findViewById(buttonId).performClick();
		if (ContextCompat.checkSelfPermission(main, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			int[] granted = new int[request.requestedPermissions.length];
			main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		}
	}

	static int subjectButton(String subject) {
		switch (subject) {
			case SessionFactory.MATERIA_LENGUAJE: return R.id.btnLenguaje;
			case SessionFactory.MATERIA_CIENCIAS: return R.id.btnCiencias;
			case SessionFactory.MATERIA_SOCIALES: return R.id.btnSociales;
			default: return R.id.btnMatematicas;
		}
	}

	static String page(MainActivity main) {
		WebView wv = (WebView) main.findViewById(R.id.txtContent);
		return shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
