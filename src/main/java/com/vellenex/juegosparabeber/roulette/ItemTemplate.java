package com.vellenex.juegosparabeber.roulette;

import android.content.Context;

import com.vellenex.juegosparabeber.R;

import java.util.ArrayList;

/**
 * A roulette test template. The lists are read from one string array per test type, in the order
 * of roulette_spinner_testtypes; each entry is "title|description".
 */
public class ItemTemplate {

	private static final int[] TEMPLATE_ARRAYS = {R.array.roulette_templates_0,
			R.array.roulette_templates_1, R.array.roulette_templates_2};

	public String title;
	public String description;

	public static ArrayList<ArrayList<ItemTemplate>> loadAll(Context context) {
		ArrayList<ArrayList<ItemTemplate>> lists = new ArrayList<ArrayList<ItemTemplate>>();
		for (int arrayId : TEMPLATE_ARRAYS) {
			ArrayList<ItemTemplate> list = new ArrayList<ItemTemplate>();
			for (String entry : context.getResources().getStringArray(arrayId)) {
				String[] parts = entry.split("\\|", 2);
				ItemTemplate template = new ItemTemplate();
				template.title = parts[0];
				template.description = parts[1];
				list.add(template);
			}
			lists.add(list);
		}
		return lists;
	}
}
