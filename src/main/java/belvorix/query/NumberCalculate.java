/*
 * Adds chainable arithmetic on a number field: each method passes a field or a BigDecimal constant
 * with an operator symbol to AbstractCalculate and returns this.
 */
package belvorix.query;

import java.math.BigDecimal;

public abstract class NumberCalculate extends AbstractCalculate {

    public NumberCalculate(NumberField field) {
        super(field);
    }

    /**
     * Calls chain left to right, e.g. calc.Subtract(b).Multiply(new BigDecimal(2)) passes "-" with
     * b and then "*" with 2.
     */
    public NumberCalculate Subtract(NumberField nf) {
        super.calOpera(nf, "-");
        return this;
    }

    public NumberCalculate Subtract(BigDecimal constant) {
        super.calConstant(constant, "-");
        return this;
    }

    /**
     * Only subtraction, addition and division have WithBegin forms, which call
     * calConstantWithBegin instead of calConstant; multiplication has none.
     */
    public NumberCalculate SubtractWithBegin(BigDecimal constant) {
        super.calConstantWithBegin(constant, "-");
        return this;
    }

    public NumberCalculate Add(NumberField nf) {
        super.calOpera(nf, "+");
        return this;
    }

    public NumberCalculate Add(BigDecimal constant) {
        super.calConstant(constant, "+");
        return this;
    }

    public NumberCalculate AddWithBegin(BigDecimal constant) {
        super.calConstantWithBegin(constant, "+");
        return this;
    }

    public NumberCalculate Multiply(NumberField nf) {
        super.calOpera(nf, "*");
        return this;
    }

    public NumberCalculate Multiply(BigDecimal constant) {
        super.calConstant(constant, "*");
        return this;
    }

    public NumberCalculate Divide(NumberField nf) {
        super.calOpera(nf, "/");
        return this;
    }

    public NumberCalculate Divide(BigDecimal constant) {
        super.calConstant(constant, "/");
        return this;
    }

    public NumberCalculate DivideWithBegin(BigDecimal constant) {
        super.calConstantWithBegin(constant, "/");
        return this;
    }

    /**
     * Number calculations supply "0" as their null string to AbstractCalculate.
     */
    @Override
    protected String getNullStr() {
        return "0";
    }

    /**
     * Returns a new NUMBER FieldType on every call, supplied to AbstractCalculate as the constant
     * type.
     */
    @Override
    protected FieldType getConstantFieldType() {
        return new FieldType(FieldType.NUMBER);
    }
}
