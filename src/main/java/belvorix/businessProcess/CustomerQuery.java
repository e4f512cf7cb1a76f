/*
 * Query definition for the Customer table, with five typed columns, CustomerID as the key and
 * Customer as the entity type for QueryToDBEntity results. The typed accessors let callers add
 * conditions and ordering, as CustomerList and AutoTask do.
 */
package belvorix.businessProcess;

import belvorix.entity.AbstractorDBEntity;
import belvorix.query.AbstractorDBToStringQuery;
import belvorix.query.BooleanField;
import belvorix.query.DBQueryToDBEntityInterface;
import belvorix.query.DateTimeField;
import belvorix.query.FieldType;
import belvorix.query.NumberField;
import belvorix.query.StringField;

import java.util.Arrays;
import java.util.List;

/**
 * 客户表(Customer)的查询
 */
public class CustomerQuery extends AbstractorDBToStringQuery implements DBQueryToDBEntityInterface {
	/**
	 * Customer reads these lists directly. Each index must match the cursor value its accessor
	 * sets, and each type must line up with its name.
	 */
	static final List<String> fieldNames = Arrays.asList("CustomerID", "Name", "Amount", "Birthday", "Vip");
	static final List<FieldType> fieldTypes = Arrays.asList(FieldType.createFieldTypeByString(), FieldType.createFieldTypeByString(),
			FieldType.createFieldTypeByNumber(), FieldType.createFieldTypeByDateTime(), FieldType.createFieldTypeByBoolean());

	public CustomerQuery() {
		super();
	}

	public CustomerQuery(String alias) {
		super(alias);
	}

	/**
	 * cursor selects the column that the following getStringField call returns, so every accessor
	 * must set it first.
	 */
	public StringField CustomerID() {
		cursor = 0;
		return getStringField();
	}

	public StringField Name() {
		cursor = 1;
		return getStringField();
	}

	public NumberField Amount() {
		cursor = 2;
		return getNumberField();
	}

	public DateTimeField Birthday() {
		cursor = 3;
		return getDateTimeField();
	}

	public BooleanField Vip() {
		cursor = 4;
		return getBooleanField();
	}

	@Override
	public String getTableName() {
		return "Customer";
	}

	@Override
	protected List<String> getFieldNames() {
		return fieldNames;
	}

	@Override
	protected List<FieldType> getFieldTypes() {
		return fieldTypes;
	}

	@Override
	protected List<Integer> getPrimarykeyIndex() {
		return Arrays.asList(0);
	}

	@Override
	public Class<? extends AbstractorDBEntity> getDBEntityClass() {
		return Customer.class;
	}
}
