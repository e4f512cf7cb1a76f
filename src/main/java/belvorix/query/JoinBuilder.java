/*
 * Collects the joins that start from one column and renders them as SQL fragments with bound
 * parameters. The four set...Join methods record, per target Field, a join kind and an ON equality
 * built from the column text given to setFieldProperty, so that call must come first. The get
 * methods walk the recorded fields, pull each field's own SQL through its getters, recurse into
 * that field's own JoinBuilder for joins, output fields and conditions, and pack text plus
 * parameters into a DBOperation. They return null, or an empty string for group and order text,
 * when nothing was joined.
 */
package belvorix.query;

import belvorix.handlerProcess.DBOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JoinBuilder {

    /**
     * Left-hand column text of each ON equality; it is read at each setJoin call, so changing it
     * between calls affects only later equalities, and if it was never set StringBuffer writes the
     * text null.
     */
    private String fieldName;
    /**
     * Per target Field, element 0 is the join kind word and element 1 the ON condition text; as a
     * HashMap it is walked in no particular order, not in join order.
     */
    private Map<Field, StringBuffer[]> joinMap;

    protected JoinBuilder() {
        joinMap = new HashMap<Field, StringBuffer[]>();
    }

    protected void setFieldProperty(String fieldName) {
        this.fieldName = fieldName;
    }

    public JoinBuilder setLeftJoin(Field dbfield) {
        return setJoin(dbfield, "Left");
    }

    public JoinBuilder setRightJoin(Field dbfield) {
        return setJoin(dbfield, "Right");
    }

    public JoinBuilder setInnerJoin(Field dbfield) {
        return setJoin(dbfield, "Inner");
    }

    public JoinBuilder setFullJoin(Field dbfield) {
        return setJoin(dbfield, "Full");
    }

    /**
     * A second join to a key already in the map only extends its condition and keeps the first
     * kind: with column a.id, setLeftJoin(f) gives [Left, a.id=t2.c], and after
     * setFieldProperty("a.k"), setInnerJoin(f) gives [Left, a.id=t2.c and a.k=t2.c].
     */
    private JoinBuilder setJoin(Field dbfield, String joinLink) {
        if (joinMap.containsKey(dbfield)) {
            joinMap.get(dbfield)[1].append(" and ").append(this.fieldName).append("=").append(dbfield.getTableName()).append(".").append(dbfield.getFieldName());
        } else {
            StringBuffer temp = new StringBuffer();
            temp.append(this.fieldName).append("=").append(dbfield.getTableName()).append(".").append(dbfield.getFieldName());
            StringBuffer temp1 = new StringBuffer(joinLink);
            StringBuffer[] temp2 = new StringBuffer[2];
            temp2[0] = temp1;
            temp2[1] = temp;
            joinMap.put(dbfield, temp2);
        }
        return this;
    }

    /**
     * Emits per field " Kind join <from table> on (<equality>", the field's own join condition,
     * ")", then that field's nested joins, e.g. " Left join t2 on (t1.id=t2.id and t2.flag=?)";
     * the result may carry null parameter lists.
     */
    public DBOperation getJoin() {
        if (joinMap.size() == 0) {
            return null;
        }
        StringBuffer temp = new StringBuffer();
        List<Object> params = null;
        List<FieldType> paramtypes = null;
        boolean isNull = true;
        Set<Field> keys = joinMap.keySet();
        for (Field field : keys) {
            temp.append(" ").append(joinMap.get(field)[0]).append(" join ").append(field.getFromTableString()).append(" on (").append(joinMap.get(field)[1]);
            DBOperation dbOperation = field.getJoinConditionObject().getConditionString();
            // The lists must exist before setDBOperation adds to them; this test uses the same
            // conditions under which setDBOperation adds parameters.
            if (this.checkDBOperation(dbOperation) && params == null) {
                params = new ArrayList<Object>();
                paramtypes = new ArrayList<FieldType>();
            }
            // The buffer already holds the join text here, so a non-empty join condition is always
            // joined with " and " inside the parentheses.
            this.setDBOperation(dbOperation, temp, params, paramtypes, true);
            temp.append(")");
            dbOperation = field.getJoinBuilder().getJoin();
            if (this.checkDBOperation(dbOperation) && params == null) {
                params = new ArrayList<Object>();
                paramtypes = new ArrayList<FieldType>();
            }
            // Nested joins pass false, so their text, which itself begins with a space and a join
            // kind, follows the closing parenthesis directly.
            this.setDBOperation(dbOperation, temp, params, paramtypes, false);
            isNull = false;
        }
        if (isNull) {
            return null;
        }
        return new DBOperation(temp.toString(), params, paramtypes);
    }

    /**
     * A comma is added only when text is already written and the new part is non-empty, so "",
     * "t2.a", "t2.b" gives "t2.a,t2.b" with no stray commas.
     */
    public String getGroupByFields() {
        if (joinMap.size() == 0) {
            return "";
        }
        StringBuffer temp = new StringBuffer();
        Set<Field> keys = joinMap.keySet();
        for (Field field : keys) {
            String gb = field.getGroupByFields();
            if (temp.length() > 0 && !gb.isEmpty()) {
                temp.append(",");
            }
            temp.append(gb);

        }
        return temp.toString();
    }

    /**
     * Same comma rule as getGroupByFields, applied to each field's order-by text.
     */
    public String getOrderByFields() {
        if (joinMap.size() == 0) {
            return "";
        }
        StringBuffer temp = new StringBuffer();
        Set<Field> keys = joinMap.keySet();
        for (Field field : keys) {
            String gb = field.getOrderByFields();
            if (temp.length() > 0 && !gb.isEmpty()) {
                temp.append(",");
            }
            temp.append(gb);
        }
        return temp.toString();
    }

    /**
     * Skips empty text and text with a '*' after its first character; otherwise adds a leading
     * comma unless one is there, so "t2.name" becomes ",t2.name", ",t2.x" is kept and "t2.*" is
     * dropped with its parameters.
     */
    private void setOutFieldDBOperation(DBOperation dbOperation, StringBuffer temp, List<Object> params, List<FieldType> paramtypes) {
        if (dbOperation != null) {
            if (dbOperation.getExecuteSQL().isEmpty()) {
                return;
            }
            if (dbOperation.getExecuteSQL().indexOf("*") <= 0) {
                if (dbOperation.getExecuteSQL().charAt(0) != ',') {
                    temp.append(",");
                }
                temp.append(dbOperation.getExecuteSQL());
                if (dbOperation.getParameters() != null) {
                    params.addAll(dbOperation.getParameters());
                    paramtypes.addAll(dbOperation.getParameterTypes());
                }
            }
        }
    }

    /**
     * Mirrors the '*' test above but not the empty check, so the lists can be created for an empty
     * part, which only allocates them early.
     */
    private boolean checkOutFieldDBOperation(DBOperation dbOperation) {
        if (dbOperation != null && dbOperation.getExecuteSQL().indexOf("*") <= 0 && dbOperation.getParameters() != null) {
            return true;
        }
        return false;
    }

    /**
     * Each added part starts with a comma, so the combined text of own and nested output columns
     * starts with one too.
     */
    public DBOperation getOutFields() {
        if (joinMap.size() == 0) {
            return null;
        }
        StringBuffer temp = new StringBuffer();
        List<Object> params = null;
        List<FieldType> paramtypes = null;
        boolean isNull = true;
        Set<Field> keys = joinMap.keySet();
        for (Field field : keys) {
            DBOperation dbOperation = field.getOutFields();
            if (this.checkOutFieldDBOperation(dbOperation) && params == null) {
                params = new ArrayList<Object>();
                paramtypes = new ArrayList<FieldType>();
            }
            setOutFieldDBOperation(dbOperation, temp, params, paramtypes);
            dbOperation = field.getJoinBuilder().getOutFields();
            if (this.checkOutFieldDBOperation(dbOperation) && params == null) {
                params = new ArrayList<Object>();
                paramtypes = new ArrayList<FieldType>();
            }
            this.setOutFieldDBOperation(dbOperation, temp, params, paramtypes);
            isNull = false;
        }
        if (isNull) {
            return null;
        }
        return new DBOperation(temp.toString(), params, paramtypes);
    }

    /**
     * With isCondition true a part is preceded by " and " once the buffer has text; parameters and
     * their types are appended in the same order as the SQL text.
     */
    private void setDBOperation(DBOperation dbOperation, StringBuffer temp, List<Object> params, List<FieldType> paramtypes, Boolean isCondition) {
        if (dbOperation != null && dbOperation.getExecuteSQL().length() != 0) {
            if (isCondition && temp.length() > 0) {
                temp.append(" and ");
            }
            temp.append(dbOperation.getExecuteSQL());
            if (dbOperation.getParameters() != null) {
                params.addAll(dbOperation.getParameters());
                paramtypes.addAll(dbOperation.getParameterTypes());
            }
        }
    }

    private boolean checkDBOperation(DBOperation dbOperation) {
        if (dbOperation != null && dbOperation.getExecuteSQL().length() > 0 && dbOperation.getParameters() != null) {
            return true;
        }
        return false;
    }

    /**
     * ANDs each field's where-condition with its nested joins' conditions, e.g. "t2.a=?" and
     * "t3.b=?" give "t2.a=? and t3.b=?"; empty conditions add nothing.
     */
    public DBOperation getCondition() {
        if (joinMap.size() == 0) {
            return null;
        }
        StringBuffer temp = new StringBuffer();
        List<Object> params = null;
        List<FieldType> paramtypes = null;
        boolean isNull = true;
        Set<Field> keys = joinMap.keySet();
        for (Field field : keys) {
            DBOperation dbOperation = field.getConditionBuilder().getConditionString();
            if (this.checkDBOperation(dbOperation) && params == null) {
                params = new ArrayList<Object>();
                paramtypes = new ArrayList<FieldType>();
            }
            this.setDBOperation(dbOperation, temp, params, paramtypes, true);
            dbOperation = field.getJoinBuilder().getCondition();
            if (this.checkDBOperation(dbOperation) && params == null) {
                params = new ArrayList<Object>();
                paramtypes = new ArrayList<FieldType>();
            }
            this.setDBOperation(dbOperation, temp, params, paramtypes, true);
            isNull = false;
        }
        if (isNull) {
            return null;
        }
        return new DBOperation(temp.toString(), params, paramtypes);
    }

    /**
     * Like getCondition but uses only each field's own having text and makes no call into the
     * nested join builder.
     */
    public DBOperation getHavingFields() {
        if (joinMap.size() == 0) {
            return null;
        }
        StringBuffer temp = new StringBuffer();
        List<Object> params = null;
        List<FieldType> paramtypes = null;
        boolean isNull = true;
        Set<Field> keys = joinMap.keySet();
        for (Field field : keys) {
            DBOperation dbOperation = field.getHavingFields();
            if (this.checkDBOperation(dbOperation) && params == null) {
                params = new ArrayList<Object>();
                paramtypes = new ArrayList<FieldType>();
            }
            this.setDBOperation(dbOperation, temp, params, paramtypes, true);
            isNull = false;
        }
        if (isNull) {
            return null;
        }
        return new DBOperation(temp.toString(), params, paramtypes);
    }
}
