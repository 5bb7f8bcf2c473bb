/*
 * Lists saved breathing sessions from ContactDatabase and lets the user edit or delete each one.
 * loadSessions reads every row, copies it into the sessions list and installs a fresh
 * SessionAdapter; onCreate and onResume both call it, so returning from the edit screen shows
 * changes. Each row shows its stored millisecond timestamp and length as text and carries the row
 * id in its button tags. Edit opens SaveSession in update mode, and delete goes through a
 * confirmation dialog that removes the row and reloads. The options menu and the breath button
 * move to other screens by intent.
 */
package com.dorbelix.buddhabreath;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class History extends Activity {

	// List view for displaying all contacts in the contact table
    ListView sessionList;
    // an array list for holding all users contacts stored in the db
    ArrayList<Contact> sessions = new ArrayList<Contact>();
    // creating an instance of the user defined adapter class
    SessionAdapter adapter;
    // button that opens the breath screen
    Button addButton;
    // an instance of the custom db handler class 
    ContactDatabase database;
    /**
     * Month abbreviation, two-digit day and 24-hour time; the stored datetime is epoch
     * milliseconds, formatted in the device's default locale and time zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("LLL-dd HH:mm");
    
    
    public void loadSessions() {
    	
    	// Clearing first keeps a reload from appending duplicates, since the same sessions list is
    	// reused across calls.
    	sessions.clear();
        // creating db object to access the methods
        database = new ContactDatabase(History.this);
        // getting all users contacts 
        ArrayList<Contact> allContacts = database.getAllContacts();

        for (int i = 0; i < allContacts.size(); i++) {
            int contactId = allContacts.get(i).getContactId();
            String name = allContacts.get(i).getName();
            String comment = allContacts.get(i).getComment();
            String datetime = allContacts.get(i).getDatetime();
            String length= allContacts.get(i).getLength();
           
            // Each row is copied field by field into a new Contact, so the list holds objects
            // built here rather than those returned by getAllContacts.
            Contact contact = new Contact();
            contact.setContactId(contactId); 
            contact.setName(name);
            contact.setComment(comment);
            contact.setDatetime(datetime);
            contact.setLength(length);
           
   
            sessions.add(contact);
        }
        // close the db connection
        database.close();
        // creating an instance of the adapter
        adapter = new SessionAdapter(History.this, R.layout.listview_row, sessions);
        // A new adapter is built on every load, replacing the previous one, so the list shows the
        // rows just read.
        sessionList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    
    }
    
    
    public void goToBreathPageH(View view) {
	    Intent intent=new Intent("com.example.ojs.BREATH");
	    startActivity(intent);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		
	
		// User List
		try {
			sessionList = (ListView) findViewById(R.id.list);

			sessionList.setItemsCanFocus(false);
			
			addButton = (Button)findViewById(R.id.add_btn);
			loadSessions();
		   

		} catch (Exception e) {
			Log.e("some error", "" + e);
		}
		addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(History.this, Breath.class);
                // REORDER_TO_FRONT brings an existing Breath instance forward instead of creating
                // a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                History.this.startActivity(intent);
           
            }
        });
		
	}
	
    // defining the adapter class
    public class SessionAdapter extends ArrayAdapter<Contact> {
        int rowLayout;
        Activity context;
        /**
         * Row being bound; it is overwritten on every getView call, so the click handlers read the
         * id from the button tag instead.
         */
        Contact current;
        ArrayList<Contact> items = new ArrayList<Contact>();

        // constructor to be used to create instance of SessionAdapter class
        public SessionAdapter(Activity context, int rowLayout,
                ArrayList<Contact> items) {
            super(context, rowLayout, items);

            this.rowLayout = rowLayout;
            this.context = context;
            this.items = items;
            notifyDataSetChanged();

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SessionViewHolder holder;
            View row = convertView;
            // A null convertView means no recycled row is available, so one is inflated and its
            // child views are cached in a holder stored as the row's tag; later reuse then skips
            // the findViewById lookups.
            if (row == null) {
                LayoutInflater inflater=LayoutInflater.from(context);
                row=inflater.inflate(rowLayout, parent, false);    
                holder = new SessionViewHolder();
                holder.commentText = (TextView) row
                        .findViewById(R.id.user_comment_txt);
                holder.dateText = (TextView) row
                        .findViewById(R.id.user_date_txt);
                holder.lengthText = (TextView) row
                        .findViewById(R.id.user_length_txt);
                holder.updateButton = (Button) row.findViewById(R.id.btn_update);
                holder.deleteButton = (Button) row.findViewById(R.id.btn_delete);
                row.setTag(holder);
            }  else {
            	holder = (SessionViewHolder) row.getTag();
            }
            current = items.get(position);
            // setteing contactId to the update button and delete button tag
            holder.updateButton.setTag(current.getContactId());
            holder.deleteButton.setTag(current.getContactId());
            holder.commentText.setText(current.getComment());
            
            // The stored datetime is a string of epoch milliseconds; a non-numeric value makes
            // parseLong throw NumberFormatException while the row is drawn.
            holder.dateText.setText(dateFormat.format(Long.parseLong(current.getDatetime())));
            
            // Formats the length in milliseconds as mm:ss: whole minutes, then total seconds minus
            // those minutes' seconds. For 125000 ms that is 2 minutes and 125 - 120 = 5 seconds,
            // giving 02:05; %02d only pads, so 100 minutes prints as 100:00.
            holder.lengthText.setText("" + String.format("%02d:%02d", 
    			    TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(current.getLength())),
    			    TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(current.getLength())) - 
    			    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(current.getLength())))));

            // Listeners are reattached on each bind because recycled rows keep the previous row's
            // handlers; the tag set above supplies the current id.
            holder.updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View click) {
                    Log.i("Edit Button Clicked", "**********");
                    Intent in = new Intent(context, SaveSession.class);
                    // SaveSession treats any value other than add as update mode and reads USER_ID
                    // as a decimal string, which the tag's toString provides.
                    in.putExtra("called", "update");
                    in.putExtra("USER_ID", click.getTag().toString());
                    context.startActivity(in);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View click) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            context);
                    alertDialog.setTitle("Delete?");
                    alertDialog.setMessage("Are you sure you want to delete ");
                    // Captured as a final local so the OK callback can use it; the tag holds the
                    // id set in getView.
                    final int contactId = Integer.parseInt(click.getTag()
                            .toString());

                    // A null listener makes Cancel just dismiss the dialog.
                    alertDialog.setNegativeButton("Cancel", null);
                    alertDialog.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    ContactDatabase database = new ContactDatabase(
                                            context.getApplicationContext());
                                    // deleting user data
                                    database.deleteContact(contactId);
                                    // Reloading rebuilds the list and adapter from the database so
                                    // the deleted row disappears.
                                    loadSessions();
                                }
                            });
                    alertDialog.show();
                }
            });
            return row;
        }

        // class to Store the TextViews to display the data on the listview
        class SessionViewHolder {
            TextView commentText, dateText, lengthText;
            Button  updateButton, deleteButton;
        }

    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_header_new, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.goto_rate:

	            // Rate first tries the store app's market URI; ActivityNotFoundException means
	            // nothing handles it, so the web listing is opened instead.
	            Uri marketUri = Uri.parse("market://details?id=com.dorbelix.buddhabreath");
	            Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
	            try {
	                startActivity(myIntent);
	            } catch (ActivityNotFoundException e) {
	                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dorbelix.buddhabreath")));
	                }
	            
	            break;
	        case R.id.goto_breathstart:
				// The other items fire implicit intents with custom actions, each resolved to
				// whichever activity declares that action.
				Intent i=new Intent("com.example.ojs.BREATH");
				startActivity(i);
	        	break;
	        case R.id.goto_settings:
				Intent s=new Intent("com.example.ojs.SETTINGS");
				startActivity(s);
	        	break;
	        case R.id.goto_journal:
				Intent h=new Intent("com.example.ojs.HISTORY");
				startActivity(h);
	        	break;
	        case R.id.goto_about:
				Intent a=new Intent("com.example.ojs.ABOUT");
				startActivity(a);
	        	break;
	        default:
	            break;
	    }
	    return super.onOptionsItemSelected(item);
	}

	
    @Override
    public void onResume() {

        super.onResume();
        // Reloads on every return to this screen, which is how edits and new saves made in
        // SaveSession appear in the list.
        loadSessions();
    }
    
}
