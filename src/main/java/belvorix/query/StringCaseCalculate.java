/*
 * Narrows the string Add chain to this subclass type for a case field. The constructor passes the
 * case field's StringField, obtained from its getNumberField accessor, to the base class and keeps
 * the case field for getStringCaseField.
 */
package belvorix.query;

public class StringCaseCalculate extends StringCalculate{
	private StringCaseField field;
	public StringCaseCalculate(StringCaseField field){
		super(field.getNumberField());
		this.field = field;
	}

	
	public StringCaseCalculate Add(StringField sf){
		super.Add(sf);
		return this;
	}
	public StringCaseCalculate Add(String constant){
		super.Add(constant);
		return this;
	}
	public StringCaseCalculate AddWithBegin(String constant){
		super.AddWithBegin(constant);
		return this;
	}
	public StringCaseField getStringCaseField(){
		return this.field;
	}
}
