package drarozo.plugins.directorytable.actions;

import drarozo.actions.BaseAction;
import drarozo.model.BaseModel;
import drarozo.plugins.directorytable.DirectoryTablePanel;
import drarozo.plugins.directorytable.DirectoryTablePlugIn;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Prints the table across pages. Rows are split by the page body height, and columns are split
 * into strips that fit the page width. getPageInfo must run before printTablePart.
 */
public class PrintAction extends BaseAction
{
	private JTable table;
	private JTableHeader tableHeader;


	private int[] columnStarts = null;
	boolean pageInfoReady = false;
	int pageCount = 0;
	int pageRowIndex = 0; // current page in the pageFormat in the PrinterJob
	int pageColumnIndex = 0; // current column page in a complete table page
	int pageColumns = 0; // number of pages in one row of a table
	private double pageBodyHeight;
	private double headerHeight;
	private double imageableWidth;
	private double imageableHeight;
	private int fontHeight;
	private int fontDescent;
	private double tableHeight;
	private double rowHeight;

	/** Creates a new instance of PrintAction */
	public PrintAction(BaseModel model)
	{
		this(model, "Default=Print");
	}

	public PrintAction(BaseModel model, String command)
	{
		super(model);

		init(command);

		try
		{
			// Printing is disabled on 1.1 runtimes. Any error reading the version also disables
			// it.
			if (System.getProperty("java.version").startsWith("1.1"))
			{
				setEnabled(false);
			}
			else
			{
				setEnabled(true);
			}
		}
		catch (Exception e)
		{
			setEnabled(false);
		}
	}



	protected boolean perform(ActionEvent event) throws PrinterException
	{

		DirectoryTablePlugIn plugIn = ((DirectoryTablePlugIn) getPlugIn());

		DirectoryTablePanel panel = (DirectoryTablePanel) plugIn.getPanel();

		table = panel.getTable();
		// Each print computes its page info again, for the table and page format of that print.
		pageInfoReady = false;

		//Get a PrinterJob
		PrinterJob job = PrinterJob.getPrinterJob();

		String versionProp = System.getProperty("java.version");
		// Only 1.1 and 1.2 runtimes match here.
		boolean lessThan14 = versionProp.startsWith("1.1") || versionProp.startsWith("1.2");

		// On Java 1.1 and 1.2 empty cells are replaced by spaces while printing
		int colCount = table.getColumnCount();
		int rowCount = table.getRowCount();

		if (lessThan14)
		{
			for (int col = 0; col < colCount; col++)
			{
				for (int row = 0; row < rowCount; row++)
				{
					Object value = table.getValueAt(row, col);
					if (value.equals(""))
					{
						table.setValueAt(" ", row, col);
					}
				}
			}
		}

		// Ask the user for printer options:
		job.setPrintable(new PagePrinter(this));

		if (!job.printDialog())
		{
			return false;
		}

		try
		{
			// The finally block restores the cells even when printing throws.
			job.print();
		}
		finally
		{

			//restore the empty cells
			if (lessThan14)
			{
				for (int col = 0; col < colCount; col++)
				{
					for (int row = 0; row < rowCount; row++)
					{
						Object value = table.getValueAt(row, col);
						if (value.equals(" "))
						{
							table.setValueAt("", row, col);
						}
					}
				}
			}
		}
		return true;
	}


	public void getPageInfo(Graphics g, PageFormat format)
	{
		// Resets the paging state so each call starts again from the first page.
		columnStarts = null;
		pageColumns = 0;
		pageColumnIndex = 0;
		pageRowIndex = 0;

		fontHeight = g.getFontMetrics().getHeight();
		fontDescent = g.getFontMetrics().getDescent();

		tableHeader = table.getTableHeader();
		double headerWidth = tableHeader.getWidth();
		headerHeight = tableHeader.getHeight() + table.getRowMargin();

		//get the imageable page height
		imageableHeight = format.getImageableHeight();

		//determine imageable width
		imageableWidth = format.getImageableWidth();

		//determine the width of the entire table 
		double totalTableWidth = table.getColumnModel().getTotalColumnWidth();

		//determine table height
		tableHeight = table.getHeight();

		//get the table body row height
		rowHeight = table.getRowHeight() + table.getRowMargin();

		//subtract two font heights at bottom of page to allow for margin, then adjust
		//to an exact multiple of row height so rows don't get split in half at page breaks
		pageBodyHeight = (int) (imageableHeight - headerHeight - (fontHeight * 2));
		// Example: imageable height 700, header 20 and font height 15 give 700 - 20 - 30 = 650.
		// With a row height of 17 that rounds down to 38 rows, which is 646.
		pageBodyHeight = ((int) (pageBodyHeight / rowHeight)) * rowHeight;

		//determine where each page of columns starts
		TableColumnModel columnModel = tableHeader.getColumnModel();
		int columns = columnModel.getColumnCount();
		int margin = columnModel.getColumnMargin();

		// room for a page start per column plus the end of the last page
		int[] colStarts = new int[columns + 2];
		colStarts[0] = 0;

		int stripWidth = 0;

		pageColumns = 0;
		for (int col = 0; col < columns; col++)
		{
			int colWidth = columnModel.getColumn(col).getWidth();
			// A column that does not fit starts a new strip, and its width becomes that strip's
			// running width. A column wider than the page still gets a strip of its own.
			if (stripWidth + colWidth + margin > imageableWidth)
			{
				// Strip starts are cumulative x offsets: each start is the previous start plus the
				// width of the strip just finished.
				colStarts[pageColumns + 1] = colStarts[pageColumns] + stripWidth;

				stripWidth = colWidth;

				pageColumns++;
			}
			else
			{
				stripWidth += colWidth + margin;
			}
		}
		if (stripWidth > 0)
		{
			colStarts[pageColumns + 1] = colStarts[pageColumns] + stripWidth;
			pageColumns++;
		}

		// the last column start must also be put in the array
		pageColumns++;


		// Strip n spans columnStarts[n] to columnStarts[n+1]. Example: widths 300, 300 and 300
		// with zero margin on 500-wide pages give [0, 300, 600, 900].
		columnStarts = new int[pageColumns];
		for (int c = 0; c < pageColumns; c++)
		{
			columnStarts[c] = colStarts[c];
		}

		// Counts the full pages of rows first. A remainder of at least one row adds a partial
		// page.
		pageCount = (int) (tableHeight / pageBodyHeight);

		// check if there is a last partial page
		if ((tableHeight % pageBodyHeight) >= rowHeight)
		{
			pageCount++;
		}

		// pageColumns includes the end entry, so there are pageColumns - 1 strips. For example, 3
		// row pages times 3 strips gives 9 pages.
		pageCount *= pageColumns - 1;

		pageInfoReady = true;
	}


	public void printTablePart(Graphics2D g2, PageFormat format, int rowPage, int colPage)
	{
		String pageLabel = "Page: " + (rowPage + 1);
		if (pageColumns > 1)
		{
			pageLabel += "-" + (colPage + 1);
		}

		int pStart = columnStarts[colPage];
		int pStop = columnStarts[colPage + 1];
		int midPage = (pStop - pStart) / 2;

		// Draw page label text in center at bottom of page
		g2.drawString(pageLabel, midPage - 35, (int) (imageableHeight - fontHeight));


		// The table body is scrolled up by rowPage page body heights.

		//1. heights
		double tableHeightPrint = Math.min(pageBodyHeight, tableHeight - ((rowPage) * pageBodyHeight));

		//2. clip the header
		g2.translate(-columnStarts[colPage], 0);

		// After the translate, clipping from pStart lines this strip up with the page's left edge.
		g2.setClip(pStart, 0, (pStop - pStart), (int) headerHeight);
		tableHeader.paint(g2);

		g2.translate(0, headerHeight);

		// Moves earlier row pages above the page, so this page's rows land under the header.
		g2.translate(0, -pageBodyHeight * (rowPage));

		// The clip is in table coordinates. It starts at this page's first row and is
		// tableHeightPrint high, which is shorter on the last page.
		g2.setClip(pStart, (int) (pageBodyHeight) * (rowPage), (pStop - pStart), (int) (tableHeightPrint));
		table.paint(g2);

		// Draw a normal table border around the page.
		double borderTop = (pageBodyHeight * rowPage) - headerHeight;
		double bodyBottom = borderTop + tableHeightPrint + headerHeight;
		// The border's top is one header height above the page's first row, so it frames the
		// header and the body together.
		g2.drawRect(pStart, (int) borderTop, (pStop - pStart), (int) (tableHeightPrint + headerHeight));

	}

}
