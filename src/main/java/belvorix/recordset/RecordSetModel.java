/*
 * Describes a nested record-set shape: a RecordSet carrying the field structure plus named child
 * models, one per sub-record set, each of which can nest further.
 */
package belvorix.recordset;

import belvorix.util.RuntimeExceptionHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 指定表的字段以及子记录集结构描述.
 */

public class RecordSetModel {
	private RecordSet recordSet;
	private Map<String,RecordSetModel> recordSetModels;
	public Set<String> getSubName(){
		return recordSetModels.keySet();
	}

	public RecordSetModel(RecordSet recordSet) {   
		recordSetModels = new HashMap<String,RecordSetModel>();
		this.recordSet = recordSet;
	}
	/**
	 * Putting a name that already exists replaces the earlier child model.
	 */
	public void setSubModel(String subName,RecordSetModel recordSetModel) {
		recordSetModels.put(subName, recordSetModel);
	}
	/**
	 * An unknown name throws instead of returning null, so check getSubName() first when a child
	 * may be absent.
	 */
	public RecordSetModel getSubModel(String subName){
		if(recordSetModels.containsKey(subName))
			return recordSetModels.get(subName);
		throw new RuntimeExceptionHandler("没有["+subName+"]的RecordSetModel");
	}
	public RecordSet getRecordSet() {
		return recordSet;
	}
	public boolean hasSubModel(){
		if(recordSetModels.size()>0) return true;
		return false;
	}
}
