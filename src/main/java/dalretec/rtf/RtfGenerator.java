/*
 * Converts a stream of HTML-like tokens read from an XmlReader into RTF, written either to an
 * RtfWriter or into the cells of a table being built. generate resets all state and runs Parse,
 * which joins tokens into whole tags and buffers plain text in _text. Each known tag reaches
 * processTag, which first flushes the buffered text through dumpText so it is written under the
 * formatting in force before the tag. A start tag pushes a context onto _contextStack and the
 * matching end tag pops it back into _currentContext, restoring the earlier formatting. The flags
 * currentLineClosed, previousLineIsEmpty and nextWordOnBol let closeLine and lineFeed write
 * paragraph breaks without piling up blank lines.
 */
package dalretec.rtf;

import java.util.Stack;
import java.util.StringTokenizer;

import util.Globals;

import dalretec.templates.ConversionTemplate;
import dalretec.xml.Tag;
import dalretec.xml.XmlReader;
import dalretec.xml.XmlTokenizer;

public class RtfGenerator {
	private RtfWriter _output;
	private XmlReader _input;

	/**
	 * Text seen since the last tag; dumpText writes it out and clears it.
	 */
	private String _text;
	private RtfTable _currentTable;
	private RtfGeneratorContext _currentContext;
	/**
	 * True when no text has been written since the last \par or \line, so closeLine has nothing to
	 * end.
	 */
	private boolean currentLineClosed;
	/**
	 * True when the last break was written at the start of a line, so lineFeed adds no further
	 * blank line.
	 */
	private boolean previousLineIsEmpty;
	/**
	 * While set, outputRtf sends every RTF string to the current table cell instead of the writer.
	 */
	private boolean _tableActive;
	private boolean tableWasActive;
	private boolean _smallcapsActive;
	private boolean _hyperlinkActive;

	private Stack tableStack; // Stack of RtfTable

	/**
	 * Contexts of the open tags; the top one belongs to the innermost open tag.
	 */
	private Stack _contextStack;
	private Stack _savedContextStack;

	/**
	 * Set when the next text starts a line; dumpText then strips its leading spaces.
	 */
	private boolean nextWordOnBol;

	public XmlReader getInput() {
		return _input;
	}

	public RtfWriter getOutput() {
		return _output;
	}

	// Generiert einen RTF-Strom des Inhaltes von <INPUT>
	public void generate(RtfWriter writer, XmlReader reader) {
		// Every field is reset here, so an instance can be reused for another document, and the
		// other members expect this call to have run first.
		this._output = writer;
		this._input = reader;

		_text = "";
		_currentTable = null;
		currentLineClosed = true;
		previousLineIsEmpty = true;
		_tableActive = false;
		tableWasActive = false;
		tableStack = new Stack();
		_currentContext = new RtfGeneratorContext();
		_contextStack = new Stack();
		_savedContextStack = new Stack();
		_smallcapsActive = false;
		nextWordOnBol = true;
		_hyperlinkActive = false;

		resetToTopOfPage();

		this.Parse(reader);
	}

	// gibt RTF-Fontgröße zurück
	private int getFontSize(int size) {
		// Maps a size from 1 to 7 to an RTF \fs value in half-points, e.g. size 3 gives 18, which
		// is 9 points; 6 gives 28 and anything above 6 gives 32.
		if (size <= 2)
			return 15;
		if (size == 3)
			return 18;
		if (size == 4)
			return 21;
		if (size == 5)
			return 25;
		return size != 6 ? 32 : 28;
	}

	// Parst das einzulesende HTML Dokument
	private void Parse(XmlTokenizer xt) {
		String s;
		// Each "<" token opens a tag whose remaining tokens are collected by the inner loop; any
		// other non-empty token is text.
		while ((s = xt.getNextToken()) != null) {
			if (s.equals("<")) {
				String tag = s;
				boolean inQuotes = false;
				String part;
				while ((part = xt.getNextToken()) != null) {
					// Checked before the next part is appended, so a tag only counts as a comment
					// once its text already starts with "<!--".
					boolean inComment = tag.startsWith("<!--");
					for (StringTokenizer st = new StringTokenizer(part,
							"\"'", true); st.hasMoreTokens();) {
						String piece = st.nextToken();
						tag += piece;
						if (!inComment
								&& (piece.equals("\"") || piece
										.equals("'")))
							inQuotes = !inQuotes;
					}

					boolean close = !inQuotes && tag.endsWith(">");
					// A comment ends only at "-->", whatever quotes it contains.
					if (inComment)
						close = tag.endsWith("-->");
					if (close)
						break;
				}

				// If the tokens run out before the tag is closed, the text lacks the closing ">"
				// and parsing stops with an IllegalArgumentException.
				if (tag.startsWith("<") && tag.endsWith(">")) {
					processTag(new Tag(tag));
				} else {
					System.out.println("  tag='" + tag + "'");
					System.out
							.println("*****[RtfGenerator.Parse]: FEHLER - Tag ungültig!*****");
					throw new IllegalArgumentException("Tag ungültig: " + tag);
				}
			} else if (s.length() > 0) {
				Globals.writeDebug("[RtfGenerator.Parse]: TOKEN_TEXT s='" + s + "'");
				// With a table active the text also goes to the cell with the current size, bold,
				// italic and fixed-font settings, besides being buffered in _text.
				if (_tableActive)
					_currentTable.addTextContentsToCell(
							HtmlObject.translateSpecialChars(s, true),
							getJavaFontSize(_currentContext.font_size),
							_currentContext.isBold,
							_currentContext.isItalic,
							_currentContext.isFixedFont);
				_text += s;
			}
		}

		// Writes the text that follows the last tag.
		dumpText();
	}

	// gibt Java-Fontgröße zurück
	private int getJavaFontSize(int size) {
		// Same size steps as getFontSize but in Java font units, used for text handed to a table
		// cell: 1 or 2 gives 10, 3 gives 12, 6 gives 19, above 6 gives 21.
		if (size <= 2)
			return 10;
		if (size == 3)
			return 12;
		if (size == 4)
			return 14;
		if (size == 5)
			return 17;
		return size != 6 ? 21 : 19;
	}

	// Einrückungsbehandlung
	private void indent() {
		// Moves the left indent one step and starts a new paragraph at that indent.
		_currentContext.list_offset += ConversionTemplate.LST_OFFSET;

		outputRtf("\\pard\\f1\\fs22\\li" + _currentContext.list_offset + " ");
	}

	// Einrückung entfernen
	private void desindent() {
		// Moves the indent one step back, never below 0.
		_currentContext.list_offset -= ConversionTemplate.LST_OFFSET;
		if (_currentContext.list_offset < 0)
			_currentContext.list_offset = 0;

		outputRtf("\\pard\\f1\\fs22\\li" + _currentContext.list_offset + " ");
	}

	// behandelt die Tags und alles was mit Html zu tun hat
	private void processTag(Tag xmltag) {
		Globals.writeDebug("[RtfGenerator.processTag]: " + xmltag._tag);

		if (xmltag.isComment()) {
			Globals.writeDebug("[RtfGenerator.processTag]: Comment detected.");

		} else {

			RtfGeneratorContext topContext = null;

			// Tags with no entry are ignored completely, and the buffered text is not flushed for
			// them.
			HtmlTagInfo taginfo = HtmlTag.findTag(xmltag.getTagName());
			if (taginfo != null) {

				// An end tag for a tag that takes no close tag is dropped without touching the
				// context stack.
				if (!xmltag.isStartTag() && !taginfo.needsCloseTag()) {
					Globals.writeDebug("[RtfGenerator.processTag]: WARNING -- Unexpected "
							+ taginfo.Text() + " close-tag ignored.");
				} else {

					// close any tags still open above the matching start tag
					topContext = _contextStack.empty() ? null
							: (RtfGeneratorContext) _contextStack.peek();
					for (; !xmltag.isStartTag() && topContext != null; topContext = _contextStack
							.empty() ? null : (RtfGeneratorContext) _contextStack
							.peek()) {
						if (taginfo.Text().equals(topContext.tag_str))
							break;
						if (!inStack(taginfo.Text()))
							return;
						processTag(new Tag("</" + topContext.tag_str + ">"));
					}

					// Flushes text before this tag changes the formatting or writes its own RTF.
					dumpText();
					if (taginfo.Ident() == 1301) {
						if (xmltag.isStartTag()) {
							if (_savedContextStack == null) {
								_savedContextStack.push(_contextStack);
								_contextStack = new Stack();
							}
						} else if (!_savedContextStack.empty())
							_contextStack = (Stack) _savedContextStack.pop();
					}

					// The context is stamped with this tag before it is pushed, so
					// topContext.current_tag below names the innermost open tag.
					if (xmltag.isStartTag()) {
						_currentContext.current_tag = taginfo.Ident();
						_currentContext.tag_str = taginfo.Text();

						RtfGeneratorContext newContext = new RtfGeneratorContext(
								_currentContext);
						_contextStack.push(newContext);
					}

					switch (taginfo.Ident()) {
					case 501:
					case 503:
					case 507:
						if (xmltag.isStartTag()) {
							closeLine();
							if (!_tableActive)
								outputRtf("\n\\pard\\plain");

							// The list type chosen here decides the item marker written later; 503
							// gives LIST_OL, the other two LIST_UL.
							_currentContext.list_offset += ConversionTemplate.LST_OFFSET;
							_currentContext.list_type = taginfo.Ident() != 503 ? RtfGeneratorContext.LIST_UL
									: RtfGeneratorContext.LIST_OL;
							_currentContext.list_number = _output
									.getListNumber(_currentContext.list_type);
						} else {
							closeLine();
							_currentContext.list_offset -= ConversionTemplate.LST_OFFSET;
							if (_currentContext.list_offset < 0)
								_currentContext.list_offset = 0;

							outputRtf("\\pard\\f1\\fs22\\li" + _currentContext.list_offset + " ");
							lineFeed();
						}
						break;
					case 505:

						if (topContext != null
								&& topContext.current_tag == 506)
							closeOpenTag("DD");
						if (xmltag.isStartTag()) {
							if (topContext != null
									&& topContext.current_tag == 505)
								closeOpenTag("DT");
							closeLine();

							// Starts the item one indent step left of the list body; at the
							// outermost level k would be negative and no indent is written.
							int k = _currentContext.list_offset - ConversionTemplate.LST_OFFSET;
							if (k >= 0)
								outputRtf("\\pard\\f1\\fs22\\li" + k + " ");
						} else {
							closeLine();
							if (_currentContext.list_type == RtfGeneratorContext.LIST_NO)
								outputRtf("\\pard\\f1\\fs22\\li0 ");
						}
						break;
					case 502:
					case 506:
						if (topContext != null
								&& topContext.current_tag == 505)
							closeOpenTag("DT");
						if (xmltag.isStartTag()) {
							if (topContext != null
									&& topContext.current_tag == 506)
								closeOpenTag("DD");
							if (topContext != null
									&& topContext.current_tag == 502)
								closeOpenTag("LI");
							closeLine();
							if (_currentContext.list_offset >= 0)
								outputRtf("\\pard\\f1\\fs22\\li" + _currentContext.list_offset + " ");
							// Inside a numbered or bulleted list the writer prints the marker for
							// the list's number; outside one, 502 still gets a bullet marker.
							switch (_currentContext.list_type) {
							case RtfGeneratorContext.LIST_OL:
							case RtfGeneratorContext.LIST_UL:
								_output
										.printListItemStart(
												_currentContext.list_type,
												_currentContext.list_number);
								break;

							default:
								if (taginfo.Ident() == 502)
									_output
											.printListItemStart(
													RtfGeneratorContext.LIST_UL,
													_currentContext.list_number);
								else {
									// the group that the end of DD closes
									outputRtf("{");
									nextWordOnBol = true;
								}
								break;
							}
						} else {
							printText("}\n");
							if (_currentContext.list_type == RtfGeneratorContext.LIST_NO)
								outputRtf("\\pard\\f1\\fs22\\li0 ");
						}
						break;
					case 504:
						if (topContext != null
								&& topContext.current_tag == 506)
							closeOpenTag("DD");
						if (topContext != null
								&& topContext.current_tag == 505)
							closeOpenTag("DT");
						if (topContext != null
								&& topContext.current_tag == 502)
							closeOpenTag("LI");
						// Indents the following items by one step; the end tag undoes it, never
						// going below 0.
						if (xmltag.isStartTag()) {
							lineFeed();
							_currentContext.list_offset += ConversionTemplate.LST_OFFSET;
							_currentContext.list_type = RtfGeneratorContext.LIST_DL;
							nextWordOnBol = true;
						} else {
							lineFeed();
							_currentContext.list_offset -= ConversionTemplate.LST_OFFSET;
							if (_currentContext.list_offset < 0)
								_currentContext.list_offset = 0;
							outputRtf("\\pard\\f1\\fs22\\li" + _currentContext.list_offset + " ");
						}
						break;
					case 701:
						closeLine();
						break;
					case 704:

						closeLine();
						// The class attribute is passed on, and RtfParagraph writes its opening
						// and closing RTF through this generator.
						RtfParagraph rtfparagraph = new RtfParagraph(
								xmltag.getTagAttr("class"));
						if (xmltag.isStartTag()) {
							if (!_tableActive)
								outputRtf("\n\\pard\\plain");
							rtfparagraph.processPre(this);
						} else {

							rtfparagraph.processPost(this);
						}
						break;
					case 705:
						closeLine();
						outputRtf(xmltag.isStartTag() ? "\\qc " : "\\ql ");
						_currentContext.alignment = xmltag.isStartTag() ? RtfGeneratorContext.ALIGN_CENTER
								: RtfGeneratorContext.ALIGN_LEFT;
						break;
					case 706:
						processDiv(xmltag);
						break;
					case 801:
						closeLine();
						printText("{\\fs10 \\par}");
						printText("{\\fs2 \\ri100 \\brdrb \\brdrs \\par}");
						printText("{\\fs10 \\par}");
						// After the rule the next text starts a fresh line, but
						// previousLineIsEmpty is cleared so that a following lineFeed still writes
						// a break.
						resetToTopOfPage();
						previousLineIsEmpty = false;
						break;
					case 901:

						if (xmltag.isStartTag())
							try {
								RtfImg rtfimg = new RtfImg();
								rtfimg.setSrc(xmltag
										.getTagAttr("src"));
								rtfimg.setHeight(xmltag
										.getTagAttr("height"));
								rtfimg.setWidth(xmltag
										.getTagAttr("width"));
								closeLine();
								if (!_tableActive)
									outputRtf("\n\\pard\\plain");
								outputRtf(rtfimg.process(this));
								lineFeed();
							} catch (Exception ex) {
								System.out.println("[]: " + ex);
								ex.printStackTrace();
							}
						break;
					case 403:

						if (xmltag.isStartTag()) {
							String a_href = xmltag.getTagAttr("href");
							if (a_href != null) {

								// Opens three groups, the field, its result and the underlined
								// colored style, which the end tag closes with "}}}"; the
								// instruction group closes itself on the line that writes the link
								// target.
								outputRtf("\n{\\field");
								outputRtf("\n{\\*\\fldinst ");
								outputRtf("\n{ HYPERLINK " + escapeRtf(a_href) + " }}");
								outputRtf("\n{\\fldrslt {\\cs15\\ul" + RtfWriter.getColor("blue") + " ");
								_hyperlinkActive = true;
							}
						} else {
							// Only closes the groups when a link with an href was opened, so an
							// anchor without href writes nothing.
							if (_hyperlinkActive)
								outputRtf("}}}");
							_hyperlinkActive = false;
						}
						break;
					case 1301:

						if (xmltag.isStartTag()) {
							// A table started inside another is built on its own; the outer table
							// waits on tableStack.
							if (_currentTable != null) {

								tableStack.push(_currentTable);
							} else {

								closeLine();
								if (!_tableActive)
									outputRtf("\n\\pard\\plain");
							}
							// Center and right alignment carry over to the table; any other
							// alignment becomes left.
							int align = _currentContext.alignment != RtfGeneratorContext.ALIGN_CENTER ? _currentContext.alignment != RtfGeneratorContext.ALIGN_RIGHT ? RtfGeneratorContext.ALIGN_LEFT
									: RtfGeneratorContext.ALIGN_RIGHT
									: RtfGeneratorContext.ALIGN_CENTER;
							_currentTable = new RtfTable(xmltag,
									_currentContext.list_offset, align, _output);
						}

						else if (_currentTable != null) {
							RtfTable rtftable;

							if (!tableStack.empty()) {
								// nested table: attach it to the enclosing table's cell
								rtftable = (RtfTable) tableStack.pop();
								rtftable.addTableToCell(_currentTable);
								_currentTable = rtftable;
							} else {

								// The outermost table is written out in one go, and output then
								// goes to the writer again.
								_currentTable.dumpRTF();
								_currentTable = null;
								_tableActive = false;
								tableWasActive = false;
								outputRtf("\\pard\\f1\\fs22\\li" + _currentContext.list_offset + " ");
							}
						}
						break;
					case 1302:

						closeLine();
						if (xmltag.isStartTag()) {
							// Content of this tag is written straight to the writer, centered, and
							// the earlier table state is restored at its end tag.
							tableWasActive = _tableActive;
							_tableActive = false;
							outputRtf("\\qc ");
						} else {
							lineFeed();
							outputRtf("\\ql ");
							_tableActive = tableWasActive;
						}
						break;
					case 1303:

						// Rows are only added while a table exists, and adding one routes all
						// later output into it.
						if (xmltag.isStartTag() && _currentTable != null) {
							_tableActive = true;
							_currentTable.addRow(xmltag);
						}
						break;
					case 1304:
					case 1305:
						// Starting a cell keeps the line state from before, while ending one marks
						// it as holding text.
						boolean savedPreviousLineIsEmpty = previousLineIsEmpty;
						if (xmltag.isStartTag() && _currentTable != null) {
							// A cell before any row synthesizes a row start tag so that the cell
							// has a row to go into.
							if (!_tableActive)
								processTag(new Tag("<TR>"));
							_currentTable.addCell(xmltag,
									taginfo.Ident() == 1305);
						}
						resetToTopOfPage();
						if (xmltag.isStartTag())
							previousLineIsEmpty = savedPreviousLineIsEmpty;
						else
							previousLineIsEmpty = false;
						break;
					case 1411:
					case 1412:
					case 1413:
					case 1414:
					case 1415:
					case 1416:
						// Inside a table no heading is built; the text goes into a justified
						// paragraph group instead.
						if (_tableActive) {
							closeLine();
							if (xmltag.isStartTag()) {
								if (!_tableActive)
									outputRtf("\n\\pard\\plain");
								outputRtf("\n\\qj \n\\sl300\\slmult1\\widctlpar\\aspalpha\\aspnum\\faauto\\adjustright \n\\f1\\fs22\\lang1031\\langfe1031\\cgrid\\langnp1031\\langfenp1031\n{");
							} else {
								outputRtf("\\par}\n");
							}
							break;
						}
						// The six tag numbers map in order to heading levels 1 to 6, e.g. 1413
						// gives level 3.
						int level = 0;
						switch (taginfo.Ident()) {
						default:
							break;

						case 1411:
							level = 1;
							break;

						case 1412:
							level = 2;
							break;

						case 1413:
							level = 3;
							break;

						case 1414:
							level = 4;
							break;

						case 1415:
							level = 5;
							break;

						case 1416:
							level = 6;
							break;
						}
						RtfHeading rtfheading = new RtfHeading(level);
						if (xmltag.isStartTag()) {
							closeLine();
							if (!_tableActive)
								outputRtf("\n\\pard\\plain");
							rtfheading.processPre(this);
						} else {
							rtfheading.processPost(this);
						}
						break;
					case 1401:
					case 1409:
					case 1426:
					case 1439:
						outputRtf(xmltag.isStartTag() ? "{\\b " : "}");
						// Kept in the context so that table cell text knows it is bold; the pop at
						// the end tag restores the earlier value.
						_currentContext.isBold = xmltag.isStartTag();
						break;
					case 1402:
					case 1419:
					case 1420:
					case 1427:
					case 1429:
					case 1433:
						outputRtf(xmltag.isStartTag() ? "{\\i " : "}");
						_currentContext.isItalic = xmltag.isStartTag();
						break;
					case 1403:
					case 1440:
						outputRtf(xmltag.isStartTag() ? "{\\ul " : "}");
						break;
					case 1407:
						outputRtf(xmltag.isStartTag() ? "{\\super " : "}");
						break;
					case 1408:
						outputRtf(xmltag.isStartTag() ? "{\\sub " : "}");
						break;
					case 1417:
						outputRtf(xmltag.isStartTag() ? "{\\caps " : "}");
						_smallcapsActive = false;
						break;
					case 1418:
						outputRtf(xmltag.isStartTag() ? "{\\caps " : "}");
						_smallcapsActive = xmltag.isStartTag();
						break;
					case 1421:
					case 1422:
					case 1425:
					case 1428:
					case 1434:
					case 1438:
						outputRtf(xmltag.isStartTag() ? "{\\f1 " : "}");
						_currentContext.isFixedFont = xmltag.isStartTag();
						break;
					case 1410:
						if (xmltag.isStartTag()) {
							String rtf = "";
							String font_size = xmltag.getTagAttr("size");
							if (font_size != null)
								try {
									int newSize;
									// A leading + or - changes the current size, e.g. "+2" on size
									// 3 gives 5; the result is kept between 1 and 7. An invalid
									// number only prints a warning and leaves the size as it was.
									if (font_size.length() > 0 && font_size.charAt(0) == '+')
										newSize = _currentContext.font_size + Integer
												.parseInt(font_size
														.substring(1));
									else if (font_size.length() > 0 && font_size.charAt(0) == '-')
										newSize = _currentContext.font_size - Integer
												.parseInt(font_size
														.substring(1));
									else
										newSize = Integer.parseInt(font_size);

									if (newSize < 1)
										newSize = 1;
									else if (newSize > 7)
										newSize = 7;
									_currentContext.font_size = newSize;
								} catch (NumberFormatException ex) {
									System.out.println("[RtfGenerator.processTag]: WARNUNG -- ungültige Größe (font_size="
											+ font_size + ") für FONT-Tag.");
								}
							// The group opened here is closed by the end tag's "}", whether or not
							// a size was given.
							rtf += "{\\fs" + getFontSize(_currentContext.font_size) + " ";

							String font_color = xmltag.getTagAttr("color");
							if (font_color != null)
								rtf += RtfWriter.getColor(font_color) + " ";

							String font_face = xmltag.getTagAttr("face");
							if (font_face != null) {
								// Bold and italic are taken from the face name, in any letter
								// case; no font is chosen from it.
								font_face = font_face.toUpperCase();
								if (font_face.indexOf("BOLD") >= 0)
									rtf += "\\b ";
								if (font_face.indexOf("ITALIC") >= 0)
									rtf += "\\i ";
							}
							outputRtf(rtf);
						} else {

							outputRtf("}");
						}
						break;
					case 102:
					case 1423:
					case 1437:

						// While set, dumpText drops the buffered text instead of writing it.
						_currentContext.discard_text = xmltag.isStartTag();
						break;
					case 0:
					case 105:
					case 305:
					case 1430:
					case 1431:
					case 1432:
					case 1601:
					case 1602:
						System.out.println("[RtfGenerator.processTag]: WARNUNG -- " + taginfo.Text() + "-Tag nicht verarbeitet.");
						break;
					}
					// Start tags that take no close tag are popped at once, so they leave the
					// stack as they found it.
					if (!xmltag.isStartTag() || !taginfo.needsCloseTag()) {
						if (!_contextStack.empty())
							_currentContext = (RtfGeneratorContext) _contextStack
									.pop();
						else
							System.out
									.println("[RtfGenerator.processTag]: Warning -- Tag stack is empty. Some tags were not closed.");
					}
				}
			}
		}
	}

	/**
	 * Backslash-escapes the three RTF control characters, e.g. "a{b" becomes "a\{b".
	 */
	private static String escapeRtf(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '{' || c == '}')
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Sets the top context aside so the synthetic end tag closes the context below it, then puts
	 * it back on top.
	 */
	private void closeOpenTag(String tag) {
		RtfGeneratorContext savedContext = (RtfGeneratorContext) _contextStack
				.pop();
		processTag(new Tag("</" + tag + ">"));
		_contextStack.push(savedContext);
	}

	private void resetToTopOfPage() {
		nextWordOnBol = true;
		currentLineClosed = true;
		previousLineIsEmpty = true;
	}

	/**
	 * Leading spaces are stripped before the empty check, so text made only of spaces writes
	 * nothing at the start of a line.
	 */
	private void dumpText() {
		// the next word starts a line: no leading spaces
		while (nextWordOnBol && _text.startsWith(" "))
			_text = _text.substring(1);
		if (_text.length() == 0)
			return;

		if (_currentContext.discard_text) {
			_text = "";
			return;
		}

		if (_smallcapsActive)
			_text = _text.toLowerCase();

		// collapse runs of spaces into a single space
		for (int i = 0; (i = _text.indexOf("  ", i)) >= 0;)
			_text = _text.substring(0, i) + _text.substring(i + 1);

		printText(_text);
		_text = "";
	}

	private void printText(String s) {
		s = HtmlObject.translateSpecialChars(s);
		outputRtf(s);
		checkCurrentLineStatus(s);
	}

	/**
	 * Whitespace is trimmed first, so the newline after \par still counts as a break; an empty
	 * string changes no flags.
	 */
	private void checkCurrentLineStatus(String s) {
		s = s.trim();
		if (s.length() > 0)
			if (!s.endsWith("\\par") && !s.endsWith("\\line")) {
				currentLineClosed = false;
				nextWordOnBol = false;
			} else {
				currentLineClosed = true;
				// The line counts as empty only if the break came while already at the start of a
				// line and nothing else was printed with it.
				previousLineIsEmpty = (nextWordOnBol && (s.equals("\\par") || s
						.equals("\\line")));
				nextWordOnBol = true;
			}
	}

	private void processDiv(Tag tag) {
		closeLine();
		String align = tag.getTagAttr("align");
		if (align != null) {
			align = align.toUpperCase();
			if (align.equals("RIGHT")) {
				_currentContext.alignment = RtfGeneratorContext.ALIGN_RIGHT;
				outputRtf("\\qr ");
				return;
			}
			if (align.equals("CENTER")) {
				_currentContext.alignment = RtfGeneratorContext.ALIGN_CENTER;
				outputRtf("\\qc ");
				return;
			}
			if (align.equals("LEFT")) {
				_currentContext.alignment = RtfGeneratorContext.ALIGN_LEFT;
				outputRtf("\\ql ");
				return;
			}
		} else if (!_tableActive) {
			outputRtf("\\ql ");
			_currentContext.alignment = RtfGeneratorContext.ALIGN_LEFT;
		}
	}

	private boolean inStack(String s) {
		// Searches a clone, so the real stack is left as it is.
		for (Stack stack = (Stack) _contextStack.clone(); !stack.empty();) {
			RtfGeneratorContext context = (RtfGeneratorContext) stack.pop();
			if (context.tag_str.equals(s))
				return true;
		}

		return false;
	}

	/**
	 * After text "abc" this writes \par twice, giving one blank line; called again, it writes
	 * nothing, since the line is closed and marked empty.
	 */
	public void lineFeed() {
		closeLine();
		if (!previousLineIsEmpty)
			printText("\\par\n");
	}

	public void outputRtf(String s) {
		if (_tableActive) {
			System.out.println("[outputRtf]: Add to table = " + s);
			_currentTable.addTextToCell(s);
		} else {
			_output.write(s);
		}
	}

	public void closeLine() {
		// Does nothing when the line is already closed, so repeated calls never stack up breaks.
		if (!currentLineClosed) {
			printText("\\par\n");
			// The cell gets its own line break as well as the \par.
			if (_tableActive)
				_currentTable.insertLineBreak();
		}
	}
}
