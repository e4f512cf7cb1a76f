/*
 * Query base that carries output-formatting settings: row name, header name, field aliases to
 * append, group fields and a group name generator. A DBEntranceInterface reads them through the
 * DBQueryToStringInterface getters when it turns results into a RecordSet or a list of maps. The
 * setters only store values, and findRecordSet and findList pass this query to the entrance, so
 * settings must be applied before either call.
 */
package belvorix.query;

import belvorix.entity.DBEntranceInterface;
import belvorix.recordset.RecordSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractorDBToStringQuery extends AbstractorDBQuery implements DBQueryToStringInterface {
	private String rowName;
	private String headerName;
	/**
	 * Maps a field name to the alias it is appended under. It is created on the first
	 * setAppendField, so getAppendFieldMap returns null until then, and a repeated field name
	 * replaces the earlier alias.
	 */
	private Map<String,String> appendFieldMap;
	private GroupNameGenerator groupNameGenerator;
	private String[] groupFields;
	public AbstractorDBToStringQuery(String alias) {
		super(alias);
	}
	
	public AbstractorDBToStringQuery() {
		super();
	}

	@Override
	public String getRowName(){
		return rowName;
	}

	@Override
	public String getHeaderName() {
		return headerName;
	}
	
	/**
	 * Returns this as the base query type so calls can be chained.
	 */
	public AbstractorDBQuery setRowName(String rowName) {
		this.rowName = rowName;
		return this;
	}
	
	public AbstractorDBQuery setHeaderName(String headerName){
		this.headerName = headerName;
		return this;
	}
	
	
	public RecordSet findRecordSet(DBEntranceInterface dbi) {
		return dbi.QueryToRecordSet(this);
	}

	public List<Map<String,Object>> findList(DBEntranceInterface dbi) {
		return dbi.QueryToList(this);
	}

	public void setAppendField(AbstractDBField appendField, String aliasName){
		if(appendFieldMap==null)
			appendFieldMap = new HashMap<String,String>();
		appendFieldMap.put(appendField.getFieldName(),aliasName);
	}

	public void setAppendField(String appendFieldName, String aliasName){
		if(appendFieldMap==null)
			appendFieldMap = new HashMap<String,String>();
		appendFieldMap.put(appendFieldName,aliasName);
	}

	@Override
	public Map<String,String> getAppendFieldMap() {
		return appendFieldMap;
	}

	@Override
	public String[] getOutStringGroupFields() {
		return groupFields;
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

}
