package com.seltavik.cg.model;

import android.content.Context;

import com.seltavik.cg.database.NutritionDatabase;

import java.util.List;

/**
 * A unit that a recipe's ingredients are measured in, and its weight in grams.
 */
public class UnitConversion {

	private final String name;
	private final double grams;

	public UnitConversion(String name, double grams) {
		this.name = name;
		this.grams = grams;
	}

	/**
	 * Returns NutritionDatabase.getInstance for the given context; the result does not depend on
	 * any unit.
	 */
	public static NutritionDatabase getInstance(Context context) {
		return NutritionDatabase.getInstance(context);
	}

	public String getName() {
		return name;
	}

	public double getGrams() {
		return grams;
	}
}
