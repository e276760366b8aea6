package com.selbero.azimov.contracts;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.selbero.azimov.model.Meeting;

public interface ResultParser {
    /**
     * Parse a JSON array.
     *
     * @param array the JSON array to parse.
     *
     * @return The list of parsed objects.
     */
    List<Meeting> parseArray(final JSONArray array);

    /**
     * Parse a JSON object.
     *
     * @param object the JSON object to parse.
     *
     * @return The list of parsed objects.
     */
    List<Meeting> parseObject(final JSONObject object);
}
