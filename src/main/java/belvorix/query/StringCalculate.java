/*
 * Base for string expression chains. Add appends a field or constant with the + operator, and trim
 * wraps the expression so far as rtrim(ltrim(E)). The hooks give the base class '' as its null
 * text and STRING as every constant's type.
 */
package belvorix.query;

abstract public class StringCalculate extends AbstractCalculate{
	public StringCalculate(StringField field){
		super(field);
	}
	public StringCalculate Add(StringField nf){
		super.calOpera(nf, "+");
		return this;
	}
	public StringCalculate Add(String constant){
		super.calConstant(constant, "+");
		return this;
	}
	public StringCalculate AddWithBegin(String constant){
		super.calConstantWithBegin(constant, "+");
		return this;
	}
	public StringCalculate trim(){
		calStr.insert(0, "rtrim(ltrim(").append("))");
		return this;
	}

	@Override
	protected String getNullStr() {
		return "''";
	}
	@Override
	protected FieldType getConstantFieldType() {
		return new FieldType(FieldType.STRING);
	}
}
