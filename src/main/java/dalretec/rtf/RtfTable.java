/*
 * Collects an HTML-style table (rows, cells and their text) from successive calls, measures each
 * cell's text in twips, works out column widths and writes the result as RTF table markup to an
 * RtfWriter. Callers build it with the constructor, then addRow before each row's addCell calls,
 * then feed text with the addText methods and insertLineBreak. dumpRTF stores the pending row,
 * computes widths through calculateTable and emits every stored row. Rows, the current row and
 * cell, and the per-column arrays are shared state between these steps, so the calls must come in
 * that order.
 */
package dalretec.rtf;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import dalretec.templates.ConversionTemplate;
import dalretec.xml.Tag;

public class RtfTable{

	/**
	 * Padding in twips added to each measured cell and column width.
	 */
	private static final int MARGIN = 300;

	/**
	 * Cell data gathered while parsing; sizes are in twips.
	 */
	private class Cell
	{
		/**
		 * Requested width in twips (pixel value times 25, or a percentage of the table width), or
		 * Tag.NO_VALUE when absent or unparsable.
		 */
		private int width;
		private boolean percentWidth = false;
		/**
		 * Width of the widest whitespace-free token, the narrowest the cell may be.
		 */
		private int longestNonBreaking;
		private int longestLine;     // length of longest line in this cell
		/**
		 * Width of the line being filled; folded into longestLine by insertLineBreak.
		 */
		private int currentLineLength;
		private int colSpan = 1,rowSpan = 1;
		private int _align = RtfGeneratorContext.ALIGN_LEFT;     // cell-specific alignment
		private boolean rowSpanSpacer = false;  // cell only merges a previous
												// row
		private String _bgcolor = "";           // cell-specific background color
		private boolean isHeader = false;
		/**
		 * Raw RTF text, written out unmeasured by dumpRTF.
		 */
		private StringBuffer contents = new StringBuffer();

		private int textSize;    // length of complete text in this cell

		public Cell()
		{
		}

	}

	private class Row
	{
		private int _align = RtfGeneratorContext.ALIGN_LEFT;
		/**
		 * Next column index, advanced by each cell's colSpan and by each spacer.
		 */
		private int cellNumber;
		private String _bgcolor = ""; // row specific background color
		private Vector _cells = new Vector();

		public Row()
		{
		}

		void addCell(Cell c)
		{
			_cells.addElement(c);
		}

		Cell getCell(int i)
		{
			return (Cell) _cells.elementAt(i);
		}

		int cellCount()
		{
			return _cells.size();
		}

	}

	private Vector rows = new Vector();
	private Row currentRow;
	private Cell currentCell;
	private boolean hasBorder;
	private int widthInTwips = ConversionTemplate.maxTwipsWidth; // determined either explicitly by
	                                 // "width" or implicitly
	private int _align;              // alignment of the whole table
	private String _bgcolor;         // table background color
	/**
	 * Largest cell count of any stored row; sizes the per-column arrays.
	 */
	private int maxCellPerRow;
	private boolean explicitTableSize = false;
	private int cellSizes[];         // calculated width of cells
	private int longestNonBreaking[];
	private int maxLineSize[];
	/**
	 * Per column: isEmpty stays true only while every cell there measures no more than MARGIN;
	 * explicitSize turns true once any cell there has a positive width.
	 */
	private boolean isEmpty[],explicitSize[];
	/**
	 * Sum of all cell measures; when zero, dumpRTF writes nothing.
	 */
	private int totalSize;
	private int initialOffset;
	/**
	 * Set by addTableToCell so the next addRow writes out and drops the rows collected so far.
	 */
	private boolean dumpToCurrentRow = false;

	private RtfWriter output;

	/**
	 * Any border value other than "0" turns borders on; offset is the indent already used, and it
	 * is subtracted from the final width.
	 */
	public RtfTable(Tag tag,int offset,int defaultAlignment,RtfWriter out)
	{
		output = out;
		String border = tag.getTagAttr("border");
		if (border == null)
			hasBorder = false;
		else	hasBorder = !border.equals("0");
		initialOffset = offset;
		// A numeric width is in pixels, converted at 25 twips each; e.g. width="200" gives 5000,
		// capped at maxTwipsWidth.
		int width = tag.getNumericTagAttr("width"); // determine table width
		if (width == Tag.NO_VALUE)
		{
			String sWidth = tag.getTagAttr("width");
			if (sWidth != null && sWidth.endsWith("%"))
			{
				// remove "%" sign
				sWidth = sWidth.substring(0,sWidth.length() - 1);
				try
				{
					// A percentage scales maxTwipsWidth; an unparsable number leaves the default
					// full width and the size implicit.
					widthInTwips = (ConversionTemplate.maxTwipsWidth * Integer.parseInt(sWidth)) / 100;
					explicitTableSize = true;
				}
				catch (NumberFormatException e)
				{
				}
			}
		}
		else
		{
			explicitTableSize = true;
			widthInTwips = (int) (width * 25.0);
			if (widthInTwips > ConversionTemplate.maxTwipsWidth)
				widthInTwips = ConversionTemplate.maxTwipsWidth;
		}
		// determine table alignment (0 = left, 1 = right, 2 = center)
		String align = tag.getTagAttr("align");
		if (align != null)
		{
			align = align.toUpperCase();
			if (align.equals("RIGHT"))
				_align = RtfGeneratorContext.ALIGN_RIGHT;
			else if (align.equals("CENTER"))
				_align = RtfGeneratorContext.ALIGN_CENTER;
			else	_align = RtfGeneratorContext.ALIGN_LEFT;
		}
		else	_align = defaultAlignment;

		_bgcolor = getColor(tag);

		// With no width given, the table spans the page width minus the offset.
		widthInTwips -= initialOffset;
	}

	/**
	 * Inherits the current row's alignment (or left when there is none); only RIGHT and CENTER
	 * override it, so align="left" keeps the inherited value.
	 */
	private int getAlign(Tag tag)
	{
		int rtn = (currentRow == null ? RtfGeneratorContext.ALIGN_LEFT : currentRow._align);

		String align = tag.getTagAttr("align");
		if (align != null)
		{
			align = align.toUpperCase();
			if (align.equals("RIGHT"))
				rtn = RtfGeneratorContext.ALIGN_RIGHT;
			else if (align.equals("CENTER"))
				rtn = RtfGeneratorContext.ALIGN_CENTER;
		}
		return rtn;
	}

	private String getColor(Tag tag)
	{
		return getColor(tag,"");
	}

	/**
	 * Appends this tag's clcbpat control word to the inherited color string, so a cell carries the
	 * table's, the row's and its own colors in that order.
	 */
	private String getColor(Tag tag,String defaultColor)
	{
		String rtn = defaultColor;
		int bgcolor = tag.getColorAttr("bgcolor");
		if (bgcolor != Tag.NO_VALUE)
		{
			rtn += RtfWriter.getColor("clcbpat",bgcolor) + " ";
		}
		return rtn;
	}

	public void storeCurrentCell()
	{
		if (currentCell != null && currentRow != null)
		{
			// Closes the last line so its length counts in longestLine.
			insertLineBreak();
			currentRow.addCell(currentCell);
			currentCell = null;	
		}
	}

	public void storeCurrentRow(boolean clearCurrent)
	{
		if (currentRow != null)
		{
			storeCurrentCell();
			// check row spanning
			for (int i = currentRow.cellNumber; i < maxCellPerRow; i++)
				checkRowSpanning(i);
			// Rows with no cells are dropped, and only stored rows raise maxCellPerRow.
			if (currentRow.cellCount() > 0)
			{
				rows.addElement(currentRow);
				if (currentRow.cellCount() > maxCellPerRow)
					maxCellPerRow = currentRow.cellCount();
			}
			if (clearCurrent)
				currentRow = null;
		}
	}

	/**
	 * Walks stored rows upward; rownum is the distance from the row just above. A cell starting at
	 * this column whose rowspan still reaches the current row gets a merge spacer here.
	 */
	private void checkRowSpanning(int cellNumber)
	{
		// go up until we find a row-spanning cell
		int rownum = 0;
		for (int rowidx = rows.size() - 1; rowidx >= 0;rownum++,rowidx--)
		{
			Row r = (Row) rows.elementAt(rowidx);
			int cn = 0;
			// find out what cell number the upper row has
			for (int z = 0; z < r.cellCount(); z++)
			{
				Cell cl = r.getCell(z);
				if (cellNumber == cn)
				{
					// re-insert the cell number we've
					// floated across
					if (cl.rowSpan - rownum > 1)
					{
						// E.g. rowspan 2 in the row just above: 2 - 0 > 1, so a spacer is added;
						// the same cell two rows up: 2 - 1 = 1, none.
						currentCell = new Cell();
						currentCell.rowSpanSpacer = true;
						currentCell._bgcolor = cl._bgcolor;
						storeCurrentCell();
						currentRow.cellNumber++;
					}
				}
				// Columns are counted by colspan, so a cell's index is its starting column.
				cn += cl.colSpan;
			}
		}
	}

	// manage cell attributes
	public void addCell(Tag tag,boolean isHeader)
	{
		// Requires addRow first, since currentRow is used directly. The loop repeats
		// checkRowSpanning until no spacer advances cellNumber, so several covered columns in a
		// row are all filled before the new cell is placed.
		storeCurrentCell();
		// a spacer takes its column, so the next column is checked too
		for (int n = -1; n < currentRow.cellNumber; )
			checkRowSpanning(n = currentRow.cellNumber);
		currentCell = new Cell();
		currentCell.isHeader = isHeader;
		currentCell._align = getAlign(tag);
		currentCell.colSpan = tag.getNumericTagAttr("colspan");
		if (currentCell.colSpan == Tag.NO_VALUE)
			currentCell.colSpan = 1;
		currentRow.cellNumber += currentCell.colSpan;
		currentCell.rowSpan = tag.getNumericTagAttr("rowspan");
		if (currentCell.rowSpan == Tag.NO_VALUE)
			currentCell.rowSpan = 1;
		// Starts from the row's color string, which already holds the table's.
		currentCell._bgcolor = getColor(tag,currentRow._bgcolor);
		// Pixel widths become twips (times 25); percentages use the table width after the offset,
		// e.g. 25% of 8000 gives 2000.
		currentCell.width = tag.getNumericTagAttr("width");
		if (currentCell.width == Tag.NO_VALUE)
		{
			String s = tag.getTagAttr("width");
			if (s != null && s.endsWith("%"))
			{
				s = s.substring(0,s.length() - 1);
				try
				{
					currentCell.width = (widthInTwips * Integer.parseInt(s)) / 100;
				}
				catch (NumberFormatException e)
				{
				}
			}
		}
		else
			currentCell.width *= 25;
	}

	public void addRow(Tag tag)
	{
		storeCurrentRow(true);
		// A nested table was merged earlier, so rows so far are written and cleared before the new
		// row starts.
		if (dumpToCurrentRow)
		{
			dumpToCurrentRow = false;
			dumpRTF();
			rows.removeAllElements();
			currentRow = null;
			currentCell = null;
		}
		currentRow = new Row();
		currentRow._align = getAlign(tag);
		currentRow._bgcolor = getColor(tag,_bgcolor);
	}

	/**
	 * Appends RTF without measuring; sizes come only from addTextContentsToCell.
	 */
	public void addTextToCell(String text)
	{
		if (currentCell != null)
		{
			currentCell.contents.append(text);
		}
	}

	public void addTextContentsToCell(
			String text,
			int fontsize,
			boolean bold,
			boolean italic,
			boolean fixed)
	{
		if (currentCell != null)
		{
			// Header cells are measured bold, matching how dumpRTF writes them.
			if (currentCell.isHeader)
				bold = true;
			int t = textSizeInTwips(
					text,
					fontsize,
					bold,
					italic,
					fixed);
			currentCell.textSize += t;
			// update current line length
			currentCell.currentLineLength += t;
			// Whitespace-separated tokens set the minimum width, since a line can only wrap
			// between them.
			StringTokenizer st = new StringTokenizer(text," \t\n");
			while (st.hasMoreTokens())
			{
				t = textSizeInTwips(
						st.nextToken(),
						fontsize,
						bold,
						italic,
						fixed);
				if (t > currentCell.longestNonBreaking)
					currentCell.longestNonBreaking = t;
			}
		}
	}

	/**
	 * Records the finished line's width if it is the longest so far and starts a new line at zero.
	 */
	public void insertLineBreak()
	{
		if (currentCell != null)
		{
			// update current longest line 
			if (currentCell.currentLineLength > currentCell.longestLine)
				currentCell.longestLine = currentCell.currentLineLength;
			currentCell.currentLineLength = 0;
		}
	}

	/**
	 * Closes the nested table's last row and discards the current cell; requires a current row.
	 */
	public void addTableToCell(RtfTable table)
	{
		table.storeCurrentRow(true);
		currentCell = null;
		Enumeration enm = table.rows.elements();
		if (enm.hasMoreElements())
		{
			Row r = (Row) enm.nextElement();
			// The nested table's first row joins the current row's cells.
			currentRow._cells.addAll(r._cells);
		}
		while (enm.hasMoreElements())
		{
			// Each further nested row is stored as a row of this table; the last one stays current
			// until the next store.
			storeCurrentRow(true);
			currentRow = (Row) enm.nextElement();
		}
		// Makes the next addRow flush output.
		dumpToCurrentRow = true;
	}

	/**
	 * Measures each column from every cell that starts there, takes explicitly sized columns out
	 * of the width, shares the rest among the others and fits the total to the table width.
	 */
	public void calculateTable()
	{
		longestNonBreaking = new int[maxCellPerRow];
		maxLineSize = new int[maxCellPerRow];
		cellSizes = new int[maxCellPerRow];
		isEmpty = new boolean[maxCellPerRow];
		explicitSize = new boolean[maxCellPerRow];

		int avgCellWidth = widthInTwips / maxCellPerRow;
		int l = -1;
		// initialize values
		for (int k = 0; k < maxCellPerRow; k++)
		{
			longestNonBreaking[k] = 0;
			maxLineSize[k] = 0;
			cellSizes[k] = 0;
			isEmpty[k] = true;
			explicitSize[k] = false;
		}
		Enumeration e = rows.elements();
		while (e.hasMoreElements())
		{
			Row r = (Row) e.nextElement();
			l++;
			int cellNumber = 0;
			for (int k = 0; k < r.cellCount(); k++)
			{
				Cell c = r.getCell(k);
				// A single-column row-spanning cell without a width is sized to its longest line.
				if (c.rowSpan > 1 && c.width <= 0 && c.colSpan <= 1)
					c.width = c.longestLine;
				int sz;
				// An explicit width applies only to single-column cells and is raised to the
				// longest word; e.g. width 1500, word 2000 gives 2000 + 300 = 2300.
				if (c.width > 0 && c.colSpan <= 1)
				{
					sz = c.width;
					// never narrower than the longest word
					if (sz < c.longestNonBreaking)
						sz = c.longestNonBreaking;
				}
				else
					sz = c.longestNonBreaking;
				sz += MARGIN;

				try
				{
					if (c.longestLine > maxLineSize[cellNumber])
						maxLineSize[cellNumber] = c.longestLine + MARGIN;
					if (c.longestNonBreaking > longestNonBreaking[cellNumber])
						longestNonBreaking[cellNumber] = c.longestNonBreaking;
					if (!explicitSize[cellNumber])
						explicitSize[cellNumber] = (c.width > 0);
					totalSize += sz;
					if (isEmpty[cellNumber])
						isEmpty[cellNumber] = sz <= MARGIN;
					if (sz > cellSizes[cellNumber])
							cellSizes[cellNumber] = sz;
				}
				catch (IndexOutOfBoundsException ex)
				{
					// Reached when colspans carry a cell past the last column index; that cell is
					// left out of the column figures.
					System.out.println(
							"[RtfTable.calculateTable]: WARNUNG -- (supposed) nested tables are not processed.");
				}
				cellNumber += c.colSpan;
			}
		}

		// remaining total width
		int rem = widthInTwips; 
		// Counts columns still needing a share: neither explicitly sized nor empty.
		int unknownCells = maxCellPerRow;
		for (int i = 0; i < cellSizes.length; i++)
		{
			if (explicitSize[i])
			{
				// explicitly sized columns are taken from the remaining width
				rem -= cellSizes[i];
				unknownCells--;
			}
			else if (isEmpty[i])
				// account for empty cells
				unknownCells--;	
		}

		// Overflow is taken from the last column; e.g. width 8000 with explicit columns 5000 and
		// 4000 cuts the last by 1000.
		if (rem < 0)
		{
			cellSizes[cellSizes.length - 1] += rem;
			rem = 0;
		}

		if (unknownCells > 0)
		{
			l = maxCellPerRow;
			// rem becomes the share for each remaining column; l counts columns not yet visited.
			rem = rem / unknownCells;
			for (int i = 0; i < cellSizes.length; i++)
			{
				if (!isEmpty[i])
				{
					// Explicit columns, and columns whose share can't fit their longest word plus
					// margin, keep their measured size.
					if ((cellSizes[i] > MARGIN && explicitSize[i])
						|| rem < longestNonBreaking[i] + MARGIN)
					{
						l--;
						continue;
					}
					if (rem > maxLineSize[i]
						&& !explicitTableSize)
					{
						cellSizes[i] = maxLineSize[i];
						if (l > 1)
						{
							rem = rem + (rem - maxLineSize[i]) / (l - 1);
						}
					}
					else	cellSizes[i] = rem;
				}
				else
					// empty cells have zero-width
					cellSizes[i] = 0;
				l--;
			}
		}

		// An implicit table is as wide as its columns sum.
		if (!explicitTableSize)
		{
			// table width derives from cell sizes
			widthInTwips = 0;
			for (int i = 0; i < cellSizes.length; i++)
				widthInTwips += cellSizes[i];
		}
		else
		{
			// check if the calculated cell sizes are bigger/smaller
			// than width -> adjust
			rem = 0;
			// Counts non-empty columns, which share any gap to the explicit width equally; integer
			// division drops the remainder.
			int numcells = 0;
			for (int i = 0; i < cellSizes.length; i++)
			{
				if (isEmpty[i])
				{
					numcells--;
					cellSizes[i] = 0;
				}
				rem += cellSizes[i];
			}
			numcells += cellSizes.length;
			// E.g. width 9000, columns summing 8400 over 3 cells: each grows by 200.
			if (numcells > 0 && rem != widthInTwips)
			{
				// difference might be negative!
				int diff = (widthInTwips - rem) / numcells;
				for (int i = 0; i < cellSizes.length; i++)
				{
					if (!isEmpty[i])
					{
						cellSizes[i] += diff;
					}
				}
			}
		}
	}

	/**
	 * Stores the pending row, returns early when there are no columns or no measured text, then
	 * writes one RTF row per stored row.
	 */
	public void dumpRTF()
	{
		storeCurrentRow(true);
		if (maxCellPerRow <= 0)
			return;
		calculateTable();
		// Checked after calculateTable, so it reflects the final width; a full-width table gets no
		// indent.
		boolean isPercentWidth = (widthInTwips == ConversionTemplate.maxTwipsWidth);
		int initOffset = (isPercentWidth ? 0 : initialOffset);

		// handle table alignment
		if (_align == RtfGeneratorContext.ALIGN_CENTER)
			initOffset = (ConversionTemplate.maxTwipsWidth - initialOffset - widthInTwips) / 2;
		else if (_align == RtfGeneratorContext.ALIGN_RIGHT)
			initOffset = ConversionTemplate.maxTwipsWidth - widthInTwips;
		// Center and right alignment may push the indent negative; it is clamped to zero.
		if (initOffset <= 0)
			initOffset = 0;

		if (totalSize == 0)
			return;
		int rowNumber = 0;
		Enumeration enm = rows.elements();
		while (enm.hasMoreElements())
		{
			rowNumber++;

			Row r = (Row) enm.nextElement();

			// write row definition
			output.write("\\trowd");
			// A positive indent is written as an empty leading cell whose right edge is the
			// indent.
			if (initOffset > 0)
			{
				if (hasBorder)
				{
					output.write("\n\\clbrdrt\\brdrth\n\\clbrdrl\\brdrth\n\\clbrdrb\\brdrth\n\\clbrdrr\\brdrth");
				}
				output.write("\n\\cellx"+ initOffset+" ");
			}
			// Cell right edges are cumulative, each adding every column the cell spans.
			int size = initOffset; // start at table left border
			int cn = 0;
			for (int k = 0; k < r.cellCount(); k++)
			{
				Cell c = r.getCell(k);
				// Spacers merge vertically with the cell above.
				if (c.rowSpanSpacer)
					output.write("\\clvmrg");
				output.write(c._bgcolor);
				// update cellX if necessary (colSpan>1)
				for (int n = 0; n < c.colSpan; n++)
				{
					try
					{
						if (cn + n < cellSizes.length)
							size += cellSizes[cn + n];
					}
					catch (IndexOutOfBoundsException e)
					{
					}
				}
				if (hasBorder)
				{
					output.write("\n\\clbrdrt\\brdrth\n\\clbrdrl\\brdrth\n\\clbrdrb\\brdrth\n\\clbrdrr\\brdrth");
				}
				output.write("\n\\cellx"+size);
				cn += c.colSpan;
			}
			// After the row definition, the paragraph is reset before cell contents.
			output.write("\\pard\n");

			if (initOffset > 0)
			{
				output.write("\\intbl\\cell\\pard\n");
			}
			for (int k = 0; k < r.cellCount(); k++)
			{
				Cell c = r.getCell(k);
				if (hasBorder)
				{
					output.write("\\intbl\\box ");
				}
				else
				{
					output.write("\\intbl ");
				}
				// The small line adds space above the header, and the group opened here is closed
				// after the cell.
				if (c.isHeader)
				{
					// header centered and bold
					output.write("{\\fs10 \\line}");
					output.write( "{\\b \\qc ");
				}
				switch (c._align)
				{
					case RtfGeneratorContext.ALIGN_LEFT :
						output.write("\\ql ");
						break;
					case RtfGeneratorContext.ALIGN_RIGHT :
						output.write("\\qr ");
						break;
					case RtfGeneratorContext.ALIGN_CENTER :
						output.write("\\qc ");
						break;
					default:
						if (!c.isHeader)
							output.write("\\ql ");
				}
				// Printed to standard output before and after stripping.
				String str = c.contents.toString().trim();
				System.out.println("[RtfTable.dumpRTF]: "+str);
				// Trailing paragraph marks are removed inside the closing brace, e.g. "{x\par}"
				// becomes "{x}", so no empty paragraph ends the cell.
				while(str.endsWith("\\par}"))
				{
					// strip \par\}
					int j = str.lastIndexOf("\\par}");
					str = str.substring(0,j).trim() + "}";
				}
				System.out.println("[RtfTable.dumpRTF]: "+str);
				// In bordered tables every \par in the contents becomes \line.
				if (hasBorder)
				{
					// replace input \par by \line
					int j;
					while((j = str.indexOf("\\par")) != -1)
					{
						str = str.substring(0,j) + "\\line"
							+ str.substring(j + 4);
					}
				}
				output.write(str);
				output.write("\\cell\\pard\n");
				if (c.isHeader)
					output.write("}");
			}
			output.write("\\intbl\\row\n");
		}
	}

	/**
	 * Delegates to RtfTextSize, which gives the printed width of text in twips.
	 */
	private int textSizeInTwips(String text,int fontSize,boolean isBold,
			boolean isItalic,boolean isTT)
	{
		return RtfTextSize.textSizeInTwips(text,fontSize,isBold,isItalic,isTT);
	}

}
