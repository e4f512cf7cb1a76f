/*
 * Hook given an entity with its old and new values before a set.
 */
package belvorix.entity;

public interface OnBeforeSetValueInterface {
    public boolean beforeSetValue(AbstractorDBEntity sender, Object oldValue, Object newValue);
    public String getMessage();
}
