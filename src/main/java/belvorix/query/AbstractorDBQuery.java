package belvorix.query;

import belvorix.entity.DBEntranceInterface;
import belvorix.entity.StaticField;
import belvorix.handlerProcess.DBOperation;
import belvorix.util.StaticFunction;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * The process classes based on DBQueryInterface
 * 
 * @see DBQueryInterface
 * @see DBQueryEntityInterface
 * @see DBQueryToStringInterface
 * @see DBQueryToDBEntityInterface
 * @see DBQueryList
 * @see DBQueryEntityList
 * 
 *
 */
@SuppressWarnings("unchecked")
public abstract class AbstractorDBQuery implements DBQueryInterface {

	/**
	 * UNION_TYPE_Sub emits union and UNION_TYPE_ALL emits union all.
	 */
	public static final int UNION_TYPE_Sub=0;
	public static final int UNION_TYPE_ALL=1;

	/** The string field class object with the table name of the alias name. */
	private Field fieldObj;
	private StringField stringfield;
	private NumberField numberfield;
	private BooleanField booleanfield;
	private DateTimeField datetimefield;
	private BinaryField binaryfield;

	/** Distinct or not */
	private boolean isDistinct=false;
	
	private static String distinct="Distinct";
	/** The union type: 0:Do not repeat. 1: with repeat */
	private int unionType=UNION_TYPE_Sub;
	
	/** In the get and set xxxxField operation, the cursor pointing to the field object */
	protected int cursor=-1;

	private DBQueryList dbQuerys;
	private DBQueryEntityList dbQueryEntitys;
	
	/**Checksum comparison object.*/
	private CheckedComparator checkedCompare=null;
	/**Cache statements*/
	private DBOperation cacheDBOperation=null;
	
	/** Custom Fields */
	private List<CustomiseStringFieldInterface> customiseStringFields=null;
	/** Custom Fields */
	private List<CustomiseBooleanFieldInterface> customiseBooleanFields=null;
	/** Custom Fields */
	private List<CustomiseNumberFieldInterface> customiseNumberFields=null;
	/** Custom Fields */
	private List<CustomiseDateTimeFieldInterface> customiseDateTimeFields=null;
	
	/** The query appended to this one with union. */
	private AbstractorDBQuery unionAbstractorDBQuery=null;
	
	/** The union type: UNION_TYPE_Sub, UNION_TYPE_ALL. */
	private int unionAbstractorDBQueryType=UNION_TYPE_Sub;

	public AbstractorDBQuery(){
		this.initFieldObj(null);
	}
	
	/**
	 * @param alias Alias for table.
	 */
	public AbstractorDBQuery(String alias){
		this.initFieldObj(alias);
	}
	
	protected void initFieldObj(String alias){
		// There is one Field per query, keyed by this query's table name and alias. The typed
		// fields and the condition, join, group and order builders all work through it.
		fieldObj=new Field(new DBCursor(this), this.getTableName(), alias);
	}
	protected void setSubDBOperation(DBOperation subDBOperation){
		fieldObj.setSubDBOperation(subDBOperation);
	}
	protected StringField getStringField(){
		// Created once and reused. The column it works on follows cursor, so cursor is set before
		// use.
		if(stringfield==null)
			stringfield=new StringField(fieldObj,this);
		return stringfield;
	}
	protected NumberField getNumberField(){
		if(numberfield==null)
			numberfield=new NumberField(fieldObj,this);
		return numberfield;
	}
	protected BooleanField getBooleanField(){
		if(booleanfield==null)
			booleanfield=new BooleanField(fieldObj,this);
		return booleanfield;
	}
	protected DateTimeField getDateTimeField(){
		if(datetimefield==null)
			datetimefield=new DateTimeField(fieldObj,this);
		return datetimefield;
	}
	
	protected BinaryField getBinaryField(){
		if(binaryfield==null)
			binaryfield=new BinaryField(fieldObj,this);
		return binaryfield;
	}

	public abstract String getTableName();
	
	protected abstract List<String> getFieldNames();
	protected abstract List<FieldType> getFieldTypes();
	protected abstract List<Integer> getPrimarykeyIndex();
	
	public FieldCase getCase(){
		return fieldObj.getCase();
	}
	/**
	 * Sort , is equivalent to 'order by sc ASC'.<br>
	 * @param dbfield The operation object of the field.<br>
	 * @return a query object. 
	 * 
	 * @see #OrderbyDESC(StringField)
	 */
	public AbstractorDBQuery OrderbyASC(StringField dbfield){
		fieldObj.OrderbyASC(dbfield.field);
		return this;
	}
	/**
	 * Sort, equivalent to the 'order by sc DESC'.<br>
	 * @param dbfield The operation object of the field.<br>
	 * @return a query object. 
	 * 
	 * @see #OrderbyASC(StringField)
	 */
	public AbstractorDBQuery OrderbyDESC(StringField dbfield){
		fieldObj.OrderbyDESC(dbfield.field);
		return this;
	}
	/**
	 * Sort on the trimmed value, ascending.<br>
	 * @param dbfield The operation object of the field.<br>
	 * @return a query object. 
	 * 
	 * @see #OrderbyWithTrimDESC(StringField)
	 */
	public AbstractorDBQuery OrderbyWithTrimASC(StringField dbfield){
		fieldObj.OrderbyWithTrimASC(dbfield.field);
		return this;
	}
	/**
	 * Sort on the trimmed value, descending.<br>
	 * @param dbfield The operation object of the field.<br>
	 * @return a query object. 
	 * 
	 * @see #OrderbyWithTrimASC(StringField)
	 */
	public AbstractorDBQuery OrderbyWithTrimDESC(StringField dbfield){
		fieldObj.OrderbyWithTrimDESC(dbfield.field);
		return this;
	}
	/**
	 * Sort , is equivalent to 'order by sc ASC'.<br>
	 * @param dbfield The operation object of the field.<br>
	 * @return a query object. 
	 * 
	 * @see #OrderbyDESC(BooleanField)
	 */
	public AbstractorDBQuery OrderbyASC(BooleanField dbfield){
		fieldObj.OrderbyASC(dbfield.field);
		return this;
	}
	/**
	 * Sort, equivalent to the 'order by sc DESC'.<br>
	 * @param dbfield The operation object of the field.<br>
	 * @return a query object. 
	 * 
	 * @see #OrderbyASC(BooleanField)
	 */
	public AbstractorDBQuery OrderbyDESC(BooleanField dbfield){
		fieldObj.OrderbyDESC(dbfield.field);
		return this;
	}
	/**
	 * Sort , is equivalent to 'order by sc ASC'.<br>
	 * @param dbfield The operation object of the field.<br>
	 * @return a query object. 
	 * 
	 * @see #OrderbyDESC(DateTimeField)
	 */
	public AbstractorDBQuery OrderbyASC(DateTimeField dbfield){
		fieldObj.OrderbyASC(dbfield.field);
		return this;
	}
	/**
	 * Sort, equivalent to the 'order by sc DESC'.<br>
	 * @param dbfield The operation object of the field.<br>
	 * @return a query object. 
	 * 
	 * @see #OrderbyASC(DateTimeField)
	 */
	public AbstractorDBQuery OrderbyDESC(DateTimeField dbfield){
		fieldObj.OrderbyDESC(dbfield.field);
		return this;
	}
	/**
	 * Sort , is equivalent to 'order by sc ASC'.<br>
	 * @param dbfield The operation object of the field.<br>
	 * @return a query object. 
	 * 
	 * @see #OrderbyDESC(NumberField)
	 */
	public AbstractorDBQuery OrderbyASC(NumberField dbfield){
		fieldObj.OrderbyASC(dbfield.field);
		return this;
	}
	/**
	 * Sort, equivalent to the 'order by sc DESC'.<br>
	 * @param dbfield The operation object of the field.<br>
	 * @return a query object. 
	 * 
	 * @see #OrderbyASC(NumberField)
	 */
	public AbstractorDBQuery OrderbyDESC(NumberField dbfield){
		fieldObj.OrderbyDESC(dbfield.field);
		return this;
	}
	/**
	 * The found field values are not repeated.<br>
	 * @return a query object.
	 */
	public AbstractorDBQuery distinct(){
		isDistinct=true;
		return this;
	}
	/**
	 * Accesses the table without lock.
	 * @return a query object.
	 */
	public AbstractorDBQuery withNoLock(){
		fieldObj.withNoLock();
		return this;
	}
	/**
	 * Condition brackets: adds the conditions of dbQuery in brackets.<br>
	 * @param dbQuery the condition statement as the contents of the brackets.
	 * @return a query object. 
	 * 
	 * @see #notBracket(AbstractorDBQuery)
	 */
	public AbstractorDBQuery bracket(AbstractorDBQuery dbQuery){
		fieldObj.getConditionObject().bracket(dbQuery.fieldObj);
		return this;
	}
	/**
	 * Condition brackets,add prefix not.<br>
	 * @param dbQuery the condition statement as the contents of the brackets.
	 * @return a query object. 
	 * 
	 * @see #bracket(AbstractorDBQuery)
	 */
	public AbstractorDBQuery notBracket(AbstractorDBQuery dbQuery){
		fieldObj.getConditionObject().notBracket(dbQuery.fieldObj);
		return this;
	}
	/**
	 * Condition brackets, addition of exists.<br>
	 * @param dbQuery the condition statement as the contents of the brackets.
	 * @return a query object.
	 * 
	 * @see #notExists(AbstractorDBQuery)
	 */
	public AbstractorDBQuery exists(AbstractorDBQuery dbQuery){
		fieldObj.getConditionObject().exists(dbQuery.fieldObj);
		return this;
	}
	/**
	 * Condition brackets, addition of not exists.<br>
	 * @param dbQuery the condition statement as the contents of the brackets.
	 * @return a query object.
	 * 
	 * @see #exists(AbstractorDBQuery)
	 */
	public AbstractorDBQuery notExists(AbstractorDBQuery dbQuery){
		fieldObj.getConditionObject().notExists(dbQuery.fieldObj);
		return this;
	}
	
	public SubDBQuery createSubQuery(String alias){
		SubDBQuery subdbQuery=new SubDBQuery(this,alias);
		return subdbQuery;
	}
	
	/**
	 * The previous query condition and the latter with the word 'and'.
	 * @return a query object.
	 * 
	 * @see #linkOr()
	 */
	public AbstractorDBQuery linkAnd(){
		fieldObj.getConditionObject().linkAnd();
		return this;
	}
	/**
	 * The previous query condition and the latter with the word 'or'.
	 * @return a query object.
	 * 
	 * @see #linkAnd()
	 */
	public AbstractorDBQuery linkOr(){
		fieldObj.getConditionObject().linkOr();
		return this;
	}
	/**
	 * Clears the query condition defined prior to this function.
	 * @return a query object.
	 */
	public AbstractorDBQuery clearCondition(){
		fieldObj.getConditionObject().clearCondition();
		return this;
	}
	/**Set the constant parameter string type.*/
	public AbstractorDBQuery setConstantString(String name,String value){
		fieldObj.setConstant(name, value, FieldType.STRING);
		return this;
	}
	/**Set the constant parameter number type.*/
	public AbstractorDBQuery setConstantNumber(String name,BigDecimal value){
		fieldObj.setConstant(name, value, FieldType.NUMBER);
		return this;
	}
	/**Set the constant parameter date type.*/
	public AbstractorDBQuery setConstantDateTime(String name,java.util.Date value){
		// Converted to a Timestamp with the same milliseconds. A null value throws
		// NullPointerException.
		fieldObj.setConstant(name, new Timestamp(value.getTime()), FieldType.DATETIME);
		return this;
	}
	/**Set the constant parameter date type.*/
	public AbstractorDBQuery setConstantDateTime(String name,Timestamp value){
		fieldObj.setConstant(name, value, FieldType.DATETIME);
		return this;
	}
	/**Set the constant parameter boolean type.*/
	public AbstractorDBQuery setConstantBoolean(String name,Boolean value){
		fieldObj.setConstant(name, value, FieldType.BOOLEAN);
		return this;
	}
	/**
	 * Adds a part's parameters and types in the order the part's SQL is appended, so they line up
	 * with its ? placeholders. A part without parameters adds nothing.
	 */
	private void setDBOperation(DBOperation dbOperation,List<Object> params,List<FieldType> paramtypes){
		if(dbOperation.getParameters()!=null){
			if(dbOperation.getParameters()!=null){
				params.addAll(dbOperation.getParameters());
				paramtypes.addAll(dbOperation.getParameterTypes());
			}
		}
	}

	@Override
	public DBOperation getSQL(int DBType) {
		return this.getSQL(null,DBType);
	}

	@Override
	public DBOperation getPageSQL(int DBType) {
		// Paging query: full select, with a fallback order by.
		return this.getSQL(null, false, false, true, false,DBType);
	}

	@Override
	public DBOperation getFindEntitySQL(int DBType) {
		// Entity query: selects table.*, with no distinct, group by, having, union or order by.
		return this.getSQL(null, true, false, false, false,DBType);
	}

	@Override
	public DBOperation getCountSQL(int DBType) {
		// Count query: count(*) c, or a wrapped count when distinct is set.
		return this.getSQL(null, false, true, false, false,DBType);
	}
	@Override
	public DBOperation getCacheSQL(int DBType) {
		// Built once with the DBType of the first call. Later calls return the same statement
		// whatever DBType they pass, until clearCacheDBOperation.
		if(cacheDBOperation==null)
			cacheDBOperation=this.getSQL(DBType);
		return cacheDBOperation;
	}
	/**
	 * @param singleField, the field whose contents are to be obtained. If it is the whole, the field is null.
	 * @return a SQL statement of the query. 
	 */
	protected DBOperation getSQL(AbstractDBField singleField,int DBType){
		return this.getSQL(singleField, false, false, false, false,DBType);
	}
	protected DBOperation getSubDBQuerySQL(){
		// Type 1 keeps the literal isnull( text. The outer query's rewrite runs over its whole
		// statement, so it also rewrites this part for the outer database.
		return this.getSQL(null, false, false, false, true,1);
	}
	/**
	 * @param singleField, the field whose contents are to be obtained. If it is the whole, the field is null.
	 * @param isFindEntity Whether it is the findEntities() method uses the 
	 * sql statement of the geometry object, and on the contrary, 
	 * the sql statement obtained by the getData method
	 * @param isCount Gets the count (*) statement for the content.<br><br>
	 * @param isPage Whether it is a paging query method to query the remote data.<br><br>
	 * @param isSubDBQuerySQL This query is used by the subquery method.<br><br>
	 * @param DBType database type; any type other than 1 gets its own isnull function name.
	 * @return a SQL statement of the query.
	 */
	private DBOperation getSQL(AbstractDBField singleField,boolean isFindEntity,boolean isCount,boolean isPage,boolean isSubDBQuerySQL,int DBType){
		
		// An unset cursor (-1) is moved to the first field before building.
		if(cursor==-1)
			cursor=0;
		//select col1,max(col2) from table1 where col1='a'  group by col2 order by col2 
		StringBuffer temp=new StringBuffer("select");
		List<Object> params=new ArrayList<Object>();
		List<FieldType> paramtypes=new ArrayList<FieldType>();
		DBOperation dbOperation;
		boolean hasCondition=false;

		// Distinct is dropped for the entity query.
		if(isDistinct && !isFindEntity)
			temp.append(" ").append(distinct);
		temp.append(" ");
		if(singleField==null){
			// A distinct count cannot use count(*) here. It selects the distinct fields and is
			// wrapped further down.
			if(isCount && !isDistinct){
				temp.append("count(*) c");
			}else{
				if(isFindEntity){
					temp.append(fieldObj.getTableName()).append(".*");
				}else{
					dbOperation=fieldObj.getOutFields();
					temp.append(dbOperation.getExecuteSQL());
					this.setDBOperation(dbOperation, params, paramtypes);
					// Join output fields come after this table's output fields, and their
					// parameters follow the same order.
					dbOperation=fieldObj.getJoinBuilderObject().getOutFields();
					if(dbOperation!=null && dbOperation.getExecuteSQL().length()>0){
						temp.append(dbOperation.getExecuteSQL());
						this.setDBOperation(dbOperation, params, paramtypes);
					}
				}
			}
		}else{
			temp.append(singleField.getFullFieldName());
		}
		temp.append(" from ").append(fieldObj.getFromTableString());
		
		// Sub-query parameters are added right after the from part, before the join and condition
		// parameters.
		DBOperation subdbo=fieldObj.getSubDBOperation();
		if(subdbo!=null)
			this.setDBOperation(subdbo, params, paramtypes);
		
		dbOperation=fieldObj.getJoinBuilderObject().getJoin();
		if(dbOperation!=null && dbOperation.getExecuteSQL().length()>0){
			temp.append(dbOperation.getExecuteSQL());
			this.setDBOperation(dbOperation, params, paramtypes);
		}
		
		// The condition text is appended as is, so it carries its own where keyword. hasCondition
		// then picks "and" or "where" for the join condition.
		dbOperation=fieldObj.getConditionObject().getCondition();
		if(dbOperation!=null && dbOperation.getExecuteSQL().length()>0){
			temp.append(dbOperation.getExecuteSQL());
			hasCondition=true;
			this.setDBOperation(dbOperation, params, paramtypes);
		}
		dbOperation=fieldObj.getJoinBuilderObject().getCondition();
		if(dbOperation!=null && dbOperation.getExecuteSQL().length()>0){
			if(hasCondition){
				temp.append(" and ");
			}else{
				temp.append(" where ");
			}
			temp.append(dbOperation.getExecuteSQL());
			this.setDBOperation(dbOperation, params, paramtypes);
		}
		
		// Count and entity queries skip group by, having, union and order by.
		if(!isCount && !isFindEntity){
			String gbcs=fieldObj.getGroupByFields();
			if(!gbcs.isEmpty())
				temp.append(" group by ").append(gbcs);
			
			dbOperation=fieldObj.getHavingFields();
			if(dbOperation!=null && dbOperation.getExecuteSQL().length()>0){
				temp.append(" having ").append(dbOperation.getExecuteSQL());
				this.setDBOperation(dbOperation, params, paramtypes);
			}
			
			if(unionAbstractorDBQuery!=null){
				// The union part is built without its own order by, so the order by appended below
				// applies to the whole union.
				dbOperation=unionAbstractorDBQuery.getSubDBQuerySQL();
				if(dbOperation!=null && dbOperation.getExecuteSQL().length()>0){
					if(unionAbstractorDBQueryType==UNION_TYPE_Sub)
						temp.append(" union ");
					else
						temp.append(" union all ");
					temp.append(dbOperation.getExecuteSQL());
					this.setDBOperation(dbOperation, params, paramtypes);
				}
			}
			
			// A query built for a sub-query or union part gets no order by.
			if(!isSubDBQuerySQL){
				String cs=fieldObj.getOrderByFields();
				if(!cs.isEmpty()){
					temp.append(" order by ").append(cs);
				}else if(!gbcs.isEmpty()){
					temp.append(" order by ").append(gbcs);
				}else{
					// Paging needs a fixed order, so it falls back to the table's first field
					// name.
					if(isPage){
						temp.append(" order by ").append(fieldObj.getTableName()).append(".").append(this.getFieldNames().get(0));
					}
				}
			}
		}
		// For example, select Distinct T.A from T becomes select count(*) c from (select Distinct
		// T.A from T) t.
		if(isCount && isDistinct)//不重复的行数
			temp.insert(0, "select count(*) c from (").append(") t");
		// The name from getIsnullFuncationName replaces the whole "isnull(" text, so it must carry
		// its own opening parenthesis.
		if(DBType!=1){
			String isnullstr=StaticField.getIsnullFuncationName(DBType);
			String tempstr=temp.toString().replace("isnull(", isnullstr);
			
			return new DBOperation(tempstr,params,paramtypes);
		}else{
			return new DBOperation(temp.toString(),params,paramtypes);
		}
	}
	protected void clearCacheDBOperation() {
		// getCacheSQL rebuilds the statement on its next call.
		cacheDBOperation=null;
	}

	@Override
	public DBQueryList getDBQueryList() {
		if(dbQuerys==null)
			dbQuerys=new DBQueryList();
		return dbQuerys;
	}
	/** Sets the DBQueryToStringInterface object to the query. */
	public AbstractorDBQuery setDBQuery(DBQueryToStringInterface dbQuery){
		// Created on first use, so setDBQuery works before any list was set.
		if(dbQuerys==null)
			dbQuerys=new DBQueryList();
		dbQuerys.setDBQuery(dbQuery);
		return this;
	}
	
	/** Set the type of union is the same as or can be repeated*/
	public AbstractorDBQuery setDBQueryUnionType(int unionType){
		// Only stored and returned. getSQL uses the type chosen by union or unionAll.
		this.unionType=unionType;
		return this;
	}
	/** Get the type of union is the same as or can be repeated*/
	public int getDBQueryUnionType(){
		return this.unionType;
	}
	/** Sets the DBQueryList object to the query. */
	public AbstractorDBQuery setDBQueryList(DBQueryList dbQuerys){
		this.dbQuerys=dbQuerys;
		return this;
	}
	

	@Override
	public DBQueryEntityList getDBQueryEntityList() {
		if(dbQueryEntitys==null)
			dbQueryEntitys=new DBQueryEntityList();
		return dbQueryEntitys;
	}
	/** Sets the DBQueryToDBEntityInterface object to the query. */
	public AbstractorDBQuery setDBQueryEntity(DBQueryToDBEntityInterface dbQuery){
		if(dbQueryEntitys==null)
			dbQueryEntitys=new DBQueryEntityList();
		dbQueryEntitys.setDBQuery(dbQuery);
		return this;
	}
	/** Sets the DBQueryEntityList object to the query. */
	public AbstractorDBQuery setDBQueryEntityList(DBQueryEntityList dbQuerys){
		dbQueryEntitys=dbQuerys;
		return this;
	}
	
	/**
	 * Get the field names for the NoToString tag
	 * @return the field names marked as NoToString
	 */
	public Set<String> getNoOutField(){
		return fieldObj.getNoToStrField();
	}
	
	/**
	 * Send only fields that are different and non-ToStringField fields for query results
	 */
	public void outEffectiveField() {
		fieldObj.outFieldList(this.getFieldNames(), null);
	}
	/**
	 * Send only fields that are different and non-ToStringField fields for query results
	 */
	public void outEffectiveField(Set<String> NotOutFieldNames){
		fieldObj.outFieldList(this.getFieldNames(), NotOutFieldNames);
	}
	/**
	 * Send all fields of the table
	 */
	public void outAllField() {
		List<String> al=new ArrayList<String>();
		// A single * entry stands for every column.
		al.add("*");
		fieldObj.outFieldList(al, null);
	}
	/**
	 * Whether records matching this query exist in the database behind dbi.<br><br>
	 * @param dbi Engines within the operation to the database.<br><br>
	 * @return true: Exist, false: Does not exist
	 */
	public boolean existsDB(DBEntranceInterface dbi){
		// Runs the count query through dbi. Any count above zero means records exist.
		if(this.getCount(dbi)>0)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the number of records
	 * @param dbi Engines within the operation to the database.<br><br>
	 * @return the number of records
	 */
	public int getCount(DBEntranceInterface dbi){
		return dbi.QueryCount(this);
	}
	
	/**
	 * Add a custom field, string type.<br>
	 * @param customiseField custom field.
	 * 
	 * @see #getCustomiseStringFields()
	 * @see #getCustomiseBooleanFields()
	 * @see #getCustomiseNumberFields()
	 * @see #getCustomiseDateTimeFields()
	 */
	public void setCustomiseField(CustomiseStringFieldInterface customiseField){
		if(customiseStringFields==null)
			customiseStringFields=new ArrayList<CustomiseStringFieldInterface>();
		customiseStringFields.add(customiseField);
	}
	/**
	 * Get custom fields, string type.<br>
	 * 
	 * @return the custom fields, or null if none were set.
	 * 
	 * @see #setCustomiseField(CustomiseStringFieldInterface)
	 */
	public List<CustomiseStringFieldInterface> getCustomiseStringFields(){
		return customiseStringFields;
	}
	/**
	 * Add a custom field, Boolean type.<br>
	 * @param customiseField custom field.
	 * 
	 * @see #getCustomiseBooleanFields()
	 * @see #getCustomiseStringFields()
	 * @see #getCustomiseNumberFields()
	 * @see #getCustomiseDateTimeFields()
	 */
	public void setCustomiseField(CustomiseBooleanFieldInterface customiseField){
		if(customiseBooleanFields==null)
			customiseBooleanFields=new ArrayList<CustomiseBooleanFieldInterface>();
		customiseBooleanFields.add(customiseField);
	}
	/**
	 * Get custom fields, Boolean type.<br>
	 * 
	 * @return the custom fields, or null if none were set.
	 * 
	 * @see #setCustomiseField(CustomiseBooleanFieldInterface)
	 */
	public List<CustomiseBooleanFieldInterface> getCustomiseBooleanFields(){
		return customiseBooleanFields;
	}
	/**
	 * Add a custom field, number type.<br>
	 * @param customiseField custom field.
	 * 
	 * @see #getCustomiseBooleanFields()
	 * @see #getCustomiseStringFields()
	 * @see #getCustomiseNumberFields()
	 * @see #getCustomiseDateTimeFields()
	 */
	public void setCustomiseField(CustomiseNumberFieldInterface customiseField){
		if(customiseNumberFields==null)
			customiseNumberFields=new ArrayList<CustomiseNumberFieldInterface>();
		customiseNumberFields.add(customiseField);
	}
	/**
	 * Get custom fields, number type.<br>
	 * 
	 * @return the custom fields, or null if none were set.
	 * 
	 * @see #setCustomiseField(CustomiseNumberFieldInterface)
	 */
	public List<CustomiseNumberFieldInterface> getCustomiseNumberFields(){
		return customiseNumberFields;
	}
	/**
	 * Add a custom field, DateTime type.<br>
	 * @param customiseField custom field.
	 * 
	 * @see #getCustomiseDateTimeFields()
	 * @see #getCustomiseBooleanFields()
	 * @see #getCustomiseStringFields()
	 * @see #getCustomiseNumberFields()
	 */
	public void setCustomiseField(CustomiseDateTimeFieldInterface customiseField){
		if(customiseDateTimeFields==null)
			customiseDateTimeFields=new ArrayList<CustomiseDateTimeFieldInterface>();
		customiseDateTimeFields.add(customiseField);
	}
	/**
	 * Get custom fields, DateTime type.<br>
	 * 
	 * @return the custom fields, or null if none were set.
	 * 
	 * @see #setCustomiseField(CustomiseDateTimeFieldInterface)
	 */
	public List<CustomiseDateTimeFieldInterface> getCustomiseDateTimeFields(){
		return customiseDateTimeFields;
	}
	/**Sets the object of the checksum comparison*/
	public void setCheckedCompare(CheckedComparator checkedCompare){
		this.checkedCompare=checkedCompare;
	}
	/**Gets the checksum comparison */
	public CheckedComparator getCheckedCompare(){
		return this.checkedCompare;
	}
	
	/**
	 * Set the query conditions from string values, converted to each field's type.
	 * @param map A collection of <field name, value> entries, where the values are of the string type.<br><br>
	 * @return True, successful, false, unsuccessful
	 */
	public boolean setConditionWithString(Map<String, String> map){
		// Only keys that match a field name are used, each converted with that field's type. With
		// no match the map is empty and setCondition returns false.
		Map<String,Object> objs=new HashMap<String,Object>();
		String fn;
		for(int i=0;i<this.getFieldNames().size();i++){
			fn=this.getFieldNames().get(i);
			if(map.containsKey(fn)){
				objs.put(fn, StaticFunction.convert(this.getFieldTypes().get(i).getType(), map.get(fn)));
			}
		}
		return this.setCondition(objs);
	}
	
	/**
	 * Set the query criteria based on the obj type (BigDecimal, String, Timestamp/Date, Boolean); a null value sets an is-null condition.
	 * @param map A collection of <field name, value> entries<br><br>
	 * @return True, successful, false, unsuccessful. Types are the same return true, otherwise return false.
	 */
	public boolean setCondition(Map<String,Object> map){
		// An empty map sets nothing.
		if(map.size()==0)
			return false;
		boolean isOK=false;
		Object obj;
		
		for(int i=0;i<this.getFieldNames().size();i++){
			// Keys that match no field are ignored.
			if(map.containsKey(this.getFieldNames().get(i))){
				obj=map.get(this.getFieldNames().get(i));
				// cursor must point at field i before a typed field is used, so the condition
				// lands on that column.
				cursor=i;
				if(obj!=null){
					switch(this.getFieldTypes().get(i).getType()){
					case FieldType.NUMBER:
						if(obj instanceof java.math.BigDecimal){
							this.getNumberField().getCondition().setAmount((BigDecimal)obj);
						}else{
							// Returning on a type mismatch leaves the conditions already set for
							// earlier fields in place.
							return false;
						}
						break;
					case FieldType.STRING:
						if(obj instanceof java.lang.String){
							this.getStringField().getCondition().setAmount((String)obj);
						}else{
							return false;
						}
						break;
					case FieldType.DATETIME:
						// Timestamp is tested before java.util.Date because it is a subclass and
						// would otherwise take the Date overload.
						if(obj instanceof java.sql.Timestamp){
							this.getDateTimeField().getCondition().setAmount((Timestamp)obj);
						}else if(obj instanceof java.util.Date){
							this.getDateTimeField().getCondition().setAmount((java.util.Date)obj);
						}else if(obj instanceof java.sql.Date){
							this.getDateTimeField().getCondition().setAmount((java.sql.Date)obj);
						}else{
							return false;
						}
						break;
					case FieldType.BOOLEAN:
						if(obj instanceof java.lang.Boolean){
							this.getBooleanField().getCondition().setAmount((Boolean)obj);
						}else{
							return false;
						}
						break;
					default:
						return false;
					}
				}else{
					// A null value sets an is-null condition. A field of any other type is skipped
					// but still counts as a match.
					switch(this.getFieldTypes().get(i).getType()){
					case FieldType.NUMBER:
						this.getNumberField().getCondition().setIsNull();
						break;
					case FieldType.STRING:
						this.getStringField().getCondition().setIsNull();
						break;
					case FieldType.DATETIME:
						this.getDateTimeField().getCondition().setIsNull();
						break;
					case FieldType.BOOLEAN:
						this.getBooleanField().getCondition().setIsNull();
						break;
					}
				}
				// True once any key matched a field.
				isOK=true;
			}
		}
		return isOK;
	}
	
	/**
	 * Query the name of the primary key field and return the array
	 * @return Returns the array of the primary key field name, or length 0 if there is no primary key.
	 */
	public String[] getPrimarykeyNames(){
		// Indexes from getPrimarykeyIndex pick from getFieldNames, so names keep the index order.
		String[] pknames=new String[this.getPrimarykeyIndex().size()];
		for(int i=0;i<pknames.length;i++)
			pknames[i]=this.getFieldNames().get(this.getPrimarykeyIndex().get(i));
		return pknames;
	}
	/**
	 * Query the primary key field type and return the array
	 * @return Returns the array of the primary key field type, or length 0 if there is no primary key.
	 */
	public FieldType[] getPrimarykeyFieldTypes(){
		// Same order as getPrimarykeyNames, so the name and type at one position belong together.
		FieldType[] pktypes=new FieldType[this.getPrimarykeyIndex().size()];
		for(int i=0;i<pktypes.length;i++)
			pktypes[i]=this.getFieldTypes().get(this.getPrimarykeyIndex().get(i));
		return pktypes;
	}
	
	protected void setCaptureFieldCondition() {
		fieldObj.getConditionObject().setConstantInequality();
	}
	
	public AbstractorDBQuery setBeforeBracket(){
		fieldObj.getConditionObject().setBeforeBracket();
		return this;
	}
	
	public AbstractorDBQuery setAfterBracket(){
		fieldObj.getConditionObject().setAfterBracket();
		return this;
	}
	
	public void union(AbstractorDBQuery unionAbstractorDBQuery){
		// Only one query is held, so a later union or unionAll replaces it. Its parameters follow
		// this query's having parameters.
		this.unionAbstractorDBQuery=unionAbstractorDBQuery;
		unionAbstractorDBQueryType=UNION_TYPE_Sub;
	}
	
	public void unionAll(AbstractorDBQuery unionAbstractorDBQuery){
		this.unionAbstractorDBQuery=unionAbstractorDBQuery;
		unionAbstractorDBQueryType=UNION_TYPE_ALL;
	}
}
