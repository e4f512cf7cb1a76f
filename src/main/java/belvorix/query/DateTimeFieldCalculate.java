/*
 * Builds a text aggregate expression over one date-time column and registers it as a having
 * condition and an output column. calStr starts as table.field; Max and Min wrap it in place and
 * return this for chaining, and the Having methods then use the current text with an operator and
 * finish by aliasing. All Having overloads end in putToHaving, with Date values converted to
 * Timestamp first.
 */
package belvorix.query;

import java.sql.Timestamp;
import java.util.Date;

public class DateTimeFieldCalculate {
    private DateTimeField field;
    private StringBuffer calStr;
    private String FieldOrgName;

    public DateTimeFieldCalculate(DateTimeField field) {
        this.field = field;
        calStr = new StringBuffer();
        FieldOrgName = this.field.field.getFieldName();
        calStr.append(this.field.field.getTableName()).append(".").append(FieldOrgName);
    }

    /**
     * The having text is calStr plus the operator, taken before Alias appends; for example Max()
     * on T.d then HavingAmount(v, "x") gives Having("Max(T.d)=?", v) and then output column
     * "Max(T.d) [x]".
     */
    private void putToHaving(Timestamp value, String alias, String operaStr) {
        field.field.Having(calStr.toString().concat(operaStr), value, new FieldType(FieldType.DATETIME));
        if(alias == null) Alias();
        else Alias(alias);
    }

    public DateTimeFieldCalculate Max() {
        // Mutates calStr, so calling Max twice gives Max(Max(T.d)).
        calStr.insert(0, "Max(").append(")");
        return this;
    }

    public DateTimeFieldCalculate Min() {
        calStr.insert(0, "Min(").append(")");
        return this;
    }


    public void HavingAmount(Date value) {
        HavingAmount(new Timestamp(value.getTime()), null);
    }


    public void HavingAmount(Timestamp value) {
        HavingAmount(value, null);
    }


    public void HavingAmount(Date value, String alias) {
        HavingAmount(new Timestamp(value.getTime()), alias);
    }

    public void HavingAmount(Timestamp value, String alias) {
        putToHaving(value, alias, "=?");
    }


    public void HavingUnAmount(Date value) {
        HavingUnAmount(new Timestamp(value.getTime()), null);
    }


    public void HavingUnAmount(Date value, String alias) {
        HavingUnAmount(new Timestamp(value.getTime()), alias);
    }

    public void HavingUnAmount(Timestamp value) {
        HavingUnAmount(value, null);
    }

    public void HavingUnAmount(Timestamp value, String alias) {
        putToHaving(value, alias, "<>?");
    }

    /**
     * Appends to calStr each time it runs, so a second call stacks another alias; without an alias
     * the original field name is used, as in "Max(T.d) d".
     */
    public void Alias(String alias) {
        if(alias == null) {
            calStr.append(" ").append(FieldOrgName);
        }else {
            calStr.append(" [").append(alias).append("]");
        }
        field.field.outCalculateField(calStr.toString(), null, null);
    }

    public void Alias() {
        Alias(null);
    }

}
