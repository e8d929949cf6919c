/*
 * Dialog that lets the user enter a one-on-one score for the event passed in the arguments and
 * post it. The OK listener is attached in onShow rather than through the builder, so the dialog
 * closes only when the post succeeds. On success, the hosting EventDetailActivity receives the
 * updated event. Enter in the first field moves focus to the second.
 */
package com.alsania.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alsania.EventDetailActivity;
import com.alsania.R;
import com.alsania.client.AlsaniaConnectionError;
import com.alsania.client.AlsaniaEventScorePost;
import com.alsania.model.Score;
import com.alsania.model.SportEvent;

public class SetScore1On1DialogFragment extends DialogFragment implements android.view.View.OnKeyListener {
    
    private EditText scoreAEditText;
    private EditText scoreBEditText;
    /**
     * Argument key for the SportEvent; onCreate reads it without a check, so the arguments must
     * carry it.
     */
    public static final String EVENT_OBJECT = "event_object"; 
    private SportEvent event;
    private AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.event = (SportEvent) getArguments().getSerializable(EVENT_OBJECT);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper themedContext = null;
        // Holo light dialog theme on Honeycomb and later, the older light theme otherwise.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            themedContext = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar );
        else
            themedContext = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Light_NoTitleBar );
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_score_1_1, null);
        scoreAEditText = ((EditText)view.findViewById(android.R.id.text1));
        scoreBEditText = ((EditText)view.findViewById(android.R.id.text2));
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        // OK gets a null listener here because onShow replaces its click handling; a builder
        // listener would dismiss the dialog on every click, including a failed post.
        builder.setView(view)
        // Add action buttons
               .setPositiveButton(android.R.string.ok, null)
               .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                   // The empty body is enough: a button set through the builder dismisses the
                   // dialog after its listener runs.
                   public void onClick(DialogInterface dialog, int id) {
                   }
               });
        this.alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns the button only once the dialog is shown, which is why the
                // listener is attached here.
                final Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int scoreA;
                        final int scoreB;
                        try {
                            // Both fields must parse as int; "3" and "1" become Score(3, 1) and
                            // are posted as 3 and 1.
                            scoreA = Integer.parseInt(scoreAEditText.getText().toString());
                            scoreB = Integer.parseInt(scoreBEditText.getText().toString());
                        } catch (NumberFormatException e) {
                            return; // an empty or non-numeric score is not sent, and the dialog stays open
                        }
                        // The score is set on the local event before the post, so after a failed
                        // post this object already holds the new score.
                        event.setScore(new Score(scoreA, scoreB));
                        new AlsaniaEventScorePost(getActivity(), event, scoreA, scoreB) {
                            @Override
                            protected void onPostExecute(AlsaniaConnectionError result) {
                                // A null error means success: the activity, which must be an
                                // EventDetailActivity, gets the event and the dialog closes.
                                // Otherwise a message is shown and the dialog stays open for
                                // another try.
                                if(result == null)
                                {
                                    ((EventDetailActivity)getActivity()).setEvent(event);
                                    alertDialog.dismiss();
                                }
                                else
                                    Toast.makeText(getActivity(), R.string.failed_to_set_score_msg, Toast.LENGTH_SHORT).show();
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
            }
        });
        // Only the first field gets this key listener; the second keeps its default handling of
        // Enter.
        scoreAEditText.setOnKeyListener(this);
        return alertDialog;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    // Enter on key-down in the first field moves focus to the second and keeps the
                    // soft keyboard shown; the key is consumed, so the field does not handle Enter
                    // itself.
                    if(v == scoreAEditText)
                    {
                        scoreBEditText.requestFocus();
                        this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        result = true;
                    }
            }
        }
        return result;
    }

}
