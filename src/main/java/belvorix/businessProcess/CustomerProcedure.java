/*
 * Java body of the CustomerGrid procedure: it returns customers whose Name contains the given
 * text, ordered by CustomerID, with bracketed column labels.
 */
package belvorix.businessProcess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 示例存储过程dbo.CustomerGrid(H2代替SQL Server时以Java函数别名建立,见db/business.sql):
 * 按名称(参数P1)模糊查询客户,列名中"#"后是表格列的属性
 */
public class CustomerProcedure {
	public static ResultSet CustomerGrid(Connection conn, String name) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("select CustomerID [客户编号], Name [名称], Amount [金额#format$0.00], Vip from Customer where Name like ? order by CustomerID");
		// The text is wrapped in % on both sides, so li matches any name that contains li.
		ps.setString(1, "%" + name + "%");
		return ps.executeQuery();
	}
}
