/*
 * Base for typed accessors bound to one entity: each subclass reads and writes the slot of the
 * entity's values array chosen by the entity's shared cursor, and sends every write through
 * onSetValue. A write runs the common before-hook, then the optional per-field before-hook. Only
 * if both allow it is the value stored, followed by the common after-hook and then the per-field
 * after-hook. A refused write takes its message from the per-field hook when one is set, otherwise
 * from the common hook, and throws when that message is non-null. The two-slot temp cursor records
 * cursor positions so that a later set can return to the last recorded field.
 */
package belvorix.entity;

import belvorix.query.FieldType;
import belvorix.util.RuntimeExceptionHandler;
import belvorix.util.StaticFunction;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

/**
 * 字段域验证器，通过验证器set和get时需要做一些验证。
 * @see AbstractorDBEntity
 */
public abstract class AbstractorDBValue
{

  /**
   * Entity whose values, flags, field names, types and cursor this accessor uses; every operation
   * acts on the slot at dbEntity.cursor.
   */
  private AbstractorDBEntity dbEntity;
  /**
   * Per-field hooks run after the common ones; each is optional and skipped when null.
   */
  private OnBeforeSetValueInterface onBefore;
  private OnAfterSetValueInterface onAfter;
  /**
   * Message from the hook that refused the last write, kept for getOnSetValueMessage.
   */
  private String msg;
  /**
   * Common hooks installed by the entity; onSetValue calls them without a null check, so they must
   * be set before any write.
   */
  private OnBeforeSetValueInterface commonOnBefore;
  private OnAfterSetValueInterface commonOnAfter;
  /*
   * 临时游标，如果因为父类GetValue,SetValue获取字段域需要获取下一个字段域，可以判断是否为1个，或为没有读取过值，设定临时游标作用
   */
  private int[] tempcursor = new int[2];

  /**
   * -1 marks an empty temp cursor slot.
   */
  public AbstractorDBValue(AbstractorDBEntity dbEntity)
  {
    this.tempcursor[0] = -1;
    this.tempcursor[1] = -1;
    this.dbEntity = dbEntity;
  }
  /**
   * Clears both slots. Most public operations call this first, so positions recorded earlier do
   * not redirect them.
   */
  private void initTempCursor(){
    this.tempcursor[0] = -1;
    this.tempcursor[1] = -1;
  }  
  /**
   * Records the current cursor in the first free slot, e.g. [-1,-1] with cursor 3 becomes [3,-1],
   * and then cursor 5 gives [3,5]; a third call while both slots are filled throws until a get or
   * set frees a slot.
   */
  protected void setTempCursor()
  {
    if (tempcursor[0] == -1)
    {
      tempcursor[0] = dbEntity.cursor;
    }
    else if (tempcursor[1] == -1)
    {
      tempcursor[1] = dbEntity.cursor;
    }
    else
    {
      throw new RuntimeException("必须调用GetValue或SetValue方法后再确认要操作的字段域");
    }
  }
  protected void SetCommonOnBeforeSetValue(OnBeforeSetValueInterface obs)
  {
    this.commonOnBefore = obs;
  }

  protected void SetCommonOnAfterSetValue(OnAfterSetValueInterface oas)
  {
    this.commonOnAfter = oas;
  }

  /**
   * Returns true when the value was stored, and false when a hook refused it without a message.
   */
  protected boolean onSetValue(Object newValue)
  {
    // When exactly one position was recorded and the cursor has moved since, the cursor is put
    // back, e.g. slots [3,-1] with cursor 5 move the cursor to 3, so the write lands on the field
    // that was recorded.
    if(this.tempcursor[0]!=this.dbEntity.cursor && this.tempcursor[1]==-1 && this.tempcursor[0]!=-1){
      this.dbEntity.cursor=this.tempcursor[0];//还原成最后的游标
    }
    initTempCursor();
    // Both before-hooks receive the stored value and the proposed one; the per-field hook is asked
    // only when the common hook allows the write.
    boolean isOnBefore = this.commonOnBefore.beforeSetValue(dbEntity, dbEntity.getValues()[dbEntity.cursor], newValue);
    if (isOnBefore)
    {
      if (this.onBefore != null)
      {
        isOnBefore = this.onBefore.beforeSetValue(dbEntity, dbEntity.getValues()[dbEntity.cursor], newValue);
      }
    }
    if (isOnBefore)
    {
      // The old value is captured before the overwrite so the after-hooks can compare it with the
      // new one.
      Object oldvalue = dbEntity.getValues()[dbEntity.cursor];
      dbEntity.getValues()[dbEntity.cursor] = newValue;
      // The per-field after-hook runs only when the common after-hook returns true; its result is
      // ignored, and the write counts as done either way.
      boolean isOnAfter = this.commonOnAfter.afterSetValue(dbEntity, oldvalue, newValue);
      if (isOnAfter)
      {
        if (this.onAfter != null)
        {
          this.onAfter.afterSetValue(dbEntity, oldvalue, newValue);
        }
      }
      return true;
    }
    else
    {
      // The message comes from the per-field hook whenever that hook exists, even when the common
      // hook was the one that refused.
      if (this.onBefore != null)
      {
        msg = this.onBefore.getMessage();
      }
      else
      {
        msg = this.commonOnBefore.getMessage();
      }
      // A null message means a silent refusal: the old value stays and false is returned.
      if (this.msg != null)
      {
        throw new RuntimeExceptionHandler(msg);
      }
      return false;
    }

  }

  /**
   * Frees the temp slot that matches the current cursor before reading.
   */
  protected Object onGetValue()
  {
    resetTempCursor();
    return dbEntity.getValues()[dbEntity.cursor];
  }
  /**
   * A cursor matching the second slot clears only that slot, and a cursor matching the first
   * clears both, e.g. [3,5] with cursor 5 becomes [3,-1], and with cursor 3 becomes [-1,-1].
   */
  private void resetTempCursor(){
    if(tempcursor[1] == dbEntity.cursor){
      tempcursor[1] = -1;
    }else if(tempcursor[0] == dbEntity.cursor){
      tempcursor[0] = -1;
      tempcursor[1] = -1;
    }
  }

  /**
   * Null until a write is refused, and a later successful write does not clear it.
   */
  public String getOnSetValueMessage()
  {
    return msg;
  }

  /**
   * Field names are indexed by the same cursor as the values array.
   */
  protected String getFieldName()
  {
    return dbEntity.getFieldNames().get(dbEntity.cursor);
  }

  /**
   * 将字段值设为null
   */
  public boolean setValue()
  {
    // Recorded positions are cleared first, so no cursor restore happens and null goes to the slot
    // at the current cursor.
    initTempCursor();
    return onSetValue(null);
  }

  /**
   * 获取一个Json字符串
   */
  //设计->派生类要求实现输出getJSONString()
  public abstract String getJSONString();

  /**
   * 获取一个更新标记
   */
  public boolean IsUpdate()
  {
    initTempCursor();
    return dbEntity.getFlags()[dbEntity.cursor];
  }

  /**
   * 强制更新
   */
  public void setForceUpdate()
  {
    // Sets the flag without touching the value or calling any hook, so IsUpdate reports true even
    // for an unchanged value.
    dbEntity.getFlags()[dbEntity.cursor] = true;
  }

  /**
   * 传入Map，从Map中取出对应key值的值
   *
   * @param map
   */
  public void valueOf(Map<String, String> map)
  {
    // A missing key leaves the field untouched; a key present with a null value still goes to the
    // String overload.
    initTempCursor();
    if (map.containsKey(getFieldName()))
    {
      valueOf(map.get(getFieldName()));
    }
  }

  /**
   * 传入Map，从Map中取出对应key值的值
   *
   * @param map
   */
  public void objectOf(Map<String, Object> map)
  {
    initTempCursor();
    if (map.containsKey(getFieldName()))
    {
      objectOf(map.get(getFieldName()));
    }
  }

  /**
   * 传入字符串，按字段类型转换后设置值
   *
   * @param valueStr
   */
  public void valueOf(String valueStr)
  {
    initTempCursor();
    String fn = getFieldName();
    // Writes by field name through dbEntity.setValue rather than onSetValue, converting the text
    // according to the field's type code.
    dbEntity.setValue(fn, StaticFunction.convert(dbEntity.getFieldTypes().get(dbEntity.cursor).getType(), valueStr));
  }

  /**
   * 传入Object，按字段类型转换后设置值
   * @param value
   */
  public void objectOf(Object value)
  {
    initTempCursor();
    String fn = getFieldName();
    // Null is stored as is, skipping conversion for every type.
    if (value == null)
    {
      dbEntity.setValue(fn, value);
      return;
    }
    // 0:数值 1:字符串 2:日期时间 3:布尔
    switch (dbEntity.getFieldTypes().get(dbEntity.cursor).getType())
    {
      case FieldType.NUMBER:
        if (value instanceof BigDecimal)
        {
          dbEntity.setValue(fn, value);
        }
        else
        {
          dbEntity.setValue(fn, StaticFunction.convert(dbEntity.getFieldTypes().get(dbEntity.cursor).getType(), value.toString()));
        }
        break;
      case FieldType.STRING:
        if (value instanceof String)
        {
          dbEntity.setValue(fn, value);
        }
        else
        {
          dbEntity.setValue(fn, value.toString());
        }
        break;
      case FieldType.DATETIME:
        if (value instanceof Timestamp)
        {
          dbEntity.setValue(fn, value);
        }
        else
        {
          if (value instanceof Date)
          {
            dbEntity.setValue(fn, new Timestamp(((Date) value).getTime()));
          }
          else
          {
            dbEntity.setValue(fn, StaticFunction.convert(dbEntity.getFieldTypes().get(dbEntity.cursor).getType(), value.toString()));
          }
        }
        break;
      case FieldType.BOOLEAN:
        if (value instanceof Boolean)
        {
          dbEntity.setValue(fn, value);
        }
        else
        {
          dbEntity.setValue(fn, StaticFunction.convert(dbEntity.getFieldTypes().get(dbEntity.cursor).getType(), value.toString()));
        }
        break;
    }
  }
}
