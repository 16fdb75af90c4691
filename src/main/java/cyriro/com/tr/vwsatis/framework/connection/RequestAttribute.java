/*
 * Describes one server call: an action, an optional request DTO, extra string key/value pairs and
 * an HTTP method. Its equality compares the action and the merged JSON body, which lets callers
 * recognise repeated requests.
 */
package cyriro.com.tr.vwsatis.framework.connection;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cyriro.com.tr.vwsatis.framework.models.BaseRequestDTO;
import cyriro.com.tr.vwsatis.framework.utilities.GsonUtilities;

import java.util.Map;

public class RequestAttribute {

    private String action;
    private BaseRequestDTO parameter;
    private Map<String, String> additionalParameters;
    private RequestMethod requestMethod;

    public RequestAttribute(String action, BaseRequestDTO parameter, Map<String, String> additionalParameters, RequestMethod requestMethod) {
        this.action = action;
        this.parameter = parameter;
        this.additionalParameters = additionalParameters;
        this.requestMethod = requestMethod;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public BaseRequestDTO getParameter() {
        return parameter;
    }

    public void setParameter(BaseRequestDTO parameter) {
        this.parameter = parameter;
    }

    public Map<String, String> getAdditionalParameters() {
        return additionalParameters;
    }

    public void setAdditionalParameters(Map<String, String> additionalParameters) {
        this.additionalParameters = additionalParameters;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    @Override
    public boolean equals(Object o) {
        // Two attributes are equal only when the other one's JSON is non-null, the actions match
        // and both merged JSON strings match; requestMethod is ignored. An attribute with no DTO
        // and no extras is therefore not even equal to itself.
        if (!(o instanceof RequestAttribute)) {
            return false;
        }

        RequestAttribute r = (RequestAttribute)o;
        return (r.getParameterAsJsonString() != null) && (r.getAction().equals(action)) && (r.getParameterAsJsonString().equals(getParameterAsJsonString()));
    }

    public String getParameterAsJsonString() {
        Gson gson = GsonUtilities.getInstance();
        // Returns null when there is neither a DTO nor any extra entry; an empty extras map counts
        // as none.
        if (parameter == null && (additionalParameters == null || additionalParameters.size() == 0)) {
            return null;
        }

        JsonElement parameterElement;
        // With no DTO the extras go into an empty object. For example, extras {"id":"5"} give
        // {"id":"5"}. A DTO must serialize to a JSON object, because getAsJsonObject is applied to
        // it.
        if (parameter == null) {
            parameterElement = new JsonObject();
        } else {
            parameterElement = gson.toJsonTree(parameter);
        }

        if(additionalParameters != null) {
            for (Map.Entry<String, String> additionalParameter : additionalParameters.entrySet()) {
                // Extras are added as string properties and replace any DTO field with the same
                // name.
                parameterElement.getAsJsonObject().addProperty(additionalParameter.getKey(), additionalParameter.getValue());
            }
        }

        String parameterAsJsonString = gson.toJson(parameterElement);
        return parameterAsJsonString;
    }
}
