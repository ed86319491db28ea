/*
 * Lists a recipe's ingredients, loaded from NutritionDatabase for the "recipeId" argument, and
 * shows an empty-result message when there are none. Each row shows the capitalised name, quantity
 * and unit, plus two icons: one opens the ingredient's tips in an alert, the other opens
 * NutrientValues when nutrient data exists. Row images are loaded through the host
 * NavigationDrawerActivity, so the fragment must live in that activity. Every time the fragment
 * resumes, the list scrolls back to the top.
 */
package com.seltavik.cg.contribute;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.activity.NutrientValues;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.NutritionDatabase;
import com.seltavik.cg.model.Ingredient;
import com.seltavik.cg.model.NutrientValue;

import java.util.List;

public class IngredientFragment extends androidx.fragment.app.Fragment {


	private int recipeId;
	private List<Ingredient> ingredients;
	private IngredientAdapter adapter;
	private ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.recipe_ingredient_fragment, container, false);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		// A missing recipeId reads as 0 and is still passed to the database query.
		recipeId = bundle.getInt("recipeId", 0);

		NutritionDatabase database = NutritionDatabase.getInstance(getActivity());
		ingredients = database.getIngredientsForRecipe(recipeId);

		adapter = new IngredientAdapter(ingredients);

		listView = (ListView)getView().findViewById(R.id.list_ingredients);
		listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		listView.setAdapter(adapter);

		TextView message = (TextView) getView().findViewById(R.id.tv_no_result_found);

		if(ingredients.size() == 0) {
			message.setVisibility(View.VISIBLE);
		} else {
			message.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// Each resume scrolls the list back to its first row.
		getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run() {
				listView.smoothScrollToPosition(0);
			}
		});
	}

	/**
	 * Adapts the ingredient list by index, using the position as the item id and a ViewHolder
	 * stored in the tag to reuse row views.
	 */
	private class IngredientAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Ingredient> ingredients;

		@Override
		public Object getItem(int position)
		{
			return getIngredient(position);
		}

		public IngredientAdapter(List<Ingredient> ingredients) {
			this.ingredients = ingredients;
			inflater = getActivity().getLayoutInflater();
		}

		@Override
		public int getCount() {
			return ingredients.size();
		}
		public Ingredient getIngredient(int position) {
			return ingredients.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}    

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Row views are inflated and their children looked up only once; a recycled row gets
			// its existing holder back from the tag.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.one_item_ingredient_recipe_detail,parent,false);
				holder.nameView = (TextView)convertView.findViewById(R.id.tv_ingredient_name);
				holder.quantityView = (TextView)convertView.findViewById(R.id.tv_ingredient_quant);
				holder.unitView = (TextView)convertView.findViewById(R.id.tv_ingredient_unit);
				holder.ingredientImage = (ImageView)convertView.findViewById(R.id.ingredient_image);

				holder.nutriImage = (ImageView)convertView.findViewById(R.id.nutri_image);
				holder.tipsImage = (ImageView)convertView.findViewById(R.id.tips_image);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}


			holder.nameView.setText(AppHelper.capitalizeWords(ingredients.get(position).getName()," "));
			// A unit of "as required", in any letter case, replaces the quantity: that text goes
			// on the quantity line, and the unit view is hidden but keeps its space.
			if(ingredients.get(position).getUnit().equalsIgnoreCase("as required")){
				holder.quantityView.setText("Qty:  "+ingredients.get(position).getUnit());
				holder.unitView.setVisibility(View.INVISIBLE);
			} else{
				// Otherwise all whitespace is removed from the quantity, so " 200 " shows as "Qty:
				// 200". The unit view is made visible again because the row may have been recycled
				// from an "as required" row.
				holder.quantityView.setText("Qty:  "+ingredients.get(position).getQuantity().replaceAll("\\s", ""));
				holder.unitView.setText("Unit:  "+ingredients.get(position).getUnit());
				holder.unitView.setVisibility(View.VISIBLE);
			}
			// Listeners are set again on every bind so that they capture this row's position, not
			// the position the recycled view was first built for.
			holder.tipsImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NutritionDatabase database = NutritionDatabase.getInstance(getActivity());
					String dataTip = database.getNutritionTips(ingredients.get(position).getId());
					// A null or empty tip gives a short toast instead of a dialog.
					if(dataTip == null || dataTip.equalsIgnoreCase("")){
						AppHelper.showToastIfNotEmpty(getActivity().getApplicationContext(), "No Tips Found", Toast.LENGTH_SHORT);
					}else {
						// Each "~~" in the tip becomes a blank line followed by an asterisk, so
						// "Rich in iron~~Cook lightly" shows as two separate points.
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setCancelable(true);
						//regex for aligning the points in tips.
						builder.setMessage(dataTip.replaceAll("~~","\n\n*"));
						AlertDialog alert = builder.show();

						// The message TextView exists only after the dialog is shown, so left
						// alignment is applied after show().
						TextView messageText = (TextView)alert.findViewById(android.R.id.message);
						messageText.setGravity(Gravity.LEFT);
						alert.show();
					}

				}
			});

			holder.nutriImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NutritionDatabase database = NutritionDatabase.getInstance(getActivity());
					// Nutrients are fetched for this ingredient's id and numeric quantity; a null
					// or empty result shows a toast instead of opening the nutrient screen.
					List<NutrientValue> values = database.getNutrients(ingredients.get(position).getId(),ingredients.get(position).getQuantityValue(),false);
					if(values == null || values.size() == 0){
						AppHelper.showToastIfNotEmpty(getActivity().getApplicationContext(),getActivity().getString(R.string.no_nutrition_information_available_for_ingredient_msg), Toast.LENGTH_SHORT);
					} else {
						Intent intent = new Intent(getActivity(),NutrientValues.class);
						Bundle extras = new Bundle();
						// The extras carry the fragment's recipeId, but the ingredient's own name
						// and image under the recipe keys, with isRecipeImageClick false and the
						// ingredient id as baseingredientid.
						extras.putInt("recipeId", recipeId);
						extras.putString("recipeName", ingredients.get(position).getName());
						extras.putString("recipeImage", ingredients.get(position).getImageUrl());
						extras.putBoolean("isRecipeImageClick", false);
						extras.putInt("baseingredientid", ingredients.get(position).getId());
						intent.putExtras(extras);
						startActivity(intent);
					}
				}
			});

			// The image name is lower-cased and appended to the cache path and a path segment from
			// string resources; this local file location is passed to loadCircleImage along with
			// the name.
			String imageName = ingredients.get(position).getImageUrl().toLowerCase();
			String imageLocationPartialPath = AppState.cachePath + getString(R.string.imageSaveLocationPart) + imageName;

			((NavigationDrawerActivity)getActivity()).loadCircleImage(getActivity(), holder.ingredientImage,
					imageName, imageLocationPartialPath,true);
			return convertView;
		}

		private class ViewHolder {
			TextView nameView;
			TextView quantityView;
			TextView unitView;
			ImageView ingredientImage;
			ImageView nutriImage,tipsImage;
		}
	}	
}
