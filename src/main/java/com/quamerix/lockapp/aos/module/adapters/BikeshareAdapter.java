/*
 * Adapts a list of bikeshares for a ListView, each row showing the bikeshare's friendly name and
 * an icon loaded by ImageLoadTask. The list lives in its own field rather than in ArrayAdapter's
 * storage. getCount and getItem are overridden to read that field, and setBikeshareDetails swaps
 * it and redraws.
 */
package com.quamerix.lockapp.aos.module.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.dataobjects.Bikeshares;
import com.quamerix.lockapp.aos.module.helpers.ImageLoadTask;

import java.util.List;

public class BikeshareAdapter extends ArrayAdapter<Bikeshares> {
    Context context;
    private List<Bikeshares> bikeshareDetails;

    public BikeshareAdapter(Context context, int resourceId,
                            List<Bikeshares> bikeshareDetails) {
        // No items are given to the superclass; counts and items come only from bikeshareDetails.
        super(context, resourceId);
        this.context = context;
        setBikeshareDetails(bikeshareDetails);
    }

    /**
     * Lets a click on a child view act as a list item click at position with id 0; parent must be
     * the ListView itself.
     */
    public View.OnClickListener createOnClickListener(final int position, final ViewGroup parent) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, 0);
            }
        };
    }

    public List<Bikeshares> getBikeshareDetails() {
        return bikeshareDetails;
    }

    @Override
    public int getCount() {
        return bikeshareDetails.size();
    }

    @Override
    public Bikeshares getItem(int position) {
        return bikeshareDetails.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call; convertView is not reused.
        convertView = inflater.inflate(R.layout.activity_bikeshare_item, parent,false);

        Bikeshares bikeshareDetail = getItem(position);

        ImageView icon = (ImageView) convertView.findViewById(R.id.bikeshare_icon);
        // The icon starts invisible, and the view and its URL are handed to ImageLoadTask.
        icon.setVisibility(View.INVISIBLE);

        TextView bikeshareName = (TextView) convertView.findViewById(R.id.bikeshare_name);
        // A null entry leaves the row's name and icon as the layout defines them.
        if (bikeshareDetail != null) {
            bikeshareName.setText(bikeshareDetail.friendlyName);
            new ImageLoadTask().execute(icon, bikeshareDetail.iconUrl, "icon", null);
        }

        return convertView;
    }

    public void setBikeshareDetails(List<Bikeshares> bikeshareDetails) {
        this.bikeshareDetails = bikeshareDetails;
        notifyDataSetChanged();
    }
}
