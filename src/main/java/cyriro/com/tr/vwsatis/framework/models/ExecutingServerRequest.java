package cyriro.com.tr.vwsatis.framework.models;

import cyriro.com.tr.vwsatis.framework.connection.RequestAttribute;

/**
 * A request in flight. Two are equal when their attributes are, which is how ServerManager spots
 * duplicates.
 */
public class ExecutingServerRequest {

    private final RequestAttribute requestAttribute;

    public ExecutingServerRequest(RequestAttribute requestAttribute) {
        this.requestAttribute = requestAttribute;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof ExecutingServerRequest) && requestAttribute.equals(((ExecutingServerRequest) o).requestAttribute);
    }

    @Override
    public int hashCode() {
        return requestAttribute.getAction().hashCode();
    }
}
