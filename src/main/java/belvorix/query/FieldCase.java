/*
 * Records the output side of a CASE expression on a shared CaseBuilder: the field or constant
 * returned in the THEN branch and in the ELSE branch, the alias, and optionally an aggregate name.
 * Each setOutField overload passes its two branches and alias straight to the builder, tagging any
 * constant with the matching FieldType code. Each setMax, setMin and setSum overload first runs
 * the setOutField with the same arguments and then names the aggregate. String, number, date-time
 * and boolean outputs each get four setOutField overloads, one per mix of field and constant.
 */
package belvorix.query;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Every method forwards to the caseBuilder held by AbstractCase and returns void, so none of these
 * calls can be chained.
 */
public class FieldCase extends AbstractCase {

    /**
     * Protected, so instances come from this package or from subclasses; the builder is passed to
     * AbstractCase, whose caseBuilder every setter below writes to.
     */
    protected FieldCase(CaseBuilder caseBuilder) {
        super(caseBuilder);
    }

    /**
     * Both branches here are string columns; the parameter types pick the overload, so a string
     * field cannot be paired with a number or date constant without failing to compile.
     */
    public void setOutField(StringCaseField thenfield, StringCaseField elsefield, String alias) {
        caseBuilder.setThenField(thenfield);
        caseBuilder.setElseField(elsefield);
        caseBuilder.setAlias(alias);
    }

    /**
     * The ELSE constant travels with the int code FieldType.STRING (1) while the THEN side stays a
     * field reference.
     */
    public void setOutField(StringCaseField thenfield, String elsevalue, String alias) {
        caseBuilder.setThenField(thenfield);
        caseBuilder.setElseConstant(elsevalue, FieldType.STRING);
        caseBuilder.setAlias(alias);
    }

    /**
     * Mirror of the overload above: the THEN branch is the constant and the ELSE branch is the
     * column.
     */
    public void setOutField(String thenvalue, StringCaseField elsefield, String alias) {
        caseBuilder.setThenConstant(thenvalue, FieldType.STRING);
        caseBuilder.setElseField(elsefield);
        caseBuilder.setAlias(alias);
    }

    /**
     * Both branches are constants, so no column is referenced in the output at all.
     */
    public void setOutField(String thenvalue, String elsevalue, String alias) {
        caseBuilder.setThenConstant(thenvalue, FieldType.STRING);
        caseBuilder.setElseConstant(elsevalue, FieldType.STRING);
        caseBuilder.setAlias(alias);
    }

    /**
     * Reuses the matching setOutField for branches and alias, then passes the aggregate name "Max"
     * to the builder as a plain string; the Min and Sum groups follow the same two steps with
     * their own names.
     */
    public void setMaxOutField(StringCaseField thenfield, StringCaseField elsefield, String alias) {
        setOutField(thenfield, elsefield, alias);
        caseBuilder.setCalculate("Max");
    }

    public void setMaxOutField(StringCaseField thenfield, String elsevalue, String alias) {
        setOutField(thenfield, elsevalue, alias);
        caseBuilder.setCalculate("Max");
    }

    public void setMaxOutField(String thenvalue, StringCaseField elsefield, String alias) {
        setOutField(thenvalue, elsefield, alias);
        caseBuilder.setCalculate("Max");
    }

    public void setMaxOutField(String thenvalue, String elsevalue, String alias) {
        setOutField(thenvalue, elsevalue, alias);
        caseBuilder.setCalculate("Max");
    }

    /**
     * Same two steps as the Max group with the name "Min"; the string group has Max and Min forms
     * but no Sum.
     */
    public void setMinOutField(StringCaseField thenfield, StringCaseField elsefield, String alias) {
        setOutField(thenfield, elsefield, alias);
        caseBuilder.setCalculate("Min");
    }

    public void setMinOutField(StringCaseField thenfield, String elsevalue, String alias) {
        setOutField(thenfield, elsevalue, alias);
        caseBuilder.setCalculate("Min");
    }

    public void setMinOutField(String thenvalue, StringCaseField elsefield, String alias) {
        setOutField(thenvalue, elsefield, alias);
        caseBuilder.setCalculate("Min");
    }

    public void setMinOutField(String thenvalue, String elsevalue, String alias) {
        setOutField(thenvalue, elsevalue, alias);
        caseBuilder.setCalculate("Min");
    }

    /**
     * Number outputs: constants are BigDecimal and travel with FieldType.NUMBER (0); this group
     * alone adds Sum variants beside Max and Min.
     */
    public void setOutField(NumberCaseField thenfield, NumberCaseField elsefield, String alias) {
        caseBuilder.setThenField(thenfield);
        caseBuilder.setElseField(elsefield);
        caseBuilder.setAlias(alias);
    }

    /**
     * Mixed form, e.g. a column for matching rows and the constant 0 otherwise.
     */
    public void setOutField(NumberCaseField thenfield, BigDecimal elsevalue, String alias) {
        caseBuilder.setThenField(thenfield);
        caseBuilder.setElseConstant(elsevalue, FieldType.NUMBER);
        caseBuilder.setAlias(alias);
    }

    public void setOutField(BigDecimal thenvalue, NumberCaseField elsefield, String alias) {
        caseBuilder.setThenConstant(thenvalue, FieldType.NUMBER);
        caseBuilder.setElseField(elsefield);
        caseBuilder.setAlias(alias);
    }

    /**
     * Both branches constant, e.g. 1 and 0, both tagged as numbers.
     */
    public void setOutField(BigDecimal thenvalue, BigDecimal elsevalue, String alias) {
        caseBuilder.setThenConstant(thenvalue, FieldType.NUMBER);
        caseBuilder.setElseConstant(elsevalue, FieldType.NUMBER);
        caseBuilder.setAlias(alias);
    }

    /**
     * Max over number outputs; the branch setup is exactly that of the setOutField with the same
     * argument types.
     */
    public void setMaxOutField(NumberCaseField thenfield, NumberCaseField elsefield, String alias) {
        setOutField(thenfield, elsefield, alias);
        caseBuilder.setCalculate("Max");
    }

    public void setMaxOutField(NumberCaseField thenfield, BigDecimal elsevalue, String alias) {
        setOutField(thenfield, elsevalue, alias);
        caseBuilder.setCalculate("Max");
    }

    public void setMaxOutField(BigDecimal thenvalue, NumberCaseField elsefield, String alias) {
        setOutField(thenvalue, elsefield, alias);
        caseBuilder.setCalculate("Max");
    }

    public void setMaxOutField(BigDecimal thenvalue, BigDecimal elsevalue, String alias) {
        setOutField(thenvalue, elsevalue, alias);
        caseBuilder.setCalculate("Max");
    }

    /**
     * Min over number outputs, built the same way as the Max forms above.
     */
    public void setMinOutField(NumberCaseField thenfield, NumberCaseField elsefield, String alias) {
        setOutField(thenfield, elsefield, alias);
        caseBuilder.setCalculate("Min");
    }

    public void setMinOutField(NumberCaseField thenfield, BigDecimal elsevalue, String alias) {
        setOutField(thenfield, elsevalue, alias);
        caseBuilder.setCalculate("Min");
    }

    public void setMinOutField(BigDecimal thenvalue, NumberCaseField elsefield, String alias) {
        setOutField(thenvalue, elsefield, alias);
        caseBuilder.setCalculate("Min");
    }

    public void setMinOutField(BigDecimal thenvalue, BigDecimal elsevalue, String alias) {
        setOutField(thenvalue, elsevalue, alias);
        caseBuilder.setCalculate("Min");
    }

    /**
     * Same branch setup as setOutField, then the name "Sum"; e.g. setSumOutField(BigDecimal.ONE,
     * BigDecimal.ZERO, "cnt") passes then 1, else 0, alias cnt and Sum to the builder.
     */
    public void setSumOutField(NumberCaseField thenfield, NumberCaseField elsefield, String alias) {
        setOutField(thenfield, elsefield, alias);
        caseBuilder.setCalculate("Sum");
    }

    public void setSumOutField(NumberCaseField thenfield, BigDecimal elsevalue, String alias) {
        setOutField(thenfield, elsevalue, alias);
        caseBuilder.setCalculate("Sum");
    }

    public void setSumOutField(BigDecimal thenvalue, NumberCaseField elsefield, String alias) {
        setOutField(thenvalue, elsefield, alias);
        caseBuilder.setCalculate("Sum");
    }

    public void setSumOutField(BigDecimal thenvalue, BigDecimal elsevalue, String alias) {
        setOutField(thenvalue, elsevalue, alias);
        caseBuilder.setCalculate("Sum");
    }

    /**
     * Date-time outputs use java.sql.Timestamp constants tagged with FieldType.DATETIME (2); this
     * group has Max and Min variants but no Sum.
     */
    public void setOutField(DateTimeCaseField thenfield, DateTimeCaseField elsefield, String alias) {
        caseBuilder.setThenField(thenfield);
        caseBuilder.setElseField(elsefield);
        caseBuilder.setAlias(alias);
    }

    public void setOutField(DateTimeCaseField thenfield, Timestamp elsevalue, String alias) {
        caseBuilder.setThenField(thenfield);
        caseBuilder.setElseConstant(elsevalue, FieldType.DATETIME);
        caseBuilder.setAlias(alias);
    }

    /**
     * The THEN branch is a fixed timestamp and the ELSE branch reads the column.
     */
    public void setOutField(Timestamp thenvalue, DateTimeCaseField elsefield, String alias) {
        caseBuilder.setThenConstant(thenvalue, FieldType.DATETIME);
        caseBuilder.setElseField(elsefield);
        caseBuilder.setAlias(alias);
    }

    public void setOutField(Timestamp thenvalue, Timestamp elsevalue, String alias) {
        caseBuilder.setThenConstant(thenvalue, FieldType.DATETIME);
        caseBuilder.setElseConstant(elsevalue, FieldType.DATETIME);
        caseBuilder.setAlias(alias);
    }

    /**
     * Max over date-time outputs; in this group the constant-then-field overload is declared
     * before the field-then-constant one, which does not affect overload choice.
     */
    public void setMaxOutField(DateTimeCaseField thenfield, DateTimeCaseField elsefield, String alias) {
        setOutField(thenfield, elsefield, alias);
        caseBuilder.setCalculate("Max");

    }

    public void setMaxOutField(Timestamp thenvalue, DateTimeCaseField elsefield, String alias) {
        setOutField(thenvalue, elsefield, alias);
        caseBuilder.setCalculate("Max");

    }

    public void setMaxOutField(DateTimeCaseField thenfield, Timestamp elsevalue, String alias) {
        setOutField(thenfield, elsevalue, alias);
        caseBuilder.setCalculate("Max");
    }

    public void setMaxOutField(Timestamp thenvalue, Timestamp elsevalue, String alias) {
        setOutField(thenvalue, elsevalue, alias);
        caseBuilder.setCalculate("Max");
    }

    /**
     * Min over date-time outputs, built the same way as the Max forms above.
     */
    public void setMinOutField(DateTimeCaseField thenfield, DateTimeCaseField elsefield, String alias) {
        setOutField(thenfield, elsefield, alias);
        caseBuilder.setCalculate("Min");
    }

    public void setMinOutField(Timestamp thenvalue, DateTimeCaseField elsefield, String alias) {
        setOutField(thenvalue, elsefield, alias);
        caseBuilder.setCalculate("Min");
    }

    public void setMinOutField(DateTimeCaseField thenfield, Timestamp elsevalue, String alias) {
        setOutField(thenfield, elsevalue, alias);
        caseBuilder.setCalculate("Min");
    }

    public void setMinOutField(Timestamp thenvalue, Timestamp elsevalue, String alias) {
        setOutField(thenvalue, elsevalue, alias);
        caseBuilder.setCalculate("Min");
    }

    /**
     * Boolean outputs use boxed Boolean constants tagged FieldType.BOOLEAN (3) and have only
     * setOutField forms, with no aggregate variants.
     */
    public void setOutField(BooleanCaseField thenfield, BooleanCaseField elsefield, String alias) {
        caseBuilder.setThenField(thenfield);
        caseBuilder.setElseField(elsefield);
        caseBuilder.setAlias(alias);
    }

    public void setOutField(Boolean thenvalue, BooleanCaseField elsefield, String alias) {
        caseBuilder.setThenConstant(thenvalue, FieldType.BOOLEAN);
        caseBuilder.setElseField(elsefield);
        caseBuilder.setAlias(alias);
    }

    public void setOutField(BooleanCaseField thenfield, Boolean elsevalue, String alias) {
        caseBuilder.setThenField(thenfield);
        caseBuilder.setElseConstant(elsevalue, FieldType.BOOLEAN);
        caseBuilder.setAlias(alias);
    }

    /**
     * Both branches constant booleans, for example TRUE when the condition holds and FALSE
     * otherwise.
     */
    public void setOutField(Boolean thenvalue, Boolean elsevalue, String alias) {
        caseBuilder.setThenConstant(thenvalue, FieldType.BOOLEAN);
        caseBuilder.setElseConstant(elsevalue, FieldType.BOOLEAN);
        caseBuilder.setAlias(alias);
    }

    /**
     * Forwards only the alias, without calling any of the branch setters.
     */
    public void setAlias(String alias) {
        caseBuilder.setAlias(alias);
    }

    /**
     * Hands the end of the CASE to the builder; the overload below also passes an alias.
     */
    public void setEnd() {
        caseBuilder.setEnd();
    }

    /**
     * Variant that gives the builder an alias together with the end call.
     */
    public void setEnd(String alias) {
        caseBuilder.setEnd(alias);
    }
}
