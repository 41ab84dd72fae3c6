/*
 * Supplies place suggestions to an AutoCompleteTextView. Its filter sends the typed text to a
 * place-autocomplete endpoint and reads the description of each prediction in the JSON reply. The
 * results replace resultList, which getCount and getItem read in place of ArrayAdapter's own
 * storage.
 */
package com.telridex.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
	/**
	 * Kept apart from ArrayAdapter's internal list, which is why getCount and getItem are
	 * overridden to read this one.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();

	public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public String getItem(int index) {
		return resultList.get(index);
	}

	@Override
	public Filter getFilter() {
		// A new Filter per call; results are shared only through resultList.
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// A null constraint leaves count at zero, which publishResults treats as no
				// results.
				if (constraint != null) {
					ArrayList<String> places = autocomplete(constraint.toString());
					filterResults.values = places;
					filterResults.count = places.size();
				}
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// An empty result invalidates the view but keeps the previous resultList, so
				// getCount still returns the old size.
				if (results != null && results.count > 0) {
					resultList = (ArrayList<String>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}

	/**
	 * Any exception stops the loop and returns what was collected so far, possibly an empty list,
	 * and never null.
	 */
	private ArrayList<String> autocomplete(String input) {
		ArrayList<String> places = new ArrayList<String>();
		try {
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(new HttpGet("http://events-backend.example/place_autocomplete?input=" + URLEncoder.encode(input, "UTF-8")));
			// Expects an object with a "predictions" array whose entries each have a "description"
			// string; a missing key throws and ends the parse.
			JSONArray predictions = new JSONObject(EntityUtils.toString(response.getEntity())).getJSONArray("predictions");
			for (int i = 0; i < predictions.length(); i++)
				places.add(predictions.getJSONObject(i).getString("description"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return places;
	}
}
