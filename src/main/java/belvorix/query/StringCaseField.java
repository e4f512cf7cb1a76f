/*
 * Wraps a StringField as a case field with one lazily created StringCaseCalculate. getDBOperation
 * returns the calculator's operation once it exists, and the base case field's operation
 * otherwise.
 */
package belvorix.query;

import belvorix.handlerProcess.DBOperation;

public class StringCaseField extends AbstractCaseField{
	private StringField stringField;
	private StringCaseCalculate caseCalculate;

	public StringCaseField(StringField stringField){
		super(stringField.field);
		this.stringField = stringField;
	}

	public StringCaseCalculate getCaseCalculate(){
		if(caseCalculate == null){
			this.caseCalculate = new StringCaseCalculate(this);
		}
		return this.caseCalculate;
	}
	protected StringField getNumberField(){
		return this.stringField;
	}
	protected DBOperation getDBOperation(){
		if(caseCalculate == null){
			return super.getDBOperation();
		}else{
			return caseCalculate.getDBOperation();
		}
	}
}
