/*
 * Declares an empty utility class with no fields or methods.
 */
package cn.com.calvonix.mlearn.utils;

public class ServiceUtils {

}
