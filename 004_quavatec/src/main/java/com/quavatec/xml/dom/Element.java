package com.quavatec.xml.dom;

import com.quavatec.css.PropertyMap;
import com.quavatec.xml.Namespace;

import java.util.Vector;

/**
 * Base for non-text element nodes, holding attributes, child nodes,
 * a namespace URI, a cached document and user data.
 */
public class Element extends Node
{
    /**
     * Attributes list
     */
    AttributeList attributes;
    /** If namespace aware */
    String namespaceUri;
     
    int childCount;
    
    /** Child elements */
    Node children[];
   
     /**
     * Cached owner document.
     */
    Document documentCache;
    
     /**
     * User data.
     */
    PropertyMap userData;
    
    /**
     * Element constructor
     *
     * @param name tag name for element
     * @param attributes attributes of the element, may be null
     */
    public Element(String name, AttributeList attributes) {
        super();
        this.tagName = name.intern();
        this.attributes = attributes;
    }

    /**
     * Detaches the children and clears all references of the Element
     */
    @Override
    public void detach() {
        for(int i = 0; i < childCount; i++ ) {
            children [i].detach();
        }
        children = null;
        childCount = 0;
        attributes = null;
        
        documentCache=null;
        userData = null;
        
        super.detach();
    }

    /**
     * Append child to Element, growing the array as required.
     * 
     * @param child Child Node to be added to Array.
     */
    public void appendChild(Node child) {
        if (children == null) {
            children = new Node[2];
        }
        if (childCount >= children.length) {
            Node[] newArray = new Node[childCount << 1];
            // Copy old array into new array.
            System.arraycopy(children, 0, newArray, 0, childCount);
            // Store new array at old location.
            children = newArray;
        }
        children[childCount++] = child;
   }
    /**
     * Get children
     * 
     * @return the internal child array
     */
     public Node[] getChildren() {
        return children;
    }
    
    /**
     * Get child count
     * 
     * @return the number of children
     */
     public int getChildCount() {
        return childCount;
    }

    /**
     * @param index the child index
     * @return the child, or null if the index is out of range
     */
     public Node getChild(int index) { 
         return ((index >= 0) && (index < childCount)) ? children[index] : (null);
    }
     
     /**
     * Set the Child at the index
     *
     * @param child Child Node to be set at the index.
     * @param index position of the Child to be set.
     */
    public void setChild(Node child, int index) {
        children[index] = child;
    }
    
    /**
     * Sets the Attributes
     *
     * @param attributes Attributes List to be Set.
     */
    public void setAttributes(AttributeList attributes) {
        this.attributes = attributes;
    }

    /**
     * Returns the attributes
     *
     * @return the attributes, or null if none are set
     */
    public AttributeList getAttributes() {
        return attributes;
    }
    /**
     * Sets the cached owner document.
     */
    public void setDocument(Document document) {
        this.documentCache = document;
    }

    public void insertChild(int index, Node node) {
        if (index > childCount) {
            index = childCount;
        }
        // Allocate memory for children, if required.
        if (children == null) {
            children = new Node[2];
        }
        else if ((childCount + 1) > children.length) {
            Node[] newArray = new Node[childCount << 1];
            // Copy old array into new array, leaving a gap at index.
            System.arraycopy(children, 0, newArray, 0, index);
            System.arraycopy(children, index, newArray, index + 1,
                    childCount - index);
            // Store new array at old location.
            children = newArray;
        }
        else {
           if (index >= childCount) {
                index = childCount;
            }
            else {
            System.arraycopy(children, index, children, index + 1, (childCount - index));
            children[index] = node;
            }
        }
        childCount++;
        children[index] = node;
        node.setParent(this);
    }
    /**
     * Inserts all given nodes at the index.
     * 
     * @param index
     * @param children
     */
    public void insertChildren(int index, Node[] children) {
        insertChildrenRange(index, 0, children);
    }
    
    public void insertChildrenRange(int index, int offset, Node[] children) {
    
        // With no children yet, the given array is taken over as it is.
        if (this.children == null) {
            this.children = children;
            for (int i = 0; i < children.length; i++)
            {
                children[i].setParent(this);
            }
            childCount = children.length - offset;
            return;
        }
        int nodeLength = children.length;
        int nodeOffset = nodeLength - offset;
        int offsetIndex = (index + offset);
        int childToSpare = childCount - offsetIndex;
        int childModifierIndex = (offsetIndex + nodeOffset);
        
        if ((childCount + nodeOffset) >= this.children.length) {

            // Make sure that we have enough space.
            int size = this.children.length << 1; // * 2;
            Node[] newChildren = new Node[Math.max(size, childCount + nodeOffset)];
            
            // Copy old array into new array.
            System.arraycopy(this.children, 0, newChildren, 0, index);
            System.arraycopy(children, 0, newChildren, index, children.length);
            System.arraycopy(this.children, offsetIndex, newChildren, childModifierIndex, childToSpare);

            // Store new array at old location.
            this.children = newChildren;
        }
        else {
            System.arraycopy(this.children, offsetIndex, this.children, childModifierIndex, childToSpare);
            System.arraycopy(children, 0, this.children, index, children.length);
        }
        for (int i = 0; i < nodeLength; i++)
        {
            children[i].setParent(this);
        }
        childCount += nodeOffset;
    }

    /**
     * Returns the Child index or -1 if the Child is not found.
     *
     * @param node  the Child.
     * @return int the Child index or -1 if the Child is not found.
     */
    public int indexOfChild(Node node) {
        for (int i = 0; i < childCount; i++) {
            if (node==children[i])
            return i;
        }
        return -1;
    }

    /**
     * Removes the child from the Array at given Index.
     * 
     * @param index the position of the child which is being removed.
     */
    public void removeChild(int index) {
        --childCount;
        
        if (children.length > index + 1) {
            System.arraycopy(children, index + 1, children, index, childCount-index);
        }
        // remove last element to avoid memory leak
        children[childCount] = null;
    }

    public void removeLastChild(){
        // remove last element to avoid memory leak
        children[--childCount] = null;
    }

    @Override
    public void removeAttribute(String name) {
        if (attributes!=null)
          attributes.removeAttribute(name);
    }

    @Override
    public PropertyMap ensureUserData() {
        if (userData==null)
            userData = new  PropertyMap();
        return userData;
    }

    /**
     * Returns the cached document, asking the parent the first time.
     */
    @Override
    public Document getDocument(){
        if (documentCache==null && parent!=null)
            documentCache = parent.getDocument();
        return documentCache;
    }

    /**
     * Set namespaceUri
     *
     * @param namespaceUri
     */
    @Override
    public void setNamespaceUri(String namespaceUri){
        this.namespaceUri=namespaceUri;
    }

    /**
     * Get namespaceUri
     * @return String
     */
    @Override
    public String getNamespaceUri(){
        return namespaceUri;
    }

    /**
     * Get attribute
     *
     * @param name attribute name
     * @return String the value of the Attribute, or null if not found.
     */
    @Override
    public String getAttribute(String name){
        if (attributes==null)
            return null;
        else
            return attributes.getValue(name);
    }

    /**
     * Set attribute
     *
     * @param name attribute name
     * @param value attribute value
     */
    @Override
    public void setAttribute(String name, String value){
        if (attributes==null)
            attributes = new AttributeList();
        attributes.addAttribute(name, value);
        
    }

    /**
     * Get attribute with namespace support; the HTML namespace
     * looks up the plain name.
     *
     * @param namespaceUri attribute namespaceUri or null
     * @param localName Attribute name
     * @return String the value of the Attribute, or null if not found.
     */
    public String getAttributeNS(String namespaceUri, String localName){
        return (attributes==null) ? null : (namespaceUri==Namespace.HTML.uri) 
            ? attributes.getValue(localName)
            : attributes.getValue(namespaceUri, localName);
    }

    @Override
    public boolean isElement(){
        return true;
    }

    @Override
    public boolean isLeaf(){
        return false;
    }

    @Override
    Node findByAttribute(String attr, String value) {
        Node result = null;
        if (attributes!=null &&  value.equals(attributes.getValue(attr)))
            result = this;
        else
        {
            int count = getChildCount();
            int i = 0;
            while (i < count && result == null)
                result = getChild(i++).findByAttribute(attr, value);
        }
        return result;
    }

    @Override
    public void collectByName(Vector results, String value)
    {
        super.collectByName(results, value);
        int count = getChildCount();
        for (int i = 0; i < count; i++)
            getChild(i).collectByName(results, value);
    }

    /**
     * @return userData
     */
    @Override
    public PropertyMap getUserData() {
        return userData;
    }
    
     /**
     * @param _userData
     */
    @Override
    public void setUserData(PropertyMap _userData) {
        this.userData = _userData;
    }
    
    public String toString() {
        StringBuffer retval = new StringBuffer("<");
        retval.append(tagName);
        if (attributes != null)
        {
            int len = attributes.getLength();
            for (int i = 0; i < len; i++)
                retval.append(' ').append(attributes.getLocalName(i))
                      .append("=\"").append(attributes.getValue(i)).append('"');
        }
        retval.append('>');
        int i = 0;
        while (i < childCount)
        {
            retval.append(children[i++].toString());
        }
        retval.append("</").append(tagName).append(">\n");
        return retval.toString();
    }


}
