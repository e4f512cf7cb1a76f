/*
 * Holds one database statement to run: SQL text, positional parameter values with matching type
 * codes, and flags for procedure calls and lowercasing. It can also hold a map of output
 * parameters. Objects are set only through constructors and read through getters, and clone makes
 * an independent copy of the parameter lists.
 */
package belvorix.handlerProcess;

import belvorix.query.FieldType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DBOperation {
	
	private String sql;
	 private List<Object> params;
	 private List<FieldType> paramtypes;
	 private boolean isProcedure=false;
	 private boolean isToLowerCase=false;
	 private Map<String,Object> outparams;
	 public DBOperation(String sql, List<Object> params,
				List<FieldType> paramtypes) {
			this.sql = sql;
			this.params = params;
			this.paramtypes = paramtypes;
		}
	 public DBOperation(String sql, List<Object> params,
				List<FieldType> paramtypes,boolean isProcedure,boolean isToLowerCase) {
			this.sql = sql;
			this.params = params;
			this.paramtypes = paramtypes;
			this.isProcedure=isProcedure;
			this.isToLowerCase=isToLowerCase;
		}
	 /**
	  * Supplying output parameters always marks the operation as a procedure call.
	  */
	 public DBOperation(String sql, List<Object> params,
				List<FieldType> paramtypes,Map<String,Object> outparams,boolean isToLowerCase) {
			this.sql = sql;
			this.params = params;
			this.paramtypes = paramtypes;
			this.outparams = outparams;
			this.isProcedure=true;
			this.isToLowerCase=isToLowerCase;
		}
	public String getExecuteSQL(){
		 return sql;
	 }
	 public List<Object> getParameters(){
		 return params;
	 }
	 public List<FieldType> getParameterTypes(){
		 return paramtypes;
	 }
	 public boolean isProcedure(){
		 return this.isProcedure;
	 }
	 public boolean isToLowerCase(){
			return isToLowerCase;
		}
	 
	public Map<String, Object> getOutParams() {
			return outparams;
	}
	@Override
	public DBOperation clone(){
		List<Object> cparams=null;
		List<FieldType> cparamtypes=null;
		if(params!=null){
			cparams=new ArrayList<Object>();
			cparams.addAll(params);
		}
		if(paramtypes!=null){
			cparamtypes=new ArrayList<FieldType>();
			cparamtypes.addAll(paramtypes);
		}
		if(outparams==null){
			return new DBOperation(this.sql,cparams,cparamtypes,this.isProcedure,this.isToLowerCase);
		}else{
			return new DBOperation(this.sql,cparams,cparamtypes,this.outparams,this.isToLowerCase);
		}
	}


}
