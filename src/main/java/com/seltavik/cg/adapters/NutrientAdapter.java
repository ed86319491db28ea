/*
 * Fills a ListView with nutrient rows, one NutrientValue per row, showing a name, a quantity with
 * its unit, and a label. getView reuses rows when they are offered, title-cases the name through
 * AppHelper, and brings numeric quantities to two decimal places before adding the unit in
 * brackets.
 */
package com.seltavik.cg.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltavik.cg.activity.NutrientValues;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.model.NutrientValue;

import java.util.List;
import java.util.Locale;

public class NutrientAdapter extends BaseAdapter {

    private NutrientValues activity;
    List<NutrientValue> items;

    public NutrientAdapter(NutrientValues nutrientValues, List<NutrientValue> list) {
        activity = nutrientValues;
        items = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated from the application context with no parent when no recycled row is given.
            convertView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.one_nutrient_layout, null);
        }

        TextView nutritionNameText = convertView.findViewById(R.id.nutrition_name);
        TextView nutritionOnetenthText = convertView.findViewById(R.id.nutrition_value);
        TextView nutritionDriText = convertView.findViewById(R.id.nutrition_dri);

        nutritionNameText.setText(AppHelper.toTitleCaseLower(items.get(position).getName()));
        System.out.println("Nutrient Name : " + items.get(position).getName());
        // A missing quantity or a dash is shown as it is, with no unit added.
        if (items.get(position).getQuantity() == null || items.get(position).getQuantity().equalsIgnoreCase("-")) {
            nutritionOnetenthText.setText(items.get(position).getQuantity());
        } else {
            String quantity = items.get(position).getQuantity();
            if (quantity != null) {
                // Cut to two decimals, or pad a single decimal to two
                int index = quantity.indexOf(".");
                // A quantity without a dot, such as 12, passes through unchanged.
                if (index != -1) {
                    String str = quantity.substring(index + 1);
                    if (str.length() > 2) {
                        // Truncates rather than rounds: 12.3456 has the dot at index 2 and the
                        // fraction 3456, so substring(0, 5) gives 12.34.
                        quantity = quantity.substring(0, index + 3);
                    } else if (str.length() == 1) {
                        // 12.5 has a one-digit fraction and becomes 12.50; Locale.ENGLISH keeps
                        // the dot as the decimal separator. A two-digit fraction such as 12.34
                        // matches neither branch and is left alone.
                        quantity = String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(quantity));
                    }
                }
            }

            // With unit u the row reads 12.34 (u).
            nutritionOnetenthText.setText(quantity + " (" + items.get(position).getUnit()
                    + ")");
        }

        // A null, empty or whitespace-only label is shown as a dash, so this column is never left
        // blank.
        if (items.get(position).getLabel() == null ||
                items.get(position).getLabel().trim().equalsIgnoreCase("")) {
            nutritionDriText.setText("-");
        } else {
            nutritionDriText.setText(items.get(position).getLabel());
        }

        return convertView;
    }
}
