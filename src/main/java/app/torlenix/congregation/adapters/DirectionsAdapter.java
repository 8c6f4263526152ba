/*
 * Shows the steps of a route from GoogleDirectionsController, one row per step. Each row renders
 * the step's HTML instructions as styled text and shows its duration and distance texts. getCount,
 * getItem and getItemId all read the list given to the constructor and treat a null list as empty.
 */
package app.torlenix.congregation.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.torlenix.congregation.R;
import app.torlenix.utils.controllers.GoogleDirectionsController;

import java.util.ArrayList;

public class DirectionsAdapter extends BaseAdapter {

    private LayoutInflater      mInflater   = null;
    private Context             mContext    = null;
    /**
     * Held by reference, not copied; a null list makes the adapter report no rows.
     */
    private ArrayList<GoogleDirectionsController.GoogleStep> mSteps;

	//--------------------------------------------------
	public DirectionsAdapter(Activity activity, ArrayList<GoogleDirectionsController.GoogleStep> steps) {

		mContext    = activity.getBaseContext();
        mSteps      = steps;
        mInflater   = LayoutInflater.from(mContext);
	}
    //--------------------------------------------------
    static class ViewHolder {
        TextView        instructions;
        TextView        time;
        TextView        distance;
    }
    //--------------------------------------------------------------------------
    private ViewHolder initViewHolder(View view) {

        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder == null) {
            holder = new ViewHolder();

            holder.instructions = (TextView) view.findViewById(R.id.dirInstructions);
            holder.time         = (TextView) view.findViewById(R.id.dirTime);
            holder.distance     = (TextView) view.findViewById(R.id.dirDistance);

            view.setTag(holder);
        }
        return holder;
    }
    //--------------------------------------------------------------------------

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            // A recycled row is reused as it is; only a missing row is inflated, without a parent.
            view = mInflater.inflate(R.layout.adapter_direction, null);
        }

        ViewHolder holder = initViewHolder(view);

        // getItem returns null only when the step list is null, and the check leaves the row's
        // views unchanged in that case.
        GoogleDirectionsController.GoogleStep step = (GoogleDirectionsController.GoogleStep) getItem(i);

        if (step != null) {

            // Html.fromHtml turns the step's HTML markup into styled text that the TextView can
            // show.
            Spanned html = Html.fromHtml(step.htmlInstructions);

            holder.instructions.setText(html);
            holder.time.setText(step.durationText);
            holder.distance.setText(step.distanceText);
        }
        return view;
    }
    //--------------------------------------------------------------------------
    @Override
    public int getCount() {
        return (mSteps != null) ? mSteps.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return (mSteps != null) ? mSteps.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id, so ids change if the list order changes.
        return (mSteps != null) ? i : 0;
    }
    //--------------------------------------------------------------------------
}
