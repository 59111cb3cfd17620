/*
 * Writes a small sheet with ExcelWriter into a temporary .xls file, styling ranges given by two
 * Dimension corners, then reads it back with ExcelReader both by cursor and by address.
 */
package cn.js.icode.common.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.io.File;

import org.junit.Test;

public class ExcelTest {

	@Test
	public void formattedSheetIsWrittenAndReadBack() throws Exception {
		File file = File.createTempFile("icode", ".xls");
		ExcelWriter writer = new ExcelWriter(file.getPath());
		writer.createSheet("成绩", 0);
		writer.writeCell("姓名");
		writer.writeCell("成绩");
		// A null cell still counts: the file reads back with three columns.
		writer.writeCell(null);
		// The writer's position after the header cells serves as the end corner for both the
		// header style and the merge.
		Dimension headerEnd = writer.getOffset();
		writer.setHeader(new Dimension(0, 0), headerEnd);
		writer.merge(new Dimension(1, 0), headerEnd);
		writer.nextRow();
		writer.writeCell("张三");
		writer.writeCell(95);
		writer.setBorder(new Dimension(0, 1), writer.getOffset());
		writer.setAlignment(new Dimension(1, 1), writer.getOffset(), "right");
		writer.setColumnWidth(0, 20);
		writer.close();

		ExcelReader reader = new ExcelReader(file.getPath());
		reader.setSheetIndex(0);
		assertEquals(2, reader.getRowCount());
		assertEquals(3, reader.getColumnCount());
		assertEquals("姓名", reader.readCell());
		assertEquals("成绩", reader.readCell());
		assertTrue(reader.nextRow());
		assertEquals("张三", reader.readCell());
		// The number 95 reads back as the text "95"; an address outside the written cells gives
		// null.
		assertEquals("95", reader.readCell(1, 1));
		assertNull(reader.readCell(3, 1));
		assertFalse(reader.nextRow());
		reader.close();
		file.delete();
	}
}
