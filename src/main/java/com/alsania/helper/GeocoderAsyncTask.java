/*
 * Turns either coordinates or an address text into a Location that holds coordinates, a display
 * name, an address and a country code, working on the AsyncTask background thread. doInBackground
 * tries the platform Geocoder first. When that finds nothing or fails and coordinates were given,
 * webFallback queries the web geocoding service and processResponse parses its JSON reply. Every
 * failure path returns null instead of throwing, so the result passed on from the task may be
 * null.
 */
package com.alsania.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.alsania.model.Coordinates;
import com.alsania.model.Location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocoderAsyncTask extends AsyncTask<Void, Void, Location>{
	
	private Context context;
	private LatLng latLng;
	private Geocoder geocoder;
	private String addressStr;
	
	/**
	 * Each constructor sets exactly one of latLng and addressStr, and doInBackground chooses a
	 * reverse lookup whenever latLng is set.
	 */
	public GeocoderAsyncTask(Context context, LatLng latLng) {
		this.context = context;
		this.latLng = latLng;
		this.geocoder = new Geocoder(context, Locale.getDefault());
	}
	
	public GeocoderAsyncTask(Context context, String address) {
		this.context = context;
		this.addressStr = address;
		this.geocoder = new Geocoder(context, Locale.getDefault());
	}

	@Override
	protected Location doInBackground(Void... params) {
		if (geocoder != null) {
			 List<Address> addresses;
			try {
				if(latLng != null) {
					// Only one match is requested, and only the first entry is used.
					addresses = this.geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
				} else {
					addresses = this.geocoder.getFromLocationName(addressStr, 1);
				}
				 if (addresses != null && addresses.size() > 0) {
					 Location location = new Location();
					 
					 Address a = addresses.get(0);
					 
					 // A reverse lookup keeps the caller's exact coordinates instead of the
					 // matched address's coordinates.
					 if(latLng != null) {
						 location.setCoordinates(new Coordinates(latLng.latitude, latLng.longitude));
					 } else {
						 location.setCoordinates(new Coordinates(a.getLatitude(), a.getLongitude()));
					 }
					 
					 if(a != null) {
						 // The name prefers the locality, then the sub-admin area, then the
						 // sub-locality. The address prefers the street, else the first address
						 // line; getMaxAddressLineIndex is -1 when the Address has no lines.
						 if(a.getLocality() != null) {
							 location.setName(a.getLocality());
						 } else if(a.getSubAdminArea() != null) {
							 location.setName(a.getSubAdminArea());
						 } else if(a.getSubLocality() != null) {
							 location.setName(a.getSubLocality());
						 }
						 
						 if(a.getThoroughfare() != null) {
							 location.setAddress(a.getThoroughfare());
						 } else if(a.getMaxAddressLineIndex() >= 0){
							 location.setAddress(a.getAddressLine(0));
						 }
						 
						 // When no area name was found, the address is used as the name as well.
						 if(location.getName() == null && location.getAddress() != null) {
							 location.setName(location.getAddress());
						 }
						 
						 location.setCountry(a.getCountryCode());
					 }
					 
					 return location;
				 }
			} catch (IOException e) {
				e.printStackTrace();
			}  
		}
		
		// Reached when the Geocoder found nothing or threw IOException. Only coordinate lookups
		// have a web fallback; address lookups end with null.
		if(latLng != null) {
			return webFallback(latLng.latitude, latLng.longitude);
		}
		
		return null;
	}
	
	protected Location webFallback(Double lat, Double lon) {
		// The values are passed as strings so MessageFormat applies no number formatting: a Double
		// would be formatted with the default locale and at most three decimals, turning 48.8566
		// into 48.857, while Double.toString keeps 48.8566.
		MessageFormat mf = new MessageFormat("http://maps.googleapis.com/maps/api/geocode/json?latlng={0},{1}&sensor=false");
		String url = mf.format(new String[] { Double.toString(lat), Double.toString(lon) });

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);

		HttpResponse response;
		try {
			// Blocks until the response arrives; protocol and I/O errors are printed and give
			// null.
			response = httpClient.execute(get);
			return processResponse(response);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	protected Location processResponse(HttpResponse response) {
		StringBuilder result = new StringBuilder();

		try {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream stream = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

				String line;
				// The whole body is read before the status check, and lines are joined without
				// separators, which JSON parsing does not need.
				while ((line = reader.readLine()) != null) {
					result.append(line);
				}
			}

			int code = response.getStatusLine().getStatusCode();
			// Integer division accepts any 2xx status: 200/100 and 204/100 are both 2, while
			// 404/100 is 4 and leads to null.
			if ((code / 100) == 2) {
				JSONObject json = new JSONObject(result.toString());

				JSONArray results = json.getJSONArray("results");
				if (results.length() > 0) {
					JSONObject first = results.getJSONObject(0);
					
					Location location = new Location();
					// optString does not throw when formatted_address is missing. A missing key in
					// any of the get calls below throws JSONException, which ends in null.
					location.setAddress(first.optString("formatted_address"));
					
					JSONArray addressComponents = first.getJSONArray("address_components");
					// The country comes from the component typed country, and the name from the
					// first component typed political. For example, components [route,
					// locality+political, country+political] give the locality's long_name as the
					// name and the last component's short_name as the country.
					for (int i = 0; i < addressComponents.length(); i++) {
						JSONObject addressComponent = addressComponents.getJSONObject(i);
						JSONArray array = addressComponent.getJSONArray("types");
						for (int j = 0; j < array.length(); j++) {
							if (array.get(j).equals("country")) {
								location.setCountry(addressComponent.getString("short_name"));
							} else if (location.getName() == null && array.get(j).equals("political")) {
								location.setName(addressComponent.getString("long_name"));
							}
						}
					}
					
					// The coordinates are the ones the service returned, not the requested latLng.
					JSONObject geometry = first.getJSONObject("geometry");
					JSONObject locationJSON = geometry.getJSONObject("location");
					Coordinates coordinates = new Coordinates(locationJSON.getDouble("lat"), locationJSON.getDouble("lng"));
					location.setCoordinates(coordinates);

					return location;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}
