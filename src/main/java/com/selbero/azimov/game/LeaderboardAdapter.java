/*
 * Renders leaderboard rows, each with rank, name, points and picture. The top three ranks get
 * their own backgrounds and bold italic text. The current attendee's row is marked when it ranks
 * below third. The entry list is swapped through setEntries. The caller then calls
 * notifyDataSetChanged, as LeaderboardFragment does.
 */
package com.selbero.azimov.game;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.services.AttendeeApi;

import java.util.ArrayList;

public class LeaderboardAdapter extends BaseAdapter {

    private ArrayList<LeaderboardEntry> entries;

    public LeaderboardAdapter(ArrayList<LeaderboardEntry> entries) {
        this.entries = entries;
    }

    public ArrayList<LeaderboardEntry> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<LeaderboardEntry> entries) {
        // Does not notify by itself; the list view keeps its old rows until notifyDataSetChanged.
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the entry's identity hash, since LeaderboardEntry does not override
        // hashCode, and it has no stable meaning across updates.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Context context = Controller.getInstance();
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.game_list_item_leaderboard, parent, false);
        }

        LeaderboardEntry entry = (LeaderboardEntry) getItem(position);
        // Compares the signed-in attendee's id with the entry's id to spot the user's own row.
        boolean isMe = AttendeeApi.getInstance().getAttendeeId() == entry.getId();

        // Priority is rank first: a user in first place gets the first-place colour, not the self
        // colour; 0 means no colour chosen.
        int bgColorId = 0;
        if (entry.getRank() == 1) {
            bgColorId = R.color.leaderboard_first_bg;
        } else if (entry.getRank() == 2) {
            bgColorId = R.color.leaderboard_second_bg;
        } else if (entry.getRank() == 3) {
            bgColorId = R.color.leaderboard_third_bg;
        } else if (isMe) {
            bgColorId = R.color.leaderboard_self_bg;
        }


        if (bgColorId > 0) {
            ThemeUtils.ColorBuilder colorBuilder = ThemeUtils.ColorBuilder.from(context);
            colorBuilder.setColorRes(bgColorId);
            Integer bgColor = colorBuilder.build();
            convertView.setBackgroundColor(bgColor);
        } else {
            // Recycled views may still carry a rank colour, so rows without one get the default
            // selector background back.
            convertView.setBackgroundResource(R.drawable.abc_list_selector_background_transition_holo_light);
        }

        // Any rank below 4 is emphasised, which includes 1 to 3 and also 0 when the rank was
        // missing from the JSON.
        int typeface = (entry.getRank() < 4) ? Typeface.BOLD_ITALIC : Typeface.NORMAL;

        int fgColorId = R.color.leaderboard_text;
        // The self text colour applies only below the podium; on ranks 1 to 3 the user's row keeps
        // the normal text colour.
        if (isMe && entry.getRank() > 3) {
            fgColorId = R.color.leaderboard_self_text;
        }

        ThemeUtils.ColorBuilder colorBuilder = ThemeUtils.ColorBuilder.from(context);
        colorBuilder.setColorRes(fgColorId);
        Integer fgColor = colorBuilder.build();

        TextView positionView = (TextView) convertView.findViewById(R.id.leaderboard_rank);
        positionView.setText("#" + entry.getRank());
        positionView.setTypeface(positionView.getTypeface(), typeface);
        positionView.setTextColor(fgColor);


        TextView attendeeName = (TextView) convertView.findViewById(R.id.leaderboard_name);
        attendeeName.setText(entry.getName());
        attendeeName.setTypeface(attendeeName.getTypeface(), typeface);
        attendeeName.setTextColor(fgColor);


        TextView pointsView = (TextView) convertView.findViewById(R.id.leaderboard_points);
        // The point count picks the plural form and fills the placeholder; for example 1 may take
        // the singular resource and 5 the plural.
        pointsView.setText(context.getResources().getQuantityString(R.plurals.game_points, entry.getPoints(), entry.getPoints()));
        pointsView.setTypeface(pointsView.getTypeface(), typeface);
        pointsView.setTextColor(fgColor);


        ImageView picture = (ImageView) convertView.findViewById(R.id.leaderboard_picture);
        Attendee attendee = new Attendee(entry.getId());
        // The picture URL is read through an Attendee built from the entry id. When hasSerial is
        // false, a null URL is passed and only the placeholder shows.
        ImageUtil.ImageLoader imageLoader = ImageUtil.ImageLoader.createFromString(picture,
                attendee.hasSerial() ? attendee.getDescription2() : null
        );
        imageLoader.setPlaceholderFromStyle(ViewUtil.PlaceholderType.ATTENDEE);
        imageLoader.load();

        return convertView;
    }
}
