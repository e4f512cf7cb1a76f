/*
 * Exposes the numeric arithmetic chain for a case field. The constructor hands the case field's
 * underlying NumberField to NumberCalculate. Every Add, Subtract, Multiply and Divide overload
 * forwards to the superclass and returns this, so a chain keeps this subclass type. The owning
 * NumberCaseField is kept so a caller can step back to it from the chain, and that field reads its
 * DBOperation from this calculator once the calculator exists.
 */
package belvorix.query;

import java.math.BigDecimal;

public class NumberCaseCalculate extends NumberCalculate{
	private NumberCaseField field;
	public NumberCaseCalculate(NumberCaseField field){
		super(field.getNumberField());
		this.field = field;
	}

	public NumberCaseCalculate Subtract(NumberField nf){
		super.Subtract(nf);
		return this;
	}
	public NumberCaseCalculate Subtract(BigDecimal constant){
		super.Subtract(constant);
		return this;
	}
	public NumberCaseCalculate SubtractWithBegin(BigDecimal constant){
		super.SubtractWithBegin(constant);
		return this;
	}

	public NumberCaseCalculate Add(NumberField nf){
		super.Add(nf);
		return this;
	}
	public NumberCaseCalculate Add(BigDecimal constant){
		super.Add(constant);
		return this;
	}
	public NumberCaseCalculate AddWithBegin(BigDecimal constant){
		super.AddWithBegin(constant);
		return this;
	}

	public NumberCaseCalculate Multiply(NumberField nf){
		super.Multiply(nf);
		return this;
	}
	public NumberCaseCalculate Multiply(BigDecimal constant){
		super.Multiply(constant);
		return this;
	}

	public NumberCaseCalculate Divide(NumberField nf){
		super.Divide(nf);
		return this;
	}
	public NumberCaseCalculate Divide(BigDecimal constant){
		super.Divide(constant);
		return this;
	}
	public NumberCaseCalculate DivideWithBegin(BigDecimal constant){
		super.DivideWithBegin(constant);
		return this;
	}

	public NumberCaseField getNumberCaseField(){
		return this.field;
	}
}
