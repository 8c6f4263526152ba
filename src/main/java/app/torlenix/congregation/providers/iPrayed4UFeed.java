package app.torlenix.congregation.providers;

import app.torlenix.netlib.models.Feed;

import java.util.HashMap;

/**
 * Feed whose items are unique by date.
 */
public class iPrayed4UFeed extends Feed {

    @Override
    public String uniqueField() {
        // Entries are keyed by date, so two entries with one date count as one item.
        return "date";
    }

    /**
     * Put special mapping needed for iPrayed4UUsers. Set those records safely
     * so they can be parsed properly.
     * @return mapping of user fields to feed columns
     */
    public static HashMap<String, String> getUserMapping() {
        // Keys are user record fields and values are the feed columns they are stored in. Fields
        // with no matching feed column go into the extra1 to extra5 slots.
        HashMap<String, String> mappings = new HashMap<String, String>();
        mappings.put("date", "pubDate");
        mappings.put("first_name", "extra1");
        mappings.put("last_name", "extra2");
        mappings.put("anonymous", "extra3");
        mappings.put("location", "extra4");
        mappings.put("prayer_warriors", "extra5");
        return mappings;
    }

}
