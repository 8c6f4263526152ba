package app.torlenix.congregation.providers;

import app.torlenix.netlib.models.Feed;

/**
 * Feed whose items are unique by title.
 */
public class DirectoryFeed extends Feed {

    @Override
    public String uniqueField() {
        // Two items with the same title count as the same item.
        return "title";
    }

}
