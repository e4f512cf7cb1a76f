/*
 * Declares a parser that takes its input text through setParseString and returns it either as a
 * RecordSet shaped by a model or as entities of a given type, each with a separator argument.
 */
package belvorix.util;

import belvorix.entity.AbstractorDBEntity;
import belvorix.recordset.RecordSet;
import belvorix.recordset.RecordSetModel;

import java.util.List;

public interface Parse {
	void setParseString(String parseString);
	RecordSet parseToRecordSet(RecordSetModel model,String separator);
	List<? extends AbstractorDBEntity> parseToDBEntity(Class<? extends AbstractorDBEntity> type,String separator);
}
