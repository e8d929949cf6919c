/*
 * Lists the invited players, taken from the invitations stored on the application object, and
 * opens a player's detail screen when a row is tapped. Each invitation with a guest URI starts its
 * own player fetch whose callback appends to the list adapter, so rows appear in the order the
 * fetches complete. Invitations without a guest URI are only counted. Avatars come from an image
 * cache, and a cache miss starts a download that refreshes the list when it finishes.
 */
package com.alsania;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.alsania.client.AlsaniaImage;
import com.alsania.client.AlsaniaPlayer;
import com.alsania.helper.ViewHelper;
import com.alsania.model.Invitation;
import com.alsania.model.Player;

import java.util.ArrayList;

public class InvitationsActivity extends AlsaniaBaseActivity implements AdapterView.OnItemClickListener {
    private ArrayAdapter<Player> invitationsAdapter;
    /**
     * Counts the invitations that have no guest URI and so produce no row.
     */
    private int othersCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invitations);

        AlsaniaApplication app = (AlsaniaApplication) getApplication();
        ArrayList<Invitation> invitations = app.getInvitations();
        for (Invitation invitation : invitations) {
            if (invitation.getGuestUri() != null) {
                // The callback adds to invitationsAdapter, which is assigned later in this method.
                // This works because onPostExecute runs on the main thread, which it reaches only
                // after onCreate returns.
                AlsaniaPlayer playerTask = new AlsaniaPlayer(this, invitation.getGuestUri()) {
                    @Override
                    protected void onPostExecute(Player result) {
                        if (result != null) {
                            invitationsAdapter.add(result);
                        }
                    }
                };
                playerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                othersCount++;
            }
        }

        invitationsAdapter = new ArrayAdapter<Player>(this, R.layout.cell_player_selector) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater)InvitationsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.cell_player, null);
                }
                Player player = getItem(position);

                ViewHelper.updateViewWithPlayer(convertView, player);

                ImageView imageView = (ImageView) convertView.findViewById(R.id.playerImageIV);

                // Players without an avatar get the default image. Otherwise the cached bitmap is
                // used, or a download starts; once it yields a bitmap, notifyDataSetChanged
                // redraws the rows, so this method runs again and reads the cache once more.
                if (player.getAvatarUri() == null) {
                    imageView.setImageResource(R.drawable.user120);
                } else {
                    Bitmap bitmap = AlsaniaImage.getImage(player.getAvatarUri());
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        AlsaniaImage img = new AlsaniaImage(player.getAvatarUri(), null) {
                            @Override
                            protected void onPostExecute(Bitmap result) {
                                if (result != null) {
                                    notifyDataSetChanged();
                                }
                            }
                        };
                        img.execute();
                    }
                }
                return convertView;
            }
        };

        ListView listView = (ListView)findViewById(android.R.id.list);
        listView.setAdapter(invitationsAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped row's Player is passed in the intent to the detail screen.
        Player player = (Player) adapterView.getItemAtPosition(i);
        Intent intent = new Intent(InvitationsActivity.this, PlayerDetailActivity.class);
        intent.putExtra("player_object", player);
        startActivity(intent);
    }
}
