/*
 * Holds an in-memory table made of three parts: an ordered list of Row objects, a FieldProperty
 * map keyed by field name, and a field-name list that fixes column order. A single cursor starts
 * at -1, meaning before the first row. next, previous, first, last and absolute move it, while
 * getRow(), insertRow() and deleteRow() act at it. toXML, toXMLAtrribute and toJSON render the
 * rows through OutString and nest each row's sub-record sets inside. The temp-table builders emit
 * DBOperation statements that create, fill and drop a temporary table named after the record name,
 * and the value collectors gather one field across all rows as a list or a distinct set.
 */
package belvorix.recordset;

import belvorix.entity.AbstractorDBEntity;
import belvorix.handlerProcess.DBOperation;
import belvorix.query.FieldType;
import belvorix.util.OutString;
import belvorix.util.RuntimeExceptionHandler;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecordSet {
	private ArrayList<Row> rowSet;
	/**
	 * Index of the current row, or -1 when positioned before the first row; clear(), resetCursor()
	 * and deleting the only row set it back to -1.
	 */
	private int cursor;
	/**
	 * Field definitions by name; fields holds the same names in the order setField added them, and
	 * the two must stay in step.
	 */
	private HashMap<String, FieldProperty> fieldDef;
	private List<String> fields;
	private String recordName;
	private String rowName;
	public String getRecordName() {
		return recordName;
	}
	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}
	
	public String getRowName() {
		return rowName;
	}
	public void setRowName(String rowName) {
		this.rowName = rowName;
	}
	/**
	 * With byExport true, builds a new list of only the fields marked for export; otherwise it
	 * returns the internal list itself, so a caller changing that list changes this record set's
	 * field order.
	 */
	public List<String> getFieldNames(boolean byExport){
		if(byExport){
			List<String> ls=new ArrayList<String>();
			for(int i=0;i<fields.size();i++){
				if(this.getField(fields.get(i)).getFieldExport())
				ls.add(fields.get(i));
			}
			return ls;
		}else
		return fields;
	}
	public List<FieldType> getFieldTypes(boolean byExport){
		List<FieldType> ls=new ArrayList<FieldType>();
		for(int i=0;i<fields.size();i++){
			if(byExport){
				if(this.getField(fields.get(i)).getFieldExport())
				ls.add(fieldDef.get(fields.get(i)).getFieldType());
			}else
				ls.add(fieldDef.get(fields.get(i)).getFieldType());
		}
		return ls;
	}
	public RecordSet() {
		rowSet = new ArrayList<Row>();
		cursor = -1;
		fieldDef = new HashMap<String, FieldProperty>();
		fields=new ArrayList<String>();
	}
	/**
	 * Defining a name that already exists returns its FieldProperty unchanged, even when fieldType
	 * differs, so no name is added to fields twice; a null type uses FieldProperty's one-argument
	 * constructor.
	 */
	public FieldProperty setField(String fieldName,FieldType fieldType)
	{
		if(fieldDef.containsKey(fieldName)) return fieldDef.get(fieldName);
		FieldProperty fieldProperty;
		if(fieldType!=null){
			fieldProperty=new FieldProperty(this,fieldType);
		}else{
			fieldProperty=new FieldProperty(this);
		}
		

		fieldDef.put(fieldName, fieldProperty);
		fields.add(fieldName);
		return fieldProperty;
	}
	public FieldProperty setField(String fieldName)
	{
		return setField(fieldName,null);
	}
	public FieldProperty getField(String fieldName)
	{
		if(fieldDef.containsKey(fieldName)) return fieldDef.get(fieldName);
		throw new RuntimeExceptionHandler("没有["+fieldName+"]字段名");
	}
	public boolean containsField(String fieldName){
		return fieldDef.containsKey(fieldName);
	}
	/**
	 * Moves back only when a row exists before the current one; at row 0 or at -1 it returns false
	 * and leaves the cursor where it is.
	 */
	public boolean previous() {
		if (this.getRowCount() > 0 && cursor - 1 >= 0) {
			cursor--;
			return true;
		}
		return false;
	}
	public void resetCursor(){
		cursor = -1;
	}
	public boolean next() {
		// From -1, next() lands on row 0, so a resetCursor() then while(next()) loop visits every
		// row starting at the first.
		if(cursor==-1) return this.first();
		if (this.getRowCount() > 0 && cursor + 1 < this.getRowCount()) {
			cursor++;
			return true;
		}
		return false;
	}

	public boolean first() {
		if (this.getRowCount() <= 0)
			return false;
		cursor = 0;
		return true;
	}

	public boolean last() {
		if (this.getRowCount() <= 0)
			return false;
		cursor = this.getRowCount() - 1;
		return true;
	}

	public boolean isBottom() {
		// True when the cursor is on the last row; an empty set with cursor -1 also counts as
		// bottom, since 0 == -1 + 1.
		if (this.getRowCount() == cursor + 1)
			return true;
		return false;
	}

	public boolean isTop() {
		if (cursor == 0)
			return true;
		return false;
	}

	public boolean isEmpty() {
		if (rowSet.size() == 0)
			return true;
		return false;
	}

	public void absolute(int rowNumber) {
		if (rowNumber >= 0 && rowNumber < this.getRowCount())
			cursor = rowNumber;
		else
			throw new RuntimeExceptionHandler("超出记录总数");
	}

	public int getCurrentRowNumber() {
		return cursor;
	}

	public int getRowCount() {
		return rowSet.size();
	}

	/**
	 * A cursor of -1 or 0 inserts at index 0; otherwise the new row takes the cursor's index and
	 * pushes the current row down, and the cursor stays on the new row. For example, with 3 rows
	 * and cursor 2 the new row becomes index 2 and the old one index 3.
	 */
	public Row insertRow() {
		cursor=(cursor<=0?0:cursor);
		rowSet.add(cursor, new Row(this));
		return this.getRow();
	}

	public Row appendRow() {
		rowSet.add(new Row(this));
		last();
		return this.getRow();
	}

	/**
	 * Removing a middle row leaves the cursor on the same index, which now holds the following
	 * row; removing the last row moves it to the new last row, and removing the only row sets it
	 * to -1.
	 */
	public boolean deleteRow() {
		if (cursor == -1 || this.getRowCount() <= 0)
			return false;
		// Read before the removal because isBottom compares against the row count that remove
		// changes.
		boolean nowState = this.isBottom();
		rowSet.remove(cursor);
		if (this.getRowCount() <= 0) {
			cursor = -1;
			return true;
		}
		//删除的是最后一行时指针移到新的最后一行
		if (nowState)
			this.last();
		return true;
	}

	/**
	 * After a non-bottom delete the cursor steps back one, so deleting index 2 of 5 leaves it at
	 * 1; deleting index 0 gives -1, so a following next() lands on the row that moved into index
	 * 0, which lets a next() loop delete as it goes without skipping rows.
	 */
	public boolean deleteRowWithPrevious() {
		// 重新定位数据指针
		int nowcursor=cursor;
		boolean nowState = this.isBottom();
		boolean isReturn = this.deleteRow();
		if (cursor > -1 && !nowState && isReturn)
			cursor = nowcursor - 1;
		return isReturn;
	}

	public Row getRow() {
		if (cursor == -1 || rowSet.isEmpty())
			throw new RuntimeExceptionHandler("行指针还没移动或没有任何数据");
		return rowSet.get(cursor);
	}

	public Row getRow(int rowNumber) {
		if (rowNumber >= 0 && rowNumber < this.getRowCount())
			return rowSet.get(rowNumber);
		else
			throw new RuntimeExceptionHandler("超出记录总数");
	}

	public void clear() {
		rowSet.clear();
		cursor = -1;
	}

	/**
	 * For each row, every field marked for export is written with the getter matching its type,
	 * and binary fields get a fixed placeholder text. Names come from the HashMap key set, so
	 * column order follows hash order, not the fields list. Each sub-record set is rendered with
	 * the same output type and added as a nested column.
	 */
	private OutString toOutString(int outType) {
		OutString os = new OutString(outType);
		os.setHeaderName(recordName);
		os.setRowName(rowName);
		Set<String> fieldnames=fieldDef.keySet();
		// 循环RecordSet
		int icount=rowSet.size();
		for (int i = 0; i <icount; i++) {
			Row row =rowSet.get(i);
			os.newRow();
			String fieldname;
			Iterator<String> iterator= fieldnames.iterator();
			while(iterator.hasNext()){
				fieldname=iterator.next();
				FieldProperty fp=fieldDef.get(fieldname);
				if(!fp.getFieldExport()){
					continue;
				}
				if (fp.getFieldType().isString()) {
					os.setColumn(fieldname, row.getStringValue(fieldname));
				} else if (fp.getFieldType().isNumber()) {
					os.setColumn(fieldname, row.getNumberValue(fieldname));
				} else if (fp.getFieldType().isDateTime()) {
					os.setColumn(fieldname, row.getDateTimeValue(fieldname));
				} else if (fp.getFieldType().isBoolean()) {
					os.setColumn(fieldname, row.getBooleanValue(fieldname));
				} else if (fp.getFieldType().isBinary()) {
					os.setColumn(fieldname, "DBType is Binary");
				}
			}
			RecordSet rss[] = row.getSubReocrdSet();
			for (int k = 0; k < rss.length; k++) {
				os.setColumn(rss[k].toOutString(outType));
			}

		}

		return os;
	}

	public String toXML() {
		return this.toOutString(OutString.XML).toString();
	}

	public String toXMLAtrribute() {
		return this.toOutString(OutString.XMLATTRIBUTE).toString();
	}

	public String toJSON() {
		return this.toOutString(OutString.JSON).toString();
	}

	/**
	 * Copies the field definitions, field order and both names but no rows; the copy starts with
	 * cursor -1.
	 */
	public RecordSet cloneStructure() {
		RecordSet rs = new RecordSet();
		rs.fieldDef = (HashMap<String, FieldProperty>) fieldDef.clone();
		// The shallow map clone still holds this set's FieldProperty objects, so each one is
		// replaced by a copy bound to the new record set.
		for (Map.Entry<String, FieldProperty> e : rs.fieldDef.entrySet())
			e.setValue(e.getValue().copyTo(rs));//字段属性属于新的数据集
		rs.fields.addAll(this.fields);
		rs.rowName = rowName;
		rs.recordName = recordName;
		return rs;
	}

	public List<? extends AbstractorDBEntity> toDBEntity(
			Class<? extends AbstractorDBEntity> model) {
		List<AbstractorDBEntity> ls = new ArrayList<AbstractorDBEntity>();
		for (int i = 0; i < rowSet.size(); i++) {
			ls.add(rowSet.get(i).toDBEntity(model));
		}
		return ls;
	}

	public List<Map<String, Object>> toList() {
		List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < rowSet.size(); i++) {
			ls.add(rowSet.get(i).toMap());
		}
		return ls;
	}

	public void setSubRecordSetName(String subName, String subRecordName) {
		for (int i = 0; i < rowSet.size(); i++) {
			Row row = rowSet.get(i);
			if (row.hasSubRecordSet(subName))
				row.getSubReocrdSet(subName).setRecordName(subRecordName);
		}
	}

	public void setSubRecordSetRowName(String subName, String subRecordRowName) {
		for (int i = 0; i < rowSet.size(); i++) {
			Row row = rowSet.get(i);
			if (row.hasSubRecordSet(subName))
				row.getSubReocrdSet(subName).setRowName(subRecordRowName);
		}
	}

	/**
	 * Builds one T-SQL CREATE TABLE with a column per field in definition order. For a set named
	 * tmp with an auto-increment number field id and a string field name of length 20 it gives
	 * Create Table #tmp(id int IDENTITY(1,1),name varchar(20)). Number fields use their field
	 * length as the numeric scale, and strings whose length is 0 or less become varchar(max).
	 */
	public DBOperation createTempTableSQL() {
		StringBuffer sb = new StringBuffer();
		String fieldname;
		FieldProperty fp;
		Iterator iterator = fields.iterator();
		while (iterator.hasNext()) {
			fieldname = (String) iterator.next();
			if (sb.length() > 0)
				sb.append(",");
			sb.append(fieldname);
			fp = fieldDef.get(fieldname);
			FieldType ft = fp.getFieldType();
			switch (ft.getType()) {
			case FieldType.NUMBER:
				if (fp.isAutoIncrement())
					sb.append(" int IDENTITY(1,1)");
				else
					sb.append(" numeric(18," + fp.getFieldLength() + ")");
				break;
			case FieldType.STRING:
				sb.append(" varchar(" + (fp.getFieldLength() > 0 ? String.valueOf(fp.getFieldLength()) : "max") + ")");
				break;
			case FieldType.DATETIME:
				sb.append(" datetime");
				break;
			case FieldType.BOOLEAN:
				sb.append(" bit");
			}
		}
		// Checked after the loop because the buffer stays empty only when no field is defined.
		if (sb.length() == 0)
			throw new RuntimeExceptionHandler("此RecordSet未定义数据结构");
		sb.insert(0, "Create Table #" + this.getTempTableName() + "(");
		sb.append(")");
		DBOperation dbOperation = new DBOperation(sb.toString(), null, null);
		return dbOperation;
	}

	/**
	 * Produces one parameterized INSERT per row, stored at that row's index. Auto-increment fields
	 * are left out of both the column list and the parameters, so the identity column fills them.
	 * fieldTypes is built once and shared by every statement, in the same order as the parameters.
	 */
	public DBOperation[] insertTempTableSQL() {
		StringBuffer sb = new StringBuffer();
		StringBuffer sb1 = new StringBuffer();
		FieldProperty fp;
		Row row;
		String fieldname;
		List<FieldType> fieldTypes=new ArrayList<FieldType>();
		for(int i=0;i<fields.size();i++) {
			fieldname = fields.get(i);
			fp = fieldDef.get(fieldname);
			if (fp.isAutoIncrement()) {
				continue;
			}
			if (sb.length() > 0)
				sb.append(",");
			sb.append(fieldname);
			if (sb1.length() > 0)
				sb1.append(",");
			sb1.append("?");
			fieldTypes.add(fp.getFieldType());
		}
		if (sb.length() == 0)
			throw new RuntimeExceptionHandler("此RecordSet未定义数据结构");
		String insertSQL = "Insert into #" + this.getTempTableName() + "("
				+ sb.toString() + ") values(" + sb1.toString() + ")";
		DBOperation[] dbOperation = new DBOperation[this.getRowCount()];
		// Iterating through the cursor discards the caller's position; afterwards the cursor rests
		// on the last row, or stays at -1 when there are no rows.
		this.resetCursor();
		while (this.next()) {
			row = this.getRow();
			List<Object> params = new ArrayList<Object>();
			for(int i=0;i<fields.size();i++) {
				fieldname = fields.get(i);
				fp = fieldDef.get(fieldname);
				if(fp.isAutoIncrement())
					continue;
				params.add(row.getValue(fieldname,fp));
			}
			// cursor equals the current row's index here, so every array slot is filled exactly
			// once.
			dbOperation[cursor] = new DBOperation(insertSQL, params,fieldTypes);
		}
		return dbOperation;
	}

	public DBOperation dropTempTableSQL() {
		DBOperation dbOperation = new DBOperation("Drop Table #"
				+ this.getTempTableName(), null, null);
		return dbOperation;
	}

	/**
	 * The builders add the # that marks a T-SQL temporary table, so a null name is refused and so
	 * is a name already starting with #.
	 */
	private String getTempTableName() {
		if (recordName == null)
			throw new RuntimeExceptionHandler("必须定义RecordSet的名称");
		if (recordName.startsWith("#"))
			throw new RuntimeExceptionHandler("RecordSet名称不能用[#]开头");
		return recordName;
	}
	
	/**
	 * 取得Field值数据
	 */
	public List<String> getStringValues(String fieldName) {
		// One entry per row in row order, so a list index equals the row number; the other list
		// collectors below work the same way.
		List<String> result=new ArrayList<String>(this.getRowCount());
		for (int i = 0; i < rowSet.size(); i++) {
			result.add(rowSet.get(i).getStringValue(fieldName));
		}
		return result;
	}

	public List<BigDecimal> getNumberValues(String fieldName) {
		List<BigDecimal> result=new ArrayList<BigDecimal>(this.getRowCount());
		for (int i = 0; i < rowSet.size(); i++) {
			result.add(rowSet.get(i).getNumberValue(fieldName));
		}
		return result;
	}

	public List<Timestamp> getDateTimeValues(String fieldName) {
		List<Timestamp> result=new ArrayList<Timestamp>(this.getRowCount());
		for (int i = 0; i < rowSet.size(); i++) {
			result.add(rowSet.get(i).getDateTimeValue(fieldName));
		}
		return result;
	}

	public List<Boolean> getBooleanValues(String fieldName) {
		List<Boolean> result=new ArrayList<Boolean>(this.getRowCount());
		for (int i = 0; i < rowSet.size(); i++) {
			result.add(rowSet.get(i).getBooleanValue(fieldName));
		}
		return result;
	}

	public List<InputStream> getInputStreamValues(String fieldName) {
		List<InputStream> result=new ArrayList<InputStream>(this.getRowCount());
		for (int i = 0; i < rowSet.size(); i++) {
			result.add(rowSet.get(i).getInputStreamValue(fieldName));
		}
		return result;
	}
	
	/**
	 * Duplicate values collapse through the set's equals, so the result has no order and may hold
	 * fewer entries than there are rows.
	 */
	public Set<String> getStringDistinctValues(String fieldName) {
		Set<String> returnObj=new HashSet<String>();
		for (int i = 0; i < rowSet.size(); i++) {
			returnObj.add(rowSet.get(i).getStringValue(fieldName));
		}
		return returnObj;
	}
	public Set<Boolean> getBooleanDistinctValues(String fieldName) {
		Set<Boolean> returnObj=new HashSet<Boolean>();
		for (int i = 0; i < rowSet.size(); i++) {
			returnObj.add(rowSet.get(i).getBooleanValue(fieldName));
		}
		return returnObj;
	}
	public Set<Timestamp> getDateTimeDistinctValues(String fieldName) {
		Set<Timestamp> returnObj=new HashSet<Timestamp>();
		for (int i = 0; i < rowSet.size(); i++) {
			returnObj.add(rowSet.get(i).getDateTimeValue(fieldName));
		}
		return returnObj;
	}
	/**
	 * BigDecimal equality includes scale, so 1.0 and 1.00 both stay in the set.
	 */
	public Set<BigDecimal> getNumberDistinctValues(String fieldName) {
		Set<BigDecimal> returnObj=new HashSet<BigDecimal>();
		for (int i = 0; i < rowSet.size(); i++) {
			returnObj.add(rowSet.get(i).getNumberValue(fieldName));
		}
		return returnObj;
	}
}
