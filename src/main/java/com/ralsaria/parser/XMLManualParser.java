package com.ralsaria.parser;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads tag contents from XML text without a parser. A tag matches by its whole name, so
 * "category" matches neither "subcategory" nor "categoryid".
 */
public class XMLManualParser
{
	/**
	 * The text of the first such tag, "" when absent.
	 */
	public static String getTagValue(String tag, String content)
	{
		ArrayList<String> values = getMultipleTagList(tag, content);
		// Also "" when the tag is present but empty.
		return values.isEmpty() ? "" : values.get(0);
	}

	/**
	 * The inner text of each such tag, in order.
	 */
	public static ArrayList<String> getMultipleTagList(String tag, String content)
	{
		ArrayList<String> values = new ArrayList<String>();
		// Non-greedy with DOTALL: the text may span lines and each match ends at the nearest
		// closing tag. Only a bare <tag> matches, not one with attributes.
		Matcher matcher = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(content);
		while (matcher.find())
			values.add(matcher.group(1));
		return values;
	}
}
