/*
 * Shows the steps of a contribution in a ListView, numbering them from 1 and giving each one a
 * delete button. Rows are recycled through convertView, with a StepViewHolder stored in the view's
 * tag. Deletion is handed back to the hosting ContributionActivity by index.
 */
package com.seltavik.cg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.model.EntityItem;

import java.util.List;

/**
 * Adapter class for displaying list of preparation steps in a contribution
 */
public class StepListAdapter extends BaseAdapter {

    private Context context;
    private List<EntityItem> steps;
	private StepViewHolder holder;

    public StepListAdapter(Context context, List<EntityItem> steps) {

        this.context = context;
        this.steps = steps;

    }

    @Override
    public int getCount() {

        return steps.size();
    }

    public EntityItem getStep(int i) {

        return steps.get(i);
    }

    @Override
    public Object getItem(int i) {

        return getStep(i);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

	    holder = new StepViewHolder();

        // A new row stores its holder as the tag and a recycled row takes it back from the tag, so
        // the views are looked up only once per row.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.one_item_preparation_step_contribute, null);
            holder.descriptionView = view.findViewById(R.id.description);
            holder.deleteButton = view.findViewById(R.id.delete);
	        holder.stepView = view.findViewById(R.id.step);
	        view.setTag(holder);
        } else {
	        holder = (StepViewHolder) view.getTag();
        }
	    holder.descriptionView.setText(steps.get(i).getDescription());
	    // This is evaluated left to right, so for i = 2 it becomes 3 + "" and shows "3".
	    holder.stepView.setText(i+1+"");
        // The listener is replaced on every bind, so a recycled row deletes the step at its
        // current index. The context must be a ContributionActivity for the cast.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                ((ContributionActivity) context).removeMethodStep(i);

            }
        });
        return view;
    }

    class StepViewHolder {

	    TextView stepView;
	    TextView descriptionView;
	    Button deleteButton;
    }
}
