/*
 * Reads cell text from an Excel workbook through jxl; the workbook can be opened from a local
 * path, an http or https URL, or a stream. setSheetIndex must select a sheet before reading. From
 * then on a row and column cursor drives readCell, which moves across a row, while nextRow moves
 * down. Reads outside the sheet return null.
 */
package cn.js.icode.common.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class ExcelReader
{
	private Workbook workbook = null;
	private Sheet sheet = null;
	private int rowNo = 0;
	private int columnNo = 0;
	private int rowCount = 0;
	private int columnCount = 0;
	
	public ExcelReader(String excelFile) throws BiffException, IOException
	{
		// The scheme check ignores case; any other string is treated as a file path.
		if(excelFile.toLowerCase().startsWith("http://") || excelFile.toLowerCase().startsWith("https://"))
		{
			URL url = new URL(excelFile);
			InputStream is = url.openStream();
			workbook = Workbook.getWorkbook(is);
		}
		else workbook = Workbook.getWorkbook(new File(excelFile));
	}
	
	public ExcelReader(InputStream is) throws BiffException, IOException
	{
		workbook = Workbook.getWorkbook(is);
	}
	
	public void setSheetIndex(int nIndex)
	{
		// Resets the cursor to the top-left cell and caches the sheet size, which nextRow and both
		// readCell forms use for bounds.
		sheet = workbook.getSheet(nIndex);
		rowNo = 0;
		columnNo = 0;
		rowCount = sheet.getRows();
		columnCount = sheet.getColumns();
	}
	
	public boolean nextRow()
	{
		// Increments before comparing. With 3 rows, starting at row 0, successive calls return
		// true (row 1), true (row 2), then false (row 3).
		rowNo++;
		columnNo = 0;	
		return rowNo < rowCount;
	}
	
	public void toRow(int nRow)
	{
		rowNo = nRow;
		columnNo = 0;	
	}
	
	public void toColumn(int nColumn)
	{
		columnNo = nColumn;
	}
	
	public String readCell()
    {
		if(sheet == null) return null;
        if(rowNo < rowCount && columnNo < columnCount)
        {
            // The column post-increment makes repeated calls return successive cells of the
            // current row.
            return sheet.getCell(columnNo++, rowNo).getContents();
        }
        return null;
    }
	
	public String readCell(int column, int row)
    {
		if(sheet == null) return null;
        if(row < rowCount && column < columnCount)
        {
            return sheet.getCell(column, row).getContents();
        }
        return null;
    }
	
    public int getRowCount()
    {
    	// -1 means no sheet has been selected yet.
    	if(sheet == null) return -1;
        return rowCount;
    }
   
    public int getColumnCount()
    {
    	if(sheet == null) return -1;
        return columnCount;
    }
    
    public void close()
    {
    	workbook.close();
    }
}
