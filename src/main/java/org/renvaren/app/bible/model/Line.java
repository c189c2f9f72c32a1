/*
 * A single tagged line holding a tag, a value and text; after construction, only the text can
 * change.
 */
package org.renvaren.app.bible.model;

import org.renvaren.app.lib.common.util.StringUtil;

public class Line {
    
    private String tag;
    private String value;
    private String text;
    
    public Line(String tagStr, String valueStr, String textStr) {
        tag = tagStr;
        value = valueStr;
        text = textStr;
    }
    
    public Line(Line line) {
        tag = line.getTag();
        value = line.getValue();
        text = line.getText();
    }
    
    public String getTag() {
        return tag;
    }
    
    /**
     * Joins with one space, so text a plus b gives "a b". Empty current text is replaced instead,
     * which avoids a leading space.
     */
    public void appendText(String textStr) {
        if (StringUtil.isNotEmpty(text)) {
            text += " " + textStr;
        } else {
            text = textStr;
        }
    }
    
    public String getValue() {
        return value;
    }
    
    public String getText() {
        return text;
    }
    
    public boolean hasText() {
        return StringUtil.isNotEmpty(text);
    }
}
