/*
 * Unit tests of the text parsers: CSVParser's row and field splitting, XMLManualParser's tag
 * lookups, and the ParseManager rules for register and update responses. Those responses are acted
 * on only when a code element holds a known response code.
 */
package com.ralsaria.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nortevia.ralsaria.AppTestCase;
import com.ralsaria.data.AppConstant.HTTPResponseCode;
import com.ralsaria.data.ApplicationData;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Job 23 (CSV parsing) and the rules of XMLManualParser and ParseManager. */
public class ParserTest extends AppTestCase {

	@Test
	public void csvSplitsRowsOnNewlinesAndFieldsOnCommas() {
		// The trailing newline produces no empty last row.
		assertEquals(Arrays.asList("id,name", "1,Asia", "2,Europe"), CSVParser.getAllRows("id,name\n1,Asia\n2,Europe\n"));
		// An empty field between two commas is kept as an empty string.
		assertEquals(Arrays.asList("2", "", "Europe"), CSVParser.getFieldsFromRow("2,,Europe"));
	}

	@Test
	public void xmlTagsMatchByWholeNameInOrder() {
		String xml = "<data><subcategory>s</subcategory><categoryid>7</categoryid><category><id>1</id></category>"
				+ "<category>two\nlines</category></data>";
		// A tag name matches whole tags only, so category matches neither subcategory nor
		// categoryid. The first match wins, inner markup is returned unchanged, and an absent tag
		// gives an empty string.
		assertEquals("<id>1</id>", XMLManualParser.getTagValue("category", xml));
		assertEquals("", XMLManualParser.getTagValue("vdate", xml));
		// getMultipleTagList returns every match in order and keeps newlines inside values; with
		// no match it returns an empty list.
		assertEquals(Arrays.asList("<id>1</id>", "two\nlines"), XMLManualParser.getMultipleTagList("category", xml));
		assertEquals("7", XMLManualParser.getTagValue("categoryid", xml));
		assertEquals(Collections.emptyList(), XMLManualParser.getMultipleTagList("code", xml));
	}

	@Test
	public void registerResponseTakesOnlyACodeInRange() {
		ApplicationData data = ApplicationData.getSharedInstance();
		// An empty body, a missing code, code 4 and a non-numeric code all return false and leave
		// the response code null.
		for (String bad : new String[] { "", "<data></data>", "<data><code>4</code></data>", "<data><code>x</code></data>" })
			assertFalse(bad, ParseManager.parseRegisterResponse(bad));
		assertNull(data.getResponseCode());
		// Code 1 is accepted and maps to ServerError without registering the device; code 0
		// registers it.
		assertTrue(ParseManager.parseRegisterResponse("<data><code>1</code></data>"));
		assertEquals(HTTPResponseCode.ServerError, data.getResponseCode());
		assertFalse(data.isRegistered());
		assertTrue(ParseManager.parseRegisterResponse("<data><code>0</code></data>"));
		assertTrue(data.isRegistered());
	}

	@Test
	public void updateResponseWithACodeOutOfRangeChangesNothing() {
		ApplicationData data = ApplicationData.getSharedInstance();
		String date = data.getUpdateContentDate();
		// Code 5 is out of range, so the response is rejected and the update content date is left
		// as it was.
		assertFalse(ParseManager.parseUpdateContentResponse("<data><code>5</code></data>"));
		assertEquals(date, data.getUpdateContentDate());
	}
}
