/*
 * Renders notification rows in three layouts: a pending event invitation with accept and refuse
 * buttons, a pending player invitation with accept, view-profile and refuse buttons, and a generic
 * text row for everything else. getItemViewType and getView apply the same tests, so the list only
 * hands back a recycled view of the layout being built. Each bind attaches fresh
 * OnNotificationClickListener instances that carry the row's notification and action. A click
 * either opens a detail activity or runs a background client request. When that request finishes,
 * the list is reloaded through the hosting NotificationsActivity on success, or a toast is shown
 * on failure.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsania.EventDetailActivity;
import com.alsania.NotificationsActivity;
import com.alsania.PlayerDetailActivity;
import com.alsania.R;
import com.alsania.client.AlsaniaConnectionError;
import com.alsania.client.AlsaniaEventInvitationRefuse;
import com.alsania.client.AlsaniaImage;
import com.alsania.client.AlsaniaPlayerInviteIgnore;
import com.alsania.client.AlsaniaPlayerJoin;
import com.alsania.model.Notification;
import com.alsania.model.NotificationPlayerInvitationStatus;
import com.alsania.model.NotificationType;

import java.text.MessageFormat;

public class NotificationsAdapter extends ArrayAdapter<Notification> {
	
	/**
	 * Selects which action a button's listener performs when clicked.
	 */
	private enum ResponseType { ACCEPT_INVITATION, REFUSE_INVITATION, VIEW_PROFILE }
	
	/**
	 * A new instance is attached on every bind, so a recycled row's buttons always act on the
	 * notification the row currently shows rather than the one it showed before.
	 */
	private class OnNotificationClickListener implements View.OnClickListener {
		
		private Notification notification;
		private ResponseType responseType;
		
		public OnNotificationClickListener(Notification notification, ResponseType responseType) {
			this.notification = notification;
			this.responseType = responseType;
		}

		@Override
		public void onClick(View v) {
			// Blocks repeat taps while a request is in flight; the next bind calls
			// setOnClickListener again, which makes the view clickable once more.
			v.setClickable(false);
			if (responseType == ResponseType.ACCEPT_INVITATION) {
				acceptInvitation(notification);
				
			} else if (responseType == ResponseType.REFUSE_INVITATION) {
				
				refuseInvitation(notification);
				
			} else if (responseType == ResponseType.VIEW_PROFILE) {
				viewProfile(notification);
			}
		}
		
	}

	/**
	 * Passes 0 as the layout because every getView branch inflates its own layout and the
	 * superclass resource is never used.
	 */
	public NotificationsAdapter(Context context) {
		super(context, 0);
	}
	
	@Override
	public int getViewTypeCount() {
		// Reserves one view type per NotificationType constant; getItemViewType returns only the
		// ordinals of Invitation, PlayerInvitation and Unknown, each below this count.
		return NotificationType.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The tests here must stay identical to those in getView: the list recycles a convertView
		// only between rows of the same type, so if they diverged a builder could receive a view
		// inflated from another layout. For example, an event invitation whose user is already a
		// participant is typed Unknown and gets the generic layout.
		Notification n = this.getItem(position);
		
		if (n.getType() == NotificationType.NotificationTypeInvitation && n.isInvited() && !n.isParticipant()) {
			return NotificationType.NotificationTypeInvitation.ordinal();
			
		} else if (n.getType() == NotificationType.NotificationTypePlayerInvitation && n.getPlayerInvitationStatus() == NotificationPlayerInvitationStatus.NotificationPlayerInvitationWaitingForResponse) {
			return NotificationType.NotificationTypePlayerInvitation.ordinal();
			
		}
		
		return NotificationType.NotificationTypeUnknown.ordinal();
	}
	 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Notification n = this.getItem(position);
		
		// An event invitation gets buttons only while the user is invited and not yet a
		// participant; a player invitation only while it is still waiting for a response.
		if (n.getType() == NotificationType.NotificationTypeInvitation && n.isInvited() && !n.isParticipant()) {
			return getInvitationView(convertView, n);
		} else if (n.getType() == NotificationType.NotificationTypePlayerInvitation && n.getPlayerInvitationStatus() == NotificationPlayerInvitationStatus.NotificationPlayerInvitationWaitingForResponse) {
			return getInvitationNetworkView(convertView, n);
		}
		return getGenericView(convertView, n);
	}

	private View getGenericView(View convertView, Notification n) {
		
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.cell_notification_generic, null);
		}
		
		TextView notificationTypeTextView = (TextView) convertView.findViewById(android.R.id.text1);
		// The notification label is used as the name of a string resource; getIdentifier returns 0
		// when no such resource exists, and the text is then cleared so a recycled row does not
		// keep a previous label.
		int invitationTypeResource = getContext().getResources().getIdentifier(n.getLabel(), "string", getContext().getPackageName());
		if (invitationTypeResource > 0) {
			notificationTypeTextView.setText(invitationTypeResource);
		} else {
			notificationTypeTextView.setText("");
		}
		
		TextView notificationMsg = (TextView) convertView.findViewById(android.R.id.text2);
		
		
		// Pattern arguments: {0} and {1} are the player's first and last name, empty when there is
		// no player, and {2} is the timestamp as epoch milliseconds, which MessageFormat can
		// format with a date or time element.
		MessageFormat messageFormat = new MessageFormat(getContext().getString(R.string.notification_generic_msg));
		Object[] objects = new Object[3];
		objects[0] = (n.getPlayer() == null ? "" : n.getPlayer().getFirstName());
		objects[1] = (n.getPlayer() == null ? "" : n.getPlayer().getLastName());
		objects[2] = n.getTimestamp().getTime();
		String msg = messageFormat.format(objects);
		
		// The event suffix is appended only when both the event and its name exist.
		if (n.getEvent() != null && n.getEvent().getName() != null) {
			msg = msg + this.getContext().getString(R.string.notification_for_event_lbl) + " "
										+ n.getEvent().getName();
		}
		
		notificationMsg.setText(msg);
		
		return convertView;
	}

	private View getInvitationView(View convertView, Notification n) {
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.cell_notification_invitation, null);
		}
		
		// The accept button is expected in this layout; the refuse button is optional and bound
		// only if present.
		View goingButton = convertView.findViewById(R.id.invitationAcceptBtn);
		goingButton.setOnClickListener(new OnNotificationClickListener(n, ResponseType.ACCEPT_INVITATION));
		
		View refuseButton = convertView.findViewById(R.id.invitationRefuseBtn);
		if (refuseButton != null) {
			refuseButton.setOnClickListener(new OnNotificationClickListener(n, ResponseType.REFUSE_INVITATION));
		}
		
		TextView nameTextView = (TextView) convertView.findViewById(R.id.playerNameTV);
		// Unlike the generic row, this branch expects a non-null player and, below, a non-null
		// event with a start date.
		nameTextView.setText(n.getPlayer().getFirstName() + " " + n.getPlayer().getLastName());
		
		TextView msgTextView = (TextView) convertView.findViewById(android.R.id.text2);
		// Pattern arguments: {0} and {1} are the player's names, {2} the event name, {3} the event
		// start as epoch milliseconds.
		MessageFormat messageFormat = new MessageFormat(getContext().getString(R.string.notification_invitaiton_msg));
		Object[] objects = new Object[4];
		objects[0] = n.getPlayer().getFirstName();
		objects[1] = n.getPlayer().getLastName();
		objects[2] = n.getEvent().getName();
		objects[3] = n.getEvent().getStartDate().getTime();
		msgTextView.setText(messageFormat.format(objects));
		
		ImageView imageView = (ImageView)convertView.findViewById(R.id.playerImageIV);
		imageView.setImageResource(R.drawable.user120); // shown until the avatar, if any, loads
		if (n.getPlayer().getAvatarUri() != null) {
			// Loads the avatar in the background on the shared thread pool into this image view,
			// replacing the placeholder set above.
			new AlsaniaImage(n.getPlayer().getAvatarUri(), imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		return convertView;
	}
	
	/**
	 * Builds the pending player invitation row: accept, view-profile and optional refuse buttons,
	 * name and avatar, with no message text.
	 */
	private View getInvitationNetworkView(View convertView, Notification n) {
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.cell_notification_network, null);
		}
		
		View goingButton = convertView.findViewById(R.id.invitationAcceptBtn);
		goingButton.setOnClickListener(new OnNotificationClickListener(n, ResponseType.ACCEPT_INVITATION));
		
		View profileButton = convertView.findViewById(R.id.invitationProfileBtn);
		profileButton.setOnClickListener(new OnNotificationClickListener(n, ResponseType.VIEW_PROFILE));
		
		View refuseButton = convertView.findViewById(R.id.invitationRefuseBtn);
		if (refuseButton != null) {
			refuseButton.setOnClickListener(new OnNotificationClickListener(n, ResponseType.REFUSE_INVITATION));
		}
		
		TextView nameTextView = (TextView) convertView.findViewById(R.id.playerNameTV);
		nameTextView.setText(n.getPlayer().getFirstName() + " " + n.getPlayer().getLastName());
		
		ImageView imageView = (ImageView)convertView.findViewById(R.id.playerImageIV);
		imageView.setImageResource(R.drawable.user120); // shown until the avatar, if any, loads
		if (n.getPlayer().getAvatarUri() != null) {
			new AlsaniaImage(n.getPlayer().getAvatarUri(), imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		return convertView;
	}
	

	
	/**
	 * Reached only from the two invitation rows. An event invitation opens the event detail
	 * screen, passing the event resource URI as event_uri, so the user responds there; the else
	 * branch handles a pending player invitation by sending a join request for the inviting
	 * player.
	 */
	private void acceptInvitation(Notification invitation) {
		if (invitation.getType() == NotificationType.NotificationTypeInvitation) {
			Intent intent = new Intent(this.getContext(), EventDetailActivity.class);
			intent.putExtra("event_uri", invitation.getEvent().getResourceUri());
			this.getContext().startActivity(intent);
		} else {
			new AlsaniaPlayerJoin(this.getContext(), invitation.getPlayer()) {
				// Runs on the main thread after the request; a null result means no connection
				// error. The cast requires the adapter to have been created with a
				// NotificationsActivity as its context.
				protected void onPostExecute(AlsaniaConnectionError result) {
					if (result == null) {
						((NotificationsActivity) NotificationsAdapter.this.getContext()).reloadNotifications();
					} else {
						Toast.makeText(NotificationsAdapter.this.getContext(), R.string.failed_to_accept_invitation, Toast.LENGTH_SHORT).show();
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Opens the inviting player's detail screen, passing the player's resource URI as player_uri.
	 */
	private void viewProfile(Notification invitation) {
		Intent intent = new Intent(this.getContext(), PlayerDetailActivity.class);
		intent.putExtra("player_uri", invitation.getPlayer().getResourceUri());
		this.getContext().startActivity(intent);
	}
	
	/**
	 * Refuses an event invitation or ignores a player invitation, each as a background request; on
	 * success the list is reloaded, and on failure both branches show the same toast.
	 */
	private void refuseInvitation(final Notification invitationModel) {
		if (invitationModel.getType() == NotificationType.NotificationTypeInvitation) {
			new AlsaniaEventInvitationRefuse(this.getContext(), invitationModel.getEvent()) {
				protected void onPostExecute(AlsaniaConnectionError result) {
					// On success, marking the item Unknown makes it render as a generic row even
					// before the reload completes.
					if (result == null) {
						invitationModel.setType(NotificationType.NotificationTypeUnknown);
						((NotificationsActivity) NotificationsAdapter.this.getContext()).reloadNotifications();
					} else {
						Toast.makeText(NotificationsAdapter.this.getContext(), R.string.failed_to_ignore_invitation, Toast.LENGTH_SHORT).show();
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// Player invitations are ignored with a request about the inviting player; unlike the
			// event branch, the notification's type is left unchanged until the reload.
			new AlsaniaPlayerInviteIgnore(this.getContext(), invitationModel.getPlayer()) {
				protected void onPostExecute(AlsaniaConnectionError result) {
					if (result == null) {
						((NotificationsActivity) NotificationsAdapter.this.getContext()).reloadNotifications();
					} else {
						Toast.makeText(NotificationsAdapter.this.getContext(), R.string.failed_to_ignore_invitation, Toast.LENGTH_SHORT).show();
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	
}
