/*
 * Builds the query URL with the typed text escaped and fetches it through ContentPacker.fetch.
 * Element 1 of the returned JSON array is read as the list of suggestion strings.
 */
package unnamed;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the suggestion service for what may follow the typed text (answer: ["text",["suggestion",...]]).
 * Blocking; an unreachable service gives an empty list.
 */
public class SuggestionParser {

    public static List<SuggestionItem> parse(String query) {
        List<SuggestionItem> items = new ArrayList<>();
        String answer = ContentPacker.fetch("https://suggestqueries.google.com/complete/search?client=firefox&ds=yt&q=" + Uri.encode(query));
        try {
            // A malformed answer is logged, and whatever items were read before the failure are
            // still returned.
            JSONArray suggestions = new JSONArray(answer).getJSONArray(1);
            for (int i = 0; i < suggestions.length(); i++) {
                items.add(new SuggestionItem(suggestions.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
