/*
 * Runs a screen for scheduling test reminders. A list offers date, time and reminder rows, each
 * opening a picker or a checkbox dialog, and addNewReminder turns the choices into stored
 * reminders with notifications. The chosen values live in activity fields shared by the adapters
 * and callbacks: dateStr and timeStr hold the formatted date and time, reminderOptionStr holds one
 * '0' or '1' flag per reminder option, and reminderTimeStrs holds the time strings derived from
 * those flags. The list's getView stores the date, time and reminder TextViews in fields that the
 * picker callbacks later write to, so reminders can only be created after those rows have been
 * drawn. Setting a new time resets the flags to the first option only, and pressing Done in the
 * options dialog recomputes the time strings from the flags.
 */
package com.ralsaria.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralsaria.custom.ActivityAdMobInterface;
import com.ralsaria.custom.AppDebugLog;
import com.ralsaria.custom.CustomAdListener;
import com.ralsaria.data.AppConstant;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.TestReminder;
import com.ralsaria.data.User;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nortevia.ralsaria.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class ScheduleNewTestActivity extends Activity implements ActivityAdMobInterface,
		AdapterView.OnItemClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener
{
	/**
	 * Dialog ids passed to showDialog from onItemClick and matched in onCreateDialog to return the
	 * cached picker.
	 */
	private final int datePickerId=1;
	private final int timePickerId=2;
	
	private ApplicationData appData;
	private Context context;
	private User currentUser;
	
	private ListView listView;
	private OptionListAdapter adapter;
	private DatePickerDialog datePicker;
	private TimePickerDialog timePicker;
	private Calendar calendar;
	
	/**
	 * reminderTimeStrs holds the formatted time of each reminder to create; reminderOptions holds
	 * the labels from the reminder_options array, whose positions match the characters of
	 * reminderOptionStr.
	 */
	private ArrayList<String> reminderTimeStrs, reminderOptions;
	private ReminderOptionListAdapter reminderAdapter;
	
	private AlertDialog.Builder dialog;
	private Date date,time;
	/**
	 * Point at the selection TextViews last bound for list positions 1, 2 and 4; they stay null
	 * until getView draws those rows.
	 */
	private TextView selectedDateText, selectedTimeText, selectedReminderText;
	/**
	 * reminderOptionStr has one character per reminder option, where '1' means that offset is
	 * chosen.
	 */
	private String dateStr, timeStr, reminderStr, reminderOptionStr;
	
	private AdView mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_new_test);
		listView=(ListView)findViewById(R.id.scheduleTestOptions);
		initialize();
	}
	
	public void homeClicked(View view)
	{
		appData.goToHomeScreen(this);
	}
	
	private void initialize()
	{
		appData=ApplicationData.getSharedInstance();
		context=appData.getAppContext();
		currentUser=appData.getCurrentUser();
		calendar=Calendar.getInstance();
		// The default test time is three hours from now. The date is read after this, so it is
		// tomorrow when the added hours pass midnight.
		calendar.add(Calendar.HOUR, 3);    //Setting Next Scheduled Mock Test From Current Time
		date=calendar.getTime();
		dateStr=getDateStringFromDate(AppConstant.dateFormat, date);
		time=calendar.getTime();
		timeStr=getDateStringFromDate(AppConstant.timeFormat, time);
		// The reminder text starts as the test time itself, matching the single at-time entry
		// added to reminderTimeStrs below.
		reminderStr=new String(timeStr);
		
		adapter=new OptionListAdapter(context);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		reminderTimeStrs=new ArrayList<String>();
		reminderTimeStrs.add(getDateStringFromDate(AppConstant.timeFormat, time));
		
		reminderOptions=new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.reminder_options)));
		
		reminderOptionStr="";
		
		// Sets the first flag to '1' and the rest to '0', so by default the only reminder fires at
		// the test time. Flags are chosen by indexOf, so a later label equal to the first one
		// would also get '1'.
		for(String reminderOption:reminderOptions)
			if(reminderOptions.indexOf(reminderOption)==0)
				reminderOptionStr+="1";
			else
				reminderOptionStr+="0";
		
		mAdView=(AdView)findViewById(R.id.adView);
		mAdView.setAdListener(new CustomAdListener(this));
		mAdView.loadAd(new AdRequest.Builder().build());
		
		initializePickers();
	}
	
	@SuppressLint("NewApi") 
	private void initializePickers()
	{
		// Both dialogs are built once and seeded from values parsed back from dateStr and timeStr,
		// the same strings shown in the list.
		date=getDateFromdateString(AppConstant.dateFormat, dateStr);
		calendar.setTime(date);
		if(datePicker==null)
			datePicker=new DatePickerDialog(this,this,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
		
		time=getDateFromdateString(AppConstant.timeFormat, timeStr);
		calendar.setTime(time);
		
		if(timePicker==null)
			timePicker=new TimePickerDialog(this, this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),true);
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Returns the dialogs built in initializePickers; any other id yields null.
		if(id==datePickerId)
			return datePicker;
		if(id==timePickerId)
			return timePicker;
		return null;
	}
	
	
	@Override
	protected void onResume() {
	    super.onResume();
	    mAdView.resume();
	  }

	  @Override
	  protected void onPause() {
	    // The ad is paused before the superclass call, mirroring onResume, where it resumes after
	    // it.
	    mAdView.pause();
	    super.onPause();
	  }
	  
	  @Override
	  protected void onDestroy() {
	    mAdView.destroy();
	    super.onDestroy();
	  }

	public void addNewReminder(View view)
	{
		createNewReminder();
	}
	
	private void createNewReminder()
	{
		// Requires all three rows to be drawn and filled; otherwise an error alert is shown and
		// nothing is stored.
		if(!isValidDetails())
		{
			appData.showUserAlert(this, getString(R.string.alert_title_error), getString(R.string.alert_body_invalid_input), null);
			return;
		}

		// The date comes from the visible text and is joined with each time string by a space, so
		// the parse succeeds only when datetimeFormat reads that date, a space, then the time.
		String dateStr=selectedDateText.getText().toString();
		
		Date reminderDateTime;
		String reminderMsg;
		for(String reminderTimeStr:reminderTimeStrs)
		{
			AppDebugLog.println("Reminder time Str : "+reminderTimeStr);
			
			String reminderDateTimeStr=dateStr+" "+reminderTimeStr;
			// A parse failure yields null and that time is skipped. Times not after now are
			// skipped too, so if every reminder time has passed, nothing is stored and no alert is
			// shown.
			reminderDateTime=getDateFromdateString(AppConstant.datetimeFormat, reminderDateTimeStr);
			
			if(reminderDateTime!=null && isValidreminderTime(reminderDateTime))
			{
				AppDebugLog.println("Valid Reminder Time: " + reminderTimeStr);

				reminderMsg=getString(R.string.reminder_msg)+" "+reminderTimeStr+".";
				TestReminder reminder=new TestReminder();
				reminder.setReminderDate(dateStr);
				reminder.setReminderMsg(reminderMsg);
				reminder.setReminderTime(reminderDateTime.getTime());
				reminder.setUserId((int)currentUser.getID());

				// The reminder is inserted before its id is read and passed to setNotification,
				// and it is updated afterwards to store the returned notification id.
				appData.insertReminder(reminder);
				
				int notificationId=appData.setNotification(reminderDateTime, reminderMsg, (int)reminder.getId());
				reminder.setNotificationId(notificationId);
				appData.updateReminder(reminder);

				// contains relies on TestReminder's equality, so the user's in-memory list gains
				// each reminder at most once by that test.
				if(!currentUser.getReminders().contains(reminder))
					currentUser.getReminders().add(reminder);
			}
		}
	}
	
	private boolean isValidDetails()
	{
		// Null fields mean the list rows were never bound. Date or time text containing "Select",
		// or reminder text containing "No", counts as unset.
		if(selectedDateText==null || selectedReminderText==null || selectedTimeText==null)
			return false;
		
		if(selectedDateText.getText().toString().contains("Select") ||
				selectedReminderText.getText().toString().contains("No") ||
				selectedTimeText.getText().toString().contains("Select"))
			return false;
		
		AppDebugLog.println("Details : " + date + " : " + selectedDateText.getText() + " : " + 
				selectedReminderText.getText()+ " : " + 
				selectedTimeText.getText());
		return true;
	}
	
	private boolean isValidreminderTime(Date reminderTime)
	{
		// The reminder must fall strictly after the current moment; a time equal to now is
		// rejected.
		Date curDateTime=Calendar.getInstance().getTime();
		
		if(reminderTime.after(curDateTime))
			return true;
		
		return false;
	}
	
	private void showReminderOptions()
	{
		// The builder and adapter are reused across openings, so the checkboxes show
		// reminderOptionStr as it was last edited or reset.
		if(dialog==null)
			dialog=new AlertDialog.Builder(this);
		
		if(reminderAdapter==null)
			reminderAdapter=new ReminderOptionListAdapter(this);
		
		dialog.setTitle(getString(R.string.title_reminder_options)).
		setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// Cancel restores the at-time-only flags but leaves the reminder text and
				// reminderTimeStrs unchanged, so the last Done result still drives
				// createNewReminder.
				reminderOptionStr="";
				
				for(String reminderOption:reminderOptions)
					if(reminderOptions.indexOf(reminderOption)==0)
						reminderOptionStr+="1";
					else
						reminderOptionStr+="0";
			}
		}).
		setPositiveButton(getString(R.string.lbl_done), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				setReminderText();
			}
		});
		
		// Item clicks do nothing; choices change only through the checkbox listeners in
		// ReminderOptionListAdapter.
		dialog.setAdapter(reminderAdapter, new DialogInterface.OnClickListener() 
		{		
			public void onClick(DialogInterface dialog, int which) 
			{
				
			}
		});
		
		dialog.show();
	}
	
	@Override
	public void displayAd(boolean showAd) 
	{
		// GONE removes the ad's space from the layout, so the list can use it.
		if(showAd)
			mAdView.setVisibility(View.VISIBLE);
		else
			mAdView.setVisibility(View.GONE);
	}
	
	/************************************** Adapter implementation and its related classes **********************************************************/
	
	private class OptionListAdapter extends BaseAdapter
	{
		/**
		 * Rows alternate between section headers and option cells. Sections are disabled through
		 * isEnabled, so only cells react to clicks.
		 */
		final int SECTION = 0;
        final int CELL = SECTION + 1;
        private LayoutInflater mInflater;
        private ArrayList<String> options;

        public OptionListAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
            options=new ArrayList<String>();
            
            String optionsArray[]=getResources().getStringArray(R.array.schedule_test_options);
            
            // The first label is added three times and every other label twice. This fills
            // positions 0 (section), 1 and 2 (cells); after that, each odd position is a section
            // and each even position is a cell. For N labels the list holds 2N+1 rows.
            int i=0;
            for( String option:optionsArray)
            {
            	if(i==0)
            		options.add(option);
            	
            	options.add(option);
            	options.add(option);
            	i++;
            }
        }

		@Override
		public int getCount()
		{
			return options.size();
		}

		@Override
		public Object getItem(int index)
		{
			return options.get(index);
		}

		@Override
		public long getItemId(int index)
		{
			return index;
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@Override
		public int getItemViewType(int index)
		{
			// Example: positions 0, 1 and 2 give section, cell, cell; then 3 gives a section, 4 a
			// cell and 5 a section.
			if(index<=2)
				return index==0?SECTION:CELL;
			
			return index%2==1?SECTION:CELL;
		}

		@Override
		public boolean isEnabled(int position)
		{
			return getItemViewType(position)!=SECTION;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			CellHolder holder;
			SectionHolder sectionHolder;
			// Section and cell rows use different layouts; reporting two view types keeps the
			// ListView from passing a section view as convertView for a cell.
			int type=getItemViewType(position);
			
			if(type==SECTION)
			{
				if (convertView == null)
	            {
					convertView = mInflater.inflate(R.layout.cell_setting_section, null);
	                
	                sectionHolder=new SectionHolder();
	                sectionHolder.section=(TextView)convertView.findViewById(R.id.section);
	              
	                convertView.setTag(sectionHolder);
	            }
				else
					sectionHolder = (SectionHolder) convertView.getTag();
				
				// Section headers show the label placed at that position, while cell labels are
				// replaced by string resources below.
				sectionHolder.section.setText(options.get(position));
			}
			
			else
			{
				if (convertView == null)
	            {
	                holder = new CellHolder();
	                
	                convertView = mInflater.inflate(R.layout.cell_setting_option, null);
	                holder.lbl=(TextView)convertView.findViewById(R.id.lbl);
	                holder.selection=(TextView)convertView.findViewById(R.id.selection);
	               
	                convertView.setTag(holder);
	            } 
				else
					holder = (CellHolder) convertView.getTag();
								
				// Only positions 1, 2 and 4 are bound here and handled in onItemClick; any other
				// cell keeps whatever text its inflated or recycled view has. Each bound selection
				// view is stored so the pickers can update it without redrawing the list.
				switch(position)
				{
				case 1:
					holder.lbl.setText(getString(R.string.hint_set_schedule_date));
					holder.selection.setText(dateStr);
					selectedDateText=holder.selection;
					break;
				case 2:
					holder.lbl.setText(getString(R.string.hint_set_schedule_time));
					holder.selection.setText(timeStr);
					selectedTimeText=holder.selection;
					break;
				case 4:
					holder.lbl.setText(getString(R.string.hint_set_schedule_reminder));
					holder.selection.setText(reminderStr);
					selectedReminderText=holder.selection;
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
			private TextView lbl,selection;
		}
	}
	
	private class ReminderOptionListAdapter extends BaseAdapter
	{
        private LayoutInflater mInflater;

        public ReminderOptionListAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

		@Override
		public int getCount()
		{
			return reminderOptions.size();
		}

		@Override
		public Object getItem(int position)
		{
			return reminderOptions.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			CellHolder holder;
			if (convertView == null)
            {
                holder = new CellHolder();
                
                convertView = mInflater.inflate(R.layout.cell_chekbox_lbl, null);
                holder.lbl=(TextView)convertView.findViewById(R.id.lbl);
                holder.checkbox=(CheckBox)convertView.findViewById(R.id.checkbox);
               
                convertView.setTag(holder);
            } 
			else
				holder = (CellHolder) convertView.getTag();
			
			holder.lbl.setText(reminderOptions.get(position));
			// The tag is set before setChecked, so a listener left from an earlier binding that
			// fires now reads this position and writes the flag this position already has.
			holder.checkbox.setTag(position);
			// Reads this position's flag; reminderOptionStr must be at least as long as the
			// options list, or substring throws.
			if(reminderOptionStr.substring(position, position+1).equalsIgnoreCase("1"))
				holder.checkbox.setChecked(true);
			else
				holder.checkbox.setChecked(false);
			
			holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					int pos = (Integer) buttonView.getTag();
					AppDebugLog.println("Pos : " + pos);
					
					// Rebuilds the flag string with one character changed; for example, '100000'
					// with pos 2 checked becomes '101000'.
					StringBuilder builder=new StringBuilder(reminderOptionStr);
					if (isChecked)
						builder.setCharAt(pos, '1');
					else
						builder.setCharAt(pos, '0');
					
					reminderOptionStr=builder.toString();
					AppDebugLog.println("reminderOptionStr : " + reminderOptionStr);
				}
			}); 
				
			return convertView;
		}
		
		private class CellHolder 
		{
			private TextView lbl;
			private CheckBox checkbox;
		}
	}

	/************************************** Implementation of OnItemClickListener For ListView **********************************************************/
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions match the cells bound in OptionListAdapter.getView; section rows are disabled
		// and never arrive here.
		switch(position)
		{
		case 1:
			showDialog(datePickerId);
			break;
		case 2:
			showDialog(timePickerId);
			break;
		case 4:
			showReminderOptions();
			break;
		}
	}
	
	/************************************** Implementation of OnTimeSetListener For TimePicker Dialog  **********************************************************/
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		// Uses today's date with the picked hour and minute; only the time of day is kept once it
		// is formatted.
		Calendar calendar=Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		
		// Formatting and then parsing keeps time consistent with timeStr as timeFormat renders it.
		timeStr=getDateStringFromDate(AppConstant.timeFormat, calendar.getTime());
		time=getDateFromdateString(AppConstant.timeFormat, timeStr);
		selectedTimeText.setText(getDateStringFromDate(AppConstant.timeFormat,time));
		reminderStr=timeStr;
		selectedReminderText.setText(reminderStr);
		
		// A new time resets the reminders to the at-time option alone, so the text, the checkboxes
		// and reminderTimeStrs all agree.
		reminderOptionStr="100000";
		
		if(reminderAdapter!=null)
			reminderAdapter.notifyDataSetChanged();
		
		reminderTimeStrs.clear();
		reminderTimeStrs.add(timeStr);
	}

	/************************************** Implementation of ondateSetListener For DatePicker Dialog  **********************************************************/
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// The picker's month is zero-based, so 2 becomes "3". The built string is parsed with
		// dateFormat and shown in that format's own rendering.
		dateStr=Integer.toString(dayOfMonth)+"."+Integer.toString(monthOfYear+1)+"."+Integer.toString(year);
		date=getDateFromdateString(AppConstant.dateFormat, dateStr);
		selectedDateText.setText(getDateStringFromDate(AppConstant.dateFormat,date));
	}

	/************************************** Format Reminder String **********************************************************/
	
	private void setReminderText()
	{
		// Recomputes every reminder time from the flags, always starting from the chosen test
		// time.
		reminderStr="";
		reminderTimeStrs.clear();
		
		AppDebugLog.println("Reminder Option Str : "+reminderOptionStr);
		
		String timeStr;
		// The local timeStr shadows the field, so the field is read through the qualified name.
		time=getDateFromdateString(AppConstant.timeFormat, ScheduleNewTestActivity.this.timeStr);
		
		for(int i=0;i<reminderOptionStr.length();i++)
			if(reminderOptionStr.charAt(i)=='1')
			{
				calendar.setTime(getDateFromdateString(AppConstant.timeFormat, ScheduleNewTestActivity.this.timeStr));
				
				// The flag index picks the offset: 0 keeps the test time, and 1 to 5 subtract 5,
				// 10 and 30 minutes, 1 hour and 3 hours. Example: flags '101000' with a test time
				// of 14:00 give 14:00 and 13:50 in timeFormat.
				switch(i)
				{
				case 1:
					calendar.add(Calendar.MINUTE, -5);
					break;
				case 2:
					calendar.add(Calendar.MINUTE, -10);
					break;
				case 3:
					calendar.add(Calendar.MINUTE, -30);
					break;
				case 4:
					calendar.add(Calendar.HOUR, -1);
					break;
				case 5:
					calendar.add(Calendar.HOUR, -3);
					break;
				}
				
				time=calendar.getTime();
				timeStr=getDateStringFromDate(AppConstant.timeFormat, time);
				
				if(!reminderStr.contains(timeStr))
					reminderTimeStrs.add(timeStr);
			}
		
		// Joins the times with " | ", for example "14:00 | 13:50", and shows the result in the
		// reminder row.
		for(String reminderTimeStr:reminderTimeStrs)
			if(reminderTimeStrs.indexOf(reminderTimeStr)==0)
				reminderStr+=reminderTimeStr;
			else
				reminderStr+=" | "+reminderTimeStr;
		
		AppDebugLog.println("Whole Reminder Text: "+reminderStr);
		selectedReminderText.setText(reminderStr);
	}
	

	private String getDateStringFromDate(SimpleDateFormat dateFormat, Date date)
	{
		return dateFormat.format(date);
	}
	
	private Date getDateFromdateString(SimpleDateFormat dateFormat, String dateString)
	{
		// Returns null when the text does not match the format, after printing the stack trace;
		// createNewReminder checks for this null.
		Date date = null;
		try 
		{
			date = dateFormat.parse(dateString);
		} 
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		
		return date;
	}
}
