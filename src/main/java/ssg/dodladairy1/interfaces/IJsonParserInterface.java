package ssg.dodladairy1.interfaces;

import org.json.JSONObject;

/**
 * This Interface is used to set the JSON parsed response to its calling class or activity.
 */
public interface IJsonParserInterface {
    /**
     * Empty by default, so implementers that only handle successful responses need not override
     * it.
     */
    default void onNetworkRequestError(JSONObject response, String serviceUrl, int code) {}
    /**
     * This method is used to get the response of the web services in JsonObject
     * @param mJsonObject - JSONObject of the response of web services.
     * @param methodName - Name of webservice.
     */
    void parseJsonResult(final JSONObject mJsonObject, final String methodName);
}
