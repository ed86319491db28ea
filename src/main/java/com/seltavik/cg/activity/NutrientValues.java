package com.seltavik.cg.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.adapters.NutrientAdapter;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.NutritionDatabase;
import com.seltavik.cg.model.Ingredient;
import com.seltavik.cg.model.NutrientValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The nutrition of a recipe (the sum over its ingredients), or of one of its ingredients (baseingredientid).
 */
public class NutrientValues extends NavigationDrawerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nutrient_values);
		setupToolbar(true, (Toolbar) findViewById(R.id.custom_toolbar));
		Bundle extras = getIntent().getExtras();
		setToolbarTitle(extras.getString("recipeName"));
		((TextView) findViewById(R.id.nutrition_title)).setText(extras.getString("recipeName"));
		String image = extras.getString("recipeImage");
		loadImage(this, (ImageView) findViewById(R.id.nutrition_image), image,
				AppState.cachePath + getString(R.string.imageSaveLocationPart) + image, false);

		NutritionDatabase database = NutritionDatabase.getInstance(this);
		List<NutrientValue> values = new ArrayList<NutrientValue>();
		int ingredientId = extras.getInt("baseingredientid", 0);
		for (Ingredient ingredient : database.getIngredientsForRecipe(extras.getInt("recipeId"))) {
			if (extras.getBoolean("isRecipeImageClick", false) || ingredient.getId() == ingredientId)
				values = NutrientValue.mergeLists(values, database.getNutrients(ingredient.getId(), ingredient.getQuantityValue(), false));
		}
		((ListView) findViewById(R.id.nutrition_list)).setAdapter(new NutrientAdapter(this, values));
	}
}
