/*
 * Hook used while filling entities from a query. createDBEntity instantiates the query's entity
 * class, installs itself as both common hooks, flags the entity and records it; setValueEnd then
 * removes the hooks from every entity it created. While the hooks are installed, every write is
 * allowed and each written value goes to setPrimary. Returning false from afterSetValue also stops
 * the per-field after-hooks from running.
 */
package belvorix.entity;

import belvorix.query.DBQueryToDBEntityInterface;

import java.util.ArrayList;

/**
 * 监听SetValue事件，
 */
public class DBQueryOnSetValue implements OnAfterSetValueInterface, OnBeforeSetValueInterface {

  private DBQueryToDBEntityInterface dbQuery;
  private ArrayList<AbstractorDBEntity> dbEntitys;

  protected DBQueryOnSetValue(DBQueryToDBEntityInterface dbQuery) {
    this.dbQuery = dbQuery;
    this.dbEntitys = new ArrayList<AbstractorDBEntity>();
  }

  protected AbstractorDBEntity createDBEntity() {
    try {
      AbstractorDBEntity dbEntity = (AbstractorDBEntity) dbQuery.getDBEntityClass().newInstance();
      dbEntity.setCommonOnAfterSetValue(this);
      dbEntity.setCommonOnBeforeSetValue(this);
      dbEntity.setUpdateFlag();
      dbEntitys.add(dbEntity);
      return dbEntity;
    } catch (Exception ex) {
      // Any instantiation failure is rethrown unchecked.
      throw new RuntimeException(ex);
    }
  }

  protected void setValueEnd() {
    for (int i = 0; i < dbEntitys.size(); i++) {
      dbEntitys.get(i).setCommonOnAfterSetValue(null);
      dbEntitys.get(i).setCommonOnBeforeSetValue(null);
    }
  }

  @Override
  public boolean afterSetValue(belvorix.entity.AbstractorDBEntity dbEntity, Object oldValue, Object newValue) {
    // Called on every field write, not only for the key field.
    dbEntity.setPrimary(newValue);
    return false;
  }

  @Override
  public String getMessage() {
    return null;
  }

  @Override
  public boolean beforeSetValue(belvorix.entity.AbstractorDBEntity dbEntity, Object oldValue, Object newValue) {
    return true;
  }
}
