/*
 * Shows one station, streams it with a MediaPlayer and toggles its favourite flag in the database.
 * onCreate reads the station list and index from the starting intent, wires the two buttons and
 * starts playback at once. A non-null mediaPlayer means playing or preparing, and play and stop
 * keep that field and the button label in step. A favourite change is written to the database
 * first; only then is it copied into the station, with RESULT_OK set for the caller.
 */
package com.brivedex.freeapp.livestream.view.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivedex.freeapp.livestream.R;
import com.brivedex.freeapp.livestream.database.DatabaseHandler;
import com.brivedex.freeapp.livestream.models.StationModel;
import com.brivedex.freeapp.livestream.presenter.helpers.TransistorKeys;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays the station at EXTRA_INDEX in EXTRA_DATA and lets the user mark or unmark it as a
 * favourite. A change sets RESULT_OK, so the list that opened the player reloads.
 */
public class AudioPlayerActivity extends AppCompatActivity implements TransistorKeys {

    private StationModel station;
    /**
     * Created on each onCreate; updates go straight to stations.db.
     */
    private DatabaseHandler databaseHandler;
    /**
     * Null when nothing plays; the play/stop button and onDestroy both test it.
     */
    private MediaPlayer mediaPlayer;
    private Button playStopButton;
    private Button favouriteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        databaseHandler = new DatabaseHandler(this);

        ArrayList<StationModel> stations = getIntent().getParcelableArrayListExtra(EXTRA_DATA);
        // A missing EXTRA_INDEX falls back to 0, the first station. Without EXTRA_DATA, stations
        // is null and this line throws.
        station = stations.get(getIntent().getIntExtra(EXTRA_INDEX, 0));
        ((TextView) findViewById(R.id.playerTitle)).setText(station.getTitle());
        ((TextView) findViewById(R.id.playerCategory)).setText(station.getCategory());

        playStopButton = findViewById(R.id.playerPlayStop);
        playStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field decides, not the player's state, so a player still preparing counts as
                // playing and gets released.
                if (mediaPlayer != null) {
                    stop();
                } else {
                    play();
                }
            }
        });

        favouriteButton = findViewById(R.id.playerFavourite);
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value comes from the in-memory flag: "1" becomes "-1", and anything else
                // becomes "1".
                String favourite = isFavourite() ? "-1" : "1";
                // Memory, result and label change only when a row was updated; a result of 0
                // leaves everything as it was.
                if (databaseHandler.updateFavourite(favourite, station.getId_interne()) > 0) {
                    station.setFavourite(favourite);
                    // Stays set even if a second tap undoes the change, so the caller reloads
                    // either way.
                    setResult(RESULT_OK);
                    updateFavouriteButton();
                }
            }
        });
        // Sets the label once from the flag that came in the intent, before any tap.
        updateFavouriteButton();

        // Playback starts without a tap, and play switches the button label to stop.
        play();
    }

    private boolean isFavourite() {
        // A null favourite counts as not a favourite, because equals is called on the literal.
        return "1".equals(station.getFavourite());
    }

    private void updateFavouriteButton() {
        favouriteButton.setText(isFavourite() ? R.string.remove_favourite : R.string.add_favourite);
    }

    private void play() {
        // play is reached only when the field is null, so no earlier player is left unreleased.
        mediaPlayer = new MediaPlayer();
        // start waits for onPrepared because prepareAsync returns before the stream is ready;
        // starting earlier puts the player in an illegal state.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            mediaPlayer.setDataSource(station.getUrl());
            // Prepares in the background, so buffering the stream does not block the main thread.
            mediaPlayer.prepareAsync();
            playStopButton.setText(R.string.stop);
        } catch (IOException e) {
            // If setDataSource throws IOException, this releases the player and puts the label
            // back to play.
            stop();
        }
    }

    private void stop() {
        // After release the player cannot be used, so the field is cleared right away; that marks
        // the stopped state for the toggle and for onDestroy.
        mediaPlayer.release();
        mediaPlayer = null;
        playStopButton.setText(R.string.play);
    }

    @Override
    protected void onDestroy() {
        // Releases a player still running when the activity goes away, so the stream does not
        // outlive the screen.
        if (mediaPlayer != null) {
            stop();
        }
        super.onDestroy();
    }
}
