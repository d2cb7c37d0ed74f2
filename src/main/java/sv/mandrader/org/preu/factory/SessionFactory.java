/*
 * Holds one quiz session as static state shared across the app: the chosen subject, the shuffled
 * question list, a 1-based position called correlative, and the question on screen.
 * setCurrentSubject clears all of it and then calls initQuestions on the registered MainActivity.
 * The local initQuestions loads and shuffles a list through QuestionService. Navigation moves the
 * position with correlativePP, correlativeLL or goToQuestion, and fillCurrentQuestion must then
 * run to copy the question at that position into currentQuestion. buenas tallies answered
 * questions as right or wrong.
 */
package sv.mandrader.org.preu.factory;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.List;

import sv.mandrader.org.preu.MainActivity;
import sv.mandrader.org.preu.model.Question;
import sv.mandrader.org.preu.service.QuestionService;

public class SessionFactory {

    /**
     * Preference key whose stored value is compared by exact string equality with MODE_ASSETS or
     * MODE_SD.
     */
    public static final String QUESTION_MODE = "question_mode";
    public static final String MODE_ASSETS = "Preguntas Pre-instaladas";
    public static final String MODE_SD = "Preguntas desde carpeta 'preu'";

    private static MainActivity mainActivity;
    /**
     * 1-based, so fillCurrentQuestion reads questions at index correlative - 1.
     */
    private static int correlative = 1;
    private static String currentSubject;
    public static final String MATERIA_MATEMATICAS = "matematica";
    public static final String MATERIA_LENGUAJE = "lenguaje";
    public static final String MATERIA_CIENCIAS = "ciencias";
    public static final String MATERIA_SOCIALES = "sociales";
    private static Question currentQuestion;
    private static List<Question> questions;

    private static QuestionService questionService;

    public static String getQuestionsMode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns MODE_ASSETS when nothing has been stored, so asset questions are the default
        // source.
        return prefs.getString(QUESTION_MODE, MODE_ASSETS);
    }

    public static boolean isModeAssets(Context context){
        return MODE_ASSETS.equals(getQuestionsMode(context));
    }

    public static boolean isModeExternalSd(Context context){
        return MODE_SD.equals(getQuestionsMode(context));
    }

    public static void initQuestions(Context context){
        List<Question> result = questionService().sample(context);
        // A null or empty load keeps the previous list and position. After setCurrentSubject has
        // run reset, that list is null.
        if(result != null && !result.isEmpty()){
            SessionFactory.questions = result;
            SessionFactory.correlative = 1;
        }
    }

    /**
     * Leaves mainActivity and the cached questionService in place.
     */
    public static void reset(){
        currentSubject = null;
        currentQuestion = null;
        questions = null;
        correlative = 1;
    }

    public static List<Question> getQuestions() {
        return questions;
    }

    public static void setQuestions(List<Question> questions) {
        SessionFactory.questions = questions;
    }

    public static Question getCurrentQuestion() {
        return currentQuestion;
    }

    public static void setCurrentQuestion(Question currentQuestion) {
        SessionFactory.currentQuestion = currentQuestion;
    }

    public static int getCorrelative() {
        return correlative;
    }

    public static void setCorrelative(int correlative) {
        SessionFactory.correlative = correlative;
    }

    /**
     * Moves back one question but never below 1; for example 1 becomes 0, which is raised back to
     * 1.
     */
    public static void correlativeLL(){
        correlative--;
        if(correlative <= 0){
            correlative = 1;
        }
    }

    /**
     * The search starts at index correlative, which is the question after the current one. For
     * example, on question 3 it starts at index 3, and text matching only the current question is
     * found only after wrapping round. A found index is turned back into a 1-based position. Blank
     * text or a missing list does nothing, and no match leaves the position unchanged.
     */
    public static void goToQuestion(String questionDescription){
        if(questionDescription != null && !"".equals(questionDescription.trim()) && questions != null){
            int tomove = searchOnQuestions(questions, correlative, questionDescription, 0);
            if(tomove >= 0){
                correlative = tomove + 1;
            }
        }
    }

    /**
     * A number from 1 to the list size is taken as a position; for example "5" in a 20-question
     * list returns index 4. Any other text is matched case-insensitively as a substring of each
     * description, moving forward from index i by recursion. Returns the index found, or -1.
     */
    public static int searchOnQuestions(List<Question> arr, int i, String elem, Integer tries){
        int result = -1;
        if(elem != null && !"".equals(elem.trim())){
            Integer possibleNumber = null;
            try{
                possibleNumber = Integer.parseInt(elem.trim());
            }catch(Exception none){}
            // An out-of-range number such as "25" in 20 questions falls through to a text search
            // for "25".
            if(possibleNumber != null && possibleNumber > 0 && possibleNumber <= arr.size()){
                result = (possibleNumber - 1);
            }else{
                if(i > (arr.size()-1)){
                    i = 0;
                    tries++;
                }
                // The search gives up and returns -1 once it has wrapped past the end a third
                // time.
                if(tries <= 2){
                    if(arr.get(i) != null && arr.get(i).getDescription() != null && arr.get(i).getDescription().toLowerCase().contains(elem.trim().toLowerCase())){
                        result = i;
                    }else{
                        return searchOnQuestions(arr, (i + 1), elem, tries);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Moves forward but is capped at the list size; with no list the size is 0, so correlative
     * becomes 0.
     */
    public static void correlativePP(){
        correlative++;
        int size = (questions != null ? questions.size() : 0);
        if(correlative > size){
            correlative = size;
        }
    }

    /**
     * Created on first use and reused after that.
     */
    public static QuestionService questionService() {
        if(questionService == null){
            questionService = new QuestionService();
        }
        return questionService;
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(MainActivity mainActivity) {
        SessionFactory.mainActivity = mainActivity;
    }

    public static  String getCurrentSubject(){
        return currentSubject;
    }

    public static void setCurrentSubject(String subject){
        // Clearing first keeps the previous subject's list and position from carrying over. When
        // no activity is registered, no reload happens.
        reset();
        currentSubject = subject;
        //Fill the questions

        if(mainActivity != null){
            mainActivity.initQuestions();
        }
    }

    public static void fillCurrentQuestion(){
        try{
            // A null list or an out-of-range position is caught and logged, and currentQuestion
            // keeps its old value.
            currentQuestion = questions.get(correlative-1);
        }catch(Exception e){
            Log.e("currentQuestion>Error", e.getLocalizedMessage());
        }
    }

    /**
     * Returns {correct, wrong} and skips unanswered questions; for example 3 right, 2 wrong and 5
     * blank give {3, 2}.
     */
    public static int[] buenas(){
        int[] ret = new int[]{0,0};
        if(questions != null){
            for(Question q : questions){
                if(q.getCurrentAnswer() != null){
                    if(q.isCorrect()) {
                        ret[0] ++;
                    }else{
                        ret[1] ++;
                    }
                }
            }
        }
        return ret;
    }

    public static void resetTest() {
        // Does nothing when no MainActivity is registered.
        if (mainActivity != null) {
            mainActivity.reset(false);
        }
    }
}
