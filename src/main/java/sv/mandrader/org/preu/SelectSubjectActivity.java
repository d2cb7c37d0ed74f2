/*
 * Shows four subject buttons, and each one stores its subject in SessionFactory and closes the
 * screen, handing the choice back to whichever screen started it, MainActivity in this code.
 */
package sv.mandrader.org.preu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import sv.mandrader.org.preu.factory.SessionFactory;

public class SelectSubjectActivity extends AppCompatActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_subject);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        Button btnMatematicas = this.findViewById(R.id.btnMatematicas);
        btnMatematicas.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The subject is set before finish so the caller sees the choice once it is back
				// in front; this screen loads no questions itself.
				SessionFactory.setCurrentSubject(SessionFactory.MATERIA_MATEMATICAS);
				finish();
			}
		});
        
        Button btnLenguaje = this.findViewById(R.id.btnLenguaje);
        btnLenguaje.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SessionFactory.setCurrentSubject(SessionFactory.MATERIA_LENGUAJE);
				finish();
			}
		});
        
        Button btnCiencias = this.findViewById(R.id.btnCiencias);
        btnCiencias.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SessionFactory.setCurrentSubject(SessionFactory.MATERIA_CIENCIAS);
				finish();
			}
		});
        
        Button btnSociales = this.findViewById(R.id.btnSociales);
        btnSociales.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SessionFactory.setCurrentSubject(SessionFactory.MATERIA_SOCIALES);
				finish();
			}
		});
	}
}
