/*
 * Exposes a field's cursor name and its FieldType to callers.
 */
package belvorix.query;

public interface FieldCursorInterface {
    public String getFieldCursorName();
    public FieldType getFieldType();    
}
