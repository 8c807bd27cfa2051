/*
 * An empty public class that declares no fields or methods.
 */
package ssg.dodladairy1.api;

public class ApiHelper {
}
