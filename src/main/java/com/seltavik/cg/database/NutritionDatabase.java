/*
 * Runs read-only queries over the recipe tables of country_guide.db under AppState.dataPath. One
 * shared instance is used, and getInstance reopens it when the database was closed or the data
 * path changed. Each method runs one parameterized SQL query, copies the cursor rows into model
 * objects and closes the cursor through try-with-resources. getNutrients scales each per-100 g
 * value to a gram amount and rounds it to two decimals.
 */
package com.seltavik.cg.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seltavik.cg.model.Ingredient;
import com.seltavik.cg.model.NutrientValue;
import com.seltavik.cg.model.RecipeItem;
import com.seltavik.cg.model.UnitConversion;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipes, their ingredients and the ingredients' nutrients, from the recipe tables of the content database.
 */
public class NutritionDatabase {

	private static NutritionDatabase instance;

	private SQLiteDatabase database;

	public static synchronized NutritionDatabase getInstance(Context context) {
		String path = AppState.dataPath + "country_guide/country_guide.db";
		// A new instance is made when none exists yet, when the database was closed, or when
		// dataPath now points to a different file.
		if (instance == null || !instance.database.isOpen() || !instance.database.getPath().equals(path)) {
			instance = new NutritionDatabase();
			// openDatabase throws if the file cannot be opened, and the new instance then keeps no
			// open database.
			instance.database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		}
		return instance;
	}

	private Cursor query(String sql, Object... args) {
		// rawQuery binds only strings, so each argument becomes its String.valueOf text. For
		// example, recipe id 12 binds as "12".
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++)
			values[i] = String.valueOf(args[i]);
		return database.rawQuery(sql, values);
	}

	public ArrayList<RecipeItem> getRecipeDetails(int recipeId) {
		ArrayList<RecipeItem> recipes = new ArrayList<RecipeItem>();
		try (Cursor c = query("select r.id, f.name, f.image, r.servings, r.taste, r.cooking_type, r.cooking_time, r.method"
				+ " from recipe r join food f on f.id = r.id where r.id = ?", recipeId)) {
			// The list is empty when no recipe row has this id.
			while (c.moveToNext())
				recipes.add(new RecipeItem(c.getString(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4),
						c.getString(5), c.getString(6), c.getString(7)));
		}
		return recipes;
	}

	public List<Ingredient> getIngredientsForRecipe(int recipeId) {
		List<Ingredient> ingredients = new ArrayList<Ingredient>();
		try (Cursor c = query("select i.id, i.name, ri.description, ri.quantity, ri.unit, i.image, ri.grams, ri.position"
				+ " from recipe_ingredient ri join ingredient i on i.id = ri.ingredient_id where ri.recipe_id = ?"
				+ " order by ri.position", recipeId)) {
			while (c.moveToNext())
				ingredients.add(new Ingredient(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
						c.getString(5), c.getInt(6), c.getInt(7)));
		}
		return ingredients;
	}

	/** The ingredient's tips, "~~" between two of them. */
	public String getNutritionTips(int ingredientId) {
		try (Cursor c = query("select tips from ingredient where id = ?", ingredientId)) {
			// Returns null when no ingredient row has this id.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** The nutrients in grams of the ingredient; perHundredGrams gives them per 100 g instead. */
	public List<NutrientValue> getNutrients(int ingredientId, int grams, boolean perHundredGrams) {
		List<NutrientValue> values = new ArrayList<NutrientValue>();
		// Example: grams 150 gives a factor of 1.5. With perHundredGrams the factor is 1 and grams
		// is ignored.
		double factor = perHundredGrams ? 1 : grams / 100.0;
		try (Cursor c = query("select id, name, per_100g, unit, dri from nutrient where ingredient_id = ? order by id",
				ingredientId)) {
			while (c.moveToNext())
				values.add(new NutrientValue(c.getInt(0), c.getString(1),
						String.valueOf(Math.round(c.getDouble(2) * factor * 100) / 100.0), c.getString(3), c.getString(4)));
		}
		return values;
	}

	public List<String> getNutritionNames() {
		List<String> names = new ArrayList<String>();
		try (Cursor c = query("select name from ingredient order by name")) {
			while (c.moveToNext())
				names.add(c.getString(0));
		}
		return names;
	}

	public List<UnitConversion> getUnits() {
		List<UnitConversion> units = new ArrayList<UnitConversion>();
		try (Cursor c = query("select name, grams from unit_conversion order by name")) {
			while (c.moveToNext())
				units.add(new UnitConversion(c.getString(0), c.getDouble(1)));
		}
		return units;
	}
}
