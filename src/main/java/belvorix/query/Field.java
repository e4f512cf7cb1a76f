/*
 * Collects, for one column of one table, the SQL pieces a query needs: select-list entries, GROUP
 * BY and ORDER BY terms, HAVING text, constant, converted, calculated and case columns, and a
 * sub-select. Each piece that has "?" placeholders keeps its bound values in a list, with a
 * matching list of types. Condition, join and case builders are created on first use, and each
 * public getter stamps them with the qualified column name. The getOutFields, getGroupByFields,
 * getOrderByFields and getHavingFields methods merge this field's pieces with those of the join
 * builder. Columns are qualified with the table alias when one is set, otherwise with the table
 * name.
 */
package belvorix.query;

import belvorix.handlerProcess.DBOperation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Field {
	/**
	 * Created on first use; getSubSQL appends its SQL right after the from-table string.
	 */
	private ConditionBuilder condition;
	private ConditionBuilder joinCondition;
	private JoinBuilder join;	
	private CaseBuilder caseb;
	private FieldCase fcase;
	private FieldCursorInterface fieldCursor;	
	/**
	 * Select-list entries, kept in the order they were added and without exact-string duplicates;
	 * null until the first entry, which getOutFields and isIncludeOut read as "select every
	 * column".
	 */
	private ArrayList<String> outList;
	/**
	 * Columns added by outLinkField; getOutFields emits them only when outList lacks the identical
	 * string.
	 */
	private ArrayList<String> outLinkList;
	private ArrayList<String> groupBy;
	private ArrayList<String> orderBy;
	private Set<String> noOut;
	private String tablename;
	private String tableAlias;
	private StringBuffer having;	
	/**
	 * HAVING parameters; this list and paramtypes are parallel, so index i of one describes index
	 * i of the other.
	 */
	private List<Object> params = null;
	private List<FieldType> paramtypes = null;
	/**
	 * Comma-joined "? name" entries; their values sit in constantfieldParams in the same order.
	 */
	private StringBuffer constantfields;
	private List<Object> constantfieldParams = null;
	private List<FieldType> constantfieldParamTypes = null;
	/**
	 * Values for the placeholders inside convertOutField and outCalculateField entries, in the
	 * order those entries entered outList.
	 */
	private List<Object> calfieldParams = null;
	private List<FieldType> calfieldParamTypes = null;
	private DBOperation subDBOperation = null;
	private boolean isWithNolock = false;
	
	/**
	 * SQL Server table hint that getFromTableString appends once withNoLock has been called.
	 */
	protected static final String withnolock = "With(NOLOCK)";
	
	/**
	 * fc supplies the column name and type; tableAlias may be null, in which case the table name
	 * qualifies columns.
	 */
	public Field(FieldCursorInterface fc,String tablename,String tableAlias) {
		fieldCursor = fc;
		this.tablename = tablename;
		this.tableAlias = tableAlias;
	}

	protected void withNoLock(){
		
		this.isWithNolock = true;
	}
	
	protected boolean getIsWithNoLock(){
		
		return isWithNolock;
	}
	
	protected void setSubDBOperation(DBOperation subDBOperation) {
		
		this.subDBOperation = subDBOperation;
	}
	
	protected DBOperation getSubDBOperation() {
		
		return subDBOperation;
	}
	
	/**
	 * Unlike getConditionBuilder, this does not set the field property, so internal callers get
	 * the builder as it is.
	 */
	protected ConditionBuilder getConditionObject()
	{
		if(condition == null) {
			condition = new ConditionBuilder();
		}
		return condition;
	}
	
	/**
	 * Re-stamps the shared builder with the qualified column and its type on every call; for
	 * example alias "o" and column "Id" give "o.Id".
	 */
	public ConditionBuilder getConditionBuilder()
	{
		getConditionObject().setFieldProperty(getTableName() + "." + getFieldName(),getFieldType());
		return condition;
	}
	
	protected ConditionBuilder getJoinConditionObject()
	{
		if(joinCondition == null) {
			joinCondition = new ConditionBuilder();
		}
		return joinCondition;
	}
	
	public ConditionBuilder getJoinConditionBuilder()
	{
		getJoinConditionObject().setFieldProperty(getTableName() + "." + getFieldName(),getFieldType());
		return joinCondition;
	}
	
	protected JoinBuilder getJoinBuilderObject()
	{
		if(join == null) {
			join = new JoinBuilder();
		}
		return join;
	}
	
	/**
	 * The join builder receives only the qualified name, with no type.
	 */
	public JoinBuilder getJoinBuilder()
	{
		getJoinBuilderObject().setFieldProperty(getTableName() + "." + getFieldName());
		return join;
	}
	
	protected CaseBuilder getCaseBuilderObject() {
		
		if(caseb == null) {
			caseb = new CaseBuilder();
		}
		return caseb;
	}
	
	public CaseBuilder getCaseBuilder() {

		getCaseBuilderObject().setFieldProperty(getTableName() + "." + getFieldName(),getFieldType());
		return caseb;
	}
	
	/**
	 * Wraps the same CaseBuilder that getCaseBuilder returns, but fetches it without setting the
	 * field property.
	 */
	public FieldCase getCase() {
		
		if(fcase == null) {
			fcase = new FieldCase(getCaseBuilderObject());
		}
		return fcase;
	}
	
	public String getFieldName() {
		
		return fieldCursor.getFieldCursorName();
	}
	
	public FieldType getFieldType() {
		
		return fieldCursor.getFieldType();
	}
	
	private ArrayList<String> getoutListArray() {
		
		if(outList == null) {
			outList = new ArrayList<String>();
		}
		return outList;
	}
	
	private ArrayList<String> getoutLinkListArray() {
		
		if(outLinkList == null) {
			outLinkList = new ArrayList<String>();
		}
		return outLinkList;
	}
	
	private ArrayList<String> getgroupByArray() {
		
		if(groupBy == null) {
			groupBy = new ArrayList<String>();
		}
		return groupBy;
	}
	
	private ArrayList<String> getorderByArray() {
		
		if(orderBy == null) {
			orderBy = new ArrayList<String>();
		}
		return orderBy;
	}
	
	private StringBuffer gethavingBuffer() {
		
		if(having == null) {
			having = new StringBuffer();
		}
		return having;
	}
	
	private List<Object> getParams(){
		
		if(params == null) {
			params = new ArrayList<Object>();
		}
		return params;
	}
	
	private List<FieldType> getParamTypes(){
		
		if(paramtypes == null) {
			paramtypes = new ArrayList<FieldType>();
		}
		return paramtypes;
	}
	
	private List<Object> getCalParams(){
		
		if(calfieldParams == null) {
			calfieldParams = new ArrayList<Object>();
		}
		return calfieldParams;
	}
	
	private List<FieldType> getCalParamTypes(){
		
		if(calfieldParamTypes == null) {
			calfieldParamTypes = new ArrayList<FieldType>();
		}
		return calfieldParamTypes;
	}
	
	private Set<String> getnoOutArray() {
		
		if(noOut == null) {
			noOut = new HashSet<String>();
		}
		return noOut;
	}
	
	/**
	 * Builds "select column from table" using the unqualified column name and the full from-table
	 * string, hint included. Parameters from subDBOperation come first and the condition's follow.
	 * When neither has any, both lists are null.
	 */
	protected DBOperation getSubSQL() {
		
		List<Object> ps = null;
		List<FieldType> pt = null;
		StringBuffer temp = new StringBuffer("select ");
		temp.append(getFieldName());
		temp.append(" from ");
		temp.append(getFromTableString());
		// Fresh lists are made here so that adding the condition's parameters cannot change the
		// lists held by subDBOperation.
		if(subDBOperation != null && subDBOperation.getParameters() != null) {
			ps = new ArrayList<Object>();
			pt = new ArrayList<FieldType>();
			ps.addAll(subDBOperation.getParameters());
			pt.addAll(subDBOperation.getParameterTypes());
		}
		if(condition != null) {
			DBOperation dbp = condition.getCondition();
			temp.append(dbp.getExecuteSQL());
			if(ps != null && dbp.getParameters() != null) {
				ps.addAll(dbp.getParameters());
				pt.addAll(dbp.getParameterTypes());
			}
			if(ps != null) {
				return new DBOperation(temp.toString(),ps,pt);
			}
			// With no sub-operation parameters, the condition's own lists are passed through as
			// they are, and they may be null.
			return new DBOperation(temp.toString(),dbp.getParameters(),dbp.getParameterTypes());
		}
		return new DBOperation(temp.toString(),ps,pt);
	}
	
	/**
	 * Two calls, ("A",1,t) and ("B",2,t), leave "? A,? B" with values [1,2].
	 */
	protected void setConstant(String name,Object value,int fieldtype) {
		
		if(constantfields == null) {
			constantfields = new StringBuffer();
			constantfieldParams = new ArrayList<Object>();
			constantfieldParamTypes = new ArrayList<FieldType>();
		}
		if(constantfields.length() > 0) {
			constantfields.append(",");
		}
		constantfields.append("? ").append(name);
		constantfieldParams.add(value);
		constantfieldParamTypes.add(new FieldType(fieldtype));
	}
	
	/**
	 * The SQL is built in the order outList, then constants, then case fields, then link columns.
	 * The values come in the order calculated, then constant, then case. Only outList and the
	 * extra fields hold placeholders, so these two orders line up.
	 */
	public DBOperation getOutFields() {
		
		List<Object> params = null;
		List<FieldType> paramtypes = null;
		StringBuffer outExtenField = null;
		if(calfieldParams != null) {
			params = new ArrayList<Object>(calfieldParams);
			paramtypes = new ArrayList<FieldType>(calfieldParamTypes);
		}
		if(constantfields != null && constantfields.length() > 0) {
			outExtenField = new StringBuffer(constantfields);
			if(params == null) {
				params = new ArrayList<Object>(constantfieldParams);
				paramtypes = new ArrayList<FieldType>(constantfieldParamTypes);
			} else {
				params.addAll(constantfieldParams);
				paramtypes.addAll(constantfieldParamTypes);
			}
		}
		if(caseb != null) {
			DBOperation cfs = caseb.getCaseFields();
			if(cfs != null && cfs.getExecuteSQL().length() > 0) {
				if(outExtenField == null) {
					outExtenField = new StringBuffer(cfs.getExecuteSQL());
				} else {
					if(outExtenField.length() > 0) {
						outExtenField.append(",");
					}
					outExtenField.append(cfs.getExecuteSQL());
				}
				if(cfs.getParameters() != null) {
					if(params == null) {
						params = new ArrayList<Object>(cfs.getParameters());
						paramtypes = new ArrayList<FieldType>(cfs.getParameterTypes());
					} else {
						params.addAll(cfs.getParameters());
						paramtypes.addAll(cfs.getParameterTypes());
					}
				}
			}
		}
		// With no explicit or extra columns the result is "table.*", but any calculated values
		// still travel with it.
		if((outList == null || outList.size() == 0) && (outExtenField == null || outExtenField.length() == 0)) {
			return new DBOperation(getTableName() +".*",params,paramtypes);
		}
		// For example, outList ["o.Id","o.Name [N]"], constant "? Flag" and link "c.Code" give
		// "o.Id,o.Name [N],? Flag,c.Code".
		StringBuffer temp = new StringBuffer("");
		if(outList != null) {
			for(int i= 0; i < outList.size();i++) {
				if(i > 0) {
					temp.append(",");
				}
				temp.append(outList.get(i));
			}
		}
		if(outExtenField != null && outExtenField.length() > 0) {
			
			if(temp.length() > 0) {
				temp.append(",");
			}
			temp.append(outExtenField);
		}
		if(outLinkList != null) {
			for(int i= 0; i < outLinkList.size();i++) {
				// The match is on the exact string, so an aliased entry "o.Id [X]" does not
				// suppress a link entry "o.Id".
				if(outList == null || !outList.contains(outLinkList.get(i))) {
					if(temp.length() > 0) {
						temp.append(",");
					}
					temp.append(outLinkList.get(i));
				}
			}
		}
		return new DBOperation(temp.toString(),params,paramtypes);
	}
	
	/**
	 * True when no explicit select list exists, since every column is then output, or when
	 * fieldname appears in either list exactly as stored.
	 */
	public boolean isIncludeOut(String fieldname) {
		
		if(outList == null || outList.size() == 0 || outList.contains(fieldname)) {
			return true;
		}
		if(outLinkList != null) {
			return outLinkList.contains(fieldname);
		}
		return false;
	}
	
	/**
	 * Gives this field's terms, then the join's, joined by commas; "" when there are none.
	 */
	public String getGroupByFields() {
		
		String joinGroupby;
		if(join != null) {
			joinGroupby = join.getGroupByFields();
		} else {
			joinGroupby = "";
		}
		
		return GenStrBy(groupBy,joinGroupby);
	}
	
	public String getOrderByFields() {
		
		String joinOrderby;
		if(join != null) {
			joinOrderby = join.getOrderByFields();
		} else {
			joinOrderby = "";
		}
		
		return GenStrBy(orderBy,joinOrderby);
	}
	
	/**
	 * joinStr must be non-null. For example, ["o.A","o.B"] with "c.C" gives "o.A,o.B,c.C".
	 */
	private String GenStrBy(ArrayList<String> arrayBy,String joinStr) {
		
		if((arrayBy == null || arrayBy.size() == 0) && joinStr.isEmpty()) {
			return "";
		}
		StringBuffer temp = new StringBuffer();
		if(arrayBy != null) {
			for(int i= 0; i < arrayBy.size();i++) {
				if(i > 0) {
					temp.append(",");
				}
				temp.append(arrayBy.get(i));
			}
		}
		if(!joinStr.isEmpty()) {
			if(temp.length() > 0) {
				temp.append(",");
			}
			temp.append(joinStr);
		}
		return temp.toString();
	}
	
	/**
	 * Returns null when this field has no HAVING text and the join has none, even if values were
	 * recorded. Own text and join text are joined with " and "; join values are appended even when
	 * its text is empty.
	 */
	public DBOperation getHavingFields() {
		
		DBOperation joinHaving = null;
		List<Object> ps = new ArrayList<Object>(getParams());//不改变字段自己的参数
		List<FieldType> pts = new ArrayList<FieldType>(getParamTypes());
		if(join != null) {
			joinHaving = join.getHavingFields();
		}
		
		if((having == null || having.length() == 0) && joinHaving == null) {
			return null;
		}
		StringBuffer temp = new StringBuffer();
		if(having != null) {
			temp.append(having);
		}
		if(joinHaving != null) {
			if(joinHaving.getExecuteSQL().length() > 0) {
				if(temp.length() > 0) {
					temp.append(" and ");
				}
				temp.append(joinHaving.getExecuteSQL());
			}
			if(joinHaving.getParameters() != null) {
				ps.addAll(joinHaving.getParameters());
				pts.addAll(joinHaving.getParameterTypes());
			}
		}
		return new DBOperation(temp.toString(),ps,pts);
	}
	
	/**
	 * Adds the qualified column to the link list once.
	 */
	protected Field outLinkField(){
		
		if(!getoutLinkListArray().contains(getTableName()+ "." + fieldCursor.getFieldCursorName())) {
			getoutLinkListArray().add(getTableName() + "." + fieldCursor.getFieldCursorName());
		}
		return this;
	}
	
	public Field outField(){
		
		return outField(null);
	}
	
	public Field outField(String alias){
		
		return outField(alias,null,null);
	}
	
	/**
	 * For example, alias "o", column "Name", start "rtrim(ltrim(isnull(", end ",'')))" and alias
	 * "N" give "rtrim(ltrim(isnull(o.Name,''))) [N]". Duplicates are checked on the full string,
	 * so one column with two aliases yields two entries.
	 */
	private Field outField(String alias,String startString,String endString){
		
		String outstr = getTableName() + "." + fieldCursor.getFieldCursorName();
		if(startString != null) {
			outstr = startString + outstr;
		}
		if(endString != null) {
			outstr += endString;
		}
		if(alias == null) {
			alias = outstr;
		} else {
			alias = outstr + " [" + alias + "]";
		}
		
		if(!getoutListArray().contains(alias)) {
			getoutListArray().add(alias);
		}
		return this;
	}
	
	/**
	 * Skips the four audit columns and any name in NotOutFieldNames, both compared before
	 * qualifying, then adds the rest qualified and without duplicates.
	 */
	protected Field outFieldList(List<String> fieldnames,Set<String> NotOutFieldNames){
		
		for(String fn : fieldnames) {
			if(!fn.equals("AddTime") && !fn.equals("AddWho") && !fn.equals("EditTime") && !fn.equals("EditWho")) {
				if(NotOutFieldNames == null || !NotOutFieldNames.contains(fn)) {
					fn = getTableName() + "." + fn;
					if(!getoutListArray().contains(fn)) {
						getoutListArray().add(fn);
					}
				}
			}
		}
		return this;
	}
	
	/**
	 * For example, a string type, beginObj "X", no endObj, alias "C", table "o" and column "Id"
	 * give "?+convert(varchar,o.Id) [C]" with value "X". Values are recorded only when the entry
	 * is new, so a repeated call adds no extra values. Both placeholders take toType.
	 */
	public Field convertOutField(FieldType toType,Object beginObj,Object endObj,String alias){
		
		StringBuffer typestr = new StringBuffer();
		if(beginObj != null) {
			typestr.append("?").append("+");
		}
		typestr.append("convert(");
		if(toType.isString()) {
			typestr.append("varchar");
		}
		if(toType.isNumber()) {
			typestr.append("numeric(18,8)");
		}
		if(toType.isDateTime()) {
			typestr.append("datetime");
		}
		if(toType.isBoolean()) {
			typestr.append("bit");
		}
		typestr.append(",").append(getTableName()).append(".").append(fieldCursor.getFieldCursorName()).append(")");
		if(endObj != null) {
			typestr.append("+").append("?");
		}
		typestr.append(" [").append(alias).append("]");
		
		if(!getoutListArray().contains(typestr.toString())) {
			getoutListArray().add(typestr.toString());
			if(beginObj != null) {
				getCalParams().add(beginObj);
				getCalParamTypes().add(toType);
			}
			if(endObj != null) {
				getCalParams().add(endObj);
				getCalParamTypes().add(toType);
			}
		}
		return this;
	}
	
	/**
	 * Stores the unqualified column name.
	 */
	public Field noToStrField(){
		
		getnoOutArray().add(fieldCursor.getFieldCursorName());
		return this;
	}
	
	public Set<String> getNoToStrField(){
		
		return getnoOutArray();
	}
	
	public Field Groupby(){
		
		return Groupby(null);
	}
	
	/**
	 * Also puts the column in the select list through outField(alias). The GROUP BY term never
	 * carries the alias and is added again on repeated calls.
	 */
	public Field Groupby(String alias){
		
		getgroupByArray().add(getTableName()+ "." + fieldCursor.getFieldCursorName());
		return outField(alias);
	}
	
	/**
	 * Uses the column name as the alias, so the trimmed output column keeps the plain name.
	 */
	public Field GroupbyWithTrim(){
		
		return GroupbyWithTrim(fieldCursor.getFieldCursorName());
	}
	
	/**
	 * The group term and the select entry wrap the same expression, so the selected value matches
	 * the grouping key.
	 */
	public Field GroupbyWithTrim(String alias){
		
		getgroupByArray().add("rtrim(ltrim(isnull(" +getTableName() + "." +fieldCursor.getFieldCursorName()+",'')))");
		return outField(alias,"rtrim(ltrim(isnull(",",'')))");
	}
	
	/**
	 * ORDER BY terms are not deduplicated and appear in the order of the calls.
	 */
	public Field OrderbyASC(){
		
		getorderByArray().add(getTableName()+ "." + fieldCursor.getFieldCursorName());
		return this;
	}
	
	public Field OrderbyDESC(){
		
		getorderByArray().add(getTableName()+ "." + fieldCursor.getFieldCursorName() + " desc");
		return this;
	}
	
	/**
	 * The overloads that take a Field qualify with that field's table or alias, so rows can be
	 * ordered by another table's column.
	 */
	public Field OrderbyASC(Field dbfield){
		
		getorderByArray().add(dbfield.getTableName()+ "." + dbfield.getFieldName());
		return this;
	}
	
	public Field OrderbyDESC(Field dbfield){
		
		getorderByArray().add(dbfield.getTableName()+ "." + dbfield.getFieldName() + " desc");
		return this;
	}
	public Field OrderbyWithTrimASC(Field dbfield){
		
		getorderByArray().add("rtrim(ltrim(isnull(" +dbfield.getTableName() + "." +dbfield.getFieldName()+",'')))");
		return this;
	}
	
	public Field OrderbyWithTrimDESC(Field dbfield){
		
		getorderByArray().add("rtrim(ltrim(isnull(" +dbfield.getTableName() + "." +dbfield.getFieldName()+",''))) desc");
		return this;
	}
	
	public Field OrderbyWithTrimASC(){
		
		getorderByArray().add("rtrim(ltrim(isnull(" +getTableName() + "." +fieldCursor.getFieldCursorName()+",'')))");
		return this;
	}
	
	public Field OrderbyWithTrimDESC(){
		
		getorderByArray().add("rtrim(ltrim(isnull(" +getTableName() + "." +fieldCursor.getFieldCursorName()+",''))) desc");
		return this;
	}
	
	/**
	 * Successive conditions are joined with " and ".
	 */
	protected Field Having(String havingStr){
		
		StringBuffer hsb = gethavingBuffer();
		if(hsb.length() > 0) {
			hsb.append(" and ");
		}
		hsb.append(havingStr);
		return this;
	}
	
	/**
	 * Only records a value; the caller must supply matching "?" placeholders in the HAVING text in
	 * the same order.
	 */
	protected Field Having(Object value,FieldType fieldtype){
		
		getParams().add(value);
		getParamTypes().add(fieldtype);
		return this;
	}
	
	protected Field Having(String havingStr,Object value,FieldType fieldtype){
		
		Having(havingStr);
		Having(value,fieldtype);
		return this;
	}
	
	/**
	 * Values are added only the first time calculateStr is seen; valuetypes must be non-null and
	 * parallel whenever values is non-null.
	 */
	protected Field outCalculateField(String calculateStr,List<Object> values,List<FieldType> valuetypes){
		
		if(!getoutListArray().contains(calculateStr)) {
			getoutListArray().add(calculateStr);
			if(values != null) {
				getCalParams().addAll(values);
				getCalParamTypes().addAll(valuetypes);
			}
			
		}
		return this;
	}

	protected String getTableName() {
		
		return tableAlias != null ? tableAlias : tablename;
	}
	
	/**
	 * Gives, for example, "Orders o With(NOLOCK)", or "Orders" with no alias and no hint.
	 */
	protected String getFromTableString() {

		if(isWithNolock){
			return	( ( tableAlias != null ) ? ( tablename + " "+ tableAlias ) : tablename )  + " "+ withnolock;
		}else {

			return tableAlias != null ? (tablename + " " +tableAlias) : tablename;	
		}
	}
}
