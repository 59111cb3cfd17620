/*
 * Builds a new Excel workbook with jxl, writing to a stream or a file. createSheet or
 * setSheetIndex selects the current sheet. A row and column cursor then drives writeCell, which
 * writes at the cursor and moves one column right. getOffset reports the last written cell, so
 * callers can pass rectangles to merge, setHeader, setBorder and setAlignment. Those range methods
 * restyle every cell in an inclusive rectangle and add empty labels where a cell has none. close
 * writes the workbook and must come last.
 */
package cn.js.icode.common.file;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import jxl.Cell;
import jxl.SheetSettings;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.biff.FontRecord;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.CellFormat;
import jxl.format.Colour;
import jxl.format.Font;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

@SuppressWarnings("deprecation")
public class ExcelWriter
{
	private WritableWorkbook workbook = null;
	private WritableSheet sheet = null;
	private int rowNo = 0;
	private int columnNo = 0;
	private int fontSize = 10;
	/**
	 * True after writeCell until the cursor moves; it lets getOffset point back at the cell just
	 * written.
	 */
	private boolean hasWrite = false;
	
	public ExcelWriter(OutputStream os) throws IOException, WriteException
	{
		WorkbookSettings ws = new WorkbookSettings();//设置语言环境  
		ws.setLocale(Locale.getDefault());
		workbook = Workbook.createWorkbook(os, ws);
	}
	
	public ExcelWriter(String excelFile) throws IOException, WriteException
	{
		WorkbookSettings ws = new WorkbookSettings();//设置语言环境  
		ws.setLocale(Locale.getDefault());
		workbook = Workbook.createWorkbook(new File(excelFile), ws);
	}
	
	/**
	 * Builds a fresh format on each call, with wrapping and a black, non-bold Arial font of
	 * fontSize. Because it is never reused, setHeader can change it per cell without affecting
	 * other cells.
	 */
	private CellFormat getCellFormat() 
	{
		WritableCellFormat wcf = new WritableCellFormat(WritableWorkbook.NORMAL_STYLE);
		try
		{
			wcf.setWrap(true);// 设置是否自动换行  
		}
		catch (WriteException e)
		{
			
		}
		// 设置字体属性  
		WritableFont wf = new WritableFont(WritableFont.ARIAL, fontSize,
				WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE,
				Colour.BLACK);
		wcf.setFont(wf);
		return wcf;
	}
	
	/**
	 * Copies the background (unless it is a default one), font, alignment and all borders of an
	 * existing format into a new format, so the range methods can change one aspect while keeping
	 * the rest.
	 */
	private WritableCellFormat cloneCellFormat(CellFormat cf) throws WriteException
	{
		WritableCellFormat wcf = new WritableCellFormat(WritableWorkbook.NORMAL_STYLE);
		Colour bgColor = cf.getBackgroundColour();
		if(!bgColor.equals(Colour.DEFAULT_BACKGROUND) && !bgColor.equals(Colour.DEFAULT_BACKGROUND1)) //背景色
		{
			wcf.setBackground(bgColor);
		}
		
		Font f = cf.getFont(); //字体属性  
		wcf.setFont((FontRecord)f);
		
		wcf.setAlignment(cf.getAlignment()); //对齐 
		wcf.setVerticalAlignment(cf.getVerticalAlignment()); //垂直对齐 
		
		// ALL is applied first, and the individual sides after it override it.
		Border[] bs = { Border.ALL, Border.TOP, Border.RIGHT, Border.BOTTOM, Border.LEFT }; //复制边框属性以及边框样式
		for(Border b: bs)
		{
			BorderLineStyle bls = cf.getBorderLine(b);
			Colour c = cf.getBorderColour(b);
			wcf.setBorder(b, bls, c);
		}
		return wcf;
	}
	
	public void createSheet(String strName, int nIndex)
	{
		sheet = workbook.createSheet(strName, nIndex);
		SheetSettings ss = sheet.getSettings();
		if(ss != null)
		{
			ss.setFitWidth(100);
		}
		rowNo = 0;
		columnNo = 0;
		hasWrite = false;
	}
	
	public void setSheetIndex(int nIndex)
	{
		sheet = workbook.getSheet(nIndex);
		rowNo = 0;
		columnNo = 0;
		hasWrite = false;
	}
	
	public boolean nextRow()
	{
		rowNo++;
		columnNo = 0;
		hasWrite = false;
		// Unlike the reader, there is no row bound, so this always returns true.
		return true;
	}
	
	public void toRow(int nRow)
	{
		rowNo = nRow;
		columnNo = 0;
		hasWrite = false;
	}
	
	public void toColumn(int nColumn)
	{
		columnNo = nColumn;
		hasWrite = false;
	}
	
	/**
	 * Width is the column and height is the row. Example: after writing columns 0 to 2 on row 4,
	 * columnNo is 3 and hasWrite is true, so (2,4) is returned; after toColumn(5) with no write,
	 * it returns (5,4).
	 */
	public Dimension getOffset()
	{
		return new Dimension(hasWrite ? columnNo - 1 : columnNo, rowNo);
	}
	
	public void merge(Dimension offset1, Dimension offset2) throws RowsExceededException, WriteException
	{
		// Both corners are inclusive cell positions, typically obtained from getOffset.
		sheet.mergeCells(offset1.width, offset1.height, offset2.width, offset2.height);
	}
	
	public void writeCell(Object content) throws RowsExceededException, WriteException
    {
		if(content == null) content = "";
        // 创建label对象  
        Label l = new Label(columnNo++, rowNo, content.toString(), getCellFormat());
        // 添加单元格   
        sheet.addCell(l);
        hasWrite = true;
    }
	
	public void writeImage(String imagePath, double imageWidth, double imageHeight)
    {
		File f = new File(imagePath);
        // The image is anchored at the cursor, and the cursor does not move.
        WritableImage img = new WritableImage(columnNo, rowNo, imageWidth, imageHeight, f);
        // 添加单元格  
        sheet.addImage(img);
    }
	
	/**
	 * Styles the inclusive rectangle as a header: bold white text on ocean blue, centred, with
	 * thin light-blue outer edges (the bottom edge is ice blue) and dotted ice-blue inner edges.
	 * For (0,0) to (2,1), cell (0,0) gets thin top and left edges, plus dotted right and bottom
	 * edges.
	 */
	public void setHeader(Dimension offset1, Dimension offset2) throws WriteException
	{
		int x1 = offset1.width, y1 = offset1.height;
		int x2 = offset2.width, y2 = offset2.height;
		for(int i = x1; i <= x2; i++)
		{
			for(int j = y1; j <= y2; j++)
			{
				// A new format is needed per cell because the border choice depends on the cell's
				// position in the range.
				WritableCellFormat cf = (WritableCellFormat)getCellFormat();		
				cf.setBackground(Colour.OCEAN_BLUE);
				WritableFont wf = (WritableFont)cf.getFont();
				wf.setColour(Colour.WHITE);
				wf.setBoldStyle(WritableFont.BOLD);
				
				if(j == y1) cf.setBorder(Border.TOP, BorderLineStyle.THIN, Colour.LIGHT_BLUE);
				else cf.setBorder(Border.TOP, BorderLineStyle.DOTTED, Colour.ICE_BLUE);
				
				if(i == x2) cf.setBorder(Border.RIGHT, BorderLineStyle.THIN, Colour.LIGHT_BLUE);
				else cf.setBorder(Border.RIGHT, BorderLineStyle.DOTTED, Colour.ICE_BLUE);
				
				if(j == y2) cf.setBorder(Border.BOTTOM, BorderLineStyle.THIN, Colour.ICE_BLUE);
				else cf.setBorder(Border.BOTTOM, BorderLineStyle.DOTTED, Colour.ICE_BLUE);
				
				if(i == x1) cf.setBorder(Border.LEFT, BorderLineStyle.THIN, Colour.LIGHT_BLUE);
				else cf.setBorder(Border.LEFT, BorderLineStyle.DOTTED, Colour.ICE_BLUE);
				
				cf.setAlignment(Alignment.CENTRE);
				cf.setVerticalAlignment(VerticalAlignment.CENTRE);
				
				// A cell that was never written is not a Label, so a blank label carrying the
				// format is added; an existing label only has its format replaced and keeps its
				// text.
				Cell c = sheet.getCell(i, j);
				if(!(c instanceof Label))
				{
					Label l = new Label(i, j, "", cf);
					sheet.addCell(l);
				}
				else ((Label)c).setCellFormat(cf);
			}
		}
	}
	
	/**
	 * Keeps each cell's current formatting by cloning it and only replaces borders: thin light
	 * blue on the rectangle's outer edges, dotted light blue inside.
	 */
	public void setBorder(Dimension offset1, Dimension offset2) throws WriteException
	{
		int x1 = offset1.width, y1 = offset1.height;
		int x2 = offset2.width, y2 = offset2.height;
		for(int i = x1; i <= x2; i++)
		{
			for(int j = y1; j <= y2; j++)
			{
				CellFormat cf1 = sheet.getCell(i, j).getCellFormat();
				WritableCellFormat cf = cf1 != null ? cloneCellFormat(cf1) : new WritableCellFormat();
				
				if(j == y1) cf.setBorder(Border.TOP, BorderLineStyle.THIN, Colour.LIGHT_BLUE);
				else cf.setBorder(Border.TOP, BorderLineStyle.DOTTED, Colour.LIGHT_BLUE);
				
				if(i == x2) cf.setBorder(Border.RIGHT, BorderLineStyle.THIN, Colour.LIGHT_BLUE);
				else cf.setBorder(Border.RIGHT, BorderLineStyle.DOTTED, Colour.LIGHT_BLUE);
				
				if(j == y2) cf.setBorder(Border.BOTTOM, BorderLineStyle.THIN, Colour.LIGHT_BLUE);
				else cf.setBorder(Border.BOTTOM, BorderLineStyle.DOTTED, Colour.LIGHT_BLUE);
				
				if(i == x1) cf.setBorder(Border.LEFT, BorderLineStyle.THIN, Colour.LIGHT_BLUE);
				else cf.setBorder(Border.LEFT, BorderLineStyle.DOTTED, Colour.LIGHT_BLUE);
				
				Cell c = sheet.getCell(i, j);
				if(!(c instanceof Label))
				{
					Label l = new Label(i, j, "", cf);
					sheet.addCell(l);
				}
				else
				{
					((Label)c).setCellFormat(cf);
				}
			}
		}
	}
	
	/**
	 * After trimming and lowercasing, left, center, centre, right and justify set horizontal
	 * alignment, while top, middle and bottom set vertical alignment. Only one axis changes per
	 * call. Null or any other word returns without touching the sheet.
	 */
	public void setAlignment(Dimension offset1, Dimension offset2, String align) throws WriteException
	{
		if(align == null) return;
		align = align.trim().toLowerCase();
		int x1 = offset1.width, y1 = offset1.height;
		int x2 = offset2.width, y2 = offset2.height;
		Alignment ali = null;
		if("left".equals(align)) ali = Alignment.LEFT; 
		else if("center".equals(align)) ali = Alignment.CENTRE; 
		else if("centre".equals(align)) ali = Alignment.CENTRE; 
		else if("right".equals(align)) ali = Alignment.RIGHT; 
		else if("justify".equals(align)) ali = Alignment.JUSTIFY; 
		
		VerticalAlignment val = null;
		if(ali == null)
		{
			if("top".equals(align)) val = VerticalAlignment.TOP;
			else if("middle".equals(align)) val = VerticalAlignment.CENTRE;
			else if("bottom".equals(align)) val = VerticalAlignment.BOTTOM;
			if(val == null) return;
		}
		
		for(int i = x1; i <= x2; i++)
		{
			for(int j = y1; j <= y2; j++)
			{
				CellFormat cf1 = sheet.getCell(i, j).getCellFormat();
				WritableCellFormat cf = cf1 != null ? cloneCellFormat(cf1) : new WritableCellFormat();
				
				if(ali != null) cf.setAlignment(ali);
				else cf.setVerticalAlignment(val);
				
				Cell c = sheet.getCell(i, j);
				if(!(c instanceof Label))
				{
					Label l = new Label(i, j, "", cf);
					sheet.addCell(l);
				}
				else
				{
					((Label)c).setCellFormat(cf);
				}
			}
		}
	}
	
	public void setColumnWidth(int columnIndex, int width) throws RowsExceededException, WriteException
    {
        sheet.setColumnView(columnIndex, width);
    }
	
	public void setRowHeight(int rowIndex, int height) throws RowsExceededException, WriteException  
    {  
        sheet.setRowView(rowIndex, height);  
    }
	
	/**
	 * write must come before close, because nothing is written out after the workbook is closed.
	 */
	public void close() throws IOException, WriteException
    {
    	workbook.write();
    	workbook.close();
    }
}
