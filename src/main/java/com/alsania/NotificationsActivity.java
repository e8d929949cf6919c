/*
 * Shows the notifications kept on AlsaniaApplication in a list and opens the event detail screen
 * for ones that carry an event. onStart refills the adapter from the application's list, and
 * reloadNotifications fetches a new list in the background and stores it on the application before
 * refilling, so both paths show the same shared list.
 */
package com.alsania;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.alsania.adapter.NotificationsAdapter;
import com.alsania.client.AlsaniaNotifications;
import com.alsania.model.Notification;

import java.util.List;

public class NotificationsActivity extends AlsaniaBaseActivity implements AdapterView.OnItemClickListener {
	
	private NotificationsAdapter notificationsAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);

        ListView listView = (ListView) findViewById(android.R.id.list);
        
		this.notificationsAdapter = new NotificationsAdapter(this);
		
		listView.setAdapter(this.notificationsAdapter);
		
		listView.setOnItemClickListener(this);
	}
	
    @Override
    protected void onStart() {
    	AlsaniaApplication alsania = (AlsaniaApplication) this.getApplication();
		// Clearing first keeps entries from a previous start from being duplicated.
		this.notificationsAdapter.clear();
		if (alsania.getNotifications() != null) {
	    	for (Notification notification: alsania.getNotifications()) {
	    		notificationsAdapter.add(notification);
	    	}
		}
        
    	super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }
    
	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Notification notification = (Notification) parent.getItemAtPosition(position);
		// Notifications without an event do nothing on tap.
		if (notification.getEvent() != null) {
			Intent intent = new Intent(this, EventDetailActivity.class);
			// This key matches NewEventActivity.EVENT_OBJECT.
			intent.putExtra("event_object", notification.getEvent());
			startActivity(intent);
		}
	}

	public void reloadNotifications() {
		AsyncTask<Void, Integer, List<Notification>> taskNotifications = new AlsaniaNotifications(this) {
			@Override
			protected void onPostExecute(List<Notification> result) {
				// A null result leaves both the stored list and the shown list unchanged.
				if (result != null) {
					AlsaniaApplication alsania = (AlsaniaApplication) NotificationsActivity.this.getApplication();
					alsania.setNotifications(result);
			        notificationsAdapter.clear();
					if (alsania.getNotifications() != null) {
				    	for (Notification notification: alsania.getNotifications()) {
				    		notificationsAdapter.add(notification);
				    	}
					}
				}
			}
		};
		// THREAD_POOL_EXECUTOR lets this fetch run in parallel rather than waiting in the default
		// serial AsyncTask queue.
		taskNotifications.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	
}
