/*
 * Callback receiving an InputStreamVolleyRequest, its raw response bytes and the method name.
 */
package ssg.dodladairy1.interfaces;

import ssg.dodladairy1.utils.InputStreamVolleyRequest;

public interface IMultiPartParserInterface {
    void parseMultiPartResult(final InputStreamVolleyRequest request,final byte[] response, final String methodName);
}
