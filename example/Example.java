/*
 * Builds a one-book project in memory, fills chapter 3 of John with USFM marker lines, and prints
 * two HTML pages from it: the chapter page and then the pop-up for its cross reference. The order
 * of the two calls matters, because the chapter's notes are filled while its page is built.
 */
import org.renvaren.app.bible.model.BookCatalog;
import org.renvaren.app.bible.model.CatalogBook;
import org.renvaren.app.bible.model.Chapter;
import org.renvaren.app.html.HtmlRenderer;
import org.renvaren.app.lib.bible.model.Project;

/**
 * Renders one chapter of John and the pop-up of its cross reference.
 * Run after building: java -cp target/classes example/Example.java
 */
public class Example {

    public static void main(String[] args) {
        Project project = new Project();
        BookCatalog bible = new BookCatalog("World English Bible", "WEB");
        project.getCatalogs().add(bible);
        // The \w Son of Man\w* word in verse 14 refers to this entry, the glossary's first, index
        // 0.
        project.getGlossary().addBook("Son of Man");

        CatalogBook john = bible.addBook("JHN");
        john.setName("John");
        Chapter chapter = john.addChapter(3);
        chapter.addLine("c", "3", "");
        chapter.addLine("s", "", "God's love for the world");
        chapter.addLine("r", "", "(John 1:14)");
        chapter.addLine("p", "", "");
        chapter.addLine("v", "14", "As Moses lifted up the serpent, so must the \\w Son of Man\\w* be lifted up.");
        chapter.addLine("v", "16", "For God so loved the world,\\f + \\fr 3:16 \\ft Or, one and only.\\f* that he gave his only Son.");
        chapter.addLine("v", "17", "For God didn't send his Son to judge the world.\\x + \\xo 3:17 \\xt John 5:24; 12:47\\x*");

        HtmlRenderer renderer = new HtmlRenderer(project);
        System.out.println(renderer.buildSectionPage(john, chapter));
        // Index 0 is the cross reference of verse 17, the only one in the chapter; before the
        // chapter page is built, this alt text would still be empty.
        System.out.println(renderer.buildCrossRefPage(chapter.getNotes().getAltText(0), chapter.getNotes()));
    }
}
