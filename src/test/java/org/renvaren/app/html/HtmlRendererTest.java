/*
 * End-to-end tests of HtmlRenderer. Each test builds chapters or note text on a fresh project
 * whose first catalog holds John, renders a page, and checks HTML fragments with contains, so the
 * markup around those fragments is not pinned. The tests also check what rendering leaves behind:
 * notes and references collected into a ChapterText, glossary entries collected into the project,
 * and settings left unchanged. Options are set on the live DisplayOptions before a renderer is
 * made.
 */
package org.renvaren.app.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.renvaren.app.bible.model.BookCatalog;
import org.renvaren.app.bible.model.BreakLevel;
import org.renvaren.app.bible.model.CatalogBook;
import org.renvaren.app.bible.model.Chapter;
import org.renvaren.app.bible.model.ChapterIntro;
import org.renvaren.app.bible.model.ChapterText;
import org.renvaren.app.bible.model.TimedSegment;
import org.renvaren.app.bible.model.VerseRef;
import org.renvaren.app.lib.bible.config.Settings;
import org.renvaren.app.lib.common.style.FontFace;
import org.renvaren.app.lib.common.style.Replacement;
import org.renvaren.app.lib.common.style.Style;
import org.renvaren.app.lib.bible.model.Project;

public class HtmlRendererTest {

    private Project project;
    private BookCatalog bible;
    private CatalogBook john;

    /**
     * Runs before each test, so every test starts from the bundled defaults and one catalog;
     * because that catalog comes first, John's name and code resolve references such as "John
     * 3:16".
     */
    @Before
    public void setUp() {
        project = new Project();
        bible = new BookCatalog("Test Bible", "TB");
        project.getCatalogs().add(bible);
        john = bible.addBook("JHN");
        john.setName("John");
    }

    /**
     * Writes straight into the live options, so every renderer built afterwards on this project
     * sees the value.
     */
    private void option(String key, String value) {
        project.getSettings().getDisplayOptions().setProperty(key, value);
    }

    /**
     * Reads the arguments as triples of tag, value and text; a count that is not a multiple of
     * three fails with ArrayIndexOutOfBoundsException. The new chapter is added to John.
     */
    private Chapter chapter(int number, String... tagValueText) {
        Chapter chapter = john.addChapter(number);
        for (int i = 0; i < tagValueText.length; i += 3) {
            chapter.addLine(tagValueText[i], tagValueText[i + 1], tagValueText[i + 2]);
        }
        return chapter;
    }

    @Test
    public void chapterPage() {
        // Heading lines belong to the book; they appear on chapter 1's page here but not on
        // chapter 2's page below.
        john.getHeadingLines().add(new org.renvaren.app.bible.model.Line("mt1", "", "The Gospel of John"));
        // The first glossary entry has index 0, which the G-0 link for Word refers to.
        project.getGlossary().addBook("Word");
        Chapter c1 = chapter(1, "c", "1", "", "s", "", "The Word", "p", "", "",
            "v", "1", "In the beginning was the \\w Word\\w*.\\f + \\ft Or: reason\\f*",
            "v", "2", "He was with God.\\x + \\xo 1:2 \\xt Gen 1:1\\x*",
            "s", "", "Witness", "q", "", "", "v", "3", "All things were made.");
        String page = new HtmlRenderer(project).buildSectionPage(john, c1);
        assertTrue(page.contains("<div class=\"mt\"><span class=\"mt\">The Gospel of John</span></div>"));
        assertTrue(page.contains("<span class=\"c\">1</span>"));
        // Each s heading opens a numbered section div: s1 first, then s2.
        assertTrue(page.contains("<div id=\"s1\" style=\"display:inline\"><span class=\"s\">The Word</span>"));
        assertTrue(page.contains("<div id=\"s2\""));
        assertTrue(page.contains("<a id=\"v1\"></a><div class=\"p\"><div id=\"1\" style=\"display:inline\"><sup><span class=\"v\">1</span>"));
        assertTrue(page.contains("<span class=\"glossary\"><a href=\"G-0\">Word</a></span>"));
        // With the bundled options, the first footnote and the first cross reference both show a,
        // because the two kinds are numbered separately, as F-0 and X-0.
        assertTrue(page.contains("<a href=\"F-0\"><sup>a</sup></a>"));
        assertTrue(page.contains("<a href=\"X-0\"><sup>a</sup></a>"));
        assertTrue(page.contains("<div class=\"q\" style=\"padding-left: 2em; text-indent: -2em; \">"));
        // Rendering stores the note bodies: the footnote keeps its text after the caller, and the
        // cross reference is stored as alt text.
        assertEquals("\\ft Or: reason", c1.getNotes().getText(0));
        assertEquals("\\xo 1:2 \\xt Gen 1:1", c1.getNotes().getAltText(0));

        // the body is built once and kept in the chapter
        c1.addLine("v", "4", "In him was life.");
        assertEquals(page, new HtmlRenderer(project).buildSectionPage(john, c1));
        Chapter c2 = chapter(2, "c", "2", "", "p", "", "", "v", "1", "On the third day");
        assertFalse(new HtmlRenderer(project).buildSectionPage(john, c2).contains("Gospel"));
    }

    @Test
    public void chapterNumbersAndVerses() {
        // Ten characters replace the ASCII digits in order, so chapter 12 shows the second and
        // third of them.
        option("digits", "\u0660\u0661\u0662\u0663\u0664\u0665\u0666\u0667\u0668\u0669");
        option("hide-empty-verses", "true");
        Chapter c12 = chapter(12, "c", "12", "", "p", "", "", "v", "1", "\\vp 1a\\vp* First.",
            "v", "2", "", "s", "", "Heading", "v", "3", "", "p", "", "Third.", "v", "4", "\\vp 4b\\vp*");
        String page = new HtmlRenderer(project).buildSectionPage(john, c12);
        assertTrue(page.contains("<span class=\"c\">\u0661\u0662</span>"));
        // The \vp number 1a is shown in place of the verse number, with its digit localized and
        // its letter kept, followed by a half-size non-breaking space.
        assertTrue(page.contains("<span class=\"v\">\u0661a</span></sup><span style=\"font-size:50%\">&nbsp;</span>First."));
        // Verse 2 has no text and is followed only by a heading, and it is hidden; verse 3 is also
        // empty but is kept, and the p line after it holds Third.
        assertFalse(page.contains("id=\"v2\""));
        assertTrue(page.contains("id=\"v3\""));
        assertTrue(page.contains("<span class=\"v\">\u0664b</span>"));
    }

    @Test
    public void poetryAfterBlankLineTakesPaddingTop() {
        Chapter c1 = chapter(1, "b", "", "", "q", "", "", "v", "1", "Sing.");
        String page = new HtmlRenderer(project).buildSectionPage(john, c1);
        // After a b line, the poetry div gains padding-top 0.5em between the padding-left and the
        // text-indent of a plain q.
        assertTrue(page.contains("<div class=\"q\" style=\"padding-left: 2em; padding-top: 0.5em; text-indent: -2em; \">"));
    }

    @Test
    public void timedPhrases() {
        StringBuilder text = new StringBuilder();
        // Twenty-eight sentences plus End in a single verse, enough for the phrase ids to run past
        // z.
        for (int i = 0; i < 28; i++) {
            text.append("Phrase ").append(i).append(". ");
        }
        Chapter c3 = chapter(3, "p", "", "", "v", "3", text + "End");
        ChapterIntro intro = new ChapterIntro();
        TimedSegment segment = new TimedSegment("1.0", "2.0", "3");
        // A phrase-level segment labelled 3 splits verse 3 into one div per sentence.
        segment.setLevel(BreakLevel.PHRASE_LEVEL);
        intro.add(segment);
        c3.setIntro(intro);
        String page = new HtmlRenderer(project).buildSectionPage(john, c3);
        assertTrue(page.contains("<div id=\"3a\" style=\"display:inline\"><sup>"));
        assertTrue(page.contains("Phrase 0.</div> <div id=\"3b\" style=\"display:inline\">Phrase 1."));
        assertTrue(page.contains("<div id=\"3z\""));
        // Ids run from a to z for phrases 0 to 25 and then take two letters, so phrase 26 is 3aa
        // and phrase 27 is 3ab.
        assertTrue(page.contains("Phrase 26.</div> <div id=\"3ab\" style=\"display:inline\">Phrase 27."));
    }

    @Test
    public void twoLanguages() {
        Chapter c1 = chapter(1, "p", "", "", "v", "1", "In the beginning", "v", "2", "He was");
        // A second catalog turns on two-language output, which pairs each verse of the first
        // catalog with the same verse of the second.
        BookCatalog second = new BookCatalog("Seconde", "SEC");
        project.getCatalogs().add(second);
        Chapter c1b = second.addBook("JHN").addChapter(1);
        // Both second-language lines before verse 2, the v 1 text and the p line, land in block1
        // as separate lang2 divs.
        c1b.addLine("v", "1", "Au commencement");
        c1b.addLine("p", "", "etait la Parole");
        c1b.addLine("v", "2", "Elle etait");
        String page = new HtmlRenderer(project).buildSectionPage(john, c1);
        assertTrue(page.contains("<div class=\"block1\" id=\"1\" ><div class=\"lang1\"><a id=\"v1\"></a><div class=\"p\">"));
        assertTrue(page.contains("In the beginning</div></div><div class=\"lang2\"><span class=\"lang2\">Au commencement</span>"
            + "</div><div class=\"lang2\"><span class=\"lang2\">etait la Parole</span></div></div>"));
        assertTrue(page.contains("<div class=\"block2\" id=\"2\" ><div class=\"lang1\"><a id=\"v2\"></a>"));
        assertTrue(page.contains("<span class=\"lang2\">Elle etait</span>"));
    }

    @Test
    public void bookPage() {
        john.getHeadingLines().add(new org.renvaren.app.bible.model.Line("mt", "", "John"));
        // The book's section is chapter 0, which buildBookPage shows after the heading lines.
        john.getSection().addLine("is", "", "Introduction");
        john.getSection().addLine("ip", "", "Read John 3:16 first.");
        String page = new HtmlRenderer(project).buildBookPage(john);
        assertTrue(page.contains("<div class=\"is\"><span class=\"is\">Introduction</span></div>"));
        // John 3:16 in the introduction text becomes reference link R-0, and John is a book name
        // in the first catalog.
        assertTrue(page.contains("<div class='ip' >Read <span class=\"reflink\"><a href=\"R-0\">John 3:16</a></span> first.</div>"));
        VerseRef ref = john.getSection().getNotes().getReference(0);
        assertEquals("JHN 3:16", ref.getBook() + " " + ref.getChapter() + ":" + ref.formatVerses());
    }

    @Test
    public void glossary() {
        // The GLO code makes this book the glossary, so rendering it fills the project's glossary
        // list.
        CatalogBook glossary = bible.addBook("GLO");
        Chapter entries = glossary.addChapter(1);
        entries.addLine("p", "", "\\k Grace\\k* favour, as in John 1:14.");
        entries.addLine("p", "", "Undeserved.");
        entries.addLine("p", "", "\\k Word\\k* what is spoken.");
        HtmlRenderer renderer = new HtmlRenderer(project);
        // This render fills project.getGlossary(): each \k line starts an entry, and a following
        // line without \k stays with the entry before it, so Grace has two lines.
        renderer.buildSectionPage(glossary, entries);
        assertEquals(1, project.getGlossary().indexOfBook("word"));
        assertEquals(2, project.getGlossary().getBook(0).getLines().size());
        String page = renderer.buildGlossaryPage(project.getGlossary().getBook(0), new ChapterText());
        assertTrue(page.contains("<body class=\"glossary\">"));
        assertTrue(page.contains("<span class=\"k\">Grace</span> favour, as in <span class=\"reflink\"><a href=\"R-0\">John 1:14</a>"));
        assertTrue(page.contains("Undeserved."));
        // The page for entry 0 holds Grace's lines but not Word's.
        assertFalse(page.contains("spoken"));
    }

    @Test
    public void footnotePage() {
        project.getGlossary().addBook("Word");
        // Each footnote marker opens a span of its own class that holds the text up to the next
        // marker, trailing space included; \w links to the glossary just as it does in body text.
        String page = new HtmlRenderer(project).buildFootnotePage(
            "\\fr 1.1 \\fk Word: \\ft Greek \\fq logos \\fqa or reason, see \\w Word\\w*", new ChapterText());
        assertTrue(page.contains("<span class=\"fr\">1.1 </span><span class=\"fk\">Word: </span><span class=\"ft\">Greek </span>"
            + "<span class=\"fq\">logos </span><span class=\"fqa\">or reason, see </span><span class=\"glossary\"><a href=\"G-0\">Word</a></span>"));
    }

    @Test
    public void crossRefPage() {
        // Jude must have a name here so that the text Jude 5-7 resolves to JUD.
        bible.addBook("JUD").setName("Jude");
        ChapterText notes = new ChapterText();
        String page = new HtmlRenderer(project).buildCrossRefPage(
            "\\xo 1:1 \\xt John 3:16, 18; 5:4; Jude 5-7; chapter 9", notes);
        // A bare 18 takes its book and chapter from John 3:16 and is shown as John 3:18; 5:4 takes
        // only the book; chapter 9 stays plain text.
        assertTrue(page.contains("<span class=\"xo\">1:1 </span><span class=\"xt\"><span class=\"reflink\"><a href=\"R-0\">John 3:16</a></span>, "
            + "<span class=\"reflink\"><a href=\"R-1\">John 3:18</a></span>; <span class=\"reflink\"><a href=\"R-2\">5:4</a></span>; "
            + "<span class=\"reflink\"><a href=\"R-3\">Jude 5-7</a></span>; chapter 9</span>"));
        // References are stored in link order with book codes, and Jude 5-7 is stored as chapter
        // 1, verses 5-7.
        String[] expected = {"JHN 3:16", "JHN 3:18", "JHN 5:4", "JUD 1:5-7"};
        assertEquals(expected.length, notes.getReferences().size());
        for (int i = 0; i < expected.length; i++) {
            VerseRef ref = notes.getReference(i);
            assertEquals(expected[i], ref.getBook() + " " + ref.getChapter() + ":" + ref.formatVerses());
        }
    }

    @Test
    public void referencePage() {
        // Verse 6a is written with a letter, and the range 5-7 still includes it.
        chapter(3, "c", "3", "", "s", "", "Nicodemus", "p", "", "", "v", "4", "Four.", "q", "", "", "v", "5", "Five.",
            "v", "6a", "Six.", "v", "7", "Seven.", "s", "", "Love", "v", "8", "Eight.");
        HtmlRenderer renderer = new HtmlRenderer(project);
        String page = renderer.buildReferencePage(new VerseRef("JHN", 3, "5-7"), new ChapterText());
        assertTrue(page.contains("font-size: 16px;"));
        assertTrue(page.contains("<body class=\"scrpopup\"><div class=\"ref\"><span class=\"ref\">John 3:5-7</span></div>"));
        // Only verses 5 to 7 are copied: Four and Eight lie outside the range, and the Love
        // heading before verse 8 is left out too.
        assertTrue(page.contains("Five.") && page.contains("Six.") && page.contains("Seven.") && !page.contains("Four.") && !page.contains("Eight."));
        assertFalse(page.contains("Love"));
        // The range begins inside the q paragraph, so the excerpt puts the v5 anchor first and
        // then reopens the q div with its styling.
        assertTrue(page.contains("</div><a id=\"v5\"></a><div class=\"q\" style=\"padding-left: 2em; text-indent: -2em; \">"));
        // The pop-up carries 16px, yet the stored font size is still the bundled 18, so building
        // the page left the setting alone.
        assertEquals(18, project.getSettings().getBaseFontSize());

        page = renderer.buildReferencePage(new VerseRef("JHN", 3, "4"), new ChapterText());
        assertTrue(page.contains("<a id=\"v4\"></a><div class=\"p\">") && !page.contains("Five."));
        // An empty verse string means the whole chapter, headings included, and the title then has
        // no verse part.
        page = renderer.buildReferencePage(new VerseRef("JHN", 3, ""), new ChapterText());
        assertTrue(page.contains("John 3</span>") && page.contains("Nicodemus") && page.contains("Eight."));
    }

    @Test
    public void aboutPage() {
        // CR LF pairs split the lines; each text line becomes a div, and the empty line between
        // them becomes a half-height spacer.
        String page = new HtmlRenderer(project).buildAboutPage("Test Bible\r\n\r\nPublic domain");
        assertTrue(page.contains("<body class=\"about\">\n<div class=\"\">Test Bible</div>\n"
            + "<div style='line-height:50%'>&nbsp;</div>\n<div class=\"\">Public domain</div>\n</body>"));
    }

    @Test
    public void pageHead() {
        Settings settings = project.getSettings();
        // The face is flagged rtl, and the first page's body rule already shows direction: rtl
        // before the rtl option is set.
        settings.getFontFaces().add(new FontFace("Charis SIL", "fonts/charis.ttf", "font-weight: normal;", true));
        // The page's style section must leave out this at-rule.
        settings.getStyleSheet().add(new Style("@page"));
        settings.getReplacements().add(new Replacement("Lord", "L<small>ORD</small>"));
        // Set before the renderer is made, the size appears as 20px in the body rule.
        option("font-size", "20");
        String page = new HtmlRenderer(project).buildFootnotePage("The Lord", new ChapterText());
        assertTrue(page.contains("@font-face {\n   font-family:Charis SIL;\n   src: url('fonts/charis.ttf');\n   font-weight: normal;\n}"));
        assertTrue(page.contains("body { font-family: Charis SIL, serif; font-size: 20px; line-height: 1.5; direction: rtl; }"));
        assertTrue(page.contains("div.q { padding-left: 2em; }"));
        assertFalse(page.contains("@page"));
        // The replacement is applied to the page text and inserts its markup as given.
        assertTrue(page.contains("The L<small>ORD</small>"));

        option("skip-font-faces", "true");
        option("rtl", "true");
        page = new HtmlRenderer(project).buildAboutPage("");
        assertFalse(page.contains("@font-face"));
        // With rtl on, the default rule's padding-left becomes padding-right, and skip-font-faces
        // drops the @font-face rule.
        assertTrue(page.contains("div.q { padding-right: 2em; }"));
    }

    @Test
    public void callerStyles() {
        option("caller-style", "ABC");
        HtmlRenderer renderer = new HtmlRenderer(project);
        String text = "One\\f * \\ft a\\f* two\\f * \\ft b\\f* three\\x * \\xt c\\x*";
        // With ABC, footnotes and cross references are lettered by their own index, so the third
        // note, a cross reference, is a again, as X-0.
        assertEquals("One<span class=\"footnote\"><a href=\"F-0\"><sup>a</sup></a></span> two<span class=\"footnote\"><a href=\"F-1\"><sup>b</sup></a></span>"
            + " three<span class=\"footnote\"><a href=\"X-0\"><sup>a</sup></a></span>", renderer.formatBodyText(text, new ChapterText()));
        option("caller-style", "CUSTOM_SYMBOL");
        renderer = new HtmlRenderer(project);
        // With CUSTOM_SYMBOL, every footnote shows * and every cross reference shows the other
        // symbol expected here.
        assertEquals("One<span class=\"footnote\"><a href=\"F-0\"><sup>*</sup></a></span> two<span class=\"footnote\"><a href=\"F-1\"><sup>*</sup></a></span>"
            + " three<span class=\"footnote\"><a href=\"X-0\"><sup>\u2020</sup></a></span>", renderer.formatBodyText(text, new ChapterText()));
    }

    @Test
    public void figures() {
        option("show-illustrations", "true");
        HtmlRenderer renderer = new HtmlRenderer(project);
        renderer.setIllustrationFiles(Arrays.asList("Other.png", "Fig1.jpg"));
        // Matching uses the base name without folders or extension and ignores case, so
        // art/fig1.tif finds Fig1.jpg, and a name with no match gives null.
        assertEquals("illustrations/Fig1.jpg", renderer.findIllustrationFile("art/fig1.tif"));
        assertNull(renderer.findIllustrationFile("fig2.tif"));
        // The \fig fields are separated by |; the sixth field is the caption and the seventh is
        // the credit, which is shown in parentheses.
        Chapter c1 = chapter(1, "p", "", "", "v", "1", "Text \\fig Boat|a/fig1.tif|col|||A boat|Artist\\fig* more \\fig X|fig2.tif|col|||Lost|\\fig*");
        String page = renderer.buildSectionPage(john, c1);
        assertTrue(page.contains("Text </div><div class=\"image\"><img src=\"illustrations/Fig1.jpg\" /></div>"
            + "<div class=\"caption\"><span class=\"caption\">A boat (Artist)</span></div> more "));
        // A figure whose file cannot be found is dropped together with its caption.
        assertFalse(page.contains("Lost"));
    }

    @Test
    public void textHelpers() {
        HtmlRenderer renderer = new HtmlRenderer(project);
        String text = "A\\f + \\ft note\\f* b\\x - \\xt ref\\x* \\w word|lemma\\w* \\nd Lord\\nd*";
        // removeFootnotes drops the whole \f to \f* span and leaves cross references alone;
        // removeCrossRefs does the reverse, and the text around each removed span stays as it was.
        assertEquals("A b\\x - \\xt ref\\x* \\w word|lemma\\w* \\nd Lord\\nd*", renderer.removeFootnotes(text));
        assertEquals("A\\f + \\ft note\\f* b \\w word|lemma\\w* \\nd Lord\\nd*", renderer.removeCrossRefs(text));
        // unwrapWordLinks keeps the word before | and drops the attribute and the markers.
        assertEquals("A\\f + \\ft note\\f* b\\x - \\xt ref\\x* word \\nd Lord\\nd*", renderer.unwrapWordLinks(text));
        assertEquals("x Lord y", renderer.unwrapMarkers("x \\nd Lord\\nd* y"));
        assertEquals("x <span class=\"nd\">Lord</span> y", renderer.fillCrossRefMarkers("x \\nd Lord\\nd* y"));
        // formatBodyText escapes <, turns ~ into a non-breaking space and // into <wbr/>, and puts
        // a non-breaking space before !; it takes null notes here because the text has no notes to
        // store.
        assertEquals("1 &lt; 2&nbsp; <span class=\"nd\">Lord</span>&nbsp;! <wbr/>", renderer.formatBodyText("1 < 2~ \\nd Lord\\nd* ! //", null));
    }
}
