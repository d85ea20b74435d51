/*
 * Runs the sign-in and sign-up screen, switching between a chooser, a log-in form and a sign-up
 * form by toggling container visibility in one layout. Log-in passes the typed name and password
 * to ApplicationData.checkForLogIn and opens MyAccountActivity on success. Sign-up builds its form
 * lazily through a ListAdapter, whose getView appends each new cell to signUpItems so that list
 * index equals field position (0 name, 1 email, 2 phone, 3 password). signUpClicked checks for
 * empty fields, validates the email and phone, and warns about a duplicate name or email.
 * Otherwise it inserts a new User and closes the screen.
 */
package com.ralsaria.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsaria.custom.ActivityInterface;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.User;
import com.nortevia.ralsaria.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// **************************************************************************************************

public class LogInActivity extends Activity implements ActivityInterface
{
	// Data
	private ArrayList<View> signUpItems;
	private Context context;
	private User currentUser;
	
	// UI
	private TextView titleText;
	private LinearLayout btnContainer;
	private LinearLayout logInContainer;
	private ImageView btnSignUp;
	private EditText userNameEditText;
	private EditText userPwEditText;
	private RelativeLayout signUpContainer;
	private ListView listView;
	private ListAdapter adapter;
	private ApplicationData appData;

	// **************************************************************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_in);
		
		// UI

		titleText = (TextView)findViewById(R.id.title);
		btnContainer = (LinearLayout)findViewById(R.id.btnContainer);
		logInContainer = (LinearLayout)findViewById(R.id.logInContainer);
		userNameEditText = (EditText)findViewById(R.id.userName);
		userPwEditText = (EditText)findViewById(R.id.pwd);
		signUpContainer = (RelativeLayout)findViewById(R.id.signUpContainer);
		listView = (ListView)findViewById(R.id.fields);
		btnSignUp = (ImageView)findViewById(R.id.btnSignup);
		
		initialize();
	}
	
	// **************************************************************************************************

	// UI EVENTS
	
	public void homeClicked(View vw)
	{
		this.appData.goToHomeScreen(this);
	}

	// **************************************************************************************************	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		ApplicationData.getSharedInstance().setActivityOrientation(this);
	}
	
	// **************************************************************************************************
	
	private void initialize()
	{
		appData = ApplicationData.getSharedInstance();
		context = appData.getAppContext();
		
		// The screen starts on the chooser: only btnContainer is visible, and the sign-up submit
		// button stays hidden until showSignUpView.
		btnContainer.setVisibility(View.VISIBLE);
		signUpContainer.setVisibility(View.GONE);
		btnSignUp.setVisibility(View.GONE);
		logInContainer.setVisibility(View.GONE);
		titleText.setText(this.getString(R.string.title_select_screen));
	}
	
	// **************************************************************************************************

	public void showSignUpView(View vw)
	{
		// The adapter and its cell list are made only once, so leaving the sign-up form and coming
		// back keeps what was typed.
		if (signUpItems == null) 
		{
			signUpItems = new ArrayList<View>();
			adapter = new ListAdapter(this);
			listView.setAdapter(adapter);
		}
		
		titleText.setText(this.getString(R.string.title_sign_up_screen));
		btnContainer.setVisibility(View.GONE);
		logInContainer.setVisibility(View.GONE);
		signUpContainer.setVisibility(View.VISIBLE);
		btnSignUp.setVisibility(View.VISIBLE);
	}

	// **************************************************************************************************
	
	public void showLogInView(View vw)
	{
		titleText.setText(this.getString(R.string.title_login_screen));
		btnContainer.setVisibility(View.GONE);		
		signUpContainer.setVisibility(View.GONE);
		logInContainer.setVisibility(View.VISIBLE);
	}

	// **************************************************************************************************

	public void logInClicked(View vw)
	{
		String uName = userNameEditText.getText().toString();
		String uPwd = userPwEditText.getText().toString();
		
		// If either field is empty, the click does nothing and shows no alert.
		if(uName.length() > 0 && uPwd.length() > 0)
		{
			// Validate user name and password
			boolean isAuthenticateUser = this.appData.checkForLogIn(uName, uPwd);
			
			// On success this screen finishes after starting MyAccountActivity, so pressing Back
			// from the account screen does not return here.
			if(isAuthenticateUser)
			{
				// TO-DO: pass currentUser object data if signed in
				Intent intent = new Intent(this, MyAccountActivity.class);
				startActivity(intent);
				this.finish();
			}
			else
			{
				this.appData.showUserAlert(this, this.getString(R.string.alert_title_error), this.getString(R.string.alert_body_incorrect_login), null);
			}
		}
	}
	
	// **************************************************************************************************
	
	public void signUpClicked(View vw)
	{
		// Validation runs only once every created cell has text. A failing check has already moved
		// focus to the offending field when the alert appears.
		if(!isValueEntered() || !isValid())
		{
			appData.showUserAlert(this, this.getString(R.string.alert_title_error), 
					this.getString(R.string.alert_body_invalid_input), null);
		}
		else
		{
			// Duplicate checks run only after the input is valid. Status 1 and 2 show different
			// warnings and keep the form open with its values, while -1 falls through to creating
			// the user.
			int status = isExistingUser();
			if(status == 1)
			{
				appData.showUserAlert(this, this.getString(R.string.alert_title_warning), 
						this.getString(R.string.alert_body_existing_username), null);
			}
			else if(status == 2)
			{
				appData.showUserAlert(this, this.getString(R.string.alert_title_warning), 
						this.getString(R.string.alert_body_existing_email), null);
			}
			else
			{
				// create new user
				createNewUser();
				
				this.finish();
			}
		}
	}
	
	// **************************************************************************************************
	
	private boolean isValueEntered()
	{
		// Only already created cells are checked; with none, the method returns true. The first
		// empty cell takes focus.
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
			// The email and phone rows must already have been built by getView, because cells 1
			// and 2 are read directly.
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
			
			// An optional '+' and 10 to 13 digits, so '+919876543210' (12 digits) passes and
			// '98765' fails.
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
	 * Check if a user already exists with the same username or email
	 * 
	 * Return User status
	 * -1 - New User
	 * 1 - Existing User with same username
	 * 2 - Existing User with same email
	 */
	private int isExistingUser()
	{
		// The username is checked before the email, so an entry that matches one stored user's
		// name and another's email returns 1. Both comparisons ignore case, so 'Sam' collides with
		// a stored 'sam'.
		int userNameIndex = 0;
		int emailIndex = 1;
		
		// UserName of current User
		EditText userNameValueText = (EditText)this.signUpItems.get(userNameIndex).findViewById(R.id.value);
		String userName = userNameValueText.getText().toString();
		
		// Check if userName already exists
		{
			// Each loop returns at its first match. A status of -1 is reached only after every
			// stored user has been compared on both fields.
			for(User user : appData.getUsers())
			{
				if(userName.equalsIgnoreCase(user.getName()))
				{
					return 1;
				}
			}
		}
		
		// email of current User
		EditText emailValueText = (EditText)this.signUpItems.get(emailIndex).findViewById(R.id.value);
		String email = emailValueText.getText().toString();
				
		// Check if email already exists
		{
			for(User user : appData.getUsers())
			{
				if(email.equalsIgnoreCase(user.getEmail()))
				{
					return 2;
				}
			}
		}	
		
		return -1;
	}

	// **************************************
	
	private void createNewUser()
	{
		// A new User is filled from the cells by position; the switch has no case for an index
		// above 3.
		User user = new User();
		
		for(View item : this.signUpItems)
		{
			// indexOf gives each cell's position in signUpItems, which follows the order in which
			// getView first built the rows.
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
		
		user.setFavoriteQuestionIds(""); // new users start with no favorites
		
		// INSERT
		appData.insertUser(user);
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
			// Field labels come from fields_sign_up, and their count is how many rows the list
			// asks getView for.
			items = getResources().getStringArray(R.array.fields_sign_up);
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
				
				// The cell is recorded in signUpItems when first created, which is what the
				// validators and createNewUser later index by field.
				signUpItems.add(convertView);
				
				// Set Data
				cellHolder holderPtr = (cellHolder) convertView.getTag();
				holderPtr.lbl.setText(items[position]);

				// Tweak functionality according to element index
				switch (position) {
				case 0:
					// User Name
					{
						holderPtr.value.setInputType(InputType.TYPE_CLASS_TEXT);
						
						// Limits the typed user name to 9 characters.
						int lengt = 9;
						InputFilter[] FilterArray = new InputFilter[1];
						FilterArray[0] = new InputFilter.LengthFilter(lengt);
						holderPtr.value.setFilters(FilterArray);
					}
					break;

				case 1:
					// Email
					holderPtr.value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					break;

				case 2:
					// phone number
					{
						holderPtr.value.setInputType(InputType.TYPE_CLASS_NUMBER);
						InputFilter[] fArray = new InputFilter[1];
						// At most 13 characters, so with a '+' only 12 digits fit, one below the
						// pattern's 13-digit limit.
						fArray[0] = new InputFilter.LengthFilter(13);
						holderPtr.value.setFilters(fArray);
					}
					break;
					
				case 3:
					// password
					holderPtr.value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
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

// **************************************************************************************************
