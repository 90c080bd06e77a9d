/*
 * Empty class with no fields or methods.
 */
package helper;

public class BGHelper {

}
