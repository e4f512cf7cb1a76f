/*
 * Holds one record's field values in a map keyed by field name, checking every typed write and
 * read against the type and length that the owning RecordSet declares for that field. Each setter
 * and getter first goes through getFieldProperty. A field the record set does not declare is
 * skipped on write and returns null on read. A row may also carry named child record sets. The
 * conversion methods copy values out as a list, a map or an entity, and objectOf fills the row
 * from a map, coercing each value to its declared type.
 */
package belvorix.recordset;

import belvorix.entity.AbstractorDBEntity;
import belvorix.query.FieldType;
import belvorix.util.RuntimeExceptionHandler;
import belvorix.util.StaticFunction;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Row
{
	private HashMap<String, Object> fields = new HashMap<String, Object>();

	private RecordSet recordSet;

	/**
	 * Stays null until the first setSubRecordSet call, so every reader checks for null before
	 * using it.
	 */
	private HashMap<String, RecordSet> subRecordSets;

	protected Row(RecordSet recordSet)
	{
		this.recordSet = recordSet;
	}

	public boolean hasSubRecordSet(String recordSetName)
	{
		if (subRecordSets == null)
		{
			return false;
		} else
		{
			return subRecordSets.containsKey(recordSetName);
		}
	}

	public void setSubRecordSet(String recordSetName, RecordSet subRecordSet)
	{
		if (subRecordSets == null)
		{
			subRecordSets = new HashMap<String, RecordSet>();
		}

		subRecordSets.put(recordSetName, subRecordSet);
	}

	public RecordSet getSubReocrdSet(String recordSetName)
	{
		if (hasSubRecordSet(recordSetName))
		{
			return subRecordSets.get(recordSetName);
		}

		// An unknown name throws instead of returning null, so callers that are unsure should test
		// with hasSubRecordSet first.
		throw new RuntimeExceptionHandler("没有名称是[" + recordSetName + "]子数据集");
	}

	/**
	 * Returns an empty array rather than null when none are set; the order follows HashMap
	 * iteration, not insertion order.
	 */
	public RecordSet[] getSubReocrdSet()
	{
		if (subRecordSets == null)
		{
			return new RecordSet[0];
		} else
		{
			return subRecordSets.values().toArray(new RecordSet[0]);
		}
	}

	protected void remove(String fieldName)
	{
		if (fields.containsKey(fieldName))
		{
			fields.remove(fieldName);
		}

	}

	protected void rename(String fieldName, String newName)
	{
		// The rename is skipped when the names differ only in case, so renaming "Name" to "NAME"
		// keeps the key "Name". It is also skipped when no value has been stored under fieldName.
		if (!fieldName.equalsIgnoreCase(newName) && fields.containsKey(fieldName))
		{
			Object obj = fields.get(fieldName);
			fields.remove(fieldName);
			fields.put(newName, obj);
		}
	}

	/**
	 * Has three outcomes: null for a field the record set does not declare, an exception for a
	 * declared field with no type set, and otherwise the property.
	 */
	private FieldProperty getFieldProperty(String fieldName)
	{
		if (recordSet.containsField(fieldName))
		{
			FieldProperty fp = recordSet.getField(fieldName);
			if (fp.getFieldType() != null)
			{
				return fp;
			} else
			{
				throw new RuntimeExceptionHandler("请先设置字段[" + fieldName + "]的数据类型");
			}
		} else
		{
			return null;
		}
	}

	public void setValue(String fieldName, Boolean value)
	{
		FieldProperty fp = getFieldProperty(fieldName);

		if (fp != null)
		{
			if (fp.getFieldType().isBoolean())
			{
				fields.put(fieldName, value);
			} else
			{
				throw new RuntimeExceptionHandler("字段[" + fieldName + "]的数据类型不是布尔型，不能赋值布尔型数据");
			}
		}
	}

	public void setValue(String fieldName, BigDecimal value)
	{
		FieldProperty fp = getFieldProperty(fieldName);

		if (fp != null)
		{
			if (fp.getFieldType().isNumber())
			{
				fields.put(fieldName, value);
			} else
			{
				throw new RuntimeExceptionHandler("字段[" + fieldName + "]的数据类型不是数字型，不能赋值数字型数据");
			}
		}
	}

	public void setValue(String fieldName, String value)
	{
		FieldProperty fp = getFieldProperty(fieldName);

		if (fp != null)
		{
			if (fp.getFieldType().isString())
			{
				// The limit counts bytes in the platform default charset, not characters. For
				// example, three characters that take three bytes each in UTF-8 make 9 bytes and
				// are rejected when the length is 8. A length of 0 turns the check off, and null
				// is always accepted.
				if (fp.getFieldLength() == 0 || value == null || value.getBytes().length <= fp.getFieldLength())
				{
					fields.put(fieldName, value);
				} else
				{
					throw new RuntimeExceptionHandler("字段[" + fieldName + "]赋值的[" + value + "]长度["
							+ String.valueOf(value.getBytes().length) + "]大于设定的字段长度[" + String.valueOf(fp.getFieldLength())
							+ "]");
				}
			} else
			{
				throw new RuntimeExceptionHandler("字段[" + fieldName + "]的数据类型不是字符型，不能赋值字符型数据");
			}
		}
	}

	public void setValue(String fieldName, Timestamp value)
	{
		FieldProperty fp = getFieldProperty(fieldName);

		if (fp != null)
		{
			if (fp.getFieldType().isDateTime())
			{
				fields.put(fieldName, value);
			} else
			{
				throw new RuntimeExceptionHandler("字段[" + fieldName + "]的数据类型不是日期型，不能赋值日期型数据");
			}
		}
	}

	public void setValue(String fieldName, Date value)
	{
		FieldProperty fp = getFieldProperty(fieldName);

		if (fp != null)
		{
			if (fp.getFieldType().isDateTime())
			{
				// Stored as a Timestamp so that the cast in getDateTimeValue holds for values set
				// through this overload.
				fields.put(fieldName, new Timestamp(value.getTime()));
			} else
			{
				throw new RuntimeExceptionHandler("字段[" + fieldName + "]的数据类型不是日期型，不能赋值日期型数据");
			}
		}
	}

	public void setValue(String fieldName, java.sql.Date value)
	{
		FieldProperty fp = getFieldProperty(fieldName);

		if (fp != null)
		{
			if (fp.getFieldType().isDateTime())
			{
				fields.put(fieldName, new Timestamp(value.getTime()));
			} else
			{
				throw new RuntimeExceptionHandler("字段[" + fieldName + "]的数据类型不是日期型，不能赋值日期型数据");
			}
		}
	}

	public void setValue(String fieldName, InputStream value)
	{
		FieldProperty fp = getFieldProperty(fieldName);

		if (fp != null)
		{
			if (fp.getFieldType().isBinary())
			{
				fields.put(fieldName, value);
			} else
			{
				throw new RuntimeExceptionHandler("字段[" + fieldName + "]的数据类型不是字节流型，不能赋值字节流型数据");
			}
		}
	}

	public void setValue(String fieldName)
	{
		FieldProperty fp = getFieldProperty(fieldName);

		if (fp != null)
		{
			// Resets the field to its declared default rather than to null.
			fields.put(fieldName, fp.getFieldDefault());
		}
	}

	/**
	 * A missing key and a stored null both yield the default, so a field with a non-null default
	 * never reads back as null.
	 */
	protected Object getValue(String fieldName, FieldProperty fp)
	{
		Object obj = fields.get(fieldName);
		if (obj == null)
		{
			return fp.getFieldDefault();
		} else
		{
			return obj;
		}
	}

	/**
	 * An undeclared field gives null, while a declared field of another type throws. The same
	 * pattern applies to each getter below.
	 */
	public Boolean getBooleanValue(String fieldName)
	{
		FieldProperty fp = getFieldProperty(fieldName);

		if (fp != null)
		{
			if (fp.getFieldType().isBoolean())
			{
				Object obj = getValue(fieldName, fp);
				if (obj == null)
				{
					return null;
				} else
				{
					return (Boolean) obj;
				}
			} else
			{
				throw new RuntimeExceptionHandler("字段[" + fieldName + "]的数据类型不是布尔型，不能提取布尔型数据");
			}
		} else
		{
			return null;
		}
	}

	public String getStringValue(String fieldName)
	{
		FieldProperty fp = getFieldProperty(fieldName);

		if (fp != null)
		{
			if (fp.getFieldType().isString())
			{
				Object obj = getValue(fieldName, fp);
				if (obj == null)
				{
					return null;
				} else
				{
					return (String) obj;
				}
			} else
			{
				throw new RuntimeExceptionHandler("字段[" + fieldName + "]的数据类型不是字符型，不能提取字符型数据");
			}
		} else
		{
			return null;
		}
	}

	public Timestamp getDateTimeValue(String fieldName)
	{
		FieldProperty fp = getFieldProperty(fieldName);

		if (fp != null)
		{
			if (fp.getFieldType().isDateTime())
			{
				Object obj = getValue(fieldName, fp);
				if (obj == null)
				{
					return null;
				} else
				{
					return (Timestamp) obj;
				}
			} else
			{
				throw new RuntimeExceptionHandler("字段[" + fieldName + "]的数据类型不是日期型，不能提取日期型数据");
			}
		} else
		{
			return null;
		}
	}

	public BigDecimal getNumberValue(String fieldName)
	{
		FieldProperty fp = getFieldProperty(fieldName);

		if (fp != null)
		{
			if (fp.getFieldType().isNumber())
			{
				Object obj = getValue(fieldName, fp);
				if (obj == null)
				{
					return null;
				} else
				{
					return (BigDecimal) obj;
				}
			} else
			{
				throw new RuntimeExceptionHandler("字段[" + fieldName + "]的数据类型不是数字型，不能提取数字型数据");
			}
		} else
		{
			return null;
		}
	}

	public InputStream getInputStreamValue(String fieldName)
	{
		FieldProperty fp = getFieldProperty(fieldName);

		if (fp != null)
		{
			if (fp.getFieldType().isBinary())
			{
				Object obj = getValue(fieldName, fp);
				if (obj == null)
				{
					return null;
				} else
				{
					return (InputStream) obj;
				}
			} else
			{
				throw new RuntimeExceptionHandler("字段[" + fieldName + "]的数据类型不是字节流型，不能提取字节流型数据");
			}
		} else
		{
			return null;
		}
	}

	/**
	 * Reads the map directly, so defaults are not substituted and unset fields appear as null. The
	 * positions follow the record set's field order for the given byExport flag.
	 */
	public List<Object> toList(boolean byExport)
	{
		List<Object> sl = new ArrayList<Object>();

		List<String> fl = recordSet.getFieldNames(byExport);

		for (int i = 0; i < fl.size(); i++)
		{
			sl.add(fields.get(fl.get(i)));
		}

		return sl;
	}

	public Map<String, Object> toMap()
	{
		// HashMap.clone is shallow: the keys and values, such as InputStreams, are shared with
		// this row, but adding or removing entries does not affect it.
		return (HashMap<String, Object>) fields.clone();
	}

	public AbstractorDBEntity toDBEntity(Class<? extends AbstractorDBEntity> model)
	{
		AbstractorDBEntity dbEntity = null;

		try
		{
			// Needs an accessible no-argument constructor; any failure here is rethrown wrapped in
			// RuntimeExceptionHandler.
			dbEntity = model.newInstance();

		} catch (Exception ex)
		{
			throw new RuntimeExceptionHandler(ex);
		}

		toDBEntityValue(dbEntity);
		return dbEntity;
	}

	public void toDBEntityValue(AbstractorDBEntity dbEntity)
	{
		for (int i = 0; i < dbEntity.getFieldNames().size(); i++)
		{
			String fn = dbEntity.getFieldNames().get(i);
			if (fields.containsKey(fn))
			{
				// Index i is used for both getFieldNames and getFieldTypes, so the entity's two
				// lists must line up. A value is copied only when the type codes match; a mismatch
				// is skipped without error.
				if (recordSet.getField(fn).getFieldType().getType() == dbEntity.getFieldTypes().get(i).getType())
				{
					dbEntity.setValue(fn, fields.get(fn));
				}
			}
		}
	}

	public void objectOf(Map<String, Object> map)
	{
		// An empty map leaves the row unchanged. Map keys the record set does not declare are
		// ignored, because the loop walks the record set's own field names.
		if (map.size() > 0)
		{
			List<String> fieldnames = recordSet.getFieldNames(false);
			String fn;
			Object value;
			FieldProperty fp;
			int type;

			for (int i = 0; i < fieldnames.size(); i++)
			{
				fn = fieldnames.get(i);
				if (map.containsKey(fn))
				{
					value = map.get(fn);
					if (value != null)
					{
						// Not null here because fn comes from the record set's own field list, but
						// this still throws if that field's type was never set.
						fp = this.getFieldProperty(fn);
						type = fp.getFieldType().getType();

						// A type code that matches no case leaves the field unchanged.
						switch (type)
						{
						case FieldType.STRING: // string
							if (value instanceof String)
							{
								setValue(fn, (String) value);
							} else
							{
								setValue(fn, value.toString());
							}
							break;
						case FieldType.NUMBER: // number
							if (value instanceof BigDecimal)
							{
								setValue(fn, (BigDecimal) value);
							} else
							{
								// A non-BigDecimal value, for example the Integer 5, is passed as
								// the text "5" to StaticFunction.convert with the type code, and
								// the result is cast to BigDecimal.
								setValue(fn, (BigDecimal) StaticFunction.convert(type, value.toString()));
							}
							break;
						case FieldType.DATETIME: // date/time
							if (value instanceof Timestamp)
							{
								setValue(fn, (Timestamp) value);
							} else if (value instanceof Date)
							{
								// Covers java.util.Date and its subclasses other than Timestamp,
								// such as java.sql.Date, by keeping the same millisecond time.
								setValue(fn, new Timestamp(((Date) value).getTime()));
							} else
							{
								setValue(fn, (Timestamp) StaticFunction.convert(type, value.toString()));
							}
							break;
						case FieldType.BOOLEAN: // boolean
							if (value instanceof Boolean)
							{
								setValue(fn, (Boolean) value);
							} else
							{
								setValue(fn, (Boolean) StaticFunction.convert(type, value.toString()));
							}
							break;
						case FieldType.BINARY: // binary
							// Values that are not InputStreams are ignored for binary fields, with
							// no conversion.
							if (value instanceof InputStream)
							{
								setValue(fn, (InputStream) value);
							}
							break;
						}
					} else
					{
						// A null is stored directly and skips the type checks. On read, getValue
						// turns it into the field default.
						fields.put(fn, value);
					}
				}
			}
		}
	}
}
