/*
 * Builds HTML pages for scripture text stored as marker-tagged lines: whole books, chapter
 * sections, verse-range popups, glossary pages, footnote and cross-reference popups, and an about
 * page. Each public page builder clears the shared output buffer, writes a head whose CSS is
 * generated from the project's style sheet, and then writes a body made by walking the lines and
 * emitting div and span markup. Line text goes through formatBodyText, which turns footnote,
 * cross-reference and glossary-word markers into numbered links recorded in a ChapterText, then
 * through formatText for figures, remaining markers and spacing. The walk relies on instance flags
 * (open block, open inline div, pending verse, phrase counter, current style), so one instance
 * renders one page at a time.
 */
package org.renvaren.app.html;

import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.style.FontFace;
import org.renvaren.app.lib.common.style.Replacement;
import org.renvaren.app.lib.common.style.Style;
import org.renvaren.app.lib.common.style.StyleDeclaration;
import org.renvaren.app.lib.common.util.Strings;
import org.renvaren.app.lib.bible.config.SelectorFilter;
import org.renvaren.app.lib.bible.config.Settings;
import org.renvaren.app.lib.bible.config.SymbolStyle;
import org.renvaren.app.lib.bible.parser.markers.MarkerType;
import org.renvaren.app.lib.bible.parser.markers.MarkerTypes;
import org.renvaren.app.bible.model.BookTable;
import org.renvaren.app.bible.model.BookCatalog;
import org.renvaren.app.bible.model.Book;
import org.renvaren.app.bible.model.BreakLevel;
import org.renvaren.app.bible.model.Chapter;
import org.renvaren.app.bible.model.ChapterText;
import org.renvaren.app.bible.model.Line;
import org.renvaren.app.bible.model.LineList;
import org.renvaren.app.lib.bible.model.Project;
import org.renvaren.app.lib.bible.model.ScriptureBook;
import org.renvaren.app.bible.model.TimedSegment;
import org.renvaren.app.bible.model.VerseRef;

public class HtmlRenderer
{
	private Project project;
	private ScriptureBook book;
	private Settings settings;
	/**
	 * Chapter being rendered; buildBookBody, buildSectionBody and buildReferenceBody each replace
	 * it before walking lines.
	 */
	private Chapter section;
	/**
	 * True while a paragraph div opened by the walk is still unclosed; closeBlock and
	 * renderFigures close that div and clear the flag.
	 */
	private boolean blockOpen;
	/**
	 * In two-column mode this alternates between 1 and 2 so that successive verses get the classes
	 * block1 and block2; appendVerses resets it to 1.
	 */
	private int blockIndex;
	private boolean showFootnotes;
	private boolean showCrossRefs;
	private boolean showScriptureRefs;
	/**
	 * These patterns are compiled on first use by their getters and then kept. referencePattern
	 * includes separators read from display options at that moment, so later option changes do not
	 * reach this instance.
	 */
	private Pattern crossRefPattern = null;
	private Pattern footnotePattern = null;
	private Pattern markerPattern = null;
	private Pattern wordPattern = null;
	private Pattern glossaryPattern = null;
	private Pattern figurePattern = null;
	private Pattern referencePattern = null;
	/**
	 * Set when a verse is opened. closePendingVerse clears it and, in two-column mode, finishes
	 * the verse's block with the second-language text.
	 */
	private boolean versePending = false;
	private boolean inlineDivOpen = false;
	private boolean twoColumn = false;
	private boolean showVerseNumbers = true;
	private boolean showIllustrations = false;
	/**
	 * Style of the last div opened through openDiv or wrapInDiv, or set for a paragraph.
	 * appendVerses reads it to choose the padding-top of a hanging-indent paragraph.
	 */
	private String currentStyle = "";
	private List illustrationFiles = null;
	/**
	 * Index of the next phrase letter; nextPhraseLetter reads it and then advances it.
	 */
	private int phraseCount = 0;
	/**
	 * Page buffer shared by all public builders. Each builder empties it first, and
	 * buildGlossaryPage has appendVerses write straight into it.
	 */
	private StringBuilder output = new StringBuilder();
	/**
	 * Reused by wrapInSpan, wrapInDiv and appendStyles, and emptied on every use. A result must
	 * become a String before the next call; wrapInDiv(style, wrapInSpan(...)) works because the
	 * inner String exists before wrapInDiv clears the buffer.
	 */
	private StringBuilder scratch;
	private SymbolStyle footnoteStyle;
	private SymbolStyle crossRefStyle;
	private String footnoteSymbol;
	private String crossRefSymbol;
	private String phraseEndChars;
	private String closingQuotes;
	/**
	 * Shared by fillCrossRefMarkers and unwrapMarkers, each of which resets it to its input, so
	 * the two must not run nested or at the same time.
	 */
	private Matcher markerMatcher;

	public HtmlRenderer(Project aProject)
	{
		scratch = new StringBuilder();
		// setProject assigns settings, so it has to run before any of the settings reads below.
		setProject(aProject);
		footnoteStyle = settings.getCallerStyle();
		footnoteSymbol = getSetting("footnote-caller-symbol");
		crossRefStyle = settings.getCallerStyle();
		crossRefSymbol = getSetting("crossref-caller-symbol");
		phraseEndChars = getSetting("phrase-end-chars");
		closingQuotes = "\u2019\u201D\u00BB\u203A";  // right single quote, right dbl quote, guillemet, single right guillemet
		// Matches a paired character marker such as "\nd Lord\nd*". The backreference requires the
		// closing marker to repeat the same lowercase name, so group 1 is "nd" and group 2 is
		// "Lord" in this example.
		markerPattern = Pattern.compile("\\\\([a-z]+) ([\\s\\S]*?)?(?:\\\\\\1\\*)");
		markerMatcher = markerPattern.matcher("");
	}

	public static String assetBaseUrl()
	{
		return "file:///android_asset/";
	}

	private String wrapInSpan(String style, String text)
	{
		StringBuilder sb = resetScratch();
		sb.append("<span class=\"").append(style).append("\">").append(text).append("</span>");
		return sb.toString();
	}

	/**
	 * Splits formatted HTML into inline divs, one per phrase, with ids made from id plus
	 * successive phrase letters. The caller has already opened the first div (for example "3a"),
	 * so "He came. She went." becomes "He came.</div> <div id=\"3b\" ...>She went.". Each inserted
	 * close matches the div opened before it, which leaves the last one for closeInlineDiv.
	 * Characters inside tags are skipped through the intag flag. Because of the length guard, a
	 * phrase end within the last four characters never opens an empty trailing div.
	 */
	private String insertPhraseDivs(String html, String id, String extraEndChars)
	{
		int lastPos = html.length();
		StringBuffer sb = new StringBuffer(html.length());
		boolean intag = false;
		int i;

		for (i = 0; i < lastPos; i++) {
			char ch = html.charAt(i);
			sb.append(ch);
			if (!intag && i < lastPos - 4) {  // -4 so we can't go past end of string accidentally.
				if (isPhraseEnd(ch, extraEndChars)) {
					// we found the end of the phrase. The following closing quotes
					// and end chars must be included.
					while (i < lastPos-1 && (isClosingQuote(html.charAt(i+1)) || isPhraseEnd(html.charAt(i+1), extraEndChars))) {
						sb.append(html.charAt(i+1));
						i++;
					}
					// close off the previous div...
					sb.append("</div>");
					// capture any spaces before the next phrase
					while (i < lastPos-1 && html.charAt(i+1) == ' ') {
						sb.append(' ');
						i++;
					}
					String phraseId = id + nextPhraseLetter();
					sb.append("<div id=\"").append(phraseId).append("\" style=\"display:inline\">");
				} else if (ch == '<') {
					intag = true;
				}
			} else {
				if (ch == '>') {
					intag = false;
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Returns "" past the end of the list, so callers can compare the next line's tag without
	 * checking bounds first.
	 */
	private String getMarkerAt(LineList lines, int nIndex)
	{
		if (nIndex < lines.size())
			return lines.get(nIndex).getTag();
		return "";
	}

	/**
	 * Shows the localized number as a superscript span of class "v", followed by a half-size
	 * non-breaking space, and only when verse numbers are enabled.
	 */
	private void appendVerseNumber(String verse, StringBuilder sb)
	{
		if (showVerseNumbers)
		{
			String number = settings.localizeNumber(verse);
			sb.append("<sup>").append(wrapInSpan("v", number)).append("</sup>");
			sb.append("<span style=\"font-size:50%\">&nbsp;</span>");
		}
	}

	/**
	 * Expects text holding "\k heading\k*". It adds a glossary book named by the trimmed heading
	 * and gives it an "m" line carrying the current line's text. It then copies the following
	 * lines until one contains "\k", which marks the start of the next entry.
	 */
	private void addGlossaryEntry(String line, List lines, int nIndex)
	{
		if (glossaryPattern == null) {
			glossaryPattern = Pattern.compile("\\\\k ([\\s\\S]*?)\\\\k\\*([\\s\\S]*)", 0);
		}
		Matcher matcher = glossaryPattern.matcher(line);
		if (matcher.find()) {
			String heading = matcher.group(1);
			Book subbook = project.getGlossary().addBook(heading.trim());
			Line hline = new Line("m", "", ((Line) lines.get(nIndex)).getText());
			subbook.getLines().add(hline);
			for (int i=nIndex+1; i<lines.size(); i++) {
				if (((Line) lines.get(i)).getText().contains("\\k")) {
					break;  // ran into another glossary item start.
				}
				Line newLine = new Line((Line)lines.get(i));
				subbook.getLines().add(newLine);
			}
		}
	}

	private void closeDiv(StringBuilder sb)
	{
		sb.append("</div>");
	}

	private void openDiv(StringBuilder sb, String style)
	{
		sb.append("<div class=\"").append(style).append("\">");
		currentStyle = style;
	}

	/**
	 * In single-column mode this only clears the flag. In two-column mode it closes any open
	 * paragraph, closes the lang1 div, appends the lang2 text, and closes the blockN div opened in
	 * appendVerses. The index then flips: 1 % 2 + 1 = 2 and 2 % 2 + 1 = 1.
	 */
	private void closePendingVerse(StringBuilder sb, Chapter chapter, String verse, ChapterText notes)
	{
		if (versePending)
		{
			// In two-language mode, close the pending verse block with the matching
			// text of the second language and switch to the other block style.
			versePending = false;
			if (twoColumn)
			{
				closeBlock(sb);
				closeDiv(sb);
				appendSecondLanguage(chapter, verse, sb, notes);
				closeDiv(sb);
				blockIndex = blockIndex % 2 + 1;
			}
		}
	}

	/**
	 * Heading lines get only formatText, not formatBodyText, so footnote markers in them are not
	 * turned into links. The two empty "b" divs separate the headings from the body and leave
	 * currentStyle set to "b".
	 */
	private void appendHeadings(ScriptureBook book, StringBuilder sb)
	{
		for (Line line : book.getHeadingLines())
		{
			String style = normalizeStyle(line.getTag());
			String text = line.getText();
			sb.append(wrapInDiv(style, wrapInSpan(style, formatText(text))));
		}
		sb.append(wrapInDiv("b", ""));
		sb.append(wrapInDiv("b", ""));
	}

	// Parameters:
	//    chapter - the chapter whose number is used to find the second language chapter
	//    verse - verse number of the first language, used to find the matching verse in the second language.
	//    sb - StringBuilder to append the output to
	//    notes - for potential footnotes in the second language.
	// Finds the corresponding lines in the second language and puts them to the output string builder
	private void appendSecondLanguage(Chapter chapter, String verse, StringBuilder sb, ChapterText notes)
	{
		// Looks up the same book code and chapter number in the second catalog. A missing chapter
		// writes nothing.
		if (!project.hasMultipleBooks())
			return;

		// The second language text is in the second catalog.
		BookCatalog catalog2 = (BookCatalog) project.getCatalogs().get(1);
		ScriptureBook book2 = catalog2.findBookByCode(book.getCode());
		Chapter secondLanguageChapter = book2.getChapter(chapter.getChapterNumber());
		if (secondLanguageChapter != null)
		{
			openDiv(sb, "lang2");
			boolean bNeedTag = false;
			// The whole chapter is scanned, and bNeedTag carries a match forward. After the
			// matching verse line, following lines whose value is empty are also taken, until a
			// line with a value (the next verse) ends the run.
			for (int i=0; i < secondLanguageChapter.getLines().size(); i++)
			{
				Line line = secondLanguageChapter.getLines().get(i);
				String value = line.getValue();
				String tag = line.getTag();
				EnumSet<MarkerType> typesOf = MarkerTypes.typesOf(tag);

				// Take the matching verse and the lines without a value that follow it.
				if ((tag.equals("v") && value.equals(verse)) || (value.equals("") && bNeedTag)) {
					bNeedTag = false;
					// Headings and blank lines keep the run going but write nothing.
					if (typesOf.contains(MarkerType.SUB_HEADING))
					{
						bNeedTag = true;
					} else
					if (typesOf.contains(MarkerType.BLANK_LINE))
					{
						bNeedTag = true;
					}
					else
					{
						if (typesOf.contains(MarkerType.PARAGRAPH) || typesOf.contains(MarkerType.POETRY) || typesOf.contains(MarkerType.LIST))
						{
							// A paragraph, poetry or list line starts a new lang2 div so that the
							// second language keeps the line structure.
							sb.append("</div><div class=\"lang2\">");
						}
						String text = line.getText();
						if (Strings.hasText(text)) {
							sb.append(wrapInSpan("lang2", formatBodyText(text, notes)));
						}
						bNeedTag = true;
					}
				} else {
					bNeedTag = false;
				}
			}
			closeDiv(sb);
		}
	}

	private void appendSection(Chapter section, StringBuilder sb)
	{
		appendVerses(section.getLines(), section, sb, section.getNotes());
	}

	/**
	 * Main walk for section, reference-popup and glossary lines. Headings, chapter numbers,
	 * verses, blank lines and paragraphs each emit their own markup, and the text of any
	 * non-heading line is appended after it. prevMarkers holds the markup of paragraph lines that
	 * have no text until a verse or a paragraph with text writes it. The per-call state (columns,
	 * block index, phrase counter, break level) is reset first.
	 */
	private void appendVerses(LineList lines, Chapter chapter, StringBuilder sb, ChapterText notes)
	{
		String prevMarkers = "";
		String verse = "";
		BreakLevel eBreak = BreakLevel.NONE;
		String verseNote = "";
		boolean hasBlockVerses = lines.hasVerse();
		boolean hasSegments = chapter != null && chapter.hasIntroContent();
		int paragraphCount = 0;
		int subsectionCount = 0;
		if (notes != null)
			notes.clear();

		// Display flags are reloaded on every appendVerses call. Other paths such as
		// appendBookBody use whatever was last loaded, which before the first call is what
		// setProject loaded.
		loadDisplaySettings();

		boolean hideEmptyVerses = settings.isEnabled("hide-empty-verses");

		twoColumn = project.hasMultipleBooks();
		blockIndex = 1;
		blockOpen = false;
		phraseCount = 0;
		// Example: a chapter with intro content whose lines contain no verses is labelled phrase
		// by phrase throughout.
		if (hasSegments && !hasBlockVerses)
			eBreak = BreakLevel.PHRASE_LEVEL;  // when we have segments, we force labeling by phrase
		for (int i = 0; i < lines.size(); i++)
		{
			Line line = lines.get(i);
			String marker = line.getTag();
			String text = line.getText();
			EnumSet<MarkerType> typesOf = MarkerTypes.typesOf(marker);
			if (typesOf.contains(MarkerType.SUB_HEADING))
			{
				closeInlineDiv(sb);
				closePendingVerse(sb, chapter, verse, notes);
				closeBlock(sb);
				// Only "r" headings get their scripture references linked here.
				text = formatBodyText(text, notes);
				// headers may also have scripture refs, process these now...
				if (marker.equals("r"))
					text = renderScriptureRefs(text, notes);
				String style = normalizeStyle(marker);
				openDiv(sb, style);	// Open the generic Div thing with the corresponding style.
				// Each "s" heading also gets an inline div with id s1, s2 and so on, counted per
				// call.
				if (marker.equals("s"))
				{
					subsectionCount++;
					// section heading.
					openInlineDiv(sb, "s" + Integer.toString(subsectionCount));
				}
				sb.append(wrapInSpan(style, text));
				if (marker.equals("s"))
				{
					closeInlineDiv(sb);
				}
				closeDiv(sb);	// close the generic div.
			} else
			if (marker.equals("c"))
			{
				// chapter line ... display the chapter number unless a chapter label follows.
				closeBlock(sb);
				String nextMarker = getMarkerAt(lines, i + 1);
				// The chapter number is left out when a "cl" chapter label follows, because that
				// label is shown instead.
				if (!nextMarker.equals("cl"))
					sb.append(wrapInSpan(marker, settings.localizeNumber(line.getValue())));	// Chapter number
			} else
			if (marker.equals("cl"))
			{
				sb.append(wrapInDiv("c", wrapInSpan("c", text)));
			} else
			{
				if (marker.equals("v"))
				{
					closeInlineDiv(sb);
					closePendingVerse(sb, chapter, verse, notes);
					boolean recordHasText = true;
					// A verse counts as having text if its own line has text or any non-heading
					// line before the next verse does. Example: "v 4" with empty text, then an "s"
					// heading, then "v 5" leaves verse 4 with no anchor and no number.
					if (hideEmptyVerses)
					{
						recordHasText = Strings.hasText(text);
						int j = i + 1;
						while (!recordHasText && j < lines.size())
						{
							Line lnext = lines.get(j);
							String tag = lnext.getTag();
							boolean isHeading = MarkerTypes.typesOf(tag).contains(MarkerType.SUB_HEADING);
							if (tag.equals("v"))
								// hit next verse, no text found in this one.
								break;
							recordHasText = isHeading ? recordHasText : Strings.hasText(lnext.getText());
							j++;
						}
					}
					if (recordHasText)
					{
						verse = line.getValue(); // Verse number

						// phraseCount restarts per verse only when the chapter has an intro;
						// otherwise letters keep counting across verses within this call.
						if (chapter != null && chapter.hasIntro())
						{
							// The segment's level chooses phrase or plain labelling for this
							// verse. Its note is passed to insertPhraseDivs as extra phrase-end
							// characters.
							TimedSegment segment = chapter.getIntro().getSegment(verse);
							if (segment != null)
								eBreak = segment.getLevel();  // returns a BreakLevel.
							else
								eBreak = BreakLevel.NONE;
							verseNote = segment != null ? segment.getNote() : "";
							phraseCount = 0; // reset the phrase letter sequence for every new verse.
						}
						if (twoColumn)
						{
							// Opens the blockN div (its id is the verse) and the lang1 div;
							// closePendingVerse closes both.
							String block = "block" + Integer.toString(blockIndex);
							sb.append("<div class=\"" + block + "\" id=\"" + verse + "\" >");
							sb.append("<div class=\"lang1\">");
						} else
						{
							if (blockOpen)
							{
								// In single-column mode, verses that run on inside an open
								// paragraph are separated by a space.
								sb.append(" ");
							}
						}
						sb.append("<a id=\"v").append(verse).append("\"></a>");
						versePending = true;
					}
					if (Strings.hasText(prevMarkers))
					{
						// Pending paragraph markup is written after the verse anchor and before
						// the verse number, so the paragraph opens at this verse.
						sb.append(prevMarkers);
						prevMarkers = "";
						blockOpen = true;
					}
					if (recordHasText)
					{
						// Only single-column output gets a per-verse inline div, with id "7" or,
						// at phrase level, "7a".
						if (!twoColumn)
						{
							if (eBreak == BreakLevel.PHRASE_LEVEL) // phrase level
								openInlineDiv(sb, verse + nextPhraseLetter());
							else
								openInlineDiv(sb, verse);
						}
						paragraphCount = 0;
						String newVerse;
						int end;
						// a published verse number (\vp ...\vp*) replaces the displayed number.
						if (text.startsWith("\\vp") && (end = text.indexOf("\\vp*")) > 0) {
							// "\vp " is four characters, and end + 5 skips "\vp*" plus one
							// following character, if there is one. So "\vp 3a\vp* In..." shows
							// "3a" and keeps "In...".
							newVerse = text.substring(4, end).trim();
							end = Math.min(end + 5, text.length());
							text = text.substring(end);
						} else {
							newVerse = verse;
						}
						appendVerseNumber(newVerse, sb);
					}
				} else
				if (typesOf.contains(MarkerType.BLANK_LINE))
				{
					// A blank line ends the current paragraph and adds a "b" spacer div.
					closeInlineDiv(sb);
					closeBlock(sb);
					sb.append(wrapInDiv("b", "&nbsp;"));
				} else if (typesOf.contains(MarkerType.PARAGRAPH) || typesOf.contains(MarkerType.POETRY) || typesOf.contains(MarkerType.LIST))
				{
					closeInlineDiv(sb);
					closeBlock(sb);
					String style = normalizeStyle(marker);
					String para = "<div class=\"" + style + "\">";
					// Builds a hanging indent for a textless poetry or list line that directly
					// precedes a verse while verse numbers are shown. The style's declarations are
					// copied and text-indent is set to the negative padding-left, so "2em" becomes
					// "-2em". After a "b", "q" or "q2" div, the padding-top comes from a rule such
					// as "div.q + div.q2".
					if ((typesOf.contains(MarkerType.POETRY) || typesOf.contains(MarkerType.LIST)) && showVerseNumbers && Strings.isBlank(text)
							&& getMarkerAt(lines, i + 1).equals("v")) {
						String sel = "div." + style;
						Style found = settings.getStyleSheet().findStyle("div." + style);
						if (found != null) {
							StyleDeclaration indentStyle = new StyleDeclaration(found.getDeclarations());
							String paddingLeft = indentStyle.getProperty("padding-left");

							if (currentStyle != null && (currentStyle.equals("b") || currentStyle.equals("q") || currentStyle.equals("q2"))) {
								// if a blank line, or quote line precedes, then use the padding top
								// defined for the combination with the current style.
								String inspect = "div." + currentStyle + " + " + sel;
								Style found2 = settings.getStyleSheet().findStyle(inspect);
								if (found2 != null) {
									indentStyle.setProperty("padding-top", found2.getProperty("padding-top"));
								}
							}

							indentStyle.setProperty("text-indent", "-" + paddingLeft);
							para = "<div class=\"" + style + "\" style=\"" + indentStyle.toCssString() + "\">";
						}
					}
					// paraMarkup also carries the markup of earlier textless paragraphs, so they
					// open together.
					String paraMarkup = prevMarkers + para;
					currentStyle = style;
					if (Strings.hasText(text))
					{
						sb.append(paraMarkup);
						// The inline div id is the verse plus a phrase letter, or the verse plus
						// "+" and a count of paragraphs since that verse. For example, the two
						// paragraphs after verse 7 get "7+1" and "7+2".
						if (Strings.hasText(verse) || !hasBlockVerses)
						{
							if (eBreak == BreakLevel.PHRASE_LEVEL)
								openInlineDiv(sb, verse + nextPhraseLetter());
							else
							{
								paragraphCount++;
								openInlineDiv(sb, verse + "+" + Integer.toString(paragraphCount));
							}
						}
						blockOpen = true;
						if (isGlossaryBook() && text.contains("\\k"))
							addGlossaryEntry(text, lines, i);
					} else
					{
						prevMarkers = paraMarkup;
					}
				}
				// Text is appended here for every non-heading line, including verse lines.
				// Scripture references are linked only when no chapter is given, as for glossary
				// pages.
				if (Strings.hasText(text))
				{
					text = formatBodyText(text, notes);
					if (eBreak == BreakLevel.PHRASE_LEVEL)
						text = insertPhraseDivs(text, verse, verseNote);
					if (chapter == null)
						text = renderScriptureRefs(text, notes);
					sb.append(text);
				}
			}
		}

		// Closes whatever is still open at the end, in the same order used when a new verse
		// starts.
		closeInlineDiv(sb);
		closePendingVerse(sb, chapter, verse, notes);
		closeBlock(sb);
	}

	private boolean isClosingQuote(char ch)
	{
		return closingQuotes.indexOf(ch) >= 0;
	}

	/**
	 * Returns true when ch is one of the configured phrase-end characters, or one of extraEndChars
	 * when that string has text.
	 */
	private boolean isPhraseEnd(char ch, String extraEndChars)
	{
		boolean result = true;
		if (Strings.hasText(extraEndChars)) {
			if ((this.phraseEndChars+extraEndChars).indexOf(ch) < 0)
				result = false;
		} else {
			if (this.phraseEndChars.indexOf(ch) < 0)
				result = false;
		}
		return result;
	}

	/**
	 * Sets currentStyle even though the div is only returned as a string; the appendVerses
	 * hanging-indent lookup relies on this.
	 */
	private String wrapInDiv(String style, String text)
	{
		StringBuilder sb = resetScratch();
		sb.append("<div class=\"").append(style).append("\">").append(text).append("</div>");
		currentStyle = style;
		return sb.toString();
	}

	/**
	 * Renders the book's own section as a whole page: body class "multiple" or "single", then the
	 * headings, then the section lines through appendBookBody.
	 */
	private String buildBookBody(ScriptureBook aBook)
	{
		StringBuilder body = new StringBuilder();

		this.section = aBook.getSection();
		this.section.getNotes().clear();

		String classTag = project.hasMultipleBooks() ? "multiple" : "single";
		body.append("<body class=\"").append(classTag).append("\">");

		appendHeadings(aBook, body);
		appendBookBody(aBook, body);

		body.append("</body>");
		return body.toString();
	}

	/**
	 * The book headings come first only for chapter numbers up to 1.
	 */
	private String buildSectionBody(ScriptureBook aBook, Chapter section)
	{
		StringBuilder body = new StringBuilder();

		this.section = section;
		this.section.getNotes().clear();

		String classTag = project.hasMultipleBooks() ? "multiple" : "single";
		body.append("<body class=\"").append(classTag).append("\">");

		if (section.getChapterNumber() <= 1) {
			appendHeadings(aBook, body);
		}

		appendSection(section, body);

		body.append("</body>");
		return body.toString();
	}

	/**
	 * Builds the body of a verse-range popup and sets the book and section fields to the
	 * referenced book and chapter. Lines are collected into a new list, trimmed, and rendered
	 * under a header such as "John 3:16".
	 */
	private String buildReferenceBody(VerseRef ref, ChapterText notes)
	{
		StringBuilder body = new StringBuilder();

		BookCatalog ourBible = project.getBibleCatalog();
		book = ourBible.findBookByCode(ref.getBook());
		section = book.getChapter(ref.getChapter());

		// Scan the lines to collect the section we want to display.
		LineList newSection = new LineList();
		int nEndVerse = ref.getEndVerse();
		// Example: a reference to 3:16 with end verse 0 gives a last verse of 16, so only verse 16
		// is taken.
		int nLastVerse = nEndVerse == 0 ? ref.getStartVerse() : nEndVerse;  // no end verse means a single verse

		if (section != null) {
			int nCurVerse = 0;
			Line prevLine = null;
			for (Line line : section.getLines()) {
				// A reference with no verses takes every line of the chapter except the "c" line.
				if (!ref.hasVerses()) {
					// return the rest of the chapter (not the chapter lines).
					if (!line.getTag().equals("c"))
						newSection.add(line);
				} else {
					// if anywhere in the range, capture the lines...
					if (line.getTag().equals("v")) {
						// nCurVerse follows the most recent verse line, parsed from the leading
						// digits of its value, and every line after it is judged by that number.
						String verse = line.getValue();
						verse = Strings.leadingDigits(verse, 0);
						nCurVerse = Integer.parseInt(verse);
					}
					if (nCurVerse >= ref.getStartVerse() && nCurVerse <= nLastVerse) {
						// A textless paragraph, poetry or list line right before the first
						// captured verse is kept, so the popup opens with that paragraph style.
						if (prevLine != null && newSection.size() == 0 && !prevLine.hasText()) {
							// catch paragraph markers immediately preceding the start verse of the range.
							EnumSet<MarkerType> typesBefore = MarkerTypes.typesOf(prevLine.getTag());
							if (typesBefore.contains(MarkerType.PARAGRAPH) || typesBefore.contains(MarkerType.POETRY) || typesBefore.contains(MarkerType.LIST))
								newSection.add(prevLine);
						}
						newSection.add(line);
					}
				}
				prevLine = line;
			}
			// remove trailing headers and lines without text...
			if (newSection.size() > 0) {
				Line lastLine = newSection.get(newSection.size() - 1);
				EnumSet<MarkerType> typesAfter = MarkerTypes.typesOf(lastLine.getTag());
				while (lastLine != null && (typesAfter.contains(MarkerType.SUB_HEADING) || !lastLine.hasText())) {
					newSection.remove(newSection.size() - 1);
					if (newSection.size() > 0) {
						lastLine = newSection.get(newSection.size() - 1);
						typesAfter = MarkerTypes.typesOf(lastLine.getTag());
					} else {
						lastLine = null;
					}
				}
			}
		}

		body.append("<body class=\"").append("scrpopup").append("\">");
		String refHeader = book.getName() + " " + Integer.toString(ref.getChapter());
		if (ref.hasVerses()) {
			refHeader += ":" + ref.formatVerses();
		}
		body.append(wrapInDiv("ref", wrapInSpan("ref", refHeader)));
		appendVerses(newSection, section, body, notes);
		body.append("</body>");
		return body.toString();
	}

	private void closeBlock(StringBuilder sb)
	{
		if (blockOpen) {
			closeDiv(sb);
			blockOpen = false;
		}
	}
	/**
	 * Only one inline div is tracked. Callers close any open one before opening the next, and
	 * closeInlineDiv closes it only while the flag is set.
	 */
	private void openInlineDiv(StringBuilder sb, String id)
	{
		sb.append("<div id=\"").append(id).append("\" style=\"display:inline\">");
		inlineDivOpen = true;
	}

	private void closeInlineDiv(StringBuilder sb)
	{
		if (inlineDivOpen) {
			closeDiv(sb);
			inlineDivOpen = false;
		}
	}

	/**
	 * A simpler walk for a book's own section: there are no verse anchors or inline divs, and
	 * scripture references are always linked. The markup of a textless paragraph line is held in
	 * prevLines and becomes the prefix of a later paragraph's opening div.
	 */
	private void appendBookBody(ScriptureBook book, StringBuilder body)
	{
		String newResult;
		String prevLines = "";
		blockOpen = false;
		ChapterText notes = book.getSection().getNotes();
		notes.clear();
		LineList lines = book.getSection().getLines();
		for (int i = 0; i < lines.size(); i++)
		{
			Line line = lines.get(i);
			String marker = line.getTag();
			String text = line.getText();
			EnumSet<MarkerType> typesOf = MarkerTypes.typesOf(marker);
			if (typesOf.contains(MarkerType.SUB_HEADING))
			{
				closeBlock(body);
				text = formatBodyText(text, notes);
				String style = normalizeStyle(marker);
				body.append(wrapInDiv(style, wrapInSpan(style, text)));
				newResult = prevLines;
			} else
			{
				if (typesOf.contains(MarkerType.BLANK_LINE))
				{
					closeBlock(body);
					body.append(wrapInDiv("ib", "&nbsp;"));	// add a blank line
					newResult = prevLines;
				} else if (typesOf.contains(MarkerType.PARAGRAPH) || typesOf.contains(MarkerType.POETRY) || typesOf.contains(MarkerType.LIST))
				{
					closeBlock(body);
					String style = normalizeStyle(marker);
					String paratag = prevLines + "<div class='" + style + "' >";
					if (Strings.hasText(text))
					{
						body.append(paratag);
						blockOpen = true;
						newResult = prevLines;
						if (isGlossaryBook() && text.contains("\\k"))
							addGlossaryEntry(text, lines, i);
					} else
					{
						newResult = paratag;
					}
				} else
				{
					newResult = prevLines;
				}
				if (Strings.hasText(text))
				{
					text = formatBodyText(text, notes);
					text = renderScriptureRefs(text, notes);
					body.append(text);
				}
			}
			prevLines = newResult;
		}
		closeBlock(body);
	}

	/**
	 * Wraps each marker's content in a span of that marker's class. The content ends at the
	 * marker's closing form, at any other backslash, or at the end of the text. For marker "fr",
	 * "\fr 3.16 \ft For God" becomes "<span class=\"fr\">3.16 </span>\ft For God", ready for the
	 * "ft" pass. The space required after the marker keeps "\fq " from matching "\fqa ".
	 */
	private String wrapMarkedText(String text, String marker)
	{
		if (text.contains("\\" + marker)) {
			// wrap the content of each marker in a span styled by the marker.
			Pattern wordmark = Pattern.compile("(\\\\" + marker + " )([\\s\\S]*?)?((?:\\\\"+marker+"\\*)|(?:\\\\)|$)", 0);
			Matcher matcherWordmark = wordmark.matcher(text);
			StringBuffer str = new StringBuffer(text.length());
			while (matcherWordmark.find())
			{
				String content = matcherWordmark.group(2);
				String closingMarker = matcherWordmark.group(3);
				content = wrapInSpan(marker, content);
				// a following marker start ended this one; keep its backslash.
				if (closingMarker.equals("\\"))
					content += "\\";
				matcherWordmark.appendReplacement(str, Matcher.quoteReplacement(content));
			}
			matcherWordmark.appendTail(str);
			text = str.toString();
		}
		return text;
	}

	/**
	 * Reads the display flags used by the rendering methods; setProject and appendVerses both call
	 * this.
	 */
	private void loadDisplaySettings()
	{
		showVerseNumbers = settings.isEnabled("show-verse-numbers");
		showIllustrations = settings.isEnabled("show-illustrations");
		showFootnotes = settings.isEnabled("show-footnotes");
		showCrossRefs = settings.isEnabled("show-cross-refs");
		showScriptureRefs = settings.isEnabled("show-scripture-refs");
	}

	/**
	 * Turns phraseCount into a letter id and advances it: 0 gives "a", 25 gives "z", 26 gives
	 * "aa", 27 gives "ab". Every call uses up one letter.
	 */
	private String nextPhraseLetter()
	{
		// letter sequence a, b, ..., z, aa, ab, ...
		int index = phraseCount;
		int base = 26;
		String result = "";
		while (index >= 0) {
			int n = index % base;
			// The -1 both ends the loop and makes 26 map to "aa" rather than "ba".
			index = index / base - 1;
			result = Character.toString((char)('a' + n)) + result;
		}
		phraseCount++;  // increment for next nextPhraseLetter() call.
		return result;
	}

	/**
	 * Turns each "\f c text\f*" into a superscript link "F-n", where n is the index returned by
	 * notes.addText. A "-" caller under the default style is removed without being recorded. Under
	 * ABC lettering index 2 shows "c", and under the default style a "+" caller is lettered the
	 * same way. A footnote whose caller is not one non-space character followed by a space does
	 * not match the pattern and stays as it is.
	 */
	private String renderFootnotes(String sHtml, ChapterText notes)
	{
		if (sHtml.contains("\\f")) {
			if (!showFootnotes) {
				// remove any footnotes from the text
				sHtml = removeFootnotes(sHtml);
			} else {
				Matcher footnoteMatcher = getFootnotePattern().matcher(sHtml);
				StringBuffer sb = new StringBuffer(sHtml.length());
				while (footnoteMatcher.find()) {
					String caption;
					String caller;
					if (footnoteMatcher.group(2) != null) {
						caption = footnoteMatcher.group(2).trim();
					} else {
						caption = "";
					}
					if (caption.equals("-") && footnoteStyle == SymbolStyle.DEFAULT) {
						caller = "";
					} else {
						int index = notes.addText(footnoteMatcher.group(3));
						switch (footnoteStyle) {
							case ABC:
								caption = Character.toString((char)(index + (int)'a'));
								break;
							case CUSTOM_SYMBOL:
								caption = footnoteSymbol;
								break;
							default:
								// a "+" caller signifies a footnote to be automatically lettered (a,b,c...)
								if (caption.equals("+"))
									caption = Character.toString((char)(index + (int)'a'));
						}
						caption = "<a href=\"F-" + Integer.toString(index) + "\"><sup>" + caption + "</sup></a>";
						caller = wrapInSpan("footnote", caption);
					}
					footnoteMatcher.appendReplacement(sb, Matcher.quoteReplacement(caller));
				}
				footnoteMatcher.appendTail(sb);
				sHtml = sb.toString();
			}
		}
		return sHtml;
	}

	/**
	 * Links references such as "Gen 1:3-5": group 1 is the book, 2 the chapter, 3 the verse, 4 the
	 * range end, and 5 and 6 a second verse and its range end after the list separator. lastBook
	 * carries the book to later matches without one, so in "John 3:16; 4:2" the second reference
	 * also links to John. A match is left unchanged when no book is known.
	 */
	private String renderScriptureRefs(String sHtml, ChapterText notes)
	{
		if (showScriptureRefs && notes != null) {
			Matcher scrRefMatcher = getReferencePattern().matcher(sHtml);
			StringBuffer sb = new StringBuffer(sHtml.length());
			String lastBook = null;
			while (scrRefMatcher.find()) {
				String caller = scrRefMatcher.group(0);
				boolean isContinuation = Strings.isContinuation(caller);
				String bookDisplayCode = scrRefMatcher.group(1);
				String savedBook;
				if (!isContinuation) {
					if (Strings.hasText(bookDisplayCode)) {
						// A display code that getBookCode cannot resolve leaves lastBook null, so
						// the match is written back unchanged.
						lastBook = project.getBookCode(bookDisplayCode);
						savedBook = null;
					} else {
						bookDisplayCode = "";
						savedBook = lastBook;
					}
				} else {
					// leave this match as it is, but remember the book for the following ones.
					savedBook = lastBook;
					lastBook = null;
				}
				if (lastBook != null) {
					String chapter = scrRefMatcher.group(2);
					int chapterNum = Integer.parseInt(chapter);
					String verse = scrRefMatcher.group(3);
					String verseEnd = scrRefMatcher.group(4);
					int chapters = BookTable.getChapterCount(lastBook);
					// Example: for a one-chapter book, "Jude 5" means verse 5 of chapter 1. The
					// link text stays "Jude 5" because group 3 is empty.
					if (verse == null && chapters == 1) {
						chapterNum = 1;  // single chapter book: the number is a verse
						verse = chapter;
					}
					String verseRange = "";
					if (verse != null) {
						if (verseEnd != null) {
							verseRange = verse + "-" + verseEnd;
						} else {
							verseRange = verse;
						}
					}
					VerseRef verseRef = new VerseRef(lastBook, chapterNum, verseRange);
					int index = notes.getReferences().addReference(verseRef);
					String link = (bookDisplayCode + " " + chapter).trim();
					if (scrRefMatcher.group(3) != null)
						link += ":" + verseRange;
					else if (verseEnd != null)
						link += "-" + verseEnd;
					caller = "<a href=\"R-" + Integer.toString(index) + "\">" + link + "</a>";
					caller = wrapInSpan("reflink", caller);
					// Example: with list separator ",", "John 3:16, 18" adds a second link for
					// "John 3:18" after a comma.
					String verse2 = scrRefMatcher.group(5);
					String verse2End = scrRefMatcher.group(6);
					if (verse2 != null) {
						if (verse2End != null) {
							verse2 = verse2 + "-" + verse2End;
						}
					} else {
						verse2 = "";
					}
					if (Strings.hasText(verse2)) {
						verseRef = new VerseRef(lastBook, chapterNum, verse2);
						index = notes.getReferences().addReference(verseRef);
						link = (bookDisplayCode + " " + chapter + ":" + verse2).trim();
						String secondRef = "<a href=\"R-" + Integer.toString(index) + "\">" + link + "</a>";
						caller += ", " + wrapInSpan("reflink", secondRef);
					}
					scrRefMatcher.appendReplacement(sb, Matcher.quoteReplacement(caller));
				} else {
					scrRefMatcher.appendReplacement(sb, Matcher.quoteReplacement(scrRefMatcher.group(0)));
					lastBook = savedBook;
				}
			}
			scrRefMatcher.appendTail(sb);
			sHtml = sb.toString();
		}
		return sHtml;
	}

	private boolean isGlossaryBook()
	{
		return book != null ? book.isGlossary() : false;
	}

	/**
	 * Works the same way as renderFootnotes, but records the text through notes.addAltText and
	 * links with "X-n".
	 */
	private String renderCrossReferences(String sHtml, ChapterText notes)
	{
		if (sHtml.contains("\\x")) {
			if (!showCrossRefs) {
				// remove any cross references from the text
				sHtml = removeCrossRefs(sHtml);
			} else {
				Matcher crossRefMatcher = getCrossRefPattern().matcher(sHtml);
				StringBuffer sb = new StringBuffer(sHtml.length());
				while (crossRefMatcher.find()) {
					String caption;
					String caller;
					if (crossRefMatcher.group(2) != null) {
						caption = crossRefMatcher.group(2).trim();
					} else {
						caption = "";
					}
					if (caption.equals("-") && crossRefStyle == SymbolStyle.DEFAULT) {
						caller = "";
					} else {
						int index = notes.addAltText(crossRefMatcher.group(3));
						switch (footnoteStyle) {
							case ABC:
								caption = Character.toString((char)(index + (int)'a'));
								break;
							case CUSTOM_SYMBOL:
								caption = crossRefSymbol;
								break;
							default:
								// a "+" caller signifies a cross reference to be automatically lettered (a,b,c...)
								if (caption.equals("+"))
									caption = Character.toString((char)(index + (int)'a'));
						}
						caption = "<a href=\"X-" + Integer.toString(index) + "\"><sup>" + caption + "</sup></a>";
						caller = wrapInSpan("footnote", caption);
					}
					crossRefMatcher.appendReplacement(sb, Matcher.quoteReplacement(caller));
				}
				crossRefMatcher.appendTail(sb);
				sHtml = sb.toString();
			}
		}
		return sHtml;
	}

	private StringBuilder resetScratch()
	{
		scratch.delete(0, scratch.length());
		return scratch;
	}

	private void appendStyles()
	{
		// Write out a style section.
		appendLine("<style type='text/css'>");
		if (!settings.skipsFontFaces()) {
			for (FontFace face : settings.getFontFaces()) {
				appendLine("@font-face {");
				appendLine("   font-family:" + face.getFamily() + ";");
				appendLine("   src: url('" + face.getSource() + "');");
				String extra = face.getExtra();
				if (Strings.hasText(extra))
					appendLine("   " + extra);
				appendLine("}");
			}
		}
		// Sync the body style with the user settings before writing out its style.
		Style bodyStyle = settings.getStyleSheet().findStyle("body");
		if (bodyStyle != null) {
			bodyStyle.setProperty("font-size", settings.getBaseFontSize() + "px");
			String font = bodyStyle.getProperty("font-family");
			FontFace face = settings.getFontFaces().findFontFace(font, "", "");
			if (face != null) {
				bodyStyle.setProperty("direction", face.isRtl() ? "rtl" : "ltr");
			}
		}
		for (Style style : settings.getStyleSheet()) {
			if (!SelectorFilter.isExcluded(style.getSelector())) {
				StringBuilder rule = resetScratch();
				rule.append(style.getSelector());
				String props = style.toCss(settings.getDefaultFont(), settings.isRtl());
				rule.append(" { ").append(props).append("}");
				appendLine(rule.toString());
			}
		}
		appendLine("img { max-width: 100%; }");
		appendLine("</style>");
	}

	private String getSetting(String key)
	{
		return settings.getDisplayOptions().getOption(key);
	}

	private Pattern getFootnotePattern()
	{
		if (footnotePattern == null) {
			String pattern = "(\\\\f )(\\S )([\\s\\S]*?)(\\\\f\\*)"; // allow for embedded caller.
			footnotePattern = Pattern.compile(pattern, 0);
		}
		return footnotePattern;
	}

	/**
	 * Maps level-1 markers in this list to their bare names: "q1" becomes "q", while "q2" and any
	 * marker not listed are returned unchanged.
	 */
	private String normalizeStyle(String style)
	{
		if (style.endsWith("1")) {
			if (style.equals("s1")) {
				style = "s";
			} else if (style.equals("li1")) {
				style = "li";
			} else if (style.equals("q1")) {
				style = "q";
			} else if (style.equals("m1")) {
				style = "m";
			} else if (style.equals("ms1")) {
				style = "ms";
			} else if (style.equals("mt1")) {
				style = "mt";
			} else if (style.equals("is1")) {
				style = "is";
			} else if (style.equals("im1")) {
				style = "im";
			} else if (style.equals("io1")) {
				style = "io";
			}
		}
		return style;
	}

	private Pattern getCrossRefPattern()
	{
		if (crossRefPattern == null) {
			String pattern = "(\\\\x )(\\S )([\\s\\S]*?)(\\\\x\\*)";
			crossRefPattern = Pattern.compile(pattern, 0);
		}
		return crossRefPattern;
	}

	/**
	 * Splits the notes on newlines, with any carriage returns before them. Blank lines become
	 * half-height spacers, and every other line goes into a div with an empty class, without being
	 * escaped or formatted.
	 */
	public String buildAboutPage(String notes)
	{
		String[] lines = notes.split("[\r]*\n");
		output.setLength(0);
		appendLine("<html>");
		appendHead();
		appendLine("<body class=\"about\">");
		for (String line : lines) {
			if (Strings.isBlank(line))
				appendLine("<div style='line-height:50%'>&nbsp;</div>");
			else
				appendLine(wrapInDiv("", line));
		}
		appendLine("</body>");
		appendLine("</html>");

		return output.toString();
	}

	/**
	 * Figures are rendered first, then remaining paired markers are turned into spans, then
	 * spacing is fixed. The settings replacements run last and go through replaceAll, so their
	 * patterns are regular expressions and "$" in a replacement refers to a group.
	 */
	private String formatText(String text)
	{
		// first render the figures
		if (text.contains("\\fig"))
			text = renderFigures(text);

		// wrap any remaining markers in styled spans.
		if (text.contains("\\")) {
			// Only paired markers such as "\nd ...\nd*" are wrapped; any other marker text is left
			// as it is.
			text = fillCrossRefMarkers(text);
		}

		// turn tildes into non-breaking spaces
		if (text.contains("~")) {
			text = text.replaceAll("~", "&nbsp;");
		}
		// keep characters such as « on the same line as the text they precede.
		if (text.contains("\u00AB ")) {
			text = text.replaceAll("\u00AB ", "\u00AB&nbsp;");
		}
		// keep characters such as » on the same line as the text they follow.
		if (text.contains(" \u00BB")) {
			text = text.replaceAll(" \u00BB", "&nbsp;\u00BB");
		}
		if (text.contains(" ?")) {
			// keep question marks on the same line as the text they follow.
			text = text.replaceAll(" \\?", "&nbsp;?");
		}
		if (text.contains(" !")) {
			// keep exclamation marks on the same line as the text they follow.
			text = text.replaceAll(" !", "&nbsp;!");
		}

		// turn line break hints (//) into word break opportunities.
		if (text.contains("//")) {
			text = insertWordBreaks(text);
		}

		// apply settings.replacements...
		for (Replacement replacement : (List<Replacement>) settings.getReplacements()) {
			text = text.replaceAll(replacement.getPattern(), replacement.getReplacement());
		}

		return text;
	}

	private Pattern getWordPattern()
	{
		if (wordPattern == null) {
			// Matches "\w word|lemma\w*" with an optional lemma. For "\w Pharisees|Pharisee\w*",
			// group 2 is "Pharisees" and group 4 is "Pharisee".
			wordPattern = Pattern.compile("(\\\\w )([\\s\\S]*?)(\\|([\\s\\S]*?))?(\\\\w\\*)", 0);
		}
		return wordPattern;
	}

	private Pattern getFigurePattern()
	{
		// figure pattern: \fig with seven |-separated fields, ended by \fig*
		if (figurePattern == null) {
			figurePattern = Pattern.compile("\\\\fig (.*?)\\|(.*?)\\|(.*?)\\|(.*?)\\|(.*?)\\|(.*?)\\|(.*?)\\\\fig\\*", 0);
		}
		return figurePattern;
	}

	private void appendLine(String text)
	{
		output.append(text).append("\n");
	}

	private String insertWordBreaks(String text)
	{
		return text.replaceAll("//", "<wbr/>");
	}

	private Pattern getReferencePattern()
	{
		if (referencePattern == null) {
			// The two separators are read from the display options and placed into the expression
			// as given. The optional book part allows a "1 ", "2 " or "3 " prefix.
			String regex = "(?:((?:[123] )?[\\w.]+)\\s)?(\\d{1,3})(?:" + getSetting("ref-chapter-verse-separator") + "(\\d{1,3}))?(?:[-\u2013](\\d{1,3}))?(?:" + getSetting("ref-verse-list-separator") + "\\s?(\\d{1,3}))?(?:[-\u2013](\\d{1,3}))?";
			referencePattern = Pattern.compile(regex, 0);
		}
		return referencePattern;
	}

	/**
	 * Looks up the lemma, or the word when there is no lemma, in the glossary. A found entry
	 * becomes a "G-n" link in a glossary span; otherwise only the plain word is kept and the
	 * markers are dropped.
	 */
	private String linkGlossaryTerms(String sHtml)
	{
		if (sHtml.contains("\\w")) {
			Matcher wordMatcher = getWordPattern().matcher(sHtml);
			StringBuffer sb = new StringBuffer(sHtml.length());
			while (wordMatcher.find()) {
				String entry;
				if (wordMatcher.group(2) != null) {
					entry = wordMatcher.group(2);
				} else {
					entry = "";
				}
				String lemma = wordMatcher.group(4);
				String urlLabel = lemma != null && !lemma.equals("") ? lemma : entry;
				int index = project.getGlossary().indexOfBook(urlLabel);
				if (index >= 0) {
					entry = "<a href=\"G-" + Integer.toString(index) + "\">" + entry + "</a>";
					entry = wrapInSpan("glossary", entry);
				}
				wordMatcher.appendReplacement(sb, Matcher.quoteReplacement(entry));
			}
			wordMatcher.appendTail(sb);
			sHtml = sb.toString();
		}
		return sHtml;
	}

	private String renderFigures(String sHtml)
	{
		if (showIllustrations)
		{
			// Find all the \fig markers.
			Matcher figureMatcher = getFigurePattern().matcher(sHtml);
			StringBuffer sb = new StringBuffer(sHtml.length());
			while (figureMatcher.find())
			{
				String before = "";
				String fileName = figureMatcher.group(2);
				String caption = figureMatcher.group(6);
				String copyright = figureMatcher.group(7);
				String refs = "";
				String imagePath = findIllustrationFile(fileName);
				if (imagePath != null)
				{
					// there is an image file for this one.
					if (blockOpen)
					{
						before = before + "</div>";
						blockOpen = false;
					}
					refs = before + wrapInDiv("image", "<img src=\"" + imagePath + "\" />");
					String caption2 = caption != null ? caption.trim() : null;
					if (Strings.hasText(caption2)) {
						// add the caption just under the image.
						String copyright2 = copyright != null ? copyright.trim() : null;
						if (Strings.hasText(copyright2)) {
							caption2 += " (" + copyright2 + ")";
						}
						refs += wrapInDiv("caption", wrapInSpan("caption", caption2));
					}
				}
				figureMatcher.appendReplacement(sb, Matcher.quoteReplacement(refs));
			}
			figureMatcher.appendTail(sb);
			sHtml = sb.toString();
		}
		return removeFigures(sHtml);
	}

	private String removeFigures(String sHtml)
	{
		return sHtml.replaceAll("\\\\fig[\\s\\S]*?\\\\fig\\*", "");
	}

	private void appendHead()
	{
		appendLine("<head>");
		appendLine("<meta charset=\"utf-8\">");
		appendStyles();
		appendLine("</head>");
	}

	/**
	 * Runs the footnote part markers in the order fr, fk, ft, fq, fqa, so that each pass ends at
	 * the backslash of the next part. Glossary links and formatText follow.
	 */
	public String buildFootnotePage(String note, ChapterText notes)
	{
		this.output.setLength(0);
		this.appendLine("<html>");
		this.appendHead();
		this.appendLine("<body class='footnote'>");
		this.appendLine("<div>");
		note = wrapMarkedText(note, "fr");
		note = wrapMarkedText(note, "fk");
		note = wrapMarkedText(note, "ft");
		note = wrapMarkedText(note, "fq");
		note = wrapMarkedText(note, "fqa");
		note = this.linkGlossaryTerms(note);
		note = this.formatText(note);
		this.appendLine(note);
		this.appendLine("</div>");
		this.appendLine("</body>");
		this.appendLine("</html>");
		return this.output.toString();
	}

	/**
	 * Sets the book field first, because the glossary check and the second-language lookup read
	 * it.
	 */
	public String buildBookPage(ScriptureBook book)
	{
		this.book = book;
		output.setLength(0);
		this.appendLine("<html>");
		this.appendHead();
		appendLine(buildBookBody(book));
		this.appendLine("</html>");
		return this.output.toString();
	}

	/**
	 * The section body is built once and stored as the section's heading; later calls reuse it
	 * without rebuilding.
	 */
	public String buildSectionPage(ScriptureBook book, Chapter aSection)
	{
		this.book = book;
		output.setLength(0);
		this.appendLine("<html>");
		this.appendHead();
		// the body is built once and kept in the section.
		if (!aSection.hasHeading())
			aSection.setHeading(buildSectionBody(book, aSection));
		appendLine(aSection.getHeading());
		this.appendLine("</html>");
		return this.output.toString();
	}

	/**
	 * appendVerses gets no chapter, so scripture references in the glossary text are linked, and
	 * it writes straight into the page buffer.
	 */
	public String buildGlossaryPage(Book glossaryBook, ChapterText notes)
	{
		this.output.setLength(0);
		this.appendLine("<html>");
		this.appendHead();
		this.appendLine("<body class=\"glossary\">");
		this.appendVerses(glossaryBook.getLines(), null, this.output, notes);
		this.appendLine("</body>");
		this.appendLine("</html>");
		return this.output.toString();
	}

	/**
	 * The head is written with 90% of the base font size, and the size is then set back for later
	 * pages. Example: 20 gives 18, and 15 gives 13 because the cast truncates 13.5.
	 */
	public String buildReferencePage(VerseRef ref, ChapterText notes)
	{
		output.setLength(0);
		this.appendLine("<html>");
		// use slightly smaller font for popup, rather than max font of reader.
		int maxFontSize = settings.getBaseFontSize();
		settings.setFontSize((int)((double)maxFontSize * .9));

		this.appendHead();

		// restore the font size.
		settings.setFontSize(maxFontSize);

		this.appendLine(buildReferenceBody(ref, notes));
		this.appendLine("</html>");
		return this.output.toString();
	}

	public void setIllustrationFiles(List files)
	{
		this.illustrationFiles = files;
	}

	/**
	 * Reloads the display flags from the new project's settings. Patterns already compiled,
	 * including referencePattern, are kept.
	 */
	public void setProject(Project aProject)
	{
		this.project = aProject;
		this.settings = this.project.getSettings();
		loadDisplaySettings();
	}

	/**
	 * Replaces each paired marker with a span whose class is the marker name. Unpaired markers are
	 * left in place.
	 */
	public String fillCrossRefMarkers(String sText)
	{
		markerMatcher.reset(sText);
		StringBuffer sb = new StringBuffer(sText.length());
		while (markerMatcher.find())
		{
			String wrapped = wrapInSpan(markerMatcher.group(1), markerMatcher.group(2));
			markerMatcher.appendReplacement(sb, Matcher.quoteReplacement(wrapped));
		}
		markerMatcher.appendTail(sb);
		return sb.toString();
	}

	public String buildCrossRefPage(String note, ChapterText notes)
	{
		this.output.setLength(0);
		appendLine("<html>");
		this.appendHead();
		appendLine("<body class='crossref'>");
		appendLine("<div>");
		// After the parts are wrapped and formatted, scripture references in the note are turned
		// into "R-n" links.
		note = wrapMarkedText(note, "xo");
		note = wrapMarkedText(note, "xt");
		note = wrapMarkedText(note, "xk");
		note = wrapMarkedText(note, "xq");
		note = this.linkGlossaryTerms(note);
		note = this.formatText(note);
		note = this.renderScriptureRefs(note, notes);
		this.appendLine(note);
		appendLine("</div>");
		appendLine("</body>");
		appendLine("</html>");
		return output.toString();
	}

	/**
	 * Removes paired markers and keeps their content, so "\nd Lord\nd*" becomes "Lord".
	 */
	public String unwrapMarkers(String sText)
	{
		markerMatcher.reset(sText);
		StringBuffer sb = new StringBuffer(sText.length());
		while (markerMatcher.find())
		{
			markerMatcher.appendReplacement(sb, Matcher.quoteReplacement(markerMatcher.group(2)));
		}
		markerMatcher.appendTail(sb);
		return sb.toString();
	}

	public String formatBodyText(String text, ChapterText notes)
	{
		// Only '<' is escaped, so that a '<' in the text shows as a character instead of starting
		// markup.
		text = text.replaceAll("<", "&lt;");
		// Footnotes and cross references are handled before formatText. Otherwise its
		// paired-marker pass would match "\f ...\f*" as a marker named "f" and turn it into a
		// plain span.
		if (text.contains("\\f")) {
			text = renderFootnotes(text, notes);
		}
		if (text.contains("\\x")) {
			text = renderCrossReferences(text, notes);
		}
		if (text.contains("\\w")) {
			text = linkGlossaryTerms(text);
		}
		text = formatText(text);

		return text;
	}

	public String removeFootnotes(String sHtml)
	{
		if (sHtml.contains("\\f")) {
			Matcher footnoteMatcher = getFootnotePattern().matcher(sHtml);
			StringBuffer sb = new StringBuffer(sHtml.length());
			while (footnoteMatcher.find()) {
				footnoteMatcher.appendReplacement(sb, Matcher.quoteReplacement(""));
			}
			footnoteMatcher.appendTail(sb);
			sHtml = sb.toString();
		}
		return sHtml;
	}

	/**
	 * Keeps only the surface word: "\w Pharisees|Pharisee\w*" becomes "Pharisees".
	 */
	public String unwrapWordLinks(String text)
	{
		if (text.contains("\\w")) {
			Matcher matcher = getWordPattern().matcher(text);
			StringBuffer sb = new StringBuffer(text.length());
			while (matcher.find()) {
				String word;
				if (matcher.group(2) != null) {
					word = matcher.group(2);
				} else {
					word = "";
				}
				matcher.appendReplacement(sb, Matcher.quoteReplacement(word));
			}
			matcher.appendTail(sb);
			text = sb.toString();
		}
		return text;
	}

	public String removeCrossRefs(String sHtml)
	{
		if (sHtml.contains("\\x")) {
			Matcher crossRefMatcher = getCrossRefPattern().matcher(sHtml);
			StringBuffer sb = new StringBuffer(sHtml.length());
			while (crossRefMatcher.find()) {
				crossRefMatcher.appendReplacement(sb, Matcher.quoteReplacement(""));
			}
			crossRefMatcher.appendTail(sb);
			sHtml = sb.toString();
		}
		return sHtml;
	}

	/**
	 * Compares base names without regard to case and returns "illustrations/" plus the first
	 * matching entry. Returns null when no list is set or nothing matches.
	 */
	public String findIllustrationFile(String fileName)
	{
		String path = null;
		if (illustrationFiles != null) {
			String baseName = Strings.baseName(fileName);
			for (String illo : (List<String>) illustrationFiles) {
				String baseIllo = Strings.baseName(illo);
				if (baseIllo.equalsIgnoreCase(baseName)) {
					path = "illustrations/" + illo;
					break;
				}
			}
		}
		return path;
	}
}
