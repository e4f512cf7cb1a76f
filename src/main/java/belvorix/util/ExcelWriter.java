/*
 * Builds a single-sheet .xls workbook in memory, and writes it to the stream given at construction
 * only when close is called. writeByRecordSet puts each output field's description in row 0 and
 * the data from row 1 on. writeDetail writes one sheet row per record and one column per output
 * field, converting by field type: numbers as doubles, date-times as text in the field's format,
 * and booleans as the field's true or false text, or true/false when that text is null. Every
 * other type is written as a string.
 */
package belvorix.util;

import belvorix.query.FieldType;
import belvorix.recordset.FieldProperty;
import belvorix.recordset.RecordSet;
import belvorix.recordset.Row;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * 导出Excel(.xls)文件,按RecordSet的字段类型及格式写入数据
 */
public class ExcelWriter {
	private OutputStream out;
	private HSSFWorkbook workbook = new HSSFWorkbook();
	private Sheet sheet = workbook.createSheet();

	public ExcelWriter(OutputStream out) {
		this.out = out;
	}

	/**
	 * An existing sheet row is reused so several columns can share it, while the cell is created
	 * anew on each call.
	 */
	private Cell getCell(int row, int column) {
		org.apache.poi.ss.usermodel.Row r = sheet.getRow(row);
		if (r == null)
			r = sheet.createRow(row);
		return r.createCell(column);
	}

	/**
	 * 在指定的行列写入文本
	 * @param row 行号(从0开始)
	 * @param column 列号(从0开始)
	 * @param text 文本
	 */
	public void write(int row, int column, String text) {
		getCell(row, column).setCellValue(text);
	}

	/**
	 * 写入标题行(字段描述)及数据
	 * @param recordSet 数据集
	 * @return 下一个空行的行号
	 */
	public int writeByRecordSet(RecordSet recordSet) {
		List<String> fields = recordSet.getFieldNames(true);
		for (int i = 0; i < fields.size(); i++) {
			write(0, i, recordSet.getField(fields.get(i)).getFieldDescription());
		}
		return writeDetail(1, recordSet);
	}

	/**
	 * 从指定的行开始写入数据
	 * @param startRow 开始行号
	 * @param recordSet 数据集
	 * @return 下一个空行的行号
	 */
	public int writeDetail(int startRow, RecordSet recordSet) {
		List<String> fields = recordSet.getFieldNames(true);
		// startRow advances together with r, so the return value is the first row after the data;
		// three records written from row 1 return 4.
		for (int r = 0; r < recordSet.getRowCount(); r++, startRow++) {
			Row row = recordSet.getRow(r);
			for (int i = 0; i < fields.size(); i++) {
				String fn = fields.get(i);
				FieldProperty fp = recordSet.getField(fn);
				Cell cell = getCell(startRow, i);
				switch (fp.getFieldType().getType()) {
				case FieldType.NUMBER:
					BigDecimal number = row.getNumberValue(fn);
					// A null number, date or boolean leaves the created cell blank; string values
					// are passed on as they are.
					if (number != null)
						cell.setCellValue(number.doubleValue());
					break;
				case FieldType.DATETIME:
					Timestamp date = row.getDateTimeValue(fn);
					if (date != null)
						cell.setCellValue(new SimpleDateFormat(fp.getFieldFormat()).format(date));
					break;
				case FieldType.BOOLEAN:
					Boolean b = row.getBooleanValue(fn);
					if (b != null) {
						String text = b ? fp.getTrueText() : fp.getFalseText();
						cell.setCellValue(text == null ? b.toString() : text);
					}
					break;
				default:
					cell.setCellValue(row.getStringValue(fn));
				}
			}
		}
		return startRow;
	}

	/**
	 * 将工作簿写入输出流
	 */
	public void close() {
		try {
			// Nothing reaches the stream before this call; an IOException is rethrown as an
			// unchecked RuntimeExceptionHandler.
			workbook.write(out);
			workbook.close();
		} catch (IOException e) {
			throw new RuntimeExceptionHandler(e);
		}
	}
}
