/*
 * Holds a map of values behind a final reference.
 */
package soltezo.plugin;

import java.util.Map;

public final class ResultPayload {
    public final Map values;

    public ResultPayload(Map map) {
        this.values = map;
    }
}
