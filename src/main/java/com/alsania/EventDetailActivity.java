/*
 * Shows one sport event and lets the signed-in player act on it: join or leave a side, answer an
 * invitation, invite others, edit the event, and post a score or workout. onCreate shows any event
 * passed in the intent straight away, then fetches the event by URI. Every fetch ends in
 * setEvent(SportEvent), which redraws the header, summary, score and invite/RSVP cells and may
 * start more background fetches for invitations and participants. The adapter reports a side
 * through onEventParticipant, which stores it in participantOnSide; the join/leave buttons and the
 * score section read that field. Picker, edit and score screens report back through
 * onActivityResult, keyed by request code, and most server calls end by reloading the event.
 */
package com.alsania;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.alsania.adapter.EventDetailAdapter;
import com.alsania.client.AlsaniaAuthentication;
import com.alsania.client.AlsaniaConnectionError;
import com.alsania.client.AlsaniaEvent;
import com.alsania.client.AlsaniaEventInvitationRefuse;
import com.alsania.client.AlsaniaEventInvitations;
import com.alsania.client.AlsaniaEventInvite;
import com.alsania.client.AlsaniaEventJoin;
import com.alsania.client.AlsaniaEventLeave;
import com.alsania.client.AlsaniaEventParticipants;
import com.alsania.client.AlsaniaEventScorePost;
import com.alsania.client.AlsaniaSports;
import com.alsania.customviews.GenericDetailCell;
import com.alsania.fragment.SetScore1On1DialogFragment;
import com.alsania.helper.ViewHelper;
import com.alsania.model.EventInvitationMode;
import com.alsania.model.EventInvitationStatus;
import com.alsania.model.EventStatus;
import com.alsania.model.Invitation;
import com.alsania.model.Player;
import com.alsania.model.Sport;
import com.alsania.model.SportEvent;
import com.alsania.model.SportResultType;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * Receives participant callbacks from its own adapter, so it can track which side the current
 * player is on.
 */
public class EventDetailActivity extends AlsaniaEventBaseActivity implements EventDetailAdapter.EventParticipantListener {

	/**
	 * The adapter is built with this activity as its context. onCreate attaches it to the list
	 * only after the header view has been added.
	 */
	private EventDetailAdapter eventDetailAdapter = new EventDetailAdapter(this);
	private TextView eventNameTextView;
	private ImageView eventMyNetworkImageView;
	private View summaryView;
	/**
	 * Stays null until the invitations fetch in setEvent completes. Until then
	 * invitationsDetailAction ignores taps.
	 */
	private ArrayList<Invitation> invitations;
	private GenericDetailCell locationDetailCell;
	private GenericDetailCell invitationsDetailCell;
	/**
	 * The event on screen. It is null until setEvent runs, and most action handlers dereference it
	 * without a check.
	 */
	private SportEvent event;

	public static final String EVENT_URI = "event_uri";
	public static final String EVENT_OBJECT = "event_object";

	/**
	 * The request codes tell results apart in onActivityResult, so each value must be distinct.
	 */
	private static final int INVITE_BY_EMAIL = 33229;
	private static final int SELECT_FACEBOOK_REQUEST_CODE = 12298;
    private static final int SELECT_PLAYERS_REQUEST_CODE = 22110;
	private static final int SET_SCORE_REQUEST = 5543;	
	private static final int EDIT_EVENT_REQUEST = 12776;
	
	private ListView listView;
	private View rsvpCell;
	private View rsvpABCell;
	private View invitationCell;
	private View editTextView;
	/**
	 * 0 when the player is on no side, otherwise the side number used by the join/leave buttons (1
	 * for A, 2 for B). Only onEventParticipant sets it.
	 */
	private int participantOnSide;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_detail);
		
		// setup UI
		
		listView = (ListView)findViewById(android.R.id.list);
		
		View headerView = getLayoutInflater().inflate(R.layout.header_event_detail, null);
		// The header is added before setAdapter runs further down. isSelectable is false, so
		// tapping the header does not select a list row.
		listView.addHeaderView(headerView, null, false);  
		
		eventNameTextView = (TextView) headerView.findViewById(R.id.eventNameTV);
		eventMyNetworkImageView = (ImageView) headerView.findViewById(R.id.eventDetailMyNetworkIV);	
		summaryView = findViewById(R.id.cell_event_summary);
		locationDetailCell = (GenericDetailCell) findViewById(R.id.locationDetailCell);
		invitationsDetailCell = (GenericDetailCell) findViewById(R.id.invitationsDetailCell);		
		
		// setup adapter
		
		eventDetailAdapter.setParticipantListener(this);
		
		rsvpCell = findViewById(R.id.rsvp_layout);
		// The RSVP and invite cells start hidden. Only the invitation fetch or a participant
		// callback makes them visible.
		rsvpCell.setVisibility(View.GONE);
		rsvpABCell = findViewById(R.id.rsvp_ab_layout);
		rsvpABCell.setVisibility(View.GONE);
		
		invitationCell = findViewById(R.id.eventDetailInvite);
		invitationCell.setVisibility(View.GONE);
		
		editTextView = findViewById(R.id.editTV);
		// INVISIBLE rather than GONE keeps the layout space. setEvent reveals the view only for
		// the event's owner.
		editTextView.setVisibility(View.INVISIBLE);
		
		// read always from URI to ensure newest data is read
		
		SportEvent event = (SportEvent) getIntent().getSerializableExtra(EVENT_OBJECT);

		// An event passed as an extra is drawn at once, so the screen isn't empty while the URI
		// fetch below runs.
		if(event != null) {
			setEvent(event);
		}
		
		listView.setAdapter(eventDetailAdapter);
		
		// read event id and fetch data
		
        String eventUri = getIntent().getStringExtra(EVENT_URI);
		// If no URI extra is given, nothing is fetched and only the extra's event (if any) is
		// shown.
		setEvent(eventUri);		
	}	
	
	@Override
	public void onStart() {
	  super.onStart();
	  // Analytics activity tracking; onStop ends it, so the two calls stay paired.
	  EasyTracker.getInstance(this).activityStart(this); 
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this); 
	}	
	
	/**
	 * Redraws the screen for the given event, or clears the header when it is null. It runs again
	 * after every fetch, join, leave or refusal. The invitation and participant branches start
	 * async tasks whose results call back into this method or showRSVP.
	 */
	public void setEvent(SportEvent event) {
		
		this.event = event;
		
		// Calling with side 0 resets participantOnSide and hides the invite cell. Because the side
		// test comes first and short-circuits, the event is never dereferenced here, so a null
		// event is fine.
		onEventParticipant(0);
		editTextView.setVisibility(View.INVISIBLE);
		
		if(event == null) {
			eventNameTextView.setText("");
			eventMyNetworkImageView.setVisibility(View.GONE);
		} else {
			// Edit is offered only when the signed-in player's resource URI equals the owner URI
			// and the event is not closed.
			if(event.getOwnerUri().equals(AlsaniaAuthentication.getAuthenticatedUser().getPlayer().getResourceUri()) &&
			   event.getStatus() != EventStatus.EventStatusClosed) {
				editTextView.setVisibility(View.VISIBLE);
			}
			
			eventNameTextView.setText(event.getName());
			
			if(event.getMyNetwork()) {
				eventMyNetworkImageView.setVisibility(View.VISIBLE);
			} else {
				eventMyNetworkImageView.setVisibility(View.GONE);
			}

			ViewHelper.updateSummaryViewWithSportEvent(summaryView, event);		
			
			locationDetailCell.setTitle(event.getLocation().getName());

			eventDetailAdapter.setEvent(event);

			// First shows the count carried by the event. The invitation fetch below replaces it
			// with the size of the fetched list.
			invitationsDetailCell.setDetail("" + event.getInvitations());
			
			// Runs only when the event reports invitations. A null result becomes an empty list,
			// so invitations is non-null afterwards. Only the first invitation whose guest URI
			// matches the current player decides the RSVP cell: pending shows it, any other status
			// hides it. If none matches, the RSVP cells are left as they were.
			if(event.getInvitations() > 0) {
				// lets fetch invitations to know if rsvp			
				new AlsaniaEventInvitations(EventDetailActivity.this, event.getResourceUri()) {
					protected void onPostExecute(ArrayList<Invitation> result) {										
						if(result == null) {
							EventDetailActivity.this.invitations = new ArrayList<Invitation>();
						} else {
							EventDetailActivity.this.invitations = new ArrayList<Invitation>(result);
						}
						EventDetailActivity.this.invitationsDetailCell.setDetail("" + EventDetailActivity.this.invitations.size());
						// update rsvp status
						String playerUri = AlsaniaAuthentication.getAuthenticatedUser().getPlayer().getResourceUri();
						for(Invitation i : EventDetailActivity.this.invitations) {
							if(i.getGuestUri() != null && i.getGuestUri().equals(playerUri)) {								
								if(i.getInvitationStatus() == EventInvitationStatus.EventInvitationStatusPending) {
									EventDetailActivity.this.showRSVP(true);
								} else {
									EventDetailActivity.this.showRSVP(false);
								}
								break;
							}
						}
					}				
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			}
			
			// Score
			
			View scorePartialView = findViewById(R.id.score_partial_layout);
			View score1On1View = findViewById(R.id.score_layout);
			
			// When a score exists, the post-game section is hidden and the score is shown either
			// per set (partial) or as a single A/B pair.
			if(event.getScore() != null) {

				// An event with a score takes no other result.
				findViewById(R.id.scoreWorkoutLayout).setVisibility(View.GONE);

				if(event.getScore().isPartial()) {

					scorePartialView.setVisibility(View.VISIBLE);
					score1On1View.setVisibility(View.GONE);

					// Looks up views by building ids scoreA1..scoreA5 and scoreB1..scoreB5. For
					// example, with three sets, positions 1–3 get the scores and the next loop
					// marks 4 and 5 as having no result.
					for(int i=1;i<=event.getScore().getPartialScoreA().size();i++) {
						int scoreAId = getResources().getIdentifier("scoreA"+i, "id", getPackageName());
						int scoreBId = getResources().getIdentifier("scoreB"+i, "id", getPackageName());

						TextView tvA = (TextView) scorePartialView.findViewById(scoreAId);
						TextView tvB = (TextView) scorePartialView.findViewById(scoreBId);

						// Reads both lists at the same index, so getPartialScoreB must hold at
						// least as many entries as getPartialScoreA.
						tvA.setText("" + event.getScore().getPartialScoreA().get(i-1));
						tvB.setText("" + event.getScore().getPartialScoreB().get(i-1));						
					}

					// Starts right after the last filled set and runs through position 5, which is
					// the number of set columns this code expects.
					for(int i=event.getScore().getPartialScoreA().size() + 1;i<=5;i++) {
						int scoreAId = getResources().getIdentifier("scoreA"+i, "id", getPackageName());
						int scoreBId = getResources().getIdentifier("scoreB"+i, "id", getPackageName());

						TextView tvA = (TextView) findViewById(scoreAId);
						TextView tvB = (TextView) findViewById(scoreBId);

						tvA.setText(R.string.score_partial_no_result);
						tvB.setText(R.string.score_partial_no_result);			
					}

				} else {

					scorePartialView.setVisibility(View.GONE);
					score1On1View.setVisibility(View.VISIBLE);

					// text1 and text2 hold the score for sides A and B.
					TextView scoreTextViewA = (TextView) score1On1View.findViewById(android.R.id.text1);
					scoreTextViewA.setText("" + event.getScore().getScoreA());

					TextView scoreTextViewB = (TextView) score1On1View.findViewById(android.R.id.text2);
					scoreTextViewB.setText("" + event.getScore().getScoreB());

				}
			} else {

				// With no score, the post-game section appears only when all three hold: the event
				// is two-sided, participantOnSide is non-zero, and the event is either waiting for
				// a result or scheduled with a start date that is not after now. participantOnSide
				// was reset to 0 at the top of this method, so it counts here only if a side was
				// reported since then.
				scorePartialView.setVisibility(View.GONE);
				score1On1View.setVisibility(View.GONE);
				
				// only a participant can add a score, and single sided events are not scored
				if(!event.getSingleSided() && participantOnSide > 0 &&
					(event.getStatus() == EventStatus.EventStatusWaitForResult || 
					 (event.getStatus() == EventStatus.EventStatusScheduled && event.getStartDate().compareTo(new GregorianCalendar()) <= 0))) {
		
					// post game section for result + workout
					findViewById(R.id.scoreWorkoutLayout).setVisibility(View.VISIBLE);

				} else {

					findViewById(R.id.scoreWorkoutLayout).setVisibility(View.GONE);
				}
			}
			
			// then we need to fetch participants
			if(event.getParticipants() > 0 && event.getTeams() == null) {
				// Fetches participants when the event has some but carries no teams, and passes
				// the returned event back into this method. Once the returned event carries teams,
				// this check stops a further fetch. A null result only hides the wait panel.
				findViewById(R.id.waitPanel).setVisibility(View.VISIBLE);

				new AlsaniaEventParticipants(EventDetailActivity.this, event) {
					protected void onPostExecute(SportEvent result) {
						EventDetailActivity.this.findViewById(R.id.waitPanel).setVisibility(View.GONE);
						if(result != null) {
							EventDetailActivity.this.setEvent(result);
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			}	
		}		
	}
	
	/**
	 * A null URI does nothing. A null fetch result is still passed on to setEvent, which then
	 * clears the header.
	 */
	private void setEvent(String eventUri) {  
		if(eventUri != null) {
			findViewById(R.id.waitPanel).setVisibility(View.VISIBLE);
			
			new AlsaniaEvent(EventDetailActivity.this, eventUri) {
				protected void onPostExecute(SportEvent result) {
					EventDetailActivity.this.findViewById(R.id.waitPanel).setVisibility(View.GONE);
					EventDetailActivity.this.setEvent(result);
				}				
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});			
		}
	}
	
	/**
	 * Showing RSVP also hides the invite cell, so the two never appear together. Single-sided
	 * events use the plain RSVP cell; two-sided events use the A/B cell.
	 */
	private void showRSVP(boolean show) {
		if(!show) {
			rsvpCell.setVisibility(View.GONE);
			rsvpABCell.setVisibility(View.GONE);
		} else {
			invitationCell.setVisibility(View.GONE);
			if(event.getSingleSided()) {
				rsvpCell.setVisibility(View.VISIBLE);
				rsvpABCell.setVisibility(View.GONE);
			} else {
				rsvpCell.setVisibility(View.GONE);
				rsvpABCell.setVisibility(View.VISIBLE);	
			}
		}
	}
	
	/**
	 * The counterpart of showRSVP: showing invites hides both RSVP cells, while hiding invites
	 * leaves them untouched.
	 */
	private void showInvitesView(boolean invites) {
		if(invites) {
			invitationCell.setVisibility(View.VISIBLE);
			rsvpCell.setVisibility(View.GONE);
			rsvpABCell.setVisibility(View.GONE);			
		} else {
			invitationCell.setVisibility(View.GONE);
		}
	}
	
	public void onInviteAction(View v) {
		selectInvitationType();
	}
	
	/**
	 * Wraps the context in a Holo dialog theme on Honeycomb and later, and in the older light
	 * theme below that, so the chooser is styled on both.
	 */
	private void selectInvitationType() {		
		ContextThemeWrapper themedContext;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
		}		

		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		builder.setTitle(R.string.invite_to_match_title)
		.setItems(R.array.invitation_type, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item
				switch (which) {
				// The case numbers follow the order of the entries in R.array.invitation_type, so
				// reordering that array changes which action runs.
				case 0: { // alsania
                    Intent intent = new Intent(EventDetailActivity.this, PlayersSelectorActivity.class);
					EventDetailActivity.this.startActivityForResult(intent, SELECT_PLAYERS_REQUEST_CODE);		
					break;
				}
				case 1: { // facebook
					EventDetailActivity.this.inviteByFacebook();
					break;
				}
				case 2: { // email
					EventDetailActivity.this.inviteByEmail();
					break;
				}				
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();			
	}
	public void venueDetailAction(View v) {
		Intent intent = new Intent(this, VenueDetailActivity.class);
		// Passes the event's venue URI under the key "venue_uri".
		intent.putExtra("venue_uri", event.getVenueUri());
		startActivity(intent);
	}
		
	/**
	 * Opens the invitation list only when at least one invitation has a guest URI. The list
	 * reaches InvitationsActivity through the application object, not through the intent.
	 */
	public void invitationsDetailAction(View v) {
		if(invitations != null) {
			// check if we have alsania invitations
			boolean foundAlsania = false;
			// Only invitations with a guest URI are counted as alsania players. If there are
			// none, the user just gets a message.
			for(Invitation i : invitations) {
				if(i.getGuestUri() != null) {
					foundAlsania = true;
					break;
				}
			}

			if(!foundAlsania) {
				Toast.makeText(EventDetailActivity.this, R.string.no_alsania_player_found_msg, Toast.LENGTH_SHORT).show();
			} else {			
				((AlsaniaApplication)getApplication()).setInvitations(invitations);			
				Intent intent = new Intent(this, InvitationsActivity.class);
				startActivity(intent);
			}
		}
		
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only cancelled results are skipped. In every other case, the players and email branches
		// dereference data without a null check.
		if(resultCode != RESULT_CANCELED) {
			if (requestCode == SELECT_PLAYERS_REQUEST_CODE) {
                ArrayList<String> selectedPlayers = data.getStringArrayListExtra("players");
                // An empty selection sends no invitations.
                if(selectedPlayers.size() > 0) {
                    
                    AlsaniaEventInvite invite = new AlsaniaEventInvite(EventDetailActivity.this, event) {
                        protected void onPostExecute(AlsaniaConnectionError result) {
                            if(result == null) {
                                Toast.makeText(EventDetailActivity.this, R.string.invitations_sent_msg, Toast.LENGTH_SHORT).show();                
                            } else {
                                Toast.makeText(EventDetailActivity.this, R.string.invitations_failed_msg, Toast.LENGTH_SHORT).show();                
                            }
                        }
                    };
                    
                    invite.setPlayersUris(selectedPlayers).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});

                }
            } else if(requestCode == EDIT_EVENT_REQUEST) {
				
				// refresh event				
				new AlsaniaEvent(EventDetailActivity.this, event.getResourceUri()) {
					protected void onPostExecute(SportEvent result) {
						if(result != null) {
							EventDetailActivity.this.setEvent(result);
						}
					}				
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});				
                
			} else if(requestCode == SET_SCORE_REQUEST) {

				// refresh event				
				new AlsaniaEvent(EventDetailActivity.this, event.getResourceUri()) {
					protected void onPostExecute(SportEvent result) {
						if(result != null) {
							EventDetailActivity.this.setEvent(result);						
						} else {
							if(errorMessages != null) {
								Toast.makeText(EventDetailActivity.this, errorMessages.get(0), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(EventDetailActivity.this, R.string.failed_to_set_score_msg, Toast.LENGTH_SHORT).show();	
							}
						}
					}				
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});  

			} else if(requestCode == INVITE_BY_EMAIL) {
				// Get the picked contact URI and query the content provider for its emails
				Uri contactUri = data.getData();
				// Queries the email table synchronously on this thread, selecting rows whose
				// contact id equals the last path segment of the picked contact URI. Every email
				// of that contact is collected. If there are no rows, nothing is sent, but the
				// cursor is still closed.
				final CursorLoader loader = new CursorLoader(this);
				String columns[] = {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA};
				loader.setProjection(columns);
				loader.setUri(ContactsContract.CommonDataKinds.Email.CONTENT_URI);
				loader.setSelection(ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?");
				loader.setSelectionArgs(new String[] {contactUri.getLastPathSegment()});
				Cursor cursor = loader.loadInBackground();            
				int nameIndex = cursor.getColumnIndex(columns[0]);
				int emailIndex = cursor.getColumnIndex(columns[1]);
				// Let's move to first row
				if (cursor.moveToFirst()) {
					ArrayList<String> emails = new ArrayList<String>();
					do {
						String mail = cursor.getString(emailIndex);
						emails.add(mail);
					} while(cursor.moveToNext());


					AlsaniaEventInvite invite = new AlsaniaEventInvite(EventDetailActivity.this, event) {
						protected void onPostExecute(AlsaniaConnectionError result) {
							if(result == null) {
							    Toast.makeText(EventDetailActivity.this, R.string.invitations_sent_msg, Toast.LENGTH_SHORT).show();                
							} else {
							    Toast.makeText(EventDetailActivity.this, R.string.invitations_failed_msg, Toast.LENGTH_SHORT).show();                
							}
						}
					};
					
					invite.setEmails(emails).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				}
				// Don't forget to close the cursor
				cursor.close();
			} else if(requestCode == SELECT_FACEBOOK_REQUEST_CODE) {
				
				// The Facebook picker leaves its selection on the application object. The
				// selection is cleared after sending, so a later result cannot resend the same
				// users.
				AlsaniaApplication app = (AlsaniaApplication)getApplication();
				if (app.getSelectedFacebookUsers() != null &&
						app.getSelectedFacebookUsers().size() > 0) {
					AlsaniaEventInvite invite = new AlsaniaEventInvite(EventDetailActivity.this, event) {
						protected void onPostExecute(AlsaniaConnectionError result) {
							if(result == null) {
								Toast.makeText(EventDetailActivity.this, R.string.invitations_sent_msg, Toast.LENGTH_SHORT).show();                
							} else {
								Toast.makeText(EventDetailActivity.this, R.string.invitations_failed_msg, Toast.LENGTH_SHORT).show();                
							}
						}
					};

					invite.setFacebookUsers(app.getSelectedFacebookUsers()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});

					// flush selected users
					app.setSelectedFacebookUsers(null);
				}
			}
		}	
	}		
	
	// implements participant listener
	public void onEventParticipant(int side) {		
		// Invites are shown only when all three hold: the player is on a side, the event is
		// scheduled, and the player is the owner or the mode is not owner-only. For example, side
		// 2 on a scheduled owner-only event owned by someone else gives no invite cell.
		Player player = AlsaniaAuthentication.getAuthenticatedUser().getPlayer();
		
		boolean showInvites = side > 0 && event.getStatus() == EventStatus.EventStatusScheduled && 
				(event.getOwnerUri().equals(player.getResourceUri()) || event.getInvitationMode() != EventInvitationMode.EventInvitationModeOwnerOnly);

		participantOnSide = side;
		showInvitesView(showInvites);
	}
	
    public void editAction(View v) {
		// The edit screen receives the current event object. Its result triggers the reload in the
		// EDIT_EVENT_REQUEST branch.
		Intent intent = new Intent(this, NewEventActivity.class);
		intent.putExtra(EVENT_OBJECT, event);
    	startActivityForResult(intent, EDIT_EVENT_REQUEST);
    }
    
    //    participants
    public void joinSideAAction(final View v) {
        
        // The button stays unclickable until the server call finishes, which blocks duplicate
        // requests. Both outcomes in onPostExecute make it clickable again.
        v.setClickable(false);
        
        findViewById(R.id.waitPanel).setVisibility(View.VISIBLE);
        
        // Acts as a toggle. A player already on side A leaves; anyone else, including a player on
        // side B, sends a join request for side A.
        if(participantOnSide == 1) {
            AlsaniaEventLeave leave = new AlsaniaEventLeave(EventDetailActivity.this, event) {
                
                @Override
                protected void onPostExecute(AlsaniaConnectionError result) {
                    EventDetailActivity.this.findViewById(R.id.waitPanel).setVisibility(View.GONE);
                    
                    if(result == null) {
                        // Reloads by URI rather than redrawing the local object, so participants
                        // reflect the server's state after the change.
                        EventDetailActivity.this.setEvent(EventDetailActivity.this.event.getResourceUri());
                    } else {
						if(errorMessages != null) {
							Toast.makeText(EventDetailActivity.this, errorMessages.get(0), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EventDetailActivity.this, R.string.failed_to_leave_event_msg, Toast.LENGTH_SHORT).show();
						}
                    }            
                    
                    v.setClickable(true);
                }
            };
            leave.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});    
        } else {
            AlsaniaEventJoin join = new AlsaniaEventJoin(EventDetailActivity.this, event, 1) {
                
                @Override
                protected void onPostExecute(AlsaniaConnectionError result) {
                    EventDetailActivity.this.findViewById(R.id.waitPanel).setVisibility(View.GONE);
                    if(result == null) {
                        EventDetailActivity.this.setEvent(EventDetailActivity.this.event.getResourceUri());
                    } else {
						if(errorMessages != null) {
							Toast.makeText(EventDetailActivity.this, errorMessages.get(0), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EventDetailActivity.this, R.string.failed_to_join_event_msg, Toast.LENGTH_SHORT).show();
						}
                    }                    
                    
                    v.setClickable(true);
                }        
            };
            join.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});        
        }
        
    }
    
    /**
     * Mirrors joinSideAAction for side 2: a player on side B leaves, anyone else sends a join
     * request for side B.
     */
    public void joinSideBAction(final View v) {

        v.setClickable(false);
        
        findViewById(R.id.waitPanel).setVisibility(View.VISIBLE);
        
        if(participantOnSide == 2) {
            
            AlsaniaEventLeave leave = new AlsaniaEventLeave(EventDetailActivity.this, event) {
                
                @Override
                protected void onPostExecute(AlsaniaConnectionError result) {
                    EventDetailActivity.this.findViewById(R.id.waitPanel).setVisibility(View.GONE);
                    
                    if(result == null) {
                        EventDetailActivity.this.setEvent(EventDetailActivity.this.event.getResourceUri());
                    } else {
						if(errorMessages != null) {
							Toast.makeText(EventDetailActivity.this, errorMessages.get(0), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EventDetailActivity.this, R.string.failed_to_leave_event_msg, Toast.LENGTH_SHORT).show();
						}
                    }
                    
                    v.setClickable(true);
                }        
            };
            leave.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
        } else {
            AlsaniaEventJoin join = new AlsaniaEventJoin(EventDetailActivity.this, event, 2) {
                
                @Override
                protected void onPostExecute(AlsaniaConnectionError result) {
                    EventDetailActivity.this.findViewById(R.id.waitPanel).setVisibility(View.GONE);
                    if(result == null) {
                        EventDetailActivity.this.setEvent(EventDetailActivity.this.event.getResourceUri());
                    } else {
						if(errorMessages != null) {
							Toast.makeText(EventDetailActivity.this, errorMessages.get(0), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EventDetailActivity.this, R.string.failed_to_join_event_msg, Toast.LENGTH_SHORT).show();
						}
                    }
                    v.setClickable(true);
                }        
            };
            join.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});        
        }
        
    }    
    
    /**
     * Refuses the pending invitation. On success it redraws with the local event, which refetches
     * the invitations and so hides the RSVP cell. No wait panel is shown for this call.
     */
    public void onNotGoingAction(final View v) {

        v.setClickable(false);

        AlsaniaEventInvitationRefuse refuse = new AlsaniaEventInvitationRefuse(EventDetailActivity.this, event) {

            @Override
            protected void onPostExecute(AlsaniaConnectionError result) {
				
				if(result == null) {
					EventDetailActivity.this.setEvent(EventDetailActivity.this.event);
				} else {
					if(errorMessages != null) {
						Toast.makeText(EventDetailActivity.this, errorMessages.get(0), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(EventDetailActivity.this, R.string.failed_to_leave_event_msg, Toast.LENGTH_SHORT).show();
					}
				}            

				v.setClickable(true);
            }        
        };
        refuse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
    }	
	
//    scores
    
	public void onWorkoutAction(View view) {
		// send auto score here
		new AlsaniaEventScorePost(EventDetailActivity.this, event) {
			
			// On success, shows a confirmation and then reloads the event. That reload passes its
			// result to setEvent even when it is null.
			protected void onPostExecute(AlsaniaConnectionError result) {
				if(result == null) {
					Toast.makeText(EventDetailActivity.this, R.string.event_set_workout, Toast.LENGTH_SHORT).show();
					
					// refresh event				
					new AlsaniaEvent(EventDetailActivity.this, EventDetailActivity.this.event.getResourceUri()) {
						protected void onPostExecute(SportEvent result) {
							EventDetailActivity.this.setEvent(result);
						}				
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				} else {
					if(errorMessages != null) {
						Toast.makeText(EventDetailActivity.this, errorMessages.get(0), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(EventDetailActivity.this, R.string.failed_to_set_workout, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});    		
	}	
	
	public void onSaveScoreAction(View view) {
		// Chooses the score UI from the cached sport's result type. Two-sided big or small results
		// use a dialog; set-based results open EventScoreActivity. Any other type does nothing.
		Sport sport = AlsaniaSports.cachedSport(event.getSportUri());
		if(sport.getResultType() == SportResultType.SportResult2SidesBig ||
		   sport.getResultType() == SportResultType.SportResult2SidesSmall) {
			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// Removes any dialog already tagged "dialog" before showing the new one, so only one
			// stays open, and adds the transaction to the back stack.
			Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			
			// The dialog gets the event as an argument. Its result is not routed through
			// onActivityResult here.
			DialogFragment newFragment = new SetScore1On1DialogFragment();

			Bundle args = new Bundle();		
			args.putSerializable(EVENT_OBJECT, event);
			newFragment.setArguments(args);

			newFragment.show(ft, "dialog");
			
		} else if(sport.getResultType() == SportResultType.SportResultSets) {
			
			Intent intent = new Intent(this, EventScoreActivity.class);
			intent.putExtra(EVENT_OBJECT, event);
	    	startActivityForResult(intent, SET_SCORE_REQUEST);		
		} 
	}	
	
	protected void inviteByFacebook() {
		// The picker is started only when the call returns a session. The second argument allows a
		// login UI to be shown.
		if (Session.openActiveSession(this, true, null) != null) {
			Intent intent = new Intent();
			intent.setClass(EventDetailActivity.this, FacebookPickerActivity.class);
			startActivityForResult(intent, SELECT_FACEBOOK_REQUEST_CODE);
		}
	}
	
	protected void inviteByEmail() {
		// Lets the user pick a contact. The INVITE_BY_EMAIL branch of onActivityResult reads that
		// contact's emails and sends the invitations.
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, INVITE_BY_EMAIL);
	}
}
