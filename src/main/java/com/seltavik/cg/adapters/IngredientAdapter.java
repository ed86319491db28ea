/*
 * Shows a caller-owned ingredient list as rows. Each row's delete button calls back into the
 * hosting ContributionActivity, which removes the ingredient by index. The context passed in must
 * therefore be that activity, or a click throws ClassCastException.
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
import com.seltavik.cg.model.Ingredient;

import java.util.List;

/**
 * The ingredients of a recipe being contributed, each with its quantity, unit and a delete button.
 */
public class IngredientAdapter extends BaseAdapter {

	private final Context context;
	private final List<Ingredient> ingredients;

	public IngredientAdapter(Context context, List<Ingredient> ingredients) {
		this.context = context;
		this.ingredients = ingredients;
	}

	@Override
	public int getCount() {
		return ingredients.size();
	}

	@Override
	public Object getItem(int i) {
		return ingredients.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position is the id, so ids shift when an earlier ingredient is removed.
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup parent) {
		// A recycled row keeps its old texts until the three setText calls below replace them.
		if (view == null)
			view = LayoutInflater.from(context).inflate(R.layout.one_item_ingredient_add, parent, false);
		((TextView) view.findViewById(R.id.ingredient_name)).setText(ingredients.get(i).getName());
		((TextView) view.findViewById(R.id.ingredient_quantity)).setText(ingredients.get(i).getQuantity());
		((TextView) view.findViewById(R.id.ingredient_unit)).setText(ingredients.get(i).getUnit());
		((Button) view.findViewById(R.id.delete)).setOnClickListener(v -> ((ContributionActivity) context).removeIngredient(i));
		return view;
	}
}
