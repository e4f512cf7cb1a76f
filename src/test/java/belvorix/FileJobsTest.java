/*
 * Web tests that log in through WebTestBase helpers, then exercise uploads, downloads, Excel
 * export and PDF printing end to end. upload builds a multipart body by hand, with one part per
 * file plus a note field. The download checks reuse the DocID reported in the upload answer.
 * Export requests pass field and column definitions as JSON URL parameters and read the returned
 * workbook with POI. Print requests read the returned PDF with PdfReader.
 */
package belvorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;

/**
 * W5 上传,W6 下载,W7 导出Excel,W8 打印PDF
 */
public class FileJobsTest extends WebTestBase {
	private HttpResponse<byte[]> upload(byte[]... files) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < files.length; i++) {
			// Each part uses the boundary XB declared in the Content-Type header, with names
			// file0, file1 and file names f0.bin, f1.bin that the answer is matched against.
			body.write(("--XB\r\nContent-Disposition: form-data; name=\"file" + i + "\"; filename=\"f" + i + ".bin\"\r\n\r\n").getBytes());
			body.write(files[i]);
			body.write("\r\n".getBytes());
		}
		// The closing --XB-- line ends the body after a plain text field.
		body.write("--XB\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nabc\r\n--XB--\r\n".getBytes());
		return send(HttpRequest.newBuilder(URI.create(base + "/FileUpload.do")).header("Content-Type", "multipart/form-data; boundary=XB")
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
	}

	@Test
	public void uploadThenDownload() throws Exception {
		login("admin", "123456");
		byte[] first = new byte[5000];
		// A repeating byte pattern, so a download that shifts or cuts off bytes fails the array
		// comparison.
		for (int i = 0; i < first.length; i++)
			first[i] = (byte) (i * 7);
		// The second file is one Chinese character, 3 bytes in UTF-8, which matches the Size:3
		// expected below.
		String answer = new String(upload(first, "二".getBytes(StandardCharsets.UTF_8)).body(), StandardCharsets.UTF_8);
		// Group 1 captures the first file's DocID for the download requests.
		Matcher m = Pattern.compile("\\{'DocID':'(\\d+)','FileName':'f0.bin','Size':5000\\},\\{'DocID':'\\d+','FileName':'f1.bin','Size':3\\}").matcher(answer);
		assertTrue(answer, m.find());

		// %23 is the URL escape of #, so the parameter name reaches the server as
		// ####isdownloadcommand####.
		HttpResponse<byte[]> file = send(HttpRequest.newBuilder(URI.create(base + "/FileDownload.do?%23%23%23%23isdownloadcommand%23%23%23%23=YES&DocID=" + m.group(1))));
		assertEquals("attachment;filename=f0.bin", file.headers().firstValue("Content-Disposition").get());
		assertArrayEquals(first, file.body());
		// Adding ImageFormat=png changes the reply's content type to an image.
		file = send(HttpRequest.newBuilder(URI.create(base + "/FileDownload.do?%23%23%23%23isdownloadcommand%23%23%23%23=YES&ImageFormat=png&DocID=" + m.group(1))));
		assertEquals("image/png", file.headers().firstValue("Content-Type").get());
		//业务类没有设置下载文件
		assertEquals(404, send(HttpRequest.newBuilder(URI.create(base + "/FileDownload.do?%23%23%23%23isdownloadcommand%23%23%23%23=YES&DocID=0"))).statusCode());
		//超过Upload.MaxSize(1M)
		assertEquals(500, upload(new byte[1024 * 1024 + 1]).statusCode());
	}

	@Test
	public void exportExcel() throws Exception {
		login("admin", "123456");
		// fields gives a type per name, and columns give the header text from text or header, a
		// date format and true/false text. The Name column has no field entry.
		String fields = "[{'name':'CustomerID','type':'string'},{'name':'Amount','type':'float'},{'name':'Birthday','type':'date'},{'name':'Vip','type':'boolean'}]";
		String columns = "[{'dataIndex':'CustomerID','text':'编号'},{'dataIndex':'Amount','header':'金额'},{'dataIndex':'Birthday','text':'生日','format':'Y-m-d'},{'dataIndex':'Vip','text':'VIP','trueText':'是','falseText':'否'},{'dataIndex':'Name'}]";
		HttpResponse<byte[]> xls = export("customers", fields, columns);
		assertEquals("attachment; filename=customers.xls", xls.headers().firstValue("Content-Disposition").get());
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls.body())).getSheetAt(0);
		assertEquals("编号", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("金额", sheet.getRow(0).getCell(1).getStringCellValue());
		assertEquals("C001", sheet.getRow(1).getCell(0).getStringCellValue());
		// Amount is written as a number cell, not as text.
		assertEquals(100.5, sheet.getRow(1).getCell(1).getNumericCellValue(), 0);
		assertEquals("1980-01-02", sheet.getRow(1).getCell(2).getStringCellValue());
		assertEquals("是", sheet.getRow(1).getCell(3).getStringCellValue());
		assertEquals("否", sheet.getRow(2).getCell(3).getStringCellValue());
		assertEquals("李四", sheet.getRow(2).getCell(4).getStringCellValue());//fields中没有的列按字符串
		assertEquals("C003", sheet.getRow(3).getCell(0).getStringCellValue());
		// Rows 0 to 3 are one header row and three customers.
		assertEquals(3, sheet.getLastRowNum());
		//没有fields和columns
		xls = send(HttpRequest.newBuilder(URI.create(base + "/CustomerList.do?" + URLEncoder.encode("####exportfilename####", "UTF-8") + "=x")));
		sheet = new HSSFWorkbook(new ByteArrayInputStream(xls.body())).getSheetAt(0);
		// Both missing-parameter messages land in the first cell, joined by a comma.
		assertEquals("必须提交fields参数,必须提交columns参数", sheet.getRow(0).getCell(0).getStringCellValue());
		//fields不是JSON时,出错信息中是fields
		sheet = new HSSFWorkbook(new ByteArrayInputStream(export("x", "[{x", columns).body())).getSheetAt(0);
		assertTrue(sheet.getRow(0).getCell(0).getStringCellValue().contains("\r\n[{x"));
	}

	private HttpResponse<byte[]> export(String file, String fields, String columns) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(base + "/CustomerList.do?" + URLEncoder.encode("####exportfilename####", "UTF-8")
				+ "=" + file + "&fields=" + URLEncoder.encode(fields, "UTF-8") + "&columns=" + URLEncoder.encode(columns, "UTF-8"))));
	}

	@Test
	public void printPdf() throws Exception {
		login("admin", "123456");
		HttpResponse<byte[]> pdf = send(HttpRequest.newBuilder(URI.create(base + "/CustomerReport.print")));
		assertEquals("application/pdf", pdf.headers().firstValue("Content-Type").get());
		// Without a cover the report fills one page; the content stream is read as ISO-8859-1 so
		// ASCII text such as C003 can be found in it.
		assertEquals(1, new PdfReader(pdf.body()).getNumberOfPages());
		String text = new String(new PdfReader(pdf.body()).getPageContent(1), StandardCharsets.ISO_8859_1);
		assertTrue(text.contains("C003"));
		//PDF封面和Jasper报表合并
		pdf = send(HttpRequest.newBuilder(URI.create(base + "/CustomerReport.print?Cover=1")));
		assertEquals(2, new PdfReader(pdf.body()).getNumberOfPages());
		// Lists the process's open descriptors under /proc/self/fd, which exists only on Linux,
		// and checks that none still points at cover.pdf.
		for (File fd : new File("/proc/self/fd").listFiles())//PDF模板文件已关闭
			assertFalse(fd.getCanonicalPath().endsWith("cover.pdf"));
		//只在第二个数据库上的报表
		pdf = send(HttpRequest.newBuilder(URI.create(base + "/CustomerReport.print?JDBC=second")));
		text = new String(new PdfReader(pdf.body()).getPageContent(1), StandardCharsets.ISO_8859_1);
		assertTrue(text.contains("S001") && !text.contains("C003"));
		//包装的RuntimeExceptionHandler去掉类名,"!"开头的信息直接返回
		assertTrue(get("/CustomerReport.print?JDBC=nosuch").startsWith("{'success':false,'msg':'连接池的名称不存在:"));
		//AfterPrint记录了三次打印(在回答之后执行)
		String sql = "select count(*) from TaskLog where TaskName='Customer' and UserID='admin'";
		// The log is written after the reply, so the test polls up to 50 times at 100 ms, about 5
		// seconds, before the final assertion.
		for (int i = 0; i < 50 && !"3".equals(queryDB("business", sql)); i++)
			Thread.sleep(100);
		assertEquals("3", queryDB("business", sql));
	}
}
