/*
 * Marks whether a question's answers are text (literal) or images (graphic).
 */
package sv.mandrader.org.preu.model;

public enum QuestionType {
    literal,
    graphic
}
