/*
 * Lists saved playlists (ListM3U) and lets the user open one, make it the default or delete it. A
 * tap records an analytics screen view, then either hands the list URL back to the calling
 * activity or restarts MainActivity with it. A long press offers a dialog to set the default or
 * delete; the radio button sets the default directly. Default changes go to DatabaseHelper and are
 * mirrored in each in-memory ListM3U before the adapter refreshes.
 */
package com.ixnelor.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixnelor.AnalyticsApplication;
import com.ixnelor.MainActivity;
import com.ixnelor.R;
import com.ixnelor.database.DatabaseHelper;
import com.ixnelor.model.ListM3U;
import com.ixnelor.util.AppSettings;

import java.util.List;

public final class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ListM3U> lists;
    private Activity activity;

    public PlaylistAdapter(List<ListM3U> lists, Activity activity) {
        this.lists = lists;
        this.activity = activity;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new PlaylistHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final ListM3U list = this.lists.get(i);
        PlaylistHolder holder = (PlaylistHolder)viewHolder;

        // The holder's list is replaced on every bind, and each listener below reads it at click
        // time, so actions apply to the row's current playlist.
        holder.list = list;

        holder.name.setText(list.name);
        holder.subtitle.setText(list.url);
        holder.defaultButton.setChecked(list.isDefault);
    }

    @Override public int getItemCount() {
        return lists.size();
    }

    final class PlaylistHolder extends RecyclerView.ViewHolder {
        public ListM3U list;
        public TextView name, subtitle;
        public RadioButton defaultButton;

        public PlaylistHolder(View v) {
            super(v);

            name         = (TextView)v.findViewById(R.id.textView1);
            subtitle     = (TextView)v.findViewById(R.id.textView2);
            defaultButton= (RadioButton)v.findViewById(R.id.radioButton);

            v.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    Tracker t = ((AnalyticsApplication)activity.getApplication()).getTracker();
                    t.setScreenName("Lista: " + list.url);
                    t.send(new HitBuilders.ScreenViewBuilder().build());

                    // The list with id "0" is returned to the caller as result code 100 with
                    // "guardar" false and its URL under "lista"; any other list starts
                    // MainActivity with the URL under "list" and FLAG_ACTIVITY_CLEAR_TOP, and both
                    // paths finish this activity.
                    if (list.id.equals("0")) {
                        Intent intent = activity.getIntent();

                        intent.putExtra("guardar", false);
                        intent.putExtra("lista", list.url);

                        activity.setResult(100, intent);
                        activity.finish();
                    } else {
                        Intent i = new Intent(activity, MainActivity.class);
                        i.putExtra("list", list.url);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        activity.startActivity(i);
                        activity.finish();
                    }

                }
            });

            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {

                    AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AppDialog)
                            .setPositiveButton("Usar por defecto", new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    DatabaseHelper db = DatabaseHelper.getInstance(activity);
                                    // The database is updated first; then the loop sets isDefault
                                    // true only on entries whose id equals the chosen id, so after
                                    // notifyDataSetChanged only those rows show a checked radio.
                                    db.setPrimaryList(list.id);
                                    list.isDefault = true;

                                    for (ListM3U el : lists)
                                       el.isDefault = el.id.equals(list.id);

                                    notifyDataSetChanged();

                                    // Choosing the list with id "0" also stores true under the
                                    // "listaPrincipal" preference; other ids leave that preference
                                    // unchanged.
                                    if (list.id.equals("0"))
                                        AppSettings.preferences.edit().putBoolean("listaPrincipal", true).apply();

                                    Toast.makeText(activity, "Ahora : " + list.name + " es la lista predeterminada.",Toast.LENGTH_LONG).show();
                                }
                            })
                            .setNegativeButton("Eliminar", new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    DatabaseHelper db = DatabaseHelper.getInstance(activity);
                                    // The row is removed from the listas table by lista_id and
                                    // then from the in-memory list, so it disappears without
                                    // reloading from the database.
                                    db.database.delete("listas", "lista_id=?", new String[]{list.id});

                                    lists.remove(list);
                                    notifyDataSetChanged();
                                }
                            })
                            .setTitle("Que deseas hacer con esta lista?")
                            .create();

                    dialog.show();

                    // The negative button exists only after show(), which is why it is fetched
                    // here; deletion is disabled when the list URL equals the stored "u"
                    // preference, read with " / " as the fallback.
                    Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    button.setEnabled(!list.url.equals(AppSettings.preferences.getString("u", " / ")));

                    // Returning true consumes the long press so it does not also count as a tap.
                    return true;
                }
            });

            defaultButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    DatabaseHelper db = DatabaseHelper.getInstance(activity);
                    // Same steps as the dialog's default choice: database first, then the
                    // in-memory flags, the refresh, the preference for id "0" and the toast.
                    db.setPrimaryList(list.id);
                    list.isDefault = true;

                    for (ListM3U el : lists)
                        el.isDefault = el.id.equals(list.id);

                    notifyDataSetChanged();

                    if (list.id.equals("0"))
                        AppSettings.preferences.edit().putBoolean("listaPrincipal", true).apply();

                    Toast.makeText(activity, "Ahora : " + list.name + " es la lista predeterminada.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
