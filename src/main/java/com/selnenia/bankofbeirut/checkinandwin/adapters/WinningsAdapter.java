/*
 * Lists winning tickets, each row showing the voucher's winning value after a dollar sign and the
 * name of the ticket's branch. getView inflates a row only when none is handed in for reuse, and
 * keeps the row's two text views in a holder stored as the view tag.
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
import com.selnenia.bankofbeirut.checkinandwin.local.objects.WinningTicket;

import java.util.List;

public class WinningsAdapter extends ArrayAdapter<WinningTicket> {
    List<WinningTicket> mTickets;
    Context mContext;
    Location mLocation;

    /**
     * The list goes to ArrayAdapter, and getView reads it back through getItem; mTickets keeps the
     * same reference.
     */
    public WinningsAdapter(Context context, int resource, List<WinningTicket> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.mTickets = objects;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        this.mLocation = location;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WinningsAdapter.ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder attached; otherwise the holder stored earlier is read back from the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.winnings_list_item, null);
            // configure view holder
            viewHolder = new WinningsAdapter.ViewHolder();
            viewHolder.textViewLeft = (TextView) convertView.findViewById(R.id.winnings_list_item_price);
            viewHolder.textViewRight = (TextView) convertView.findViewById(R.id.winnings_list_item_branch);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (WinningsAdapter.ViewHolder) convertView.getTag();
        }

        // The winning value is joined to "$" by string concatenation, so it appears exactly as its
        // own string form reads.
        viewHolder.textViewLeft.setText("$"+getItem(position).getVoucher().getWinningValue());
        viewHolder.textViewRight.setText(getItem(position).getBranch().getName());
        return convertView;
    }

    static class ViewHolder {
        protected TextView textViewLeft;
        protected TextView textViewRight;
    }

}
