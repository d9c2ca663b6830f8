/*
 * Lists branches, each row showing the branch name and its distance from a location supplied
 * through setLocation. getView reuses rows through a holder kept in the view tag, gets the
 * distance from BranchesUtils.distFrom and formats it to three decimals. The location must be set
 * before rows are drawn, because getView reads its coordinates for every row.
 */
package com.selnenia.bankofbeirut.checkinandwin.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnenia.bankofbeirut.checkinandwin.R;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.Branch;
import com.selnenia.bankofbeirut.checkinandwin.utils.BranchesUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class BranchesAdapter extends ArrayAdapter<Branch> {
    List<Branch> mBranches;
    Context mContext;
    Location mLocation;

    public BranchesAdapter(Context context, int resource, List<Branch> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.mBranches = objects;
    }

    public Location getLocation() {
        return mLocation;
    }

    /**
     * Only stores the reference; a row shows the new location the next time getView runs for it.
     */
    public void setLocation(Location location) {
        this.mLocation = location;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BranchesAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.branch_list_item, null);
            // configure view holder
            viewHolder = new BranchesAdapter.ViewHolder();
            viewHolder.textViewLeft = (TextView) convertView.findViewById(R.id.branch_list_item_text_left);
            viewHolder.textViewRight = (TextView) convertView.findViewById(R.id.branch_list_item_text_right);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BranchesAdapter.ViewHolder) convertView.getTag();
        }
        // distFrom takes the branch's coordinates first, then the stored location's; the adapter
        // divides the result by 1000 and labels that figure km.
        double distanceValue = BranchesUtils.distFrom(getItem(position).getLatitude(), getItem(position).getLongitude(), mLocation.getLatitude(), mLocation.getLongitude());

        String fix = "0.000";
        // A point as the decimal separator in every locale, since the value is parsed back below.
        DecimalFormat myFormat = new DecimalFormat(fix, new DecimalFormatSymbols(Locale.US));
        viewHolder.textViewLeft.setText(getItem(position).getName());
        // When the formatted value is exactly this string, the row shows "~" instead of a
        // distance.
        if (myFormat.format(distanceValue / 1000).equals("10000000.000")) {
            viewHolder.textViewRight.setText("~");
        } else {
            String distanceToDisplay = myFormat.format(distanceValue / 1000);
            // Under one km, the rounded text is parsed back and shown in metres. For example, 500
            // formats to "0.500", and 0.5 times 1000 prints "500.0 m", while 2345.6 formats to
            // "2.346" and prints "2.346 km".
            if (Double.parseDouble(distanceToDisplay) < 1)
                distanceToDisplay = String.valueOf(Double.parseDouble(distanceToDisplay) * 1000) + " m";
            else distanceToDisplay += " km";
            viewHolder.textViewRight.setText(distanceToDisplay);
        }
        return convertView;
    }

    /**
     * Keeps a row's two text views in the row's tag so reused rows skip findViewById.
     */
    static class ViewHolder {
        protected TextView textViewLeft;
        protected TextView textViewRight;
    }

}
