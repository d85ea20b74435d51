/*
 * Shows the account screen for the logged-in user. On every resume it re-reads the current user
 * from ApplicationData and either asks the visitor to log in or shows their name and a list of
 * options. OptionListAdapter builds rows from two parallel string arrays of labels and drawable
 * names. onItemClick maps a row's position to statistics, profile editing, the change-password
 * overlay, account removal or log-out. The password overlay (bgr) is shown by the item click and
 * hidden by a successful changePwdClicked or by hideChangePwdContainer. Removal and log-out each
 * ask for confirmation in a dialog before acting and closing the screen.
 */
package com.ralsaria.user.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsaria.custom.ActivityInterface;
import com.ralsaria.data.ApplicationData;
import com.ralsaria.data.User;
import com.nortevia.ralsaria.R;

import java.util.ArrayList;
import java.util.Arrays;

public class MyAccountActivity extends Activity implements ActivityInterface, AdapterView.OnItemClickListener
{
	// Data
	private Context context;
	/**
	 * Refreshed by isAnyLoggedInUser on each resume, where null means nobody is logged in.
	 * Password changes are written to this object.
	 */
	private User currentUser;
	
	// UI
	private OptionListAdapter adapter;
	private ListView listView;
	private TextView userNameText;
	private RelativeLayout bgr;
	private EditText currentPwdEditText;
	private EditText newPwdEditText;
	private ApplicationData appData;

	// **************************************************************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		
		// UI
		listView = (ListView)findViewById(R.id.accountOptions);
		userNameText = (TextView)findViewById(R.id.userName);
		bgr = (RelativeLayout)findViewById(R.id.bgr);
		currentPwdEditText = (EditText)findViewById(R.id.currentPwd);
		newPwdEditText = (EditText)findViewById(R.id.newPwd);
		
		initialize();
	}
	
	// **************************************************************************************************

	// UI Events

	public void homeClicked(View vw)
	{
		this.finish();
	}

	// **************************************************************************************************
	
	private void initialize()
	{
		appData = ApplicationData.getSharedInstance();
		context = appData.getAppContext();
	}

	// **************************************************************************************************

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// The name stays hidden until the login check passes, so it is never shown when there is
		// no current user.
		userNameText.setVisibility(View.GONE);
		
		// Because the check runs in onResume, returning from EditProfileActivity re-reads the
		// current user and refreshes the shown name.
		if(isAnyLoggedInUser())
		{
			showUserAccountOptions();
		}
	}
	
	// **************************************************************************************************

	private boolean isAnyLoggedInUser()
	{
		currentUser = appData.getCurrentUser();
		
		// Button titles
		String btnLogIn = this.getString(R.string.button_login);
		String btnCancel = this.getString(R.string.button_cancel);
		
		// Titles
		String title = this.getString(R.string.alert_title_msg);
		String msg = this.getString(R.string.alert_body_please_login);
		
		// Returns false right after showing the dialog, and the buttons act later. The log-in
		// button opens LogInActivity and closes this screen, while cancel only closes it.
		if(currentUser == null)
		{
			// Show alert to log in

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(title).setMessage(msg)
			.setPositiveButton(btnLogIn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					startActivity(new Intent(MyAccountActivity.this, LogInActivity.class));
					MyAccountActivity.this.finish();
				}
			})
			.setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					MyAccountActivity.this.finish();
				}
			}).show();
			
			return false;
		}
		
		return true;
	}

	// **************************************************************************************************

	public void changePwdClicked(View vw)
	{
		String currentPwd = currentPwdEditText.getText().toString();
		String newPwd = newPwdEditText.getText().toString();
		
		// If either field is empty, nothing happens.
		if(currentPwd.length() > 0 && newPwd.length() > 0)
		{
			// The typed text is compared with the stored password by exact, case-sensitive String
			// equality.
			if(currentPwd.equals(currentUser.getPwd()))
			{
				changePwd(newPwd);
				// On success the overlay closes and a toast confirms. On a mismatch an alert shows
				// and both fields are cleared for retyping.
				bgr.setVisibility(View.GONE);
				
				Toast.makeText(this, this.getString(R.string.msg_password_successfully_changed), Toast.LENGTH_SHORT).show();
			}
			else 
			{
				appData.showUserAlert(this, this.getString(R.string.alert_title_error), this.getString(R.string.alert_body_wrong_pwd), null);
				
				currentPwdEditText.setText("");
				newPwdEditText.setText("");
			}
		}
	}
	
	// **************************************************************************************************
	
	public void hideChangePwdContainer(View vw)
	{
		bgr.setVisibility(View.GONE);
	}

	// **************************************************************************************************

	private void changePwd(String newPwd)
	{
		// Changes the shared current user in place and stores it through appData.updateUser.
		currentUser.setPwd(newPwd);
		appData.updateUser(this.currentUser);
	}

	// **************************************************************************************************

	private void showUserAccountOptions()
	{
		// The adapter and click listener are attached once, so later resumes only update the shown
		// name.
		if(this.adapter == null)
		{
			adapter = new OptionListAdapter(context);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
		
		userNameText.setVisibility(View.VISIBLE);
		userNameText.setText(currentUser.getName());
	}
	
	// **************************************************************************************************

	private void removeUserAccount()
	{
		String btnRemove = this.getString(R.string.button_remove_account);
		String btnCancel = this.getString(R.string.button_cancel);
		String title = this.getString(R.string.alert_title_msg);
		String msg = this.getString(R.string.alert_body_remove_account_confirmation);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title).setMessage(msg)
		.setPositiveButton(btnRemove, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				// Runs only on the remove button: the user is logged out, then deleted, then the
				// screen closes. Cancel just dismisses the dialog and stays on this screen.
				appData.logOutUser(currentUser);
				appData.deleteUser(currentUser);
				
				MyAccountActivity.this.finish();
			}
		})
		.setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		})
		.show();
	}
	
	// **************************************************************************************************

	private void logOutClicked()
	{
		String btnLogOut = this.getString(R.string.button_logout);
		String btnCancel = this.getString(R.string.button_cancel);
		String title = this.getString(R.string.alert_title_msg);
		String msg = this.getString(R.string.alert_body_logout_confirmation);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title).setMessage(msg)
		.setPositiveButton(btnLogOut, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				// Runs only on the log-out button: the current user is logged out and the screen
				// closes.
				appData.logOutUser(currentUser);
				MyAccountActivity.this.finish();
			}
		})
		.setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		})
		.show();
	}
	
	// **************************************************************************************************
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		// Positions follow the order of the myaccount_options array: 0 statistics, 1 edit profile,
		// 2 change-password overlay, 3 remove account, 4 log out. Any other position does nothing.
		switch (pos)
		{
		case 0:
			// Show Statistics
			startActivity(new Intent(this, UserStatisticsActivity.class));			
			break;
			
		case 1:
			// Edit Profile
			startActivity(new Intent(this, EditProfileActivity.class));
			break;
		
		case 2:
			// Change Password
			bgr.setVisibility(View.VISIBLE);
			break;
			
		case 3:
			// Remove Account Permanently
			removeUserAccount();
			break;
			
		case 4:
			// LogOut
			logOutClicked();
			break;			
		}
	}

	// **************************************************************************************************

	// *****************
	// Nested Adapters
	// *****************

	private class OptionListAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflater;
		private ArrayList<String> options;
		/**
		 * Drawable names matched to options by index. getView reads both lists with the same
		 * position, so this one needs at least as many entries as options.
		 */
		private ArrayList<String> options_images;

		public OptionListAdapter(Context context) 
		{
			mInflater = LayoutInflater.from(context);
			
			options = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.myaccount_options)));
			options_images = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.myaccount_options_imgs)));
		}

		@Override
		public int getCount() 
		{
			return options.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return options.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			CellHolder holder;
			
			// when first time Inflating the layout
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.cell_icon_lbl, null);

				holder = new CellHolder();

				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.lbl = (TextView) convertView.findViewById(R.id.lbl);

				convertView.setTag(holder);
			} 
			else 
			{
				// A recycled row keeps its holder. The icon and label are set below on every call,
				// so the row shows its current position and not the one it last held.
				holder = (CellHolder) convertView.getTag();
			}

			String iconName = options_images.get(position);
			// The drawable name from the array is turned into a resource id by ApplicationData,
			// then that drawable is loaded into the icon.
			int iconId = appData.getResId(iconName, MyAccountActivity.this, R.drawable.class);
			holder.icon.setImageDrawable(getResources().getDrawable(iconId));
			holder.lbl.setText(options.get(position));

			return convertView;
		}
		
		private class CellHolder 
		{
			private ImageView icon;
			private TextView lbl;
		}
	}

	// **************************************************************************************************
	
}
