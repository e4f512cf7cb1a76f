/*
 * Accessor for a String field: an unset field reads as an empty string rather than null.
 */
package belvorix.entity;

/**
 * 对应DBEntity的字段域，简化对字段域的读写验证。
 * @see AbstractorDBEntity
 * @see DBStringValue
 * @see AbstractorDBValue
 */
public class DBStringValue extends AbstractorDBValue {
    public DBStringValue(AbstractorDBEntity dbEntity) {
        super(dbEntity);
    }

    public String getValue() {
        Object returnObj = super.onGetValue();
        if (returnObj == null) {
            return "";
        } else {
            return (String) returnObj;
        }
    }

    public boolean setValue(String value) {
        return super.onSetValue(value);
    }

    @Override
    public String getJSONString() {
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled; e.g. the text a'b is written as a\'b inside the single-quoted fragment.
        return "'" + super.getFieldName() + "':'" + getValue().replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'";
    }     
    
}
