/*
 * Runs database work for one ActionResource over a single lazily opened JDBC connection. It reads
 * results into value lists, maps, RecordSets, entities or XML/JSON text, and writes entity changes
 * as grouped updates in one transaction. Reads pass through executeSQL, which returns a ResultSet
 * whose statement the reader closes in its finally block. The row readers share one child-query
 * scheme: each parent row's values are bound into the child SQL, the child runs recursively, and
 * the child SQL and parameters are restored before the next row. processedRecordCount is shared
 * state that the entry points reset and the readers and savers update.
 */
package belvorix.entity;

import belvorix.handlerProcess.DBOperation;
import belvorix.handlerProcess.LoginUser;
import belvorix.handlerProcess.PrintReport;
import belvorix.handlerProcess.ReportList;
import belvorix.query.AbstractDBField;
import belvorix.query.AbstractorDBQuery;
import belvorix.query.CheckedComparator;
import belvorix.query.CustomiseBooleanFieldInterface;
import belvorix.query.CustomiseDateTimeFieldInterface;
import belvorix.query.CustomiseNumberFieldInterface;
import belvorix.query.CustomiseStringFieldInterface;
import belvorix.query.DBQueryEntityList;
import belvorix.query.DBQueryInterface;
import belvorix.query.DBQueryList;
import belvorix.query.DBQueryToDBEntityInterface;
import belvorix.query.DBQueryToStringInterface;
import belvorix.query.FieldType;
import belvorix.query.GroupNameGenerator;
import belvorix.recordset.RecordSet;
import belvorix.recordset.Row;
import belvorix.util.IDGenerater;
import belvorix.util.OutString;
import belvorix.util.RuntimeExceptionHandler;
import belvorix.util.StaticFunction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DBAction implements DBEntranceInterface {
	
	private static Logger log = Logger.getLogger( DBAction.class );
	
	/**
	 * Keywords the paging code in queryToString searches for. Matching is case-sensitive, so only
	 * a lowercase order by and group by are recognized, and Distinct only with a leading capital
	 * and a space on each side.
	 */
	private static final String SQL_Distinct =" Distinct ";
	private static final String SQL_Groupby =" group by ";
	private static final String SQL_Orderby ="order by";
	
	/**
	 * Filled on first use by openDBConnection and reused for every statement this action runs;
	 * nothing in this class closes it.
	 */
	private Connection conn;
	private ActionResource aResource;
	/**
	 * Rows read or operations saved by the latest call. Query entry points reset it to 0, and
	 * recursive child queries add to the same counter, so nested child rows are counted too.
	 */
	private int processedRecordCount=0;
	/**
	 * Defaults to 1 and changes only when the resource asks for type checking. It is passed to the
	 * query builders, and in the list save a value of 2 selects SaveDBOperationToOracleExecute.
	 */
	private int ConnectionType=1;
	/**
	 * Created on the first call to getReportList and reused afterwards.
	 */
	private PrintReport printReport = null;
	
	/**
	 * One-way switches set by setOutStringUseDoubleQuote and setOutStringNotUseEscapeChar. query
	 * applies them to each OutString it builds, child outputs included, but QueryCrossToJSON does
	 * not.
	 */
	private boolean isUseDoubleQuote = false;
	private boolean isNotUseEscapeChar = false;
	
	public DBAction( ActionResource aResource )
	{
		this.aResource = aResource;
	}	
	
	/**
	 * Returns the dialect code handed to the SQL builders. When type checking is on, the
	 * connection is opened first so that openDBConnection has set ConnectionType before it is
	 * read; otherwise the default 1 is returned without touching the connection.
	 */
	private int getConnectionType(){
		if( aResource.getCheckConnectionType() )
			openDBConnection();
		
		return ConnectionType; // 1=MicrosoftSQLServer , 2=Oracle, 3=DB2 
	}
	
	/**
	 * Opens the connection only once; later calls do nothing while conn is non-null. The product
	 * name is read from the connection metadata only when type checking is enabled, and a failure
	 * there is rethrown as RuntimeExceptionHandler.
	 */
	private void openDBConnection(){
		if( conn==null ){
			conn = aResource.getConnection();
			
			if( aResource.getCheckConnectionType() ){
				String dbname ="";
				try{
					dbname =conn.getMetaData().getDatabaseProductName();
				}catch( SQLException e ){
					throw new RuntimeExceptionHandler("获取数据库类型失败", e);
				}
				log.debug("数据库类型名称:" + dbname );
				// Names are compared ignoring case but otherwise exactly, so any other product
				// name leaves ConnectionType at 1.
				if( dbname.equalsIgnoreCase( "Oracle" ) )
					ConnectionType=2;
				else if( dbname.equalsIgnoreCase( "DB2/6000" ) )
					ConnectionType=3;
			}
		}
	}
	
	/**
	 * Makes sure the lazy connection has been opened before handing it to subclasses or helpers in
	 * this package.
	 */
	protected Connection getConnection(){
		openDBConnection();
		
		return conn;
	}
	
	protected LoginUser getLoginUser(){
		return aResource.getLoginUser();
	}
	
	public String getCurrentPath(){
		return aResource.getCurrentPath();
	}

	public String getJDBC(){
		return aResource.getJDBCName();
	}
	
	public int getProcessedRecordCount(){
		return processedRecordCount;
	}
	
	/**
	 * Folds a java.sql.Types code into one of the five FieldType groups used by every reader. BIT
	 * and BOOLEAN become BOOLEAN; integer, decimal and floating codes become NUMBER; CHAR-family
	 * codes become STRING; date and time codes become DATETIME; binary codes become BINARY.
	 */
	protected int getDataType( int columnDataType ){
		int dataType;
		switch( columnDataType ){
			case Types.BIT:
			case Types.BOOLEAN:
				dataType = FieldType.BOOLEAN;
				break;
				
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				dataType = FieldType.BINARY;
				break;
	
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case Types.BIGINT:
			case Types.DECIMAL:
			case Types.INTEGER:	
			case Types.SMALLINT:
			case Types.TINYINT:
			case Types.NUMERIC:
				dataType = FieldType.NUMBER;
				break;
				
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				dataType = FieldType.STRING;
				break;
				
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				dataType = FieldType.DATETIME;
				break;
				
			// Any code not listed above, such as NVARCHAR or CLOB, is read as a string.
			default:
				dataType = FieldType.STRING;
				break;
				
		}
		
		return dataType;
	}
	
	public ProcedureQuery getProcedureQuery( String procedureName ){
		return new ProcedureQuery( procedureName, this );
	}

	/**
	 * Runs the builder's count statement and returns the integer in the first column of the first
	 * row; processedRecordCount ends at 1.
	 */
	public int QueryCount( DBQueryInterface dbQuery ){
		processedRecordCount = 0;
		DBOperation dbOperation = dbQuery.getCountSQL( getConnectionType() );
		ResultSet rs = executeQuery( dbOperation );
		Statement st = null;
		
		try{
			rs.next();
			processedRecordCount++;
			return rs.getInt(1);
		}catch (Exception ex){
			throw new RuntimeExceptionHandler(ex);
		}finally{
			// The statement is taken from the result set because executeSQL leaves it open
			// whenever it returns rows. Procedure outputs are copied into the DBOperation before
			// both are closed.
			if ( rs != null ){
				try{
					st = rs.getStatement();
					getProcedureOutput(dbOperation, st);
					rs.close();
					st.close();
					rs = null;
					st = null;
				}catch (Exception ex){
					throw new RuntimeExceptionHandler(ex);
				}
			}
		}
	}
	
	/**
	 * Reads the first column of every row into a list and replaces SQL NULL with a per-type
	 * default. Numbers get StaticField.numberDefaultValue, strings an empty string, booleans
	 * StaticField.booleanDefaultValue, and timestamps and binary streams null.
	 */
	public List<Object> QueryToValueList( AbstractDBField singleField ){
		ResultSet rs =executeQuery( singleField.getSQL(getConnectionType()) );
		ArrayList<Object> arl = new ArrayList<Object>();
		processedRecordCount = 0 ;
		Object valueObj = null;
		Statement st = null;
		boolean isNull = false;
		
		try{
			ResultSetMetaData rmd = rs.getMetaData();
			// The column type is looked up once from the metadata, and only column 1 is read, so
			// any extra columns in the query are ignored.
			int type = getDataType( rmd.getColumnType( 1 ) );
			while( rs.next() ){
				processedRecordCount++;
				isNull = false;
				switch( type ){
					case FieldType.NUMBER:
						valueObj = rs.getBigDecimal(1);
						// wasNull must follow each getter because getters such as getBoolean
						// return false rather than null for SQL NULL.
						isNull = rs.wasNull();
						if( !isNull )
							arl.add( (BigDecimal)valueObj );
						else
							arl.add( StaticField.numberDefaultValue );
						break;
					case FieldType.STRING:
						valueObj = rs.getString(1);
						isNull = rs.wasNull();
						if( !isNull )
							arl.add( (String)valueObj );
						else
							arl.add("");
						break;
					case FieldType.DATETIME:
						valueObj = rs.getTimestamp(1);
						isNull = rs.wasNull();
						if( !isNull )
							arl.add( (Timestamp)valueObj );
						else
							arl.add( null );
						break;
					case FieldType.BOOLEAN:
						valueObj = rs.getBoolean(1);
						isNull = rs.wasNull();
						if( !isNull )
							arl.add( (Boolean)valueObj );
						else
							arl.add( StaticField.booleanDefaultValue );
						break;
					case FieldType.BINARY:
						valueObj = rs.getBinaryStream(1);
						isNull = rs.wasNull();
						if( !isNull )
							arl.add( (InputStream)valueObj );
						else
							arl.add ( null );
						break;
				}
			}
		}catch (Exception ex){
			throw new RuntimeExceptionHandler(ex);
		}finally{
			if ( rs != null ){
				try{
					st = rs.getStatement();
					rs.close();
					st.close();
					rs = null;
					st = null;
				}catch (Exception ex){
					throw new RuntimeExceptionHandler(ex);
				}
			}
		}
		
		return arl;
	}	
	
	/**
	 * Returns one HashMap per row keyed by column name. Child query results are stored in the row
	 * under SubSet0, SubSet1 and so on, as RecordSets.
	 */
	public List<Map<String,Object>> QueryToList( DBQueryToStringInterface dbQuery )
	{
		processedRecordCount = 0;
		DBOperation dbOperation= dbQuery.getSQL( getConnectionType() );
		return queryList( dbQuery, executeQuery( dbOperation ), dbOperation );	
	}
	
	/**
	 * Reads rs into maps and closes it together with its statement. Columns are named and typed
	 * once from the metadata. Then each row is filled, its child queries are bound and run, and
	 * the shared child SQL and parameter arrays are restored for the next row.
	 */
	private List<Map<String,Object>> queryList ( 
			DBQueryToStringInterface dbQuery, ResultSet rs, DBOperation orgDBOperation)
	{
		Statement st = null;
		try
		{
			List<Map<String,Object>> os  = 
					  new ArrayList<Map<String,Object>>();
			ResultSetMetaData rmd = rs.getMetaData();
			int columnSize = rmd.getColumnCount();
			String[] columns = new String[ columnSize ];
			int[] types = new int[ columnSize ];
			
			// Column names are lowercased only for procedure results whose DBOperation asks for
			// it; plain queries keep the driver's spelling.
			boolean isToLowerCase = orgDBOperation.isProcedure() && orgDBOperation.isToLowerCase();
			
			// 设置表的所有字段与类型
			for (int i=1; i<=columnSize; i++ ){	
				if( isToLowerCase )
					columns[i-1] = rmd.getColumnName(i).toLowerCase();
				else
					columns[i-1] = rmd.getColumnName(i);
				types[i-1] = getDataType( rmd.getColumnType(i) );
			}
			
			// 子表的处理
			DBQueryList dbql = dbQuery.getDBQueryList();
			// The three arrays run in parallel by child index. orgdbqStr keeps each child's
			// original DBOperation, dbqStr its working SQL text, and dboperas a mutable copy of
			// its parameters that each row rewrites.
			DBOperation orgdbqStr[] = new DBOperation[dbql.size()];
			String[] dbqStr = new String[dbql.size()]; // 子表SQL串
			List []dboperas = new List[dbql.size()]; // 子表的SQL参数列
			int index=0;
			DBOperation dbOperation;
			while ( dbql.hasNext() )
			{
				DBQueryToStringInterface dbq = dbql.next();
				dbOperation = dbq.getSQL( getConnectionType() );
				dbqStr[index] = dbOperation.getExecuteSQL();
				orgdbqStr[index] = dbOperation;
				dboperas[index] = new ArrayList<Object>();
				if(  dbOperation.getParameters() != null )
					dboperas[index].addAll( dbOperation.getParameters());
				index++;
			}
			
			// 变量初始化
			boolean isNull = false;
			boolean isChangeSQL = false;
			boolean isChangeParams = false;
			Object valueObj = null;
			
			List<CustomiseStringFieldInterface> cusStringFields =
										dbQuery.getCustomiseStringFields();
			List<CustomiseBooleanFieldInterface> cusBooleanFields =
										dbQuery.getCustomiseBooleanFields();
			List<CustomiseNumberFieldInterface> cusNumberFields =
										   dbQuery.getCustomiseNumberFields();
			List<CustomiseDateTimeFieldInterface> cusDateTimeFields =
										    dbQuery.getCustomiseDateTimeFields();
			
			// A null list means there are no custom fields of that kind; an empty list passes this
			// test but adds nothing.
			boolean hasCusStringFields = cusStringFields != null;
			boolean hasCusBooleanFields = cusBooleanFields != null;
			boolean hasCusNumberFields = cusNumberFields != null;
			boolean hasCusDateTimeFields = cusDateTimeFields != null;
			boolean hasRowV = false;
			Map<String, Object> rowv = null;
			
			// rowv is one map reused for every row. Every column is put into it on each row, so it
			// holds the current row's values when the custom fields run.
			if( hasCusStringFields || hasCusBooleanFields
					|| hasCusNumberFields || hasCusDateTimeFields ){
				rowv = new HashMap<String, Object>();
				hasRowV = true;
			}
			
			while ( rs.next() )
			{
				processedRecordCount ++;
				Map<String, Object> row = 
							new HashMap<String, Object>();
				os.add( row );
				isChangeSQL = false;
				isChangeParams = false;
				
				for( int i =1; i<= columnSize; i++ ){
					isNull = false;
					// A column listed in the query's append map is written twice, under its own
					// name and under the mapped name, with the same value.
					String appendField = getAppendFieldName( dbQuery, columns[ i-1 ] );
					
					switch( types[i-1] ){
						case FieldType.NUMBER:
							valueObj = rs.getBigDecimal(i);
							isNull = rs.wasNull();
							if( !isNull ){
								row.put( columns[i-1], (BigDecimal)valueObj );
								if( appendField != null )
									row.put( appendField, (BigDecimal)valueObj );
							}else{
								row.put(columns[i-1], null);
								if( appendField != null )
									row.put(appendField, null);
							}
							break;
						case FieldType.STRING:
							valueObj = rs.getString( i );
							isNull = rs.wasNull();
							if( !isNull ){
								row.put(columns[i-1], (String)valueObj );
								if( appendField != null )
									row.put( appendField, (String)valueObj );
							}else{
								row.put(columns[i-1], null);
								if( appendField != null )
									row.put(appendField, null);
							}
							break;
						case FieldType.DATETIME:
							valueObj = rs.getTimestamp(i);
							isNull = rs.wasNull();
							if( !isNull ){
								row.put(columns[i-1], (Timestamp)valueObj );
								if( appendField != null )
									row.put( appendField, (Timestamp)valueObj );
							}else{
								row.put(columns[i-1], null);
								if( appendField != null )
									row.put(appendField, null);
							}
							break;
						case FieldType.BOOLEAN:
							valueObj = rs.getBoolean(i);
							isNull = rs.wasNull();
							if( !isNull ){
								row.put(columns[i-1], (Boolean)valueObj );
								if( appendField != null )
									row.put( appendField, (Boolean)valueObj );
							}else{
								row.put(columns[i-1], null);
								if( appendField != null )
									row.put(appendField, null);
							}
							break;
						case FieldType.BINARY:
							valueObj = rs.getBinaryStream(i);
							isNull = rs.wasNull();
							if( !isNull ){
								// The driver stream is copied into memory by readBinary because
								// the result set is closed before the caller reads the row.
								InputStream vstream = readBinary( (InputStream)valueObj );
								row.put(columns[i-1], vstream );
								if( appendField != null )
									row.put( appendField, vstream );
							}else{
								row.put(columns[i-1], null);
								if( appendField != null )
									row.put(appendField, null);
							}
							break;
					}
					// rowv receives the raw getter result. A NULL number or string is therefore
					// null, but a NULL boolean is Boolean.FALSE, since getBoolean returns false
					// for NULL.
					if( hasRowV )
						rowv.put( columns[i-1], valueObj );
					// Child SQL refers to parent columns as :name. For a parent column ID with
					// value 7, :ID in the child text becomes ?, and each parameter entry equal to
					// the marker :$@$@$:ID:$@$@$: is replaced by 7, so the parameter list lines up
					// with the new placeholders.
					String targetName =":".concat(columns[i-1]) ;
					for( int iq=0; iq<dbqStr.length; iq++ ){
						String dbqSQL = dbqStr[iq];
						if( dbqSQL.contains( targetName ) ){
							isChangeSQL = true;
							
							if( !isNull ){
								dbqStr[ iq ] = dbqSQL.replace( targetName, "?");
								int pi = dboperas[iq].indexOf( ":$@$@$:".concat(columns[i-1]).concat(":$@$@$:") );
								while ( pi >= 0 ){
									dboperas[iq].set( pi, valueObj );
									pi =dboperas[iq].indexOf( ":$@$@$:".concat(columns[i-1]).concat(":$@$@$:") );
									isChangeParams = true;
								}
							}else
								dbqStr[ iq ] = "" ;//将向具有一个空集的SQL语句,执行肯定为空.直接跳过这SQL的执行工序
						}		
					}
				}
				
				// 增加自定义字段的处理
				if( hasCusStringFields ){
					// Custom fields run after all columns, so each one sees the whole current row
					// in rowv and may read any column; their outputs go into the row under
					// outFieldName.
					int size = cusStringFields.size();
					for( int i=0; i<size; i++ ){
						CustomiseStringFieldInterface cusf =
									cusStringFields.get( i );
						row.put( cusf.outFieldName(), cusf.getValue(rowv) );
					}
				}
				if( hasCusBooleanFields ){
					int size = cusBooleanFields.size();
					for( int i=0; i<size; i++ ){
						CustomiseBooleanFieldInterface cusf =
										cusBooleanFields.get( i );
						row.put( cusf.outFieldName(), cusf.getValue(rowv) );
					}
				}
				if( hasCusNumberFields ){
					int size = cusNumberFields.size();
					for( int i=0; i<size; i++ ){
						CustomiseNumberFieldInterface cusf =
										cusNumberFields.get( i );
						row.put( cusf.outFieldName(), cusf.getValue(rowv) );
					}
				}
				if( hasCusDateTimeFields ){
					int size = cusDateTimeFields.size();
					for( int i=0; i<size; i++ ){
						CustomiseDateTimeFieldInterface cusf =
									cusDateTimeFields.get( i );
						row.put( cusf.outFieldName(), cusf.getValue(rowv) );
					}
				}
				// end 添加自定义字段的处理
				
				for ( int i=0; i<dbqStr.length; i++ ){
					// Each child that was not blanked runs as a new DBOperation built from the
					// rewritten SQL, the rewritten parameters and the original parameter types.
					// Its RecordSet is stored under SubSet plus the child index.
					if( dbqStr[i].length() != 0 ){
						DBOperation subDBOperation = new DBOperation(dbqStr[i], dboperas[i], orgdbqStr[i].getParameterTypes());
						row.put( "SubSet" + String.valueOf(i) , queryRecordSet( dbql.getDBQuery(i), executeQuery( subDBOperation ), subDBOperation ) );
					}
				}
				// Restoring from orgdbqStr puts the :name references back, so the next row binds
				// its own values instead of finding the previous row's placeholders already
				// replaced.
				if( isChangeSQL && dbqStr.length!=0 )
				{
					for( int i=0; i<dbqStr.length; i++ ){
						dbqStr[i] = orgdbqStr[i].getExecuteSQL();
					}
				}
				// The parameter lists are rebuilt from the originals so the marker entries are
				// present again for the next row's substitution.
				if( isChangeParams && dboperas.length!=0 ){
					for( int i=0; i<dboperas.length; i++ ){
						dboperas[i].clear();
						if( orgdbqStr[i].getParameters() != null )
							dboperas[i].addAll(orgdbqStr[i].getParameters());
					}
				}
			}
			return os;
		}catch (Exception ex){
			throw new RuntimeExceptionHandler(ex);
		}finally{
			if ( rs != null ){
				try{
					st = rs.getStatement();
					getProcedureOutput(orgDBOperation, st);
					rs.close();
					st.close();
					rs = null;
					st = null;
				}catch (Exception ex){
					throw new RuntimeExceptionHandler(ex);
				}
			}
		}
	}
	
	/**
	 * Same entry shape as QueryToList, but returns a RecordSet whose record and row names come
	 * from the query.
	 */
	public RecordSet QueryToRecordSet( DBQueryToStringInterface dbQuery )
	{
		processedRecordCount = 0;
		DBOperation dbOperation= dbQuery.getSQL( getConnectionType() );
		return queryRecordSet( dbQuery, executeQuery( dbOperation ), dbOperation );
	}
	
	/**
	 * Mirrors queryList but writes into a typed RecordSet. Fields, including append-map names and
	 * custom fields, are declared with their FieldType before any row is added. Child results are
	 * attached to each row as sub-record-sets named SubSet plus the index.
	 */
	private RecordSet queryRecordSet ( 
			DBQueryToStringInterface dbQuery, ResultSet rs, DBOperation orgDBOperation)
	{
		Statement st = null;
		try
		{
			RecordSet os = new RecordSet();
			os.setRecordName( dbQuery.getHeaderName() );
			os.setRowName( dbQuery.getRowName() );
			ResultSetMetaData rmd = rs.getMetaData();
			int columnSize = rmd.getColumnCount();
			String[] columns = new String[ columnSize ];
			int[] types = new int[ columnSize ];
			
			boolean isToLowerCase = orgDBOperation.isProcedure() && orgDBOperation.isToLowerCase();
			// 设置表的所有字段与类型
			for (int i=1; i<=columnSize; i++ ){	
				if( isToLowerCase )
					columns[i-1] = rmd.getColumnName(i).toLowerCase();
				else
					columns[i-1] = rmd.getColumnName(i);
				types[i-1] = getDataType( rmd.getColumnType(i) );
				// Each column is declared in the record set before rows are added, and an
				// append-map name is declared with the same type as its source column.
				if( types[i-1] != -1 ){
					os.setField(columns[i-1], new FieldType( types[i-1] ) );
					String appendField = getAppendFieldName( dbQuery, columns[ i-1 ] );
					if( appendField != null )
						os.setField(appendField, new FieldType( types[i-1] ) );
				}
			}
			
			// 子表的处理
			DBQueryList dbql = dbQuery.getDBQueryList();
			DBOperation orgdbqStr[] = new DBOperation[dbql.size()];
			String[] dbqStr = new String[dbql.size()]; // 子表SQL串
			List []dboperas = new List[dbql.size()]; // 子表的SQL参数列
			int index=0;
			DBOperation dbOperation;
			while ( dbql.hasNext() )
			{
				DBQueryToStringInterface dbq = dbql.next();
				dbOperation = dbq.getSQL( getConnectionType() );
				dbqStr[index] = dbOperation.getExecuteSQL();
				orgdbqStr[index] = dbOperation;
				dboperas[index] = new ArrayList<Object>();
				if(  dbOperation.getParameters() != null )
					dboperas[index].addAll( dbOperation.getParameters());
				index++;
			}
			
			// 变量初始化
			boolean isNull = false;
			boolean isChangeSQL = false;
			boolean isChangeParams = false;
			Object valueObj = null;
			
			List<CustomiseStringFieldInterface> cusStringFields =
										dbQuery.getCustomiseStringFields();
			List<CustomiseBooleanFieldInterface> cusBooleanFields =
										dbQuery.getCustomiseBooleanFields();
			List<CustomiseNumberFieldInterface> cusNumberFields =
										   dbQuery.getCustomiseNumberFields();
			List<CustomiseDateTimeFieldInterface> cusDateTimeFields =
										    dbQuery.getCustomiseDateTimeFields();
			
			boolean hasCusStringFields = cusStringFields != null;
			boolean hasCusBooleanFields = cusBooleanFields != null;
			boolean hasCusNumberFields = cusNumberFields != null;
			boolean hasCusDateTimeFields = cusDateTimeFields != null;
			boolean hasRowV = false;
			Map<String, Object> rowv = null;
			
			if( hasCusStringFields || hasCusBooleanFields
					|| hasCusNumberFields || hasCusDateTimeFields ){
				rowv = new HashMap<String, Object>();
				hasRowV = true;
				
				// Custom fields are declared up front with their fixed types, so the record set
				// knows every field before the first row is appended.
				if( hasCusStringFields ){
					int size = cusStringFields.size();
					for( int i=0; i<size; i++ ){
						os.setField( cusStringFields.get(i).outFieldName() ).setFieldType( FieldType.createFieldTypeByString() );
					}
				}
				if( hasCusBooleanFields ){
					int size = cusBooleanFields.size();
					for( int i=0; i<size; i++ ){
						os.setField( cusBooleanFields.get(i).outFieldName() ).setFieldType( FieldType.createFieldTypeByBoolean() );
					}
				}
				if( hasCusNumberFields ){
					int size = cusNumberFields.size();
					for( int i=0; i<size; i++ ){
						os.setField( cusNumberFields.get(i).outFieldName() ).setFieldType( FieldType.createFieldTypeByNumber() );
					}
				}
				if( hasCusDateTimeFields ){
					int size = cusDateTimeFields.size();
					for( int i=0; i<size; i++ ){
						os.setField( cusDateTimeFields.get(i).outFieldName() ).setFieldType( FieldType.createFieldTypeByDateTime() );
					}
				}
			}
			
			while ( rs.next() )
			{
				processedRecordCount ++;
				// appendRow adds an empty row to the set; the column and custom-field loops below
				// fill it.
				Row row = os.appendRow();
				isChangeSQL = false;
				isChangeParams = false;
				
				for( int i = 1; i<= columnSize; i++ ){
					isNull = false;
					
					String appendField = getAppendFieldName( dbQuery, columns[ i-1 ] );
					
					switch( types[i-1] ){
						case FieldType.NUMBER:
							valueObj = rs.getBigDecimal(i);
							isNull = rs.wasNull();
							if( !isNull ){
								row.setValue(columns[i-1], (BigDecimal)valueObj );
								if( appendField != null )
									row.setValue( appendField, (BigDecimal)valueObj );
							}else{
								// The single-argument setValue form is used for SQL NULL in every
								// type branch.
								row.setValue(columns[i-1]);
								if( appendField != null )
									row.setValue(appendField);
							}
							break;
						case FieldType.STRING:
							valueObj = rs.getString(i);
							isNull = rs.wasNull();
							if( !isNull ){
								row.setValue(columns[i-1], (String)valueObj );
								if( appendField != null )
									row.setValue(appendField, (String)valueObj );
							}else{
								row.setValue(columns[i-1]);
								if( appendField != null )
									row.setValue(appendField);
							}
							break;
						case FieldType.DATETIME:
							valueObj = rs.getTimestamp(i);
							isNull = rs.wasNull();
							if( !isNull ){
								row.setValue(columns[i-1], (Timestamp)valueObj );
								if( appendField != null )
									row.setValue( appendField, (Timestamp)valueObj );
							}else{
								row.setValue(columns[i-1]);
								if( appendField != null )
									row.setValue(appendField);
							}
							break;
						case FieldType.BOOLEAN:
							valueObj = rs.getBoolean(i);
							isNull = rs.wasNull();
							if( !isNull ){
								row.setValue(columns[i-1], (Boolean)valueObj );
								if( appendField != null )
									row.setValue( appendField, (Boolean)valueObj );
							}else{
								row.setValue(columns[i-1]);
								if( appendField != null )
									row.setValue(appendField);
							}
							break;
						case FieldType.BINARY:
							valueObj = rs.getBinaryStream(i);
							isNull = rs.wasNull();
							if( !isNull ){
								InputStream vstream = readBinary( (InputStream)valueObj );
								row.setValue(columns[i-1], vstream );
								if( appendField != null )
									row.setValue( appendField, vstream );
							}else{
								row.setValue(columns[i-1]);
								if( appendField != null )
									row.setValue(appendField);
							}
							break;
					}
					
					if( hasRowV )
						rowv.put( columns[i-1], valueObj );
					
					String targetName = ":".concat(columns[i-1]) ;
					for( int iq = 0; iq<dbqStr.length; iq++ ){
						String dbqSQL = dbqStr[iq];
						if( dbqSQL.contains( targetName ) ){
							isChangeSQL = true;
							if( !isNull ){
								dbqStr[ iq ] = dbqSQL.replace( targetName, "?");
								int pi = dboperas[iq].indexOf( ":$@$@$:".concat(columns[i-1]).concat(":$@$@$:") );
								while ( pi >= 0 ){
									dboperas[iq].set( pi, valueObj );
									pi = dboperas[iq].indexOf( ":$@$@$:".concat(columns[i-1]).concat(":$@$@$:") );
									isChangeParams = true;
								}
							}else
								dbqStr[ iq ] = "";//将向具有一个空集的SQL语句,执行肯定为空.直接跳过这SQL的执行工序
						}		
					}
				}
				
				// 增加自定义字段的处理
				if( hasCusStringFields ){
					int size = cusStringFields.size();
					for( int i=0; i<size; i++ ){
						CustomiseStringFieldInterface cusf =
									cusStringFields.get( i );
						row.setValue( cusf.outFieldName(), cusf.getValue(rowv) );
					}
				}
				if( hasCusBooleanFields ){
					int size = cusBooleanFields.size();
					for( int i=0; i<size; i++ ){
						CustomiseBooleanFieldInterface cusf =
										cusBooleanFields.get( i );
						row.setValue( cusf.outFieldName(), cusf.getValue(rowv) );
					}
				}
				if( hasCusNumberFields ){
					int size = cusNumberFields.size();
					for( int i=0; i<size; i++ ){
						CustomiseNumberFieldInterface cusf =
										cusNumberFields.get( i );
						row.setValue( cusf.outFieldName(), cusf.getValue(rowv) );
					}
				}
				if( hasCusDateTimeFields ){
					int size = cusDateTimeFields.size();
					for( int i=0; i<size; i++ ){
						CustomiseDateTimeFieldInterface cusf =
									cusDateTimeFields.get( i );
						row.setValue( cusf.outFieldName(), cusf.getValue(rowv) );
					}
				}
				// end 添加自定义字段的处理
				
				for ( int i=0; i<dbqStr.length; i++ ){
					if( dbqStr[i].length() != 0 ){
						DBOperation subDBOperation = new DBOperation(dbqStr[i], dboperas[i], orgdbqStr[i].getParameterTypes());
						// The child RecordSet is built recursively by this same method, so
						// children may have their own children.
						row.setSubRecordSet( "SubSet" + String.valueOf(i) , queryRecordSet( dbql.getDBQuery(i), executeQuery( subDBOperation ), subDBOperation ) );
					}
				}
				if( isChangeSQL && dbqStr.length!=0 )
				{
					for( int i=0; i<dbqStr.length; i++ ){
						dbqStr[i] = orgdbqStr[i].getExecuteSQL();
					}
				}
				if( isChangeParams && dboperas.length!=0 ){
					for( int i=0; i<dboperas.length; i++ ){
						dboperas[i].clear();
						if( orgdbqStr[i].getParameters() != null )
							dboperas[i].addAll(orgdbqStr[i].getParameters());
					}
				}
			}
			os.resetCursor();
			return os;
		}catch (Exception ex){
			throw new RuntimeExceptionHandler(ex);
		}finally{
			if ( rs != null ){
				try{
					st = rs.getStatement();
					getProcedureOutput(orgDBOperation, st);
					rs.close();
					st.close();
					rs = null;
					st = null;
				}catch (Exception ex){
					throw new RuntimeExceptionHandler(ex);
				}
			}
		}
	}
	
	/**
	 * Returns null both when the query has no append map and when the column has no entry in it;
	 * callers treat null as no extra field.
	 */
	private String getAppendFieldName( DBQueryToStringInterface dbQuery, String columnName ){
		if ( dbQuery.getAppendFieldMap() == null )
			return null;
		else
			return dbQuery.getAppendFieldMap().get( columnName );
	}
	
	/**
	 * Builds the XML or JSON text for one result set. Each row is written with newRow and
	 * setColumn. Child outputs are merged in either as extra rows or as a nested column. Then the
	 * checked flag, custom fields and grouping are applied. Child builders are read with
	 * getCacheSQL rather than getSQL.
	 */
	private OutString query ( 
			DBQueryToStringInterface dbQuery, ResultSet rs, int outType, DBOperation orgDBOperation)
	{
		Statement st=null; 
		try
		{
			OutString os = new OutString( outType );
			os.setRowName( dbQuery.getRowName() );
			os.setHeaderName( dbQuery.getHeaderName() );
			// The output flags apply to this OutString and, through the recursive call, to every
			// child output.
			if( isUseDoubleQuote )
				os.useDoubleQuote();
			if( isNotUseEscapeChar )
				os.notUseEscapeChar();
			ResultSetMetaData rmd = rs.getMetaData();
			int columnSize = rmd.getColumnCount();
			String[] columns = new String[ columnSize ];
			int[] types = new int[ columnSize ];
			
			boolean isToLowerCase = orgDBOperation.isProcedure() && orgDBOperation.isToLowerCase();
			
			// 设置表的所有字段与类型
			for (int i=1; i<=columnSize; i++ ){	
				if( isToLowerCase )
					columns[i-1] = rmd.getColumnName(i).toLowerCase();
				else
					columns[i-1] = rmd.getColumnName(i);
				types[i-1] = getDataType( rmd.getColumnType(i) );
			}
			
			// 子表的处理
			DBQueryList dbql = dbQuery.getDBQueryList();
			DBOperation orgdbqStr[] = new DBOperation[dbql.size()];
			String[] dbqStr = new String[dbql.size()]; // 子表SQL串
			List []dboperas = new List[dbql.size()]; // 子表的SQL参数列
			int index=0;
			DBOperation dbOperation;
			while ( dbql.hasNext() )
			{
				DBQueryToStringInterface dbq = dbql.next();
				dbOperation = dbq.getCacheSQL( getConnectionType() );
				dbqStr[index] = dbOperation.getExecuteSQL();
				orgdbqStr[index] = dbOperation;
				dboperas[index] = new ArrayList<Object>();
				if(  dbOperation.getParameters() != null )
					dboperas[index].addAll( dbOperation.getParameters());
				index++;
			}
			
			// 变量初始化
			boolean isNull = false;
			boolean isChangeSQL = false;
			boolean isChangeParams = false;
			// isLeaf is only set for JSONTREE output; when it is true it stops child binding and
			// child execution for the row.
			boolean isLeaf =false;
			Object valueObj = null;
			
			// A non-null comparator adds a boolean output column per row and passes checked and
			// checkedParent temp values up to the parent call.
			CheckedComparator cc = dbQuery.getCheckedCompare();
			boolean hasCheckedCompare = cc != null;
			
			List<CustomiseStringFieldInterface> cusStringFields =
										dbQuery.getCustomiseStringFields();
			List<CustomiseBooleanFieldInterface> cusBooleanFields =
										dbQuery.getCustomiseBooleanFields();
			List<CustomiseNumberFieldInterface> cusNumberFields =
										   dbQuery.getCustomiseNumberFields();
			List<CustomiseDateTimeFieldInterface> cusDateTimeFields =
										    dbQuery.getCustomiseDateTimeFields();
			
			boolean hasCusStringFields = cusStringFields != null;
			boolean hasCusBooleanFields = cusBooleanFields != null;
			boolean hasCusNumberFields = cusNumberFields != null;
			boolean hasCusDateTimeFields = cusDateTimeFields != null;
			// Grouping needs both a name generator and a list of group fields; if either is
			// missing, rows are written without group breaks.
			GroupNameGenerator gg = dbQuery.getGroupNameGenerator();
			String[] gfs = dbQuery.getOutStringGroupFields();
			boolean hasGroup = gg != null && gfs != null;
			boolean hasRowV = false;
			Map<String, Object> rowv = null;
			// rowp holds the values of the first row of the current group and is only allocated
			// when grouping is on.
			Map<String, Object> rowp = null;
			
			
			// rowv is needed whenever a comparator, a custom field or grouping must read the
			// current row.
			if( hasCheckedCompare || hasCusStringFields || hasCusBooleanFields
					|| hasCusNumberFields || hasCusDateTimeFields || hasGroup){
				rowv = new HashMap<String, Object>();
				hasRowV = true;
				
				if( hasGroup ){
					rowp = new HashMap<String, Object>();
				}
			}
			
			while ( rs.next() )
			{
				processedRecordCount++;
				os.newRow();
				isChangeSQL = false;
				isChangeParams = false;
				isLeaf = false;
				for( int i=1; i<=columnSize; i++ ){
					// The temp$rowid$ column added by the paging SQL in queryToString is skipped
					// entirely, so it is neither written nor bound to children.
					if( !columns[i-1].equalsIgnoreCase( "temp$rowid$" ) ){
					isNull = false;
					
					String appendField = getAppendFieldName( dbQuery, columns[ i-1 ] );
					
					switch( types[i-1] ){
						case FieldType.NUMBER:
							valueObj = rs.getBigDecimal(i);
							isNull = rs.wasNull();
							// A NULL number is written as the string 0, a NULL string or date as
							// an empty string, and a NULL boolean as false.
							if( isNull ){
								// Columns in the no-output set are still read, stored in rowv and
								// bound into child SQL. Only the column's own output is
								// suppressed; its append-map copy is still written.
								if ( !dbQuery.getNoOutField().contains( columns[i-1] ) )
									os.setColumn( columns[i-1], "0" );
								
								if( appendField != null )
									os.setColumn( appendField , "0" );
							}else{
								// cb keeps the cutBigDecimal result so that an append field can
								// reuse it; if the column itself is not output, the append field
								// calls cutBigDecimal separately.
								BigDecimal cb = null;
								if ( !dbQuery.getNoOutField().contains( columns[i-1] ) ) {
									cb =  StaticFunction.cutBigDecimal( (BigDecimal)valueObj );
									os.setColumn(columns[i-1], cb );
								}
								if( appendField != null )
									if( cb == null )
										os.setColumn( appendField , StaticFunction.cutBigDecimal(  (BigDecimal)valueObj ) );
									else
										os.setColumn( appendField , cb );
							}
							break;
						case FieldType.STRING:
							valueObj = rs.getString(i);
							isNull = rs.wasNull();
							if( isNull ){
								if ( !dbQuery.getNoOutField().contains( columns[i-1] ) )
									os.setColumn( columns[i-1], "" );
								
								if( appendField != null )
									os.setColumn( appendField, "" );
							}else{
								if ( !dbQuery.getNoOutField().contains( columns[i-1] )  )
									os.setColumn( columns[i-1], (String)valueObj );
								
								if( appendField != null )
									os.setColumn( appendField , (String)valueObj );
							}
							break;
						case FieldType.DATETIME:
							valueObj = rs.getTimestamp(i);
							isNull = rs.wasNull();
							if( isNull ){
								if ( !dbQuery.getNoOutField().contains( columns[i-1] ) )
									os.setColumn( columns[i-1], "" );
								
								if( appendField != null )
									os.setColumn( appendField, "" );
							}else{
								if ( !dbQuery.getNoOutField().contains( columns[i-1] )  )
									os.setColumn( columns[i-1], (Timestamp)valueObj );
								
								if( appendField != null )
									os.setColumn( appendField, (Timestamp)valueObj );
							}
							break;
						case FieldType.BOOLEAN:
							valueObj = rs.getBoolean(i);
							isNull = rs.wasNull();
							if( isNull ){
								if ( !dbQuery.getNoOutField().contains( columns[i-1] ) )
									os.setColumn(columns[i-1], Boolean.FALSE);
								
								if( appendField != null )
									os.setColumn( appendField, Boolean.FALSE );
							}else{
								if ( !dbQuery.getNoOutField().contains( columns[i-1] )  ){
									// For tree output, a boolean column named exactly leaf
									// (case-sensitive) holding true marks the row as a leaf. Each
									// output non-null boolean column recomputes isLeaf.
									if( outType == OutString.JSONTREE ){
										isLeaf=((Boolean)valueObj).booleanValue()
												&& columns[i-1].equals( "leaf" );
									}
									os.setColumn( columns[i-1], (Boolean)valueObj );
								}
								
								if( appendField != null )
									os.setColumn( appendField, (Boolean)valueObj );
							}
							break;
						case FieldType.BINARY:
							// Binary columns are not read; the literal text DBType is Binary is
							// written in their place.
							if ( !dbQuery.getNoOutField().contains( columns[i-1] ) )
								os.setColumn( columns[i-1], "DBType is Binary" );
							
							if( appendField != null )
								os.setColumn( appendField, "DBType is Binary" );
							
							break;
					}
					
					// 添加自定义字段
					if( hasRowV )
						rowv.put( columns[i-1], valueObj );
					
					
					// Child binding stops for the remaining columns once the row is a leaf, and is
					// skipped when there are no child queries.
					if( dbqStr.length > 0 && !isLeaf ){
						String targetName = ":".concat(columns[i-1]) ;
						int dbqStrLen = dbqStr.length;
						for( int iq=0; iq<dbqStrLen; iq++ ){
							String dbqSQL = dbqStr[iq];
							if( dbqSQL.contains( targetName ) ){
								isChangeSQL = true;
								
								if( !isNull ){
									dbqStr[ iq ] = dbqSQL.replace( targetName, "?");
									int pi = dboperas[iq].indexOf( ":$@$@$:".concat(columns[i-1]).concat(":$@$@$:") );
									while ( pi >= 0 ){
										dboperas[iq].set( pi, valueObj );
										pi =dboperas[iq].indexOf( ":$@$@$:".concat(columns[i-1]).concat(":$@$@$:") );
										isChangeParams = true;
									}
								}else
									dbqStr[ iq ] = "";//将向具有一个空集的SQL语句,执行肯定为空.直接跳过这SQL的执行工序
							}		
						}
					}
				}
			}//for( int i=1; i<=columnSize; i++ ){ 结束
				// subChecked and subCheckedParent become true once any child output of this row
				// reports the matching temp value; once a flag is true, later children are not
				// consulted for it.
				boolean subChecked = false;
				boolean subCheckedParent = false;
				// 自定义表的处理
				if( dbqStr.length > 0 && !isLeaf ){
					int dbqStrLen = dbqStr.length;
					for ( int i=0; i<dbqStrLen; i++ ){
						if( dbqStr[i].length() != 0 ){
							DBOperation subDBOperation = new DBOperation(dbqStr[i], dboperas[i], orgdbqStr[i].getParameterTypes());
							// The child runs through this same method with the same output type,
							// so it returns its own OutString, temp values included.
							OutString subos = query( dbql.getDBQuery(i), executeQuery( subDBOperation ), outType, subDBOperation);
							
							if( !subChecked && hasCheckedCompare ){
								Object subosc = subos.getTempValue("checked");
								if( subosc != null ){
									subChecked = ((Boolean)subosc).booleanValue();
								}
							}
							if( !subCheckedParent && hasCheckedCompare ){
								Object subosp = subos.getTempValue("checkedParent");
								if( subosp != null ){
									subCheckedParent = ((Boolean)subosp).booleanValue();
								}
							}
							
							// A child marked UNION_TYPE_ALL has its rows appended below the
							// parent's output; any other child is nested as a column of the
							// current row.
							if( dbql.getDBQuery(i).getDBQueryUnionType() == AbstractorDBQuery.UNION_TYPE_ALL) // 子表采用上下连接UNION ALL
								os.unionAll( subos ); 
							else
								os.setColumn( subos );
						}
					}
				}
				// A row is checked when its child outputs reported both checked and checkedParent;
				// otherwise the comparator decides from rowv. The result is output under the
				// comparator's field name, and the temp values let the parent call see it.
				if( hasCheckedCompare ){
					boolean checked = subChecked && subCheckedParent;
					if( !checked )
						checked = cc.compare( rowv );
					os.setColumn( cc.outFieldName(), Boolean.valueOf(checked) );
					
					if( checked )
						os.setTempValue("checked", checked);
					
					if( cc.checkedParent() )
						os.setTempValue("checkedParent", true);
				}
				
				// 自定义字段
				if( hasCusStringFields ){
					int size = cusStringFields.size();
					for( int i=0; i<size; i++ ){
						CustomiseStringFieldInterface cusf =
									cusStringFields.get( i );
						os.setColumn( cusf.outFieldName(), cusf.getValue(rowv) );
					}
				}
				if( hasCusBooleanFields ){
					int size = cusBooleanFields.size();
					for( int i=0; i<size; i++ ){
						CustomiseBooleanFieldInterface cusf =
										cusBooleanFields.get( i );
						os.setColumn( cusf.outFieldName(), cusf.getValue(rowv) );
					}
				}
				if( hasCusNumberFields ){
					int size = cusNumberFields.size();
					for( int i=0; i<size; i++ ){
						CustomiseNumberFieldInterface cusf =
										cusNumberFields.get( i );
						os.setColumn( cusf.outFieldName(), cusf.getValue(rowv) );
					}
				}
				if( hasCusDateTimeFields ){
					int size = cusDateTimeFields.size();
					for( int i=0; i<size; i++ ){
						CustomiseDateTimeFieldInterface cusf =
									cusDateTimeFields.get( i );
						os.setColumn( cusf.outFieldName(), cusf.getValue(rowv) );
					}
				}
				// end 添加自定义字段的处理
				
				// 当变更 WHERE 的值时需自行更新SQL与其参数的内容
				if( isChangeSQL && dbqStr.length!=0 ){
					for( int i=0, size = dbqStr.length; i<size; i++ ){
						dbqStr[i] = orgdbqStr[i].getExecuteSQL();
					}
				}
				if( isChangeParams && dboperas.length!=0 ){
					for( int i=0, size = dboperas.length; i<size; i++ ){
						dboperas[i].clear();
						if( orgdbqStr[i].getParameters() != null )
							dboperas[i].addAll(orgdbqStr[i].getParameters());
					}
				}
				
				// Group breaks are detected after the row is written. The first row only seeds
				// rowp. A later row whose group fields differ (compared with Objects.equals, so
				// two nulls match) makes os.group receive the name generated from rowp, and then
				// rowp takes this row's values. Example: group field dept over rows A, A, B calls
				// group once, with A's name, while processing B.
				if (hasGroup){
					if( rowp.size() > 0 ){
						boolean isMatch = true;
						for( int i=0; i< gfs.length; i++ ){
							isMatch = java.util.Objects.equals( rowv.get(gfs[i]), rowp.get(gfs[i]) ) && isMatch ;
							if( !isMatch )
								break;
						}
						if( !isMatch ){
							os.group( gg.Generator( rowp ) );
							rowp.clear();
							rowp.putAll( rowv );
						}
					}else
						rowp.putAll( rowv );
				}
			}// while ( rs.next() )
			// After the loop, the last group's name, generated from the final row in rowv, is set
			// as the header.
			if( hasGroup )
				os.setHeaderName( gg.Generator( rowv ) );
			return os;
		}catch (Exception ex){
			throw new RuntimeExceptionHandler(ex);
		}finally{
			if ( rs != null ){
				try{
					st = rs.getStatement();
					getProcedureOutput(orgDBOperation, st);
					rs.close();
					st.close();
					rs = null;
					st = null;
				}catch (Exception ex){
					throw new RuntimeExceptionHandler(ex);
				}
			}
		}
	}
	
	/**
	 * Shorthand for executeSQL when a result set is expected.
	 */
	private ResultSet executeQuery( DBOperation dbOperation ){
		return executeSQL( dbOperation, false );
	}
	
	/**
	 * Prepares and runs one DBOperation. Procedures use a CallableStatement with registered out
	 * parameters, operations with both parameters and types use a PreparedStatement, and anything
	 * else uses a plain Statement. With isNotResultSet it executes and returns null; otherwise it
	 * returns the ResultSet and leaves its statement open for the caller to close through
	 * getStatement.
	 */
	protected ResultSet executeSQL( DBOperation dbOperation, boolean isNotResultSet ){
		// DBOperationToString returns null when the root logger is above debug, so the SQL text is
		// built only when it can be logged.
		log.debug( DBOperationToString( dbOperation.getExecuteSQL(), dbOperation, false ) );
		Statement stm = null;
		boolean isStatement = false;
		ResultSet rs = null;
		openDBConnection();
		// pp is the JDBC index of the first input parameter; it moves to 2 when a procedure return
		// value takes index 1.
		int pp=1;
		
		try{
			List<Object> params = dbOperation.getParameters();
			List<FieldType> paramtypes = dbOperation.getParameterTypes();
					
			if( dbOperation.isProcedure() ){ // 存贮过程
				CallableStatement cstm  =conn.prepareCall( dbOperation.getExecuteSQL() );
				stm = cstm;
				// Out parameters are keyed by name. The map value is a sample whose class picks
				// the JDBC type, except under the return-value key, whose value is a FieldType.
				Map<String, Object> map = dbOperation.getOutParams();
				if( map != null ){
					Set<String> ks = map.keySet();
					for( String key: ks ){
						Object obj = map.get( key );
						int rType = -1;
						// The return value is registered as parameter 1, which shifts the input
						// parameters to start at 2; the loop then moves on to the next key.
						if( key.equals( "##ProcedureReturnName##" ) ){
							FieldType rt = (FieldType)obj;
							switch( rt.getType() ){
								case FieldType.NUMBER:
									rType = Types.DECIMAL;
									break;
								case FieldType.STRING:
									rType = Types.VARCHAR;
									break;
								case FieldType.DATETIME:
									rType = Types.TIMESTAMP;
									break;
								case FieldType.BOOLEAN:
									rType = Types.BOOLEAN;
									break;
							}
							cstm.registerOutParameter(1, rType );
							pp = 2;
							continue;
						}
						
						// Only String, BigDecimal, Boolean and Timestamp samples map to a JDBC
						// type.
						if( obj instanceof String ){
							rType=Types.VARCHAR;
						}else if( obj instanceof BigDecimal ){
							rType=Types.DECIMAL;
						}else if( obj instanceof Boolean ){
							rType=Types.BOOLEAN;
						}else if( obj instanceof Timestamp ){
							rType=Types.TIMESTAMP;
						}// Binary 不支持输出参数
						
						cstm.registerOutParameter( key, rType );
					}// end for
				}
				
				setSQLParams( params, paramtypes, cstm, pp );
			}else{
				// Without both lists there is nothing to bind, so a plain Statement is used and
				// the SQL text is passed at execution time instead.
				if( params != null && paramtypes != null ){
					PreparedStatement pstm = conn.prepareStatement( dbOperation.getExecuteSQL() );
					stm = pstm;
					setSQLParams( params, paramtypes, pstm, pp );
				}else{
					stm = conn.createStatement();
					isStatement = true;
				}
			}
			
			// A CallableStatement is also a PreparedStatement, so the cast covers procedures as
			// well as prepared queries.
			if ( isNotResultSet )
			{
				if ( isStatement )
					stm.execute( dbOperation.getExecuteSQL() );
				else
					((PreparedStatement)stm).execute();
			}
			else
			{
				if ( isStatement )
					rs = stm.executeQuery( dbOperation.getExecuteSQL() );
				else
					rs = ((PreparedStatement)stm).executeQuery();
			}
			
			// For procedure calls that return no rows the outputs are read at once; for calls
			// returning rows, the reader does this in its finally block after consuming the rows.
			if( dbOperation.isProcedure() && isNotResultSet )
				getProcedureOutput( dbOperation , stm );
			
			if( isNotResultSet )
				log.debug( "执行完毕" );
			else
				log.debug( "完成查询" );

			return rs;
		}catch( SQLException ex ){
			// On failure the statement is closed first. A message matching a dropped connection
			// gets a short connection-lost error; anything else carries the SQL and parameters
			// rendered by DBOperationToString with mustRun true.
			if( stm != null ){
				try{
					stm.close();
					stm = null;
				}catch (SQLException exx){
					if( CheckSQLExceptionMsg( exx ) )
						throw new RuntimeExceptionHandler("数据库连接已断,具体错误原因:" + exx.getMessage());
					else
						throw new RuntimeExceptionHandler( exx );
				}
			}
			if( CheckSQLExceptionMsg( ex ) ){
				throw new RuntimeExceptionHandler("数据库连接已断,具体错误原因:" + ex.getMessage());
			}else{
				throw new RuntimeExceptionHandler(
					this.getClass().getName(),"executeQuery", DBOperationToString( dbOperation.getExecuteSQL(), dbOperation, true), ex);
			}
		}catch (Exception ex){
			if( stm != null ){
				try{
					stm.close();
					stm = null;
				}catch (SQLException exx){
					if( CheckSQLExceptionMsg( exx ) ){
						throw new RuntimeExceptionHandler("数据库连接已断,具体错误原因:" + exx.getMessage());
					}else{
						throw new RuntimeExceptionHandler( exx );
					}
				}
			}
			
			throw new RuntimeExceptionHandler(
					this.getClass().getName(),"executeQuery", DBOperationToString( dbOperation.getExecuteSQL(), dbOperation, true), ex);										
		}finally{
			// The statement is closed here only when no result set is handed back; when one is
			// returned, closing it is the reader's job.
			if( rs == null && stm != null ){
				try{
					stm.close();
					stm = null;
				}catch (SQLException exx){
					if( CheckSQLExceptionMsg( exx ) )
						throw new RuntimeExceptionHandler("数据库连接已断,具体错误原因:" + exx.getMessage());
					else
						throw new RuntimeExceptionHandler( exx );
				}
			}
		}
	}
	
	/**
	 * Binds params by position starting at JDBC index pp, choosing the setter from the matching
	 * paramtypes entry. The two lists are read in parallel by index, and each value must be of the
	 * Java class its FieldType implies or the cast fails. Example: with pp 2, params[0] goes to
	 * index 2.
	 */
	private void setSQLParams( List<Object> params, List<FieldType> paramtypes, PreparedStatement stm, int pp ) throws Exception{
		if( params == null || paramtypes == null )
			return ;
		
		for( int i=0; i<params.size(); i++ ){
			switch( paramtypes.get(i).getType() ){
				case FieldType.NUMBER:
					stm.setBigDecimal( i+pp, (BigDecimal)params.get( i ) );
					break;
				case FieldType.STRING:
					stm.setString(i+pp, (String)params.get( i ) );
					break;
				case FieldType.DATETIME:
					stm.setTimestamp(i+pp, (Timestamp)params.get( i ));
					break;
				case FieldType.BOOLEAN:
					stm.setBoolean(i+pp, (Boolean)params.get( i ));
					break;
				case FieldType.BINARY:
					stm.setBinaryStream(i+pp, (InputStream)params.get( i ));
					break;
			}
		}
	}
	
	/**
	 * Replaces each out-parameter sample in the DBOperation's map with the value the procedure
	 * returned, so callers read results from the same map after the call. The return value is read
	 * from index 1 by its FieldType; named outputs are read by the sample's class.
	 */
	private void getProcedureOutput( DBOperation dbOperation , Statement stm ) throws SQLException{
		if( dbOperation.isProcedure() ){
			Map<String, Object> map = dbOperation.getOutParams();
			if( map != null ){
				CallableStatement cstm = (CallableStatement)stm; 
				Set<String> ks = map.keySet();
				for( String key: ks ){
					Object obj = map.get( key );
					if( key.equals( "##ProcedureReturnName##" ) ){
						FieldType rt = (FieldType)obj;
						switch( rt.getType() ){
							case FieldType.NUMBER:
								obj = cstm.getBigDecimal(1);
								break;
							case FieldType.STRING:
								obj = cstm.getString(1);
								break;
							case FieldType.DATETIME:
								obj = cstm.getTimestamp(1);
								break;
							case FieldType.BOOLEAN:
								obj = cstm.getBoolean(1);
								break;
						}
					}
					else if( obj instanceof String ){
						obj = cstm.getString( key );
					}else if( obj instanceof BigDecimal ){
						obj = cstm.getBigDecimal( key );
					}else if( obj instanceof Boolean ){
						obj = cstm.getBoolean( key );
					}else if( obj instanceof Timestamp ){
						obj = cstm.getTimestamp( key );
					}
					
					// put on an existing key does not change the map's structure, so it is allowed
					// while iterating its key set.
					map.put( key, obj );
				}// end for
			}
		}
	}
	
	/**
	 * Produces the text for XML or JSON output. With paging on, it runs a count query into the
	 * page info, rewrites the statement to return only the current page, and prefixes the result
	 * with a total entry. Without paging it runs the builder's SQL once.
	 */
	private String queryToString( DBQueryToStringInterface dbQuery, int outType ){
		processedRecordCount = 0;
		if( aResource.getPageInfo().isSplit() ){// 如果分页功能启动,下面为实现微软跨平台解决分页功能的一些处理过程
			DBOperation dbOperation = dbQuery.getPageSQL( getConnectionType() );
			if( dbOperation.isProcedure() ){ // 存储过程的分页处理暂不支持.
				return query( dbQuery, executeQuery( dbOperation ), outType, dbOperation ).toString();
			}else{
				String executeSQL = dbOperation.getExecuteSQL();
				String tempSQL = null;
				ResultSet rs = null;
				
				// The simple count path is used unless the ' Distinct ' fragment sits at index 6,
				// right after select, or the statement contains group by. Those cases are counted
				// by wrapping the whole statement in a subquery instead.
				if( executeSQL.indexOf( SQL_Distinct ) != 6  &&
								executeSQL.indexOf( SQL_Groupby ) <= 0 )
				{ // 不含有多行单值的处理
					
					// Question marks before from belong to the select list and must be dropped
					// from the count query's parameters. Example: select a, ? as b from t where
					// c=? with parameters [x, y] gives ci = 1, and the count runs select count(*)
					// from t where c=? with [y].
					tempSQL = executeSQL.substring( 0, executeSQL.indexOf("from") );
					
					int si=tempSQL.indexOf( "?" );
					int ci=0; // ?	参数位置
					while( si > 0 ){
						ci++;
						si=tempSQL.indexOf( "?", si+1 );
					}
					
					// The count query keeps everything from the first occurrence of from onward,
					// minus a trailing order by.
					tempSQL = executeSQL.substring( executeSQL.indexOf("from") );
					if( tempSQL.lastIndexOf( SQL_Orderby ) >= 0 )
						tempSQL =tempSQL.substring( 0, tempSQL.lastIndexOf( SQL_Orderby ) );
					tempSQL = "select count(*) ".concat( tempSQL );
					
					if( ci == 0 ){ // 不含有变量情况
						rs = executeQuery( new DBOperation( tempSQL, dbOperation.getParameters(), dbOperation.getParameterTypes())  );
					}else{ // 从变量的第一个开始算起
						List<Object> parameters = dbOperation.getParameters();
						List<FieldType> paramstypes = dbOperation.getParameterTypes();
						rs = executeQuery( new DBOperation( tempSQL, parameters.subList( ci, parameters.size() ),
								paramstypes.subList( ci, parameters.size() ) ) );
					}
				}else{
					// 取出总数
					tempSQL = executeSQL.lastIndexOf( SQL_Orderby ) >= 0 ? executeSQL.substring( 0, executeSQL.lastIndexOf( SQL_Orderby ) ) : executeSQL;
					// Example: select Distinct a from t order by a becomes select count(*) from
					// (select Distinct a from t ) as tempABC, with all original parameters.
					tempSQL ="select count(*) from (".concat( tempSQL ).concat( ") as tempABC" );
					
					rs = executeQuery(new DBOperation( tempSQL, dbOperation.getParameters(), dbOperation.getParameterTypes()));
				}
				Statement st = null;
				try{
					rs.next();
					// The total goes into the page info before the page query runs and is echoed
					// in the returned text.
					aResource.getPageInfo().setTotalRow( rs.getInt(1) );
				}catch (Exception ex){
					throw new RuntimeExceptionHandler(ex);
				}finally{
					if ( rs != null ){
						try{
							st = rs.getStatement();
							rs.close();
							st.close();
							rs = null;
							st = null;
						}catch (Exception ex){
							throw new RuntimeExceptionHandler(ex);
						}
					}
				}
				// The first page needs no row numbering: select a from t order by a with page size
				// 20 becomes select top 20 followed by the text after select. For Distinct the cut
				// is at 16, the six letters of select plus the ten-character ' Distinct ', and
				// Distinct is written back before top.
				if ( aResource.getPageInfo().isFirstPage() )
				{
					if( executeSQL.indexOf( SQL_Distinct ) == 6 )
						executeSQL = "select Distinct top ".concat( String.valueOf( aResource.getPageInfo().getPageSize() ) )
											.concat(" ").concat( executeSQL.substring( 16 ) );
					else
						executeSQL = "select top ".concat( String.valueOf( aResource.getPageInfo().getPageSize() ) )
										.concat(" ").concat( executeSQL.substring( 6 ) );
				}else{
					// Later pages number the rows with ROW_NUMBER over the statement's last order
					// by clause and keep rows whose number lies between the page's start and end
					// rows, inclusive. Without an order by clause the statement is left unchanged.
					int orderbyIndex=executeSQL.lastIndexOf( SQL_Orderby );
					if( orderbyIndex >= 0 ){
						String orderbyStr=executeSQL.substring( orderbyIndex );
						executeSQL = executeSQL.substring( 0, orderbyIndex );
						
						StringBuffer esb= new StringBuffer();
						
						if( executeSQL.indexOf( SQL_Distinct ) == 6 ){
							// For Distinct, the order terms must be rewritten to the column names
							// visible outside the derived table tempABC; outstr is the select list
							// that follows select Distinct.
							String outstr = executeSQL.substring( 16, executeSQL.indexOf( "from" ) );
							String[] outstrfield= outstr.split(",");
							// Adding 9, the length of order by plus its trailing space, leaves
							// just the comma-separated order terms.
							String orderlist = orderbyStr.substring( orderbyStr.indexOf( SQL_Orderby+" " )+9 );
							String[] orderbyfield= orderlist.split(",");
							StringBuffer osb= new StringBuffer();
							
							// Each order term is matched against the select-list items. A term
							// whose table prefix matches a prefix.* item loses its prefix. A term
							// equal to an item, or whose first word equals it, becomes the item's
							// alias, or loses its table prefix when there is no alias. Example:
							// item t.a x turns t.a into x; item t.b turns t.b desc into b desc.
							for( int i=0; i<orderbyfield.length; i++ ){
								for( int j=0; j<outstrfield.length; j++ ){
									String[] sub = outstrfield[j].split(" ");
									if (sub[0].indexOf("*") >0){
										if( sub[0].split("\\.")[0].equals( orderbyfield[i].split("\\.")[0] ) ){
											orderbyfield[i] =  orderbyfield[i].substring( orderbyfield[i].indexOf(".")+1 );
											break;
										}
									}else
										if( sub[0].equals( orderbyfield[i] )
												|| sub[0].equals( orderbyfield[i].split(" ")[0] ) ){
										if ( sub.length == 1 ){
											orderbyfield[i] =  orderbyfield[i].substring( orderbyfield[i].indexOf(".")+1 );
											break;
										}else{
											orderbyfield[i] = sub[1];
											break;
										}
									}
								}
								
								if (osb.length() > 0)
									osb.append(",");
								osb.append( orderbyfield[i] );
							}
							
							// The Distinct statement becomes the derived table tempABC, numbered
							// with the rewritten order, and the outer query keeps the page's row
							// range.
							esb.append( "select * from (" ).append( "select ROW_NUMBER() over(" )
								.append( SQL_Orderby ).append( " " ).append( osb )
								.append( ") as " ).append( "temp$rowid$" ).append(",*" )
								.append( " from (" ).append( executeSQL ).append( ") as tempABC" )  
								.append( ") as splitPageTemp where " ).append( "temp$rowid$" )
								.append( ">=" ).append( aResource.getPageInfo().getStartRow() )
								.append( " and " ).append( "temp$rowid$" )
								.append( "<=" ).append( aResource.getPageInfo().getEndRow() );
						}
						else
							esb.append("select * from (" ).append( "select ROW_NUMBER() over(" )
								.append( orderbyStr ).append( ") as ")
								.append( "temp$rowid$" )
								.append(",").append( executeSQL.substring( 6 ) )
								.append( ") as splitPageTemp where " ).append( "temp$rowid$" )
								.append( ">=" ).append( aResource.getPageInfo().getStartRow() )
								.append( " and " ).append( "temp$rowid$" )
								.append( "<=" ).append( aResource.getPageInfo().getEndRow() );
						executeSQL = esb.toString();
					}
				}
				// The page query reuses the original parameters, since the rewrites only wrap or
				// prefix the statement and add no placeholders.
				DBOperation newDBOperation = new DBOperation(executeSQL, dbOperation.getParameters(), dbOperation.getParameterTypes() );
				// The result begins with 'total':N, a comma and the page output, for example
				// 'total':57,... for 57 matching rows.
				return "'total':".concat( String.valueOf( aResource.getPageInfo().getTotalRow() ) )
						.concat("," ).concat( query( dbQuery, executeQuery( newDBOperation ), outType, newDBOperation ).toString() );
			}
		}else{
			DBOperation dbOperation = dbQuery.getSQL( getConnectionType() );
			return query( dbQuery, executeQuery( dbOperation ), outType, dbOperation ).toString();
		}
	}
	
	public String QueryToXML(DBQueryToStringInterface dbQuery)
	{
		return queryToString( dbQuery, OutString.XML );
	}
	
	public String QueryToXMLAtrribute(DBQueryToStringInterface dbQuery)
	{
		return queryToString( dbQuery, OutString.XMLATTRIBUTE );
	}
	
	public String QueryToJSON(DBQueryToStringInterface dbQuery)
	{
		return queryToString( dbQuery, OutString.JSON );
	}
	
	/**
	 * Tree output turns on the leaf handling in query, which stops child queries for leaf rows.
	 */
	public String QueryToJSONTree(DBQueryToStringInterface dbQuery)
	{
		return queryToString( dbQuery, OutString.JSONTREE );
	}
	
	/**
	 * Adds one grid column description: the name is both the title and the data index, and the
	 * text is centered.
	 */
	private void SetWebColumn( OutString webColumns, String wcn ){
		webColumns.newRow();
		webColumns.setColumn("text", wcn);
		webColumns.setColumn("dataIndex", wcn);
		webColumns.setColumn("style", "text-align:center" );
	}
	
	/**
	 * Adds one field description whose type text follows the FieldType. DATETIME also gets a date
	 * format; BINARY or any other code gets no type entry.
	 */
	private void SetWebField( OutString webFields, String cn, int ct ){
		webFields.newRow();
		webFields.setColumn("name",cn);
		switch( ct ){
		case FieldType.NUMBER:
			webFields.setColumn( "type", "float" );
			break;
		case FieldType.STRING:
			webFields.setColumn( "type", "string" );
			break;
		case FieldType.DATETIME:
			webFields.setColumn( "type", "date" );
			webFields.setColumn( "dateFormat", "Y-m-d H:i:s" );
			break;
		case FieldType.BOOLEAN:
			webFields.setColumn( "type", "boolean" );
			break;
		}
	}
	
	/**
	 * Pivots the result into JSON. Rows with equal rowField values merge into one output row, the
	 * text of columnField becomes a new column name, and columnValueField's value fills that
	 * column. Example: rows (N, Jan, 5) and (N, Feb, 3) with rowField {region}, columnField month
	 * and value amount give one row: region N, Jan 5, Feb 3, plus 合计 8 when summaries are
	 * requested. Returns the rows, then the field and column descriptions, joined by commas.
	 */
	public String QueryCrossToJSON(DBQueryToStringInterface dbQuery,
								   String[] rowField, String columnField, String columnValueField, Boolean createRowSummary )
	{
		processedRecordCount = 0;
		DBOperation dbOperation= dbQuery.getSQL( getConnectionType() );
		ResultSet rs = executeQuery( dbOperation );
		Statement st = null;
		try
		{
			ResultSetMetaData rmd = rs.getMetaData();
			int columnSize = rmd.getColumnCount();
			// Case-insensitive keys let the caller's rowField, columnField and columnValueField
			// names match the driver's column spelling; each of them must name a column of the
			// result.
			Map<String, Integer> columnType = new java.util.TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER); //字段名不分大小写
			String cn;
			
			OutString webFields=new OutString(OutString.JSON);
			webFields.setHeaderName("fields");
			
			OutString webColumns=new OutString(OutString.JSON);
			webColumns.setHeaderName("columns");
			
			for (int i=1; i<=columnSize; i++ ){	
				cn = rmd.getColumnName(i);
				
				boolean isFind=false;
				for (int j=0; j<rowField.length; j++){
					if ( rowField[j].equalsIgnoreCase(cn)  ){
						// Row fields become locked grid columns and also field descriptions; the
						// pivot columns are added after all rows are read.
						SetWebColumn(webColumns, cn );
						webColumns.setColumn("locked", Boolean.valueOf(true) );
						isFind=true;
						break;
					}
				}
				
				// Only the row fields and the two pivot columns are typed; other result columns
				// are ignored.
				if ( isFind || columnField.equalsIgnoreCase(cn) || columnValueField.equalsIgnoreCase(cn) ){
					int ct = getDataType( rmd.getColumnType(i) );
					columnType.put( cn, Integer.valueOf(ct) );
					
					if ( isFind ){
						SetWebField(webFields, cn, ct );
					}
				}
			}
			
			boolean isNull = false;
			Object valueObj = null;
			Map<String, OutString> table=new HashMap<String, OutString>();
			OutString os;
			Map<String, BigDecimal> rowSummary = new  HashMap<String, BigDecimal>();
			List<String> keys = new LinkedList<String>();
			Set<String> webFieldSet = new HashSet<String>();
			
			while ( rs.next() )
			{
				processedRecordCount++;
				// A fresh OutString holds this row's row-field values, and its row text then
				// serves as the merge key.
				os = new OutString(OutString.JSON);
				
				for (int i=0; i<rowField.length; i++){
					switch( columnType.get( rowField[i] ).intValue() ){
					case FieldType.NUMBER:
						valueObj = rs.getBigDecimal(rowField[i]);
						isNull = rs.wasNull();
						if( !isNull )
							os.setColumn( rowField[i], StaticFunction.cutBigDecimal( (BigDecimal)valueObj ) );
						else
							os.setColumn(rowField[i], "0");
						break;
					case FieldType.STRING:
						valueObj = rs.getString(rowField[i]);
						isNull = rs.wasNull();
						if( !isNull )
							os.setColumn( rowField[i], (String)valueObj );
						else
							os.setColumn( rowField[i], "");
						break;
					case FieldType.DATETIME:
						valueObj = rs.getTimestamp(rowField[i]);
						isNull = rs.wasNull();
						if( !isNull )
							os.setColumn( rowField[i], (Timestamp)valueObj );
						else
							os.setColumn( rowField[i], "");
						break;
					case FieldType.BOOLEAN:
						valueObj = rs.getBoolean(rowField[i]);
						isNull = rs.wasNull();
						if( !isNull )
							os.setColumn( rowField[i], (Boolean)valueObj );
						else
							os.setColumn( rowField[i], Boolean.FALSE );
						break;
					}
				}
				
				// When the key is already known, the earlier OutString is reused and this row only
				// adds its pivot cell; keys keeps first-seen order for output.
				String key = os.getRowString();
				if ( table.containsKey( key ) )
					os = table.get( key );
				else{
					table.put( key, os );
					keys.add( key );
				}
					
				// cf is the pivot column name: the cutBigDecimal text of a number, the string
				// itself, dateToString text for a timestamp, or true/false. NULL gives 0, an empty
				// string, or false.
				String cf = null;
				switch( columnType.get( columnField ).intValue() ){
				case FieldType.NUMBER:
					valueObj = rs.getBigDecimal(columnField);
					isNull = rs.wasNull();
					if( !isNull )
						cf = StaticFunction.cutBigDecimal( (BigDecimal)valueObj ).toString(); 
					else
						cf = "0";
					break;
				case FieldType.STRING:
					valueObj = rs.getString(columnField);
					isNull = rs.wasNull();
					if( !isNull )
						cf = (String)valueObj; 
					else
						cf = "";
					break;
				case FieldType.DATETIME:
					valueObj = rs.getTimestamp(columnField);
					isNull = rs.wasNull();
					if( !isNull )
						cf = StaticFunction.dateToString( (Timestamp)valueObj ); 
					else
						cf = "";
					break;
				case FieldType.BOOLEAN:
					valueObj = rs.getBoolean(columnField);
					isNull = rs.wasNull();
					if( !isNull )
						cf =  ((Boolean)valueObj).toString(); 
					else
						cf = Boolean.FALSE.toString();
					break;
				}
				
				// A second value for the same row and column overwrites the cell, while the row
				// summary still adds both non-null numbers.
				switch( columnType.get( columnValueField ).intValue() ){
				case FieldType.NUMBER:
					valueObj = rs.getBigDecimal(columnValueField);
					isNull = rs.wasNull();
					if( !isNull ){
						os.setColumn( cf, StaticFunction.cutBigDecimal( (BigDecimal)valueObj ) );
						// Only non-null numeric values are summed; a NULL writes 0 to the cell but
						// is left out of the summary.
						if (createRowSummary){
							if ( rowSummary.containsKey( key ) )
								rowSummary.put( key , rowSummary.get(key).add( (BigDecimal)valueObj) );
							else
								rowSummary.put( key , (BigDecimal)valueObj);
						}
					}else
						os.setColumn(cf, "0");
					break;
				case FieldType.STRING:
					valueObj = rs.getString(columnValueField);
					isNull = rs.wasNull();
					if( !isNull )
						os.setColumn( cf, (String)valueObj );
					else
						os.setColumn(cf, "");
					break;
				case FieldType.DATETIME:
					valueObj = rs.getTimestamp(columnValueField);
					isNull = rs.wasNull();
					if( !isNull )
						os.setColumn( cf, (Timestamp)valueObj );
					else
						os.setColumn(cf, "");
					break;
				case FieldType.BOOLEAN:
					valueObj = rs.getBoolean(columnValueField);
					isNull = rs.wasNull();
					if( !isNull )
						os.setColumn( cf, (Boolean)valueObj );
					else
						os.setColumn( cf, Boolean.FALSE );
					break;
				}
				
				if( !webFieldSet.contains(cf) ){
					webFieldSet.add(cf);
				}
			}
			
			// webFieldSet is a HashSet, so generated pivot columns are described in hash order,
			// not in the order they were first met.
			Iterator<String> iterator = webFieldSet.iterator();
			while(iterator.hasNext()){
				String wcn = iterator.next();
				SetWebField(webFields, wcn, columnType.get( columnValueField ).intValue() );
				SetWebColumn( webColumns, wcn);
			}
			// The summary column is described after the pivot columns and is always typed as a
			// number.
			if (createRowSummary ){
				SetWebColumn(webColumns, "合计");
				SetWebField(webFields, "合计", FieldType.NUMBER );
			}
			
			os = new OutString(OutString.JSON);
			
			os.setRowName( dbQuery.getRowName() );
			os.setHeaderName( dbQuery.getHeaderName() );
			
			Iterator<String> iterator1 = keys.iterator();
			while( iterator1.hasNext() ){
				String key = iterator1.next();
				OutString rowos = table.get( key );
				
				// Rows with no non-null number get an explicit zero summary.
				if( createRowSummary ){
					if ( rowSummary.containsKey( key ) )
						rowos.setColumn("合计", rowSummary.get( key ) );
					else
						rowos.setColumn("合计", BigDecimal.ZERO );
				}
				os.appendRow(rowos);
			}

			// Only the data output uses the query's header and row names; the descriptions are
			// named fields and columns.
			return os.toString() + "," + webFields.toString() + "," + webColumns.toString();
		}catch (Exception ex){
			throw new RuntimeExceptionHandler(ex);
		}finally{
			if ( rs != null ){
				try{
					st = rs.getStatement();
					getProcedureOutput(dbOperation, st);
					rs.close();
					st.close();
					rs = null;
					st = null;
				}catch (Exception ex){
					throw new RuntimeExceptionHandler(ex);
				}
			}
		}
	}
	
	/**
	 * Builds entities from the find statement; child entity queries add their entities to the same
	 * flat list.
	 */
	public List<? extends AbstractorDBEntity> QueryToDBEntity(DBQueryToDBEntityInterface dbQuery)
	{
		processedRecordCount = 0;
		return queryDBEntity( dbQuery, executeQuery( dbQuery.getFindEntitySQL( getConnectionType() ) ) );
	}
	
	/**
	 * Copies the whole stream into memory in 1024-byte reads and closes the source, so the
	 * returned stream stays readable after the result set is closed. It reads to the end of the
	 * stream, so the full value is held in memory.
	 */
	private ByteArrayInputStream readBinary( InputStream inputStream )throws IOException{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int count = -1;
		while ( ( count = inputStream.read(data, 0, 1024) ) != -1 )
			bout.write(data, 0, count);
		inputStream.close();
		data = bout.toByteArray();
		bout.close();
		return new ByteArrayInputStream( data );
	}
	
	/**
	 * Creates one entity per row through DBQueryOnSetValue and sets each non-null column by name;
	 * a NULL column leaves the entity's field untouched. Child queries bound to the row run
	 * recursively, and their entities follow the parent in the returned list: parent, its
	 * children, then the next parent.
	 */
	private List<? extends AbstractorDBEntity> queryDBEntity(DBQueryToDBEntityInterface dbQuery, ResultSet rs)
	{
		Statement st = null;
		try
		{
			ResultSetMetaData rmd = rs.getMetaData();
			int columnSize = rmd.getColumnCount();
			String[] columns = new String[ columnSize ];
			int[] types = new int[ columnSize ];
			
			// 设置表的所有字段与类型
			for (int i=1; i<=columnSize; i++ ){	
				// Unlike the other readers, this one never lowercases names; they are passed to
				// setValue as the driver reports them.
				columns[i-1] = rmd.getColumnName(i);
				types[i-1] = getDataType( rmd.getColumnType(i) );
			}
			
			// 子表的处理
			DBQueryEntityList dbql = dbQuery.getDBQueryEntityList();
			DBOperation orgdbqStr[] = new DBOperation[dbql.size()];
			String[] dbqStr = new String[dbql.size()]; // 子表SQL串
			List []dboperas = new List[dbql.size()]; // 子表的SQL参数列
			int index=0;
			DBOperation dbOperation;
			while ( dbql.hasNext() )
			{
				DBQueryToDBEntityInterface dbq = dbql.next();
				dbOperation = dbq.getFindEntitySQL( getConnectionType() );
				dbqStr[index] = dbOperation.getExecuteSQL();
				orgdbqStr[index] = dbOperation;
				dboperas[index] = new ArrayList<Object>();
				if(  dbOperation.getParameters() != null )
					dboperas[index].addAll( dbOperation.getParameters());
				index++;
			}
			
			// 变量初始化
			boolean isNull = false;
			boolean isChangeSQL = false;
			boolean isChangeParams = false;
			Object valueObj = null;
			
			// setValueEnd is called once after all rows, so the helper spans the whole read; each
			// recursive call uses its own helper.
			DBQueryOnSetValue dbSetValue = new DBQueryOnSetValue( dbQuery );
			AbstractorDBEntity dbEntity;
			ArrayList<AbstractorDBEntity> ar = new ArrayList<AbstractorDBEntity>();
			while ( rs.next() )
			{
				processedRecordCount++;
				dbEntity = dbSetValue.createDBEntity();
				ar.add( dbEntity );
				isChangeSQL = false;
				isChangeParams=false;
				
				for( int i =1; i<= columnSize; i++ ){
					isNull = false;
					switch( types[i-1] ){
					case FieldType.NUMBER:
						valueObj = rs.getBigDecimal(i);
						isNull = rs.wasNull();
						if( !isNull )
							dbEntity.setValue( columns[i-1], valueObj );
						break;
					case FieldType.STRING:
						valueObj = rs.getString(i);
						isNull = rs.wasNull();
						if( !isNull )
							dbEntity.setValue( columns[i-1], valueObj );
						break;
					case FieldType.DATETIME:
						valueObj = rs.getTimestamp(i);
						isNull = rs.wasNull();
						if( !isNull )
							dbEntity.setValue( columns[i-1], valueObj );
						break;
					case FieldType.BOOLEAN:
						valueObj = rs.getBoolean(i);
						isNull = rs.wasNull();
						if( !isNull )
							dbEntity.setValue( columns[i-1], valueObj );
						break;
					case FieldType.BINARY:
						valueObj = rs.getBinaryStream(i);
						isNull = rs.wasNull();
						if( !isNull ){
							dbEntity.setValue( columns[i-1], readBinary( (InputStream)valueObj ) );
						}
						break;
					}
					
					String targetName =":".concat(columns[i-1]) ;
					for( int iq=0; iq<dbqStr.length; iq++ ){
						String dbqSQL = dbqStr[iq];
						if( dbqSQL.contains( targetName ) ){
							isChangeSQL = true;
							
							if( !isNull ){
								dbqStr[ iq ] = dbqSQL.replace( targetName, "?");
								int pi = dboperas[iq].indexOf( ":$@$@$:".concat(columns[i-1]).concat(":$@$@$:") );
								while ( pi >= 0 ){
									dboperas[iq].set( pi, valueObj );
									pi = dboperas[iq].indexOf( ":$@$@$:".concat(columns[i-1]).concat(":$@$@$:") );
									isChangeParams = true;
								}
							}else
								dbqStr[ iq ] = "";//将向具有一个空集的SQL语句,执行肯定为空.直接跳过这SQL的执行工序
						}		
					}
				}
				
				for ( int i=0; i<dbqStr.length; i++ ){
					if( dbqStr[i].length() != 0 )
						ar.addAll( queryDBEntity( dbql.getDBQuery(i), executeQuery( new DBOperation(dbqStr[i], dboperas[i], orgdbqStr[i].getParameterTypes()) ) ) );
				}
				if( isChangeSQL && dbqStr.length!=0 )
				{
					for( int i=0; i<dbqStr.length; i++ ){
						dbqStr[i] = orgdbqStr[i].getExecuteSQL();
					}
				}
				if( isChangeParams && dboperas.length!=0 ){
					for( int i=0; i<dboperas.length; i++ ){
						dboperas[i].clear();
						if( orgdbqStr[i].getParameters() != null )
							dboperas[i].addAll(orgdbqStr[i].getParameters());
					}
				}
			}
			dbSetValue.setValueEnd();
			return ar;
		}catch ( Exception rex ){
			throw new RuntimeExceptionHandler(rex);
		}finally{
			if ( rs != null ){
				try{
					st = rs.getStatement();
					rs.close();
					st.close();
					rs = null;
					st = null;
				}catch (Exception ex){
					throw new RuntimeExceptionHandler(ex);
				}
			}
		}
	}
	
	/**
	 * Appends each parameter as Type:value, comma-separated, for example BigDecimal:5,String:abc.
	 * Timestamps use dateToString, a null timestamp prints null, and binary values print a fixed
	 * text instead of their content. Nothing is appended when either list is null.
	 */
	private void DBOperationParamToString( StringBuffer sb, DBOperation dbsave ){
		List<FieldType> dbsaveType = dbsave.getParameterTypes();
		List<?> dbPara = dbsave.getParameters();
		if( dbsaveType == null || dbPara == null )
			return ;
		FieldType ft;
		Timestamp tv;
		boolean isDateTime=false;
		boolean isBinary=false;
		for( int k=0; k<dbsaveType.size(); k++ ){
			if( k!=0 )
				sb.append( "," );
			ft = dbsaveType.get( k );
			switch( ft.getType() ){
			case FieldType.NUMBER:
				sb.append( "BigDecimal:" );
				break;
			case FieldType.STRING:
				sb.append( "String:" );
				break;
			case FieldType.DATETIME:
				sb.append( "DateTime:" );
				isDateTime=true;
				break;
			case FieldType.BOOLEAN:
				sb.append( "Boolean:" );
				break;
			case FieldType.BINARY:
				sb.append( "Binary:" );
				isBinary=true;
				break;
			}
			if( isDateTime ){
				tv=(Timestamp)dbPara.get(k);
				if( tv == null )
					sb.append( "null" );
				else
					sb.append( StaticFunction.dateToString(tv) );
				isDateTime=false;
			}else if( isBinary ){
				sb.append( "DBType is Binary" );
				isBinary=false;
			}else
				sb.append( dbPara.get(k) );
		}
	}
	
	/**
	 * Renders SQL and parameters for log and error text. With mustRun false it skips the work by
	 * returning null at levels above debug; error paths pass true so they always get the text.
	 */
	private String DBOperationToString(String SQLs, DBOperation dbsList, boolean mustRun )
	{
		if( !mustRun ){
			if ( Logger.getRootLogger().getLevel().toInt() > 10000 ) // 如果大于 LEVEL.DEBUG 则忽略
				return null;
		}
		StringBuffer sb= new StringBuffer( "/**要执行的SQL语句\n[" );
		sb.append( SQLs ).append( "]" ).append( "\n" )
		.append( "参数列表[" ).append( "\n" );
		
		sb.append( "\t{" );
		DBOperationParamToString( sb, dbsList );
		sb.append( "}" ).append( "\n" );
		sb.append("]**/");
		
		return sb.toString();
	}
	
	/**
	 * Same rendering for a group of operations that share one SQL text, with one brace-wrapped
	 * parameter block per operation.
	 */
	private String DBOperationToString(String SQLs, 
			List<DBOperation> dbsList, boolean mustRun )
	{
		if( !mustRun ){
			if ( Logger.getRootLogger().getLevel().toInt() > 10000 ) // 如果大于 LEVEL.DEBUG 则忽略
				return null;
		}
		StringBuffer sb= new StringBuffer("/**要执行的SQL语句\n[" );
		sb.append( SQLs ).append( "]" ).append( "\n" )
					.append( "参数列表[" ).append( "\n" );
		DBOperation dbsave;
		for( int j=0; j<dbsList.size(); j++ ){
			
			if( j!=0 )
				sb.append( "," );
			
			sb.append( "\t{" );
			dbsave = dbsList.get( j );
			DBOperationParamToString( sb, dbsave );
			sb.append( "}" ).append( "\n" );
		}
		
		sb.append( "]**/" );
		
		return sb.toString();
	}
	
	/**
	 * Saves one entity's operation as a single-statement group through the generic executor; an
	 * empty SQL text means there is nothing to do and returns true.
	 */
	private boolean SaveDBOperationToDB( DBOperation dbOperation, AbstractorDBEntity dbEntity, boolean withCommit ) 
	{
		ArrayList<String> SQLs = new ArrayList<String>();
		ArrayList<List<DBOperation>> dbSaves = new ArrayList<List<DBOperation>>();
		ArrayList<AbstractorDBEntity> autoIncrementEntitys = 
										new ArrayList<AbstractorDBEntity>();
		ArrayList<Boolean> autoIncrements = new ArrayList<Boolean>();
		
		String SQL = dbOperation.getExecuteSQL();
		
		if( !SQL.equals("") && SQL != null ){
			boolean isAutoIncrement = CheckAutoIncrement( dbEntity );
			autoIncrements.add( isAutoIncrement );
			SQLs.add( SQL );
			ArrayList<DBOperation> dbsArr = new ArrayList<DBOperation>();
			dbsArr.add( dbOperation );
			dbSaves.add( dbsArr );
			if( isAutoIncrement )
				autoIncrementEntitys.add( dbEntity );
			
			return SaveDBOperationToDBExecute( SQLs, dbSaves, autoIncrementEntitys, autoIncrements, withCommit );
		}else
			return true;
	}
	
	/**
	 * True only for an insert (operation code 1) whose entity asks for the generated value back
	 * and has an auto-increment field; such statements request generated keys.
	 */
	private boolean CheckAutoIncrement( AbstractorDBEntity dbEntity ){
		if( dbEntity.useAutoIncrementValueByInsert()
				&& dbEntity.getAutoIncrement() != -1
					&& dbEntity.getOperation() == 1 ) // insert
			return true;
		else 
			return false;
	}
	
	/**
	 * Groups operations before executing them. Auto-increment inserts each get their own
	 * statement; other operations with identical SQL text share one statement and run as a batch.
	 * Groups run in order of first appearance: ops A1, B1, A2, where A1 and A2 share SQL, become
	 * groups [A1, A2] and [B1], so A2 runs before B1.
	 */
	private boolean SaveDBOperationToDB( List<DBOperation> dbOperation, List<? extends AbstractorDBEntity> dbEntitys, boolean withCommit ) 
	{
		ArrayList<String> SQLs = new ArrayList<String>();
		ArrayList<List<DBOperation>> dbSaves = new ArrayList<List<DBOperation>>();
		ArrayList<AbstractorDBEntity> autoIncrementEntitys = 
				new ArrayList<AbstractorDBEntity>();
		ArrayList<Boolean> autoIncrements = new ArrayList<Boolean>();
		
		for( int i=0; i<dbOperation.size(); i++ ){
			
			DBOperation dbs = dbOperation.get( i );
			String SQL = dbs.getExecuteSQL();
			if( SQL.equals( "" ) || SQL == null )
				continue;
			// dbEntitys is read by the same index as dbOperation, so the two lists must be
			// parallel.
			AbstractorDBEntity dbe = dbEntitys.get( i );
			
			boolean isAutoIncrement = CheckAutoIncrement( dbe );
			
			if( isAutoIncrement ){
				autoIncrementEntitys.add( dbe );
				autoIncrements.add( true );
				
				SQLs.add( SQL );
				ArrayList<DBOperation> dbsArr = new ArrayList<DBOperation>();
				dbsArr.add( dbs );
				dbSaves.add( dbsArr );
			}else{
				int index=SQLs.indexOf( SQL );
				
				if ( index >=0 ){
					dbSaves.get( index ).add( dbs );
				}else{
					autoIncrements.add( false );
					SQLs.add( SQL );
					ArrayList<DBOperation> dbsArr = new ArrayList<DBOperation>();
					dbsArr.add( dbs );
					dbSaves.add( dbsArr );
				}
			}
		}
		openDBConnection();
		
		// The type is read straight from the field after the connection is opened, so the Oracle
		// executor is used only when type checking detected Oracle; the single-entity save never
		// takes this path.
		if( ConnectionType == 2 ) // Oracle
			return SaveDBOperationToOracleExecute( SQLs, dbSaves, autoIncrementEntitys, autoIncrements, withCommit );
		else
			return SaveDBOperationToDBExecute( SQLs, dbSaves, autoIncrementEntitys, autoIncrements, withCommit );
	}
	
	/**
	 * Treats two fixed message fragments as a lost connection, so callers report it in a short
	 * form instead of dumping the SQL.
	 */
	private boolean CheckSQLExceptionMsg( SQLException sqlex ){
		String sqlerrmsg = sqlex.getMessage();
		if( sqlerrmsg.indexOf( "Connection aborted by peer" )>=0
				|| sqlerrmsg.indexOf( "该连接已关闭" ) >=0 )
			return true;
		else 
			return false;
	}
	
	/**
	 * Runs the grouped statements in one transaction. Phase one prepares every statement and binds
	 * parameters, adding each operation of a multi-operation group to a batch. Phase two executes
	 * them with auto-commit off and requires each row count to be exactly 1. With withCommit false
	 * the transaction is left open, auto-commit off, for the caller to finish.
	 */
	private boolean SaveDBOperationToDBExecute(ArrayList<String> SQLs,
			ArrayList<List<DBOperation>> dbSaves,
			ArrayList<AbstractorDBEntity> autoIncrementEntitys,
			ArrayList<Boolean> autoIncrements,
			boolean withCommit) {
		PreparedStatement[] sts;
		int[] bi;
		if( SQLs.size() == 0 )
			return true;
		
		sts = new PreparedStatement[SQLs.size()];
		boolean[] isBatchs = new boolean[SQLs.size()];
		openDBConnection();

		int i;
		List<DBOperation> dbsList;
		DBOperation dbsave;
		int j;
		int curIndex=-1;
		int dbeIndex=0;
		List<FieldType> dbsaveType;
		List<?> dbPara;
		FieldType ft;
		boolean isNormalError = false;
		
		try {
			for (i = 0; i < SQLs.size(); i++) {
				curIndex=i;
				// Generated keys are requested only for groups whose first operation was an
				// auto-increment insert.
				if( autoIncrements.get(i).booleanValue() )
					sts[i] = conn.prepareStatement( SQLs.get(i), Statement.RETURN_GENERATED_KEYS );
				else
					sts[i] = conn.prepareStatement( SQLs.get(i) );
				dbsList = dbSaves.get(i);
				
				// A single operation is bound directly and run with executeUpdate; two or more use
				// addBatch and executeBatch.
				if( dbsList.size() > 1 )
					isBatchs[i]=true;
				else
					isBatchs[i]=false;
				
				for (j = 0; j < dbsList.size(); j++) {
					dbsave = dbsList.get(j);
					dbsaveType = dbsave.getParameterTypes();
					dbPara = dbsave.getParameters();
					// An operation without parameter types or values is not bound.
					if( dbsaveType == null || dbPara == null )
						continue;
					for( int k=0; k<dbsaveType.size(); k++ ){
						ft = dbsaveType.get( k );
						switch( ft.getType() ){
						case FieldType.NUMBER:
							sts[i].setBigDecimal(k+1, (BigDecimal)dbPara.get(k) );
							break;
						case FieldType.STRING:
							sts[i].setString(k+1, (String)dbPara.get(k) );
							break;
						case FieldType.DATETIME:
							sts[i].setTimestamp(k+1, (Timestamp)dbPara.get(k));
							break;
						case FieldType.BOOLEAN:
							sts[i].setBoolean(k+1, (Boolean)dbPara.get(k));
							break;
						case FieldType.BINARY:
							sts[i].setBinaryStream(k+1, (InputStream)dbPara.get(k));
							break;
						}// end switch
					}// end for k
					
					if( isBatchs[i] )
						sts[i].addBatch();
				}// end for j
			}// end for i
			
			// 保存数据
			boolean isFail=false;
			DBOperation failDBOperation=null;
			log.debug("开始保存数据");
			// Auto-commit is switched off only after every statement is prepared and bound, so an
			// error in that phase happens before the connection mode is changed.
			conn.setAutoCommit(false);
			
			for (i = 0; i < sts.length; i++) {
				curIndex=i;
				if ( isBatchs[i] ){
					bi = sts[i].executeBatch();
					for( j=0; j<bi.length; j++ ){
						// Each batch entry must report 1 row or SUCCESS_NO_INFO, and the first
						// other count records the failing operation. The break leaves only this
						// count loop, so the remaining groups still run before the failure is
						// handled.
						if ( bi[j] != 1 && bi[j] != Statement.SUCCESS_NO_INFO ){
							isFail = true;
							failDBOperation = dbSaves.get(curIndex).get(j);
							break;
						}
					}
					log.debug( DBOperationToString( SQLs.get(curIndex), dbSaves.get(curIndex), false ) );
				}else{
					// A count other than 1, including 0 when an update finds no matching row,
					// fails the save.
					if (sts[i].executeUpdate() == 1) {
						if( autoIncrements.get(i) ){
							ResultSet rs = sts[i].getGeneratedKeys();
							
							if ( rs.next() ){
								Long id = rs.getLong(1);
								// Auto-increment entities are taken in group order by dbeIndex.
								// The generated long is stored as a BigDecimal in the field at the
								// entity's auto-increment index.
								AbstractorDBEntity dbe = autoIncrementEntitys.get( dbeIndex );
								dbe.setValue( dbe.getFieldNames()
										.get( dbe.getAutoIncrement() ), 
										new BigDecimal(id.longValue()));
							}
							// dbeIndex advances even when no key comes back, which keeps it
							// aligned with the next auto-increment group.
							dbeIndex++;
							rs.close();
							rs=null;
						}
						log.debug( DBOperationToString( SQLs.get(curIndex), dbSaves.get(curIndex), false ) );
					}else{
						isFail = true;
						failDBOperation = dbSaves.get(curIndex).get(0);
						break;
					}// end if sate.execute
				}	
			}
			
			// A failure is rolled back only when this call owns the commit; the log entry and the
			// thrown message share one generated log number.
			if (isFail){
				if (withCommit) {
					conn.rollback();
					conn.setAutoCommit(true);
				}
				// isNormalError tells the generic catch below that this exception was raised on
				// purpose, so it is wrapped without repeating the SQL.
				isNormalError = true;
				processedRecordCount = 0;
				String lognum = IDGenerater.generaterStringID();
				log.error("错误日志号:" + lognum + "\r\n错误信息:" + "要更新数据的行已被改变或无法找到要更新的行"
								+ DBOperationToString(SQLs.get(curIndex), failDBOperation, true));
				throw new RuntimeExceptionHandler("要更新数据的行已被改变或无法找到要更新的行" + ",错误日志号" + lognum );
			}	
			if (withCommit) {
				conn.commit();
				conn.setAutoCommit(true);
				log.debug("保存数据完毕");
			}
		} catch ( SQLException sqlex ) {
			try{
				// Rollback happens only if a transaction was started here and this call owns the
				// commit.
				if( !conn.getAutoCommit() && withCommit ){
					conn.rollback();
					conn.setAutoCommit(true);
				}
				processedRecordCount=0;
				if( CheckSQLExceptionMsg( sqlex ) )
					throw new RuntimeExceptionHandler("数据库连接已断,具体错误原因:" + sqlex.getMessage());
				else
					throw new RuntimeExceptionHandler(this.getClass().getName(),"SaveDBOperationToDB",
						DBOperationToString( SQLs.get(curIndex), dbSaves.get(curIndex), true), sqlex);	
			}catch ( SQLException exx ){
				if( CheckSQLExceptionMsg( exx ) )
					throw new RuntimeExceptionHandler("数据库连接已断,具体错误原因:" + exx.getMessage());
				else
					throw new RuntimeExceptionHandler( exx );	
			}
		} catch ( Exception ex ) {
			processedRecordCount=0;
			if ( !isNormalError )
				throw new RuntimeExceptionHandler(this.getClass().getName(),"SaveDBOperationToDB",
						DBOperationToString( SQLs.get(curIndex), dbSaves.get(curIndex), true), ex);
			else
				throw new  RuntimeExceptionHandler(ex);
		}finally{
			// Every prepared statement is closed whether the save succeeded or failed.
			try{
				for (i = 0; i < sts.length; i++)
					if ( sts[i] != null ){
						sts[i].close();
						sts[i]=null;
					}
			}catch (Exception ex){
				throw new RuntimeExceptionHandler(ex);
			}
		}
		
		try{
			for(int i2=0; i2<sts.length; i2++)
				if ( sts[i2] != null ){
					sts[i2].close();
					sts[i2]=null;
				}
			return true;
		}catch (Exception ex){
			throw new RuntimeExceptionHandler(ex);
		}
	}
	
	/**
	 * Oracle form of the executor. Single-operation groups are bound and run as in the generic
	 * path. Multi-operation groups are bound and executed row by row under the driver's update
	 * batching, and the counts returned by sendBatch must add up to the number of operations.
	 */
	private boolean SaveDBOperationToOracleExecute(ArrayList<String> SQLs,
			ArrayList<List<DBOperation>> dbSaves,
			ArrayList<AbstractorDBEntity> autoIncrementEntitys,
			ArrayList<Boolean> autoIncrements,
			boolean withCommit) {
		PreparedStatement[] sts;
		if( SQLs.size() == 0 )
			return true;
		
		sts = new PreparedStatement[SQLs.size()];
		boolean[] isBatchs = new boolean[SQLs.size()];
		openDBConnection();

		int i;
		List<DBOperation> dbsList;
		DBOperation dbsave;
		int j;
		int curIndex=-1;
		int dbeIndex=0;
		List<FieldType> dbsaveType;
		List<?> dbPara;
		FieldType ft;
		boolean isNormalError = false;
		
		try {
			for (i = 0; i < SQLs.size(); i++) {
				curIndex=i;
				if( autoIncrements.get(i).booleanValue() )
					sts[i] = conn.prepareStatement( SQLs.get(i), Statement.RETURN_GENERATED_KEYS );					
				else
					sts[i] = conn.prepareStatement( SQLs.get(i) );
				dbsList = dbSaves.get(i);
				
				if( dbsList.size() > 1 )
					isBatchs[i]=true;
				else
					isBatchs[i]=false;
				
				// Batch groups are bound later, row by row, inside the execution loop.
				if( !isBatchs[i] ){ 
					for (j = 0; j < dbsList.size(); j++) {
						dbsave = dbsList.get(j);
						dbsaveType = dbsave.getParameterTypes();
						dbPara = dbsave.getParameters();
						if( dbsaveType == null || dbPara == null )
							continue;
						for( int k=0; k<dbsaveType.size(); k++ ){
							ft = dbsaveType.get( k );
							switch( ft.getType() ){
							case FieldType.NUMBER:
								sts[i].setBigDecimal(k+1, (BigDecimal)dbPara.get(k) );
								break;
							case FieldType.STRING:
								sts[i].setString(k+1, (String)dbPara.get(k) );
								break;
							case FieldType.DATETIME:
								sts[i].setTimestamp(k+1, (Timestamp)dbPara.get(k));
								break;
							case FieldType.BOOLEAN:
								sts[i].setBoolean(k+1, (Boolean)dbPara.get(k));
								break;
							case FieldType.BINARY:
								sts[i].setBinaryStream(k+1, (InputStream)dbPara.get(k));
								break;
							}// end switch
						}// end for k
					}// end for j
				}// end if !isBatchs
			}// end for i
			
			// 保存数据
			boolean isFail=false;
			DBOperation failDBOperation=null;
			log.debug("开始保存数据");
			conn.setAutoCommit(false);
			
			for (i = 0; i < sts.length; i++) {
				curIndex=i;
				if ( isBatchs[i] ){
					// The statement is cast directly when possible; otherwise it is unwrapped from
					// a wrapping statement.
					oracle.jdbc.OraclePreparedStatement orasts;
					try{
						orasts=(oracle.jdbc.OraclePreparedStatement)sts[i];
					}catch ( Exception oraex ){
						orasts=sts[i].unwrap( oracle.jdbc.OraclePreparedStatement.class );
					}
					// With update batching on, executeUpdate queues the row and sendBatch sends
					// the queue, returning the rows it processed.
					orasts.setExecuteBatch(100);
					
					dbsList = dbSaves.get( i );
					int exeint =dbsList.size();
					int ci=0;
					int cbi=0;
					boolean isrun=false;
					
					for( j=0; j<dbsList.size(); j++ ){
						dbsave = dbsList.get(j);
						dbsaveType = dbsave.getParameterTypes();
						dbPara = dbsave.getParameters();
						if( dbsaveType==null || dbPara==null )
							continue;
						for( int k=0; k<dbsaveType.size(); k++ ){
							ft = dbsaveType.get( k );
							switch( ft.getType() ){
							case FieldType.NUMBER:
								orasts.setBigDecimal(k+1, (BigDecimal)dbPara.get(k) );
								break;
							case FieldType.STRING:
								orasts.setString(k+1, (String)dbPara.get(k) );
								break;
							case FieldType.DATETIME:
								orasts.setTimestamp(k+1, (Timestamp)dbPara.get(k));
								break;
							case FieldType.BOOLEAN:
								orasts.setBoolean(k+1, (Boolean)dbPara.get(k));
								break;
							case FieldType.BINARY:
								orasts.setBinaryStream(k+1, (InputStream)dbPara.get(k));
								break;
							}// end switch
						}// end for k
						
						orasts.executeUpdate();
						ci++;
						isrun=true;
						
						// ci counts rows queued since the last send. When ci+1 reaches 100, that
						// is after 99 rows, the queue is sent and its count is added to cbi.
						if(ci+1 == 100 ){
							int bi=orasts.sendBatch();
							ci=0;
							cbi=bi+cbi;
							isrun=false;
						}
					}// end for j
					
					// Rows still queued after the loop are sent once more.
					if( isrun){
						int bi=orasts.sendBatch();
						cbi=bi+cbi;
					}
					
					// Example: 250 operations must produce a cbi of 250 across all sends. Any
					// difference fails the save without naming a single failing operation, so the
					// whole group is logged.
					if ( cbi != exeint ){
						isFail = true;
						break;
					}
					
					log.debug( DBOperationToString( SQLs.get(curIndex), dbSaves.get(curIndex), false ) );
				}else{
					if (sts[i].executeUpdate() == 1) {
						if( autoIncrements.get(i) ){
							ResultSet rs = sts[i].getGeneratedKeys();
							
							if ( rs.next() ){
								Long id = rs.getLong(1);
								AbstractorDBEntity dbe = autoIncrementEntitys.get( dbeIndex );
								dbe.setValue( dbe.getFieldNames()
										.get( dbe.getAutoIncrement() ), 
										new BigDecimal(id.longValue()));
							}
							dbeIndex++;
							rs.close();
							rs=null;
						}
						log.debug( DBOperationToString( SQLs.get(curIndex), dbSaves.get(curIndex), false ) );
					}else{
						isFail = true;
						failDBOperation = dbSaves.get(curIndex).get(0);
						break;
					}// end if sate.execute
				}	// end isBatchs
			}
			
			if (isFail){
				if (withCommit) {
					conn.rollback();
					conn.setAutoCommit(true);
				}
				isNormalError = true;
				processedRecordCount = 0;
				String lognum = IDGenerater.generaterStringID();
				
				if( failDBOperation == null )
					log.error("错误日志号:" + lognum + "\r\n错误信息:" + "要更新数据的行已被改变或无法找到要更新的行"
						+ DBOperationToString(SQLs.get(curIndex), dbSaves.get(curIndex), true));
				else
					log.error("错误日志号:" + lognum + "\r\n错误信息:" + "要更新数据的行已被改变或无法找到要更新的行"
							+ DBOperationToString(SQLs.get(curIndex), failDBOperation, true));
				
				throw new RuntimeExceptionHandler("要更新数据的行已被改变或无法找到要更新的行" + ",错误日志号" + lognum );
			}	
			if (withCommit) {
				conn.commit();
				conn.setAutoCommit(true);
				log.debug("保存数据完毕");
			}
		} catch ( SQLException sqlex ) {
			try{
				if( !conn.getAutoCommit() && withCommit ){
					conn.rollback();
					conn.setAutoCommit(true);
				}
				processedRecordCount=0;
				throw new RuntimeExceptionHandler(this.getClass().getName(),"SaveDBOperationToDB",
						DBOperationToString( SQLs.get(curIndex), dbSaves.get(curIndex), true), sqlex);	
			}catch ( Exception exx ){
				throw new RuntimeExceptionHandler( exx );	
			}
		} catch ( Exception ex ) {
			processedRecordCount=0;
			if ( !isNormalError )
				throw new RuntimeExceptionHandler(this.getClass().getName(),"SaveDBOperationToDB",
						DBOperationToString( SQLs.get(curIndex), dbSaves.get(curIndex), true), ex);
			else
				throw new  RuntimeExceptionHandler(ex);
		}finally{
			try{
				for (i = 0; i < sts.length; i++)
					if ( sts[i] != null ){
						sts[i].close();
						sts[i]=null;
					}
			}catch (Exception ex){
				throw new RuntimeExceptionHandler(ex);
			}
		}
		
		try{
			for(int i2=0; i2<sts.length; i2++)
				if ( sts[i2] != null ){
					sts[i2].close();
					sts[i2]=null;
				}
			return true;
		}catch (Exception ex){
			throw new RuntimeExceptionHandler(ex);
		}
	}
	
	/**
	 * Saves with commit, so the list is written in its own transaction.
	 */
	public boolean SaveToDB(List<? extends AbstractorDBEntity> dbEntitys) 
	{
		return SaveToDB( dbEntitys, true );
	}
	
	/**
	 * Assigns IDs, builds each entity's operation, and saves them as one grouped transaction;
	 * withCommit false leaves the transaction open for the caller.
	 */
	protected boolean SaveToDB(List<? extends AbstractorDBEntity> dbEntitys, boolean withCommit) 
	{
		ArrayList<AbstractorDBEntity> dbsNumberID = new ArrayList<AbstractorDBEntity>();
		ArrayList<AbstractorDBEntity> dbsStringID = new ArrayList<AbstractorDBEntity>();
		
		AbstractorDBEntity dbe;
		for( int i=0; i<dbEntitys.size(); i++ ){
			dbe = dbEntitys.get( i );
			
			// Only entities with an empty ID whose ID column is not the auto-increment column get
			// a generated ID. String and number IDs are requested in one call each, and other ID
			// types get none.
			if( dbe.isEmptyID() && dbe.getAutoIncrement() != dbe.getIDPKIndex() ){
				FieldType ft = dbe.getFieldTypes().get( dbe.getIDPKIndex() );
				
				if( ft.isString() ){
					dbsStringID.add( dbe );
				}else if( ft.isNumber() )
					dbsNumberID.add( dbe );
			}
		}
		
		if( dbsStringID.size() > 0 ){
			String[] ids = IDGenerater.generaterStringID( dbsStringID.size() );
			AbstractorDBEntity dbs;
			for( int i=0; i<dbsStringID.size(); i++ ){
				dbs = dbsStringID.get( i );
				dbs.setValue( dbs.getFieldNames().get( dbs.getIDPKIndex() ), ids[i] );
			}
		}
		
		if( dbsNumberID.size() > 0 ){
			BigDecimal[] ids = IDGenerater.generaterNumberID( dbsNumberID.size() );
			AbstractorDBEntity dbs;
			for( int i=0; i<dbsNumberID.size(); i++ ){
				dbs = dbsNumberID.get( i );
				dbs.setValue( dbs.getFieldNames().get( dbs.getIDPKIndex() ), ids[i] );
			}
		}

		ArrayList<DBOperation> ar = new ArrayList<DBOperation>(dbEntitys.size());
		ArrayList<AbstractorDBEntity> ae = new ArrayList<AbstractorDBEntity>(dbEntitys.size());//与ar对应的实体
		DBOperation dbOperation;
		for( int i=0; i<dbEntitys.size(); i++ ){
			// An entity returning null has nothing to save and is left out of both lists, which
			// stay parallel for the grouping step.
			dbOperation = dbEntitys.get(i).getDBOperation( this, aResource.getLoginUser() );
			if (dbOperation != null){
				ar.add(dbOperation);
				ae.add(dbEntitys.get(i));
			}
		}
		// The count is the number of operations handed to the save and is set before it runs; a
		// failed save resets it to 0.
		processedRecordCount = ar.size();
		return SaveDBOperationToDB(ar, ae, withCommit); // 批量插入数据
	}
	
	/**
	 * Single-entity form: the entity generates its own ID when needed, and the operation is saved
	 * with commit.
	 */
	public boolean SaveToDB(AbstractorDBEntity dbEntity) 
	{
		if( dbEntity.isEmptyID() && dbEntity.getAutoIncrement() != dbEntity.getIDPKIndex() ){
			dbEntity.generatID();
		}

		DBOperation dbOperation= dbEntity.getDBOperation( this, aResource.getLoginUser() );
		if (dbOperation!=null){
			processedRecordCount = 1;
			return SaveDBOperationToDB( dbOperation, dbEntity, true );
		}
		else{
			processedRecordCount = 0;
			return true; // 不需要更新返回成功
		}
	}
	
	/**
	 * Creates the temporary table for the record set. If creation fails, the table is dropped and
	 * created once more, and a second failure propagates. Each insert statement then runs in
	 * order.
	 */
	public void SynchronizeToTempTable( RecordSet recordSet ){
		DBOperation coperation = recordSet.createTempTableSQL();
		try{
			executeSQL( coperation, true );
		}catch( Exception ex ){
			DropTempTable( recordSet );
			executeSQL( coperation, true );
		}
		
		DBOperation dbOperation[] = recordSet.insertTempTableSQL();
		for( DBOperation dbOperation2:dbOperation ){
			executeSQL( dbOperation2, true );
		}
	}
	
	/**
	 * Errors are swallowed, so dropping a table that does not exist raises nothing.
	 */
	public void DropTempTable( RecordSet recordSet ){
		DBOperation dboperation = recordSet.dropTempTableSQL();
		try{
			executeSQL( dboperation, true );
		}catch( Exception ex ){
			
		}
	}
	
	/**
	 * The cast requires the report object to implement ReportList as well as PrintReport.
	 */
	public ReportList getReportList(){
		if ( printReport == null ){
			JasperReportPDF jrp = new JasperReportPDF( this );
			printReport  = jrp;	
		}
		
		return (ReportList)printReport;
	}
	
	/**
	 * Once set on this action, these flags cannot be cleared.
	 */
	public void setOutStringUseDoubleQuote(){
		isUseDoubleQuote = true;
	}
	
	public boolean getOutStringUseDoubleQuote(){
		return isUseDoubleQuote;
	}
	
	public void setOutStringNotUseEscapeChar(){
		isNotUseEscapeChar = true;
	}
	
	public boolean getOutStringNotUseEscapeChar(){
		return isNotUseEscapeChar;
	}
}
