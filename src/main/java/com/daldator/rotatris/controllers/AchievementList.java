/*
 * Holds one Achievement per ID, built once from the bundled achievements.json and shared through a
 * lazily created static instance. Progress is stored as a JSON array of id and count pairs under a
 * single Preferences key: save writes every entry and flushes, and load copies counts back onto
 * the entries already built. dispose drops the instance, so the next getInstance rebuilds it from
 * the resource file with fresh counts.
 */
package com.daldator.rotatris.controllers;

import com.badlogic.gdx.Preferences;
import com.daldator.rotatris.models.game.Achievement;
import com.daldator.rotatris.models.game.Achievement.ID;
import com.daldator.rotatris.models.globals.Globals;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Logic for managing and storing all of the achievements for the game */
public final class AchievementList {
	private static final String saveName = "achievement_list";
	
	private static AchievementList instance = null;
	
	public Map<Achievement.ID, Achievement> achievementList;
	
	@SneakyThrows
	private AchievementList() {
		achievementList = new HashMap<Achievement.ID, Achievement>();
		final JSONArray jsonContent;
		try {
			final String achievementsFile = Globals.loadResourceToString("achievements.json");
			jsonContent = new JSONArray(achievementsFile);	
		} catch(Exception e) {
			// Any failure reading or parsing the resource becomes a single RuntimeException, so
			// construction fails instead of leaving an empty list.
			throw new RuntimeException("could not load achievements");
		}
		
		for (int i = 0, length = jsonContent.length(); i < length; ++i) {
			final JSONObject object = jsonContent.getJSONObject(i);
			if (object.getString("id") != null) {
				// valueOf throws for a name that matches no ID constant, which aborts
				// construction; a repeated id replaces the earlier entry.
				final ID id = ID.valueOf(object.getString("id"));	
				achievementList.put(id, new Achievement(id, object));
			} else {
				throw new RuntimeException("achievement does not exist");
			}
		}
	}

	public final static void dispose() {
		instance.achievementList.clear();
		instance = null;
	}
	
	private Achievement getByPlayId(final String id) {
		if (id != null) {
			// Linear scan over all entries that returns the first one with a matching playGamesID,
			// or null for a null id or when nothing matches.
			for (final Entry<ID, Achievement> entry : entrySet()) {
				if (entry.getValue().playGamesID.equals(id)) {
					return entry.getValue();
				}
			}
		}
		return null;
	}
	
	public final static AchievementList getInstance() {
		if (instance == null) {
			instance = new AchievementList();
		}				
		return instance;
	}
	
	private void load(final Preferences prefs) throws JSONException {
		final String jsonFile = prefs.getString(saveName, null);
		
		// With nothing saved under the key, the counts from the resource file stay as they are.
		if (jsonFile != null) {
			final JSONArray array = new JSONArray(jsonFile);
			
			for (int i = 0; i < array.length(); ++i) {
				// Each saved object is handled on its own: a malformed object, an unknown id name,
				// or an id with no built entry is skipped while the rest still load.
				try {
					JSONObject object = array.getJSONObject(i);
					ID id = ID.valueOf(object.getString("id"));
					int count = object.getInt("count");
					achievementList.get(id).count = count;
				} catch (Exception e) {
					continue;
				}		
			}	
		}
	}
	
	private void save(final Preferences pref) throws JSONException {
		JSONArray array = new JSONArray();
		for (final Entry<ID, Achievement> entry : entrySet()) {
			JSONObject object = new JSONObject();
			object.put("id", entry.getKey().name());
			object.put("count", entry.getValue().count);
			array.put(object);
		}
		
		// The whole list is written as one string under one key, replacing any earlier save.
		pref.putString(saveName, array.toString());
		pref.flush();
	}
	
	public final Set<Entry<Achievement.ID, Achievement>> entrySet() {
		return achievementList.entrySet();
	}
	
	public final Achievement get(final Achievement.ID id) {
		return achievementList.get(id);
	}
}
