package app.torlenix.congregation.providers;

import app.torlenix.netlib.models.Feed;

/**
 * Feed whose items are unique by enclosure.
 */
public class MediaFeed extends Feed {

    @Override
    public String uniqueField() {
        // Two items with the same enclosure count as the same item.
        return "enclosure";
    }
}
