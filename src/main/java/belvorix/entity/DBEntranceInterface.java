/*
 * Entry point an action offers for database work: counting and running queries into XML, JSON,
 * JSON trees, cross tables, entity lists, record sets and map lists, getting procedures, syncing
 * record sets to temp tables and saving entities. DBEntranceInterfaceGroup casts its members to
 * DBAction and calls a two-argument SaveToDB, so instances placed in a group must be DBAction
 * objects.
 */
package belvorix.entity;

import belvorix.handlerProcess.ReportList;
import belvorix.query.AbstractDBField;
import belvorix.query.DBQueryInterface;
import belvorix.query.DBQueryToDBEntityInterface;
import belvorix.query.DBQueryToStringInterface;
import belvorix.recordset.RecordSet;

import java.util.List;
import java.util.Map;

/**
 * 给Action实现出口用的接口，
 */
public interface DBEntranceInterface {
    public String getJDBC();
    public int getProcessedRecordCount();
    public int QueryCount(DBQueryInterface Query);
    public List<Object> QueryToValueList(AbstractDBField field);
    public String QueryToXML(DBQueryToStringInterface Query);
    public String QueryToXMLAtrribute(DBQueryToStringInterface Query);
    public String QueryToJSON(DBQueryToStringInterface Query);
    public String QueryToJSONTree(DBQueryToStringInterface Query);
    public String QueryCrossToJSON(DBQueryToStringInterface Query, String[] queryCollumns, String Cross_X, String Cross_Y, Boolean useTotal);
    public List<? extends AbstractorDBEntity> QueryToDBEntity(DBQueryToDBEntityInterface Query);
    public RecordSet QueryToRecordSet(DBQueryToStringInterface Query);
    public List<Map<String, Object>> QueryToList(DBQueryToStringInterface Query);
    public ProcedureQuery getProcedureQuery(String ProcName);
    public void SynchronizeToTempTable(RecordSet Table);
    public void DropTempTable(RecordSet Table);
    public ReportList getReportList();
    public boolean SaveToDB(List<? extends AbstractorDBEntity> DBEntitys);
    public boolean SaveToDB(AbstractorDBEntity DBEntity);
    /**
     * These output settings take no argument, so through this interface they can only be switched
     * on; the getters report the current state.
     */
    public void setOutStringUseDoubleQuote();
    public boolean getOutStringUseDoubleQuote();
    public void setOutStringNotUseEscapeChar();
    public boolean getOutStringNotUseEscapeChar();
    public String getCurrentPath();
    
}
