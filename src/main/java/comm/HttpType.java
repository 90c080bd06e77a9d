/*
 * Enumerates the two HTTP request methods, Post and Get.
 */
package comm;

public  enum HttpType {
	Post,
	Get
}
