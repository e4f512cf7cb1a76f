/*
 * Wraps one stored procedure as a query object that builds a JDBC call string from the procedure's
 * metadata, gathers typed input values and reads back output values. The constructor reads the
 * parameter list and builds the "{call name(?,...)}" text; setters fill values by name; getSQL
 * checks and orders them into a DBOperation; execute or the find methods hand that operation to a
 * DBAction or DBEntranceInterface. The parameter names, values and types are kept in three
 * parallel lists by declaration order. Output and return values share one lazily created map.
 */
package belvorix.entity;

import belvorix.handlerProcess.DBOperation;
import belvorix.query.CheckedComparator;
import belvorix.query.CustomiseBooleanFieldInterface;
import belvorix.query.CustomiseDateTimeFieldInterface;
import belvorix.query.CustomiseNumberFieldInterface;
import belvorix.query.CustomiseStringFieldInterface;
import belvorix.query.DBQueryEntityList;
import belvorix.query.DBQueryList;
import belvorix.query.DBQueryToStringInterface;
import belvorix.query.FieldType;
import belvorix.query.GroupNameGenerator;
import belvorix.recordset.RecordSet;
import belvorix.util.RuntimeExceptionHandler;
import belvorix.util.StaticFunction;

import java.math.BigDecimal;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProcedureQuery implements DBQueryToStringInterface 
{
	private CheckedComparator checkedCompare;
	private GroupNameGenerator groupNameGenerator;
	private String[] groupFields;

	private String procedureName;
	/**
	 * Index i here, in params and in paramtypes always refers to the same procedure parameter, in
	 * declaration order.
	 */
	private List<String> paramnames = new ArrayList<String>(); // 参数名
	private Object[] params;
	private List<FieldType> paramtypes = new ArrayList<FieldType>(); // 参数类型，1为文本型，0为数字型2为日期型3为布尔型
	/**
	 * Holds the call text; getSQL may later insert the return placeholder into it, so it is shared
	 * state across calls.
	 */
	private StringBuffer sb = new StringBuffer("{call ");
	private DBQueryList dbQuerys;
	private Set<String> noOut;
	/**
	 * Keys are INOUT parameter names plus the return marker key added by getSQL; stays null when
	 * neither exists.
	 */
	private Map<String, Object> outparams;
	private DBAction dbAction;
	private FieldType returnType;
	private Map<String, String> appendFieldMap;
	private List<CustomiseStringFieldInterface> customiseStringFields = null;
	private List<CustomiseBooleanFieldInterface> customiseBooleanFields = null;
	private List<CustomiseNumberFieldInterface> customiseNumberFields = null;
	private List<CustomiseDateTimeFieldInterface> customiseDateTimeFields = null;
	private boolean fieldNameToLowerCase = false;// 字段名是否转为小写

	protected ProcedureQuery(String procedureName, DBAction dbAction) 
	{
		this.procedureName = procedureName;
		this.dbAction = dbAction;
		sb.append(procedureName);
		sb.append("(");
		ResultSet rs = null;

		try {
			DatabaseMetaData DBmd = dbAction.getConnection().getMetaData();
			// Only schema "dbo" is searched. JDBC COLUMN_TYPE 1 is an IN and 2 an INOUT column, so
			// only those get a placeholder; OUT, result and return columns are skipped.
			rs = DBmd.getProcedureColumns(null, "dbo", procedureName, null);
			int pi = 0;
			boolean isFind = false;
			while (rs.next()) {
				int ctype = rs.getInt("COLUMN_TYPE");
				if (ctype == 1 || ctype == 2) {
					if (pi > 0) {
						sb.append(",");
					}
					sb.append("?");
					pi++;
					String pn = rs.getString("COLUMN_NAME");
					FieldType pt = new FieldType(this.dbAction.getDataType(rs.getInt("DATA_TYPE")));
					// A leading '@' is stripped, so callers pass names without it.
					if (pn.charAt(0) == '@') {
						pn = pn.substring(1);
					}
					paramnames.add(pn);
					paramtypes.add(pt);
					// Example: @a IN and @b INOUT give "{call p(?,?)}", names [a, b] and out map
					// {b=null}.
					if (ctype == 2) {
						this.getOutParams().put(pn, null);
					}
				}
				// Any metadata row, even a skipped kind, counts as proof that the procedure
				// exists.
				if (!isFind) {
					isFind = true;
				}
			}
			sb.append(")}");
			if (!isFind) {
				throw new RuntimeExceptionHandler("存储过程[" + procedureName + "]不存在");
			}
			params = new Object[paramnames.size()];

		} catch (Exception ex) {
			throw new RuntimeExceptionHandler(ex);
		} finally {
			if (rs != null) {
				try {
					// The statement is fetched before closing the result set, so the statement
					// behind the metadata query is closed too.
					Statement st = rs.getStatement();
					rs.close();
					if (st != null) {
						st.close();
					}
					rs = null;
					st = null;
				} catch (Exception exx) {
					throw new RuntimeExceptionHandler(exx);
				}
			}
		}
	}
	
	public void setFieldNameToLowerCase(boolean isToLowerCase) {
		this.fieldNameToLowerCase = isToLowerCase;
	}

	private Map<String, Object> getOutParams() {
		if (outparams == null) {
			outparams = new HashMap<String, Object>();
		}
		return outparams;
	}

	/**
	 * An unknown name is silently ignored. A type mismatch throws with a message naming the
	 * declared type. For an INOUT parameter the value is also copied into the out map, so
	 * getOutput* returns it until the map is updated elsewhere.
	 */
	private void setParams(String paramName, Object paramValue, int type) {
		int pi = paramnames.indexOf(paramName);
		if (pi != -1) {
			if (this.paramtypes.get(pi).getType() != type) {
				String errMsg = "参数[" + paramName + "]必须是";
				switch (paramtypes.get(pi).getType()) {
				case FieldType.NUMBER:
					errMsg += "数字型";
					break;
				case FieldType.STRING:
					errMsg += "字符串型";
					break;
				case FieldType.DATETIME:
					errMsg += "日期型";
					break;
				case FieldType.BOOLEAN:
					errMsg += "布尔型";
					break;
				}

				throw new RuntimeExceptionHandler(errMsg);
			}
			this.params[pi] = paramValue;
			if (this.outparams != null) {
				if (this.outparams.containsKey(paramName)) {
					this.outparams.put(paramName, paramValue);
				}
			}
		}
	}

	public void setStringParams(String paramName, String paramValue) {
		this.setParams(paramName, paramValue, FieldType.STRING);
	}

	public void setNumberParams(String paramName, BigDecimal paramValue) {
		this.setParams(paramName, paramValue, FieldType.NUMBER);
	}

	public void setNumberParams(String paramName, long paramValue) {
		this.setParams(paramName, new BigDecimal(paramValue), FieldType.NUMBER);
	}

	public void setNumberParams(String paramName, int paramValue) {
		this.setParams(paramName, new BigDecimal(paramValue), FieldType.NUMBER);
	}

	public void setDataTimeParams(String paramName, Date paramValue) {
		// A null Date fails at getTime before any type check.
		this.setParams(paramName, new Timestamp(paramValue.getTime()), FieldType.DATETIME);
	}

	public void setDataTimeParams(String paramName, Timestamp paramValue) {
		this.setParams(paramName, paramValue, FieldType.DATETIME);
	}

	public void setBooleanParams(String paramName, Boolean paramValue) {
		this.setParams(paramName, paramValue, FieldType.BOOLEAN);
	}

	public void setReturnType(FieldType returnType) {
		this.returnType = returnType;
	}

	public String getReturnStringValue() {
		// The literal codes 1, 0, 2 and 3 are compared with returnType.getType(), so they must
		// match the code of the type given to setReturnType.
		return (String) getReturnValue(1);
	}

	public BigDecimal getReturnNumberValue() {
		return (BigDecimal) getReturnValue(0);
	}

	public Timestamp getReturnDateTimeValue() {
		return (Timestamp) getReturnValue(2);
	}

	public Boolean getReturnBooleanValue() {
		return (Boolean) getReturnValue(3);
	}

	/**
	 * Three failures are told apart: no out map at all, no return marker yet (getSQL not run or no
	 * return type set), or a return type that differs from the requested one.
	 */
	private Object getReturnValue(int type) {
		Object rv = null;
		if (this.outparams != null) {
			if (this.outparams.containsKey("##ProcedureReturnName##")) {
				if (this.returnType.getType() != type) {
					String errMsg = "返回值的类型是";
					switch (returnType.getType()) {
					case FieldType.NUMBER:
						errMsg += "数字型";
						break;
					case FieldType.STRING:
						errMsg += "字符串型";
						break;
					case FieldType.DATETIME:
						errMsg += "日期型";
						break;
					case FieldType.BOOLEAN:
						errMsg += "布尔型";
						break;
					}
					throw new RuntimeExceptionHandler(errMsg + "，请选用正确的方法");
				}
				rv = this.outparams.get("##ProcedureReturnName##");
			} else {
				throw new RuntimeExceptionHandler("还没有调用存储过程或者没有设置返回值类型");
			}
		} else {
			throw new RuntimeExceptionHandler("存储过程[" + procedureName + "]没有返回值");
		}
		return rv;
	}

	/**
	 * Only checks that the name is a parameter of the procedure; an IN parameter passes the check
	 * and yields null because it is not a key of the out map.
	 */
	private Object getOutputValue(String paramName, int type) {
		Object rv = null;
		if (this.outparams != null) {
			int pi = paramnames.indexOf(paramName);

			if (pi == -1) {
				throw new RuntimeExceptionHandler("没有[" + paramName + "]输出参数名");
			}
			int ptype = paramtypes.get(pi).getType();
			if (ptype != type) {
				String errMsg = "参数[" + paramName + "]类型是";
				switch (ptype) {
				case FieldType.NUMBER:
					errMsg += "数字型";
					break;
				case FieldType.STRING:
					errMsg += "字符串型";
					break;
				case FieldType.DATETIME:
					errMsg += "日期型";
					break;
				case FieldType.BOOLEAN:
					errMsg += "布尔型";
					break;
				}
				throw new RuntimeExceptionHandler(errMsg + "，请选用正确的方法");
			}
			rv = this.outparams.get(paramName);
		} else {
			throw new RuntimeExceptionHandler("没有[" + paramName + "]参数输出值");
		}
		return rv;
	}

	public String getOutputStringValue(String paramName) {
		return (String) this.getOutputValue(paramName, FieldType.STRING);
	}

	public BigDecimal getOutputNumberValue(String paramName) {
		return (BigDecimal) this.getOutputValue(paramName, FieldType.NUMBER);
	}

	public Timestamp getOutputDateTimeValue(String paramName) {
		return (Timestamp) this.getOutputValue(paramName, FieldType.DATETIME);
	}

	public Boolean getOutputBooleanValue(String paramName) {
		return (Boolean) this.getOutputValue(paramName, FieldType.BOOLEAN);
	}

	@Override
	public DBOperation getCountSQL(int DBType) {
		// Count and page requests get the plain call unchanged; no counting or paging wrapper is
		// built.
		return getSQL(DBType);
	}

	@Override
	public DBOperation getPageSQL(int DBType) {
		return getSQL(DBType);
	}

	@Override
	public DBOperation getSQL(int DBType) {
		// Values are collected in declaration order. Parameters named User/UserID default to the
		// login code and Function/FunctionID to the procedure name; any other unset value throws.
		List<Object> pl = new ArrayList<Object>(paramtypes.size());
		for (int i = 0; i < params.length; i++) {
			String pn = paramnames.get(i);
			Object po = params[i];
			if (pn.equalsIgnoreCase("User") || pn.equalsIgnoreCase("UserID")) {
				if (po == null) {
					pl.add(dbAction.getLoginUser().getLoginCode());
				} else {
					pl.add(po);
				}
			} else if (pn.equalsIgnoreCase("Function") || pn.equalsIgnoreCase("FunctionID")) {
				if (po == null) {
					pl.add(procedureName);
				} else {
					pl.add(po);
				}
			} else {
				if (po == null) {
					throw new RuntimeExceptionHandler("参数[" + pn + "]还没有设置输入值");
				}
				pl.add(po);
			}
		}
		if (this.returnType != null) {
			// 返回值占位符只插入一次，避免重复生成SQL时叠加
			if (sb.indexOf("?=") != 1) {
				sb.insert(1, "?=");
			}
			// Registering the marker key here is what later lets getReturnValue find a return
			// value.
			this.getOutParams().put("##ProcedureReturnName##", this.returnType);
		}

		// The out map may be null when the procedure has no INOUT parameter and no return type.
		return new DBOperation(sb.toString(), pl, paramtypes, this.outparams,this.fieldNameToLowerCase);
	}

	@Override
	public DBOperation getCacheSQL(int DBType) {
		return null;
	}

	@Override
	public DBOperation getFindEntitySQL(int DBType) {
		return null;
	}

	@Override
	public DBQueryList getDBQueryList() {
		if (dbQuerys == null) {
			dbQuerys = new DBQueryList();
		}
		return dbQuerys;
	}

	@Override
	public DBQueryEntityList getDBQueryEntityList() {
		return null;
	}

	public void setCheckedCompare(CheckedComparator checkedCompare) {
		this.checkedCompare = checkedCompare;
	}

	@Override
	public CheckedComparator getCheckedCompare() {
		return checkedCompare;
	}

	@Override
	public String getRowName() {
		// Example: procedure "GetOrders" gives row name "GetOrdersRow" and header name
		// "GetOrderss".
		return this.procedureName + "Row";
	}

	@Override
	public String getHeaderName() {
		return this.procedureName + "s";
	}

	@Override
	public Set<String> getNoOutField() {
		return this.getnoOutArray();
	}

	/**
	 * Lazily created and returned as the live set, so names added by callers are kept.
	 */
	private Set<String> getnoOutArray() {
		if (noOut == null) {
			noOut = new HashSet<String>();
		}
		return noOut;
	}

	public void execute() {
		// The database type argument is passed as 0; getSQL does not use it.
		dbAction.executeSQL(getSQL(0), true);
	}

	public void setAppendField(String appendFieldName, String aliasName) {
		if (appendFieldMap == null) {
			appendFieldMap = new HashMap<String, String>();
		}
		// The field name is lowercased as key while the alias keeps its case.
		appendFieldMap.put(appendFieldName.toLowerCase(), aliasName);
	}

	@Override
	public Map<String, String> getAppendFieldMap() {
		return appendFieldMap;
	}

	/**
	 * Matches map keys to parameter names ignoring case and converts each string value to the
	 * declared type. Passing the declared type makes the setParams type check expect that same
	 * type. An empty map does nothing; if two keys differ only in case, the one met last in entry
	 * order wins.
	 */
	public void parameterOf(Map<String, String> map) 
	{
		if(map.size()>0)
		{
			Set<Map.Entry<String, String>> mm = map.entrySet();
			for (int i = 0; i < paramnames.size(); i++) 
			{
				String fn = paramnames.get(i);
				for(Map.Entry<String, String> entry : mm)
				{
					if(entry.getKey().equalsIgnoreCase(fn))
					{
						this.setParams(fn, StaticFunction.convert(paramtypes.get(i).getType(), entry.getValue()),paramtypes.get(i).getType());
					}
				}
			}
		}
	}

	/**
	 * Each custom field list stays null until its first add, so the matching getter returns null
	 * rather than an empty list.
	 */
	public void setCustomiseField(CustomiseStringFieldInterface customiseField) {
		if (this.customiseStringFields == null) {
			customiseStringFields = new ArrayList<CustomiseStringFieldInterface>();
		}
		customiseStringFields.add(customiseField);
	}

	@Override
	public List<CustomiseStringFieldInterface> getCustomiseStringFields() {
		return customiseStringFields;
	}

	public void setCustomiseField(CustomiseBooleanFieldInterface customiseField) {
		if (this.customiseBooleanFields == null) {
			customiseBooleanFields = new ArrayList<CustomiseBooleanFieldInterface>();
		}
		customiseBooleanFields.add(customiseField);
	}

	@Override
	public List<CustomiseBooleanFieldInterface> getCustomiseBooleanFields() {
		return customiseBooleanFields;
	}

	public void setCustomiseField(CustomiseNumberFieldInterface customiseField) {
		if (this.customiseNumberFields == null) {
			customiseNumberFields = new ArrayList<CustomiseNumberFieldInterface>();
		}
		customiseNumberFields.add(customiseField);
	}

	@Override
	public List<CustomiseNumberFieldInterface> getCustomiseNumberFields() {
		return customiseNumberFields;
	}

	public void setCustomiseField(CustomiseDateTimeFieldInterface customiseField) {
		if (this.customiseDateTimeFields == null) {
			customiseDateTimeFields = new ArrayList<CustomiseDateTimeFieldInterface>();
		}
		customiseDateTimeFields.add(customiseField);
	}

	@Override
	public List<CustomiseDateTimeFieldInterface> getCustomiseDateTimeFields() {
		return customiseDateTimeFields;
	}

	@Override
	public int getDBQueryUnionType() {
		return 0;
	}

	@Override
	public String[] getOutStringGroupFields() {
		return this.groupFields;
	}

	public void setOutStringGroupFields(String[] groupFields) {
		this.groupFields = groupFields;
	}

	@Override
	public GroupNameGenerator getGroupNameGenerator() {
		return groupNameGenerator;
	}

	public void setGroupNameGenerator(GroupNameGenerator groupNameGenerator) {
		this.groupNameGenerator = groupNameGenerator;
	}

	public RecordSet findRecordSet(DBEntranceInterface dbi) {
		// Both find methods pass this object to the entrance, which builds the operation through
		// the interface methods above.
		return dbi.QueryToRecordSet(this);
	}

	public List<Map<String, Object>> findList(DBEntranceInterface dbi) {
		return dbi.QueryToList(this);
	}
}
