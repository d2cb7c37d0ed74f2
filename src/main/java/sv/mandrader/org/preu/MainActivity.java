/*
 * Runs a one-question-at-a-time quiz screen over state held in SessionFactory. onCreate wires the
 * four answer buttons, next and previous navigation, and search to methods that change that shared
 * state and then call updateWebView, which redraws everything from it. updateWebView fills an HTML
 * asset template with the current question and the answer result and loads it into the WebView, or
 * opens SelectSubjectActivity when no subject or no questions are loaded. Loading questions needs
 * storage permission: initQuestions asks for it and onRequestPermissionsResult finishes the load.
 * An answer is stored only after a confirmation dialog.
 */
package sv.mandrader.org.preu;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import sv.mandrader.org.preu.factory.SessionFactory;
import sv.mandrader.org.preu.model.Question;
import sv.mandrader.org.preu.model.QuestionType;
import sv.mandrader.org.preu.util.PreUUtils;
import sv.mandrader.org.preu.util.SecurityUtils;

public class MainActivity extends AppCompatActivity {

	/**
	 * Request code that links the permission prompt raised by initQuestions to its handling in
	 * onRequestPermissionsResult; results with any other code are ignored there.
	 */
	public static final int RESULT_PERMS_USE_EXTERNAL_STORAGE_INIT_QUESTIONS = 2048;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// set a reference to the current context
		SessionFactory.setMainActivity(this);
		
		Button btnAnswerA = this.findViewById(R.id.btnAnswerA);
	    Button btnAnswerB = this.findViewById(R.id.btnAnswerB);
	    Button btnAnswerC = this.findViewById(R.id.btnAnswerC);
	    Button btnAnswerD = this.findViewById(R.id.btnAnswerD);
		
		// Each listener keeps its own button's id so the click handler can read that button's
		// label, which answered maps to an answer index.
		btnAnswerA.setOnClickListener(new ButtonAnswerClickListener(R.id.btnAnswerA));
		btnAnswerB.setOnClickListener(new ButtonAnswerClickListener(R.id.btnAnswerB));
		btnAnswerC.setOnClickListener(new ButtonAnswerClickListener(R.id.btnAnswerC));
		btnAnswerD.setOnClickListener(new ButtonAnswerClickListener(R.id.btnAnswerD));
		
		Button btnNextQuestion = this.findViewById(R.id.btnNext);
		btnNextQuestion.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nextCorrelative();
			}
		});
		
		Button btnPrevQuestion = this.findViewById(R.id.btnPrev);
		btnPrevQuestion.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				previousCorrelative();
			}
		});
		
		final ImageButton btnSearch = this.findViewById(R.id.searchButton);
		btnSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search();
			}
		});
		
		EditText txtSearch = this.findViewById(R.id.txtSearch);
		// Lets the keyboard's Done action run the same search as the search button; any other
		// action returns false so the system still handles it.
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	                btnSearch.performClick();

	                handled = true;
	            }
	            return handled;
	        }
	    });
		
		// JavaScript and zoom are turned on once here; updateWebView only reloads content into
		// this same view.
		final WebView wv = this.findViewById(R.id.txtContent);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setBuiltInZoomControls(true);
        
		// First draw; with no subject or no questions yet, this opens the subject picker.
		updateWebView();
	}
    
	/**
	 * The menu reset goes through the confirmation dialog; reset(false) reloads at once.
	 */
	public void reset() {
		reset(true);
	}
	
	public void reset(boolean confirm) {
		if(confirm) {
			// Answering yes reloads the questions and redraws; answering no only closes the
			// dialog.
			new AlertDialog.Builder(this)
		    	.setTitle("Comenzar de nuevo y perder las respuestas")
		    	.setMessage("¿Seguro de volver a iniciar cuestionario?")
		    	.setIcon(android.R.drawable.ic_dialog_alert)
		    	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int whichButton) {
		            	initQuestions();
		            	updateWebView();
		            }
		        })
		     	.setNegativeButton(android.R.string.no, null).show();
		} else {
			initQuestions();
        	updateWebView();
		}
	}
	
	/**
	 * Both read and write must be granted; either one alone counts as no access.
	 */
	private boolean canUseExternalStorage() {
		
		return SecurityUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) && 
			   SecurityUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
	
	public void initQuestions() {
		
		// Without access the load is put off: the request is asynchronous and its result arrives
		// in onRequestPermissionsResult, which does the load, so this returns without touching the
		// session.
		if(canUseExternalStorage() == false) {
			
			ActivityCompat.requestPermissions(this, new String[] {												
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE
			}, RESULT_PERMS_USE_EXTERNAL_STORAGE_INIT_QUESTIONS);
			
			return;
		} 
		
		SessionFactory.initQuestions(this);
    	updateWebView();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		// Resumes the load that initQuestions put off while asking for storage access. Without it
		// only the pre-installed questions can be read.
		if(requestCode == RESULT_PERMS_USE_EXTERNAL_STORAGE_INIT_QUESTIONS) {
			// Current permissions are checked again instead of reading grantResults, so a grant of
			// only one of the two permissions leads to the message unless assets mode is on.
			if(canUseExternalStorage() || SessionFactory.isModeAssets(this)) {
				SessionFactory.initQuestions(this);
			} else {
				PreUUtils.notifyMessage(this, "Sin acceso al almacenamiento no se pueden leer las preguntas de la carpeta 'preu'");
			}
			// Redraws either way, so a load that gave no questions ends on the subject picker.
			updateWebView();
		}
	}
    
    /**
     * Steps the session position back or forward by one and redraws; the bounds come from
     * updateWebView, which disables Prev at position 1 and Next at the last question.
     */
    public void previousCorrelative() {
    	SessionFactory.correlativeLL();
    	updateWebView();
    }
    
    public void nextCorrelative() {
    	SessionFactory.correlativePP();
    	updateWebView();
    }
    
    public void search() {
    	TextView txtSearch = this.findViewById(R.id.txtSearch);
    	// Blank or whitespace-only input skips goToQuestion but still redraws; otherwise the
    	// trimmed text is passed, e.g. " 12 " becomes "12".
    	if(txtSearch.getText() != null && !"".equals(txtSearch.getText().toString().trim())) {
    		SessionFactory.goToQuestion(txtSearch.getText().toString().trim());
    	}
    	updateWebView();
    }

    /**
     * Every control is first reset to a disabled or N/A state, so any path that does not reach the
     * final load (subject picker, position 0 or below, or no question found) leaves a blank screen
     * instead of the previous question.
     */
    public void updateWebView() {
     	
     	boolean bselectSubject = false;
     	
    	final WebView wv = this.findViewById(R.id.txtContent);
     	
     	Button btnAnswerA = this.findViewById(R.id.btnAnswerA);
     	Button btnAnswerB = this.findViewById(R.id.btnAnswerB);
     	Button btnAnswerC = this.findViewById(R.id.btnAnswerC);
     	Button btnAnswerD = this.findViewById(R.id.btnAnswerD);
     	Button btnNextQuestion = this.findViewById(R.id.btnNext);
     	Button btnPrevQuestion = this.findViewById(R.id.btnPrev);
     	
     	TextView txtGoodOnes = this.findViewById(R.id.txtGoodOnes);
     	TextView txtBadOnes = this.findViewById(R.id.txtBadOnes);
     	TextView txtScore = this.findViewById(R.id.txtScore);
     	TextView txtExamStatus = this.findViewById(R.id.txtExamStatus);
     	TextView txtQuestionsCount = this.findViewById(R.id.txtQuestionsCount);
     	
     	btnAnswerA.setEnabled(false);
     	btnAnswerB.setEnabled(false);
     	btnAnswerC.setEnabled(false);
     	btnAnswerD.setEnabled(false);
     	
     	btnPrevQuestion.setEnabled(false);
     	btnNextQuestion.setEnabled(false);
     	
     	txtGoodOnes.setText("N/A");
     	txtBadOnes.setText("N/A");
     	txtScore.setText(String.format("%.1f", 0f));
     	txtExamStatus.setText("N/A");
     	txtQuestionsCount.setText("N/A");
     	
     	wv.loadDataWithBaseURL("", "N/A", "text/html", "UTF-8", "");
     	
		if(SessionFactory.getCurrentSubject() == null) {
			bselectSubject = true;
		}
     	
		if(SessionFactory.getQuestions() == null || SessionFactory.getQuestions().isEmpty()) {
			// force to select a subject
			bselectSubject = true;
		}
		
		if(bselectSubject) {
			
			Intent selectSubjectActivity = new Intent(this, SelectSubjectActivity.class);
   			this.startActivity(selectSubjectActivity);
			
		} else if(SessionFactory.getCorrelative() > 0) {

			// Positions are 1-based, and a correlative of 0 or below draws nothing. The current
			// question is cleared first so that fillCurrentQuestion's result, not a leftover one,
			// decides whether anything is shown.
			SessionFactory.setCurrentQuestion(null);
			
			int questionsCount = SessionFactory.getQuestions().size();
			
    		SessionFactory.fillCurrentQuestion();
	    	
    		if(SessionFactory.getCurrentQuestion() != null) {
    			
	    		String currentAnswer = SessionFactory.getCurrentQuestion().getCurrentAnswerLiteral();
	    		String correctAnswer = SessionFactory.getCurrentQuestion().getCorrectAnswerLiteral();
	    		boolean hasAnswered = false;
	    		
	    		// A null or blank answer literal counts as unanswered, which keeps the four answer
	    		// buttons enabled.
	    		if(currentAnswer != null && !"".equals(currentAnswer.trim())) {
	    			hasAnswered = true;
	    		}
	    		
	    		String content = "";
	    		
	    		// The template is chosen by question type; a type that is neither literal nor
	    		// graphic leaves content empty, so the placeholder replacements have nothing to
	    		// fill.
	    		if(QuestionType.literal.equals(SessionFactory.getCurrentQuestion().getType())) {
	    			content = PreUUtils.fromAsset(this, "html/index.html");
	    		} else if(QuestionType.graphic.equals(SessionFactory.getCurrentQuestion().getType())) {
	    			content = PreUUtils.fromAsset(this, "html/graphic.html");
	    		}
        		
	    		if(hasAnswered) {
	    			
	    			// The match ignores case and surrounding spaces, e.g. " b" and "B" count as
	    			// correct.
	    			boolean isCorrect = correctAnswer.trim().equalsIgnoreCase(currentAnswer.trim());
	    			
	    			StringBuilder extra = new StringBuilder();
				  	// Only a correct answer gets the success class; a wrong one keeps the bare
				  	// alert class.
				  	extra.append("<div class=\"alert").append(isCorrect ? " success" : " ").append("\">");
				  	extra.append(isCorrect ? "<strong>&#10004; Correcto</strong>" : "<strong>&#10008; Incorrecto</strong>").append("<br />");
			  	  	
				  	extra.append("Su respuesta fue (").append(currentAnswer).append(").&#160;");
				  	extra.append("La respuesta correcta es (").append(correctAnswer).append(")");
				  	
				  	extra.append("</div>");
			  	  	
			  	  	content = PreUUtils.replaceString(content, "message", extra.toString());
	    		} else {
	    			content = PreUUtils.replaceString(content, "message", "");
	    		}
	    		
	    		if(SessionFactory.getQuestions() != null && !SessionFactory.getQuestions().isEmpty()) {
	    			
		        	content = PreUUtils.replaceString(content, "correlative", "" + SessionFactory.getCorrelative());
		        	content = PreUUtils.replaceString(content, "question", "" +  SessionFactory.getCurrentQuestion().getDescription());
	    			content = PreUUtils.replaceString(content, "possible_answer_a", "" + SessionFactory.getCurrentQuestion().getAnswerA());
	    			content = PreUUtils.replaceString(content, "possible_answer_b", "" + SessionFactory.getCurrentQuestion().getAnswerB());
	    			content = PreUUtils.replaceString(content, "possible_answer_c", "" + SessionFactory.getCurrentQuestion().getAnswerC());
	    			content = PreUUtils.replaceString(content, "possible_answer_d", "" + SessionFactory.getCurrentQuestion().getAnswerD());
	    		}
	        	
	        	btnAnswerA.setEnabled(!hasAnswered);
	        	btnAnswerB.setEnabled(!hasAnswered);
	        	btnAnswerC.setEnabled(!hasAnswered);
	        	btnAnswerD.setEnabled(!hasAnswered);
	        	
	        	// Next is enabled below the last position and Prev above the first: with 20
	        	// questions, only Prev is on at position 20 and only Next at position 1.
	        	btnNextQuestion.setEnabled(SessionFactory.getCorrelative() < questionsCount);
	        	btnPrevQuestion.setEnabled(SessionFactory.getCorrelative() > 1);
	        	
	        	// buenas holds the correct and wrong counts at indexes 0 and 1; the exam counts as
	        	// closed when they add up to the question count, e.g. 12 + 8 of 20.
	        	int[] buenas = SessionFactory.buenas();
	        	
	        	boolean isClosed = (buenas[0] + buenas[1] == questionsCount);
	        	
	        	txtGoodOnes.setText(buenas[0] + "");
	        	txtBadOnes.setText(buenas[1] + "");
	        	
	        	// Score is on a 0–10 scale: 7 correct of 20 gives 3.5, shown as "3.5"; only a full
	        	// 10 is shown without a decimal, as "10". questionsCount is non-zero here because
	        	// an empty list sends the user to the picker.
	        	double score = ((buenas[0] * 10d) / questionsCount);
	        	
	        	txtScore.setText(String.format(score < 10d ? "%.1f" :"%.0f", score));
	        	txtExamStatus.setText(isClosed ? "Completo" : "Activo");
	        	txtExamStatus.setTextColor(isClosed ? Color.parseColor("#D7DF01") : Color.parseColor("#ffffff"));
	        	txtQuestionsCount.setText(questionsCount + "");
	        	
	        	wv.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
    		}
	    }
	}
	
	/**
	 * Maps the pressed button's label to its index in Question.LITERALS, shows the question and
	 * that choice in a confirmation dialog, and stores the index as the current answer only when
	 * OK is pressed.
	 */
	private void answered(Button b) {
    	
    	if(b != null) {
    		
    		final Dialog dialog = new Dialog(this, R.style.AppTheme);
    		dialog.setContentView(R.layout.dialog_confirm);

    		int index = Question.LITERALS.indexOf(b.getText().toString().trim());
    		// A label that is not in LITERALS becomes null.
    		final Integer ans = index < 0 ? null : index;
    		
    		dialog.setTitle("Confirme su respuesta");
    		Button btnOk = dialog.findViewById(R.id.btnOk);
    		Button btnCancel = dialog.findViewById(R.id.btnCancel);

    		btnCancel.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				dialog.dismiss();
    			}
    		});
    		
    		btnOk.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// On OK the answer is saved, the completion message appears when the correct
					// and wrong counts now cover every question, and the main screen is redrawn so
					// the answer buttons lock.
					SessionFactory.getCurrentQuestion().setCurrentAnswer(ans);
					int[] buenas = SessionFactory.buenas();
		        	boolean isClosed = (buenas[0] + buenas[1] == SessionFactory.getQuestions().size());
		        	if(isClosed) {
		        		PreUUtils.notifyMessage(MainActivity.this, "Se ha completado el cuestionario");
		        	}
					dialog.dismiss();
					updateWebView();
				}
			});

    		final WebView wv = dialog.findViewById(R.id.wvMessage);
    		wv.getSettings().setJavaScriptEnabled(true);
    		wv.getSettings().setBuiltInZoomControls(true);
    		
    		String content = PreUUtils.fromAsset(MainActivity.this, "html/message.html");
    		
    		// Graphic questions show the chosen answer as an image whose src is the answer text;
    		// literal ones show the text itself.
    		String message = "<h4>Pregunta</h4>" + 
    						 "<div class=\"alert info\">" + 
    						 (SessionFactory.getCurrentQuestion() != null ? 
    						 SessionFactory.getCurrentQuestion().getDescription() : "NA") + 
    						 "</div>" +
    						 "<h4>Su respuesta</h4>" +
    						 "<div class=\"alert warning\">" +	
    						 Question.LITERALS.get(ans) + ") " +
    						 (QuestionType.graphic.equals(SessionFactory.getCurrentQuestion().getType()) ?
    						 ("<img style=\"vertical-align:top;\" src=\"" + SessionFactory.getCurrentQuestion().getCurrentAnswerText(ans) + "\">") :
    						 SessionFactory.getCurrentQuestion().getCurrentAnswerText(ans)
    						 ) + 
    						 "</div>";
    		
    		content = PreUUtils.replaceString(content, "message", message);
    		
    		wv.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");

    		dialog.show();
    	}
    }
	
    /**
     * Holds a button id rather than the button itself, so the view is looked up when the click
     * happens.
     */
    public class ButtonAnswerClickListener implements OnClickListener {
    	
    	private int buttonResourceId;
    	
    	public ButtonAnswerClickListener(int buttonResourceId) {
    		this.buttonResourceId = buttonResourceId;
    	}
    	
		@Override
		public void onClick(View v) {
			if(MainActivity.this != null) {
				// Negative ids are skipped, so no dialog opens for them.
				if(buttonResourceId >= 0) {
					Button b = MainActivity.this.findViewById(buttonResourceId);
					answered(b);
				}
			}
		}
	};
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Each branch still falls through to the superclass call, which supplies the return value.
        if (id == R.id.menu_exit) {
            finish();
        } else if(id == R.id.menu_reset) {
        	reset();
        } else if(id == R.id.menu_settings) {
        	Intent settingsActivity = new Intent(this, SettingsActivity.class);
			this.startActivity(settingsActivity);
		} else if(id == R.id.menu_change_subject) {
			Intent selectSubjectActivity = new Intent(this, SelectSubjectActivity.class);
   			this.startActivity(selectSubjectActivity);
		}

        return super.onOptionsItemSelected(item);
    }
}
