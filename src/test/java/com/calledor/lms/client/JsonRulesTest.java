/*
 * Pins down how JsonUtil and JsonMapper read the LMS server's JSON into the app's entities. It
 * covers nested objects and typed arrays, numbers into long, one-letter strings into char,
 * booleans, and lists of entities. It also covers a bean written by beanToJson and read back, and
 * the JSONException raised for untyped arrays and malformed text. Each test feeds literal JSON and
 * checks the fields through the entities' getters.
 */
package com.calledor.lms.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.enhance.wzlong.utils.JsonUtil;

import com.calledor.lms.client.entity.Catalog;
import com.calledor.lms.client.entity.exam.CategoryQuestion;
import com.calledor.lms.client.entity.exam.QuestionInfo;
import com.calledor.lms.client.entity.knowquestion.KnowQuestionDetail;
import com.calledor.lms.client.entity.userinfo.LoginInfo;

import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of JsonUtil that the app's answers rest on, with JSON shaped as the LMS server sends it. */
@RunWith(RobolectricTestRunner.class)
public class JsonRulesTest {

	/** An entity with an array field that carries no @ArrayElement. */
	public static class Untyped {
		private String[] names;

		public String[] getNames() {
			return names;
		}

		public void setNames(String[] names) {
			this.names = names;
		}
	}

	@Test
	public void serverJsonFillsNestedEntitiesArraysAndCharBooleanLongFields() throws Exception {
		// Numbers such as 81 land in long fields, "S" in a char and true in booleans; nested
		// objects and arrays are filled two levels down, to the choice options.
		CategoryQuestion category = JsonMapper.getInstance().jsonToBean("{\"categoryId\":81,\"questionTypeCode\":\"S\","
				+ "\"displaytitle\":true,\"questionInputList\":[\"701\",\"[\\\"702_1\\\"]\"],\"questionList\":["
				+ "{\"id\":701,\"qtypecode\":\"S\",\"correctindicator\":true,\"choiceOption\":{\"choiceAnswer\":\"A\",\"choiceOptionList\":["
				+ "{\"chopId\":7011,\"chopLabel\":\"A\",\"checked\":true},{\"chopId\":7012,\"chopLabel\":\"B\",\"checked\":false}]}},"
				+ "{\"id\":702,\"qtypecode\":\"F\",\"correctindicator\":false,\"fillBlankOptionList\":[\"word\"]}]}", CategoryQuestion.class);
		assertEquals(81L, category.getCategoryId());
		assertEquals('S', category.getQuestionTypeCode());
		assertTrue(category.isDisplaytitle());
		// Array elements stay the strings sent: the second looks like JSON but is not parsed
		// further.
		assertArrayEquals(new String[] {"701", "[\"702_1\"]"}, category.getQuestionInputList());
		QuestionInfo choice = category.getQuestionList()[0], blank = category.getQuestionList()[1];
		assertEquals(701L, choice.getId());
		assertEquals('S', choice.getQtypecode());
		assertTrue(choice.isCorrectindicator());
		assertEquals(7012L, choice.getChoiceOption().getChoiceOptionList()[1].getChopId());
		assertTrue(choice.getChoiceOption().getChoiceOptionList()[0].isChecked());
		assertFalse(choice.getChoiceOption().getChoiceOptionList()[1].isChecked());
		assertEquals('F', blank.getQtypecode());
		assertFalse(blank.isCorrectindicator());
		assertArrayEquals(new String[] {"word"}, blank.getFillBlankOptionList());

		// A question with no answers yet: the empty list leaves the field null, which the details screen checks.
		KnowQuestionDetail question = JsonMapper.getInstance().jsonToBean("{\"id\":601,\"userid\":2,\"knowstatus\":\"SOLVED\","
				+ "\"category\":[{\"name\":\"HR\"},{\"name\":\"Leave\"}],\"answerlist\":[],"
				+ "\"bestanswer\":{\"id\":612,\"userid\":3,\"text\":\"Twenty days.\",\"bestAnswer\":true}}", KnowQuestionDetail.class);
		assertEquals(2L, question.getUserid());
		assertEquals("Leave", question.getCategory()[1].getName());
		assertNull(question.getAnswerlist());
		assertEquals(612L, question.getBestanswer().getId());
		assertTrue(question.getBestanswer().isBestAnswer());
	}

	@Test
	public void aListOfCatalogsWithTheirChildrenAndAnEmptyList() throws Exception {
		List<Catalog> tree = JsonMapper.getInstance().jsonToList("[{\"id\":40,\"text\":\"IT Support\",\"pid\":0,\"children\":["
				+ "{\"id\":41,\"text\":\"Email\",\"pid\":40},{\"id\":42,\"text\":\"Devices\",\"pid\":40}]},{\"id\":43,\"text\":\"HR\",\"pid\":0}]",
				Catalog.class);
		assertEquals(2, tree.size());
		// Children are filled as typed arrays of Catalog: the first catalog is IT Support, and its
		// second child, Devices, has pid 40 pointing back at it.
		assertEquals(42L, tree.get(0).getChildren()[1].getId());
		assertEquals("Devices", tree.get(0).getChildren()[1].getText());
		assertEquals(40L, tree.get(0).getChildren()[1].getPid());
		assertEquals("HR", tree.get(1).getText());
		// A catalog without a children key keeps null.
		assertNull(tree.get(1).getChildren());
		// An empty answer is an empty list, not null: the catalogue widget counts it.
		assertTrue(JsonMapper.getInstance().jsonToList("[]", Catalog.class).isEmpty());
	}

	@Test
	public void theLoginStoredAsJsonComesBackWhole() throws Exception {
		LoginInfo login = JsonMapper.getInstance().jsonToBean("{\"taskCount\":3,\"sessionInfo\":{\"key\":\"JSESSIONID\",\"value\":\"S-1\"},"
				+ "\"sessionTokenInfo\":{\"key\":\"JSESSIONTOKEN\",\"value\":\"T-1\"},\"funcItems\":[\"MYCOURSE\",\"KNOWLEDGE\"],"
				+ "\"userInfo\":{\"id\":1,\"username\":\"Alice Chen\",\"sex\":\"F\",\"creditpoint\":120,\"remarks\":\"Says \\\"hi\\\"\\nevery day.\"}}",
				LoginInfo.class);
		// Writes the bean with beanToJson and reads it back, so every field must survive both
		// directions.
		LoginInfo stored = JsonMapper.getInstance().jsonToBean(JsonMapper.getInstance().beanToJson(login), LoginInfo.class);
		assertEquals(3, stored.getTaskCount());
		assertEquals("S-1", stored.getSessionInfo().getValue());
		assertEquals("JSESSIONTOKEN", stored.getSessionTokenInfo().getKey());
		assertArrayEquals(new String[] {"MYCOURSE", "KNOWLEDGE"}, stored.getFuncItems());
		assertEquals(1L, stored.getUserInfo().getId());
		assertEquals("Alice Chen", stored.getUserInfo().getUsername());
		assertEquals('F', stored.getUserInfo().getSex());
		assertEquals(120, stored.getUserInfo().getCreditpoint());
		// The quotes and line break in remarks come back intact, so beanToJson escapes them.
		assertEquals("Says \"hi\"\nevery day.", stored.getUserInfo().getRemarks());
	}

	@Test
	public void anArrayWithoutItsElementTypeOrMalformedTextIsRefused() throws Exception {
		// The untyped array is refused as soon as it appears in the JSON.
		assertRefused("{\"names\":[\"a\"]}", Untyped.class);
		// With the key absent, the same class parses and the field stays null, so refusal depends
		// on the data and not on the class alone.
		assertNull(JsonUtil.jsonToBean("{\"other\":1}", Untyped.class).getNames());
		// Text that is not JSON at all, such as a proxy's HTML page, is refused with the same
		// exception.
		assertRefused("<html><body>Proxy error</body></html>", LoginInfo.class);
		assertRefused("{\"id\":600,\"text\":", KnowQuestionDetail.class);
		try {
			// jsonToList throws JSONException too, checked here without the class-name test that
			// assertRefused makes.
			JsonUtil.jsonToList("{\"id\":40}", Catalog.class);
			fail("an object where a list is expected must be refused");
		} catch (JSONException expected) {
		}
	}

	/**
	 * Passes only when jsonToBean throws a JSONException whose message names the target class in
	 * full; for Untyped that is the binary name com.calledor.lms.client.JsonRulesTest$Untyped.
	 */
	private static void assertRefused(String json, Class<?> type) {
		try {
			JsonUtil.jsonToBean(json, type);
			fail("refused: " + json);
		} catch (JSONException expected) {
			assertTrue(expected.getMessage().contains(type.getName()));
		}
	}
}
