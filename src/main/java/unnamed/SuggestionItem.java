/*
 * Holds one suggestion text, fixed at construction and read by getQuery.
 */
package unnamed;

/** One search suggestion. */
public class SuggestionItem {
    private final String query;

    public SuggestionItem(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
