/*
 * Renders each Enlace link as a row showing its quality text and a language flag image loaded with
 * Picasso. Views are inflated once and keep a MirrorHolder in their tag, so recycled rows skip the
 * view lookups.
 */
package com.ixnelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixnelor.R;
import com.ixnelor.model.Enlace;

import java.util.ArrayList;
import java.util.List;

public final class MirrorAdapter extends ArrayAdapter<Enlace> {
	private Context context;
	private List<Enlace> items = new ArrayList<>();

	public MirrorAdapter(Context context, List<Enlace> items) {
		// The layout id -1 is not used for these rows, since getView below inflates
		// R.layout.mirror itself.
		super(context, -1, items);

		this.context = context;
		this.items = items;
	}

	@Override public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.mirror, parent, false);

			MirrorHolder holder = new MirrorHolder();
			holder.quality = (TextView) convertView.findViewById(R.id.calidad);
			holder.language = (ImageView) convertView.findViewById(R.id.lenguaje);

			convertView.setTag(holder);
		}

		MirrorHolder holder = (MirrorHolder) convertView.getTag();
		// The holder also keeps the bound Enlace, replaced each time the row is rebound.
		holder.link = items.get(position);

		holder.quality.setText(holder.link.quality);

		// The language string picks one of three flag images: "Latino", "Español", or any other
		// value; a null language would throw here.
		if (holder.link.language.equals("Latino")) {
			Picasso.get().load("http://puu.sh/qlf8z/d12e34aa74.png").into(holder.language, null);
		} else if (holder.link.language.equals("Español")) {
			Picasso.get().load("http://puu.sh/qljfQ/53fe53d544.png").into(holder.language, null);
		} else {
			Picasso.get().load("http://puu.sh/qljf6/c85d0d8cf4.png").into(holder.language, null);
		}

		return convertView;
	}

    private final class MirrorHolder {
        TextView quality;
        ImageView language;
        Enlace link;
    }
}
