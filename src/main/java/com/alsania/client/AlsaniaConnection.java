/*
 * Base for the client's background HTTP tasks. Each subclass is an AsyncTask whose doInBackground
 * calls one of the GET, POST or DELETE helpers here and turns the reply into its result type.
 * Every helper builds a fresh client, adds the JSON and API key headers, and hands the response to
 * processResponse, which returns the body only for 2xx statuses. On other statuses it keeps the
 * response in httpResponse and any server messages in errorMessages, which subclasses read after
 * the call to build their error values.
 */
package com.alsania.client;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alsania.model.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AlsaniaConnection<T> extends AsyncTask<Void, Integer, T> {

	/**
	 * Read once when the class loads, so setting the alsania.server property later does not change
	 * the target.
	 */
	protected static final String ALSANIA_SERVER = System.getProperty("alsania.server", "https://api.sportsevents.example");
	protected static final String ALSANIA_RELATIVE_URL = "/api/v1/";
	protected static final String API_ALSANIA_URL = ALSANIA_SERVER, API_V1 = ALSANIA_RELATIVE_URL;
	/**
	 * Resource URIs from the server are appended to ALSANIA_SERVER alone; paths built in this
	 * package are appended to this base, which adds the /api/v1/ prefix.
	 */
	protected static final String ALSANIA_BASE_URL = ALSANIA_SERVER
			+ ALSANIA_RELATIVE_URL;

	protected Context context;
	/**
	 * Set by processResponse only when a status outside 2xx is seen and never cleared, so a
	 * non-null value means some request made by this instance got an error status.
	 */
	protected HttpResponse httpResponse;
	protected String url;
	/**
	 * Filled from the error body's message array; set to null when the error body is empty, and
	 * left as it was when the body has no non-empty message array.
	 */
	protected ArrayList<String> errorMessages;

	public AlsaniaConnection(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	/**
	 * Runs on the worker thread. A network failure, an error status or an empty 2xx body such as a
	 * 204 all give a null answer, so null is returned without calling parseResponse.
	 */
	@Override
	protected T doInBackground(Void... arg0) {
		T result = null;

		// Make GET
		String alsaniaAnswer = getAlsania(url);

		// Parse response
		if (alsaniaAnswer == null || alsaniaAnswer.length() == 0) {
			Log.e("com.alsania", "No answer for GET: " + url);
		} else {
			result = parseResponse(alsaniaAnswer);
		}

		return result;
	}

	// Parse the specific response JSON
	protected abstract T parseResponse(String response);

	/**********************************************************************************************/
	/*** Connection Methods ***/
	/**********************************************************************************************/

	protected final String getAlsania(String url) {
		// A new client per request, so nothing is carried between calls through the client.
		HttpClient client = new DefaultHttpClient();

		// Make the GET request
		HttpGet httpGet = new HttpGet(url);
		setAlsaniaHeaders(httpGet);

		try {
			HttpResponse response = client.execute(httpGet);
			return processResponse(response);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when execution throws; callers treat null the same as an empty answer.
		return null;
	}

	protected String processResponse(HttpResponse response) {
		String answer = null;
		StringBuilder builder = new StringBuilder();
		try {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// A Simple JSON Response Read
				InputStream instream = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(instream));
				// A Simple String Response Read
				String line = "";
				// Lines are joined without separators, which keeps JSON intact but drops line
				// breaks inside the text.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			}

			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			// Integer division keeps the hundreds digit: 201 / 100 = 2 counts as success, while
			// 404 / 100 = 4 goes to the error branch.
			if (statusCode / 100 == 2) {
				// Success!
				// Response to String
				answer = builder.toString();
			} else {
				// Error
				httpResponse = response;
				if (builder.length() > 0) {
					// The error body must be a JSON object whose message is an array; a plain
					// string message throws JSONException on the next lines, which is caught below
					// and leaves errorMessages unchanged.
					JSONObject responseJson = new JSONObject(builder.toString());
					if (responseJson.has("message")) {
						JSONArray errorMessagesJson = responseJson
								.getJSONArray("message");
						if (errorMessagesJson.length() > 0) {
							errorMessages = new ArrayList<String>(
									errorMessagesJson.length());
							for (int i = 0; i < errorMessagesJson.length(); i++) {
								errorMessages.add(errorMessagesJson
										.getString(i));
							}
						}
					}
				} else {
					errorMessages = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Null for every non-2xx status and for any read or parse failure.
		return answer;
	}

	protected final String postAlsania(String url, JSONObject jsonObject) {
		return postAlsania(url, jsonObject, new HttpPost(url));
	}

	protected final String postAlsania(String url, JSONObject jsonObject,
			HttpPost httpPost) {
		// The caller's request object is sent as given, so a subclass can pass one that reports
		// another method name, such as PATCH.
		HttpClient client = new DefaultHttpClient();

		try {
			// Make the POST request
			StringEntity entity = new StringEntity(jsonObject.toString(),
					"UTF-8");
			httpPost.setEntity(entity);
			setAlsaniaHeaders(httpPost);

			HttpResponse response = client.execute(httpPost);
			return processResponse(response);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected final boolean deleteAlsania(String url) {
		boolean result = false;

		HttpClient client = new DefaultHttpClient();

		try {
			HttpDelete httpDelete = new HttpDelete(url);
			setAlsaniaHeaders(httpDelete);

			HttpResponse response = client.execute(httpDelete);
			// Called only for its side effects: it consumes the body and records httpResponse and
			// errorMessages on error statuses.
			processResponse(response);
			StatusLine statusLine = response.getStatusLine();
			// Only 204 counts as success. A 200 returns false, and since processResponse records
			// nothing for 2xx, httpResponse stays null in that case.
			if (statusLine.getStatusCode() == 204) {
				result = true;
			} else {
				// TODO Handle errors
				Log.e(AlsaniaConnection.class.toString(),
						"Failed to DELETE url");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	protected final static void setAlsaniaHeaders(
			AbstractHttpMessage httpMessage) {
		httpMessage.setHeader("Accept", "application/json");
		httpMessage.setHeader("Content-type", "application/json");
		// The user is looked up on every request, so a login or logout between calls changes the
		// next request's headers; with no user no Authorization header is sent.
		User user = AlsaniaAuthentication.getAuthenticatedUser();
		if (user != null) {
			httpMessage.setHeader("Authorization", "ApiKey " + user.getEmail()
					+ ":" + user.getAlsaniaKey());
		}
	}

}
