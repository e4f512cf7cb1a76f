/*
 * Adds to DBQueryInterface getters for row and header names, omitted and appended fields, a union
 * type code, grouping fields and a group-name generator.
 */
package belvorix.query;

import java.util.Map;
import java.util.Set;

public interface DBQueryToStringInterface extends DBQueryInterface {
    String getRowName();

    String getHeaderName();

    Set<String> getNoOutField();

    Map<String, String> getAppendFieldMap();

    int getDBQueryUnionType();

    /**
     * 分组字段
     */
    String[] getOutStringGroupFields();

    /**
     * @return 每一组结束后的名称(例如:合计)
     */
    GroupNameGenerator getGroupNameGenerator();
}
