/*
 * Converts JSON objects from the server into model objects (sports, players, locations,
 * coordinates, sport profiles, events, venues, teams, notifications and invitations), and turns a
 * Location back into JSON. Most parsers return null for null input. They also return null when a
 * required key read with a get call is missing, because the JSONException is caught and printed.
 * Optional keys use opt calls, which give defaults instead. The parsers nest: player and venue
 * parsing call the location parser, which calls the coordinates parser, and notification parsing
 * reuses the event and venue parsers. The only state shared across calls is the AlsaniaSports
 * sport cache: event parsing adds sports to it, while venue and notification parsing only look
 * sports up in it.
 */
package com.alsania.model;

import android.content.Context;

import com.alsania.R;
import com.alsania.client.AlsaniaSports;
import com.alsania.utils.Calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and constants, and keeps no state of its own.
 */
public class AlsaniaFactory {
	
	/**
	 * JSON keys used in the payloads. Several constants share one string ("status", "sport",
	 * "venue", "owner"), and which one is used depends on the object being read.
	 */
	private static final String ID_PARAM = "id";
	private static final String NAME_PARAM = "name";
	private static final String RESOURCE_URI_PARAM = "resource_uri";
	private static final String SINGLE_SIDED_PARAM = "single_sided";
	private static final String IS_SINGLE_SIDED_PARAM = "is_single_sided";
	private static final String AVAILABILITY_PARAM = "availability";
	
	private static final String META_PARAM = "meta";
	private static final String USER_PARAM = "user";
	private static final String SPORTS_PARAM = "sports";
	private static final String COUNTERS_PARAM = "counters";
	private static final String FIRST_NAME_PARAM = "first_name";
	private static final String LAST_NAME_PARAM = "last_name";
	private static final String PLAYERS_PARAM = "players";
	private static final String EVENTS_PARAM = "events";
	private static final String VENUES_PARAM = "venues";
	private static final String LOCATION_PARAM = "location";
	private static final String COORDINATES_PARAM = "coordinates";
	private static final String SKILL_LEVEL_PARAM = "skill_level";
	private static final String NETWORK_PARAM = "network";
	private static final String AVATAR_URI_PARAM = "avatar";
	private static final String EMAIL_PARAM = "email";
	private static final String BIRTHDATE_PARAM = "birthdate";
	private static final String GENDER_PARAM = "gender";
	private static final String HEIGHT_PARAM = "height";
	private static final String HEIGHT_UNIT_PARAM = "height_unit";
	private static final String WEIGHT_PARAM = "weight";
	private static final String WEIGHT_UNIT_PARAM = "weight_unit";
	private static final String INDIVIDUAL_FAIRPLAY_PARAM = "individual_fairplay";
	private static final String NATIONALITY_PARAM = "nationality";
	
	private static final String SPORT_PARAM = "sport";
	
	private static final String STATUS_PARAM = "status";
	private static final String COMMENTS_PARAM = "comments";
	private static final String START_DATE_PARAM = "start_date";
	private static final String END_DATE_PARAM = "end_date";
	private static final String LONGITUDE_PARAM = "longitude";
	private static final String LATITUDE_PARAM = "latitude";
	private static final String OWNER_URI_PARAM = "owner";
	private static final String VENUE_URI_PARAM = "venue";
	private static final String SPORT_URI_PARAM = "sport";
	private static final String PRIVATE_PARAM = "private";
	private static final String SLOTS_PARAM = "slots";
	private static final String INVITATION_TYPE_PARAM = "invitation_type";
	private static final String EVENT_STATUS_PARAM = "status";
	private static final String INVITATIONS_PARAM = "invitations";
	private static final String PARTICIPANTS_PARAM = "participants";
	private static final String ACTIONS_PARAM = "actions";
	private static final String CAN_JOIN_PARAM = "join";
	
	private static final String SIDE_PARAM = "side";
	private static final String EVENT_PARAM = "event";
	private static final String PLAYER_PARAM = "player";
	
	private static final String ADDRESS_PARAM = "address";
	private static final String FAVOURITE_PARAM = "favourite";
	
	private static final String LABEL_PARAM = "label";
	private static final String SEEN_PARAM = "seen";
	private static final String TIMESTAMP_PARAM = "timestamp";
	private static final String OWNER_PARAM = "owner";
	private static final String RESULT_TYPE_PARAM = "result_type";
	
	

	/**
	 * Notification labels that getNotificationType compares case-insensitively. Any other label
	 * maps to the unknown type.
	 */
	private static final String NOTIFICATION_EVENT_INVITATION_RECEIVED = "events_event_invitation_received";
	private static final String NOTIFICATION_PLAYER_INVITATION_RECEIVED = "friends_player_invitation_received";
	private static final String NOTIFICATION_EVENT_CANCELED = "events_event_canceled";
	private static final String NOTIFICATION_EVENT_REMINDER = "events_event_reminder";
	private static final String NOTIFICATION_EVENT_SCORE = "events_event_ended_with_score";
	private static final String NOTIFICATION_EVENT_NEEDS_SCORE = "events_event_needs_score";
	private static final String NOTIFICATION_EVENT_SCORE_VALIDATION = "events_event_needs_score_validation";
	private static final String NOTIFICATION_EVENT_EDITED = "events_player_edited_event";
	private static final String NOTIFICATION_EVENT_REOPENED = "events_event_reopened";

	
	private static final String VENUE_PARAM = "venue";
	
	
	/**
	 * Read only by parseInvitation. It defaults to null when absent.
	 */
	private static final String GUEST_URI_KEY = "guest_player";

	
	/**
	 * The name key is required, so a missing name gives null. The other fields fall back to
	 * optInt, optString and optBoolean defaults. The context is used only to look up resources
	 * named after the sport.
	 */
	public static Sport parseSportJSON(JSONObject jSONObject, Context context) {
		Sport sport = null;
		
		if (jSONObject != null) {
			try {
				sport = new Sport();
				sport.setId(jSONObject.optInt(ID_PARAM));
				sport.setName(jSONObject.getString(NAME_PARAM));
				sport.setResourceUri(jSONObject.optString(RESOURCE_URI_PARAM));
				// The integer is used as an ordinal into the enum, so a missing key gives 0, which
				// selects the first SportResultType constant.
				sport.setResultType(SportResultType.values()[jSONObject.optInt(RESULT_TYPE_PARAM)]);
				sport.setSingleSided(jSONObject.optBoolean(IS_SINGLE_SIDED_PARAM));
				if ((sport.getName() != null) && (sport.getName().length() != 0)) {
					// A string resource whose name equals the sport name supplies the localized
					// name. getIdentifier returns 0 when there is no such resource, and the raw
					// name is then used.
					int resId = context.getResources().getIdentifier(sport.getName(), "string", context.getPackageName());
					if (resId == 0) {
						sport.setLocalizedName(sport.getName());
					} else {
						sport.setLocalizedName(context.getResources().getString(resId));
					}
					
					// Same lookup against drawables. Sports without a matching drawable get
					// R.drawable.other as their icon.
					resId = context.getResources().getIdentifier(sport.getName(), "drawable", context.getPackageName());
					if (resId != 0) {
						sport.setIconDrawableId(resId);
					} else {
						sport.setIconDrawableId(R.drawable.other);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				sport = null;
			}
		}
		return sport;
	}

	/**
	 * id, resource_uri, meta and meta.user are required, and a missing one makes the whole player
	 * null. All other fields are optional and are left unset or defaulted when absent.
	 */
	public static Player parsePlayerJSON(JSONObject jSONObject) {
		Player player = null;
		
		if (jSONObject != null) {
			try {
				player = new Player();
				
				player.setId(jSONObject.getInt(ID_PARAM));
				player.setResourceUri(jSONObject.getString(RESOURCE_URI_PARAM));
				// The null default keeps an absent availability as null instead of an empty
				// string.
				player.setAvailability(jSONObject.optString(AVAILABILITY_PARAM, null));
				
				player.setAvatarUri(jSONObject.optString(AVATAR_URI_PARAM, null));
				//Default avatar images are treated as no avatar
				if (player.getAvatarUri() != null && (player.getAvatarUri().endsWith("user120.png") || player.getAvatarUri().endsWith("user_female120.png") || player.getAvatarUri().endsWith("user_male120.png"))) {
					player.setAvatarUri(null);
				}
				
				//parsing birthdate
				String birthdateString = jSONObject.optString(BIRTHDATE_PARAM, null);
				// A JSON null read through optString comes back as the text "null", so that text
				// is skipped as well as a real null.
				if ((birthdateString != null) && (!birthdateString.equalsIgnoreCase("null"))) {
					try {
						// Only a date with no time is expected. A string that cannot be parsed is
						// printed and leaves the birthdate unset, without failing the player.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						GregorianCalendar birthdate = new GregorianCalendar();
						birthdate.setTime(sdf.parse(birthdateString));
						player.setBirthdate(birthdate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}
				
				//parsing gender
				String genderString = jSONObject.optString(GENDER_PARAM);
				// Only "M" or "F", in either case, set a gender. Any other value, or an empty one,
				// leaves the gender unset.
				if (genderString.equalsIgnoreCase("M")) {
					player.setGender(PlayerGender.MALE);
				} else if (genderString.equalsIgnoreCase("F")) {
					player.setGender(PlayerGender.FEMALE);
				}
				
				// optDouble returns NaN when the key is missing or not numeric, so the height is
				// set only for a real number. The same holds for the weight below.
				double height_aux = jSONObject.optDouble(HEIGHT_PARAM);
				if (!Double.isNaN(height_aux)) {
					player.setHeight((float) height_aux);
				}
				player.setHeightUnit(jSONObject.optString(HEIGHT_UNIT_PARAM));
				
				double weight_aux = jSONObject.optDouble(WEIGHT_PARAM);
				if (!Double.isNaN(weight_aux)) {
					player.setWeight((float) weight_aux);
				}
				player.setWeightUnit(jSONObject.optString(WEIGHT_UNIT_PARAM));
				
				// Here the default is 0 rather than NaN, so a missing value gives a fair-play
				// value of 0.
				double individual_fairplay_aux = jSONObject.optDouble(INDIVIDUAL_FAIRPLAY_PARAM, 0);
				if (!Double.isNaN(individual_fairplay_aux)) {
					player.setIndividualFairplay((float) individual_fairplay_aux);
				}
				
				player.setNationality(jSONObject.optString(NATIONALITY_PARAM));
				
				//parsing location
				JSONObject locationJSON = jSONObject.optJSONObject(LOCATION_PARAM);
				// This is null when the location object is absent or has no name.
				player.setLocation(parseLocationJSON(locationJSON));


				// getJSONObject throws when meta or meta.user is missing, which turns the whole
				// result into null.
				JSONObject meta = jSONObject.getJSONObject(META_PARAM);

				JSONObject user = meta.getJSONObject(USER_PARAM);
				player.setFirstName(user.optString(FIRST_NAME_PARAM));
				player.setLastName(user.optString(LAST_NAME_PARAM));
				
				// The counters block is optional. Once it is present, all three counts are
				// required, and a missing one fails the player.
				if (meta.has(COUNTERS_PARAM)) {
					JSONObject counters = meta.getJSONObject(COUNTERS_PARAM);
					player.setPlayersCounter(counters.getInt(PLAYERS_PARAM));
					player.setEventsCounter(counters.getInt(EVENTS_PARAM));
					player.setVenuesCounter(counters.getInt(VENUES_PARAM));
				}
				
				player.setMyNetwork(meta.optBoolean(NETWORK_PARAM, false));


				
			} catch (JSONException e) {
				e.printStackTrace();
				player = null;
			}
		}
		return player;
	}

	/**
	 * The name key is required, and the address defaults to an empty string. The coordinates come
	 * from a nested object under the coordinates key.
	 */
	public static Location parseLocationJSON(JSONObject jSONObject) {
		Location location = null;
		
		if (jSONObject != null) {
			try {
				location = new Location();
				location.setName(jSONObject.getString(NAME_PARAM));
				location.setAddress(jSONObject.optString(ADDRESS_PARAM));
				
				//parsing coordinates
				JSONObject coordinatesJSON = jSONObject.optJSONObject(COORDINATES_PARAM);
				location.setCoordinates(parseCoordinatesJSON(coordinatesJSON));
				
			} catch (JSONException e) {
				e.printStackTrace();
				location = null;
			}
		}
		return location;
	}

	/**
	 * Both latitude and longitude must be present and numeric, otherwise getDouble throws and null
	 * is returned.
	 */
	public static Coordinates parseCoordinatesJSON(JSONObject jSONObject) {
		Coordinates coordinates = null;
		
		if (jSONObject != null) {
			try {
				coordinates = new Coordinates(jSONObject.getDouble(LATITUDE_PARAM), jSONObject.getDouble(LONGITUDE_PARAM));
				
				//Discard incomplete coordinates
				if ((coordinates.getLatitude() == null) || (coordinates.getLongitude() == null)) {
					coordinates = null;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				coordinates = null;
			}
		}
		return coordinates;
	}

	/**
	 * Returns null for null coordinates. It returns an empty object when either component is null,
	 * so a partial pair is never sent.
	 */
	private static Object toJSON(Coordinates coordinates) throws JSONException {
		JSONObject jSONObject = null;
		
		if (coordinates != null) {
			jSONObject = new JSONObject();
			if ((coordinates.getLatitude() != null) && (coordinates.getLongitude() != null)) {
				jSONObject.put(LATITUDE_PARAM, coordinates.getLatitude());
				jSONObject.put(LONGITUDE_PARAM, coordinates.getLongitude());
			}
		}
		return jSONObject;
	}

	/**
	 * The sport key holds the sport's URI and is required. A missing skill level defaults to 0.
	 */
	public static SportProfile parseSportProfileJSON(JSONObject jSONObject) {
		SportProfile sportProfile = null;
		
		if (jSONObject != null) {
			try {
				sportProfile = new SportProfile();
				sportProfile.setSportUri(jSONObject.getString(SPORT_PARAM));
				
				
				sportProfile.setSkillLevel(jSONObject.optInt(SKILL_LEVEL_PARAM));
				
			} catch (JSONException e) {
				e.printStackTrace();
				sportProfile = null;
			}
		}
		
		return sportProfile;
	}
	
	/**
	 * Every top-level field is optional. A JSONException can come only from the meta block, for
	 * example an owner object without a name or a join flag that is not boolean, and it makes the
	 * whole event null.
	 */
	public static SportEvent parseSportEventJSON(Context context, JSONObject jSONObject) {
		SportEvent sportEvent = null;
		
		if (jSONObject != null) {
			try {
				sportEvent = new SportEvent();
				sportEvent.setId(jSONObject.optInt(ID_PARAM));
				sportEvent.setName(jSONObject.optString(NAME_PARAM));
				sportEvent.setResourceUri(jSONObject.optString(RESOURCE_URI_PARAM));
				
				sportEvent.setComments(jSONObject.optString(COMMENTS_PARAM, null));

				//parsing start and end dates
				try {
					// SimpleDateFormat.parse reads from the start of the string and ignores
					// trailing text, so a value such as "2020-05-01T18:30:00" parses to 18:30.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
					if (jSONObject.has(START_DATE_PARAM)) {
						String startDate = jSONObject.getString(START_DATE_PARAM);
						// The calendar is assigned before parsing. If parsing throws, the start
						// date keeps the calendar's creation time, and because both dates share
						// one try block the end date is then not read.
						sportEvent.setStartDate(new GregorianCalendar());
						sportEvent.getStartDate().setTime(sdf.parse(startDate));
					}
					if (jSONObject.has(END_DATE_PARAM)) {
						String endDate = jSONObject.getString(END_DATE_PARAM);
						sportEvent.setEndDate(new GregorianCalendar());
						sportEvent.getEndDate().setTime(sdf.parse(endDate));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// The null default leaves an absent owner or venue URI as null. The sport URI
				// instead defaults to an empty string.
				sportEvent.setOwnerUri(jSONObject.optString(OWNER_URI_PARAM, null));
				sportEvent.setVenueUri(jSONObject.optString(VENUE_URI_PARAM, null));
				sportEvent.setSportUri(jSONObject.optString(SPORT_URI_PARAM));
				
				sportEvent.setIsPrivate(jSONObject.optBoolean(PRIVATE_PARAM, false));
				
				sportEvent.setSlots(jSONObject.optInt(SLOTS_PARAM));
				
				if (jSONObject.has(INVITATION_TYPE_PARAM)) {
					// The integer is used as an ordinal into the enum. For example, 0 selects the
					// first EventInvitationMode constant, and the status below works the same way.
					sportEvent.setInvitationMode(EventInvitationMode.values()[jSONObject.optInt(INVITATION_TYPE_PARAM, 0)]);
				}
				
				if (jSONObject.has(EVENT_STATUS_PARAM)) {
					sportEvent.setStatus(EventStatus.values()[jSONObject.optInt(EVENT_STATUS_PARAM, 0)]);
				}
				
				if (jSONObject.has(META_PARAM)) {
					JSONObject metaObject = jSONObject.getJSONObject(META_PARAM);
					if (metaObject.has(ACTIONS_PARAM)) {
						JSONObject actionsObject = metaObject.getJSONObject(ACTIONS_PARAM);
						if (actionsObject.has(CAN_JOIN_PARAM)) {
							sportEvent.setCanJoin(actionsObject.getBoolean(CAN_JOIN_PARAM));
						}
					}
					if (metaObject.has(COUNTERS_PARAM)) {
						JSONObject countersObject = metaObject.getJSONObject(COUNTERS_PARAM);
						sportEvent.setInvitations(countersObject.optInt(INVITATIONS_PARAM));
						sportEvent.setParticipants(countersObject.optInt(PARTICIPANTS_PARAM));
					}
					if (metaObject.has(OWNER_PARAM)) {
						JSONObject ownerObject = metaObject.getJSONObject(OWNER_PARAM);
						// The owner name is required once an owner object exists. The network flag
						// defaults to false.
						sportEvent.setOwnerName(ownerObject.getString(NAME_PARAM));
						sportEvent.setMyNetwork(ownerObject.optBoolean(NETWORK_PARAM));
					}
					if (metaObject.has(LOCATION_PARAM)) {
						JSONObject locationObject = metaObject.getJSONObject(LOCATION_PARAM);
						// When the location has no name, the parser returns null and an empty
						// Location is used, so the event still gets one.
						Location location = parseLocationJSON(locationObject);
						if (location == null) {
							location = new Location();
						}
						// Latitude and longitude are read directly from the location object. The
						// result replaces any coordinates that parseLocationJSON took from a
						// nested coordinates key, and is null when either key is missing.
						Coordinates coordinates = parseCoordinatesJSON(locationObject);
						location.setCoordinates(coordinates);
						sportEvent.setLocation(location);
					}
					if (metaObject.has(SPORT_PARAM)) {
						JSONObject sportObject = metaObject.getJSONObject(SPORT_PARAM);
						sportEvent.setSingleSided(sportObject.optBoolean(SINGLE_SIDED_PARAM));
						
						// The sport is not stored on the event. This step only adds it to the
						// shared cache, keyed by the event's sport URI, which is also written onto
						// the parsed sport so later lookups by that URI find it.
						Sport sport = AlsaniaSports.cachedSport(sportEvent.getSportUri());
						if (sport == null) {
							sport = parseSportJSON(sportObject, context);
							if (sport != null) {
								sport.setResourceUri(sportEvent.getSportUri());
								AlsaniaSports.addSport(sport);
							}
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				sportEvent = null;
			}
		}
		return sportEvent;
	}

	/**
	 * resource_uri is the only required key. Location, sports and meta are optional.
	 */
	public static Venue parseVenueJSON(JSONObject jSONObject) {
		Venue venue = null;
		
		if (jSONObject != null) {
			try {
				venue = new Venue();
				venue.setId(jSONObject.optInt(ID_PARAM));
				venue.setResourceUri(jSONObject.getString(RESOURCE_URI_PARAM));
				venue.setName(jSONObject.optString(NAME_PARAM));
				
				venue.setAvatarUri(jSONObject.optString(AVATAR_URI_PARAM, null));
				//The default venue image is treated as no avatar
				if (venue.getAvatarUri() != null && venue.getAvatarUri().endsWith("facility_premium120.png")) {
					venue.setAvatarUri(null);
				}
				
				venue.setLocationURI(LOCATION_PARAM);

				venue.setAddress(jSONObject.optString(ADDRESS_PARAM));
				
				Location location = parseLocationJSON(jSONObject.optJSONObject(LOCATION_PARAM));
				venue.setLocation(location);
				
				// The sports array holds URIs and is resolved only through the cache. Whatever
				// cachedSport returns for a URI is added, so the list keeps the array's length and
				// order.
				JSONArray sportsJSON = jSONObject.optJSONArray(SPORTS_PARAM);
				if (sportsJSON != null) {
					ArrayList<Sport> sports = new ArrayList<Sport>(sportsJSON.length());
					for (int i = 0; i < sportsJSON.length(); i++) {
						String sportUri = sportsJSON.getString(i);
						Sport sport = AlsaniaSports.cachedSport(sportUri);
						sports.add(sport);
					}
					venue.setSports(sports);
				}
				
				JSONObject metaObject = jSONObject.optJSONObject(META_PARAM);
				if (metaObject != null) {
					// The favourite flag is false when meta or the flag itself is absent.
					venue.setFavourite(metaObject.optBoolean(FAVOURITE_PARAM, false));
				}
				
				
				
				
			} catch (JSONException e) {
				e.printStackTrace();
				venue = null;
			}
		}
		return venue;
	}

	/**
	 * Reads participants from the "objects" array and groups them into teams by their side number.
	 * Any missing required key, including a player's first or last name, makes the whole result
	 * null.
	 */
	public static ArrayList<Team> parseTeamsJSON(JSONObject jSONObject) {
		ArrayList<Team> teams = null;
		
		try {
			teams = new ArrayList<Team>();
			
			JSONArray jSONArray = jSONObject.getJSONArray("objects");
			for (int i = 0; i < jSONArray.length(); i++) {
				JSONObject participant = jSONArray.getJSONObject(i);

				JSONObject playerJsonObject = participant.getJSONObject(META_PARAM).getJSONObject(PLAYER_PARAM);
				
				Player player = new Player();
				player.setFirstName(playerJsonObject.getString(FIRST_NAME_PARAM));
				player.setLastName(playerJsonObject.getString(LAST_NAME_PARAM));
				//parsing avatar uri
				player.setAvatarUri(playerJsonObject.optString(AVATAR_URI_PARAM, null));
				
				// The player's URI comes from the participant's player field, not from the nested
				// meta player object.
				player.setResourceUri(participant.getString(PLAYER_PARAM));
				
				// Side numbers start at 1, and the list grows until it has an index for the side.
				// For example, if the first participant has side 2, two empty teams are added and
				// the player goes into teams.get(1).
				int side = participant.getInt(SIDE_PARAM);
				while (teams.size() <= side - 1) {
					teams.add(new Team());
				}
				
				Team team = teams.get(side - 1);
				team.getPlayers().add(player);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			teams = null;
		}
		
		return teams;
	}

	
	/**
	 * id and resource_uri are required. Everything inside meta is optional and is left null or
	 * false when absent.
	 */
	public static Notification parseNotificationJSON(JSONObject jSONObject, Context context) {
		Notification notification = null;
		
		if (jSONObject != null) {
			try {
				
				notification = new Notification();
				notification.setId(jSONObject.getInt(ID_PARAM));
				notification.setResourceUri(jSONObject.getString(RESOURCE_URI_PARAM));
				notification.setLabel(jSONObject.optString(LABEL_PARAM));
				notification.setSeen(jSONObject.optBoolean(SEEN_PARAM));
				
				//getting type from type label
				notification.setType(getNotificationType(jSONObject.optString(LABEL_PARAM, null)));
				
				notification.setTimestamp(Calendar.parseCalendar(jSONObject.optString(TIMESTAMP_PARAM, null)));
				
				JSONObject metaObject = jSONObject.optJSONObject(META_PARAM);
				if (metaObject != null) {
					
					//Get event from meta object
					notification.setEvent(parseSportEventJSON(context, metaObject.optJSONObject(EVENT_PARAM)));
					
					//Get player from player object
					JSONObject playerObject = metaObject.optJSONObject(PLAYER_PARAM);
					if (playerObject != null) {
						Player player = new Player();
						player.setResourceUri(playerObject.optString(RESOURCE_URI_PARAM, null));
						player.setFirstName(playerObject.optString(FIRST_NAME_PARAM));
						player.setLastName(playerObject.optString(LAST_NAME_PARAM));
						player.setAvatarUri(playerObject.optString(AVATAR_URI_PARAM, null));
						notification.setPlayer(player);
					}
					
					// Two server values mean waiting for a response. Any status outside the four
					// listed leaves the invitation status unset.
					String invitationStatus = metaObject.optString("invitation_status", null); 
					if (invitationStatus != null) {
						if (invitationStatus.equalsIgnoreCase("awaiting_for_response") || invitationStatus.equalsIgnoreCase("friendship_request")) {
							notification.setPlayerInvitationStatus(NotificationPlayerInvitationStatus.NotificationPlayerInvitationWaitingForResponse);
						} else if (invitationStatus.equalsIgnoreCase("friends")) {
							notification.setPlayerInvitationStatus(NotificationPlayerInvitationStatus.NotificationPlayerInvitationAccepted);
						} else if (invitationStatus.equalsIgnoreCase("none")) {
							notification.setPlayerInvitationStatus(NotificationPlayerInvitationStatus.NotificationPlayerInvitationRefused);
						}
					}
					
					//Get is invited from meta obj
					notification.setInvited(metaObject.optBoolean("is_invited"));
					
					//Get is participant from meta obj
					notification.setParticipant(metaObject.optBoolean("is_participant"));
					
					//Get venue from venue meta obj
					notification.setVenue(parseVenueJSON(metaObject.optJSONObject(VENUE_PARAM)));
			
					JSONObject sportObject = metaObject.optJSONObject(SPORT_PARAM);
					if (sportObject != null){
						// The sport is looked up in the cache only and is never parsed here, so a
						// sport that has not been cached yet is not resolved.
						String sportUri = sportObject.optString(RESOURCE_URI_PARAM);
						if (sportUri != null) {
							notification.setSport(AlsaniaSports.cachedSport(sportUri));
						}
					}
				}
				
				
				
			} catch (JSONException e) {
				e.printStackTrace();
				notification = null;
			}
		}
		return notification;
	}
	
	/**
	 * Matching ignores case. A null label, or one equal to none of the constants, gives
	 * NotificationTypeUnknown.
	 */
	public static NotificationType getNotificationType(String label) {
		NotificationType type = NotificationType.NotificationTypeUnknown;
		
		if (label == null) {
			type = NotificationType.NotificationTypeUnknown;
		} else if (label.equalsIgnoreCase(NOTIFICATION_EVENT_INVITATION_RECEIVED)) {
			type = NotificationType.NotificationTypeInvitation;
		} else if (label.equalsIgnoreCase(NOTIFICATION_EVENT_CANCELED)) {
			type = NotificationType.NotificationTypeCanceled;
		} else if (label.equalsIgnoreCase(NOTIFICATION_EVENT_REMINDER)) {
			type = NotificationType.NotificationTypeReminder;
		} else if (label.equalsIgnoreCase(NOTIFICATION_EVENT_EDITED)) {
			type = NotificationType.NotificationTypeEdited;
		} else if (label.equalsIgnoreCase(NOTIFICATION_EVENT_REOPENED)) {
			type = NotificationType.NotificationTypeReopened;
		} else if (label.equalsIgnoreCase(NOTIFICATION_EVENT_NEEDS_SCORE)) {
			type = NotificationType.NotificationTypeNeedsScore;
		} else if (label.equalsIgnoreCase(NOTIFICATION_EVENT_SCORE)) {
			type = NotificationType.NotificationTypeScore;
		} else if (label.equalsIgnoreCase(NOTIFICATION_EVENT_SCORE_VALIDATION)) {
			type = NotificationType.NotificationTypeScoreValidation;
		} else if (label.equalsIgnoreCase(NOTIFICATION_PLAYER_INVITATION_RECEIVED)) {
			type = NotificationType.NotificationTypePlayerInvitation;
		}

		return type;
	}

	/**
	 * There is no null check, so the caller must pass an object. The type and status integers are
	 * used as enum ordinals, and a missing key gives 0 and therefore the first constant.
	 */
	public static Invitation parseInvitation(JSONObject jSONObject) {
		Invitation invitation = new Invitation();
		
		invitation.setId(jSONObject.optInt(ID_PARAM));
		invitation.setEmail(jSONObject.optString(EMAIL_PARAM));
		invitation.setEventUri(jSONObject.optString(EVENT_PARAM));
		invitation.setInvitationType(EventInvitationType.values()[jSONObject.optInt(INVITATION_TYPE_PARAM)]);
		invitation.setInvitationStatus(EventInvitationStatus.values()[jSONObject.optInt(STATUS_PARAM)]);
		invitation.setGuestUri(jSONObject.optString(GUEST_URI_KEY, null));
		
		return invitation;
	}

	/**
	 * The location must not be null. Without an address, the name is also sent as the address, and
	 * coordinates are nested under their own key only when present.
	 */
	public static JSONObject toJSON(Location pitchLocation) throws JSONException {
		JSONObject jSONObject = new JSONObject();
	
		if ((pitchLocation.getAddress() != null) && (pitchLocation.getAddress().length() > 0)) {
			jSONObject.put(ADDRESS_PARAM, pitchLocation.getAddress());
		} else if (pitchLocation.getName() != null) { //without an address, the name is sent as the address
			jSONObject.put(ADDRESS_PARAM, pitchLocation.getName());
		}
		
		if (pitchLocation.getName() != null) {
			jSONObject.put(NAME_PARAM, pitchLocation.getName());
		}
		if (pitchLocation.getCoordinates() != null) {
			jSONObject.put(COORDINATES_PARAM, AlsaniaFactory.toJSON(pitchLocation.getCoordinates()));
		}
		return jSONObject;
	}
	

}
