/*
 * Checks DatabaseHandler against the stations seeded from the asset CSV in a Robolectric context.
 * It expects seven stations, none of them favourites at first. It then marks and unmarks
 * favourites and uses an unknown id, checking each effect through getChannelFavourite.
 */
package com.brivedex.freeapp.livestream;

import static org.junit.Assert.assertEquals;

import com.brivedex.freeapp.livestream.database.DatabaseHandler;
import com.brivedex.freeapp.livestream.models.StationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    /**
     * The field initializer runs for each test instance, after Robolectric has set up the
     * application.
     */
    private final DatabaseHandler databaseHandler = new DatabaseHandler(RuntimeEnvironment.getApplication());

    @Test
    public void favouritesAreMarkedUnmarkedAndUnknownIdsChangeNothing() {
        // Seven rows, one per line of stations.csv.
        assertEquals(7, databaseHandler.getAllContacts().size());
        assertEquals(Arrays.asList(), favouriteIds());
        assertEquals(1, databaseHandler.updateFavourite("1", 6));
        assertEquals(1, databaseHandler.updateFavourite("1", 2));
        // The order 2, 6 comes from getStations sorting by id_interne, not from the order the
        // stations were marked.
        assertEquals(Arrays.asList(2, 6), favouriteIds());
        assertEquals(1, databaseHandler.updateFavourite("-1", 6));
        assertEquals(Arrays.asList(2), favouriteIds());
        // No row has id 99, so the update reports 0, the favourites stay the same and the total
        // stays at 7.
        assertEquals(0, databaseHandler.updateFavourite("1", 99));
        assertEquals(Arrays.asList(2), favouriteIds());
        assertEquals(7, databaseHandler.getAllContacts().size());
    }

    /**
     * Returns the favourite stations' ids in id order.
     */
    private List<Integer> favouriteIds() {
        List<Integer> ids = new ArrayList<>();
        for (Object station : databaseHandler.getChannelFavourite()) {
            ids.add(((StationModel) station).getId_interne());
        }
        return ids;
    }
}
