/*
 * Builds each row of the file list from an Item: an image, the item's name and its data line,
 * which is a size or an item count. getView reuses a recycled row view when given one, else
 * inflates item_list. It then tries to load the item's path as a thumbnail with Picasso, falling
 * back to the drawable named by the item's image.
 */
package com.galretro.wear_file_explorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

class FileArrayAdapterMobile extends ArrayAdapter<Item> {

    private final Context c;
    private final int id;
    private final List<Item> items;

    FileArrayAdapterMobile(Context context, List<Item> objects) {
        super(context, R.layout.item_list, objects);
        c = context;
        id = R.layout.item_list;
        items = objects;
    }

    @Override
    public Item getItem(int i) {
        // Reads from the same list handed to the constructor, so positions match the rows shown,
        // e.g. position 0 is the up entry when the browser added one.
        return items.get(i);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        final ViewHolder holder = new ViewHolder();
        if (v == null) {
            LayoutInflater vi =
                    (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(id, null);
        }

        final Item o = items.get(position);
        if (o != null) {
            holder.txtView1 = v.findViewById(R.id.TextView01);
            holder.txtView2 = v.findViewById(R.id.TextView02);
            holder.imgView = v.findViewById(R.id.fd_Icon1);
            String resourceName = "drawable/" + o.getImage();
            // The type icon, resolved by name, serves as both placeholder and error image, so
            // folders and files that aren't images end up showing it.
            int resId = c.getResources().getIdentifier(
                    resourceName, null, c.getPackageName());
            try {
                // onlyScaleDown shrinks larger images to fit 40x40 and leaves smaller ones at
                // their own size; any exception while building the request is swallowed and the
                // row keeps its current image.
                Picasso.get().load(new File(o.getPath()))
                        .resize(40, 40)
                        .onlyScaleDown()
                        .placeholder(resId)
                        .error(resId)
                        .into(holder.imgView);
            } catch (Exception ignored) {
            }

            if (holder.txtView1 != null) {
                holder.txtView1.setText(o.getName());
            }
            if (holder.txtView2 != null) {
                holder.txtView2.setText(o.getData());
            }
        }

        return v;
    }

    private static class ViewHolder {
        TextView txtView1;
        TextView txtView2;
        ImageView imgView;
    }
}
