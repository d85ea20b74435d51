/*
 * Turns XML-like server responses into app state held by ApplicationData. Both parse methods read
 * a numeric code tag, use it as an ordinal into HTTPResponseCode, store the result, and make
 * further changes only on Success. An update response updates or creates categories and their
 * subcategories, inserts questions, and stores them as the latest questions. It then asks
 * ApplicationData to rebuild its groupings. Tags are found with XMLManualParser string searches;
 * the two DOM helpers serve callers that already hold parsed elements.
 */
package com.ralsaria.parser;

import com.ralsaria.custom.AppDebugLog;
import com.ralsaria.data.AppConstant;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Category;
import com.ralsaria.data.Question;
import com.ralsaria.data.SubCategory;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ParseManager
{
    private static final String TAG_CODE = "code";
    
	private static final String TAG_DATA = "data";
	private static final String TAG_DATE = "vdate";
	
	private static final String TAG_QUESTIONS = "questions";
	
	private static final String TAG_NAME = "name";
	
	private static final String TAG_CATEGORY = "category";
	private static final String TAG_TYPE = "type";
	private static final String TAG_SUB_CATEGORY = "subcategory";
	private static final String TAG_CAT_ID = "categoryid";
	
	private static final String TAG_ID = "id";
	
	private static final String TAG_QUESTION = "question";
	private static final String TAG_QUESTION_CONTENT = "content";
	private static final String TAG_QUE_ID = "id";
	private static final String TAG_QUE_INSERT_DATE = "insertdate";
	private static final String TAG_ANS1 = "answer1";
	private static final String TAG_ANS2 = "answer2";
	private static final String TAG_ANS3 = "answer3";
	private static final String TAG_ANS4 = "answer4";
	private static final String TAG_CORRECT_INDEX = "correctindex";
	private static final String TAG_FLAG = "flag";
	
	/**
	 * Non-numeric text becomes -1, which the callers' range check then rejects.
	 */
	private static int parseResponseCode(String code)
	{
		try
		{
			return Integer.parseInt(code);
		}
		catch(NumberFormatException e)
		{
			return -1;
		}
	}
	
	/**
	 * Returns the value of the first child, so an element like <name>Math</name> gives "Math" and
	 * a childless node gives "". If the first child is an element, the DOM returns null.
	 */
	public static String getNodeFinalValue(Node node)
	{
		if(node.getChildNodes().getLength() > 0)
			return node.getChildNodes().item(0).getNodeValue();
		return "";
	}
	
	/**
	 * Searches all descendants, not just direct children, and reads the first match's first child.
	 * That match must have a child node.
	 */
	public static String getValueForNode(Element node, String tag)
	{
		NodeList tagList = node.getElementsByTagName(tag);
		if(tagList.getLength() > 0)
    		return tagList.item(0).getFirstChild().getNodeValue();
		return "";
	}
	
	/**
	 * Returns true whenever an in-range code was stored, even if it is not Success. Returns false
	 * for empty content, a missing code, or an out-of-range code. Only Success marks the user as
	 * registered.
	 */
	public static boolean parseRegisterResponse(String content)
    {
    	AppDebugLog.println("Response in parseRegisterResponse : "+content);

        ApplicationData appdata = ApplicationData.getSharedInstance();
        
        if(content.length() > 0)
        {
            String code = XMLManualParser.getTagValue(TAG_CODE, content);
            if(code.length()>0)
            {
                int responseCode = parseResponseCode(code);
                AppConstant.HTTPResponseCode[] responseCodes = AppConstant.HTTPResponseCode.values();
                // The code is an ordinal: "0" selects the first constant, and "-1" or any value
                // equal to or above the constant count is rejected.
                if(responseCode < 0 || responseCode >= responseCodes.length)
                    return false;
                appdata.setResponseCode(responseCodes[responseCode]);
                if(appdata.getResponseCode() == AppConstant.HTTPResponseCode.Success)
                {
                    appdata.setRegisterd(true);
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns true only on Success after every update has been applied. Any non-numeric id, type,
     * index or flag throws NumberFormatException, which is not caught here and leaves the updates
     * partly applied.
     */
    public static boolean parseUpdateContentResponse(String content)
    {
    	ApplicationData appdata = ApplicationData.getSharedInstance();

        if(content.length() > 0)
        {
            String code = XMLManualParser.getTagValue(TAG_CODE, content);
            if(code.length()>0)
            {
                int responseCode = parseResponseCode(code);
                AppConstant.HTTPResponseCode[] responseCodes = AppConstant.HTTPResponseCode.values();
                if(responseCode < 0 || responseCode >= responseCodes.length)
                    return false;
                appdata.setResponseCode(responseCodes[responseCode]);
                if(appdata.getResponseCode() == AppConstant.HTTPResponseCode.Success)
                {
                	// Get Categories List from Application Data
                	ArrayList<Category> categoryList = appdata.getCategories();
                	// Get Sub Categories List from Application Data
                	ArrayList<SubCategory> subCategoryList = appdata.getSubCategories();
                	
                	// Get Update Date
                	String vDateStr = XMLManualParser.getTagValue(TAG_DATE, content);
                	// The date is stored even when the tag is absent, in which case it holds
                	// whatever getTagValue returns.
                	appdata.setUpdateContentDate(vDateStr);
                	
                	// Get Category List
                	ArrayList<String> categories = XMLManualParser.getMultipleTagList(TAG_CATEGORY, content);
                	if(categories.size() > 0)
                	{
                		for(String catContent : categories)
                		{
                			AppDebugLog.println("catContent in parseUpdateContentResponse : "+catContent);
                			
                			Category category;
                			SubCategory subCategory;
                			
                			String catId = XMLManualParser.getTagValue(TAG_ID, catContent);
                			String catName = XMLManualParser.getTagValue(TAG_NAME, catContent);
                			String catType = XMLManualParser.getTagValue(TAG_TYPE, catContent);
                			// An existing category keeps its object and gets a new name and type.
                			// An unknown id creates a new Category, which is inserted through
                			// ApplicationData.
                			category = appdata.getCategoryFromId(Integer.parseInt(catId));
                			if(category == null)
                			{
                				category = new Category();
                				category.setID(Long.parseLong(catId));
                				category.setName(catName);
                				appdata.insertCategory(category);
                				category.setType(Integer.parseInt(catType));
                				AppDebugLog.println("Creating New Category : "+catId+" : "+catName);
        			        }
                			else
                			{
                				category.setType(Integer.parseInt(catType));
                				category.setName(catName);
                				appdata.updateCategory(category);
                				AppDebugLog.println("Updating Existing Category  : "+catId+" : "+catName);
                			}
                			
                			// Get SubCategory List
                        	ArrayList<String> subCategories = XMLManualParser.getMultipleTagList(TAG_SUB_CATEGORY, catContent);
                        	if(subCategories.size() > 0)
                        	{
                        		for(String subCatContent : subCategories)
                        		{
                        			AppDebugLog.println("subCatContent in parseUpdateContentResponse : "+subCatContent);
                    			
                        			String subCatId = XMLManualParser.getTagValue(TAG_ID, subCatContent);
                        			String subCatName = XMLManualParser.getTagValue(TAG_NAME, subCatContent);
                        			
                        			// An existing subcategory is re-pointed to the category
                        			// currently being parsed through setCatId.
                        			subCategory = appdata.getSubCategoryFromId(Integer.parseInt(subCatId));
                                	if(subCategory == null)
                                	{
                                		subCategory = new SubCategory();
                                		subCategory.setID(Long.parseLong(subCatId));
                                		subCategory.setCatId(Integer.parseInt(catId));
                                		subCategory.setName(subCatName);
                                		appdata.insertSubCategory(subCategory);

                                		AppDebugLog.println("Creating New SubCategory : "+subCatId+" : "+subCatName+" : "+catId);
                            		}
                                	else
                        			{
                                		subCategory.setName(subCatName);
                                		subCategory.setCatId(Integer.parseInt(catId));
                                		appdata.updateSubCategory(subCategory);
                                		AppDebugLog.println("Updating Existing SubCategory : "+subCatId+" : "+subCatName+" : "+catId);
                        			}
                                	// contains uses equals, so an object already in the list is
                                	// not added a second time.
                                	if(!subCategoryList.contains(subCategory))
                                		subCategoryList.add(subCategory);
                        		}
                        	}
                        	
                        	// The category is added after its subcategories, once per block.
                        	if(!categoryList.contains(category))
                        		categoryList.add(category);
                		}
                	}
                	
                	// Creating Local Questions List to show Latest Added Questions
                	ArrayList<Question> latestQuestions = new ArrayList<Question>();
                	// Get Question List
                	ArrayList<String> questions = XMLManualParser.getMultipleTagList(TAG_QUESTION_CONTENT, content);
                	if(questions.size() > 0)
                	{
                		for(String queContent : questions)
                		{
                			Question question = new Question();
                			
                			String queId = XMLManualParser.getTagValue(TAG_ID, queContent);
                			String questionStr = XMLManualParser.getTagValue(TAG_QUESTION, queContent);
                			String ans1 = XMLManualParser.getTagValue(TAG_ANS1, queContent);
                			String ans2 = XMLManualParser.getTagValue(TAG_ANS2, queContent);
                			String ans3 = XMLManualParser.getTagValue(TAG_ANS3, queContent);
                			String ans4 = XMLManualParser.getTagValue(TAG_ANS4, queContent);
                			String correcrtIndex = XMLManualParser.getTagValue(TAG_CORRECT_INDEX, queContent);
                			// The question's "categoryid" value is stored as its subcategory id.
                			String catId = XMLManualParser.getTagValue(TAG_CAT_ID, queContent);
                			String flag = XMLManualParser.getTagValue(TAG_FLAG, queContent);
                			
                			question.setID(Long.parseLong(queId));
                			question.setQuestion(questionStr);
                			question.setAns1(ans1);
                			question.setAns2(ans2);
                			question.setAns3(ans3);
                			question.setAns4(ans4);
                			// The answers are appended in the order ans1 to ans4, so list
                			// positions 0 to 3 follow the answer numbers. The correct index is
                			// stored as read, without conversion.
                			question.getAnswers().add(ans1);
                			question.getAnswers().add(ans2);
                			question.getAnswers().add(ans3);
                			question.getAnswers().add(ans4);
                			question.setSubCatId(catId);
                			question.setDBAnswerIndex(Integer.parseInt(correcrtIndex));
                			question.setFlag(Integer.parseInt(flag));
                			
                			latestQuestions.add(question);
                			// Every question is inserted without first checking whether its id
                			// already exists.
                			appdata.insertQuestion(question);
                		}
                	}
                	
                	// Replaces the latest-questions list on each Success, even with an empty list
                	// when the response has no questions.
                	appdata.setLatestCurrentAffairQuestions(latestQuestions);
                	
                	// These regrouping calls run after all inserts so that the groupings include
                	// the newly parsed categories, subcategories and questions.
                	appdata.setSubCategoriesAsPerCategory();
                	appdata.setQuestionsAsPerCategory();
                	appdata.setQuestionsAsPerSubCategory();
                	appdata.setCategoriesBGrColor();
                	return true;
                }
            }
        }
        
        return false;
    }
}
