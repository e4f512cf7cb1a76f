/*
 * Base for entities that keep per-field change flags, values and primary-key values in arrays
 * sized from the field-name and primary-key lists. It reports no database-default fields. setValue
 * looks up the field's position by name and returns false for an unknown name. Otherwise it stores
 * the position in cursor, casts the value to the Java type for that field's type, and passes it to
 * the matching typed accessor, treating any other type as a string.
 */
package belvorix.businessProcess;

import belvorix.entity.AbstractorDBEntity;
import belvorix.query.FieldType;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;

/**
 * 示例实体的基类:按字段名及字段类型把值赋给对应的字段域
 */
public abstract class ExampleEntity extends AbstractorDBEntity {
	private boolean[] flags = new boolean[getFieldNames().size()];
	private Object[] values = new Object[getFieldNames().size()];
	private Object[] primarykeyValues = new Object[getPrimarykeys().size()];

	@Override
	protected boolean[] getFlags() {
		return flags;
	}

	@Override
	protected Object[] getValues() {
		return values;
	}

	@Override
	protected Object[] getPrimarykeyValues() {
		return primarykeyValues;
	}

	@Override
	protected List<Integer> getDBDefaultFlag() {
		return Collections.emptyList();
	}

	@Override
	public boolean setValue(String fieldName, Object value) {
		int i = getFieldNames().indexOf(fieldName);
		if (i < 0)
			return false;
		cursor = i;
		// A value of the wrong Java type for the field makes the cast throw ClassCastException
		// instead of returning false; a null value passes every cast.
		switch (getFieldTypes().get(i).getType()) {
		case FieldType.NUMBER:
			return getDBNumber().setValue((BigDecimal) value);
		case FieldType.DATETIME:
			return getDBDateTime().setValue((Timestamp) value);
		case FieldType.BOOLEAN:
			return getDBBoolean().setValue((Boolean) value);
		case FieldType.BINARY:
			return getDBBinary().setValue((InputStream) value);
		default:
			return getDBString().setValue((String) value);
		}
	}
}
