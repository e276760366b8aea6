/*
 * Holds the title TextView of a settings header row, looked up once at construction so that
 * binding only sets its text.
 */
package app.beacon.settings;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.Ids;

class TitleViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;

    TitleViewHolder(View itemView) {
        super(itemView);

        this.titleView = itemView.findViewById(Ids.title);
    }

    public void bindTitle(String title) {
        this.titleView.setText(title);
    }
}
