/*
 * Builds an element tree from the event queue that HtmlParser produces, repairing misnested or
 * omitted markup as it goes. The parse methods run a parser, then processTokens pulls events one
 * at a time and hands them to processStartTag or processEndTag, which move currentNode through the
 * tree. openElements holds ancestors to resume at when an element closes, activeFormatting holds
 * open elements whose tags report isRequired so they can be closed out of order and re-cloned, and
 * savedFormattings isolates that list inside each table. Script output is parsed and read before
 * the interrupted queue resumes, and form controls are tied to formElement or, outside any form,
 * to implicitForm.
 */
package com.quavatec.html;

import com.quavatec.browser.ContentLoader;
import com.quavatec.html.document.ElementOptions;
import com.quavatec.html.document.FormControl;
import com.quavatec.html.document.FormElement;
import com.quavatec.html.document.HtmlDocument;
import com.quavatec.html.document.TaggedElement;
import com.quavatec.xml.gui.GuiHost;
import com.quavatec.xml.node.AttributeCollector;
import com.quavatec.xml.node.Element;
import com.quavatec.xml.node.Node;
import com.quavatec.xml.node.TextNode;

import java.net.URL;
import java.util.Stack;

public class HtmlTreeBuilder {

	/**
	 * Ancestors of currentNode to return to on close. A parent whose tag reports isRequired is not
	 * pushed, and every pop elsewhere follows that same rule.
	 */
	Stack openElements = new Stack();
	/**
	 * Queues suspended while script output is read; processTokens pops one whenever the current
	 * queue runs dry.
	 */
	Stack savedSources = new Stack();
	/**
	 * Open elements whose start tag reports isRequired, oldest first, so they can be closed or
	 * cloned again when structure closes around them.
	 */
	Stack activeFormatting = new Stack();
	/**
	 * One saved activeFormatting per open table, restored when that table ends.
	 */
	Stack savedFormattings = new Stack();
	boolean scriptingEnabled;
	/**
	 * Script count reported by the parser, passed to every ScriptEvent.run.
	 */
	int scriptLine;

	URL baseUrl;
	/**
	 * State of the form being filled; null outside a form, in which case controls go to
	 * implicitForm.
	 */
	ElementOptions formElement;
	/**
	 * Created on first use for controls seen while no form is open.
	 */
	ElementOptions implicitForm;

	/**
	 * Insertion point: each new node becomes a child of this element.
	 */
	Element currentNode;
	Element rootNode;
	Element headNode;
	Element bodyNode;
	GuiHost owner;
	EventQueue tokenSource;

	public HtmlTreeBuilder(GuiHost owner, URL baseUrl) {
		this.owner = owner;
		this.baseUrl = baseUrl;
	}

	public HtmlTreeBuilder(GuiHost owner, URL baseUrl, boolean scripting) {
		this(owner, baseUrl);
		scriptingEnabled = scripting;
		this.owner = owner;
	}

	public void parseString(String text) {
		char[] chars = text.toCharArray();
		parseChars(chars, text.length());
	}

	/**
	 * Every call reuses the same tree fields, so the html/head/body skeleton is built only on the
	 * first call and later input is appended to it.
	 */
	public void parseChars(char[] chars, int len) {
		HtmlParser parser = new HtmlParser(baseUrl, scriptingEnabled);
		if (owner != null) {
			parser.setBrowser((ContentLoader)owner.getContentLoader());
		}
		parser.parseChars(chars, len);
		tokenSource = parser.getEvents();
		scriptLine = parser.getScriptCount();
		processTokens();
	}

	/**
	 * Same flow as parseChars, but the parser decodes the bytes with the given encoding; forXml is
	 * passed straight through.
	 */
	public void parseBytes(byte[] bytes, String encoding, int len, boolean forXml) {
		HtmlParser parser = new HtmlParser(baseUrl, scriptingEnabled);
		if (owner != null) {
			parser.setBrowser((ContentLoader)owner.getContentLoader());
		}
		parser.parseBytes(bytes, encoding, len, forXml);
		tokenSource = parser.getEvents();
		scriptLine = parser.getScriptCount();
		processTokens();
	}

	/**
	 * Events whose isValid is true (text, comments, scripts and end tags) go to processEndTag; the
	 * rest are start tags and go to processStartTag.
	 */
	private void processTokens() {
		createRootElements();
		HtmlTag token = tokenSource.next();
		if (token == null) {
			return;
		}
		// The root already exists, so an html start as the first event is dropped; any other first
		// event is dispatched without the shouldInsert filter.
		if (token.getName() != "html") {
			if (token.isValid()) {
				processEndTag(token);
			} else {
				processStartTag(token, token.getParent());
			}
		}
		while (true) {
			if ((token = tokenSource.next()) == null) {
				// continue with the source that was active before a script pushed new input
				tokenSource = savedSources.isEmpty() ? null : (EventQueue)savedSources.pop();
				// No saved queue remains, so the tree is complete.
				if (tokenSource == null) {
					finish();
					return;
				}
				continue;
			}
			if (token.isValid()) {
				processEndTag(token);
			} else {
				AttributeCollector atts = token.getParent();
				String name = token.getName();
				if (shouldInsert(name, atts)) {
					processStartTag(token, atts);
				}
			}
		}
	}

	/**
	 * Null until a parse or getFragment has created the skeleton.
	 */
	public Element getDocument() {
		return rootNode;
	}

	/**
	 * Creates the skeleton even when nothing was parsed, so HtmlDocument always finds a head and a
	 * body.
	 */
	public HtmlDocument getFragment() {
		createRootElements();
		HtmlDocument doc = new HtmlDocument();
		doc.scanHeadAndBody(rootNode);
		return doc;
	}

	/**
	 * currentNode starts at head so head-only tags land there until processStartTag switches to
	 * body.
	 */
	private void createRootElements() {
		if (rootNode == null) {
			rootNode = new Element("html", null);
			headNode = NodeFactory.createLabel("head", null);
			headNode.setParent(rootNode);
			rootNode.appendChild(headNode);
			bodyNode = NodeFactory.createLabel("body", null);
			bodyNode.setParent(rootNode);
			rootNode.appendChild(bodyNode);
			currentNode = headNode;
		}
	}

	// Called once all token sources are exhausted.
	private void finish() {
	}

	/**
	 * Rejects or adjusts start tags based on the current node before they are built. Form starts
	 * always pass. Inside tr, tags other than td, tr and th get a new td entered first, except
	 * inputs without attributes and map, font, style, link and meta, which are inserted bare.
	 * Inside a cell, table sections are dropped; inside pre, p, div and center are dropped; inside
	 * map only area passes.
	 */
	private boolean shouldInsert(String name, AttributeCollector atts) {
		boolean ans = true;
		if (name != "form") {
			String current = currentNode.getName();
			if (current == "tr") {
				if (name != "td" && name != "tr" && name != "th") {
					boolean gen = true;
					if (name == "input") {
						if (atts == null) {
							gen = false;
						} else {
							String val = atts.getValue("type");
							if (val != null && val.equalsIgnoreCase("hidden")) {
								// A hidden input in a row is left out of the tree even when no
								// form is open; with an open form it is only registered with that
								// form.
								if (formElement != null) {
									TaggedElement node = NodeFactory.createInput(atts, formElement);
									formElement.addNode(node, baseUrl);
								}
								gen = false;
								ans = false;
							}
						}
					} else if (name == "map" || name == "font" || name == "style" || name == "link" || name == "meta") {
						gen = false;
					}
					if (gen) {
						// content directly inside a row gets an implied cell
						Element node = new Element("td", null);
						node.setParent(currentNode);
						currentNode.appendChild(node);
						// The row is pushed so that closing the implied cell returns to it.
						openElements.push(currentNode);
						currentNode = node;
					}
				}
			} else if (current == "td" || current == "th") {
				if (name == "tbody" || name == "thead" || name == "tfoot") {
					ans = false;
				}
			} else if (current == "pre" && (name == "p" || name == "div" || name == "center")) {
				ans = false;
			} else if (current == "map" && name != "area") {
				ans = false;
			}
		}
		return ans;
	}

	/**
	 * Inserts one start event: isClosing events become leaf nodes without moving currentNode,
	 * isRequired events become formatting elements tracked in activeFormatting, and all others are
	 * fitted to table, form, body and frameset context, may close enclosing elements when
	 * isResolved, and are then appended and entered.
	 */
	void processStartTag(HtmlTag token, AttributeCollector atts) {
		String name = token.getName();
		String current = currentNode.getName();
		// For example, a p seen while in head is appended to body.
		if (current == "head") {
			if (name == "html" || name == "head") {
				return;
			}
			if (name != "title" && name != "meta" && name != "link" && name != "base" && name != "style" && name != "script") {
				currentNode = bodyNode;
				current = "body";
			}
		}
		if (token.isClosing()) {
			Node node;
			// An input inside an open select first returns to the select's parent. Every input is
			// registered with either the open form or the implicit one.
			if (name == "input") {
				if (current == "select") {
					currentNode = (Element)openElements.pop();
				}
				node = NodeFactory.createInput(atts, formElement);
				if (formElement != null) {
					formElement.addNode(node, baseUrl);
				} else {
					addToImplicitForm(node, true);
				}
			} else {
				node = NodeFactory.createAttribute(name, atts);
			}
			// meta, link and base found outside head are placed in head.
			if (current != "head" && (name == "meta" || name == "link" || name == "base")) {
				node.setParent(headNode);
				headNode.appendChild(node);
			} else {
				node.setParent(currentNode);
				currentNode.appendChild(node);
			}
			return;
		}
		// An isRequired tag that is already open is ignored, except a, which closes the earlier a
		// and rebuilds the remaining formatting first; font and span always open a new element.
		if (token.isRequired()) {
			if (name != "font" && name != "span") {
				int idx = activeFormatting.size();
				while (--idx >= 0) {
					Node el = (Node)activeFormatting.elementAt(idx);
					if (el.getName() == name) {
						if (name != "a") {
							return;
						}
						closeFormattingElement("a");
						if (!activeFormatting.isEmpty()) {
							reconstructFormattingElements();
						}
					}
				}
			}
			Element node = NodeFactory.createLabel(name, atts);
			node.setParent(currentNode);
			currentNode.appendChild(node);
			if (!HtmlTables.lookupTag(currentNode.getName()).isRequired()) {
				openElements.push(currentNode);
			}
			currentNode = node;
			activeFormatting.push(node);
			return;
		}
		// Inside a row or section the current node is kept; inside a cell the cell's parent is
		// popped; elsewhere the stack unwinds to the nearest tr, or failing that to table, where a
		// new tr is created and pushed so the cell lands in a row.
		if (name == "td" || name == "th") {
			Element elem = currentNode;
			if (current == "tr" || current == "table" || current == "tbody" || current == "thead" || current == "tfoot") {
				// nothing
			} else {
				if (current == "td" || current == "th") {
					elem = (Element)openElements.pop();
				} else {
					elem = popUntilName("tr");
					if (elem == null) {
						elem = popUntilName("table");
					}
				}
				if (elem != null) {
					current = elem.getName();
				}
			}
			if (elem != null) {
				if (current == "table") {
					currentNode = elem;
					elem = NodeFactory.createLabel("tr", null);
					elem.setParent(currentNode);
					currentNode.appendChild(elem);
					openElements.push(currentNode);
				}
				currentNode = elem;
			}
		} else if (name == "tr") {
			// Unwinds to the enclosing section when the current node's parent is one, else to
			// table. For example, from a td whose parent is tr, the name becomes table and the
			// nearest table entry is popped.
			if (current != "table" && current != "tbody" && current != "thead" && current != "tfoot") {
				current = currentNode.getParent().getName();
				if (current != "tbody" && current != "thead" && current != "tfoot") {
					current = "table";
				}
				Element node = popUntilName(current);
				if (node != null) {
					currentNode = node;
				}
			}
		} else if (name == "tbody" || name == "thead" || name == "tfoot") {
			// A new section closes an open one by returning to the popped parent.
			if (current == "tbody" || current == "thead" || current == "tfoot") {
				currentNode = (Element)openElements.pop();
			}
		} else if (name == "form") {
			// The form node is appended but not entered, so its controls stay siblings and are
			// linked through formElement.
			formElement = getOrCreateForm(currentNode, atts);
			return;
		} else if (name == "head") {
			return;
		} else if (name == "body") {
			// A later body tag only supplies attributes when the existing body has none.
			if (bodyNode.getAttributes() == null) {
				bodyNode.setAttributes(atts);
			}
			return;
		} else if (name == "frameset") {
			if (current == "frameset") {
				Element node = NodeFactory.createLabel(name, atts);
				node.setParent(currentNode);
				currentNode.appendChild(node);
				openElements.push(currentNode);
				currentNode = node;
				return;
			} else if (current == "head") {
				Element node = popUntilName("body");
				currentNode = node == null ? bodyNode : node;
			}
		} else if (name == "title") {
			if (current != "head") {
				currentNode = headNode;
			}
		}
		// isResolved tags close an open element first. If the current node has the same name, the
		// new tag becomes its sibling, as with p after p. Otherwise, when the current tag's
		// HtmlTables index is below the token's, popUntilScope unwinds and formatting is cloned
		// again under the new position; dt inside dl is left alone.
		if (token.isResolved()) {
			String nm = currentNode.getName();
			if (nm == name) {
				closeFormattingElement("a");
				if (nm == currentNode.getName()) {
					currentNode = (Element)openElements.pop();
				} else {
					currentNode = popUntilScope(name, token.getIndex());
				}
			} else if (HtmlTables.lookupTag(nm).getIndex() < token.getIndex() && (name != "dt" || nm != "dl")) {
				currentNode = popUntilScope(name, token.getIndex());
				reconstructFormatting(currentNode);
			}
		}
		Element node;
		// These get form-aware elements bound to the open form, which is null outside a form.
		if (name == "select" || name == "button" || name == "textarea") {
			node = NodeFactory.createElement(name, atts, formElement);
		} else {
			node = NodeFactory.createLabel(name, atts);
		}
		// Saving formatting may move currentNode before the table is appended, so the table goes
		// under the cloned font elements.
		if (name == "table") {
			pushFormattingScope();
		}
		node.setParent(currentNode);
		currentNode.appendChild(node);
		if (!HtmlTables.lookupTag(currentNode.getName()).isRequired()) {
			openElements.push(currentNode);
		}
		currentNode = node;
	}

	/**
	 * Handles the events whose isValid is true: text, comments, scripts, and end tags.
	 */
	void processEndTag(HtmlTag token) {
		String name = token.getName();
		if (name == "CDATA") {
			HtmlTag prev;
			TextNode node = ((CdataEvent)token).getNode();
			// A whitespace-only node is dropped when the nearest earlier text, found by walking
			// back from peekBack(2) over tags reporting isRequired, already ends in a space, when
			// a tag not reporting isRequired comes first, or when the next event does not report
			// isRequired.
			if (node.isWhitespace()) {
				int idx = 2;
				while ((prev = tokenSource.peekBack(idx)) != null) {
					if (prev.getName() == "CDATA") {
						TextNode txt = ((CdataEvent)prev).getNode();
						if (txt.charAt(txt.length() - 1) != ' ') {
							break;
						}
						return;
					}
					if (!prev.isRequired()) {
						return;
					}
					idx++;
				}
				prev = tokenSource.peek();
				if (prev != null && !prev.isRequired()) {
					return;
				}
			} else if (!node.isEmpty() && node.charAt(0) == ' ') {
				if (HtmlTables.lookupTag(currentNode.getName()).isRequired()) {
					trimNextWhitespace(node);
				} else if (currentNode.childCount() == 0) {
					node.removeFirst();
				} else {
					trimNextWhitespace(node);
				}
			}
			// Text seen while in head moves insertion to body.
			if (currentNode.getName() == "head") {
				currentNode = bodyNode;
			}
			currentNode.appendChild(node);
			node.setParent(currentNode);
		} else if (name == "comment") {
			Node node = ((CdataEvent)token).getNode();
			currentNode.appendChild(node);
			node.setParent(currentNode);
		} else if (name == "script") {
			// Output from a run script is parsed and read next; the interrupted queue resumes once
			// it is exhausted.
			if (scriptingEnabled) {
				String input = ((ScriptEvent)token).run(this, scriptLine);
				if (input != null) {
					pushInputSource(input);
				}
			}
		} else if (token.isRequired()) {
			// Closes the formatting element and clones what is still open under the new position.
			closeFormattingElement(name);
			if (!activeFormatting.isEmpty()) {
				reconstructFormattingElements();
			}
		} else {
			String current = currentNode.getName();
			if (name == "ul" || name == "dl") {
				// Unwinds to the nearest open list of that name so the generic close below then
				// leaves it.
				if (current != name) {
					Element node = popUntilName(name);
					if (node != null && node != currentNode) {
						currentNode = node;
					}
				}
			} else if (name == "form") {
				// The form was never entered, so only the form state is cleared.
				formElement = null;
				return;
			} else if (name == "body" || name == "html") {
				return;
			} else if (name == "head" && current != "head") {
				return;
			}
			// Closing select or textarea, and closing button while inside it, registers the
			// element with the open form or the implicit one.
			if (name == "select" || name == "textarea") {
				if (name == "select" && current != "select") {
					Element node = popUntilName("select");
					if (node != null) {
						currentNode = node;
					}
				}
				if (formElement != null) {
					formElement.addNode(currentNode, baseUrl);
				} else if (currentNode instanceof FormControl) {
					addToImplicitForm(currentNode, false);
				}
			} else if (name == "button" && current == "button") {
				if (formElement != null) {
					formElement.addNode(currentNode, baseUrl);
				} else {
					addToImplicitForm(currentNode, false);
				}
			}
			// Generic close: a matching current node returns to the popped parent. Otherwise, when
			// the current tag's HtmlTables index is below the token's, popUntilScope unwinds; a
			// table end pops to the table entry and then once more.
			Node prev = currentNode;
			String nm = currentNode.getName();
			if (nm == name) {
				if (openElements.size() > 0) {
					if (nm == currentNode.getName()) {
						currentNode = (Element)openElements.pop();
					} else {
						currentNode = popUntilScope(name, token.getIndex());
					}
				}
			} else if (HtmlTables.lookupTag(nm).getIndex() < token.getIndex()) {
				if (name != "table") {
					currentNode = popUntilScope(name, token.getIndex());
				} else {
					if (popUntilName("table") != null) {
						currentNode = (Element)openElements.pop();
					}
				}
			}
			// After a move, a table end restores the outer formatting list; other ends clone the
			// still-open formatting under the closed element's parent, while cell and row ends
			// discard the list.
			if (currentNode != prev) {
				if (name == "table") {
					popFormattingScope();
				}
				if (!activeFormatting.isEmpty()) {
					if (name != "td" && name != "tr" && name != "th") {
						reconstructFormatting(prev.getParent());
					} else {
						activeFormatting.removeAllElements();
					}
				}
			}
		}
	}

	/**
	 * Walks back from peekBack(2) over tags reporting isRequired. Removes the leading space when
	 * the first text found ends in a space or when a tag not reporting isRequired comes first, and
	 * keeps it when the queue runs out.
	 */
	private void trimNextWhitespace(TextNode node) {
		HtmlTag prev;
		int idx = 2;
		while ((prev = tokenSource.peekBack(idx)) != null) {
			if (prev.getName() == "CDATA") {
				TextNode txt = ((CdataEvent)prev).getNode();
				if (txt.charAt(txt.length() - 1) == ' ') {
					node.removeFirst();
				}
				break;
			}
			if (!prev.isRequired()) {
				node.removeFirst();
				break;
			}
			idx++;
		}
	}

	/**
	 * Moves to the parent of the first entry that is not font and nests shallow clones of the font
	 * entries from there on, so font styling carries into the table. For [b, font], currentNode
	 * becomes b's parent and one font clone is entered. The list is then saved and a fresh one is
	 * used inside the table.
	 */
	private void pushFormattingScope() {
		int idx = 0;
		int max = activeFormatting.size();
		for (int cnt = idx; cnt < max; cnt++) {
			Node el = (Node)activeFormatting.elementAt(cnt);
			if (el.getName() != "font") {
				currentNode = ((Node)activeFormatting.elementAt(cnt)).getParent();
				idx = cnt;
				break;
			}
		}
		for (int cnt = idx; cnt < max; cnt++) {
			Node el = (Node)activeFormatting.elementAt(cnt);
			if (el.getName() == "font") {
				Node node = el.cloneNode(false);
				currentNode.appendChild(node);
				node.setParent(currentNode);
				currentNode = (Element)node;
			}
		}
		savedFormattings.push(activeFormatting);
		activeFormatting = new Stack();
	}

	/**
	 * Climbs out of any font clones, then restores the list saved by the matching
	 * pushFormattingScope; each call must follow one.
	 */
	private void popFormattingScope() {
		Element node = currentNode;
		while (node != null && node.getName() == "font") {
			node = node.getParent();
		}
		currentNode = node;
		activeFormatting = (Stack)savedFormattings.pop();
	}

	/**
	 * Enters node only when currentNode is one of its ancestors, pushing the old position;
	 * otherwise nothing changes.
	 */
	private void enterNode(Element node) {
		Node parent = node.getParent();
		while (parent != null && parent != currentNode) {
			parent = parent.getParent();
		}
		if (parent != null) {
			openElements.push(currentNode);
			currentNode = node;
		}
	}

	/**
	 * Finds the newest entry that is node or one of its ancestors; entries after it are no longer
	 * open. Those entries, except a, are shallow-cloned and nested, starting at that ancestor if
	 * one was found, and the list becomes the kept entries plus the clones. For [b, i] with node
	 * inside b only, currentNode becomes b and a new i is entered. If all are still open, node is
	 * entered instead.
	 */
	private void reconstructFormatting(Element node) {
		int idx = 0;
		int max = activeFormatting.size();
		int cnt = max - 1;
		while (cnt >= 0) {
			Node el = (Node)activeFormatting.elementAt(cnt);
			Node child = node;
			while (child != null && child != el) {
				child = child.getParent();
			}
			if (child != null) {
				idx = cnt + 1;
				node = (Element)child;
				break;
			}
			cnt--;
		}
		if (idx < max) {
			Stack tmp = new Stack();
			// The old position is pushed unless the list is a lone a or the current tag reports
			// isRequired.
			if ((max > 1 || ((Node)activeFormatting.elementAt(0)).getName() != "a") && !HtmlTables.lookupTag(currentNode.getName()).isRequired()) {
				openElements.push(currentNode);
			}
			if (idx > 0) {
				currentNode = node;
				for (cnt = 0; cnt < idx; cnt++) {
					tmp.addElement(activeFormatting.elementAt(cnt));
				}
			}
			for (cnt = idx; cnt < max; cnt++) {
				Node child = (Node)activeFormatting.elementAt(cnt);
				if (child.getName() == "a") {
					continue;
				}
				Node child2 = child.cloneNode(false);
				tmp.push(child2);
				currentNode.appendChild(child2);
				child2.setParent(currentNode);
				currentNode = (Element)child2;
			}
			activeFormatting = tmp;
		} else {
			enterNode(node);
		}
	}

	/**
	 * Same rebuild as reconstructFormatting, but starting from currentNode and leaving the
	 * position unchanged when every entry is still open.
	 */
	private void reconstructFormattingElements() {
		int idx = 0;
		int max = activeFormatting.size();
		int cnt = max - 1;
		Node node = currentNode;
		while (cnt >= 0) {
			Node el = (Node)activeFormatting.elementAt(cnt);
			Node child = node;
			while (child != null && child != el) {
				child = child.getParent();
			}
			if (child != null) {
				idx = cnt + 1;
				node = child;
				break;
			}
			cnt--;
		}
		if (idx < max) {
			Stack tmp = new Stack();
			if ((max > 1 || ((Node)activeFormatting.elementAt(0)).getName() != "a") && !HtmlTables.lookupTag(currentNode.getName()).isRequired()) {
				openElements.push(currentNode);
			}
			if (idx > 0) {
				currentNode = (Element)node;
				for (cnt = 0; cnt < idx; cnt++) {
					tmp.addElement(activeFormatting.elementAt(cnt));
				}
			}
			for (cnt = idx; cnt < max; cnt++) {
				Node child = (Node)activeFormatting.elementAt(cnt);
				if (child.getName() == "a") {
					continue;
				}
				Node child2 = child.cloneNode(false);
				tmp.push(child2);
				currentNode.appendChild(child2);
				child2.setParent(currentNode);
				currentNode = (Element)child2;
			}
			activeFormatting = tmp;
		}
	}

	/**
	 * Moves to the parent of the nearest node named name at or above currentNode, popping
	 * openElements under the same isRequired rule used when pushing, then removes the newest list
	 * entry of that name. Does nothing when the list is empty or no such node is found.
	 */
	private void closeFormattingElement(String name) {
		if (activeFormatting.isEmpty()) {
			return;
		} else {
			Node node = currentNode;
			while (node != null) {
				if (node.getName() == name) {
					break;
				}
				node = node.getParent();
			}
			if (node != null) {
				currentNode = node.getParent();
				if (!HtmlTables.lookupTag(currentNode.getName()).isRequired()) {
					openElements.pop();
				}
			} else {
				return;
			}
		}
		int idx = activeFormatting.size();
		while (--idx >= 0) {
			Node el = (Node)activeFormatting.elementAt(idx);
			if (el.getName() == name) {
				activeFormatting.removeElementAt(idx);
				break;
			}
		}
	}

	/**
	 * A form whose name attribute equals the open form's merges its attributes into it and keeps
	 * the same state; otherwise a new FormElement is appended under parent.
	 */
	ElementOptions getOrCreateForm(Element parent, AttributeCollector atts) {
		if (formElement != null && atts != null) {
			// a form with the same name as the open one merges into it
			Element current = formElement.getNode();
			String name = current.getAttribute("name");
			if (name != null && name.equals(atts.getValue("name"))) {
				current.getAttributes().addAll(atts);
				return formElement;
			}
		}
		FormElement form = new FormElement(atts);
		form.setParent(parent);
		parent.appendChild(form);
		return createForm(form);
	}

	/**
	 * A method starting with post, in any case, gives 1, otherwise 0. A missing action becomes the
	 * base URL cut at its first question mark, or an empty action when there is no base URL.
	 */
	ElementOptions createForm(FormElement node) {
		ElementOptions form;
		String act = null;
		String action = node.getAttribute("action");
		String methn = node.getAttribute("method");
		int post = 0;
		if (methn != null && methn.toLowerCase().startsWith("post")) {
			post = 1;
		}
		if (action == null) {
			if (baseUrl != null) {
				action = baseUrl.toString();
				int pos = action.indexOf('?');
				if (pos != -1) {
					action = action.substring(0, pos);
				}
			} else {
				action = "";
			}
		}
		form = new ElementOptions(action, post);
		form.setForm(node);
		node.setState(form);
		return form;
	}

	/**
	 * The implicit form is created with an empty action and method 0 and tied to owner; tagged
	 * selects whether node is given its state as a TaggedElement or as a FormControl.
	 */
	void addToImplicitForm(Node node, boolean tagged) {
		if (implicitForm == null) {
			implicitForm = new ElementOptions("", 0);
			implicitForm.setHost(owner);
		}
		implicitForm.addNode(node, baseUrl);
		if (tagged) {
			((TaggedElement)node).setState(implicitForm);
		} else {
			((FormControl)node).setState(implicitForm);
		}
	}

	/**
	 * The new parser gets no content loader. The current queue is suspended so processTokens
	 * returns to it afterwards.
	 */
	void pushInputSource(String text) {
		HtmlParser parser = new HtmlParser(baseUrl, scriptingEnabled);
		parser.parseChars(text.toCharArray(), text.length());
		if (tokenSource != null) {
			savedSources.push(tokenSource);
		}
		tokenSource = parser.getEvents();
	}

	/**
	 * Scans down for name, but returns currentNode untouched if an entry whose tag kind is at
	 * least tagKind comes first. On a match it pops the named entry and everything above it, then
	 * pops and returns the entry beneath.
	 */
	private Element popUntilAncestor(String name, int tagKind) {
		String nodeName;
		int cursor = 0;
		int max = openElements.size();
		int cnt = max - 1;
		while (cnt >= 0) {
			nodeName = ((Node)openElements.elementAt(cnt)).getName();
			if (nodeName == name) {
				break;
			}
			if (HtmlTables.getTagKind(nodeName) >= tagKind) {
				return currentNode;
			}
			cnt--;
		}
		cursor = cnt;
		if (cnt >= 0) {
			while (max > cursor) {
				openElements.pop();
				max--;
			}
			return (Element)openElements.pop();
		}
		return currentNode;
	}

	/**
	 * Stops at the first entry named name or with a tag kind of at least kind. For [body, div, p]
	 * and name div: p and div are popped and body is popped and returned. A kind boundary is
	 * itself popped and returned. Returns currentNode when nothing matches.
	 */
	private Element popUntilScope(String name, int kind) {
		String nodeName = null;
		int cursor;
		int cnt = cursor = openElements.size() - 1;
		while (cnt >= 0) {
			nodeName = ((Node)openElements.elementAt(cnt)).getName();
			if (nodeName == name || HtmlTables.getTagKind(nodeName) >= kind) {
				break;
			}
			cnt--;
		}
		if (cnt >= 0) {
			if (nodeName == name) {
				cursor++;
			}
			while (cursor > cnt) {
				openElements.pop();
				cursor--;
			}
			return (Element)openElements.pop();
		}
		return currentNode;
	}

	/**
	 * Unlike popUntilScope, returns the named entry itself after popping everything above it; null
	 * leaves the stack untouched.
	 */
	private Element popUntilName(String name) {
		int top = openElements.size() - 1;
		int idx = top;
		while (idx >= 0 && (((Node)openElements.elementAt(idx)).getName() != name)) {
			idx--;
		}
		if (idx >= 0) {
			while (top > idx) {
				openElements.pop();
				top--;
			}
			return (Element)openElements.pop();
		}
		return null;
	}
}
