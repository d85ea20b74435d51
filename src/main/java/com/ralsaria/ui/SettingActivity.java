/*
 * Shows a settings screen whose list rows open choice dialogs, a subcategory picker panel and a
 * daily reminder time picker, and writes each choice into the shared ApplicationData object.
 * onCreate finds the views, starts the banner ad and calls initialize, which builds the choice
 * lists, binds both adapters and loads stored values into the display strings the option rows
 * read. onItemClick records the tapped row in currentSelectedoptionIndex, and setMode later reads
 * it to know which setting a dialog choice belongs to. The subcategory panel keeps its checkmarks
 * on the shared SubCategory objects and a running selectionCount, which okClicked turns into a
 * ';'-joined ID string, or "-1" for all. Choosing a reminder time rebuilds a week of stored
 * reminders and scheduled notifications.
 */
package com.ralsaria.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.ralsaria.custom.ActivityAdMobInterface;
import com.ralsaria.custom.ActivityInterface;
import com.ralsaria.custom.AppDebugLog;
import com.ralsaria.custom.CustomAdListener;
import com.ralsaria.data.AppConstant;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.Category;
import com.ralsaria.data.SubCategory;
import com.ralsaria.data.TestReminder;
import com.ralsaria.data.User;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nortevia.ralsaria.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SettingActivity extends Activity implements ActivityInterface,AdapterView.OnItemClickListener,ActivityAdMobInterface, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,TimePickerDialog.OnTimeSetListener
{
	private RelativeLayout 	bgr;
	private ListView 		listView;
	/**
	 * Display strings for the option rows; the adapter reads these fields on every redraw, so they
	 * must be updated before notifyDataSetChanged is called.
	 */
	private String quizTime  = "";
	private String quizQuestionCount  = "";
	private String studyMode  = "";
	private String favoriteQuestionsMode  = "";
	private String testMode  = "";
	/**
	 * Quiz subcategory selection in the stored format: "-1" means every subcategory, otherwise
	 * subcategory IDs joined by ';', such as "4;7;12".
	 */
	private	String selectedCat ="";
	/**
	 * Both reminder defaults are overwritten from ApplicationData in setSettingValues before any
	 * row is drawn.
	 */
	private boolean isDailyReminderOn = true;
	private String dailyRemindertime ="10:00 AM";//default
	private String[] questionModes;
	private String[] testModes;
	private String[] quizTimesArray;
	private String[] questionCountsArray;
	/**
	 * The lists back setMode's lookup of the chosen value, while the matching arrays feed the
	 * dialog items; both hold the same strings in the same order, so a dialog index works on
	 * either.
	 */
	private ArrayList<String> questionCounts;
	private ArrayList<String> quizTimes;//in minutes

	/**
	 * Row position of the last tapped option; -1 until the first tap, and read by setMode to route
	 * a dialog choice.
	 */
	private int currentSelectedoptionIndex;
	private Context context;
	private ApplicationData appData;
	private User currentUser;
	private AlertDialog.Builder builder;
	private OptionListAdapter optionsAdapter;
	private ImageView titleCheckBox;
	private ExpandableListView categoriesView;
	private ArrayList<Category> categoryList;
	private ArrayList<SubCategory> subCategoryList;
	private ExpandableListAdapter adapter;
	/**
	 * Number of subcategories currently checked in the panel; when it reaches
	 * subCategoryList.size() the title checkbox shows as checked.
	 */
	private int selectionCount =0;

	/**
	 * Dialog ID passed to showDialog and matched in onCreateDialog.
	 */
	private final int timePickerId = 2;
	private AdView mAdView;
	private TimePickerDialog timePicker;
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		listView 		=	(ListView) findViewById(R.id.settingOptions);
		bgr 			= (RelativeLayout) findViewById(R.id.bgr);
		// The category panel overlay stays hidden until row 3 is tapped.
		bgr.setVisibility(View.GONE);
		
		categoriesView 	= (ExpandableListView) findViewById(R.id.categories);
		titleCheckBox 	=	(ImageView) findViewById(R.id.titleCheckbox);
		mAdView 		= (AdView) findViewById(R.id.adView);
	    mAdView.setAdListener(new CustomAdListener(this));
	    // Initiate a generic request to load it with an ad
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
		
		// Runs after every findViewById above, because initialize and the methods it calls use
		// listView, categoriesView and titleCheckBox.
		initialize();
	}
	
	@Override
	protected void onResume()
	{
	    super.onResume();
	    // Resume the AdView.
	    mAdView.resume();
	}
	
	@Override
	protected void onPause()
	{
	    // Pause the AdView.
	    mAdView.pause();
	    super.onPause();
	}
	
	@Override
	protected void onDestroy() 
	{
	    // Destroy the AdView.
	    mAdView.destroy();
		super.onDestroy();
	}
	@Override
	protected Dialog onCreateDialog(int id)
	{
	   Dialog sPicker = null;
	   // Only the time picker is a managed dialog; other IDs get null. The instance is built
	   // earlier in initializePickers.
	   if(id == timePickerId)
	   {
		   sPicker = timePicker;
	   }
	   return sPicker;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// ApplicationData re-applies its orientation setting to this activity after each
		// configuration change.
		ApplicationData.getSharedInstance().setActivityOrientation(this);
	}
	
	public void homeClicked(View view) 
	{
		appData.goToHomeScreen(this);
	}	
	
	public void hideCategoryList(View view)
	{
		cancelSubCatSelection();
	}
	
	public void okClicked(View view)
	{
		AppDebugLog.println("selectionCount in okClicked :"+selectionCount);
		// No checks and all checks both collapse to "-1", so selecting every subcategory is stored
		// the same way as the default.
		if(selectionCount <= 0 || selectionCount == subCategoryList.size())
		{
			selectedCat = "-1";
		}
		else
		{
			selectedCat = "";
			// Joins the checked IDs in list order; for example, checked IDs 4, 7 and 12 give
			// "4;7;12".
			for(SubCategory subCat : subCategoryList)
			{
				if(subCat.isCheckedForQuiz())
				{
					if(selectedCat.length() > 0 && !selectedCat.equals(""))
					{
						selectedCat = selectedCat+";"+Long.toString(subCat.getID());
					}
					else
					{
						selectedCat = Long.toString(subCat.getID());
					}
				}
			}
		}
		// The new selection is stored only if it has enough questions for the stored question
		// count; either way setSelectedCatValue reloads the stored value, so a rejected selection
		// reverts the panel to the previous one.
		if(isValidQuestionCount(selectedCat, appData.getQuizQuestionCount()))
		{
			appData.setQuizQuestionSubCatId(selectedCat);
			setSelectedCatValue(); 
			bgr.setVisibility(View.GONE);
		}
		else
		{
			appData.showUserAlert(this, getString(R.string.alert_title_error), getString(R.string.alert_body_quiz_question_count_not_enough), null);
			bgr.setVisibility(View.GONE);
			setSelectedCatValue();
		}
	}
	
	/**
	 * Adds up the question totals of the selected subcategories and compares them with the wanted
	 * count. For example, subcategories with 8 and 5 questions give 13, which passes a setting of
	 * 10 but fails 20.
	 */
	private boolean isValidQuestionCount(String subCatId, int quizQuestionsCountAsPerSetting) 
	{
		boolean isValid = false;
		int quizQuestionsCountAsPerSubCat = 0;
		
		AppDebugLog.println("subCatId in isValidQuestionCount :"+subCatId);
		
		// Any ID string containing "-1" counts every question in every subcategory.
		if(subCatId.contains("-1"))
		{
			for(SubCategory subCategory: subCategoryList)
			{
				quizQuestionsCountAsPerSubCat += subCategory.getQuestions().size();
			}
		}
		else
		{
			String [] subCatIdsArray = selectedCat.split(";");
			
			for(String subCatIdStr : subCatIdsArray)
			{
				SubCategory subCategory = appData.getSubCategoryFromId(Integer.parseInt(subCatIdStr));
				
				// IDs that match no subcategory add nothing to the total; a non-numeric ID makes
				// Integer.parseInt throw.
				if(subCategory != null)
				{
					quizQuestionsCountAsPerSubCat += subCategory.getQuestions().size();
				}
			}
		}
		
		AppDebugLog.println("quizQuestionsCountAsPerSetting quizQuestionsCountAsPerSubCat in isValidQuestionCount : "+quizQuestionsCountAsPerSetting+" : "+quizQuestionsCountAsPerSubCat);
		isValid = quizQuestionsCountAsPerSubCat >=quizQuestionsCountAsPerSetting; 
		return isValid;
	}

	public void cancelClicked(View view)
	{
		cancelSubCatSelection();
	}
	
	/**
	 * Toggles every subcategory at once; the view's tag, "0" or "1", records the current state and
	 * is kept in step by setTitleCheckBox.
	 */
	public void titleCheckBoxclicked(View v)
	{
		titleCheckBox = (ImageView) v;
		if(titleCheckBox.getTag().toString().equals("0"))
		{
			titleCheckBox.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
			titleCheckBox.setTag("1");
			
			// Setting the count directly to the list size keeps it in step with the flags set
			// below.
			selectionCount = subCategoryList.size();
			for(SubCategory subCategory : subCategoryList)
			{
				subCategory.setCheckedForQuiz(true);
			}
		}
		else
		{
			titleCheckBox.setImageDrawable(getResources().getDrawable(R.drawable.checkbox));
			titleCheckBox.setTag("0");
			selectionCount = 0;
			
			for(SubCategory subCategory : subCategoryList)
			{
				subCategory.setCheckedForQuiz(false);
			}
		}
		// Redraws the child rows so their checkbox images follow the new flags.
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The order matters: the choice arrays and mode strings must exist before setSettingValues
	 * indexes them, and both adapters and subCategoryList must be set before setSelectedCatValue
	 * notifies them and counts subcategories.
	 */
	private void initialize()
	{
		appData 	= ApplicationData.getSharedInstance();
		context		= appData.getAppContext();
		currentSelectedoptionIndex = -1;
		currentUser = appData.getCurrentUser();
		builder 	= new AlertDialog.Builder(this);
		generateQuizOptionsList();
		questionModes = getResources().getStringArray(R.array.question_modes);
		testModes = getResources().getStringArray(R.array.test_modes);
		
		// The option adapter and its item listener are attached only once.
		if(optionsAdapter == null)
		{
			optionsAdapter 	= new OptionListAdapter(context);
			listView.setAdapter(optionsAdapter);
			listView.setOnItemClickListener(this);
		}
		
		categoryList 	= appData.getCategories();
		subCategoryList = appData.getSubCategories();
		adapter 		= new ExpandableListAdapter(context);
		categoriesView.setAdapter(adapter);
		categoriesView.setOnGroupClickListener(this);
		categoriesView.setOnChildClickListener(this);
		setSettingValues();
	}
	
	/**
	 * Builds 20 question counts (10 to 200) and 18 quiz times in minutes (10 to 180), both in
	 * steps of 10. Because each value is unique, indexOf returns the loop position, so each array
	 * matches its list.
	 */
	private void generateQuizOptionsList()
	{
		questionCounts 	= new ArrayList<String>();
		quizTimes 		= new ArrayList<String>();
		
		for(int i=10; i<=200; i+=10)
		{
			questionCounts.add(Integer.toString(i));
		}
		
		for(int i=10; i<=180; i+=10)
		{
			quizTimes.add(Integer.toString(i));
		}
		
		this.questionCountsArray = new String[this.questionCounts.size()];
		this.quizTimesArray		 = new String[this.quizTimes.size()];
		
		for(String count: this.questionCounts)
		{
			int index = this.questionCounts.indexOf(count);
			this.questionCountsArray[index] = count;
		}
		
		for(String time: this.quizTimes)
		{
			int index = this.quizTimes.indexOf(time);
			this.quizTimesArray[index] = time;
		}
	}
	
	/**
	 * Converts stored settings into display text; mode settings are stored as array indexes, so a
	 * stored mode outside the resource array would throw here.
	 */
	private void setSettingValues()
	{
		quizTime 					= getTimeAsperFormat(appData.getQuizTime());
		quizQuestionCount  			= Integer.toString(appData.getQuizQuestionCount());
		studyMode  					= questionModes[appData.getStudyMode()];
		favoriteQuestionsMode  		= questionModes[appData.getFavoriteQuestionMode()];
		testMode 					= testModes[appData.getTestMode()];
		isDailyReminderOn 			= appData.isDailyReminderOn();
		dailyRemindertime  			= appData.getDailyReminderTime();
		
		setSelectedCatValue();
		initializePickers();
	}
	
	@SuppressLint("NewApi")
	private void initializePickers()
	{
		// Built once with the current hour and minute in 24-hour mode; later showDialog calls
		// reuse this same dialog.
		Calendar calendar 	= Calendar.getInstance();
		
		if(timePicker == null)
		{
			timePicker = new TimePickerDialog(this, this,
				    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		}
	}
	
	
	
	/**
	 * Rebuilds the panel state from the stored selection rather than from the checkmarks: it
	 * clears every flag, then counts the stored IDs that resolve to a subcategory.
	 */
	private void setSelectedCatValue()
	{
		selectionCount = 0;
		
		for(SubCategory subCategory : subCategoryList)
		{
			subCategory.setCheckedForQuiz(false);
		}
		selectedCat =appData.getQuizQuestionSubCatId();
		
		AppDebugLog.println("Selected SubCatId in setSelectedCatValue : "+selectedCat);
		
		// An empty stored string, or one containing "-1", falls to the else branch and means every
		// subcategory.
		if(appData.getQuizQuestionSubCatId().length() > 0 && !appData.getQuizQuestionSubCatId().equals("") && !appData.getQuizQuestionSubCatId().contains("-1"))
		{
			String [] subCatIdsArray = appData.getQuizQuestionSubCatId().split(";");
			
			for(String subcatId: subCatIdsArray)
			{
				AppDebugLog.println("SubcatId : "+subcatId);
				SubCategory subCategory = appData.getSubCategoryFromId(Integer.parseInt(subcatId));
				
				if(subCategory != null)
				{
					selectionCount++;
				}
			}
		}
		else
		{
			selectedCat = "-1";
			selectionCount = subCategoryList.size();
		}
		if(optionsAdapter != null)
		{
			optionsAdapter.notifyDataSetChanged();
		}
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		
		// The title checkbox is updated last, after selectionCount has its final value.
		setTitleCheckBox();
	}
	
	private void setTitleCheckBox() 
	{
		// Uses >= so that a count that has reached or passed the list size shows as checked.
		if(selectionCount >= subCategoryList.size())
		{
			titleCheckBox.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
			titleCheckBox.setTag("1");
		}
		else
		{
			titleCheckBox.setImageDrawable(getResources().getDrawable(R.drawable.checkbox));
			titleCheckBox.setTag("0");
		}
	}

	/**
	 * Discards unsaved panel changes by reloading the count from the stored selection; here every
	 * ';'-separated ID is counted, whether or not it resolves, for example "4;7" gives 2.
	 */
	private void cancelSubCatSelection()
	{
		selectedCat = appData.getQuizQuestionSubCatId();
		
		if(selectedCat.contains("-1"))
		{
			selectionCount = subCategoryList.size();
		}
		else
		{
			String [] subCatIdsArray = selectedCat.split(";");
			selectionCount = subCatIdsArray.length;
		}
		bgr.setVisibility(View.GONE);
		setTitleCheckBox();
		// ApplicationData is asked to refresh its subcategory state from the stored selection.
		appData.setQuizQuestionsSubCategories();
	}
	 
	/**
	 * Turns seconds into HH:MM:SS; for example 5400 gives 1 hour, 0 minutes left over and then 30
	 * minutes, so "01:30:00". Hours are not capped at 24.
	 */
	@SuppressLint({ "InlinedApi", "NewApi", "DefaultLocale" })
	private String getTimeAsperFormat(int timeInSec)
	{
		int hours = timeInSec / 3600;
		int minutes = (timeInSec % 3600) / 60;
		int seconds = timeInSec % 60;
		
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}
	
	/**
	 * Builds the category row text: "-1" gives the default category label, otherwise the names of
	 * the resolved IDs joined by " | ", such as "A | B" for two IDs. Unknown IDs are skipped.
	 */
	private String getSubCatName(String subCatIdStr) 
	{
		String subCatNames ="";
		
		if(subCatIdStr.contains("-1"))
		{
			subCatNames = getString(R.string.lbl_default_category);
		}
		else
		{
			String [] subCatIdsArray = subCatIdStr.split(";");
			for(String subCatId: subCatIdsArray)
			{
				SubCategory subCategory = appData.getSubCategoryFromId(Integer.parseInt(subCatId));
				
				if(subCategory != null)
				{
					if(subCatNames.length() > 0 && !subCatNames.equalsIgnoreCase(""))
					{
						subCatNames += " | "+subCategory.getName();
					}
					else
					{
						subCatNames = subCategory.getName();
					}
				}
			}
		}
		
		return subCatNames;
	}

	/**
	 * Lists the settings as section header rows and option rows. Each entry in setting_options is
	 * added twice, and the first entry four times, so with five entries the rows are: 0 header, 1
	 * to 3 options, then headers at 4, 6, 8 and 10 and options at 5, 7, 9 and 11.
	 */
	private class OptionListAdapter extends BaseAdapter
	{
		private LayoutInflater 	mInflater;
		private ArrayList<String>	options;

		final int SECTION = 0;
		final int CELL = 1;

		@Override
		public int getViewTypeCount() 
		{
			return 2;
		}

		/**
		 * The first four rows are special: only row 0 is a header. After that, even rows are
		 * headers and odd rows are options, which matches how the constructor repeats the entries.
		 */
		@Override
		public int getItemViewType(int position) 
		{
			int returnValue = SECTION;

			if(position <= 3)
			{
				returnValue = (position == 0)?SECTION:CELL;
			}
			else
			{
				returnValue = (position % 2 == 0)?SECTION:CELL;
			}
			return returnValue;
		}

		/**
		 * Header rows ignore taps, so onItemClick only receives option rows.
		 */
		public boolean isEnabled(int position)
		{
			return getItemViewType(position) != SECTION;
		}

		public OptionListAdapter(Context context)
		{
			mInflater 	= LayoutInflater.from(context);
			options = new ArrayList<String>();
			String []optArray = getResources().getStringArray(R.array.setting_options);
			for(int i=0;i<optArray.length;i++)
			{
				String opt = optArray[i];
				if(i == 0)
				{
					options.add(opt);
					options.add(opt);
				}
				options.add(opt);
				options.add(opt);
			}
		}

		public int getCount() 
		{
			return options.size();
		}

		public Object getItem(int position) 
		{
			return options.get(position);
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			final int type = getItemViewType(position);

			if(type == SECTION)
			{
				SectionHolder holder;

				if (convertView == null) 
				{
					convertView = mInflater.inflate(R.layout.cell_setting_section, null);
					holder = new SectionHolder();
					holder.section = (TextView)convertView.findViewById(R.id.section);
					convertView.setTag(holder);
				} 
				else
				{
					holder = (SectionHolder) convertView.getTag();
				}

				holder.section.setText(options.get(position));
			}
			else
			{
				// Option rows are always inflated fresh instead of reusing convertView, because
				// row 11 and the other option rows share one view type but use different layouts,
				// so a recycled view could have the wrong layout.
				CellHolder holder = new CellHolder();
				
				// Row 11 uses the reminder layout, which has no lbl view; the second switch never
				// sets lbl for that row.
				switch(position)
				{
				case 11:
					convertView = mInflater.inflate(R.layout.cell_setting_reminder, null);
					holder.reminderToogle = (ToggleButton) convertView.findViewById(R.id.reminderToogle);
					holder.selection = (TextView)convertView.findViewById(R.id.selection);
					break;

				default:
					convertView = mInflater.inflate(R.layout.cell_setting_option, null);
					holder.lbl = (TextView)convertView.findViewById(R.id.lbl);
					holder.selection = (TextView)convertView.findViewById(R.id.selection);
					break;
				}
				
				convertView.setTag(holder);
				
				switch(position)
				{
					case 1:
					holder.lbl.setText(getString(R.string.hint_set_quiz_time));
					holder.selection.setText(quizTime);
					break;
					
					case 2:
					holder.lbl.setText(getString(R.string.hint_set_quiz_question_count));
					holder.selection.setText(quizQuestionCount);
					break;
					
					case 3:
					holder.lbl.setText(getString(R.string.hint_set_category));
					holder.selection.setText(getSubCatName(selectedCat));
					break;
					
					case 5:
					holder.lbl.setText(getString(R.string.hint_set_mode));
					holder.selection.setText(studyMode);
					break;
					
					case 7:
					holder.lbl.setText(getString(R.string.hint_set_mode));
					holder.selection.setText(favoriteQuestionsMode);
					break;
					
					case 9:
					holder.lbl.setText(getString(R.string.hint_set_mode));
					holder.selection.setText(testMode);
					break;
					
					case 11:
					// Making the toggle unfocusable lets the ListView still send the row tap for
					// row 11 to onItemClick.
					holder.reminderToogle.setFocusable(false);
					holder.reminderToogle.setFocusableInTouchMode(false);
					// The checked state is set before the listener is attached, so drawing the row
					// does not write the setting back to ApplicationData.
					holder.reminderToogle.setChecked(isDailyReminderOn);
					
					final RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.container2);
					final TextView selection = (TextView)convertView.findViewById(R.id.selection);
					
					if(isDailyReminderOn)
					{
						holder.selection.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.selection.setVisibility(View.GONE);
					}
					
					holder.selection.setText(dailyRemindertime);
					
					// Toggling saves the new state at once and shows or hides the reminder time;
					// onItemClick then opens the time picker only while the reminder is on.
					holder.reminderToogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
						{
							isDailyReminderOn =  isChecked;
							appData.setIsDailyReminderOn(isDailyReminderOn);
							if(isChecked)
							{
								selection.setVisibility(View.VISIBLE);
							}
							else
							{
								selection.setVisibility(View.GONE);
							}
						}
					});
					break;
				}
			}

			return convertView;
		}

		private class SectionHolder
		{
			private TextView section;
		}

		private class CellHolder
		{
			private TextView lbl;
			private TextView selection;
			private ToggleButton reminderToogle;
		}
	}

	/**
	 * Applies a dialog choice, where selectedOption is the index of the tapped item, to the
	 * setting of the row stored by onItemClick; rows with no case here change nothing.
	 */
	private void setMode(int selectedOption) 
	{
		String selection="";

		// The case numbers are the option rows, because onItemClick stores the row position and
		// these branches are reached from rows 1, 2, 5, 7 and 9.
		switch(currentSelectedoptionIndex)
		{
			case 1:
			selection 	= quizTimes.get(selectedOption);
			// Quiz time is stored in seconds; for example, choosing "90" stores 5400 and shows
			// "01:30:00".
			quizTime 	= getTimeAsperFormat(Integer.parseInt(selection)*60);
			appData.setQuizTime(Integer.parseInt(selection)*60);
			break;
			
			case 2:
			// The count is checked against the stored subcategory selection; if there are too few
			// questions, the old count stays and an alert is shown.
			if(isValidQuestionCount(appData.getQuizQuestionSubCatId(), Integer.parseInt(questionCounts.get(selectedOption))))
			{
				selection 	= questionCounts.get(selectedOption);
				quizQuestionCount = selection;
				appData.setQuizQuestionCount(Integer.parseInt(selection));
			}
			else
			{
				appData.showUserAlert(this, getString(R.string.alert_title_error), getString(R.string.alert_body_quiz_question_count_not_enough), null);
			}
			break;
			
			case 5:
			selection 	= questionModes[selectedOption];
			studyMode  	= selection;
			// The mode settings store the item index, which setSettingValues later uses to look up
			// the display string.
			appData.setStudyMode(selectedOption);
			break;
			
			case 7:
			selection 	= questionModes[selectedOption];
			favoriteQuestionsMode = selection;
			appData.setFavoriteQuestionMode(selectedOption);
			break;
			
			case 9:
			selection 	= testModes[selectedOption];
			testMode  	= selection;
			appData.setTestMode(selectedOption);
			break;
		}
		optionsAdapter.notifyDataSetChanged();
	}

	/**
	 * One builder is reused for every choice dialog; each call replaces its title and items before
	 * showing a new dialog. Cancel only dismisses it.
	 */
	private void showOption(String title,String [] options)
	{
		if(builder  == null)
		{
			builder = new AlertDialog.Builder(this);
		}

		builder.setTitle(title);
		builder.setItems(options, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				setMode(which);
			}
		}).setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{

			}
		}).show();
	}
	
	/**
	 * Shows the panel overlay; edits made there stay on the SubCategory objects until okClicked or
	 * cancelSubCatSelection.
	 */
	private void showCatSelectionMenu()
	{
		bgr.setVisibility(View.VISIBLE);
		appData.setQuizQuestionsSubCategories();
		
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		AppDebugLog.println("SubCat : "+selectedCat);
	}

	/**
	 * Returns false, so the list carries on with its default child click handling.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id)
	{
		android.widget.ExpandableListAdapter adapter = categoriesView.getExpandableListAdapter();
		SubCategory subCategory = (SubCategory) adapter.getChild(groupPosition, childPosition);
		long subCatId = subCategory.getID();
		String subCatIdStr = Long.toString(subCatId);
		
		return false;
	}

	/**
	 * Categories without subcategories are only logged; returning false keeps the default expand
	 * and collapse.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id)
	{
		Category category = categoryList.get(groupPosition);
		
		if(category.getSubCategories().size() <= 0)
		{
			long catId = category.getID();
			String catIdString = "cat"+Long.toString(catId);
			AppDebugLog.println("Cat Id : "+catIdString);
		}
		return false;
	}

	/**
	 * Shows categories as groups and their subcategories as children, read from the activity's
	 * categoryList. Child rows carry the quiz checkboxes.
	 */
	private class ExpandableListAdapter extends BaseExpandableListAdapter 
	{
	   private LayoutInflater mInflater;
	   
	    public ExpandableListAdapter(Context context)
	    {
	    	mInflater =	LayoutInflater.from(context);
	    }
	    
		public SubCategory getChild(int groupPosition, int childPosition)
		{
			return categoryList.get(groupPosition).getSubCategories().get(childPosition);
		}

		/**
		 * IDs are positions, which the list treats as stable because hasStableIds returns true.
		 */
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		public int getChildrenCount(int groupPosition)
		{
			return categoryList.get(groupPosition).getSubCategories().size();
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			 ViewHolder holder;
		     View resultView = convertView;
		     
		     if (resultView == null)
		     {
		    	resultView = mInflater.inflate(R.layout.cell_sub_category_settings, null);
		     	holder = new ViewHolder();
		     	holder.textLabel = (TextView) resultView.findViewById(R.id.subCategory);
		     	holder.textCount = (TextView) resultView.findViewById(R.id.count);
		    	holder.selection = (ImageView) resultView.findViewById(R.id.selection);
		     	resultView.setTag(holder);
		     }
		     else
		     {
		    	holder = (ViewHolder) resultView.getTag();
		     }
		     
		    final SubCategory subCategory = getChild(groupPosition, childPosition);
		    holder.textLabel.setText(subCategory.getName());
		    holder.textCount.setText(Integer.toString(subCategory.getQuestions().size()));
		    holder.textLabel.setTag(subCategory);
		    holder.selection.setTag(subCategory);
		    
		    if(subCategory.isCheckedForQuiz())
		    {
		    	holder.selection.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
		    }
		    else
		    {
		    	holder.selection.setImageDrawable(getResources().getDrawable(R.drawable.checkbox));
		    }
		    
		    // Flips the flag on the subcategory bound to this row and changes selectionCount by
		    // one to match, then refreshes the title checkbox; nothing is stored until okClicked.
		    holder.selection.setOnClickListener(new View.OnClickListener() 
		    {
				@Override
				public void onClick(View v) 
				{
					ImageView checkbox = (ImageView) v;
					SubCategory clickedSubCat = (SubCategory) checkbox.getTag();
					String tempsubCatIdStr = Long.toString(clickedSubCat.getID());
					
					if(subCategory.isCheckedForQuiz())
					{
						checkbox.setImageDrawable(getResources().getDrawable(R.drawable.checkbox));
						subCategory.setCheckedForQuiz(false);
						selectionCount--;
					}
					else
					{
						checkbox.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
						subCategory.setCheckedForQuiz(true);
						selectionCount++;
					}
					setTitleCheckBox();
				}
			});
		    
		    // Color.parseColor throws IllegalArgumentException if the stored color string is not a
		    // valid color.
		    resultView.setBackgroundColor(Color.parseColor(subCategory.getBgrColor()));
		    return resultView;
		}
		
		public Category getGroup(int groupPosition)
		{
			return categoryList.get(groupPosition);
		}

		public int getGroupCount()
		{
			return categoryList.size();
		}

		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@SuppressLint("NewApi")
		public View getGroupView(int groupPosition, boolean isExpanded, View theConvertView, ViewGroup parent) 
		{
			int stateSetIndex;
			ViewHolder holder;
			View resultView = theConvertView;
		    
		    if (resultView == null)
		    {
		    	resultView = mInflater.inflate(R.layout.cell_category_settings, null);
		    	holder = new ViewHolder();
		    	holder.textLabel = (TextView) resultView.findViewById(R.id.category);
		    	resultView.setTag(holder);
		    }
		    else
		    {
		    	holder = (ViewHolder) resultView.getTag();
		    }
		    
		    View ind = resultView.findViewById(R.id.explicit_indicator);
		    
		    if (ind != null) 
		    {
		        ImageView indicator = (ImageView) ind;
		        if (getChildrenCount(groupPosition) == 0) 
		        {
		            // INVISIBLE rather than GONE, so the indicator keeps its space and the labels
		            // stay aligned.
		            indicator.setVisibility(View.INVISIBLE);
		        }
		        else
		        {
		            indicator.setVisibility(View.VISIBLE);
		            // Index 1 of AppConstant.GROUP_STATE_SETS is used for an expanded group and
		            // index 0 for a collapsed one; setting the drawable's state lets it show the
		            // matching image.
		            stateSetIndex = isExpanded ? 1 : 0;
		            Drawable drawable = indicator.getDrawable();
		            drawable.setState(AppConstant.GROUP_STATE_SETS[stateSetIndex]);
		        }
		    }

		    Category category = getGroup(groupPosition);
		    holder.textLabel.setText(category.getName());
		    resultView.setBackgroundColor(Color.parseColor(category.getBgrColor()));
		    return resultView;
		}

		public boolean hasStableIds()
		{
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
		
		private class ViewHolder 
	    {
	        TextView textLabel;
	        TextView textCount;
	        ImageView selection;
	    }
	}

	/**
	 * Every tap is recorded in currentSelectedoptionIndex first, because the dialogs opened here
	 * report back through setMode, which needs the row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
	{
		AppDebugLog.println("Pos : "+pos);
		currentSelectedoptionIndex = pos;
		
		switch(pos)
		{
			case 1:
			showOption(getString(R.string.title_time_selection), quizTimesArray );
			break;
			
			case 2:
			showOption(getString(R.string.title_count_selection), questionCountsArray );
			break;
			
			case 3:
			showCatSelectionMenu();
			break;
			
			case 5:
			showOption(getString(R.string.title_mode_selection), questionModes );
			break;
			
			case 7:
			showOption(getString(R.string.title_mode_selection), questionModes );
			break;
			
			case 9:
			showOption(getString(R.string.title_mode_selection), testModes );
			break;
			
			// The time picker opens only while the daily reminder is on; otherwise tapping the row
			// does nothing.
			case 11:
			if(isDailyReminderOn)
			{
				showDialog(timePickerId);
			}
			break;
			
			default:
			break;
		}
	}

	/**
	 * Shows or hides the banner; GONE also gives its space back to the layout.
	 */
	@Override
	public void displayAd(boolean showAd) 
	{
		if(showAd)
		{
			mAdView.setVisibility(View.VISIBLE);
		}
		else
		{
			mAdView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		// The picker calls this once, when its Set button is pressed.
		AppDebugLog.println("In onTimeSet  : ");
		Calendar calendar 	= Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		// The picked time is stored as text in AppConstant.timeFormat, which
		// setPendigQuizReminders and createNewReminder later join to a date string.
		dailyRemindertime = appData.getDateStringFromDate(AppConstant.timeFormat, calendar.getTime());
		appData.setDailyReminderTime(dailyRemindertime);
		optionsAdapter.notifyDataSetChanged();
		setPendigQuizReminders();
	}
	
	/**
	 * Replaces all pending reminders with up to seven daily ones. Today is included only if the
	 * reminder time has not passed yet; for example, at 11:00 a 10:00 reminder creates six, for
	 * days 1 to 6, and a 12:00 reminder creates seven.
	 */
	private void setPendigQuizReminders()
	{
		 appData.removeAllPendingTestReminders();
		 Date curDateTime = Calendar.getInstance().getTime();
		 String curDate = appData.getDateStringFromDate(AppConstant.dateFormat,curDateTime);
		 String alarmDateTimeStr = curDate +" "+dailyRemindertime;
		 // Relies on AppConstant.datetimeFormat parsing a dateFormat string, a space and a
		 // timeFormat string.
		 Date alarmDateTime = appData.getDateFromdateString(AppConstant.datetimeFormat, alarmDateTimeStr);
		 
		 AppDebugLog.println("Cur & alarm DateTime in setPendigQuizReminders  : "+curDateTime+" : "+alarmDateTime);
		 
		 for(int i=0; i<7; i++)
		 {
			 if(i == 0)
			 {
				 if(!alarmDateTime.before(curDateTime))
				 {
					 Calendar calendar = Calendar.getInstance();
					 calendar.add(Calendar.DATE, i);
					 String dateStr = appData.getDateStringFromDate(AppConstant.dateFormat, calendar.getTime());
					 createNewReminder(dateStr);
				 }
			 }
			 else
			 {
				 Calendar calendar = Calendar.getInstance();
				 calendar.add(Calendar.DATE, i);
				 String dateStr = appData.getDateStringFromDate(AppConstant.dateFormat, calendar.getTime());
				 createNewReminder(dateStr);
				 
				 // Records the date of the last day created, day 6, in ApplicationData.
				 if(i == 6)
				 {
					 appData.setDailyReminderLastDate(dateStr);
				 }
			 }
		 }
	}
	
	/**
	 * Creates one reminder for the given date at the stored daily time, adds it to the current
	 * user's list if not already there, saves it, schedules its notification and saves the
	 * notification ID.
	 */
	private void createNewReminder(String dateStr)
	{
		 String reminderDateTimeStr = dateStr+" "+dailyRemindertime;
		 Date reminderDateTime = appData.getDateFromdateString(AppConstant.datetimeFormat, reminderDateTimeStr);
		 String msg = getString(R.string.reminder_msg_pending_quiz);
		
		 AppDebugLog.println("Date in createNewReminder : "+reminderDateTimeStr);
		 
		 TestReminder reminder = new TestReminder();
		 reminder.setReminderDate(dateStr); 
		 reminder.setReminderMsg(msg);
		 reminder.setReminderTime(reminderDateTime.getTime());
		 reminder.setReminderType(2);
		
		 if(currentUser != null)
		 {
			 reminder.setUserId((int)currentUser.getID());
			 
			 // contains uses TestReminder's equals, so this check only stops duplicates if equals
			 // compares reminder fields.
			 if(!currentUser.getReminders().contains(reminder))
			 {
				 currentUser.getReminders().add(reminder);
			 }
		 }
		
		 // The insert comes before getId() is read on the next line; the notification ID returned
		 // there is then saved with updateReminder.
		 appData.insertReminder(reminder);
		 
		 int notificationId =  appData.setNotification(reminderDateTime, msg, (int)reminder.getId());
		 reminder.setNotificationId(notificationId);
		 appData.updateReminder(reminder);
	}
}
