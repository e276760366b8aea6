package com.pritelor.actions.integration.view

import android.content.res.Resources
import android.util.AttributeSet
import android.util.Xml
import org.xmlpull.v1.XmlPullParser

internal object LayoutAttributeParser {

  /**
   * Returns the root element's attributes from layout resource id. If the document has no element,
   * the loop stops at END_DOCUMENT and the set is taken there.
   */
  fun inflateAttributeSet(resources: Resources, id: Int): AttributeSet {
    val parser = resources.getLayout(id)
    var type: Int
    // Advance to the root element so the returned set holds its attributes
    while (parser.next().also { type = it } != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {}
    return Xml.asAttributeSet(parser)
  }
}
