/*
 * Holds a single title string; no constructor or accessors are declared.
 */
package bean;

public class Question {
	private String title;
}
