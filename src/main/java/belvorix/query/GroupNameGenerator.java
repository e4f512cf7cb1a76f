/*
 * Callback that builds a group name string from a map of named values.
 */
package belvorix.query;

import java.util.Map;

public interface GroupNameGenerator {
    public String Generator(Map<String,Object> map);    
}
