/*
 * Wraps a DOM node so that callers can move around and edit an XML tree through element children
 * only. They can reach those children by index or by name, read and set text and attributes,
 * insert and remove children, and print the subtree as indented text. Every navigation call builds
 * the list of element children again from the DOM through getAll, so indexes skip text and comment
 * nodes. Each call also returns new wrapper objects, so two wrappers for one element are equal
 * only through getNode identity.
 */
package de.zenvidex.xml;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class SimpleNode {
  private Node node;

  /**
   * A Document is replaced by its root element, so wrapping a parsed document gives the top
   * element directly.
   */
  public SimpleNode(Node node) {
    if (node.getNodeType() == Node.DOCUMENT_NODE) {
      this.node = ((Document) node).getDocumentElement();
    } else {
      this.node = node;
    }
  }

  public Node getNode() {
    return node;
  }

  public String getName() {
    return node.getNodeName();
  }

  /**
   * Only leaf elements have a value: any element child gives null, otherwise the first child's
   * node value is returned, so <a>x</a> gives "x" and <a/> gives null.
   */
  public String getValue() {
    if (node.getNodeType() == Node.ELEMENT_NODE) {
      if (this.size() > 0) return null;
      Node text = node.getFirstChild();
      if (text != null) return text.getNodeValue();
    }
    return null;
  }

  /**
   * The names are copied into a new Vector, so later attribute changes do not affect the iterator;
   * a node without an attribute map yields an empty iterator.
   */
  public Iterator getAttributeNames() {
    NamedNodeMap attributeNodes = node.getAttributes();
    Vector names = new Vector();
    for (int i = 0; attributeNodes != null && i < attributeNodes.getLength(); i++) {
      names.add(attributeNodes.item(i).getNodeName());
    }
    return names.iterator();
  }

  public String getAttribute(String name) {
    if (node.getNodeType() != Node.ELEMENT_NODE) return null;
    return ((Element) node).getAttribute(name);
  }

  /**
   * The index counts element children only, so in <p>text<a/><b/></p> index 1 is b; an index out
   * of range throws ArrayIndexOutOfBoundsException from the array.
   */
  public SimpleNode get(int index) {
    return getAll()[index];
  }

  public SimpleNode get(String name) {
    return get(null, name);
  }

  /**
   * Returns the first child with this name that comes after the given child, or the first one at
   * all when child is null. Children a1, b, a2 with get(a1, "a") set the flag at a1 and return a2.
   * DOM nodes are compared by identity because wrappers differ on every call, and a child that is
   * not found gives null.
   */
  public SimpleNode get(SimpleNode child, String name) {
    SimpleNode[] all = getAll();
    boolean firstNamedChildFound = child == null;
    for (int i = 0; i < all.length; i++) {
      if (all[i].getName().equals(name)) {
        if (firstNamedChildFound) {
          return all[i];
        } else if (child != null && child.getNode() == all[i].getNode()) {
          firstNamedChildFound = true;
        }
      }
    }
    return null;
  }

  public SimpleNode[] getAll() {
    return getAll(null);
  }

  /**
   * A null name matches every element child; non-element children are never included.
   */
  public SimpleNode[] getAll(String name) {
    Vector children = new Vector();
    NodeList childNodes = node.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++) {
      Node currentNode = childNodes.item(i);
      if (currentNode.getNodeType() == Node.ELEMENT_NODE &&
          (name == null || (name != null && currentNode.getNodeName().equals(name)))) {
        children.add(new SimpleNode(currentNode));
      }
    }
    SimpleNode[] result = new SimpleNode[children.size()];
    children.copyInto(result);
    return result;
  }

  /**
   * The root element's parent is the Document, which the constructor unwraps back to the root
   * element itself.
   */
  public SimpleNode getParent() {
    return new SimpleNode(node.getParentNode());
  }

  /**
   * Only a first child that is a text node is overwritten, and an element without children gets
   * one. An element whose first child is something else is left unchanged.
   */
  public void setValue(String value) {
    if (node.getNodeType() != Node.ELEMENT_NODE) return;
    Node text = node.getFirstChild();
    if (text == null) {
      node.appendChild(node.getOwnerDocument().createTextNode(value));
    } else if (text.getNodeType() == Node.TEXT_NODE) {
      ((Text) text).setData(value);
    }
  }

  public void setAttribute(String name, String value) {
    if (node.getNodeType() != Node.ELEMENT_NODE) return;
    ((Element) node).setAttribute(name, value);
  }

  public boolean hasAttribute(String name) {
    if (node.getNodeType() != Node.ELEMENT_NODE) return false;
    return ((Element) node).hasAttribute(name);
  }

  /**
   * Returns the former value, which is the empty string when the attribute was absent, as DOM
   * getAttribute gives for missing names.
   */
  public String removeAttribute(String name) {
    if (node.getNodeType() != Node.ELEMENT_NODE) return null;
    String result = ((Element) node).getAttribute(name);
    ((Element) node).removeAttribute(name);
    return result;
  }

  public int size() {
    return getAll().length;
  }

  /**
   * DOM appendChild moves a node that is already in a tree; the child must come from the same
   * document.
   */
  public void add(SimpleNode child) {
    node.appendChild(child.getNode());
  }

  public SimpleNode add(String name) {
    SimpleNode newNode = new SimpleNode(node.getOwnerDocument().createElement(name));
    add(newNode);
    return newNode;
  }

  /**
   * An index at or past the number of element children appends. A smaller index inserts before the
   * element now at that index, so the new child takes that index; with children a, b, index 1
   * gives a, new, b.
   */
  public void add(int index, SimpleNode child) {
    SimpleNode[] all = getAll();
    if (index >= all.length) {
      add(child);
    } else {
      node.insertBefore(child.getNode(), all[index].getNode());
    }
  }

  public SimpleNode add(int index, String name) {
    SimpleNode newNode = new SimpleNode(node.getOwnerDocument().createElement(name));
    add(index, newNode);
    return newNode;
  }

  /**
   * The removed node stays usable and can be added elsewhere in the same document.
   */
  public SimpleNode remove(int index) {
    SimpleNode old = get(index);
    node.removeChild(old.getNode());
    return old;
  }

  public String toString() {
    StringBuffer result = new StringBuffer();
    toString(result,"");
    return result.toString();
  }

  /**
   * Each level adds two spaces of indent. An element with element children prints only those
   * children and drops its own text; a leaf prints <a x="1">t</a>, or <a x="1" /> when it has no
   * value.
   */
  public void toString(StringBuffer result, String indent) {
    result.append(indent + "<" + getName());
    Iterator i = getAttributeNames();
    while (i.hasNext()) {
      String attributeName = (String) i.next();
      String value = getAttribute(attributeName);
      result.append(" "+attributeName+"=\""+(value == null ? "" : value)+"\"");
    }
    SimpleNode[] children = getAll();
    if (children.length != 0) {
      result.append(">\n");
      String subIndent = indent+"  ";
      for (int childIndex=0;childIndex<children.length;childIndex++) {children[childIndex].toString(result,subIndent);}
      result.append(indent+"</"+getName()+">\n");
    } else {
      String value = getValue();
      if (value==null) {
        result.append(" />\n");
      } else {
        result.append(">"+value+"</"+getName()+">\n");
      }
    }
  }
}
