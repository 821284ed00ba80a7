package xml

import org.w3c.dom.Element

/**
 * DOM helpers for the VAST parser. Only direct children are looked at, never deeper descendants.
 */
object DomUtils {
    /** The child elements of [parent] named [tag], in document order. */
    fun children(parent: Element, tag: String): List<Element> {
        val nodes = parent.childNodes
        return (0 until nodes.length).mapNotNull { nodes.item(it) as? Element }.filter { it.tagName == tag }
    }

    /** The first child element of [parent] named [tag], or null. */
    fun child(parent: Element, tag: String): Element? = children(parent, tag).firstOrNull()

    /** The Creative elements of an InLine or Wrapper, from every Creatives list it holds. */
    fun creatives(ad: Element): List<Element> = children(ad, "Creatives").flatMap { children(it, "Creative") }
}
