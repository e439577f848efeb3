package com.quavatec.xml.dom;

import com.quavatec.css.PropertyMap;

import java.util.Vector;

/**
 * Abstract base class for elements in a parsed XML/HTML document tree.
 *
 * All node subclasses share this common interface for tag identity, parent linkage,
 * attribute access, tree navigation, and element lookup by ID/name/tag.
 */
public abstract class Node
{
    /** Element or tag name for this node ("CDATA" for text nodes). */
    String tagName;
    /** Parent element in the document tree, or null for root. */
    Element parent;

    /**
     * Creates a node without a tag name.
     */
    public Node()
    {
    }
    /**
     * Creates a node with the given element name.
     *
     * @param name element or tag name
     */
    public Node(String name)
    {
        tagName = name.intern();
    }

    /**
     * Clears the reference to the parent element.
     */
    public void detach() { parent=null; }

    /**
     * Returns the element name for this node.
     *
     * @return the tag name, or "CDATA" for text nodes
     */
    public String getTagName()
    {
        return tagName;
    }

    /**
     * Sets the parent element for this node.
     *
     * @param _parent the parent element
     */
    public void setParent(Element _parent)
    {
        this.parent = _parent;
    }
    /**
     * Returns the parent element containing this node.
     *
     * @return the parent element
     */
    public Element getParent()
    {
        return this.parent;
    }
    /**
     * Returns the document that owns this node, as reported by the parent.
     *
     * @return the document
     */
    public Document getDocument()
    {
        return parent.getDocument();
    }
    /**
     * Returns whether this node is an element.
     *
     * @return {@code true} for element nodes, {@code false} otherwise
     */
    public boolean isElement()
    {
        return false;
    }

    /**
     * Returns the value of the attribute with the given qualified name.
     *
     * @param name the attribute name
     * @return the attribute value, or null if absent
     */
    public abstract String getAttribute(String name);
    /**
     * Returns the value of the attribute with the given namespace URI and local name.
     *
     * @param namespaceUri the namespace URI
     * @param localName the local attribute name
     * @return the attribute value, or null if absent
     */
    public abstract String getAttributeNS(String namespaceUri, String localName);

    /**
     * Returns the attribute list for this node.
     *
     * @return the attributes, or null if this node has none
     */
    public AttributeList getAttributes()
    {
        return null;
    }
    /**
     * Sets the value of an attribute.
     *
     * @param name  the attribute name
     * @param value the attribute value
     */
    public void setAttribute(String name, String value)
    {
        // NOP
    }
    /**
     * Removes the named attribute if present.
     *
     * @param name the attribute name to remove
     */
    public void removeAttribute(String name)
    {
        // NOP
    }
    /**
     * Returns the arbitrary application data map attached to this node.
     *
     * @return the user-data map, or null if none is set
     */
    public PropertyMap getUserData()
    {
        return null;
    }
    /**
     * Ensures that user data exists for this node, creating it if necessary.
     *
     * @return the user-data map
     */
    public PropertyMap ensureUserData()
    {
        return null;
    }
    /**
     * Sets the arbitrary application data map for this node.
     *
     * @param _userData the property map holding application data
     */
    public void setUserData(PropertyMap _userData)
    {
        // NOP
    }
    /**
     * Tests whether the subtree rooted at this node contains the given node.
     *
     * @param node  the node to search for
     * @return true if the node is within the subtree
     */
    public boolean containsNode(Node node)
    {
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            Node child = getChild(i);
            if (child == node || child.containsNode(node))
                return true;
        }
        return false;
    }
    /** @return the number of child nodes (zero for leaf nodes) */
    public int getChildCount()
    {
        return 0;
    }
    /**
     * Returns the child node at the given index.
     *
     * @param index  zero-based child index
     * @return the child node, or null if out of range
     */
    public Node getChild(int index)
    {
        return null;
    }
    /**
     * Returns whether this node is a leaf node.
     *
     * @return {@code true} for leaf nodes
     */
    public boolean isLeaf()
    {
        return true;
    }
    /**
     * Returns the first node with the given {@code id} attribute value in this subtree.
     *
     * @param id  the value of the {@code id} attribute to find
     * @return the matching node, or null
     */
    public Node findById(String id)
    {
        return findByAttribute("id", id);
    }

    Node findByName(String name)
    {
        return findByAttribute("name", name);
    }

    Node findByTagName(String name)
    {
        Node result = null;
        int count = getChildCount();
        int i = 0;
        while (i < count && result == null)
        {
            Node child = getChild(i++);
            if (child.getTagName().equals(name))
            {
                result = child;
            }
            else
            {
                if (child.getChildCount() > 0)
                    result = child.findByTagName(name);
            }
        }
        return result;
    }

    Node findByAttribute(String name, String value)
    {
        return null;
    }

    public void collectByName(Vector results, String value)
    {
        String nameVal = getAttribute("name");
        if (nameVal != null && nameVal.equals(value))
            results.addElement(this);
    }

    public void collectByTagName(Vector results, String value)
    {
        if (getTagName() == value)
            results.addElement(this); // the starting node counts
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            Node child = getChild(i);
            if (!child.isLeaf())
            {
                child.collectByTagName(results, value);
            }
            else if (child.getTagName() == value)
            {
                results.addElement(child);
            }
        }
    }

    public void collectByTagNames(Vector results, String[] names)
    {
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            Node child = getChild(i);
            for (int j = names.length - 1; j >= 0; j--)
            {
                if (child.getTagName().equals(names[j]))
                {
                    results.addElement(child);
                    break;
                }
            }
            if (child.getChildCount() > 0)
                child.collectByTagNames(results, names);
        }
    }

    public Node nextNode()
    {
        int i = -1;
        if (parent!=null)
            i = parent.indexOfChild(this);
        if (i < 0) return null;
        i++;
        if (i >= parent.getChildCount()) return parent;
        Node next = parent.getChild(i);
        for (;;)
        {
            if (next !=null && next.parent!=null && next.getTagName()!= "form")
            {
                for (;;)
                {
                    if (next.getChildCount()> 0)
                    {
                        if (next.getTagName() == "form")
                            return next.nextNode();
                        else
                        {
                            Node nextout = next.getChild(0);
                            // a first child without a parent link is skipped
                            if (nextout.parent == null)
                            {
                                if (next.getChildCount()>1 )
                                    nextout = next.getChild(1);
                                else return next;
                            }
                            next = nextout;
                        }
                    }
                    else
                        break;
                }
                return next;
            }
            else
            {
                next = parent.getChild(++i);
                  if (next==null) return parent;
            }
        }
    }

    public Node previousNode()
    {
        int i = -1;
        if (parent!=null)
            i = parent.indexOfChild(this);
        if (i < 0) return null;
        if (i==0) return parent;
        Node prev = parent.getChild(--i);
        for (;;)
        {
            if (prev !=null && prev.parent!=null && prev.getTagName()!= "form")
            {
                for (;;)
                {
                    int count = prev.getChildCount();
                    if (count > 0)
                    {
                        if (prev.getTagName() == "form")
                            return prev.previousNode();
                        else
                        {
                            Node previn = prev.getChild(count-1);
                            // a last child without a parent link is skipped
                            if (previn.parent == null)
                                if (prev.getChildCount()>1 )
                                    previn = prev.getChild(count-2);
                                else return prev;
                            prev = previn;
                        }
                    }
                    else
                        break;
                }
                return prev;
            }
            else
            {
                prev = parent.getChild(--i);
                if (prev==null) return parent;
            }
        }
    }
    /**
     * Returns the namespace URI for this node, or null if none.
     *
     * @return the namespace URI
     */
    public String getNamespaceUri()
    {
        return null;
    }
    /**
     * Sets the namespace URI for this node.
     *
     * @param _namespaceUri the namespace URI
     */
    public void setNamespaceUri(String _namespaceUri)
    {
    }
    /**
     * Finds an element by id, name, or tag name in this subtree.
     *
     * Tries id first, then name, then tag name.
     *
     * @param link value to search for
     * @return the matching node, or null if none found
     */
    public Node findElement(String link)
    {
        Node node = findById(link);
        if (node == null)
            node = findByName(link);
        if (node == null)
            node = findByTagName(link);
        return node;
    }


}
