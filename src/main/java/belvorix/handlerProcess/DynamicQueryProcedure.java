/*
 * Runs a stored procedure named at construction and turns its result set into a JSON-style text
 * for a client grid. The procedure's IN parameters are discovered from database metadata, and each
 * is filled from the login user, the procedure name or the request parameter of the same name. The
 * call runs only if the procedure exists and at least one real condition value is supplied.
 * process stores either an error message or the result in resultstr, which getResultString
 * returns.
 */
package belvorix.handlerProcess;

import belvorix.entity.ActionResource;
import belvorix.query.FieldType;
import belvorix.util.OutString;
import belvorix.util.RuntimeExceptionHandler;
import belvorix.util.StaticFunction;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicQueryProcedure implements BusinessLogicalInterface {
	private ActionResource aResource;
	private String procedureName;
	private String resultstr;
	public DynamicQueryProcedure(ActionResource aResource,String procedureName){
		this.aResource=aResource;
		this.procedureName=procedureName;
	}
	@SuppressWarnings({ "unused" })
	@Override
	public boolean process(Map<String, String> params,
			DBEntranceInterface DBObj, LoginUser loginUser) {
		 // Builds JDBC escape syntax, for example "{call name(?,?)}" for two IN parameters.
		 StringBuffer sb=new StringBuffer("{call ");
		 sb.append(procedureName);
		 sb.append("(");
		 List<Object> pl= new ArrayList<Object>();
		 List<Integer> tl= new ArrayList<Integer>();
		 ResultSet rs=null,rrs=null;
		 CallableStatement c=null;
	try {
		DatabaseMetaData DBmd = aResource.getConnection().getMetaData();
		
		// Parameter metadata is read under the schema "dbo" with all columns. Per JDBC, the
		// procedure name acts as a search pattern here.
		rs = DBmd.getProcedureColumns(null, "dbo", procedureName, null);
		int pi=0;
		boolean isFind=false;
		boolean isParam=false;
		while(rs.next()){
			// Only IN parameters get a placeholder and a value. OUT and return columns still count
			// toward isFind below.
			if(rs.getInt("COLUMN_TYPE")==DatabaseMetaData.procedureColumnIn){
				if(pi>0){
					sb.append(",");
				}
				sb.append("?");
				pi++;
				String pn=rs.getString("COLUMN_NAME");
				Integer pt=getDataType(rs.getInt("DATA_TYPE"));
				Object po=null;
				// A leading '@' is stripped so a parameter such as "@Dept" matches the request key
				// "Dept".
				if(pn.charAt(0)=='@'){
					pn=pn.substring(1);
				}
				// User and UserID are filled from the logged-in user's code, and Function and
				// FunctionID from the procedure name, never from request values, and neither
				// counts as a condition.
				if(pn.equalsIgnoreCase("User")||pn.equalsIgnoreCase("UserID")){
					pl.add(loginUser.getLoginCode());
				}else{
					if(pn.equalsIgnoreCase("Function")||pn.equalsIgnoreCase("FunctionID")){
						pl.add(procedureName);
					}else{
						po=params.get(pn);
						// The request string is converted to the parameter's type code, so pt and
						// the converted value stay in matching positions in tl and pl.
						po=StaticFunction.convert(pt,(String)po);
						pl.add(po);
						// A value named IP does not count as a query condition, so a call whose
						// only non-null input is IP is refused.
						if(!pn.equalsIgnoreCase("IP")&&!isParam){
							if(po!=null){
								isParam=true;
							}
						}
					}
				}
				tl.add(pt);
			}
			if(!isFind){
				isFind=true;
			}
			
		}
		sb.append(")}");
		// No metadata rows at all means the procedure was not found under that schema, and an
		// error message is stored instead of running anything.
		if(!isFind){
			resultstr=new StringBuilder("存储过程[").append(procedureName).append("]不存在").toString();
			return false;
		}
		// Reached when every request-filled parameter is null. For example, a procedure with only
		// User and IP parameters is never run.
		if(!isParam){
			resultstr="不能没有设置任何条件的情况下查询数据";
			return false;
		}
		
		c=aResource.getConnection().prepareCall(sb.toString());
		pi=pl.size();
		for(int i=0;i<pi;i++){
			// getDataType yields only these four codes, so every placeholder is bound using its
			// matching setter.
			switch(tl.get(i)){
			case FieldType.STRING:
				c.setString(i+1, (String)pl.get(i));
				break;
			case FieldType.NUMBER:
				c.setBigDecimal(i+1, (BigDecimal)pl.get(i));
				break;
			case FieldType.DATETIME:
				c.setTimestamp(i+1, (Timestamp) pl.get(i));
				break;
			case FieldType.BOOLEAN:
				c.setBoolean(i+1,(Boolean) pl.get(i));
				break;
			}
		}
		rrs=c.executeQuery();
		ResultSetMetaData rmd=rrs.getMetaData();
		int columnSize=rmd.getColumnCount();
		OutString webFields=new OutString(OutString.JSON);
		webFields.setHeaderName("fields");
		OutString webColumns=new OutString(OutString.JSON);
		webColumns.setHeaderName("columns");
		String[] columns=new String[columnSize];
		int[]  types=new int[columnSize];
		// Column indexes are 1-based in JDBC, while the types and columns arrays are 0-based. The
		// key stored in columns is the part of the column name before the first '#'.
		for(int i=1;i<=columnSize;i++){
			types[i-1]=getDataType(rmd.getColumnType(i));
			columns[i-1]=SetWebColumn(webColumns,rmd.getColumnName(i),types[i-1]);
			SetWebField(webFields,columns[i-1],types[i-1]);
			
			
		}
		Object valueObj=null;
		boolean isNull=false;
		OutString os=new OutString(OutString.JSON);
		os.setHeaderName("data");
		int rowtotal=0;
		while(rrs.next()){
			rowtotal++;
			os.newRow();
			// Each row is framed by a 1-based row number written before and after its values.
			os.setColumn("rowlinenumber", String.valueOf(rowtotal));
			for(int i=1;i<=columnSize;i++){
				isNull=false;
				switch(types[i-1]){
				// Nulls become defaults: STRING and DATETIME give "", NUMBER gives "0", and
				// BOOLEAN gives false.
				case FieldType.STRING:
					   valueObj =rrs.getString(i);
					   isNull=rrs.wasNull();
					   if(isNull){
						   os.setColumn(columns[i-1], "");
					   }else{
					      os.setColumn(columns[i-1], (String)valueObj);
					   }
					  break;
				case FieldType.NUMBER:
					  valueObj=rrs.getBigDecimal(i);
					  isNull=rrs.wasNull();
					  if(isNull){
						  os.setColumn(columns[i-1], "0");
					   }else{
                         os.setColumn(columns[i-1], StaticFunction.cutBigDecimal((BigDecimal)valueObj));
					   }
					  break;
				case FieldType.DATETIME:
					  valueObj=rrs.getTimestamp(i);
					  isNull=rrs.wasNull();
					  if(isNull){
						  os.setColumn(columns[i-1], "");
					   }else{
                         os.setColumn(columns[i-1],(Timestamp)valueObj);
					  }
					  break;
				case FieldType.BOOLEAN:
					valueObj=rrs.getBoolean(i);
					isNull=rrs.wasNull();
					if(isNull){
						  os.setColumn(columns[i-1], Boolean.FALSE);
					   }else{
						  os.setColumn(columns[i-1], (Boolean)valueObj); 
					   }
					break;
				}
			}
			os.setColumn("rowendlinenumber", String.valueOf(rowtotal));
		}
		// For two rows the text reads "'total':2," followed by the data, fields and columns
		// sections, joined by commas and not wrapped in braces.
		resultstr=new StringBuilder("'total':").append(String.valueOf(rowtotal)).append(",").append(os.toString()).append(",").append(webFields.toString()).append(",").append(webColumns.toString()).toString();		
		return true;
		
	} catch (Exception ex) {
		// Any failure is rethrown together with a readable dump of the call and its bound values.
		throw new RuntimeExceptionHandler(this.getClass().getName(),"process",getExecuteSQL(sb,pl,tl), ex);
	}finally{
		// Each result set's statement is closed along with it. For the metadata result set the
		// statement may be null, so it is checked first.
		if(rs!=null){
			try{
				Statement st=rs.getStatement();
				rs.close();
				if(st!=null){
					st.close();
				}
				rs=null;
				st=null;
			}catch(Exception exx){
				throw new RuntimeExceptionHandler(exx);
			}
		}
		if(rrs!=null){
			try{
				Statement st=rrs.getStatement();
				rrs.close();
				st.close();
				rrs=null;
				st=null;
			}catch(Exception exx){
				throw new RuntimeExceptionHandler(exx);
			}
		}
		if(c!=null){
			try{
				c.close();
			}catch(Exception exx){
				throw new RuntimeExceptionHandler(exx);
			}
		}
	}
	}
	private String getExecuteSQL(StringBuffer callSB,List<Object> pl,List<Integer> tl){
		// Produces text such as "[{call p(?)}]" followed by "{String:abc}" for the parameters,
		// wrapped in a block comment. DATETIME values are formatted, and a null one is shown as
		// "null".
		StringBuffer sb=new StringBuffer("/**要执行的SQL语句\n[");
		sb.append(callSB.toString());
		sb.append("]\n参数列表[\n");
		sb.append("\t{");
		if(pl!=null&&tl!=null){
			boolean isDateTime=false;
		  for(int k=0;k<tl.size();k++){
			  if(k!=0){
				 sb.append(",");
			  }
			  switch(tl.get(k)){
			  case FieldType.STRING:
				   sb.append("String:");
				  break;
			  case FieldType.NUMBER:
				  sb.append("BigDecimal:");
				  break;
			  case FieldType.DATETIME:
				  sb.append("DateTime:");
				  isDateTime=true;
				  break;
			  case FieldType.BOOLEAN:
				  sb.append("Boolean:");
				  break;
			  }
			  if(isDateTime){
				  Timestamp tv=(Timestamp)pl.get(k);
				  if(tv==null){
					  sb.append("null");
				  }else{
				      sb.append(StaticFunction.dateToString(tv));
				  }
				  isDateTime=false;
			  }else{
			          sb.append(pl.get(k));
			  }
		  }
		}
		sb.append("}\n");
		sb.append("]**/");
		return sb.toString();
	}
	
	/**
	 * Adds one field description: the column key and a type name, plus a fixed date format for
	 * DATETIME.
	 */
	private void SetWebField(OutString webFields,String cn,int ct){
		webFields.newRow();
		webFields.setColumn("name", cn);
		switch(ct){
		case FieldType.STRING:
			webFields.setColumn("type", "string");
			break;
		case FieldType.NUMBER:
			webFields.setColumn("type", "float");
			break;
		case FieldType.DATETIME:
			webFields.setColumn("type", "date");
			webFields.setColumn("dateFormat", "Y-m-d H:i:s");
			break;
		case FieldType.BOOLEAN:
			webFields.setColumn("type", "boolean");
			break;
		}
		
	}
	
	/**
	 * The column name carries options after '#', each written as key$value. For example,
	 * "Amount#width$80#hidden$false" gives text "Amount", width 80 as a number, and hidden false.
	 * "format" values stay strings, and other values become numbers when they parse as BigDecimal.
	 * Parts without exactly one '$' are ignored.
	 */
	private String  SetWebColumn(OutString webColumns,String wcn,int ct){
		webColumns.newRow();
		List<String> pl=new ArrayList<String>();
		String[] cns=wcn.split("#");
		webColumns.setColumn("text", cns[0]);
		webColumns.setColumn("dataIndex", cns[0]);
		if(cns.length>1){
			for(int i=1;i<cns.length;i++){
				String[] ps=cns[i].split("\\$");
				if(ps.length==2){
				   if(ps[1].equalsIgnoreCase("true")){
					   webColumns.setColumn(ps[0], Boolean.TRUE);
				   }else{
					   if(ps[1].equalsIgnoreCase("false")){
						   webColumns.setColumn(ps[0], Boolean.FALSE);
					   }else{
						   if(ps[0].equalsIgnoreCase("format")){
							   webColumns.setColumn(ps[0], ps[1]);
						   }else{
						     try{
						       BigDecimal b=new BigDecimal(ps[1]);	
						       webColumns.setColumn(ps[0],b);
						     }catch(Exception ex){
						    	 webColumns.setColumn(ps[0],ps[1]);
						     }
						   }
					   }
				   }
				   pl.add(ps[0]);
				};
			}
		}
		// Type defaults are added only for keys not set by the name options. The check is
		// case-sensitive, so "XTYPE" would not stop the default xtype.
		switch(ct){
		case FieldType.NUMBER:
			if(!pl.contains("xtype")){
				webColumns.setColumn("xtype", "numbercolumn");
			}
			if(!pl.contains("align")){
				webColumns.setColumn("align", "right");
			}
			break;
		case FieldType.DATETIME:
			if(!pl.contains("xtype")){
				webColumns.setColumn("xtype", "datecolumn");
			}
			break;
		case FieldType.BOOLEAN:
			if(!pl.contains("xtype")){
				webColumns.setColumn("xtype", "booleancolumn");
			}
			if(!pl.contains("trueText")){
				webColumns.setColumn("trueText", "是");
			}
			if(!pl.contains("falseText")){
				webColumns.setColumn("falseText", "否");
			}
			if(!pl.contains("align")){
				webColumns.setColumn("align", "center");
			}
			break;
		}
		
		
		
		return cns[0];
	}
	
	// Maps a JDBC type to the FieldType code (binary as String)
	private int getDataType(int columnDataType){
		// Character and large-object types fall to the default STRING, and TIME is treated as a
		// full datetime.
		switch(columnDataType){
		    case Types.BIGINT:
		    	return FieldType.NUMBER;	
		    case Types.DECIMAL:
		    	return FieldType.NUMBER;
		    case Types.DOUBLE:
		    	return FieldType.NUMBER;		    	
		    case Types.FLOAT:
		    	return FieldType.NUMBER;
		    case Types.INTEGER:
		    	return FieldType.NUMBER;
		    case Types.NUMERIC:
		    	return FieldType.NUMBER;
		    case Types.REAL:
		    	return FieldType.NUMBER;
		    case Types.SMALLINT:
		    	return FieldType.NUMBER;
		    case Types.TINYINT:
		    	return FieldType.NUMBER;
		    case Types.BINARY:
		    	return FieldType.STRING;
		    case Types.VARBINARY:
		    	return FieldType.STRING;
		    case Types.LONGVARBINARY:
		    	return FieldType.STRING;
		    case Types.BIT:
		    	return FieldType.BOOLEAN;
		    case Types.BOOLEAN:
		    	return FieldType.BOOLEAN;
		    case Types.DATE:
		    	return FieldType.DATETIME;
		    case Types.TIMESTAMP:
		    	return FieldType.DATETIME;
		    case Types.TIME:
		    	return FieldType.DATETIME;
		    default :
		    	return FieldType.STRING;
		}
	}
	@Override
	public String getResultString() {
		return resultstr;
	}

	
	
	

	
}
