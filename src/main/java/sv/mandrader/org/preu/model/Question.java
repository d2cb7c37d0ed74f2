/*
 * Models a multiple-choice question with four answer texts at indexes 0-3, which match the letters
 * a-d. It also holds the index of the right answer and the user's chosen index, which stays null
 * until the user answers. Most getters clamp an out-of-range index into 0..3 and write the clamped
 * value back into the field. Reading a value can therefore change the stored state. isCorrect
 * compares the chosen index with the correct one.
 */
package sv.mandrader.org.preu.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Question implements Serializable {

    /**
     * The letter order matches the answers array, so indexOf turns a letter into an answer index;
     * a letter that is not listed gives -1.
     */
    public static final List<String> LITERALS = Arrays.asList("a", "b", "c", "d");

    private static final long serialVersionUID = 5794130358399555191L;

    private Long id;
    private String description;

    /**
     * Always four slots; the A-D setters and getters address slots 0-3.
     */
    private String[] answers = new String[4];

    private int correctAnswer = 0;

    private QuestionType type = QuestionType.literal;

    /**
     * null means not answered; buenas skips such questions.
     */
    private Integer currentAnswer = null;

    public Question(){}

    public Question(Long id, String description, String answerA, String answerB, String answerC, String answerD, int correctAnswer){
        this.id = id;
        this.description = description;
        this.answers[0] = answerA;
        this.answers[1] = answerB;
        this.answers[2] = answerC;
        this.answers[3] = answerD;
        this.correctAnswer = correctAnswer;
    }

    public Question(Long id, String description, String answerA, String answerB, String answerC, String answerD, int correctAnswer, QuestionType type){
        this(id, description, answerA, answerB, answerC, answerD, correctAnswer);
        this.type = type;
    }

    /**
     * Clamping is stored, so a correctAnswer of -1, such as from an unknown letter in the file,
     * becomes 0 and returns "a" from then on.
     */
    public String getCorrectAnswerLiteral(){
        if(this.correctAnswer < 0) this.correctAnswer = 0;
        if(this.correctAnswer > 3) this.correctAnswer = 3;
        return LITERALS.get(this.correctAnswer);
    }

    public String getCorrectAnswerText(){
        if(this.correctAnswer < 0) this.correctAnswer = 0;
        if(this.correctAnswer > 3) this.correctAnswer = 3;
        return answers[correctAnswer];
    }

    /**
     * Returns null when unanswered; otherwise it clamps and stores like the correct-answer
     * getters.
     */
    public String getCurrentAnswerLiteral(){
        String ret = null;
        if(this.currentAnswer != null){
            if(this.currentAnswer < 0) this.currentAnswer = 0;
            if(this.currentAnswer > 3) this.currentAnswer = 3;
            ret = LITERALS.get(currentAnswer);
        }
        return ret;
    }

    /**
     * Does not clamp, so a correctAnswer of -1 makes this false. If a clamping getter ran earlier,
     * that -1 is already 0, so the result depends on call order. Integer.equals compares values,
     * so 2 and 2 give true.
     */
    public boolean isCorrect(){
        boolean ret = false;
        if(currentAnswer != null && correctAnswer >=0 && correctAnswer <=3){
            ret = currentAnswer.equals(correctAnswer);
        }
        return ret;
    }

    public String getCurrentAnswerText(){
        String ret = null;
        if(this.currentAnswer != null){
            if(this.currentAnswer < 0) this.currentAnswer = 0;
            if(this.currentAnswer > 3) this.currentAnswer = 3;
            ret = answers[currentAnswer];
        }
        return ret;
    }

    /**
     * Reads any slot by index without touching state; an index outside 0-3 returns null.
     */
    public String getCurrentAnswerText(int index){
        String ret = null;
        if(index >= 0 && index <= 3){
            ret = answers[index];
        }
        return ret;
    }

    @Override
    public String toString() {
        return "id=" + id + ", description='" + description + '\'' + ", answers=" + Arrays.toString(answers) + ", correctAnswer=" + correctAnswer + ", type=" + type + ", currentAnswer=" + currentAnswer;
    }

    public Integer getCurrentAnswer() {
        return currentAnswer;
    }

    public void setCurrentAnswer(Integer currentAnswer) {
        this.currentAnswer = currentAnswer;
    }

    public QuestionType getType() {
        return type;
    }

    public void setType(QuestionType type) {
        this.type = type;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAnswerA() {
        return answers[0];
    }

    public void setAnswerA(String answerA) {
        this.answers[0] = answerA;
    }

    public String getAnswerB() {
        return answers[1];
    }

    public void setAnswerB(String answerB) {
        this.answers[1] = answerB;
    }

    public String getAnswerC() {
        return answers[2];
    }

    public void setAnswerC(String answerC) {
        this.answers[2] = answerC;
    }

    public String getAnswerD() {
        return answers[3];
    }

    public void setAnswerD(String answerD) {
        this.answers[3] = answerD;
    }

    public int getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(int correctAnswer) {
        this.correctAnswer = correctAnswer;
    }
}
