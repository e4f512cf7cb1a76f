/*
 * Accessor for a binary field holding an InputStream: an unset field reads as null, and writes
 * pass through the hook chain.
 */
package belvorix.entity;

import java.io.InputStream;

/**
 * 对应DBEntity的字段域，简化对字段域的读写验证。
 * @see AbstractorDBEntity
 * @see DBBinaryValue
 * @see AbstractorDBValue
 */
public class DBBinaryValue extends AbstractorDBValue
{

  public DBBinaryValue(AbstractorDBEntity dbEntity)
  {
    super(dbEntity);
  }

  public InputStream getValue()
  {
    Object returnObj = super.onGetValue();
    if (returnObj == null)
    {
      return null;
    }
    else
    {
      return (InputStream) returnObj;
    }
  }

  public boolean setValue(InputStream value)
  {
    return super.onSetValue(value);
  }

  @Override
  public String getJSONString()
  {
      // The fragment carries fixed placeholder text instead of the stream content.
      return "'" + super.getFieldName() + "':'" + "DBType is Binary" + "'";
  }  
}
