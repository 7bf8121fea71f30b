package com.lorrimex.calllookup;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLutils
{
	/**
	 * The first node of that name in the list, or null.
	 */
	public static Node getNode(String name, NodeList nodes)
	{
		for (int i = 0; i < nodes.getLength(); i++)
		{
			if (nodes.item(i).getNodeName().equals(name))
				return nodes.item(i);
		}
		return null;
	}

	/**
	 * The text of the first node of that name, or "" when there is none.
	 */
	public static String getNodeValue(String name, NodeList nodes)
	{
		Node node = getNode(name, nodes);
		return node == null ? "" : node.getTextContent();
	}
}
