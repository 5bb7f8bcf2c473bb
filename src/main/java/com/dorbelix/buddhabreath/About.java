/*
 * Shows the about layout and lets the user leave it through two button handlers and the options
 * menu. Navigation uses implicit intents with custom action strings, so each target screen is
 * reached through whichever activity declares the matching action. The rate item first tries the
 * store app's market URI and falls back to the web store page.
 */
package com.dorbelix.buddhabreath;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class About extends Activity {

	 /**
	  * Takes a View so it can serve as a click handler; the view itself is unused.
	  */
	 public void goToBreathPage(View view) {
		    Intent intent=new Intent("com.example.ojs.BREATH");
		    startActivity(intent);
	 }
	 
	 public void goToSettingsPage(View view) {
		    Intent intent=new Intent("com.example.ojs.SETTINGS");
		    startActivity(intent);
	 }

	 
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.about);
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

		            // If no installed app handles the market scheme, startActivity throws
		            // ActivityNotFoundException and the catch opens the same listing over HTTP in
		            // a browser.
		            Uri marketUri = Uri.parse("market://details?id=com.dorbelix.buddhabreath");
		            Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		            try {
		                startActivity(myIntent);
		            } catch (ActivityNotFoundException e) {
		                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dorbelix.buddhabreath")));
		                }
		            
		            break;
		        case R.id.goto_breathstart:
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

}
