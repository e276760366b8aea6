package com.selbero.azimov.view;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Handles the tags Html.fromHtml leaves out (ViewUtil.setHtmlTextWithLinks): a table row or an hr
 * ends a line, a table cell is followed by a space.
 */
public class HtmlTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening) {
            return;
        }
        if (tag.equalsIgnoreCase("tr") || tag.equalsIgnoreCase("hr")) {
            output.append('\n');
        } else if (tag.equalsIgnoreCase("td") || tag.equalsIgnoreCase("th")) {
            output.append(' ');
        }
    }
}
