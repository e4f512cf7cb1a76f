/*
 * Builds JSON, JSON-tree, XML-element or XML-attribute text row by row in memory. Fields added
 * with setColumn or setDBEntity go into the current row buffer sb and set isNewRow; newRow then
 * closes that row into outsb, embedding any nested OutString children first. group moves finished
 * rows into groupsb, and toString flushes the pending row and wraps everything as an array, a
 * keyed array or an XML document. A child is rendered through toSubString when its parent row
 * closes, so it must be complete before the parent's newRow or toString.
 */
package belvorix.util;

import belvorix.entity.AbstractorDBEntity;
import belvorix.query.FieldType;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutString
{
	/**
	 * Output kinds accepted by the constructor; any other value throws.
	 */
	static public final int JSON = 1;
	static public final int XML = 2;
	static public final int XMLATTRIBUTE = 3;
	static public final int JSONTREE = 4;

	/**
	 * Quote characters and their backslash-escaped forms, used around JSON names and values and
	 * XML attributes.
	 */
	private static final String Single_Quote = "\'";
	private static final String Double_Quote = "\"";
	private static final String Single_Quote_T = "\\\'";
	private static final String Double_Quote_T = "\\\"";

	/**
	 * Kept so setSubListDBEntity can create children of the same output kind.
	 */
	private int outType;
	private String rowName;
	/**
	 * Used as the JSON key or the wrapping XML tag in genOutString unless an explicit name
	 * overrides it.
	 */
	private String headerName;//自定义的对象名
	private String encodingName;
	/**
	 * Fields of the row being built, without the surrounding braces or row tag.
	 */
	private StringBuffer sb = new StringBuffer("");
	/**
	 * Finished rows: comma-separated objects in the JSON kinds, row elements in the XML kinds.
	 */
	private StringBuffer outsb = new StringBuffer("");
	/**
	 * Finished groups, created on the first group call.
	 */
	private StringBuffer groupsb = null;
	/**
	 * True while sb or children hold content not yet closed; newRow does nothing while it is
	 * false.
	 */
	private boolean isNewRow = false;//新记录
	private boolean isJson = false;
	private boolean isXml = false;
	private boolean isXmlAtt = false;
	private boolean isJsonTree = false;
	/**
	 * When set, JSON values escape only backslashes and the current quote, and XML values get no
	 * entity escaping.
	 */
	private boolean isNotUseEscapeChar = false;

	/**
	 * Single quotes by default; useDoubleQuote switches both the quote and its escaped form.
	 */
	private String currentQuote = Single_Quote;
	private String currentQuoteT = Single_Quote_T;
	//集合子对象
	private ArrayList<OutString> subOutString;
	private Map<String,Object> tempValues = null;
	private SimpleDateFormat df = null;

	/**
	 * 初始化OutString
	 * @param outType OutString需要生成的类型
	 */
	public OutString(int outType)
	{
		this.outType = outType;
		this.encodingName = "UTF-8";

		// Exactly one kind flag is set here, and the flags, not outType, drive all later output.
		switch (outType)
		{
			case JSON:
				isJson = true;
				break;
			case XML:
				isXml = true;
				break;
			case XMLATTRIBUTE:
				isXmlAtt = true;
				break;
			case JSONTREE:
				isJsonTree = true;
				break;
			default:
				throw new RuntimeExceptionHandler("OutString不支持此类型[" + String.valueOf(outType) + "]");
		}
	}

	/**
	 * 设置行名称
	 * @param name 名称
	 */
	public void setRowName(String name)
	{
		this.rowName = name;
	}

	/**
	 * 设置编码，默认是UTF-8
	 */
	public void setEncodingName(String name)
	{
		this.encodingName = name;
	}

	/**
	 * 输出的标识符号为双引号
	 */
	public void useDoubleQuote()
	{
		currentQuote = Double_Quote;
		currentQuoteT = Double_Quote_T;
	}

	/**
	 * 不使用转义字符
	 */
	public void notUseEscapeChar()
	{
		isNotUseEscapeChar = true;
	}

	/**
	 * 存储临时变量
	 */
	public void setTempValue(String key,Object value)
	{
		// The map exists only once a value is stored, so earlier lookups return null.
		if(tempValues == null){
			tempValues = new HashMap<String, Object>();
		}
		tempValues.put(key, value);
	}

	/**
	 * 获取临时变量的值
	 */
	public Object getTempValue(String key)
	{
		if(tempValues == null){
			return null;
		}else{
			return tempValues.get(key);
		}
	}

	public void setSubListDBEntity(String name,List<? extends AbstractorDBEntity> dbEntity)
	{
		setSubListDBEntity(name,null,dbEntity);
	}

	/**
	 * Builds a child of the same kind named name, one row per entity, and attaches it to the
	 * current row. Rows are named rowName, or the table name plus Row, e.g. userRow for table
	 * user; the row name appears only in XML output.
	 */
	public void setSubListDBEntity(String name, String rowName, List<? extends AbstractorDBEntity> dbEntity)
	{
		OutString os = new OutString(outType);
		os.setHeaderName(name);

		for (int i = 0; i < dbEntity.size(); i++)
		{
			AbstractorDBEntity abe = dbEntity.get(i);
			os.setDBEntity(dbEntity.get(i));
			if(rowName != null){
				os.newRow(rowName);
			}else{
				os.newRow(abe.getTableName() + "Row");
			}
		}

		setColumn(os);
	}

	public void setDBEntity(AbstractorDBEntity dbEntity)
	{
		// Values are looked up by field name in the entity's map, while each type comes from the
		// parallel type list.
		Map<String, Object> map = dbEntity.toMap();
		List<String> fns = dbEntity.getFieldNames();
		List<FieldType> fty = dbEntity.getFieldTypes();
		int fi = fns.size();
		for (int i = 0; i < fi; i++)
		{
			String key = fns.get(i);
			setColumn(key, fty.get(i), map.get(key));
		}
	}

	public void setListDBEntity(List<? extends AbstractorDBEntity> dbEntity)
	{
		// newRow before each entity closes the previous entity's row, so the last entity stays
		// pending until a later newRow or toString.
		for (AbstractorDBEntity abstractorDBEntity : dbEntity)
		{
			newRow();
			setDBEntity(abstractorDBEntity);
		}
	}

	private void setColumn(String name, FieldType fieldtype, Object obj)
	{
		if (obj == null)
		{
			// A null value becomes an empty quoted string whatever the field type.
			setColumn(name, "");
		}
		else
		{
			// The value's class must match the type, e.g. a DATETIME field needs a Timestamp, or
			// the cast throws ClassCastException; unknown types are written as quoted text.
			switch (fieldtype.getType())
			{
				case FieldType.NUMBER:  //数值
					setColumn(name, (BigDecimal) obj);
					break;
				case FieldType.STRING:  //字符串
					setColumn(name, (String) obj);
					break;
				case FieldType.DATETIME:  //日期
					setColumn(name, (Timestamp) obj);
					break;
				case FieldType.BOOLEAN:  //布尔
					setColumn(name, (Boolean) obj);
					break;
				default:
					setColumn(name, obj.toString());
			}
		}
	}

	public void setColumn(OutString value)
	{
		if (subOutString == null)
		{
			subOutString = new ArrayList<OutString>();
		}

		subOutString.add(value);
		// Marks the row pending so newRow emits it even if it has no fields of its own.
		isNewRow = true;
	}

	/**
	 * 合并所有值
	 */
	public void unionAll(OutString value)
	{
		//当记录未生成时首先添加一次记录
		if (isNewRow)
		{
			newRow();
		}

		if (value.isNewRow)
		{
			// The other object's pending row is closed too, changing its state; only its finished
			// rows are copied, not its groups or header.
			value.newRow();
		}

		// The two row lists are joined with a comma only when both are non-empty.
		if((isJson || isJsonTree) && outsb.length()>0 && value.outsb.length()>0){
			outsb.append(",");
		}
		outsb.append(value.outsb);
		isNewRow = false;
	}

	public void setColumn(String name, String value)
	{
		appendColumn(name, value, true);
	}

	public void setColumn(String name, Boolean value)
	{
		// Booleans are written bare, e.g. 'ok':true.
		appendColumn(name, value.toString(), false);
	}

	public void setColumn(String name, BigDecimal value)
	{
		String s = value.toString();

		// Scientific forms with a negative exponent are rewritten as plain decimals of at most
		// eight places, e.g. 1E-7 becomes 0.00000010, then 0.0000001.
		if (s.indexOf("E-") >= 0)
		{
			s = new DecimalFormat("0.00000000").format(value);
			// ss starts at the dot, so the trailing-zero scan stops at the dot; an all-zero
			// fraction leaves only the dot, which is dropped.
			StringBuffer ss = new StringBuffer(s.substring(s.indexOf(".")));

			int Index = ss.length() - 1;
			while (ss.charAt(Index) == '0')
			{
				Index--;
			}
			if (Index + 1 != ss.length())
			{
				ss.replace(Index + 1, ss.length(), "");
				appendColumn(name, s.substring(0, s.indexOf(".")) + (ss.toString().equals(".") ? "" : ss.toString()), false);
			}
			else
			{
				appendColumn(name, s, false);
			}
		}
		else if (s.indexOf(".") >= 0)
		{
			// Example: 1.500 trims to 1.5 and 2.000 to 2, both unquoted; 1.25 has no trailing zero
			// and is written as is.
			StringBuffer ss = new StringBuffer(s.substring(s.indexOf(".")));

			int Index = ss.length() - 1;
			while (ss.charAt(Index) == '0')
			{
				Index--;
			}
			if (Index + 1 != ss.length())
			{
				ss.replace(Index + 1, ss.length(), "");
				value = new BigDecimal(s.substring(0, s.indexOf(".")) + (ss.toString().equals(".") ? "" : ss.toString()));
				appendColumn(name, value.toString(), false);
			}
			else
			{
				appendColumn(name, s, false);
			}
		}
		else
		{
			// An integer text of exactly 18 characters, sign included, is written quoted, e.g.
			// 'id':'123456789012345678'; other integers are bare.
			if (s.length() == 18)
			{
				appendColumn(name, s, true);
			}
			else
			{
				appendColumn(name, s, false);
			}
		}
	}

	private SimpleDateFormat getDf()
	{
		// Created on first use and reused for every date column of this object.
		if(df == null){
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		return df;
	}

	private String dateToString(Timestamp date)
	{
		if(date == null){
			return "";
		}
		return getDf().format(date);
	}

	private String dateToString(Date date)
	{
		if(date == null){
			return "";
		}
		return getDf().format(date);
	}

	private String dateToString(java.sql.Date date)
	{
		if(date == null){
			return "";
		}
		return getDf().format(date);
	}

	public void setColumn(String name, java.sql.Date value)
	{
		// Dates are formatted as yyyy-MM-dd HH:mm:ss and quoted; a null date gives an empty quoted
		// string.
		appendColumn(name, dateToString(value), true);
	}

	public void setColumn(String name, Date value)
	{
		appendColumn(name, dateToString(value), true);
	}

	public void setColumn(String name, Timestamp value)
	{
		appendColumn(name, dateToString(value), true);
	}

	private void appendColumn(String name, String value, boolean useDot)
	{
		if (isJson || isJsonTree)
		{
			// Commas separate fields inside one JSON object; the field name itself is not escaped.
			if (sb.length() > 0)
			{
				sb.append(",");
			}
			if (isNotUseEscapeChar)
			{
				value = value.replace("\\", "\\\\").replace(currentQuote, currentQuoteT);
			}
			else
			{
				// Backslashes are doubled first so the ones added by later replacements stay
				// single. Example in single-quote mode: a<b"c becomes a\<b\"c.
				value = value.replace("\\", "\\\\").replace("&", "\\&").replace("<", "\\<").replace(">", "\\>")
						.replace("\n","\\n").replace("\r","\\r").replace(currentQuote, currentQuoteT);
				if (currentQuote.equals(Single_Quote))//双引号模式时上面已经转义过双引号
					value = value.replace(Double_Quote, Double_Quote_T);
			}
			sb.append(currentQuote).append(name).append(currentQuote).append(":");
			// useDot chooses quoting: true gives 'n':'v', false gives 'n':v.
			if (useDot)
			{
				sb.append(currentQuote);
			}
			sb.append(value);
			if (useDot)
			{
				sb.append(currentQuote);
			}
		}
		else if (isXml || isXmlAtt)
		{
			if (!isNotUseEscapeChar)
			{
				// The & is replaced first so the entities created afterwards are not escaped
				// twice.
				value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
			}

			if (isXml)
			{
				sb.append("<").append(name).append(">").append(value).append("</").append(name).append(">");
			}
			else
			{
				// Attributes are separated by single spaces, e.g. a='1' b='2'.
				if (sb.length() > 0)
				{
					sb.append(" ");
				}
				sb.append(name).append("=").append(currentQuote).append(value).append(currentQuote);
			}
		}

		// Any added field, in every kind, leaves the row pending.
		isNewRow = true;
	}

	/**
	 * 获取字段组成的字符串
	 * @return 字符串
	 */
	public String getRowString()
	{
		// Returns only the pending row's fields, e.g. 'a':'1','b':2, without braces or tags.
		return sb.toString();
	}

	public void appendRow(OutString value)
	{
		//当记录未生成时首先添加一次记录
		if (isNewRow)
		{
			newRow();
		}

		// Copies only the other object's pending fields, not its finished rows; they start a new
		// pending row here, since sb is empty once the current row is closed.
		sb.append(value.sb);
		isNewRow = true;
	}

	public void newRow()
	{
		newRow(null);
	}

	/**
	 * 新建一行
	 * @param name 行名称
	 */
	public void newRow(String name)
	{
		//只有存在未输出的字段时才把当前内容生成一行
		if (isNewRow)
		{
			// Each closed row becomes {fields,children}, appended to outsb with a comma separator.
			if (isJson || isJsonTree)
			{
				if (outsb.length() > 0){
					outsb.append(",");
				}
				if (subOutString != null)
				{
					if (subOutString.size() == 1)
					{
						// A single child is rendered by its own toSubString, e.g. 'items':[{...}]
						// when it has a header name, and added as another member of this row.
						String substr = subOutString.get(0).toSubString(null);
						if (substr.length() > 0)
						{
							if (sb.length() > 0)
							{
								sb.append(",");
							}
							sb.append(substr);
						}
					}
					else
					{
						if (isJson)
						{
							for (int i = 0; i < subOutString.size(); i++)
							{
								String substr = subOutString.get(i).toSubString(null);
								if (substr.length() > 0)
								{
									if (sb.length() > 0)
									{
										sb.append(",");
									}
									sb.append(substr);
								}
							}
						}
						else
						{ //用于生成JSONTREE
							// JSON tree: the finished rows of all children are merged into one
							// array, e.g. 'children':[{...},{...}], rather than one key per child.
							StringBuffer subSB = new StringBuffer();
							for (int i = 0; i < subOutString.size(); i++)
							{
								if (subSB.length() > 0)
								{
									subSB.append(",");
								}
								if (subOutString.get(i).isNewRow)
								{
									subOutString.get(i).newRow();
								}
								if(subOutString.get(i).outsb.length()>0){
									subSB.append(subOutString.get(i).outsb);
								}
							}
							if (sb.length() > 0)
							{
								sb.append(",");
							}
							sb.append(currentQuote).append("children").append(currentQuote).append(":[").append(subSB).append("]");
						}
					}
				}
				outsb.append("{").append(sb).append("}");
			}
			else if (isXml)
			{
				if (subOutString != null)
				{
					for (int i = 0; i < subOutString.size(); i++)
					{
						sb.append(subOutString.get(i).toSubString(null));
					}
				}
				// The row tag is the name given here or else rowName, with children after the
				// fields inside it, e.g. <row><a>1</a><items>...</items></row>.
				outsb.append("<").append(name == null ? rowName : name).append(">").append(sb).append("</").append(name == null ? rowName : name).append(">");
			}
			else if (isXmlAtt)
			{
				// Fields sit in the start tag, and the element is self-closing unless there are
				// children, e.g. <row a='1' b='2'/>.
				outsb.append("<").append(name == null ? rowName : name).append(" ").append(sb);
				if (subOutString != null)
				{
					outsb.append(">");
					for (int i = 0; i < subOutString.size(); i++)
					{
						outsb.append(subOutString.get(i).toSubString(null));
					}
					outsb.append("</").append(name == null ? rowName : name).append(">");
				}
				else
				{
					outsb.append("/>");
				}
			}
			//清空原有内容
			sb.delete(0, sb.length());
			if(subOutString != null){
				// The child list is dropped so the next row starts without children.
				subOutString.clear();
				subOutString = null;
			}
			isNewRow = false;
		}
	}

	/**
	 * 设置输出的组名
	 * @param name  设定的组名
	 */
	public void setHeaderName(String name)
	{
		this.headerName = name;
	}

	/**
	 * 对表进行分组
	 * @param groupName 如果此处设置分组名称则是把所有的已经记录当作为一组
	 */
	public void group(String groupName)
	{
		if (groupsb == null)
		{
			groupsb = new StringBuffer();
		}

		if (groupsb.length() > 0)
		{
			groupsb.append(",");
		}

		// Only finished rows enter the group; a pending row stays pending, so newRow must come
		// first to include it. Example in JSON with groupName g: 'g':[{...}] is added.
		groupsb.append(genOutString(groupName));
		// Clearing the rows makes the next group start empty.
		outsb.delete(0, outsb.length());
	}

	/**
	 * 获取对象的字符串
	 * @param name 在被包含的时候可以自定义要命名它所包含表的名称
	 */
	private String toSubString(String name)
	{
		if (isNewRow)
		{
			// Closing the pending row here means toString changes state, but a second call finds
			// nothing pending and returns the same text.
			newRow();
		}

		if (groupsb != null)
		{
			if (groupsb.length() > 0)
			{
				// Rows not yet grouped follow the groups as one more item; in the JSON kinds
				// genOutString never returns empty text, so an empty list such as [] is still
				// added.
				String ss = genOutString(name);
				if (ss.length() > 0)
				{
					return groupsb.toString() + "," + ss;
				}
				else
				{
					return groupsb.toString();
				}
			}
			else
			{
				return genOutString(name);
			}
		}
		else
		{
			return genOutString(name);
		}
	}

	/**
	 * 转换成为结果输出的字符串
	 * @param name name
	 * @return String
	 */
	private String genOutString(String name)
	{
		String fn = "";
		// Key precedence: the name argument over headerName, while the JSON tree kind always uses
		// children.
		if (headerName != null && headerName.length() > 0)
		{
			fn = headerName;
		}

		if (name != null && name.length() > 0)
		{
			fn = name;
		}

		if (isJsonTree)
		{
			fn = "children";
		}

		if (isJson || isJsonTree)
		{
			// Example: headerName users and two rows give 'users':[{...},{...}]; with no key the
			// result is [{...},{...}], and with no rows [].
			String resultStr = "[".concat(outsb.toString()).concat("]");
			if (fn.length() > 0)
			{
				return currentQuote.concat(fn).concat(currentQuote).concat(":").concat(resultStr);
			}
			else
			{
				return resultStr;
			}
		}
		else if (isXml || isXmlAtt)
		{
			// With no rows the XML kinds give empty text, not an empty wrapper element.
			if (outsb.length() > 0)
			{
				String resultStr = outsb.toString();
				if (fn.length() > 0)
				{
					return "<".concat(fn).concat(">").concat(resultStr).concat("</").concat(fn).concat(">");
				}
				else
				{
					return resultStr;
				}
			}
			else
			{
				return "";
			}
		}
		else
		{
			return "";
		}
	}

	/**
	 * 返回转换后的字符串
	 * @return String
	 */
	@Override
	public String toString()
	{
		return toString(null);
	}

	/**
	 * 用于合并的时候的自定义名称
	 * @param name 参数
	 * @return String
	 */
	public String toString(String name)
	{
		if (isJson || isJsonTree)
		{
			// The JSON result is the fragment from toSubString, so with a header name it is
			// 'key':[...] rather than an enclosing object.
			return toSubString(name);
		}
		else if (isXml || isXmlAtt)
		{
			// The declaration uses the current quote and encodingName, e.g. <?xml version='1.0'
			// encoding='UTF-8'?>.
			String header = "<?xml version=".concat(currentQuote).concat("1.0").concat(currentQuote).concat(" encoding=").concat(currentQuote).concat(encodingName).concat(currentQuote).concat("?>");
			return header.concat(toSubString(name));
		}
		else
		{
			return "";
		}
	}
}
