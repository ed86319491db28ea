/*
 * Robolectric tests of two model classes: a news citation with a blank summary and a
 * weekday-prefixed date, and a recipe item with one ingredient copied through an Android Parcel.
 */
package com.seltavik.cg.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void aNewsItemWithoutSummaryIsKept() {
        Citation item = new Citation("Storm warning", "https://news.example/1", "  ", "Sun, 13 Dec 2026 08:00:00 GMT");
        // A whitespace-only summary is expected back with a full stop appended.
        assertEquals("  .", item.getSummary());
        // The weekday and comma are expected to be dropped.
        assertEquals("13 Dec 2026 08:00:00 GMT", item.getDate());
    }

    @Test
    public void aRecipeItemWithoutIdentifierKeepsItsIngredientsThroughAParcel() {
        RecipeItem item = new RecipeItem("7", "video", 2, "https://video.example/7", "Dessert", "malva.png", "Malva", "english");
        ArrayList<Ingredient> ingredients = new ArrayList<>();
        ingredients.add(new Ingredient(1, "Flour", null, "2", "cups", null, 250, 0));
        item.setItems(ingredients);

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinds before reading; otherwise the constructor would read past the written data.
        parcel.setDataPosition(0);
        RecipeItem copy = new RecipeItem(parcel);
        parcel.recycle();

        assertEquals("video", copy.getType());
        assertEquals(1, copy.getItems().size());
        assertEquals("Flour", copy.getItems().get(0).getName());
    }
}
