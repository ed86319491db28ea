/*
 * Models one nutrient as a name, label, quantity string and unit, and combines nutrient data:
 * mergeValues adds two values' quantities, and mergeLists merges two lists index by index through
 * it.
 */
package com.seltavik.cg.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A nutrient with its quantity and unit.
 *
 */
public class NutrientValue {
	private String name;
	private String label;
	private String quantity;
	private String unit;
	private int id;

	public NutrientValue() {
		//default constructor
	}

	/**
	 * Adds the quantities of two nutrient values; "-" marks an unknown quantity.
	 * @param v1
	 * @param v2
	 * @return the merged value
	 */
	public static NutrientValue mergeValues(NutrientValue v1, NutrientValue v2){
		NutrientValue result = new NutrientValue();

		// Quantities are parsed and summed only when both exist and neither is "-", so "2.5" and
		// "1.5" give "4.0"; a non-numeric quantity makes parseFloat throw.
		if(v1!=null && v2!=null && v1.getQuantity()!=null && v2.getQuantity()!=null && !v1.getQuantity().equalsIgnoreCase("-") && !v2.getQuantity().equalsIgnoreCase("-"))
		{
			if(v1.getQuantity()!=null && v2.getQuantity()!=null)
			{
				result.setQuantity(String.valueOf(Float.parseFloat(v1.getQuantity())+Float.parseFloat(v2.getQuantity())));
			}
			else if (v1.getQuantity()!=null)
			{
				result.setQuantity(v1.getQuantity());
			}
			else if (v2.getQuantity()!=null)
			{
				result.setQuantity(v2.getQuantity());
			}
		}
		else if(v1!=null && v1.getQuantity()!=null && !v1.getQuantity().equalsIgnoreCase("-"))
		{
			// When one side is missing or "-", the other side's known quantity is used, so v1 "3"
			// with v2 "-" gives "3".
			result.setQuantity(v1.getQuantity());
		}
		else if(v2!=null && v2.getQuantity()!=null && !v2.getQuantity().equalsIgnoreCase("-"))
		{
			result.setQuantity(v2.getQuantity());
		}
		else if(v1!=null && v1.getQuantity()!=null && v1.getQuantity().equalsIgnoreCase("-"))
		{
			// The result is "-" only when neither side has a known quantity; if both quantities
			// are null, it stays null.
			result.setQuantity("-");
		}
		else if(v2!=null && v2.getQuantity()!=null && v2.getQuantity().equalsIgnoreCase("-"))
		{
			result.setQuantity("-");
		}

		// Label, unit and name are copied only when v1 is non-null; each comes from v1 unless v1's
		// value is null, in which case v2's is used.
		if(v1!=null)
		{
			if(v1.getLabel()!=null)
			{
				result.setLabel(v1.getLabel());
			}
			else if(v2.getLabel()!=null)
			{
				result.setLabel(v2.getLabel());
			}

			if(v1.getUnit()!=null)
			{
				result.setUnit(v1.getUnit());
			}
			else if(v2.getUnit()!=null)
			{
				result.setUnit(v2.getUnit());
			}

			if(v1.getName()!=null)
			{
				result.setName(v1.getName());
			}
			else if(v2.getName()!=null)
			{
				result.setName(v2.getName());
			}
		}
		return result;
	}

	public static List<NutrientValue> mergeLists(List<NutrientValue> l1, List<NutrientValue> l2){
		List<NutrientValue> result = new ArrayList<NutrientValue>();
		// Lists of equal length are merged pairwise into a new list; otherwise the longer list
		// object itself is returned unmerged, so sizes 3 and 2 return l1.
		if(l1.size()==l2.size()){
			for(int i = 0; i < l1.size(); i++){
				result.add(mergeValues(l1.get(i),l2.get(i)));
			}
		} else if(l1.size()>l2.size()){ 
			result = l1;
		}
		else { 
			result = l2;
		}
		return result;
	}

	public NutrientValue(int id,String name, String quantity,String unit,String label){
		this.name = name;
		this.label = label;
		this.quantity = quantity;
		this.unit = unit;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
