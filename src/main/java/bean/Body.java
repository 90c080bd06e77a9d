/*
 * Holds a list of BodyPart entries in a serializable container.
 */
package bean;

import java.io.Serializable;
import java.util.List;

public class Body implements Serializable {
	private List<BodyPart> data;
}
