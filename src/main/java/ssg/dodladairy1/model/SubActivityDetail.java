/*
 * Describes one parameter row of a sub-activity: its length or value bounds, data type, line
 * number, list reference and display and summing flags. Instances are normally built by fromJson
 * from a server JSON object and are read-only afterwards. The constructor takes the id first and
 * the total-sum line last, and fromJson passes values in that exact order.
 */
package ssg.dodladairy1.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SubActivityDetail {
    private String minLength;
    private String maxLength;
    private String dataType;
    private String paramName;
    private String listReference;
    private String lineNo;
    private boolean totalSum;
    private boolean isMandatory;
    private boolean display;
    private boolean isSum;
    private String totalSumLine;
    private String id;

    public SubActivityDetail(String _id,String lineNo, String minLength, String maxLength, String dataType, String paramName, String listReference, boolean totalSum, boolean isMandatory, boolean display, boolean isSum, String totalSumLine) {
        this.id = _id;
        this.lineNo = lineNo;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.dataType = dataType;
        this.paramName = paramName;
        this.listReference = listReference;
        this.totalSum = totalSum;
        this.isSum = isSum;
        this.isMandatory = isMandatory;
        this.display = display;
        this.totalSumLine = totalSumLine;
    }

    public String getMinLength() { return minLength; }
    public String getMaxLength() { return maxLength; }
    public String getDataType() { return dataType; }
    public String getParamName() { return paramName; }
    public String getListReference() { return listReference; }
    public String getLineNo() { return lineNo; }
    public boolean isTotalSum() { return totalSum; }
    public boolean isMandatory() { return isMandatory; }
    public boolean isDisplay() { return display; }
    public boolean isSum() { return isSum; }
    public String getTotalSumLine() { return totalSumLine; }
    public String getId() { return id; }

    /**
     * Required keys are read with getString or getBoolean, which throw JSONException when a key is
     * missing or its value is the wrong type, so one bad row fails the whole parse. The two bound
     * keys are optional instead: a missing key gives an empty string. A value that reads as the
     * text "null" becomes Java null. For example, {"minvalue":"5"} gives minLength "5", and a row
     * with no maxvalue key gives maxLength "".
     */
    public static SubActivityDetail fromJson(JSONObject jsonObject) throws JSONException {
        // The parameter name comes from the "$_identifier" companion key, not from a plain name
        // field, so the key must match the payload exactly.
        String paramName = jsonObject.getString("dDLParameter$_identifier");
        String _id = jsonObject.getString("id");
        String minLength = jsonObject.optString("minvalue", "");
        minLength = minLength.equals("null") ? null : minLength;
        String maxLength = jsonObject.optString("maxvalue", "");
        maxLength = maxLength.equals("null") ? null : maxLength;
        String dataType = jsonObject.getString("datatype"); // Note the lowercase "datatype" key
        String lineNo = jsonObject.getString("line");
        String totalSum_sline = jsonObject.getString("totalsumline");
        boolean isMandatory = jsonObject.getBoolean("mandatory");
        boolean totalSum = jsonObject.getBoolean("totalsum");
        boolean isSum = jsonObject.getBoolean("sum");
        boolean display = jsonObject.getBoolean("display");
        String listReference = jsonObject.getString("listreference");

        // The four booleans are passed as totalSum, isMandatory, display, isSum to match the
        // constructor's parameter order. This differs from the order of the field declarations, so
        // swapping two would silently mix up the flags.
        return new SubActivityDetail(_id,lineNo, minLength, maxLength, dataType, paramName, listReference, totalSum,isMandatory, display, isSum,totalSum_sline);
    }
    @Override
    public String toString() {
        return "SubActivityDetail{" +
                "id='" + id + '\'' +
                ", lineNo='" + lineNo + '\'' +
                ", minLength='" + minLength + '\'' +
                ", maxLength='" + maxLength + '\'' +
                ", dataType='" + dataType + '\'' +
                ", paramName='" + paramName + '\'' +
                ", listReference='" + listReference + '\'' +
                ", totalSumLine='" + totalSumLine + '\'' +
                ", totalSum=" + totalSum +
                ", isSum=" + isSum +
                ", isMandatory=" + isMandatory +
                ", display=" + display +
                '}';
    }
}
