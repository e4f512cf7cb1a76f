/*
 * Turns a JSON string into either a RecordSet built from a RecordSetModel or a list of
 * AbstractorDBEntity objects. Each public parse call first re-reads the stored text into rootJN,
 * optionally finds a named node anywhere in the tree, and then walks it: an array yields one row
 * or entity per element, and a single object yields one. Field names from the model or entity are
 * looked up as JSON keys, optionally with the first letter lowered, and scalar values are
 * converted by the field's type. Sub-models turn matching child nodes into sub-RecordSets
 * recursively.
 */
package belvorix.util;

import belvorix.entity.AbstractorDBEntity;
import belvorix.entity.StaticField;
import belvorix.query.FieldType;
import belvorix.recordset.RecordSet;
import belvorix.recordset.RecordSetModel;
import belvorix.recordset.Row;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON的解析类
 */
public class JsonParse implements Parse {
	/**
	 * Text to parse, set by a constructor or setParseString and parsed again on every public parse
	 * call.
	 */
	private String json;
	private ObjectMapper objectMapper = new ObjectMapper();
	/**
	 * Tree of the last parsed text; createRootJN overwrites it at the start of each public parse
	 * call.
	 */
	private JsonNode rootJN;

	/**
	 * 构建方法
	 * @param json  构建时即为解析对象
	 */
	public JsonParse(String json) {
		this.json = json;
		// Lets input such as {'a':'b'} and strings holding raw control characters parse instead of
		// failing.
		objectMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
		objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
	}

	/**
	 * 构建方法
	 */
	public JsonParse() {
		objectMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
		objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
	}

	@Override
	public void setParseString(String json) {
		this.json = json;
	}

	@Override
	public RecordSet parseToRecordSet(RecordSetModel recordSetModel, String rowName) {
		// Uses the model's field names as JSON keys unchanged.
		return parseToRecordSet(recordSetModel, rowName, false);
	}

	/**
	 * 解析JSON字符串为RecordSet数据集
	 *
	 * @param recordSetModel 模型
	 * @param rowName        要提取RecordSet的节点名称，如果为null或空字符串将以放在根节点的节点作为值放入，并且只取第一个同名节点
	 * @param isLowerFirstChar  属性之间的名称是否首字母要小写
	 * @return 最终生成的RecordSet
	 */
	public RecordSet parseToRecordSet(RecordSetModel recordSetModel, String rowName, boolean isLowerFirstChar) {
		createRootJN();
		if (rowName != null && !rowName.equals("")) {
			// findPath searches the whole tree, not only the root's direct children, and gives a
			// missing node rather than null when no field has that name.
			JsonNode jn = rootJN.findPath(rowName);
			if (!jn.isMissingNode()) {
				RecordSet rs = RecordSetValue(recordSetModel, jn, isLowerFirstChar);
				// A null result means the found node is a scalar, for example {"rows":5} with
				// rowName rows.
				if (rs == null) {
					throw new RuntimeExceptionHandler("JSON字符串【" + json + "】要提取的节点[" + rowName + "]不是一个容器节点，无法生成RecordSet");
				} else {
					return rs;
				}
			} else {
				throw new RuntimeExceptionHandler("JSON字符串【" + json + "】没有要提取的节点[" + rowName + "]");
			}
		} else {
			RecordSet rs = RecordSetValue(recordSetModel, rootJN, isLowerFirstChar);
			if (rs == null) {
				throw new RuntimeExceptionHandler("JSON字符串【" + json + "】的根节点不是一个容器节点，无法生成RecordSet");
			} else {
				return rs;
			}
		}
	}

	/**
	 * Returns a fresh RecordSet with the model's structure, or null when jn is a scalar, so
	 * callers can report the error or, for sub-models, skip the child. Example: [{...},{...}]
	 * gives up to two rows and {...} up to one, since elements with no usable values add no row.
	 */
	private RecordSet RecordSetValue(RecordSetModel recordSetModel, JsonNode jn, boolean isLowerFirstChar) {
		if (jn.isContainerNode()) {  //如果是容器类型（JsonArray或是JsonObject）
			RecordSet rs = recordSetModel.getRecordSet().cloneStructure();
			if (jn.isArray()) {  // 判断是否为JSON数组
				for (int i = 0; i < jn.size(); i++) {
					RowSetValue(recordSetModel, rs, jn.get(i), isLowerFirstChar);
				}
			} else {  //为单一的值，包括JSON结构
				RowSetValue(recordSetModel, rs, jn, isLowerFirstChar);
			}
			return rs;
		} else {
			return null;
		}
	}

	/**
	 * Fills one row from one JSON object and returns whether a row was appended; the row is
	 * appended only when the first usable value or sub-RecordSet is found.
	 */
	private boolean RowSetValue(RecordSetModel recordSetModel, RecordSet rs, JsonNode jn, boolean isLowerFirstChar) {
		Row row = null;
		boolean rb = false;
		List<String> fns = rs.getFieldNames(false);
		for (String fn : fns) {
			String jsonName = fn;
			// Example: Name becomes name and X becomes x, but URL stays URL because its second
			// letter is upper case.
			if (isLowerFirstChar) {
				if (jsonName.length() == 1) {
					//如果参数为单个字母，只判断是否为小写，不是小写就变为小写
					jsonName = jsonName.toLowerCase();
				} else {
					//跟据POJO生成的默认标准来转换 第二个字符为大写字母时，首字母不转换成小写
					if (!Character.isUpperCase(jsonName.charAt(1))) {
						jsonName = jsonName.substring(0, 1).toLowerCase() + jsonName.substring(1);
					}
				}
			}
			if (jn.has(jsonName)) {
				JsonNode jsn = jn.get(jsonName);
				// Object, array and JSON null values are skipped, as is the text null, so those
				// fields are left unset.
				if (!jsn.isContainerNode() && !jsn.isNull()) {
					String value = jsn.asText();
					if (!value.equals("null")) {
						if (row == null) {
							row = rs.appendRow();
							rb = true;
						}
						// Field types other than the four below leave the field unset, although
						// the row may already have been appended.
						switch (rs.getField(fn).getFieldType().getType()) {
							case FieldType.STRING:  //字符串
								row.setValue(fn, value);
								break;
							case FieldType.DATETIME:  //日期
								if (!value.equals("")) {
									row.setValue(fn, StaticFunction.convertToDate(value));
								}
								break;
							case FieldType.BOOLEAN:  //布尔
								// Empty text, N, false, 否 and 0, case ignored, mean false; any
								// other text, such as yes or 1, means true.
								if (value.equals("") || value.equalsIgnoreCase("N") || value.equalsIgnoreCase("false") ||
										value.equalsIgnoreCase("否") || value.equalsIgnoreCase("0")) {
									row.setValue(fn, false);
								} else {
									row.setValue(fn, true);
								}
								break;
							case FieldType.NUMBER:  //数值
								// Empty text takes the shared numeric default; other text must be
								// a valid BigDecimal such as 12.5, or NumberFormatException is
								// thrown.
								if (value.equals("")) {
									row.setValue(fn, StaticField.numberDefaultValue);
								} else {
									row.setValue(fn, new BigDecimal(value));
								}
								break;
						}
					}
				}
			}
		}
		if (recordSetModel.hasSubModel()) {
			Set<String> subNames = recordSetModel.getSubName();
			for (String subName : subNames) {
				// Sub-model names are matched literally, without the first-letter lowering used
				// for fields; a scalar child gives null and is skipped.
				if (jn.has(subName)) {
					RecordSet nrs = RecordSetValue(recordSetModel.getSubModel(subName), jn.get(subName), isLowerFirstChar);
					if (nrs != null) {
						// A row holding only sub-records is still appended.
						if (row == null) {
							row = rs.appendRow();
							rb = true;
						}
						row.setSubRecordSet(subName, nrs);
					}
				}
			}
			return rb;
		} else {
			return rb;
		}
	}

	@Override
	public List<? extends AbstractorDBEntity> parseToDBEntity(Class<? extends AbstractorDBEntity> model, String rowName) {
		return parseToDBEntity(model, rowName, false);
	}

	/**
	 * 转换json字符串为AbstractorDBEntity所继承的类的集合
	 *
	 * @param model 要转换的目标类
	 * @param rowName       要提取对象的节点名称，如果为null或空字符串将以放在根节点的对象放入
	 * @param isLowerFirstChar      属性之间的名称是否首字母要小写
	 */
	public List<? extends AbstractorDBEntity> parseToDBEntity(Class<? extends AbstractorDBEntity> model, String rowName, boolean isLowerFirstChar) {
		createRootJN();
		if (rowName != null && !rowName.equals("")) {
			// Same lookup as parseToRecordSet: the first field with this name anywhere in the
			// tree.
			JsonNode jn = rootJN.findPath(rowName);
			if (!jn.isMissingNode()) {
				return CreateDBEntity(model, jn, rowName, isLowerFirstChar);
			} else {
				throw new RuntimeExceptionHandler("JSON字符串【" + json + "】没有要提取的节点[" + rowName + "]");
			}
		} else {
			return CreateDBEntity(model, rootJN, rowName, isLowerFirstChar);
		}
	}

	private void createRootJN() {
		try {
			// Parse failures and I/O errors are both rethrown unchecked together with the class,
			// the method and the input text.
			rootJN = objectMapper.readTree(json);
		} catch (JsonParseException jpe) {
			throw new RuntimeExceptionHandler(this.getClass().getName(), "createRootJN", json, jpe);
		} catch (IOException ioe) {
			throw new RuntimeExceptionHandler(this.getClass().getName(), "createRootJN", json, ioe);
		}
	}

	/**
	 * An array gives one entity per element, an object gives a one-element list, and a scalar
	 * throws; rowName only shapes the message.
	 */
	private List<? extends AbstractorDBEntity> CreateDBEntity(Class<? extends AbstractorDBEntity> model, JsonNode jn, String rowName, boolean isLowerFirstChar) {
		if (jn.isContainerNode()) {  //如果是容器类型（JsonArray或是JsonObject）
			List<AbstractorDBEntity> ls = new ArrayList<AbstractorDBEntity>();
			if (jn.isArray()) {  // 判断是否为JSON数组
				for (int i = 0; i < jn.size(); i++) {
					ls.add(DBEntitySetValue(model, jn.get(i), isLowerFirstChar));
				}
			} else {  //为单一的值，包括JSON结构
				ls.add(DBEntitySetValue(model, jn, isLowerFirstChar));
			}
			return ls;
		} else {
			if (rowName != null && !rowName.equals("")) {
				throw new RuntimeExceptionHandler("JSON字符串【" + json + "】对应要提取的节点[" + rowName + "]不是一个容器节点，无法生成Java对象");
			} else {
				throw new RuntimeExceptionHandler("JSON字符串【" + json + "】对应要提取的节点不是一个容器节点，无法生成Java对象");
			}
		}
	}

	private AbstractorDBEntity DBEntitySetValue(Class<? extends AbstractorDBEntity> model, JsonNode jn, boolean isLowerFirstChar) {
		try {
			// Needs a no-argument constructor reachable by reflection; any failure here or during
			// conversion is wrapped in RuntimeExceptionHandler.
			AbstractorDBEntity dbEntity = model.newInstance();
			// Names and types are read as parallel lists, so the i-th type belongs to the i-th
			// name.
			for (int i = 0; i < dbEntity.getFieldNames().size(); i++) {
				String fn = dbEntity.getFieldNames().get(i);
				String jsonName = fn;
				if (isLowerFirstChar) {
					if (jsonName.length() == 1) {
						//如果参数为单个字母，只判断是否为小写，不是小写就变为小写
						jsonName = jsonName.toLowerCase();
					} else {
						//跟据POJO生成的默认标准来转换 第二个字符为大写字母时，首字母不转换成小写
						if (!Character.isUpperCase(jsonName.charAt(1)))
							jsonName = jsonName.substring(0, 1).toLowerCase() + jsonName.substring(1);
					}
				}
				if (jn.has(jsonName)) {
					JsonNode jsn = jn.get(jsonName);
					// Jackson renders a JSON null as the text null, so this test skips both null
					// nodes and the string null; nested objects and arrays are skipped too.
					if (!jsn.isContainerNode() && !jsn.asText().equals("null")) {
						dbEntity.setValue(fn, StaticFunction.convert(dbEntity.getFieldTypes().get(i).getType(), jsn.asText()));
					}
				}
			}
			return dbEntity;
		} catch (Exception ex) {
			throw new RuntimeExceptionHandler(this.getClass().getName(), "DBEntitySetValue", json, ex);
		}
	}
}
