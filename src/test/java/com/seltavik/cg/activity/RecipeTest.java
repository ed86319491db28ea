/*
 * Checks the recipe screens built from the food table. This covers the FoodDetailViewActivity
 * header and its two tabs of ingredients and method, a dessert opened from the grid, and nutrient
 * lists for a whole recipe and for one ingredient. It also covers an ingredient's tips,
 * favouriting and sharing a screenshot. Most tests open recipe 201 directly by intent and idle the
 * main looper so the tab fragments attach. They read views through the text helper. Follow-on
 * screens are tested by popping the started intent and building that activity from it.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.AppRunner;
import com.seltavik.cg.TestData;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.GuideDataProvider;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A recipe's detail with its ingredients and method, its favourite and shared screenshot, an ingredient's tips, and the nutrition of the recipe and of an ingredient. */
@RunWith(RobolectricTestRunner.class)
public class RecipeTest {

    @Before
    public void data() throws Exception {
        // Installs the food rows every test reads; the returned context is not needed in this
        // class.
        TestData.install();
    }

    /**
     * Returns the text of the TextView with this id under root; a wrong id fails with a cast or
     * null error.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aRecipeShowsItsDetailIngredientsAndMethod() {
        FoodDetailViewActivity recipe = Robolectric.buildActivity(FoodDetailViewActivity.class, new Intent()
                .putExtra("table_name", "food").putExtra("term_id", 201).putExtra("detail_view_type", "food_view")).setup().get();
        // Header values of recipe 201: 4 servings and a cooking time of 1 hour. The taste is
        // checked with endsWith, which allows other text before it.
        assertEquals("4", text(recipe.getWindow().getDecorView(), R.id.tv_serving));
        assertTrue(text(recipe.getWindow().getDecorView(), R.id.tv_taste).endsWith("Sweet and spicy"));
        assertEquals("1 hour", text(recipe.getWindow().getDecorView(), R.id.tv_cookinTime));

        ViewPager tabs = recipe.findViewById(R.id.viewPager);
        assertEquals(2, tabs.getAdapter().getCount());
        // The ingredients list lives in a tab fragment, so the looper is idled before the list is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView ingredients = recipe.findViewById(R.id.list_ingredients);
        assertEquals(3, ingredients.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row for position 0. The name is trimmed
        // because the row text may carry padding spaces.
        View beef = ingredients.getAdapter().getView(0, null, ingredients);
        assertEquals("Minced Beef", text(beef, R.id.tv_ingredient_name).trim());

        // Switching to tab 1 shows the method: its three steps are joined with newlines into one
        // text.
        tabs.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fry the onion.\nAdd the mince and curry powder.\nPour the beaten eggs over and bake.",
                text(recipe.getWindow().getDecorView(), R.id.tv_method));
    }

    @Test
    public void aFreeDessertOfTheGridOpensWithItsIngredients() {
        EntityGridViewActivity grid = Robolectric.buildActivity(EntityGridViewActivity.class, new Intent()
                .putExtra("table_name", "food").putExtra("catName", "Cuisine").putExtra("detail_view_type", "food_view")
                .putExtra("selected_subcat", "Dessert")).setup().get();
        RecyclerView dishes = grid.findViewById(R.id.my_recycler_view);
        // Scans grid rows until the name is Koeksister; the index has no upper bound, so that
        // dessert must be among the Dessert rows.
        int koeksister = 0;
        while (!"Koeksister".equals(text(AppRunner.bind(dishes, koeksister).itemView, R.id.entity_name)))
            koeksister++;
        AppRunner.bind(dishes, koeksister).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toRecipe = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Builds the recipe from the grid's own intent, which proves the extras it passes are
        // enough to load the dessert's two ingredients.
        FoodDetailViewActivity recipe = Robolectric.buildActivity(FoodDetailViewActivity.class, toRecipe).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView ingredients = recipe.findViewById(R.id.list_ingredients);
        assertEquals(2, ingredients.getAdapter().getCount());
    }

    @Test
    public void theNutritionOfARecipeSumsItsIngredients() {
        FoodDetailViewActivity recipe = Robolectric.buildActivity(FoodDetailViewActivity.class, new Intent()
                .putExtra("table_name", "food").putExtra("term_id", 201).putExtra("detail_view_type", "food_view")).setup().get();
        // The nutrition icon starts NutrientValues; the test then builds it from that same intent.
        recipe.findViewById(R.id.iv_nutritions).performClick();
        Intent nutrition = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NutrientValues.class.getName(), nutrition.getComponent().getClassName());

        NutrientValues values = Robolectric.buildActivity(NutrientValues.class, nutrition).setup().get();
        ListView list = values.findViewById(R.id.nutrition_list);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row is joined as name plus value; the rows list is also the assertion message,
            // so a failure prints them all. startsWith allows a unit after the number.
            rows.add(text(row, R.id.nutrition_name) + " " + text(row, R.id.nutrition_value));
        }
        assertTrue(rows.toString(), rows.get(0).startsWith("Energy 1393"));
        assertTrue(rows.toString(), rows.get(1).startsWith("Protein 142.6"));
    }
    @Test
    public void anIngredientShowsItsTipsAndItsOwnNutrients() {
        FoodDetailViewActivity recipe = Robolectric.buildActivity(FoodDetailViewActivity.class, new Intent()
                .putExtra("table_name", "food").putExtra("term_id", 201).putExtra("detail_view_type", "food_view")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView ingredients = recipe.findViewById(R.id.list_ingredients);
        View beef = ingredients.getAdapter().getView(0, null, ingredients);
        // The tips dialog joins the ingredient's two tips with a blank line, and the second starts
        // with an asterisk.
        beef.findViewById(R.id.tips_image).performClick();
        assertEquals("Choose lean mince.\n\n*Brown it well for flavour.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The nutrient icon of the beef row passes baseingredientid 1. The list then holds just
        // two rows, and energy starts with 1250, less than the recipe's 1393.
        beef.findViewById(R.id.nutri_image).performClick();
        Intent nutrition = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, nutrition.getIntExtra("baseingredientid", 0));
        NutrientValues values = Robolectric.buildActivity(NutrientValues.class, nutrition).setup().get();
        ListView list = values.findViewById(R.id.nutrition_list);
        View energy = list.getAdapter().getView(0, null, list);
        assertEquals(2, list.getAdapter().getCount()); // energy and protein of the beef alone
        assertTrue(text(energy, R.id.nutrition_value), text(energy, R.id.nutrition_value).startsWith("1250"));
    }
    @Test
    public void aRecipeIsKeptAsFavouriteAndSharedAsAScreenshot() {
        AppRunner.online();
        // Grants both storage permissions up front so the share click does not stop at a runtime
        // permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FoodDetailViewActivity recipe = Robolectric.buildActivity(FoodDetailViewActivity.class, new Intent()
                .putExtra("table_name", "food").putExtra("term_id", 201).putExtra("detail_view_type", "food_view")).setup().get();
        // Favouriting is checked in the local database under row 201 of table food, after idling
        // runs the posted work.
        recipe.findViewById(R.id.iv_fav_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new GuideDataProvider(true).isFavorite(201, "food"));

        AppRunner.freshFileProvider();
        recipe.findViewById(R.id.iv_share).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT. Its EXTRA_STREAM is the
        // screenshot Uri, and its authority must be the app's provider.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri screenshot = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.seltavik.cg.capetown.provider", screenshot.getAuthority());
    }
}
