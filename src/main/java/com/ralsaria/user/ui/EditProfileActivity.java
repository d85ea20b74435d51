/*
 * Lets the logged-in user edit their profile in a list of form cells, then writes the changes back
 * through the shared ApplicationData. initialize loads the current user and attaches a
 * ListAdapter. The adapter's getView inflates one cell per field and appends it to signUpItems, so
 * that list's index is the field position every other method reads. editClicked runs
 * isValueEntered and then isValid over those cells. Only if both pass does it call updateUser,
 * which copies each cell's text into the current user and saves it, and then the screen closes.
 */
package com.ralsaria.user.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.User;
import com.nortevia.ralsaria.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditProfileActivity extends Activity {

	// Data
	private Context context;
	/**
	 * Cells in the order getView first built them. updateUser reads index 0 as name, 1 as email, 2
	 * as phone and 3 as password.
	 */
	private ArrayList<View> signUpItems;
	/**
	 * User object taken from ApplicationData in initialize. It is pre-filled into the cells and
	 * later changed in place by updateUser.
	 */
	private User currentUser;
	
	// UI
	private ListView listView;
	private ApplicationData appData;
	private ListAdapter adapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		
		// UI
		listView = (ListView)findViewById(R.id.fields);
		
		initialize();
	}

	// **************************************************************************************************
	
	private void initialize()
	{		
		appData = ApplicationData.getSharedInstance();		
		context = appData.getAppContext();
		currentUser = appData.getCurrentUser();
		
		// The cell list and adapter are built only once, so a repeated initialize keeps the
		// existing cells and what was typed in them.
		if(signUpItems == null)
		{
			signUpItems = new ArrayList<View>();
			adapter = new ListAdapter(this);
			listView.setAdapter(adapter);
		}		
	}
	
	// **************************************************************************************************

	// UI Events
	
	public void homeClicked(View vw)
	{
		this.finish();
	}
	
	// **************************************************************************************************
	
	public void editClicked(View vw)
	{
		// Because || short-circuits, isValid runs only when every cell holds text. Each check
		// moves focus to the first failing field before the alert shows.
		if(!isValueEntered() || !isValid())
		{
			appData.showUserAlert(this, this.getString(R.string.alert_title_error), this.getString(R.string.alert_body_invalid_input), null);
		}
		else
		{			
			// TO-DO: Validate for existing user then update
			updateUser();
			this.finish();
		}
	}
	
	// **************************************************************************************************
	
	private boolean isValueEntered()
	{
		// Only cells already created are walked; with none, the loop is skipped and the method
		// returns true. The first empty field, such as a cleared email, takes focus and ends the
		// walk.
		for(View item : this.signUpItems)
		{
			EditText valueText = (EditText)item.findViewById(R.id.value);
			
			String value = valueText.getText().toString();
			if(value.length() <= 0)
			{
				valueText.requestFocus();
				return false;
			}
		}
		
		return true;
	}

	// **************************************
	
	private boolean isValid()
	{
		// Validate email
		{
			// Cells 1 and 2 are read directly, so the email and phone rows must already exist in
			// signUpItems when this runs.
			View emailCell = this.signUpItems.get(1);
			EditText emailValueText = (EditText)emailCell.findViewById(R.id.value);
			String email = emailValueText.getText().toString();
			
			Pattern pattern = Pattern.compile("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+");
			Matcher matcher = pattern.matcher(email);
			if (!matcher.matches())
			{
				emailValueText.requestFocus();
				return false;
			}
		}
		
		// Validate phone number
		{
			View phoneCell = this.signUpItems.get(2);
			EditText phoneValueText = (EditText)phoneCell.findViewById(R.id.value);
			String phoneNumber = phoneValueText.getText().toString();
			
			// An optional leading '+' followed by 10 to 13 digits. For example, '0123456789'
			// passes with 10 digits, while '12345' fails.
			Pattern phonePattern = Pattern.compile("^[+]?[0-9]{10,13}$");
			Matcher matcher = phonePattern.matcher(phoneNumber);
			if(!matcher.matches())
			{
				phoneValueText.requestFocus();
				return false;
			}
		}
		
		// TO-DO: Add further validation for eg: password		
		
		return true;
	}

	// **************************************
	
	/*
	 * Check if a user already exists with the same email
	 * 
	 * Return User status
	 * -1 - New User
	 * 2 - Existing User with same email
	 */
	private int isExistingUser()
	{
		int status = -1;
		
		// email of current User
		EditText emailValueText = (EditText)this.signUpItems.get(1).findViewById(R.id.value);
		String email = emailValueText.getText().toString();
				
		// Check if email already exists
		{
			for(User user : appData.getUsers())
			{
				if(email.equalsIgnoreCase(user.getEmail()))
				{
					status = 2;
					break;
				}
			}
		}	
		
		return status;
	}

	// **************************************
	
	private void updateUser()
	{
		// The shared current user object is edited in place and then handed to appData.updateUser
		// for storage.
		User user = currentUser;
		
		for(View item : this.signUpItems)
		{
			// indexOf gives each cell's list position, which picks the field to set. The name cell
			// is disabled, so its pre-filled name is written back unchanged.
			int index = this.signUpItems.indexOf(item);
			EditText valueText = (EditText)item.findViewById(R.id.value);
			String value = valueText.getText().toString();
			
			switch (index)
			{
			case 0:
				user.setName(value);
				break;
			case 1:
				user.setEmail(value);
				break;
			case 2:
				user.setPhone(value);
				break;
			case 3:
				user.setPwd(value);
				break;				
			}
		}
		
		// UPDATE user
		appData.updateUser(user);
	}
	
	// **************************************************************************************************

	// *****************
	// Nested Adapters
	// *****************

	private class ListAdapter extends BaseAdapter 
	{
		String[] items;

		private LayoutInflater mInflater;

		// Constructor
		public ListAdapter(Context context) 
		{
			mInflater = LayoutInflater.from(context);
			items = getResources().getStringArray(R.array.fields_edit_profile);
		}
		
		public int getCount() 
		{
			return items.length;
		}

		public Object getItem(int position) 
		{
			return items[position];
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Reuse the cell already created for this position so entered values are kept; a
			// recycled cell of another field is not used for a position that has none yet
			if (signUpItems.size() > position) 
			{
				convertView = signUpItems.get(position);
			}
			else
			{
				convertView = null;
			}
			
			if (convertView == null) 
			{
				// Inflate new Cell
				convertView = mInflater.inflate(R.layout.cell_sign_up_form, null);
				
				// Holder pattern
				cellHolder holder = new cellHolder();
				holder.lbl = (TextView) convertView.findViewById(R.id.lbl);
				holder.value = (EditText) convertView.findViewById(R.id.value);
				convertView.setTag(holder);
				
				// A cell is created only the first time its position is shown, and appending it
				// here records it under that field position.
				signUpItems.add(convertView);
				
				// Set Data
				cellHolder holderPtr = (cellHolder) convertView.getTag();
				holderPtr.lbl.setText(items[position]);

				// Tweak functionality according to element index
				switch (position) {
				case 0:
					// User Name
					holderPtr.value.setInputType(InputType.TYPE_CLASS_TEXT);
					holderPtr.value.setText(currentUser.getName());
					holderPtr.value.setEnabled(false);
					break;

				case 1:
					// Email
					holderPtr.value.setText(currentUser.getEmail());
					holderPtr.value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					break;

				case 2:
					// Mobile Number
					{
						holderPtr.value.setInputType(InputType.TYPE_CLASS_NUMBER);
						InputFilter[] fArray = new InputFilter[1];
						// Input is capped at 13 characters, so with a leading '+' only 12 digits
						// fit, one fewer than the 13 digits the phone pattern accepts.
						fArray[0] = new InputFilter.LengthFilter(13);
						holderPtr.value.setFilters(fArray);
						
						holderPtr.value.setText(currentUser.getPhone());						
					}
					break;											
				}				
			}
			
			return convertView;
		}

		private class cellHolder 
		{
			TextView lbl;
			EditText value;
		}
	}

	// **************************************************************************************************
	
}
