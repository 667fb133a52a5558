/*
 * Drives the TV browse screen that TvScreens starts over the stub server's catalogue, and checks
 * its rows and the cards in them as the watching list, the chosen category and the catalogue
 * change. Headers come from rows and card titles from cards, and await repeats each check while
 * the loaders catch up. State is often changed behind the screen's back, through VideoHelper, the
 * shared preferences or the content resolver, and comeBack then pauses and resumes it so it shows
 * the change.
 */
package fenririo.adrama.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.leanback.widget.ListRow;
import androidx.preference.PreferenceManager;

import fenririo.adrama.Device;
import fenririo.adrama.R;
import fenririo.adrama.data.VideoContract;
import fenririo.adrama.util.VideoHelper;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TvScreens {
    // The English titles of the cards in the row at this position.
    private String cards(int row) {
        // The first fragment's adapter holds one ListRow per row; the row's own adapter holds its
        // Video cards, joined by titles as "A;B;".
        return titles(((ListRow) ((MainFragment) fragment(main)).getAdapter().get(row)).getAdapter());
    }

    private void comeBack() throws InterruptedException {
        home.pause().resume();
        idle();
    }

    @Test
    public void showsARowPerCategoryThenYearsAlphabetAndMoreAndOpensTheSearch() throws Exception {
        await(Arrays.asList("Romance", "Action", "Comedy", "Years", "A to Z", "More"), () -> rows(main));
        await("Rainy Season Tea House;Harbour Lights;", () -> cards(0));
        await("Night Market Detective;Iron Lantern;The Last Ferry;", () -> cards(1));
        List<String> texts = Device.texts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Harbour Lights", "港灣燈火", "The Last Ferry")));
        // Moving the selection to the More row lays its cards out, so their texts can be read from
        // the view tree.
        select(main, "More", 0);
        texts = Device.texts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2024", "2023", "2022", "All Series", "Favorites", "Categories", "Settings")));

        // The title orb opens search; next fails unless SearchActivity is the screen started.
        main.findViewById(R.id.title_orb).performClick();
        next(SearchActivity.class);
    }

    @Test
    public void putsTheWatchingRowOnTopInTheOrderLastWatched() throws Exception {
        // One saved watching entry is enough for a Continue Watching row to appear above the
        // category rows.
        VideoHelper.saveWatching(main, "s3", 2, 60000);
        comeBack();
        await("Continue Watching", () -> rows(main).get(0));
        await("The Last Ferry;", () -> cards(0));
        // Sleeping just over a second between saves gives each a later time than the one before;
        // the row then lists the last saved first, s1, s6, s3 as Harbour Lights, Noodle Kings, The
        // Last Ferry.
        Thread.sleep(1100);
        VideoHelper.saveWatching(main, "s6", 1, 0);
        Thread.sleep(1100);
        VideoHelper.saveWatching(main, "s1", 1, 0);
        comeBack();
        await("Harbour Lights;Noodle Kings;The Last Ferry;", () -> cards(0));

        // With the list cleared the watching row goes and the first category row is back on top.
        VideoHelper.clearWatchingList(main);
        comeBack();
        await("Romance", () -> rows(main).get(0));
    }

    @Test
    public void aChosenCategoryShowsItsUpdatedNewestAndSuggestedRows() throws Exception {
        select(main, "More", 0);
        click(main, "Categories");
        CategoryActivity categories = next(CategoryActivity.class).get();
        await(true, () -> Device.texts(categories).containsAll(Arrays.asList("All", "Romance", "Action", "Comedy")));
        click(categories, "Comedy");
        comeBack();
        // With a category chosen, the per-category rows give way to three fixed rows, while Years,
        // A to Z and More stay.
        await(Arrays.asList("Recently Updated", "Newest Series", "Suggested for You", "Years", "A to Z", "More"), () -> rows(main));
        await("Aunties on Duty;Noodle Kings;", () -> cards(0));
        await("Aunties on Duty;Noodle Kings;", () -> cards(1));
        select(main, "Years", 0);
        // Years keeps only years that have a Comedy series: 2023 is awaited to vanish while 2024
        // and 2022 remain.
        await(false, () -> Device.texts(main).contains("2023"));
        assertTrue(Device.texts(main).containsAll(Arrays.asList("2024", "2022")));
        // when the category's series leave the catalogue, its rows empty
        main.getContentResolver().delete(VideoContract.VideoEntry.CONTENT_URI, "category = ?", new String[]{"Comedy"});
        // Only the Newest Series row, at index 1, is checked to empty.
        await("", () -> cards(1));

        // from one category to another the rows stay and their contents change
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("currentCategory", "Romance").apply();
        comeBack();
        await("Harbour Lights;Rainy Season Tea House;", () -> cards(1));
        assertEquals("Recently Updated", rows(main).get(0));

        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("currentCategory", "All").apply();
        comeBack();
        // The category "All" brings back one row per category.
        await("Romance", () -> rows(main).get(0));
    }

    @Test
    public void withNoSeriesTheScreenStillShowsItsFixedRows() throws Exception {
        // The selection "1" matches every row, so the whole catalogue goes; recreating then builds
        // a screen over no series at all.
        main.getContentResolver().delete(VideoContract.VideoEntry.CONTENT_URI, "1", null);
        MainActivity empty = home.recreate().get();
        await(Arrays.asList("Recently Updated", "Newest Series", "Suggested for You", "Years", "A to Z", "More"), () -> rows(empty));
    }
}
