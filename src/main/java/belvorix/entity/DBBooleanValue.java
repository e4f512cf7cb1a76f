/*
 * Accessor for a Boolean field: an unset field reads as StaticField.booleanDefaultValue rather
 * than null, and writes pass through the hook chain.
 */
package belvorix.entity;

/**
 * 对应DBEntity的字段域，简化对字段域的读写验证。
 * @see AbstractorDBEntity
 * @see DBBooleanValue
 * @see AbstractorDBValue
 */
public class DBBooleanValue extends AbstractorDBValue
{

  public DBBooleanValue(AbstractorDBEntity dbEntity)
  {
    super(dbEntity);
  }

  public Boolean getValue()
  {
    Object returnObj = super.onGetValue();
    if (returnObj == null)
    {
      return StaticField.booleanDefaultValue;
    }
    else
    {
      return (Boolean) returnObj;
    }
  }

  public boolean setValue(Boolean value)
  {
    return super.onSetValue(value);
  }

  @Override
  public String getJSONString()
  {
    // The value is written as quoted text, and getValue also frees the temp cursor slot for this
    // field.
    return "'" + super.getFieldName() + "':'" + getValue() + "'";
  }
}
