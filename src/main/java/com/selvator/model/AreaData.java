package com.selvator.model;

import android.content.res.Resources;

import com.selvator.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Provinces and their cities for the card's spinners, read once from res/raw/area_data.txt
 * (one "province:city,city,..." a line). Every list starts with "请选择", and the province
 * "请选择" has only that entry.
 */
public class AreaData {

	private static final String SELECT = "请选择";
	private static AreaData instance;

	private LinkedHashMap<String, Province> provinces = new LinkedHashMap<String, Province>();

	public static synchronized AreaData getInstance(Resources res) {
		if (instance == null) {
			instance = new AreaData(res);
		}
		return instance;
	}

	private AreaData(Resources res) {
		provinces.put(SELECT, new Province(new String[] { SELECT }));
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					res.openRawResource(R.raw.area_data), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				int colon = line.indexOf(':');
				List<String> cities = new ArrayList<String>();
				cities.add(SELECT);
				for (String city : line.substring(colon + 1).split(",")) {
					cities.add(city);
				}
				provinces.put(line.substring(0, colon), new Province(cities.toArray(new String[0])));
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The province names, "请选择" first. */
	public String[] getData() {
		return provinces.keySet().toArray(new String[0]);
	}

	/** The province of that name, or null. */
	public Province getProvince(String name) {
		return provinces.get(name);
	}

	public static class Province {
		private String[] cityList;

		Province(String[] cityList) {
			this.cityList = cityList;
		}

		public String[] getCityList() {
			return cityList;
		}
	}
}
