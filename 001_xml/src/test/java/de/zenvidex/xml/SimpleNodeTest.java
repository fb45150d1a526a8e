/*
 * Checks that SimpleNode, built over a parsed DOM document, shows only element children and
 * supports navigation, editing and indented printing. The fixture is parsed again before each
 * test, so edits made in one test never reach another.
 */
package de.zenvidex.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;

public class SimpleNodeTest {

  private SimpleNode root;

  @Before
  public void parse() throws Exception {
    // The comment and the whitespace text between elements are there so that a size of 3, with b
    // at index 1, proves non-element nodes are skipped.
    String xml = "<r>\n <a>1</a>\n <!-- c -->\n <b x=\"y\"/>\n <a>2</a>\n</r>";
    root = new SimpleNode(DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
  }

  @Test
  public void navigatesElementsOnly() {
    assertEquals("r", root.getName());
    assertEquals(3, root.size());
    assertEquals("b", root.get(1).getName());
    assertEquals("1", root.get("a").getValue());
    // get(child, name) searches only the siblings after the given child. Starting past the first a
    // it finds the second one, with value 2; starting past the last child (index 2) it finds
    // nothing.
    assertEquals("2", root.get(root.get("a"), "a").getValue());
    assertNull(root.get(root.get(2), "a"));
    assertNull(root.get("missing"));
    assertEquals(2, root.getAll("a").length);
    assertEquals("r", root.get(1).getParent().getName());
    assertEquals("r", root.getParent().getName());
    assertNull(root.getValue());
  }

  @Test
  public void editsChildrenAttributesAndValues() {
    root.add(0, "first");
    // Index 9 is past the end of the four children, so the node goes last and lands at index 4.
    root.add(9, "last");
    assertEquals("first", root.get(0).getName());
    assertEquals("last", root.get(4).getName());
    assertEquals("first", root.remove(0).getName());
    // After first is removed the children are a, b, a, last; passing the existing child at index 3
    // puts last at index 1.
    root.add(1, root.get(3));
    assertEquals("last", root.get(1).getName());

    SimpleNode b = root.get("b");
    b.setAttribute("z", "w");
    assertTrue(b.hasAttribute("z"));
    assertEquals("y", b.removeAttribute("x"));
    assertFalse(b.hasAttribute("x"));

    root.get("a").setValue("one");
    assertEquals("one", root.get(0).getValue());
    // add(name) returns the new child, so its value can be set in the same expression.
    root.add("empty").setValue("filled");
    assertEquals("filled", root.get("empty").getValue());
  }

  @Test
  public void toStringIndentsNestedElements() {
    root.get("b").add("c");
    // Each level is indented by two spaces, an empty element prints as <c />, the output ends with
    // a newline, and the comment is not printed.
    assertEquals("<r>\n  <a>1</a>\n  <b x=\"y\">\n    <c />\n  </b>\n  <a>2</a>\n</r>\n", root.toString());
  }
}
