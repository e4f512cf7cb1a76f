/*
 * Wraps a NumberField as a case field and lazily creates one NumberCaseCalculate for it.
 * getDBOperation returns the calculator's operation once that calculator exists, and the base case
 * field's operation otherwise.
 */
package belvorix.query;

import belvorix.handlerProcess.DBOperation;

public class NumberCaseField extends AbstractCaseField{

	private NumberField numberField;
	private NumberCaseCalculate caseCalculate;

	public NumberCaseField(NumberField numberField){
		super(numberField.field);
		this.numberField = numberField;
	}

	public NumberCaseCalculate getCaseCalculate(){
		if(caseCalculate == null){
			this.caseCalculate = new NumberCaseCalculate(this);
		}
		return this.caseCalculate;
	}
	protected NumberField getNumberField(){
		return this.numberField;
	}
	protected DBOperation getDBOperation(){
		if(caseCalculate == null){
			return super.getDBOperation();
		}else{
			return caseCalculate.getDBOperation();
		}
	}
}
