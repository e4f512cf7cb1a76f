/*
 * Keeps one table row's field values and per-field change flags in arrays that subclasses supply,
 * and turns the pending change into one parameterized insert, update or delete statement.
 * Subclasses provide the table name, field names and types, values, flags and primary key slots.
 * The typed value accessors work on the field chosen by the shared cursor, so callers set cursor
 * before fetching one. getOperation merges the delete and insert flags into a code, and
 * getDBOperation uses that code to pick the SQL builder. mappingDB loads the stored row by key,
 * switches to update mode and re-applies earlier local edits.
 */
package belvorix.entity;

import belvorix.handlerProcess.DBOperation;
import belvorix.handlerProcess.LoginUser;
import belvorix.query.AbstractorDBQuery;
import belvorix.query.DBQueryToDBEntityInterface;
import belvorix.query.FieldType;
import belvorix.util.IDGenerater;
import belvorix.util.OutString;
import belvorix.util.StaticFunction;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>标题: AbstractorDBEntity</p>
 *<p>功能:实体类父类</p>
 */
 abstract public class AbstractorDBEntity implements Cloneable
{
	/**
	 * Typed accessors are created on first use and then reused. Callers such as toMap and
	 * mappingDB set cursor to a field index before fetching one.
	 */
	private DBNumberValue dbNumber;
	private DBStringValue dbString;
	private DBDateTimeValue dbDateTime;
	private DBBooleanValue dbBoolean;
	private DBBinaryValue dbBinary;
	/**
	 * Index of the field being read or written; setPrimary, addNumberFormula and the accessors all
	 * depend on it.
	 */
	protected int cursor;
	/**
	 * isDelete and isInsert together give the operation code. isInsert stays true until
	 * setUpdateFlag runs, directly or through mappingDB.
	 */
	private boolean isDelete = false;
	private boolean isInsert = true;
	/**
	 * Set by setGFlag; while false and not deleting, getDBOperation produces no statement.
	 */
	private boolean isGFlag = false;
	
	/**
	 * When set, these replace the default CommonOnSetValue trigger on every accessor the next time
	 * that accessor is fetched.
	 */
	private OnAfterSetValueInterface commonOnAfter;
	private OnBeforeSetValueInterface commonOnBefore;
	private CommonOnSetValue commonOn;
	/**
	 * Maps a field index to an SQL expression that updateSQL writes in place of a bound parameter.
	 */
	private HashMap<Integer,StringBuffer> numberFormula;
	/**
	 * Worked out once in the constructor by getIDIndex; -1 when there is no single ID-like key.
	 */
	private int idPKIndex = -1;
	private boolean isUseAutoIncrementByInsert = true;
	/**
	 * When true, updateSQL treats a version column as an ordinary field and deleteSQL adds no
	 * version check.
	 */
	private boolean isIgnoreVersion = false;
	public AbstractorDBEntity()
	{
		idPKIndex = getIDIndex();
		
	}

	protected void setPrimary(Object value)
	{
		// getPrimarykeys holds field indexes, so indexOf gives the key slot; for example, keys
		// [0,3] and cursor 3 give slot 1. Fields that are not keys are ignored.
		int objindex = getPrimarykeys().indexOf(cursor);
		if (objindex >=0){
			getPrimarykeyValues()[objindex]= value;
		}
	}
	/**
	 * Records that at least one field changed, so an insert or update gets built.
	 */
	protected void setGFlag()
	{
		if (!isGFlag){isGFlag = true;}
	}
	/**
	 * Builds a relative update that applies the change to whatever the column holds in the
	 * database. For example, old 10 and new 7 give diff 3, so the expression is
	 * "isnull(qty,0)-(3)"; a later change from 7 to 12 appends "-(-5)". Nothing is recorded for
	 * inserts, key fields, non-number fields, or fields the subclass does not enable.
	 */
	protected void addNumberFormula(Object oldValue,Object newValue)
	{
		if (isInsert){return;}
		if (!isUseNumberFormulaCursor(cursor)){return;}
		if (!getFieldTypes().get(cursor).isNumber()){return;}
		Integer ic = cursor;
		if (getPrimarykeys().contains(ic)){return;}
		// Null counts as zero, and both values are cast to BigDecimal, so number fields must hold
		// BigDecimal.
		if (oldValue == null){oldValue = BigDecimal.ZERO;}
		if (newValue == null){newValue = BigDecimal.ZERO;}
		if (((BigDecimal)oldValue).compareTo((BigDecimal)newValue)!=0){
			if (numberFormula == null){numberFormula = new HashMap<Integer,StringBuffer>();}
			BigDecimal diffValue = ((BigDecimal)oldValue).subtract((BigDecimal)newValue);
			StringBuffer sb;
			if (numberFormula.containsKey(ic))
			{
				sb = numberFormula.get(ic);
				
			}else
			{
				sb = new StringBuffer("isnull(");sb.append(getFieldNames().get(cursor));sb.append(",0)");numberFormula.put(ic, sb);
			}
			sb.append("-(");sb.append(diffValue);sb.append(")");
		}
		
		return;
	}
	/**
	 * Each fetch re-applies the current before/after triggers, so a later setCommon... call takes
	 * effect. It then calls setTempCursor before handing the accessor back; the other typed
	 * getters follow the same pattern.
	 */
	protected DBNumberValue getDBNumber()
	{
		if (dbNumber == null){dbNumber = new DBNumberValue(this);}
		dbNumber.SetCommonOnAfterSetValue(getOnAfterSetValueInterface());
		dbNumber.SetCommonOnBeforeSetValue(getOnBeforeSetValueInterface());
		dbNumber.setTempCursor();
		return dbNumber;
	}

	protected DBStringValue getDBString()
	{
		if (dbString == null){dbString = new DBStringValue(this);}
		dbString.SetCommonOnAfterSetValue(getOnAfterSetValueInterface());
		dbString.SetCommonOnBeforeSetValue(getOnBeforeSetValueInterface());
		dbString.setTempCursor();
		return dbString;
	}
	
	protected DBDateTimeValue getDBDateTime()
	{
		if (dbDateTime == null){dbDateTime = new DBDateTimeValue(this);}
		dbDateTime.SetCommonOnAfterSetValue(getOnAfterSetValueInterface());
		dbDateTime.SetCommonOnBeforeSetValue(getOnBeforeSetValueInterface());
		dbDateTime.setTempCursor();
		return dbDateTime;
	}
	
	protected DBBooleanValue getDBBoolean() {
		if (dbBoolean == null){dbBoolean = new DBBooleanValue(this);}
		dbBoolean.SetCommonOnAfterSetValue(getOnAfterSetValueInterface());
		dbBoolean.SetCommonOnBeforeSetValue(getOnBeforeSetValueInterface());
		dbBoolean.setTempCursor();
		return dbBoolean;
	}
	protected DBBinaryValue getDBBinary() {
		if (dbBinary == null) {dbBinary = new DBBinaryValue(this);}
		dbBinary.SetCommonOnAfterSetValue(getOnAfterSetValueInterface());
		dbBinary.SetCommonOnBeforeSetValue(getOnBeforeSetValueInterface());
		dbBinary.setTempCursor();
		return dbBinary;
	}
	/**
	 * 设定通用的赋值触发方法,会覆盖所有实例单独设定触发器(与 DBNumberValue,DBStringValue,
	 * DBDateTimeValue,DBBooleanValue)
	 * SetCommonOnAfterSetValue()
	 * @param commonOnAfter
	 */
	protected void setCommonOnAfterSetValue(OnAfterSetValueInterface commonOnAfter)
	{
		this.commonOnAfter = commonOnAfter;
	}

	/**
	 * 设定通用的赋值触发方法,会覆盖所有实例单独设定触发器(与 DBNumberValue,DBStringValue,
	 * DBDateTimeValue,DBBooleanValue)
	 * SetCommonOnBeforeSetValue()
	 * @param commonOnBefore
	 */
	protected void setCommonOnBeforeSetValue(OnBeforeSetValueInterface commonOnBefore)
	{
		this.commonOnBefore = commonOnBefore;
	}
	
	private OnAfterSetValueInterface getOnAfterSetValueInterface()
	{
		// Without an explicit trigger, one shared CommonOnSetValue built over the flags array
		// serves as both the before and the after trigger.
		if (commonOnAfter == null){return getCommonOn();}
		return commonOnAfter;
	}
	
	private OnBeforeSetValueInterface getOnBeforeSetValueInterface()
	{
		if (commonOnBefore == null){return getCommonOn();}
		return commonOnBefore;
	}
	private CommonOnSetValue getCommonOn()
	{
		if (commonOn == null){commonOn = new CommonOnSetValue(getFlags());}
		return commonOn;
	}
	
	/**
	 * The order of params and paramtypes follows the order of the "?" marks. The auto-increment
	 * column is skipped, as are null fields listed in getDBDefaultFlag, so the database default
	 * applies to them. Audit columns are held back and added after the ordinary columns. For
	 * example, fields (id auto, name, AddTime, version) give "insert into T(name,AddTime,version)
	 * values(?,?,0)".
	 */
	private String insertSQL(List<Object> params,List<FieldType> paramtypes,LoginUser loginUser)
	{
		StringBuffer sb = new StringBuffer("insert into ");
		StringBuffer sb1 = new StringBuffer("");
		boolean hasVersion = false;
		boolean hasAddDateTime = false;
		boolean hasAddWho = false;
		boolean isValueNull = false;
		boolean isSecond = false;
		boolean hasEditDateTime = false;
		boolean hasEditWho = false;
		int AddDateTimePos = -1;
		int AddWhoPos = -1;
		int EditDateTimePos = -1;
		int EditWhoPos = -1;
		String fn;
		sb.append(this.getTableName());sb.append("(");
		boolean hasAutoIncrement = getAutoIncrement() != -1;
		boolean hasDBDefaultFlag = getDBDefaultFlag().isEmpty()?false:true;
		for (int i = 0 ; i < getFieldNames().size(); i++)
		{
			if (hasAutoIncrement)
			{
				if (getAutoIncrement() == i){continue;}
			}
			// A null boolean is sent as StaticField.booleanDefaultValue; other null values are
			// bound as null.
			isValueNull = getValues()[i]==null?true:false;
			if (hasDBDefaultFlag){
				if (isValueNull){
					if (getDBDefaultFlag().contains(i)){
						continue;
					}
				}	
			}
			
			fn = getFieldNames().get(i);
			if (fn.equalsIgnoreCase("EditWho"))
			{
				hasEditWho = true;
				EditWhoPos = i;
			}else if (fn.equalsIgnoreCase("EditTime"))
			{
				hasEditDateTime = true;
				EditDateTimePos = i;
			}else if (fn.equalsIgnoreCase("version"))
			{
				hasVersion = true;
			}else if (fn.equalsIgnoreCase("AddTime"))
			{
				hasAddDateTime = true;
				AddDateTimePos = i;
			}else if (fn.equalsIgnoreCase("AddWho"))
			{
				hasAddWho = true;
				AddWhoPos = i;
			}else{
				if (isSecond)
				{
					sb.append(",");sb1.append(",");
				}
				sb.append(getFieldNames().get(i));
				sb1.append("?");
				if (getFieldTypes().get(i).isBoolean())
				{
					if (isValueNull)
					{
						params.add(StaticField.booleanDefaultValue);
					}else
					{
						params.add(getValues()[i]);
					}
				}else
				{
					params.add(getValues()[i]);
				}
				paramtypes.add(getFieldTypes().get(i));
				isSecond = true;
			}
			
		}
		// With no ordinary column, the method returns null, so the audit columns and version are
		// not written on their own.
		if (isSecond)
		{
			// Audit values are written only when a login user is given. They are also stored back
			// into values so the entity matches the row.
			if (loginUser != null){
				if (hasAddWho){
					sb.append(",").append("AddWho");
					sb1.append(",?");
					params.add(loginUser.getLoginCode());
					paramtypes.add(getFieldTypes().get(AddWhoPos));
					getValues()[AddWhoPos] = loginUser.getLoginCode();
				}
				if (hasAddDateTime)
				{
					sb.append(",").append("AddTime");
					sb1.append(",?");
					Timestamp now = new Timestamp(new Date().getTime());
					params.add(now);
					paramtypes.add(getFieldTypes().get(AddDateTimePos));
					getValues()[AddDateTimePos] = now;
				}
				if (hasEditWho)
				{
					sb.append(",").append("EditWho");
					sb1.append(",?");
					params.add(loginUser.getLoginCode());
					paramtypes.add(getFieldTypes().get(EditWhoPos));
					getValues()[EditWhoPos] = loginUser.getLoginCode();
				}
				if (hasEditDateTime)
				{
					sb.append(",").append("EditTime");
					sb1.append(",?");
					Timestamp now = new Timestamp(new Date().getTime());
					params.add(now);
					paramtypes.add(getFieldTypes().get(EditDateTimePos));
					getValues()[EditDateTimePos] = now;
				}
			}
			if (hasVersion)
			{
				sb.append(",").append("version");
				// version starts at the literal 0 whatever the login user.
				sb1.append(",").append("0");
			}
			sb.append(") values(").append(sb1).append(")");
			return sb.toString();
		}else
		{
			return null;
		}
	}
	/**
	 * Only flagged fields go into SET. AddTime and AddWho are never updated. version is handled
	 * separately unless isIgnoreVersion is set. Fields with a numberFormula entry get their
	 * expression instead of a parameter.
	 */
	private String updateSQL(List<Object> params,List<FieldType> paramtypes,LoginUser loginUser)
	{
		StringBuffer sb = new StringBuffer("update ");
		int VersionPos = -1;
		boolean hasFormula = numberFormula==null?false:true;
		boolean hasVersion = false;
		boolean hasEditDateTime = false;
		boolean hasEditWho = false;
		int EditDateTimePos = -1;
		int EditWhoPos = -1;
		
		String fn;
		
		sb.append(this.getTableName());sb.append(" set ");
		boolean isSecond = false;
		boolean hasUpdateWhere = this.updateWhereStr()==null?false:true;
		// The loop runs over getFlags but reads getFieldNames by the same index, so both must have
		// the same length.
		for (int i =0;i<this.getFlags().length;i++)
		{
			fn = getFieldNames().get(i);
			if (fn.equalsIgnoreCase("AddTime") || fn.equalsIgnoreCase("AddWho")){continue;}
			if (!isIgnoreVersion){
				if (fn.equalsIgnoreCase("version"))
				{
					hasVersion = true;
					VersionPos = i;
					continue;
				}
			}
			
			if (fn.equalsIgnoreCase("EditTime"))
			{
				hasEditDateTime = true;
				EditDateTimePos = i;
			}else if (fn.equalsIgnoreCase("EditWho"))
			{
				hasEditWho = true;
				EditWhoPos = i;
			}else if (this.getFlags()[i])
			{
				if (isSecond) sb.append(",");
				sb.append(fn);
				if (hasFormula && numberFormula.containsKey(i))
				{
					sb.append("=").append(numberFormula.get(i));
				}else
				{
					sb.append("=?");
					params.add(getValues()[i]);	
					paramtypes.add(getFieldTypes().get(i));
				}
				isSecond = true;
				
			}
			
		}
		
		// Flag changes that touch only audit or version columns yield null and therefore no
		// statement.
		if (isSecond)
		{
			if (loginUser != null){
				if (hasEditWho)
				{
					sb.append(",").append("EditWho").append("=?");
					params.add(loginUser.getLoginCode());
					paramtypes.add(getFieldTypes().get(EditWhoPos));
					getValues()[EditWhoPos] = loginUser.getLoginCode();
				}
				if (hasEditDateTime)
				{
					sb.append(",").append("EditTime").append("=?");
					Timestamp now = new Timestamp(new Date().getTime());
					params.add(now);
					paramtypes.add(getFieldTypes().get(EditDateTimePos));
					getValues()[EditDateTimePos] = now;
				}
				if (hasVersion)
				{
					// The increment happens in SQL, so a null stored version becomes 1.
					sb.append(",").append("version").append("=isnull(").append("version").append(",0)+1");
				}
			}
			sb.append(" where ");
			if (!appendPrimarykey(sb, params, paramtypes))
			{
				throw new RuntimeException("更新数据时没有设定主键条件");
			}
			BigDecimal versionValue;
			// Optimistic check, done only with a login user. The row must still hold the version
			// this entity read. For example, version 4 binds "version=?" with 4 and then sets the
			// entity's version to 5; a null version adds "version is null" and sets 1.
			if (loginUser != null){
				if (hasVersion)
				{
					versionValue = (BigDecimal)getValues()[VersionPos];
					if (versionValue == null){
						versionValue = BigDecimal.ZERO; sb.append(" and ").append("version").append(" is null");
					}else
					{
						sb.append(" and ").append("version").append("=?");
						params.add(versionValue);
						paramtypes.add(getFieldTypes().get(VersionPos));
					}
					setValue("version",versionValue.add(new BigDecimal("1")));
				}
			}
			if (hasUpdateWhere)
			{
				// updateWhereStr may contain $[field]$ tokens. base counts every SET and key
				// parameter bound so far, and the extra condition's parameters are placed after
				// them.
				StringBuffer uw = new StringBuffer(this.updateWhereStr());
				if (uw.length()>0){
					int i,uwi,pi,base=params.size();
					// 将 $[字段名]$ 占位符替换为公式或参数
					for (i =0;i<this.getFlags().length;i++){
						String fn1 = new StringBuilder("$[").append(getFieldNames().get(i)).append("]$").toString();
						uwi = uw.indexOf(fn1);
						if (uwi >=0){
							if (hasFormula && numberFormula.containsKey(i))
							{
								while(uwi >=0)
								{
									uw.replace(uwi, uwi+fn1.length(), numberFormula.get(i).toString());
									uwi = uw.indexOf(fn1);
								}
								
								
							}else{
								while(uwi >=0)
								{
									uw.replace(uwi, uwi+fn1.length(), "?");
									pi=base+uw.substring(0, uwi).replaceAll("[^?]", "").length();//按占位符在条件中的位置放参数
									params.add(pi, getValues()[i]);
									paramtypes.add(pi, getFieldTypes().get(i));
									uwi = uw.indexOf(fn1);
								}
								
								
							}
						}
						
					}
					sb.append(" and ").append(uw);	
				}
				
			}
			return sb.toString();
		}else
		{
			return null;
		}
	}
	
	/**
	 * The key condition is always required. The version check finds the last column named version
	 * and, unlike update, does not depend on the login user.
	 */
	private String deleteSQL(List<Object> params,List<FieldType> paramtypes,LoginUser loginUser)
	{
		StringBuffer sb = new StringBuffer("delete from ");
		sb.append(this.getTableName());
		sb.append(" where ");
		
		if (!appendPrimarykey(sb, params, paramtypes))
		{
			throw new RuntimeException("删除数据时没有设定主键条件");
		}
		BigDecimal versionValue;
		if (!isIgnoreVersion)
		{
			int VersionPos = -1;
			for (int i = 0; i < getFieldNames().size(); i++)
				if (getFieldNames().get(i).equalsIgnoreCase("version")) VersionPos = i;
			if (VersionPos >=0 ){
				versionValue = (BigDecimal)getValues()[VersionPos];
					if (versionValue == null){
						sb.append(" and ").append("version").append(" is null");
					}else
					{
					sb.append(" and ").append("version").append("=?");
					params.add(versionValue);
					paramtypes.add(getFieldTypes().get(VersionPos));
				}
			}
		}
		
			return sb.toString();
	}
	
	/**
	 * Binds the key slots from getPrimarykeyValues rather than from values. It returns false when
	 * the entity has no keys, and callers then throw.
	 */
	private boolean appendPrimarykey(StringBuffer sb,List<Object> params,List<FieldType> paramtypes)
	{
		boolean isSecond = false;
		for (int i = 0 ; i < getPrimarykeys().size();i++)
		{
			if (isSecond) sb.append(" and ");
			sb.append(getFieldNames().get(getPrimarykeys().get(i)));
			sb.append("=?");
			params.add(getPrimarykeyValues()[i]);
			paramtypes.add(getFieldTypes().get(getPrimarykeys().get(i)));
			isSecond = true;
		}
		return isSecond;
	}
	
	protected int getIDPKIndex()
	{
		return this.idPKIndex;
	}
	
	/**
	 * Applies only when the ID key is not the auto-increment column. The generated ID is a string
	 * or a number to match the key's type.
	 */
	public void generatID(){
		if (this.getAutoIncrement() != this.getIDPKIndex())
		{
			String idname = this.getFieldNames().get(this.getIDPKIndex());
			FieldType pkft = this.getFieldTypes().get(this.getIDPKIndex());
			if (pkft.isString()){
				this.setValue(idname, IDGenerater.generaterStringID());
			}else if (pkft.isNumber())
			{
				this.setValue(idname, IDGenerater.generaterNumberID());
			}
		}
	}
	
	/**
	 * Qualifies a single key whose upper-cased name contains "ID" anywhere and whose type is
	 * string or number. For example, "UserId" qualifies, while any composite key gives -1.
	 */
	private int getIDIndex(){
		if (getPrimarykeys().size() == 1){
			int pkindex = getPrimarykeys().get(0);
			String idname = getFieldNames().get(pkindex);
			if (idname.toUpperCase().lastIndexOf("ID")>=0)
			{
				FieldType pkft = this.getFieldTypes().get(pkindex);
				if (pkft.isString() || pkft.isNumber())
				{
				return pkindex;
				}
			}
		}
		return -1;
	
	}
	/**
	 * 只针对使用IDGenerater新增时，是否缺少ID  
	 * @return
	 */
	public boolean isEmptyID(){
		// Applies only to pending inserts (code 1). An empty string or numberDefaultValue also
		// counts as missing.
		if (this.getOperation() != 1){return false;}
		int idIndex = getIDPKIndex();
		if (idIndex >= 0){
			Object idObj = getValues()[idIndex];
			if (idObj == null){return true;}
			FieldType pkft = this.getFieldTypes().get(idIndex);
			if (pkft.isString())
			{
				if (idObj.equals("")){return true;}
			}else
			{
				if (pkft.isNumber()){
					if (idObj.equals(StaticField.numberDefaultValue)){return true;}
				}
			}
		}
		return false;
	}

	protected abstract boolean[] getFlags();
	
	protected abstract Object[] getValues();
	
	/**
	 * 0 means created and deleted before saving, 1 insert, 2 update, 3 delete.
	 */
	protected int getOperation()
	{
		if (isDelete){
			if (isInsert)
			{
				return 0;
			}else
			{
				return 3;//"D";
			}
		}else
		{
			if (isInsert)
				return 1;//"A";
			else
				return 2;//"M";
		}
	}
	
	protected DBOperation getDBOperation(DBEntranceInterface dbi,LoginUser loginUser)
	{
		int opera = this.getOperation();
		// Code 0 returns an operation with empty SQL and no parameters. null means there is
		// nothing to run.
		if (opera == 0) return new DBOperation("", null, null);
		
		if (!isGFlag && !isDelete) return null;
		String sql = null;
		List<Object> params = new ArrayList<Object>();
		List<FieldType> paramtypes = new ArrayList<FieldType>();
		
		switch(opera){
			case 1:
				sql = insertSQL(params,paramtypes,loginUser);break;
			case 2:
				sql = updateSQL(params,paramtypes,loginUser);break;
			case 3:
				sql = deleteSQL(params,paramtypes,loginUser);break;
		}
		if (sql == null) return null;
			
		return new DBOperation(sql,params,paramtypes);
	}
	
	
	/**
	 * 删除标志为真
	 * @return
	 */
	public boolean delete()
	{
		// Only marks the row; the delete SQL is built later by getDBOperation.
		isDelete = true;
		return true;
	}
	protected void setUpdateFlag()
	{
		isInsert = false;
	}
	
	/**
	 * The base version returns false, so addNumberFormula records nothing unless a subclass
	 * overrides this.
	 */
	protected boolean isUseNumberFormulaCursor(int fieldcursor)
	{
		return false;
	}
	
	public Map<String,Object> toMap()
	{
		return toMap(false);
	}
	/**
	 * With isEffectiveField, the ID key and the audit/version columns are left out;
	 * objectOf(entity) uses this to copy only business fields. Types without a case in the switch
	 * are not put in the map, and cursor is left on the last field read.
	 */
	private Map<String,Object> toMap(boolean isEffectiveField)
	{
		Map<String,Object> map = new HashMap<String,Object>();
		String fn;
		for (int i = 0; i < this.getFieldNames().size();++i)
		{
			fn = getFieldNames().get(i);
			if (isEffectiveField){
				if (this.idPKIndex == i){continue;}
				if (fn.equalsIgnoreCase("version") 
						|| fn.equalsIgnoreCase("AddTime")
						|| fn.equalsIgnoreCase("AddWho")
						|| fn.equalsIgnoreCase("EditTime")
						|| fn.equalsIgnoreCase("EditWho")){
					continue;
				}
						
			}
			cursor = i;
			switch(this.getFieldTypes().get(i).getType()){
			case FieldType.NUMBER:
				map.put(getFieldNames().get(i),this.getDBNumber().getValue());
				break;
			case FieldType.STRING:
				map.put(getFieldNames().get(i),this.getDBString().getValue());
				break;
			case FieldType.DATETIME:
				map.put(getFieldNames().get(i),this.getDBDateTime().getValue());
				break;
			case FieldType.BOOLEAN:
				map.put(getFieldNames().get(i),this.getDBBoolean().getValue());
				break;
			}
			
		}
		return map;
	}
	
	/**
	 * null, or an empty string, adds no extra condition to updates.
	 */
	protected String updateWhereStr()
	{
		return null;
	}
	
	public abstract List<String> getFieldNames();
	
	public abstract List<FieldType> getFieldTypes();
	
	public abstract String getTableName();
	
	protected abstract List<Integer> getPrimarykeys();
	
	protected abstract Object[] getPrimarykeyValues();
	
	public abstract boolean setValue(String fieldName,Object value);
	

	
	protected abstract Class<? extends AbstractorDBQuery> getQueryClass();
	
	protected abstract List<Integer> getDBDefaultFlag();

	@Override
	public String toString() {
		OutString os = new OutString(OutString.JSON);
		os.setDBEntity(this);
		return os.toString();
	}
	

	/**
	 * The query class is created by reflection and filtered on the current key values. Any other
	 * result count than exactly one row returns false and leaves the entity unchanged.
	 */
	public boolean mappingDB(DBEntranceInterface dbi)
	{
		AbstractorDBQuery query = null;
		try {
			query = this.getQueryClass().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Map<String,Object> map = getPrimaryMap();
		if (map == null || map.size() == 0){
			throw new RuntimeException("主键值不存在或者是null");
		}
		if (!query.setCondition(map))
		{
			throw new RuntimeException("无法设置主键条件");
		}
		List<? extends AbstractorDBEntity> lls = dbi.QueryToDBEntity((DBQueryToDBEntityInterface) query);
		if (lls.size() == 1){
			// Resets the change state so that only the edits re-applied below count as changes.
			this.isDelete = false;
			this.setUpdateFlag();
			this.isGFlag = false;
			numberFormula = null;
			AbstractorDBEntity dbe = lls.get(0);
			for (int i =0; i<this.getPrimarykeyValues().length;++i)
			{
				this.getPrimarykeyValues()[i] = dbe.getPrimarykeyValues()[i];
			}
			Object obj;
			// Local values and flags are copied before being overwritten, so edits made before the
			// load can be re-applied.
			Object[] objs = this.getValues().clone();
			for (int i =0; i<this.getValues().length;++i)
			{
				this.getValues()[i] = dbe.getValues()[i];
			}
			boolean[] fs = this.getFlags().clone();
			for (int i =0; i<this.getFlags().length;++i)
			{
				this.getFlags()[i] = dbe.getFlags()[i];
			}
			// 重新应用映射前已修改的字段值
			for (int i=0;i<fs.length;++i)
			{
				if (fs[i])
				{
					this.cursor = i;
					obj = objs[i];
					switch(this.getFieldTypes().get(i).getType()){
					case FieldType.NUMBER:
						if (obj != null){
							this.getDBNumber().setValue((BigDecimal)obj);
							}else{
								this.getDBNumber().setValue();
							}
						
						break;
					case FieldType.STRING:
						if (obj != null){
							this.getDBString().setValue((String)obj);
							}else{
								this.getDBString().setValue();
							}
						break;
					case FieldType.DATETIME:
						if (obj != null){
							this.getDBDateTime().setValue((java.sql.Timestamp)obj);
							}else{
								this.getDBDateTime().setValue();
							}
						break;
					case FieldType.BOOLEAN:
						if (obj != null){
							this.getDBBoolean().setValue((Boolean)obj);
							}else{
								this.getDBBoolean().setValue();
							}
						break;
					}
				}
			}

		}else{
			
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null when any key value is null; with no keys the map is empty. mappingDB rejects
	 * both cases.
	 */
	private Map<String,Object> getPrimaryMap()
	{
		Map<String,Object> map = new HashMap<String,Object>();
		Object obj;
		for (int i=0; i < this.getPrimarykeys().size();++i)
		{
			obj =   this.getValues()[getPrimarykeys().get(i)];
			if (obj == null) return null;
				
			map.put(getFieldNames().get(getPrimarykeys().get(i)), obj);
		}
		return map;
	}
	/**
	 * 输出字符串格式化 "userinfos:{userid=>'sample',username=>'示例'}"
	 * @return
	 */
	public String getJSONString(String[] fieldNames)
	{
		// Requested names are matched case-insensitively, the first match wins, the output follows
		// the order of the request, and unknown names are skipped. The result is the table name
		// plus "s:{...}", or "" when nothing matched.
		StringBuffer sb = new StringBuffer();
		int j;
		for (int i =0; i < fieldNames.length; i++)
		{
			for(j=0; j < this.getFieldNames().size(); j++)
			{
				if (fieldNames[i].equalsIgnoreCase(this.getFieldNames().get(j)))
				{
					if (sb.length()>0){sb.append(",");}
					cursor = j;
					switch(this.getFieldTypes().get(j).getType()){
					case FieldType.NUMBER:
						sb.append(this.getDBNumber().getJSONString());
						break;
					case FieldType.STRING:
						sb.append(this.getDBString().getJSONString());
						break;
					case FieldType.DATETIME:
						sb.append(this.getDBDateTime().getJSONString());
						break;
					case FieldType.BOOLEAN:
						sb.append(this.getDBBoolean().getJSONString());
						break;
					}
					break;
				}
			}
		}
		if (sb.length()>0)
		{
			return new StringBuilder(String.valueOf(getTableName())).append("s:{").append(sb.toString()).append("}").toString();
		}else{
			return "";
		}
	}
	/**
	 * 返回自动编码的field取值
	 * @return
	 */
	protected int getAutoIncrement()
	{
		// -1 means the table has no auto-increment column; otherwise this returns the field index.
		return -1;
	}
	protected boolean useAutoIncrementValueByInsert()
	{
		return isUseAutoIncrementByInsert;
	}
	
	
	public void setUseAutoIncrementValueByInsert(boolean isUseAutoIncrementByInsert) {
		this.isUseAutoIncrementByInsert = isUseAutoIncrementByInsert;
	}
	public void setIgnoreVersion(boolean isIgnoreVersion)
	{
		this.isIgnoreVersion = isIgnoreVersion;
	}
	/**
	 * Builds a fresh instance with the no-argument constructor and copies values, flags and key
	 * values one element at a time. The operation state is not copied, so the clone starts as a
	 * pending insert with no change flag set.
	 */
	@Override
	public Object clone() {
		AbstractorDBEntity cloneObj;
		try {
			cloneObj = this.getClass().newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		Object[] values = cloneObj.getValues();
		for (int i=0;i<values.length;i++)
		{
			values[i] = this.getValues()[i];
		}
		boolean[] flags = cloneObj.getFlags();
		for (int i=0;i<flags.length;i++)
		{
			flags[i] = this.getFlags()[i];
		}
		Object[] primarykeyValues = cloneObj.getPrimarykeyValues();
		for (int i=0;i<primarykeyValues.length;i++)
		{
			primarykeyValues[i] = this.getPrimarykeyValues()[i];
		}
		return cloneObj;
	}
	
	/**
	 * Keys must equal field names exactly. Each string is converted to the field's type before
	 * setValue, and an empty map does nothing.
	 */
	public void valueOf(Map<String,String> map){
		if (map.size() > 0){
			for (int i = 0; i < this.getFieldNames().size();++i)
			{
				String fn = getFieldNames().get(i);
				if (map.containsKey(fn)){
					setValue(fn,StaticFunction.convert(getFieldTypes().get(i).getType(), map.get(fn)));
				}
			}
		}else{
			return;
		}
		
	}
	/**
	 * Copies only business fields, so the target keeps its own ID, version and audit values.
	 */
	public void objectOf(AbstractorDBEntity dbEntity){
		Map<String,Object> map = dbEntity.toMap(true);
		objectOf(map);
		return;
	}
	/**
	 * null passes straight to setValue. Values of another class are converted through their string
	 * form, except that a java.util.Date becomes a Timestamp directly. Field types without a case
	 * are skipped.
	 */
	public void objectOf(Map<String,Object> map){
		if (map.size() > 0){
			for (int i = 0; i < this.getFieldNames().size();++i)
			{
				String fn = getFieldNames().get(i);
				if (map.containsKey(fn)){
					Object value = map.get(fn);
					if (value == null){
						setValue(fn,value);
						continue;
					}
					int type = getFieldTypes().get(i).getType();
					switch(type){
						case FieldType.NUMBER:
							if (value instanceof BigDecimal)
							{
								setValue(fn,value);
							}else{
								setValue(fn,StaticFunction.convert(type, value.toString()));
								
							}
							break;
						case FieldType.STRING:
							if (value instanceof String)
							{
								setValue(fn,value);
							}else{
								setValue(fn,value.toString());
								
							}
							break;
						case FieldType.BOOLEAN:
							if (value instanceof Boolean)
							{
								setValue(fn,value);
							}else{
								setValue(fn,StaticFunction.convert(type, value.toString()));
								
							}
							break;
						case FieldType.DATETIME:
							if (value instanceof Timestamp)
							{
								setValue(fn,value);
							}else 
								if (value instanceof Date){
								setValue(fn,new Timestamp(((Date)value).getTime()));
							}else{
								setValue(fn,StaticFunction.convert(type, value.toString()));
								
							}
							break;
					}
				}
			}
		}else{
			return;
		}
	}
}
