/*
 * Checks the grid screens opened from cards of the browse screen: all series, favourites, a year
 * and a letter, each listing English titles in name order. grid opens one and returns
 * "title:titles;"; a category written to the preferences narrows every grid opened later, and
 * deleted series drop out of a grid already shown.
 */
package fenririo.adrama.ui;

import static org.junit.Assert.assertEquals;

import androidx.preference.PreferenceManager;

import fenririo.adrama.StubBackend;
import fenririo.adrama.data.VideoContract;
import fenririo.adrama.util.VideoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerticalGridActivityTest extends TvScreens {
    /**
     * Kept in a field so the last await can keep reading the grid that is still open.
     */
    private VerticalGridFragment grid;

    // Opens the grid from the card at this position of the row; returns its title and the English
    // titles it shows.
    private String grid(String row, int position, String card) throws Exception {
        select(main, row, position);
        click(main, card);
        VerticalGridActivity screen = next(VerticalGridActivity.class).get();
        grid = fragment(screen);
        // Titles are read only once the grid has some cards.
        StubBackend.idleUntil(() -> grid.getAdapter().size() > 0);
        return grid.getTitle() + ":" + titles(grid.getAdapter());
    }

    @Test
    public void listsAllSeriesTheFavouritesAYearAndALetter() throws Exception {
        assertEquals("All Series:Aunties on Duty;Harbour Lights;Iron Lantern;Night Market Detective;Noodle Kings;"
                + "Rainy Season Tea House;The Last Ferry;", grid("More", 0, "All Series"));
        VideoHelper.setFavorite(main, "s4", true);
        VideoHelper.setFavorite(main, "s7", true);
        // Only the two series marked favourite appear, s4 and s7.
        assertEquals("Favorites:Aunties on Duty;Iron Lantern;", grid("More", 1, "Favorites"));
        assertEquals("2023:Night Market Detective;Rainy Season Tea House;", grid("Years", 1, "2023"));
        assertEquals("N:Night Market Detective;Noodle Kings;", grid("A to Z", 13, "N"));

        // a chosen category narrows each grid
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("currentCategory", "Comedy").apply();
        assertEquals("N:Noodle Kings;", grid("A to Z", 13, "N"));
        assertEquals("2024:Aunties on Duty;", grid("Years", 0, "2024"));
        // series that leave the catalogue leave the grid
        main.getContentResolver().delete(VideoContract.VideoEntry.CONTENT_URI, "category = ?", new String[]{"Comedy"});
        // The open grid follows the catalogue, so deleting every Comedy series empties it.
        await("", () -> titles(grid.getAdapter()));
    }
}
