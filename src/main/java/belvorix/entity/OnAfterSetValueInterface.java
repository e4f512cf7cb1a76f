/*
 * Hook given an entity with its old and new values after a set.
 */
package belvorix.entity;

public interface OnAfterSetValueInterface {
    public boolean afterSetValue(AbstractorDBEntity sender, Object oldValue, Object newValue);
}
