/*
 * Collects the details for a new account, validates them and submits them through an
 * AlsaniaAccountCreate task. onCreate binds the views and pre-fills them from intent extras. Where
 * the extras give nothing usable, it falls back to a birth date eighteen years before today and to
 * the device locale's country. It then builds the date picker from the chosen birth date. onStart
 * geocodes the "plays in" text into a Location while none is set, and onActivityResult replaces it
 * with the one picked on the map screen. onStartAction will not submit without that Location, and
 * a Facebook token hides and skips the password fields.
 */
package com.alsania;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.alsania.adapter.CountriesAdapter;
import com.alsania.client.AlsaniaAccountCreate;
import com.alsania.customviews.GenericDetailCell;
import com.alsania.helper.GeocoderAsyncTask;
import com.alsania.model.Location;
import com.alsania.model.User;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class NewAccountActivity extends Activity {
    public static final String EMAIL_PARAM = "email";
    public static final String FIRST_NAME_PARAM = "first_name";
    public static final String LAST_NAME_PARAM = "last_name";
    public static final String GENDER_PARAM = "gender";
    public static final String DATE_OF_BIRTH_PARAM = "birthday";
    public static final String COUNTRY_PARAM = "country";
    public static final String LOCATION_PARAM = "location";
    public static final String FACEBOOK_ACCESS_TOKEN = "fb_token";

    /**
     * Request code for the map screen; onActivityResult ignores results that carry any other code.
     */
    private static final int SELECT_LOCATION_REQUEST = 23451;

	/**
	 * Built when the activity is constructed, before onCreate; the indexes returned by
	 * getCountryIndex are used directly as nationality spinner positions.
	 */
	private CountriesAdapter countriesAdapter = new CountriesAdapter(this, R.layout.cell_country_dropdown,R.layout.cell_country);
	private DateFormat dateFormat;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText rePasswordEditText;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private Spinner genderSpinner;
    /**
     * Assigned only through setDateOfBirth, which also refreshes the cell text; onCreate makes
     * sure it is non-null before the picker is built from it.
     */
    private Calendar dateOfBirth;
    private GenericDetailCell dateOfBirthDetailCell;
    private Spinner nationalitySpinner;
    private GenericDetailCell playsInDetailCell;
    private Locale locale;
    /**
     * Non-null marks a Facebook sign-up: the password fields are hidden and the password is
     * submitted as null.
     */
    private String facebook_token;
    /**
     * Stays null until geocoding or the map screen supplies one; onStartAction refuses to submit
     * while it is null.
     */
    private Location location;
    private DatePickerDialog dateOfBirthPickerDialog;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_account);

		dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

        emailEditText = (EditText) findViewById(R.id.newAccountEmailET);
        passwordEditText = (EditText) findViewById(R.id.newAccountPasswordET);
        rePasswordEditText = (EditText) findViewById(R.id.newAccountPassword2ET);
        firstNameEditText = (EditText) findViewById(R.id.newAccountFirstNameET);
        lastNameEditText = (EditText) findViewById(R.id.newAccountLastNameET);
        genderSpinner = (Spinner) findViewById(R.id.genderSpinner);
        dateOfBirthDetailCell = (GenericDetailCell) findViewById(R.id.dateOfBirthDetailCell);
        nationalitySpinner = (Spinner) findViewById(R.id.nationalitySpinner);
        playsInDetailCell = (GenericDetailCell) findViewById(R.id.playsInDetailCell);

        nationalitySpinner.setAdapter(countriesAdapter);

        String input = getIntent().getStringExtra(FIRST_NAME_PARAM);
        if(input != null) {
            firstNameEditText.setText(input);
        }

        if((input = getIntent().getStringExtra(LAST_NAME_PARAM)) != null) {
            lastNameEditText.setText(input);
        }

        if((input = getIntent().getStringExtra(EMAIL_PARAM)) != null) {
            emailEditText.setText(input);
        }

        if((input = getIntent().getStringExtra(GENDER_PARAM)) != null) {
            // Only "male", in any case, selects position 1; any other value leaves the spinner's
            // default, which submission sends as "F" when it is position 0.
            if(input.equalsIgnoreCase("male")) {
                genderSpinner.setSelection(1);
            }
        }

        if((input = getIntent().getStringExtra(DATE_OF_BIRTH_PARAM)) != null) {
            String[] components = input.split("/");
            // Only exactly three parts are used. For example, "07/04/1990" gives year 1990, month
            // index 6 because Calendar months start at 0, and day 4. A non-numeric part makes
            // parseInt throw.
            if(components.length == 3) {
                // Birthday is given as month/day/year.
                setDateOfBirth(Integer.parseInt(components[2]), Integer.parseInt(components[0]) - 1 , Integer.parseInt(components[1]));
            }
        }

        // With no usable birthday extra, the default is the same month and day eighteen years ago;
        // a 29 February with no match in that year rolls forward through the lenient calendar.
        if(dateOfBirth == null) {
            Calendar now = Calendar.getInstance();
            setDateOfBirth(now.get(Calendar.YEAR) - 18 , now.get(Calendar.MONTH) , now.get(Calendar.DAY_OF_MONTH));
        }

        // A negative value means no match. The extra's country is tried first, then the device
        // locale's country code, and when both miss the spinner keeps its default selection.
        int position = -1;
        if((input = getIntent().getStringExtra(COUNTRY_PARAM)) != null) {
            position = countriesAdapter.getCountryIndex(input);
        }

        if(position < 0) {
            position = countriesAdapter.getCountryIndex(Locale.getDefault().getCountry());
        }

        if(position >= 0) {
            nationalitySpinner.setSelection(position);
        }

        // onStart geocodes this text; an empty detail skips geocoding.
        if((input = getIntent().getStringExtra(LOCATION_PARAM)) != null) {
            playsInDetailCell.setDetail(input);
        } else {
            playsInDetailCell.setDetail("");
        }

        facebook_token = getIntent().getStringExtra(FACEBOOK_ACCESS_TOKEN);

        if(facebook_token != null) {
            passwordEditText.setVisibility(View.GONE);
            rePasswordEditText.setVisibility(View.GONE);
        } else {
            passwordEditText.setVisibility(View.VISIBLE);
            rePasswordEditText.setVisibility(View.VISIBLE);
        }

        DatePickerDialog.OnDateSetListener dateListener =  new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Each pick replaces dateOfBirth and the displayed text.
                setDateOfBirth(year,monthOfYear,dayOfMonth);
            }
        };

        // The Holo light dialog theme exists only from Honeycomb, so older versions use the
        // default constructor; both start at the dateOfBirth resolved above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dateOfBirthPickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, dateListener,
                    dateOfBirth.get(Calendar.YEAR), dateOfBirth.get(Calendar.MONTH), dateOfBirth.get(Calendar.DAY_OF_MONTH));
        } else {
            dateOfBirthPickerDialog = new DatePickerDialog(this, dateListener,
                    dateOfBirth.get(Calendar.YEAR), dateOfBirth.get(Calendar.MONTH), dateOfBirth.get(Calendar.DAY_OF_MONTH));
        }
	}

    @Override
    protected void onStart() {
        super.onStart();

        // Geocoding runs only when there is text and no Location yet, so once one is set, later
        // starts leave it alone.
        if(playsInDetailCell.getDetail().length() > 0 && location == null) {
            new GeocoderAsyncTask(this, playsInDetailCell.getDetail()) {
                protected void onPostExecute(Location result) {
                    // A null result clears the cell text, which also stops later starts from
                    // geocoding again.
                    setLocation(result);
                };
            }.execute();
        }


        // Paired with activityStop in onStop so analytics sees each visible session.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onGenderAction(View view) {
	}

	public void onDateOfBirthAction(View view) {
       // The dialog is created once in onCreate and reused, so it reopens on the last picked date.
       dateOfBirthPickerDialog.show();
	}

	public void onNationalityAction(View view) {
	}

	public void onPlaysInAction(View view) {
        // The current Location goes out under "location_object", the same key onActivityResult
        // reads the answer from.
        Intent intent = new Intent(this,LocationMapActivity.class);
        if(location != null) {
            intent.putExtra("location_object",location);
        }
		startActivityForResult(intent,SELECT_LOCATION_REQUEST);
	}

	public void onStartAction(View view) {
        String email = emailEditText.getText().toString();

        if(email.length() < 7 || !email.contains("@")) {
            Toast.makeText(this, R.string.invalid_email_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        String password = passwordEditText.getText().toString();

        // Password rules apply only without a Facebook token: at least 8 characters and an
        // identical confirmation. With a token, any typed text is replaced by null.
        if(facebook_token == null) {
            if(password.length() < 8) {
                Toast.makeText(this, R.string.invalid_password_length_msg, Toast.LENGTH_SHORT).show();
                return;
            }

            String rePassword = rePasswordEditText.getText().toString();

            if(!rePassword.equals(password)) {
                Toast.makeText(this, R.string.password_mismatch_msg, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            password = null;
        }

        // Without a Location only a toast is shown and nothing is sent.
        if(location == null) {
            Toast.makeText(this, R.string.no_plays_in_msg, Toast.LENGTH_SHORT).show();
        } else {
            // Gender position 0 is sent as "F" and any other position as "M"; nationality is the
            // string form of the selected spinner item.
            new AlsaniaAccountCreate(this, email, password, firstNameEditText.getText().toString(), lastNameEditText.getText().toString(),
                    dateOfBirth, genderSpinner.getSelectedItemPosition() == 0 ? "F" : "M",
                    location, nationalitySpinner.getSelectedItem().toString(), facebook_token) {
                // Reports RESULT_OK to the caller and closes, without checking the returned User.
                protected void onPostExecute(User result) {
                    setResult(RESULT_OK);
                    finish();
                };
            }.execute();
        }

	}

	public void onCancelAction(View view) {
        finish();
	}

    private void setDateOfBirth(int year, int month, int dayOfMonth) {
        // The month is 0-based, as Calendar expects, and the cell shows the date in the SHORT
        // locale format chosen in onCreate.
        dateOfBirth = new GregorianCalendar(year,month,dayOfMonth);
        dateOfBirthDetailCell.setDetail(dateFormat.format(dateOfBirth.getTime()));
    }

    private void setLocation(Location result) {
        location = result;
        // A null Location or one without a name blanks the cell.
        if (location != null && location.getName() != null) {
            playsInDetailCell.setDetail(location.getName());
        } else {
            playsInDetailCell.setDetail("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes are ignored. Otherwise the "location_object"
        // extra replaces the Location, and a missing extra sets it to null.
        if(resultCode == RESULT_CANCELED || requestCode != SELECT_LOCATION_REQUEST) {
            return;
        }
        setLocation((Location)data.getSerializableExtra("location_object"));
    }
}
