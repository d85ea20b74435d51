package com.ralsaria.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nortevia.ralsaria.AppTestCase;
import com.ralsaria.data.AppConstant.HTTPResponseCode;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Category;
import com.ralsaria.data.Question;
import com.ralsaria.data.SubCategory;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Job 23 (CSV parsing) and the rules of XMLManualParser and ParseManager. */
public class ParserTest extends AppTestCase {

	@Test
	public void csvSplitsRowsOnNewlinesAndFieldsOnCommas() {
		assertEquals(Arrays.asList("id,name", "1,Asia", "2,Europe"), CSVParser.getAllRows("id,name\n1,Asia\n2,Europe\n"));
		assertEquals(Arrays.asList("2", "", "Europe"), CSVParser.getFieldsFromRow("2,,Europe"));
	}

	@Test
	public void xmlTagsMatchByWholeNameInOrder() {
		String xml = "<data><subcategory>s</subcategory><categoryid>7</categoryid><category><id>1</id></category>"
				+ "<category type=\"x\">two\nlines</category></data>";
		assertEquals("<id>1</id>", XMLManualParser.getTagValue("category", xml));
		assertEquals("", XMLManualParser.getTagValue("vdate", xml));
		assertEquals(Arrays.asList("<id>1</id>", "two\nlines"), XMLManualParser.getMultipleTagList("category", xml));
		assertEquals("7", XMLManualParser.getTagValue("categoryid", xml));
		assertEquals(Collections.emptyList(), XMLManualParser.getMultipleTagList("code", xml));
	}

	@Test
	public void registerResponseTakesOnlyACodeInRange() {
		ApplicationData data = ApplicationData.getSharedInstance();
		for (String bad : new String[] { "", "<data></data>", "<data><code>4</code></data>", "<data><code>-1</code></data>",
				"<data><code>x</code></data>" })
			assertFalse(bad, ParseManager.parseRegisterResponse(bad));
		assertNull(data.getResponseCode());
		assertTrue(ParseManager.parseRegisterResponse("<data><code>1</code></data>"));
		assertEquals(HTTPResponseCode.ServerError, data.getResponseCode());
		assertFalse(data.isRegistered());
		assertTrue(ParseManager.parseRegisterResponse("<data><code>0</code></data>"));
		assertTrue(data.isRegistered());
	}

	@Test
	public void updateResponseAddsContentAndStoresTheDate() throws Exception {
		ApplicationData data = ApplicationData.getSharedInstance();
		String date = data.getUpdateContentDate();
		assertFalse(ParseManager.parseUpdateContentResponse("<data><code>3</code><vdate>2016-01-01 00:00:00</vdate></data>"));
		assertEquals(HTTPResponseCode.AlreadyUpdated, data.getResponseCode());
		assertFalse(ParseManager.parseUpdateContentResponse("<data><code>5</code></data>"));
		assertEquals(date, data.getUpdateContentDate());

		int questions = data.getQuestions().size();
		assertTrue(ParseManager.parseUpdateContentResponse("<data><code>0</code><vdate>2015-05-01 09:00:00</vdate>"
				+ "<category><id>3</id><name>History</name><type>1</type><subcategory><id>7</id><name>Maps</name></subcategory></category>"
				+ "<category><id>50</id><name>Computers</name><type>1</type><subcategory><id>50</id><name>Basics</name></subcategory></category>"
				+ "<content><id>100</id><question>What does CPU stand for?</question><answer1>Central Processing Unit</answer1>"
				+ "<answer2>b</answer2><answer3>c</answer3><answer4>d</answer4><correctindex>1</correctindex>"
				+ "<categoryid>50</categoryid><flag>2</flag><insertdate>2015-05-01 09:00:00</insertdate></content></data>"));
		assertEquals("2015-05-01 09:00:00", data.getUpdateContentDate());
		for (int restart = 0; restart < 2; restart++) {
			assertEquals(5, data.getCategories().size());
			assertEquals(9, data.getSubCategories().size());
			assertEquals(questions + 1, data.getQuestions().size());
			assertEquals("Maps", data.getSubCategoryFromId(7).getName());
			Category cat = data.getCategoryFromId(50);
			SubCategory sub = data.getSubCategoryFromId(50);
			assertEquals("Computers", cat.getName());
			assertEquals(Collections.singletonList(sub), cat.getSubCategories());
			assertEquals(cat.getQuestions(), sub.getQuestions());
			Question q = sub.getQuestions().get(0);
			assertEquals("What does CPU stand for? Central Processing Unit 1 2", q.getQuestion() + " " + q.getAns1() + " "
					+ q.getDBAnswerIndex() + " " + q.getFlag());
			resetStatic(ApplicationData.class, "sharedInstance");
			data = ApplicationData.getSharedInstance();
		}
	}
}
