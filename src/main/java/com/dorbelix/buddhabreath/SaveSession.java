/*
 * Adds or edits one saved breathing session, choosing the mode from the called extra. In add mode
 * the screen shows the add layout, stamps the time it opened, takes the length from
 * Breath.sessionDuration and inserts a new row. In update mode it loads the row named by USER_ID,
 * keeps that row's date and length and writes back only the edited comment. Date and length fields
 * are display-only. Both save paths end by reopening History with CLEAR_TOP and finishing this
 * screen, while the other buttons navigate without writing.
 */
package com.dorbelix.buddhabreath;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

public class SaveSession extends Activity {

	// creating object to add category,comment and date to database
	Button saveButton, updateButton, viewAllButton, updateViewAllButton;
	EditText lengthField, commentField, dateField;
	/**
	 * Values written by the save and update handlers: dateText and lengthText are millisecond
	 * counts kept as strings, the form the database rows use.
	 */
	String dateText, lengthText, comment, category = null, message = null, value="";
	int userId;
	LinearLayout addLayout, updateLayout;
	ContactDatabase database = new ContactDatabase(this);
	/**
	 * Moment the screen was opened, in epoch milliseconds; saving stores this rather than the
	 * click time.
	 */
	long currentTime;
	/**
	 * Same pattern as History's list, so both screens show a date the same way.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("LLL-dd HH:mm");

	
	private void setCurrentDate(){
		currentTime = System.currentTimeMillis();
	    dateField.setText(dateFormat.format(currentTime)); 
	}
	
	private void setLengthText(){

		// Renders the just-finished session length as mm:ss; for 65000 ms that is 1 minute and 65
		// - 60 = 5 seconds, shown as 01:05.
		lengthField.setText(""+String.format("%02d:%02d", 
			    TimeUnit.MILLISECONDS.toMinutes(Breath.sessionDuration),
			    TimeUnit.MILLISECONDS.toSeconds(Breath.sessionDuration) - 
			    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Breath.sessionDuration))));

	}

	public void bindViews() {
		// Relies on dateField and lengthField already being found by onCreate, since the lookups
		// below come after these calls.
		setCurrentDate();
		// no session yet when a saved row is opened to edit: the row's own length is shown below
		if (Breath.sessionDuration != null) {
			setLengthText();
		}
		commentField = (EditText) findViewById(R.id.add_comment);
		dateField = (EditText) findViewById(R.id.add_date);
		lengthField = (EditText) findViewById(R.id.add_length);
		saveButton = (Button) findViewById(R.id.add_save_btn);
		updateButton = (Button) findViewById(R.id.update_btn);
		viewAllButton = (Button) findViewById(R.id.add_view_all);
		updateViewAllButton = (Button) findViewById(R.id.update_view_all);
		addLayout = (LinearLayout) findViewById(R.id.add_view);
		updateLayout = (LinearLayout) findViewById(R.id.update_view);
		addLayout.setVisibility(View.GONE);
		updateLayout.setVisibility(View.GONE);
	}

	public void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
				.show();
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_session);
        //show action bar with back button 
        getActionBar().setDisplayHomeAsUpEnabled(true); 

		dateField = (EditText) findViewById(R.id.add_date);
    	// Date and length are shown but not editable; only the comment can change.
    	dateField.setEnabled(false);

		lengthField = (EditText) findViewById(R.id.add_length);
    	lengthField.setEnabled(false);
		
    	bindViews();

		// The called extra must be present. Add (case ignored) selects add mode; any other value
		// selects update mode, which also requires USER_ID as a decimal string.
		if (getIntent().getStringExtra("called").equalsIgnoreCase("add")) {
			
			addLayout.setVisibility(View.VISIBLE);
			updateLayout.setVisibility(View.GONE);
		} else {

			updateLayout.setVisibility(View.VISIBLE);
			addLayout.setVisibility(View.GONE);
			// getting user updateId from listview or History class
			userId = Integer.parseInt(getIntent().getStringExtra("USER_ID"));
			
			// loading the stored session to edit
			Contact contact = database.getContact(userId);
			// an update keeps the row's own date and length
			dateText = contact.getDatetime();
			lengthText = contact.getLength();
			
			commentField.setText(contact.getComment());
			
			 // Stored values are epoch-millisecond strings, parsed back to long for display.
			 dateField.setText(dateFormat.format(Long.parseLong(contact.getDatetime())));
			 
			 lengthField.setText(""+String.format("%02d:%02d", 
					    TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(contact.getLength())),
					    TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(contact.getLength())) - 
					    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(contact.getLength())))));

		
			// Close the SQLiteDatabase
			database.close();

		}

		commentField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps comment in step with typing; both buttons re-read the field anyway before
				// writing.
				comment = commentField.getText().toString();

			}

		});

		// when the user clicks the save button
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					comment = commentField.getText().toString();
					// Both values are stored as decimal strings of milliseconds, the form that
					// History and update mode parse back with Long.parseLong.
					dateText = String.valueOf(currentTime);
					lengthText = String.valueOf(Breath.sessionDuration);
				if (comment != null) {
					database.insertContact(new Contact(category, comment,
							dateText, lengthText));

				} 			
				Intent main = new Intent(SaveSession.this, History.class);
				// CLEAR_TOP returns to an existing History in the task and drops the screens above
				// it; History's onResume then reloads, showing the new row.
				main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SaveSession.this.startActivity(main);
				finish();
			}
		});

		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only the comment is taken from the screen; userId, dateText and lengthText were
				// set from the loaded row in onCreate, so those stay as stored.
				comment = commentField.getText().toString();
				if (comment != null) {
					// calling database method to update the details of
					// particular user
					database.updateContact(new Contact(userId, category,
							comment, dateText, lengthText));

					// Close the SQLiteDatabase
					database.close();
					// moving to the activity

					Intent main = new Intent(SaveSession.this, History.class);
					main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// staring the activity
					SaveSession.this.startActivity(main);
					// finishing the current activity
					finish();

				} else {
					message = "Sorry Some Fields are missing.\nPlease Fill up all.";
					showToast(message);
				}

			}
		});

		updateViewAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves without writing anything, going to the breath screen.
				Intent main = new Intent(SaveSession.this, Breath.class);
				main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SaveSession.this.startActivity(main);
				// finishing the current activity
				finish();
			}
		});

		viewAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent main = new Intent(SaveSession.this, History.class);
				main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SaveSession.this.startActivity(main);
				// finishing the current activity
				finish();
			}
		});

	}

}
