/*
 * Holds a content string and an int score, with no accessors declared.
 */
package bean;

public class QueDetail {
	private String content;
	private int score;
}
