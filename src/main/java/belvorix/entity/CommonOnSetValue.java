/*
 * Default common hooks for entity fields: the before-hook refuses writes to the primary key unless
 * the operation is 1, and the after-hook marks the field and the entity as changed when the value
 * differs, then always passes the old and new values to addNumberFormula.
 */
package belvorix.entity;

/**
 * 通用监测器，当值改变时，设定AbstractorDBEntity中的gflag的值为true
 * @see AbstractorDBEntity
 */
public class CommonOnSetValue implements OnAfterSetValueInterface,OnBeforeSetValueInterface  {

  /**
   * Flag array supplied by the creator, indexed by the entity's cursor.
   */
  private boolean[] flag;
  
  protected CommonOnSetValue(boolean[] flag)
  {
    this.flag = flag;
  }  
  @Override
  public boolean afterSetValue(AbstractorDBEntity dbEntity, Object oldvalue, Object newvalue)
  {
    // Equal non-null values, or null replaced by null, set no flag; any other change sets both the
    // field flag and the entity flag.
    if(oldvalue != null && newvalue != null)
    {
      if (!oldvalue.equals(newvalue))
      {
        flag[dbEntity.cursor] = true;
        dbEntity.setGFlag();
      }
    }
    else if(oldvalue == null && newvalue != null)
    {
      flag[dbEntity.cursor] = true;
      dbEntity.setGFlag();      
    }
    else if(oldvalue != null && newvalue == null)
    {
      flag[dbEntity.cursor] = true;
      dbEntity.setGFlag();      
    }
    
    dbEntity.addNumberFormula(oldvalue, newvalue);
    return true;
  }

  @Override
  public boolean beforeSetValue(AbstractorDBEntity dbEntity, Object oldvalue, Object newvalue) {
    // 非新增操作时不允许修改主键
    if(dbEntity.getOperation()!=1)
      {
      if(dbEntity.getIDPKIndex() == dbEntity.cursor)
        {
        // Returning false while getMessage gives null makes onSetValue refuse the write silently.
        return false;
        }
      }
    return true;
  }

  @Override
  public String getMessage()
  {
    return null;
  }

}
