/*
 * Accessor for a BigDecimal field: an unset field reads as StaticField.numberDefaultValue, writes
 * pass through the hook chain, and the JSON text is the value after StaticFunction.cutBigDecimal.
 */
package belvorix.entity;

import belvorix.util.StaticFunction;

import java.math.BigDecimal;

/**
 * 对应DBEntity的字段域，简化对字段域的读写验证。
 * @see AbstractorDBEntity
 * @see DBNumberValue
 * @see AbstractorDBValue
 */
public class DBNumberValue extends AbstractorDBValue
{

  public DBNumberValue(AbstractorDBEntity dbEntity)
  {
    super(dbEntity);
  }

  public BigDecimal getValue()
  {
    Object returnObj = super.onGetValue();
    if (returnObj == null)
    {
      return StaticField.numberDefaultValue;
    }
    else
    {
      return (BigDecimal) returnObj;
    }
  }

  public boolean setValue(BigDecimal value)
  {
    return super.onSetValue(value);
  }

  @Override
  public String getJSONString()
  {
    return "'" + super.getFieldName() + "':'" + StaticFunction.cutBigDecimal(getValue()) + "'";
  }
}
