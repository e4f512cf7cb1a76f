/*
 * JUnit tests of the database layer, run against in-memory H2 databases in SQL Server mode that
 * are built from classpath scripts. Before each test, open creates a main database from the
 * business script and a database keyed Second from the second script, both under freshly numbered
 * names, and wraps them in a DBAction. The tests cover query output formats, query building with
 * conditions, joins, grouping and subqueries, and saving, updating and deleting entities with
 * generated IDs and rollback. They also cover stored procedures, temporary tables, JSON parsing
 * and OutString escaping.
 */
package belvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

import belvorix.businessProcess.Customer;
import belvorix.businessProcess.CustomerQuery;
import belvorix.businessProcess.Document;
import belvorix.businessProcess.TaskLog;
import belvorix.businessProcess.TaskLogQuery;
import belvorix.businessProcess.Visit;
import belvorix.businessProcess.VisitQuery;
import belvorix.entity.ProcedureQuery;
import belvorix.handlerProcess.DBAction;
import belvorix.handlerProcess.LoginUser;
import belvorix.handlerProcess.PageInfo;
import belvorix.handlerProcess.ProcessEntrance;
import belvorix.query.FieldType;
import belvorix.query.SubDBQuery;
import belvorix.recordset.RecordSet;
import belvorix.recordset.RecordSetModel;
import belvorix.util.ActionResourceImpl;
import belvorix.util.JsonParse;
import belvorix.util.OutString;
import belvorix.util.RuntimeExceptionHandler;

/**
 * D1-D7 数据库层:按TaskManager的方式(ActionResourceImpl + handlerProcess.DBAction)连接H2(MODE=MSSQLServer),每个测试一个新库
 */
public class DBLayerTest {
	/**
	 * Static, so each call to open picks names no earlier test used; both databases take the
	 * current value, and it is increased only after the main name is built.
	 */
	private static int dbNumber = 0;
	private DBAction db;

	private static Properties jdbc(String name, String script) {
		Properties p = new Properties();
		p.setProperty("DriverClass", "org.h2.Driver");
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// and INIT runs the named script when a connection opens. DATABASE_TO_UPPER=FALSE with
		// case-insensitive identifiers lets mixed-case names be matched in any case.
		p.setProperty("DBUrl", "jdbc:h2:mem:" + name + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/" + script + ".sql'");
		p.setProperty("DBUser", "sa");
		p.setProperty("DBPassword", "");
		return p;
	}

	@Before
	public void open() {
		LoginUser user = new LoginUser("tester", "测试", true, null, null);
		Map<String, belvorix.entity.DBEntranceInterface> dbs = new HashMap<String, belvorix.entity.DBEntranceInterface>();
		// The second database goes into the map given to the main DBAction under the key Second,
		// which the first test later looks up.
		dbs.put("Second", new belvorix.entity.DBAction(new ActionResourceImpl(user, jdbc("second" + dbNumber, "second"))));
		db = new DBAction(new ActionResourceImpl(user, jdbc("main" + dbNumber++, "business")), dbs);
	}

	/**
	 * A fixed order by CustomerID lets the assertions compare rows by position.
	 */
	private CustomerQuery ordered() {
		CustomerQuery q = new CustomerQuery();
		q.OrderbyASC(q.CustomerID());
		return q;
	}

	private Customer customer(String id, String name) {
		Customer c = new Customer();
		c.CustomerID().setValue(id);
		c.Name().setValue(name);
		return c;
	}

	@Test
	public void queryOutputs() {
		// C003's amount prints here as the quoted '0', yet QueryToList returns null for it and the
		// RecordSet reads it as zero.
		assertEquals("[{'CustomerID':'C001','Name':'张三','Amount':100.5,'Birthday':'1980-01-02 00:00:00','Vip':true},"
				+ "{'CustomerID':'C002','Name':'李四','Amount':200,'Birthday':'','Vip':false},"
				+ "{'CustomerID':'C003','Name':'王五','Amount':'0','Birthday':'1990-12-31 00:00:00','Vip':false}]", db.QueryToJSON(ordered()));
		CustomerQuery q = ordered();
		q.setRowName("Customer");
		assertTrue(db.QueryToXMLAtrribute(q).endsWith("<Customer CustomerID='C003' Name='王五' Amount='0' Birthday='1990-12-31 00:00:00' Vip='false'/>"));
		assertTrue(db.QueryToXML(ordered()).contains("<CustomerID>C002</CustomerID><Name>李四</Name>"));
		assertTrue(db.QueryToJSONTree(ordered()).startsWith("'children':[{'CustomerID':'C001'"));
		List<Map<String, Object>> list = db.QueryToList(ordered());
		assertNull(list.get(2).get("Amount"));
		assertEquals(Arrays.asList("张三", "李四", "王五"), db.QueryToValueList(ordered().Name()));
		RecordSet rs = db.QueryToRecordSet(ordered());
		assertEquals(3, rs.getRowCount());
		assertEquals(BigDecimal.ZERO, rs.getRow(2).getNumberValue("Amount"));
		assertEquals("李四", ((Customer) db.QueryToDBEntity(ordered()).get(1)).Name().getValue());
		q = new CustomerQuery();
		q.Amount().getCondition().setGreat(new BigDecimal(150));
		assertEquals(1, db.QueryCount(q));
		// Vip values form the rows, each Name becomes a column holding Amount, and a total column
		// is added. The false row totals 200 because 王五's amount adds nothing.
		assertTrue(db.QueryCrossToJSON(ordered(), new String[] { "Vip" }, "Name", "Amount", true)
				.startsWith("[{'Vip':true,'张三':100.5,'合计':100.5},{'Vip':false,'李四':200,'王五':'0','合计':200}],'fields':["));
		//字段名大小写不同;日期和数字字段的类型
		String cross = db.QueryCrossToJSON(ordered(), new String[] { "birthday" }, "name", "amount", true);
		// The field list keeps the column's own spelling, Birthday, although the request used
		// birthday.
		assertTrue(cross, cross.contains("{'name':'Birthday','type':'date','dateFormat':'Y-m-d H:i:s'}") && cross.contains("{'name':'合计','type':'float'}"));
		//分组输出,分组字段有null
		q = ordered();
		q.setOutStringGroupFields(new String[] { "Birthday" });
		// Rows are put into named arrays; the generator builds each name from the row map, giving
		// gC002 for customer C002.
		q.setGroupNameGenerator(m -> "g" + m.get("CustomerID"));
		assertTrue(db.QueryToJSON(q).contains("'gC002':[{'CustomerID':'C002'"));
		//不输出的布尔字段
		q = ordered();
		q.Vip().noToStrField();
		assertFalse(db.QueryToJSON(q).contains("Vip"));

		// The name holds characters that need escaping in both JSON and XML.
		Customer x1 = customer("X1", "A<'B");
		db.SaveToDB(x1);
		// getJSONString names the record after the table, Customers, and escapes only the quote,
		// while QueryToJSON below also escapes the less-than sign.
		assertEquals("Customers:{'Name':'A<\\'B'}", x1.getJSONString(new String[] { "Name" }));
		//不重复的行数:Vip有true、false、null
		q = new CustomerQuery();
		q.Vip().outField();
		q.distinct();
		assertEquals(3, db.QueryCount(q));
		q = new CustomerQuery();
		q.CustomerID().getCondition().setAmount("X1");
		q.Name().outField();
		assertEquals("[{'Name':'A\\<\\'B'}]", db.QueryToJSON(q));
		// Both settings stay on db, so the same query now prints with double quotes and without
		// escapes.
		db.setOutStringUseDoubleQuote();
		db.setOutStringNotUseEscapeChar();
		assertEquals("[{\"Name\":\"A<'B\"}]", db.QueryToJSON(q));

		//第二个数据库
		belvorix.entity.DBEntranceInterface second = db.getDBEntranceInterface("Second");
		// Repeated lookups by name must return the same instance.
		assertSame(second, db.getDBEntranceInterface("Second"));
		assertEquals(Arrays.asList("赵六"), second.QueryToValueList(new CustomerQuery().Name()));
		//给了连接表时,表中没有的名称另建连接
		DBAction web = new DBAction(new ProcessEntrance(null, new PageInfo(), "business", null), new HashMap<String, belvorix.entity.DBEntranceInterface>());
		// The assertSame checks that a connection made for a name missing from the map is cached
		// and reused on the next lookup.
		assertSame(web.getDBEntranceInterface("second"), web.getDBEntranceInterface("second"));
	}

	@Test
	public void queryBuilding() {
		CustomerQuery q = new CustomerQuery();
		// Like on Name OR In on CustomerID, in descending order, matches C002 and C001.
		q.Name().getCondition().setLike("三");
		q.linkOr();
		q.CustomerID().getCondition().setIn(new String[] { "C002" });
		q.OrderbyDESC(q.CustomerID());
		assertEquals(Arrays.asList("C002", "C001"), db.QueryToValueList(q.CustomerID()));

		q = new CustomerQuery();
		q.CustomerID().getCondition().setNotIn(new String[] { "C001" });
		q.Birthday().getCondition().setIsNull();
		assertEquals(Arrays.asList("C002"), db.QueryToValueList(q.CustomerID()));

		CustomerQuery bracket = new CustomerQuery();
		bracket.Amount().getCondition().setGreat(new BigDecimal(150));
		bracket.linkOr();
		bracket.Amount().getCondition().setAmountWithNull(BigDecimal.ZERO);
		q = new CustomerQuery();
		q.Vip().getCondition().setAmount(false);
		// bracket wraps the OR of the two Amount conditions in one group before it is joined to
		// the Vip condition, which leaves only C002.
		q.bracket(bracket);
		assertEquals(Arrays.asList("C002"), db.QueryToValueList(q.CustomerID()));

		Visit visit = new Visit();
		visit.CustomerID().setValue("C003");
		db.SaveToDB(visit);
		q = new CustomerQuery();
		VisitQuery v = new VisitQuery();
		// Tying the visit query's CustomerID to the outer column makes the exists a correlated
		// check; C003 is the one customer that matches it here.
		v.CustomerID().getCondition().setFieldAmount(q.CustomerID());
		q.exists(v);
		assertEquals(Arrays.asList("C003"), db.QueryToValueList(q.CustomerID()));

		q = ordered();
		q.CustomerID().outField();
		// C001's 100.5 doubles to 201; the case gives 大 only when Amount is above 150, so only
		// C002's 200 is 大.
		q.Amount().getCalculate().Multiply(new BigDecimal(2)).Alias("Double");
		q.Amount().getCase().getCondition().setGreat(new BigDecimal(150));
		q.getCase().setOutField("大", "小", "Size");
		assertEquals("[{'CustomerID':'C001','Double':201,'Size':'小'},{'CustomerID':'C002','Double':400,'Size':'大'},{'CustomerID':'C003','Double':0,'Size':'小'}]",
				db.QueryToJSON(q));

		q = new CustomerQuery();
		q.Vip().Groupby();
		q.Amount().getCalculate().Sum().Alias("Total");
		// Grouping on Vip yields three groups, one of them printed as false with a total of 0.
		assertEquals("[{'Vip':false,'Total':0},{'Vip':false,'Total':200},{'Vip':true,'Total':100.5}]", db.QueryToJSON(q));

		q = new CustomerQuery("c");
		v = new VisitQuery("v");
		q.CustomerID().outField();
		// Inner join to visits, with the visit side's column output under the alias VisitCustomer;
		// the visit saved above is the only match.
		q.CustomerID().getJoin().setInnerJoin(v.CustomerID());
		v.CustomerID().outField("VisitCustomer");
		q.withNoLock();
		q.OrderbyWithTrimASC(q.CustomerID());
		assertEquals("[{'CustomerID':'C003','VisitCustomer':'C003'}]", db.QueryToJSON(q));
		//关联字段的having参数,查询两次
		q = new CustomerQuery("c");
		v = new VisitQuery("v");
		q.CustomerID().Groupby();
		q.CustomerID().getJoin().setInnerJoin(v.CustomerID());
		v.CustomerID().getCalculate().Max().HavingAmount("C003");
		// Comparing two runs of one query checks that reusing q does not change its result.
		assertEquals(db.QueryToJSON(q), db.QueryToJSON(q));

		q = new CustomerQuery();
		q.Amount().getCondition().setGreat(BigDecimal.ZERO);
		// The subquery named s wraps q, and its output node is named ss. Its own Amount < 150
		// filter keeps only 张三 among the rows with Amount > 0.
		SubDBQuery sub = q.createSubQuery("s");
		sub.Field_String("Name").outField();
		sub.Field_Number("Amount").getCondition().setLittle(new BigDecimal(150));
		assertEquals("'ss':[{'Name':'张三'}]", db.QueryToJSON(sub));
	}

	@Test
	public void saveEntities() {
		Customer c = customer("X1", "新");
		c.Amount().setValue(new BigDecimal(5));
		// getProcessedRecordCount reports the rows written by the last save.
		assertTrue(db.SaveToDB(c));
		assertEquals(1, db.getProcessedRecordCount());

		Document d = new Document();
		d.FileName().setValue("a.txt");
		db.SaveToDB(d);
		// DocID and LogID are filled on save with 18-character values.
		assertEquals(18, d.DocID().getValue().length());
		TaskLog.write(db, "T", "u");
		assertEquals(18, ((TaskLog) db.QueryToDBEntity(new TaskLogQuery()).get(0)).toMap().get("LogID").toString().length());
		Visit v1 = new Visit(), v2 = new Visit();
		v1.CustomerID().setValue("X1");
		v2.CustomerID().setValue("X1");
		db.SaveToDB(Arrays.asList(v1, v2));
		// Saving a list fills each auto-increment VisitID in order, so v2's is v1's plus one.
		assertEquals(v1.VisitID().getValue().add(BigDecimal.ONE), v2.VisitID().getValue());
		//没有改动的实体不执行,后面的实体照样取得自增ID
		Visit v3 = new Visit();
		v3.CustomerID().setValue("X1");
		// The queried C001 entity is unchanged, so only v3 is written and it still gets the next
		// ID.
		db.SaveToDB(Arrays.asList(db.QueryToDBEntity(queryOne("C001")).get(0), v3));
		assertEquals(v2.VisitID().getValue().add(BigDecimal.ONE), v3.VisitID().getValue());
		//更新条件中字段的顺序与字段定义不同
		Customer guarded = new Customer() {
			@Override
			protected String updateWhereStr() {
				return "Amount < $[Amount]$ and Name <> $[Name]$";
			}
		};
		guarded.CustomerID().setValue("C002");
		guarded.Name().setValue("大");
		guarded.Amount().setValue(new BigDecimal(300));
		assertTrue(guarded.mappingDB(db));
		db.SaveToDB(guarded);
		// C002's stored Amount 200 is below 300 and its Name 李四 differs from 大, so the guarded
		// update applies.
		assertEquals("大", db.QueryToList(queryOne("C002")).get(0).get("Name"));

		//只更新改过的字段
		Customer update = new Customer();
		update.CustomerID().setValue("X1");
		update.Name().setValue("改");
		assertTrue(update.mappingDB(db));
		Customer other = (Customer) db.QueryToDBEntity(queryOne("X1")).get(0);
		other.Amount().setValue(new BigDecimal(9));
		db.SaveToDB(other);
		// other changed Amount to 9 after update was mapped; saving update afterwards must keep
		// that 9, since only Name was changed on update.
		db.SaveToDB(update);
		Map<String, Object> row = db.QueryToList(queryOne("X1")).get(0);
		assertEquals("改", row.get("Name"));
		assertEquals(0, new BigDecimal(9).compareTo((BigDecimal) row.get("Amount")));

		// delete marks the entity so that the next save removes row X1.
		update.delete();
		db.SaveToDB(update);
		assertEquals(0, db.QueryCount(queryOne("X1")));

		//一条失败时整批回滚
		try {
			// C001 already exists, so the second insert fails; X2 must be rolled back with it and
			// the processed count reset to 0.
			db.SaveToDB(Arrays.asList(customer("X2", "二"), customer("C001", "重复")));
			fail();
		} catch (RuntimeExceptionHandler e) {
			assertEquals(0, db.getProcessedRecordCount());
			assertEquals(0, db.QueryCount(queryOne("X2")));
		}
	}

	private CustomerQuery queryOne(String id) {
		CustomerQuery q = new CustomerQuery();
		q.CustomerID().getCondition().setAmount(id);
		return q;
	}

	@Test
	public void procedureAndTempTable() {
		// The procedure definition is looked up by name, and an unknown name throws.
		ProcedureQuery pq = db.getProcedureQuery("CustomerGrid");
		pq.setStringParams("P1", "李");
		// The procedure's column aliases, including one with a format suffix, become the JSON
		// keys, and the result node is named CustomerGrids.
		assertEquals("'CustomerGrids':[{'客户编号':'C002','名称':'李四','金额#format$0.00':200,'Vip':false}]", db.QueryToJSON(pq));
		try {
			db.getProcedureQuery("NoSuch");
			fail();
		} catch (RuntimeExceptionHandler e) {
			assertTrue(e.getMessage().endsWith("存储过程[NoSuch]不存在"));
		}

		RecordSet rs = new RecordSet();
		rs.setRecordName("tmpc");
		rs.setField("Code", FieldType.createFieldTypeByString()).setFieldLength(10);
		rs.setField("Qty", FieldType.createFieldTypeByNumber());
		rs.setField("Note", FieldType.createFieldTypeByString());//没有设定长度
		// appendRow makes the new row current, and getRow without an index then returns that row.
		rs.appendRow().setValue("Code", "A");
		rs.getRow().setValue("Qty", new BigDecimal(3));
		rs.appendRow().setValue("Code", "B");
		rs.getRow().setValue("Code", (String) null);
		rs.getRow().setValue("Code", "B");
		//在当前行插入
		rs.insertRow().setValue("Code", "C");
		// C is inserted before the current row B, giving A, C, B.
		assertEquals(Arrays.asList("A", "C", "B"), rs.getStringValues("Code"));
		rs.deleteRow();
		//复制结构后改变字段属性不影响原数据集
		RecordSet clone = rs.cloneStructure();
		clone.getField("Qty").setFieldDefault((BigDecimal) null).setFieldType(FieldType.createFieldTypeByString());
		clone.getField("Code").setFieldLength(1);
		assertTrue(rs.getField("Qty").getFieldType().isNumber());
		assertEquals(10, rs.getField("Code").getFieldLength());
		db.SynchronizeToTempTable(rs);
		db.SynchronizeToTempTable(rs);//已经存在时先删除再建
		SubDBQuery t = new SubDBQuery("tmpc", "t");
		t.Field_Number("Qty").getCondition().setGreat(BigDecimal.ZERO);
		// Only A has a Qty above zero; the other rows fall back to the number default.
		assertEquals(Arrays.asList("A"), db.QueryToValueList(t.Field_String("Code")));
		db.DropTempTable(rs);
		try {
			// After DropTempTable the table no longer exists, so the query must throw.
			db.QueryToValueList(new SubDBQuery("tmpc", "t").Field_String("Code"));
			fail();
		} catch (RuntimeExceptionHandler e) {
		}
	}

	@Test
	public void jsonParseAndOutString() {
		RecordSet model = new RecordSet();
		model.setField("CustomerID", FieldType.createFieldTypeByString());
		model.setField("Amount", FieldType.createFieldTypeByNumber());
		model.setField("Vip", FieldType.createFieldTypeByBoolean());
		// Only the data node is read; X2's missing Amount and Vip come back as zero and false.
		RecordSet rs = new JsonParse("{'total':2,'data':[{'CustomerID':'X1','Amount':1.5,'Vip':true},{'CustomerID':'X2'}]}")
				.parseToRecordSet(new RecordSetModel(model), "data");
		assertEquals(2, rs.getRowCount());
		assertEquals(new BigDecimal("1.5"), rs.getRow(0).getNumberValue("Amount"));
		assertEquals(BigDecimal.ZERO, rs.getRow(1).getNumberValue("Amount"));
		assertFalse(rs.getRow(1).getBooleanValue("Vip"));
		try {
			// Asking for a node the JSON lacks raises an error that names the node.
			new JsonParse("{'data':1}").parseToRecordSet(new RecordSetModel(model), "rows");
			fail();
		} catch (RuntimeExceptionHandler e) {
			assertTrue(e.getMessage().endsWith("没有要提取的节点[rows]"));
		}

		//只有子节点的对象
		RecordSetModel withSub = new RecordSetModel(model);
		withSub.setSubModel("items", new RecordSetModel(model));
		// An empty node name parses the top-level array, and items becomes a nested record set in
		// each row.
		rs = new JsonParse("[{'items':[{'CustomerID':'X9'}]}]").parseToRecordSet(withSub, "");
		assertEquals("X9", rs.getRow(0).getSubReocrdSet("items").getRow(0).getStringValue("CustomerID"));

		// parseToDBEntity builds Customer entities from matching keys, which can then be saved
		// directly.
		List<?> entities = new JsonParse("[{'CustomerID':'X3','Name':'三'}]").parseToDBEntity(Customer.class, "");
		assertTrue(db.SaveToDB((Customer) entities.get(0)));
		assertEquals(Arrays.asList("三"), db.QueryToValueList(queryOne("X3").Name()));

		OutString os = new OutString(OutString.JSON);
		os.setHeaderName("data");
		os.newRow();
		os.setColumn("Name", "a\"b\n");
		os.setColumn("Amount", new BigDecimal("2.50"));
		// Single-quote mode escapes the double quote and the newline, and 2.50 prints as 2.5.
		assertEquals("'data':[{'Name':'a\\\"b\\n','Amount':2.5}]", os.toString());
		os = new OutString(OutString.JSON);
		os.useDoubleQuote();
		os.newRow();
		os.setColumn("Name", "a\"b");
		// In double-quote mode the double quote inside the value is escaped.
		assertEquals("[{\"Name\":\"a\\\"b\"}]", os.toString());
		os = new OutString(OutString.XML);
		os.setRowName("Row");
		os.newRow();
		os.setColumn("Name", "<&>");
		// XML output escapes the less-than, ampersand and greater-than signs.
		assertTrue(os.toString().contains("<Row><Name>&lt;&amp;&gt;</Name></Row>"));
	}
}
