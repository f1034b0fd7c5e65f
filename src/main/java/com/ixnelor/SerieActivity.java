/*
 * Shows one series and its episodes. start puts the id and title into the intent, and onCreate
 * reads them back to set the title and request "serie/<id>". When the answer arrives, the listener
 * fills the header image and description, turns each season into a Season of Episodes, and gives
 * them to EpisodeAdapter for the expandable list. A JSONException stops the parsing where it
 * occurs, so the adapter is set only after every season has parsed.
 */
package com.ixnelor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnelor.adapter.EpisodeAdapter;
import com.ixnelor.model.Episode;
import com.ixnelor.model.Season;
import com.ixnelor.model.Serie;
import com.ixnelor.util.HttpHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * A series with its seasons and episodes, from "serie/<id>": info holds the image, the
 * description and the video URL; each season is [name, [[title, url, plot], …]].
 */
public class SerieActivity extends AppCompatActivity {

    /**
     * Only the id and title travel in the intent. onCreate reads the same two keys, so renaming a
     * key here means renaming it there too.
     */
    public static void start(Context context, Serie serie) {
        Intent intent = new Intent(context, SerieActivity.class);
        intent.putExtra("id", serie.id);
        intent.putExtra("title", serie.title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serie);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(getIntent().getStringExtra("title"));

        final ImageView image = (ImageView) findViewById(R.id.imageView1);
        final TextView description = (TextView) findViewById(R.id.textView1);
        final ExpandableListView episodes = (ExpandableListView) findViewById(R.id.episodes);

        // The three views are final so that this anonymous listener can reach them when the answer
        // comes.
        new HttpHelper.HttpTask("serie/" + getIntent().getStringExtra("id"), new HttpHelper.HttpTask.ResponseListener() {
            @Override
            public void onResponse(int statusCode, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray info = json.getJSONArray("info");
                    JSONArray seasonsJson = json.getJSONArray("seasons");

                    Picasso.get().load(info.getString(0)).into(image, null);
                    description.setText(info.getString(1));

                    List<Season> seasons = new ArrayList<>();
                    // Each season entry is a name followed by its episode triples: ["Season 1",
                    // [["Pilot", "u", "p"]]] gives a Season named "Season 1" holding one Episode
                    // with title Pilot, stream u and plot p.
                    for (int i = 0; i < seasonsJson.length(); i++) {
                        Season season = new Season(seasonsJson.getJSONArray(i).getString(0));
                        JSONArray episodesJson = seasonsJson.getJSONArray(i).getJSONArray(1);
                        for (int j = 0; j < episodesJson.length(); j++) {
                            JSONArray episode = episodesJson.getJSONArray(j);
                            season.episodes.add(new Episode(episode.getString(0), episode.getString(1), episode.getString(2)));
                        }
                        seasons.add(season);
                    }

                    // SerieActivity.this is used because a plain this would be the listener. The
                    // adapter gets info[0], the same image shown in the header, and info[2], the
                    // video URL.
                    episodes.setAdapter(new EpisodeAdapter(SerieActivity.this, seasons, info.getString(0), info.getString(2)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Wrapping the base context lets the Calligraphy library apply its fonts to the views this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
