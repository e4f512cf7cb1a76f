/*
 * Holds the per-column settings of a RecordSet: type, default value, description, length, format,
 * alignment, true/false text and the export, lock and auto-increment flags, with setters that
 * return this for chaining. The typed constructor and setFieldType set a system default matching
 * the type, and each setFieldDefault overload throws if no type is set or the type is of another
 * kind. copyTo clones the settings into another RecordSet.
 */
package belvorix.recordset;

import belvorix.entity.StaticField;
import belvorix.query.FieldType;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * 数据集字段属性类，处理字段属性的数据公共支持
 * 
 */
public class FieldProperty implements Cloneable {

	private FieldType fieldType;
	private Object fieldDefault;

	private String fieldDescription;
	private int fieldLength = 0;

	private boolean fieldExport = true;
	private String fieldFormat;
	private String fieldAlign;
	private String trueText;
	private String falseText;

	private boolean isAutoIncrement = false;
	public boolean isAutoIncrement() {
		return isAutoIncrement;
	}
	public FieldProperty setAutoIncrement(boolean isAutoIncrement) {
		this.isAutoIncrement = isAutoIncrement;
		return this;
	}
	private boolean locked = false;
	public boolean isLocked() {
		return locked;
	}
	public FieldProperty setLocked(boolean locked) {
		this.locked = locked;
		return this;
	}
	public String getFalseText() {
		return falseText;
	}
	public FieldProperty setFalseText(String falseText) {
		this.falseText = falseText;
		return this;
	}
	public String getTrueText() {
		return trueText;
	}
	public FieldProperty setTrueText(String trueText) {
		this.trueText = trueText;
		return this;
	}
	public String getFieldAlign() {
		return fieldAlign;
	}
	public FieldProperty setFieldAlign(String fieldAlign) {
		// Values other than right, left or center (any case) are ignored and the previous
		// alignment stays; a null argument throws NullPointerException.
		if (fieldAlign.equalsIgnoreCase("right")
				|| fieldAlign.equalsIgnoreCase("left") 
				|| fieldAlign.equalsIgnoreCase("center")) 
			this.fieldAlign = fieldAlign;
		return this;
	}
	public String getFieldFormat() {
		// For date-time fields, a null format gives "yyyy-MM-dd HH:mm:ss", and shorthands such as
		// "y-m-d" map to Java patterns; any other value is returned unchanged.
		if(fieldFormat == null){
			if(this.fieldType.isDateTime()){
				return "yyyy-MM-dd HH:mm:ss";// 返回默认的日期时间格式
			}
		} else {
			if(this.fieldType.isDateTime()){// 日期格式化格式的转换
				if(fieldFormat.equalsIgnoreCase("y-m-d")) {
					return "yyyy-MM-dd";
				} else if(fieldFormat.equalsIgnoreCase("y-m-d h:m:s")) {
					return "yyyy-MM-dd HH:mm:ss";
				} else if(fieldFormat.equalsIgnoreCase("y-m-d h:m")) {
					return "yyyy-MM-dd HH:mm";
				} else if(fieldFormat.equalsIgnoreCase("y-m")) {
					return "yyyy-MM";				}
			}
		}
		return fieldFormat;
	}
	public FieldProperty setFieldFormat(String fieldFormat) {
		this.fieldFormat = fieldFormat;
		return this;
	}
	public boolean getFieldExport() {
		return fieldExport;
	}
	public FieldProperty setFieldExport(boolean fieldExport) {
		this.fieldExport = fieldExport;
		return this;
	}

	/**
	 * Owning record set; setFieldType checks it for data.
	 */
	private RecordSet recordSet;

	protected FieldProperty(RecordSet recordSet) {
		this.recordSet = recordSet;
	}
	protected FieldProperty(RecordSet recordSet,FieldType fieldType) {
		this(recordSet);
		// setSysFieldDefault reads only its argument, so it can run before fieldType is assigned.
		this.setSysFieldDefault(fieldType);
		this.fieldType = fieldType;
	}

	/** 复制字段属性,属于另一个数据集 */
	protected FieldProperty copyTo(RecordSet recordSet) {
		try {
			// Object.clone is shallow, so fieldType and fieldDefault are shared with the original;
			// only recordSet is replaced.
			FieldProperty fp = (FieldProperty) super.clone();
			fp.recordSet = recordSet;
			return fp;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	public FieldProperty setFieldType(FieldType fieldType) {
		// A type change is refused once rows exist or while a default is set; a string field
		// starts with "" as its default, so it first needs setFieldDefault((String) null).
		if (!recordSet.isEmpty())
			throw new RuntimeException("数据集已经有数据不能更改数据类型");
		if (fieldDefault != null) 
			throw new RuntimeException("要改变数据类型请先设置默认值是null");

		// 数据类型改变时重设默认值
		if (this.fieldType != null) {
			// The default is null at this point; it is reset only when the kind changes, e.g.
			// STRING to NUMBER sets the number default, while STRING to STRING keeps null.
			if (this.fieldType.getType() != fieldType.getType()) 
				this.setSysFieldDefault(fieldType);
		} else 
			this.setSysFieldDefault(fieldType);
		this.fieldType = fieldType;
		return this;
	}

	private void setSysFieldDefault(FieldType fieldType) {
		if (fieldType.isBoolean()) {
			fieldDefault = StaticField.booleanDefaultValue;
		} else if (fieldType.isString()) {
			fieldDefault = "";
		} else if (fieldType.isNumber()) {
			fieldDefault = StaticField.numberDefaultValue;
		} else if (fieldType.isDateTime() || fieldType.isBinary()) {
			// Date-time and binary kinds get a null default; any other kind leaves fieldDefault as
			// it was.
			fieldDefault = null;
		}
	}

	public Object getFieldDefault() {
		return fieldDefault;
	}

	private boolean checkFieldType() {
		// Either throws or returns true, so the kind check in each setter always runs.
		if (fieldType == null) 
			throw new RuntimeException("请先设置数据类型，再设置默认值");
		return true;
	}

	public FieldProperty setFieldDefault(Boolean fieldDefault) {
		if (checkFieldType()) {
			if (!fieldType.isBoolean()) 
				throw new RuntimeException("字段数据类型不是布尔型，不能赋值布尔型数据");
		}
		this.fieldDefault = fieldDefault;
		return this;
	}

	public FieldProperty setFieldDefault(BigDecimal fieldDefault) {
		if (checkFieldType()) {
			if (!fieldType.isNumber()) 
				throw new RuntimeException("字段数据类型不是数字型，不能赋值数字型数据");
		}
		this.fieldDefault = fieldDefault;
		return this;
	}

	public FieldProperty setFieldDefault(Timestamp fieldDefault) {
		if (checkFieldType()) {
			if (!fieldType.isDateTime()) 
				throw new RuntimeException("字段数据类型不是日期型，不能赋值日期型数据");
		}
		this.fieldDefault = fieldDefault;
		return this;
	}

	public FieldProperty setFieldDefault(Date fieldDefault) {
		if (checkFieldType()) {
			if (!fieldType.isDateTime()) 
				throw new RuntimeException("字段数据类型不是日期型，不能赋值日期型数据");
		}
		// Date arguments are stored as a Timestamp built from their milliseconds, so both date
		// overloads make getFieldDefault return a Timestamp; a null argument throws from getTime.
		this.fieldDefault = new Timestamp(fieldDefault.getTime());
		return this;
	}

	public FieldProperty setFieldDefault(java.util.Date fieldDefault) {
		if (checkFieldType()) {
			if (!fieldType.isDateTime()) 
				throw new RuntimeException("字段数据类型不是日期型，不能赋值日期型数据");
		}
		this.fieldDefault = new Timestamp(fieldDefault.getTime());
		return this;
	}

	public FieldProperty setFieldDefault(String fieldDefault) {
		if (checkFieldType()) {
			if (!fieldType.isString()) 
				throw new RuntimeException("字段数据类型不是字符型，不能赋值字符型数据");
		}
		this.fieldDefault = fieldDefault;
		return this;
	}

	public String getFieldDescription() {
		return fieldDescription;
	}

	public FieldProperty setFieldDescription(String fieldDescription) {
		this.fieldDescription = fieldDescription;
		return this;
	}

	public int getFieldLength() {
		return fieldLength;
	}
	public FieldProperty setFieldLength(int fieldLength) {
		this.fieldLength = fieldLength;
		return this;
	}
}
