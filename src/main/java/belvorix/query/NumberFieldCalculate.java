/*
 * Builds a calculated numeric expression on a NumberField and outputs it as a select column,
 * optionally tested in HAVING first. Arithmetic methods extend the inherited calStr text and
 * constants list, and Sum, Max and Min wrap everything built so far. Each Having method records
 * the expression with a comparison and its parameters, then outputs the column through Alias.
 * Alias reads calStr as it stands, so chaining must finish before it is called.
 */
package belvorix.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class NumberFieldCalculate extends NumberCalculate{
	/**
	 * The column name is captured at construction, and Alias falls back to it when no alias is
	 * given.
	 */
	private String FieldOrgName;
	public NumberFieldCalculate(NumberField field){
		super(field);
		FieldOrgName = field.field.getFieldName();
	}
	
	/**
	 * Types each constant as NUMBER in list order, matching the placeholders already in calStr. A
	 * null list adds nothing.
	 */
	private void putConstants(){
		if(constants != null){
			for(int i = 0;i<constants.size();i++){
				field.field.Having(constants.get(i),new FieldType(FieldType.NUMBER));
			}
		}
	}
	/**
	 * The having text is recorded before Alias appends the alias, so the having text never
	 * contains the alias. Parameters follow text order, constants first and then value. Example:
	 * with calStr E, HavingGreat(10) records E>?, then E's constants, then 10.
	 */
	private void putToHaving(BigDecimal value,String alias,String operaStr){
		field.field.Having(calStr.toString().concat(operaStr));
		putConstants();
		field.field.Having(value, new FieldType(FieldType.NUMBER));
		if(alias == null){
			Alias();
		}else{
			Alias(alias);
		}
	}
	public NumberFieldCalculate Subtract(NumberField nf){
		super.Subtract(nf);
		return this;
	}
	public NumberFieldCalculate Subtract(BigDecimal constant){
		super.Subtract(constant);
		return this;
	}
	public NumberFieldCalculate SubtractWithBegin(BigDecimal constant){
		super.SubtractWithBegin(constant);
		return this;
	}
	public NumberFieldCalculate Add(NumberField nf){
		super.Add(nf);
		return this;
	}
	public NumberFieldCalculate Add(BigDecimal constant){
		super.Add(constant);
		return this;
	}
	public NumberFieldCalculate AddWithBegin(BigDecimal constant){
		super.AddWithBegin(constant);
		return this;
	}
	public NumberFieldCalculate Multiply(NumberField nf){
		super.Multiply(nf);
		return this;
	}
	public NumberFieldCalculate Multiply(BigDecimal constant){
		super.Multiply(constant);
		return this;
	}
	public NumberFieldCalculate Divide(NumberField nf){
		super.Divide(nf);
		return this;
	}
	public NumberFieldCalculate Divide(BigDecimal constant){
		super.Divide(constant);
		return this;
	}
	public NumberFieldCalculate DivideWithBegin(BigDecimal constant){
		super.DivideWithBegin(constant);
		return this;
	}

	/**
	 * E becomes Sum(E), and calling Max after Sum gives Max(Sum(E)).
	 */
	public NumberFieldCalculate Sum(){
		calStr.insert(0, "Sum(").append(")");
		return this;
	}
	public NumberFieldCalculate Max(){
		calStr.insert(0, "Max(").append(")");
		return this;
	}
	public NumberFieldCalculate Min(){
		calStr.insert(0, "Min(").append(")");
		return this;
	}

	public void HavingLittle(BigDecimal value){
		HavingLittle(value,null);
	}
	public void HavingLittle(BigDecimal value,String alias){
		putToHaving(value, alias, "<?");
	}
	public void HavingLittleAmount(BigDecimal value){
		HavingLittleAmount(value,null);
	}
	public void HavingLittleAmount(BigDecimal value,String alias){
		putToHaving(value, alias, "<=?");
	}
	public void HavingAmount(BigDecimal value){
		HavingAmount(value,null);
	}
	public void HavingAmount(BigDecimal value,String alias){
		putToHaving(value, alias, "=?");
	}
	public void HavingUnAmount(BigDecimal value){
		HavingUnAmount(value,null);
	}
	public void HavingUnAmount(BigDecimal value,String alias){
		putToHaving(value, alias, "<>?");

	}
	public void HavingGreat(BigDecimal value){
		HavingGreat(value,null);
	}
	public void HavingGreat(BigDecimal value,String alias){
		putToHaving(value, alias, ">?");
	}
	public void HavingGreatAmount(BigDecimal value){
		HavingGreatAmount(value,null);
	}
	public void HavingGreatAmount(BigDecimal value,String alias){
		putToHaving(value, alias, ">=?");
	}
	/**
	 * Appends a space and the original name, or the alias in square brackets such as ' [total]'.
	 * calStr changes in place, so a second call appends again.
	 */
	public void Alias(String alias){
		if(alias == null){
			calStr.append(" ").append(FieldOrgName);
		}else{
			calStr.append(" [").append(alias).append("]");
		}
		/**
		 * 运算字段的所有常量值使用同一字段类型。
		 */
		List<FieldType> ts = null;
		if(constants != null && constants.size() > 0){
			ts = new ArrayList<FieldType>(constants.size());
			FieldType ft = new FieldType(FieldType.NUMBER);
			for(int i=0;i<constants.size();i++){
				ts.add(ft);
			}
		}
		field.field.outCalculateField(calStr.toString(), constants, ts);
	}
	public void Alias(){
		Alias(null);
	}
}
