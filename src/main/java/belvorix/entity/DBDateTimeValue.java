/*
 * Accessor for a date-time field that stores values as java.sql.Timestamp: Date inputs are
 * converted through their millisecond time, null is stored as null, and an unset field reads as
 * null.
 */
package belvorix.entity;

import belvorix.util.StaticFunction;

import java.sql.Timestamp;
import java.util.Date;

/**
 * 对应DBEntity的字段域，简化对字段域的读写验证。
 * @see AbstractorDBEntity
 * @see DBDateTimeValue
 * @see AbstractorDBValue
 */
public class DBDateTimeValue extends AbstractorDBValue
{

  public DBDateTimeValue(AbstractorDBEntity dbEntity)
  {
    super(dbEntity);
  }

  public Timestamp getValue()
  {
    Object returnObj = super.onGetValue();
    if (returnObj == null)
    {
      return null;
    }
    else
    {
      return (Timestamp) returnObj;
    }
  }

  public boolean setValue(Date value)
  {
    if (value != null)
    {
      // Only the millisecond time carries over, e.g. a Date at 1000 ms becomes Timestamp(1000).
      return super.onSetValue(new Timestamp(value.getTime()));
    }
    else
    {
      return super.onSetValue(null);
    }

  }

  /**
   * Behaves like the java.util.Date overload; java.sql.Date extends java.util.Date.
   */
  public boolean setValue(java.sql.Date value)
  {
    if (value != null)
    {
      return super.onSetValue(new Timestamp(value.getTime()));
    }
    else
    {
      return super.onSetValue(null);
    }
  }

  public boolean setValue(Timestamp value)
  {
    return super.onSetValue(value);
  }

  @Override
  public String getJSONString()
  {
    // The date text is produced by StaticFunction.dateToString.
    return "'" + super.getFieldName() + "':'" + StaticFunction.dateToString(getValue()) + "'";
  }
}
