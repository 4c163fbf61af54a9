/*
 * Tests the currency sort and add screens that ListDragServlet opens. The page posts section data,
 * and the sort screen lists only the cells marked of interest under their section headers. The add
 * screen shows every cell with a check or plus icon. Leaving the sort screen answers the page with
 * the full array and updated interest flags. Helpers build screens from an intent carrying the
 * JSON under ListDragJsonStr, and lay the RecyclerView out at a fixed 480 by 1600 so its rows
 * exist to inspect. Rows are found by their first text. Drags go straight into the list's
 * DragManager, and the list's data source is read by reflection to see the order it keeps.
 */
package com.talvivex.android.tc.slide.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.DragEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.cbframework.webview.CBJSWebView;
import com.talvivex.android.libtc.WebApp;
import com.talvivex.android.libtc.slide.view.list.drag.DragManager;
import com.talvivex.android.tc.R;
import com.talvivex.android.tc.slide.currency.list.ZxCellData;
import com.talvivex.android.tc.slide.currency.list.ZxSectionData;
import com.talvivex.android.tc.slide.currency.list.drag.ZxListDragDataSource;
import com.talvivex.android.tc.slide.web.WebPageTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The sort and add screens, opened by the page through ListDragServlet. */
public class CurrencyListTest extends WebPageTestBase {

    /** Majors: USD, EUR of interest; Others: JPY, AUD of interest; Metals: none. */
    static final String SECTIONS = "[{\"name\":\"Majors\",\"data\":["
            + cell("USDCNY", "1", "USD") + "," + cell("EURCNY", "1", "EUR") + "," + cell("GBPCNY", "0", "GBP") + "]},"
            + "{\"name\":\"Others\",\"data\":["
            + cell("JPYCNY", "1", "JPY") + "," + cell("HKDCNY", "0", "HKD") + "," + cell("AUDCNY", "1", "AUD") + "]},"
            + "{\"name\":\"Metals\",\"data\":[" + cell("XAUCNY", "0", "XAU") + "]}]";

    /**
     * Builds one cell object; isInterest is the string 1 or 0, not a boolean.
     */
    static String cell(String product, String interest, String code) {
        return "{\"product\":\"" + product + "\",\"isInterest\":\"" + interest + "\",\"currencyCode\":\"" + code + "\"}";
    }

    /** Builds the screen an intent opens and waits for its list. */
    static <T extends Activity> T open(Class<T> screen, Intent intent, int listId) throws Exception {
        // Fails early if the intent targets another screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        RecyclerView list = activity.findViewById(listId);
        // The test polls, since the adapter may be set after setup returns.
        assertTrue(waitFor(() -> list.getAdapter() != null, 10000));
        // With no item animator, row changes appear on the next layout instead of after an
        // animation.
        list.setItemAnimator(null);
        layout(list);
        return activity;
    }

    static <T extends Activity> T open(Class<T> screen, String json, int listId) throws Exception {
        // Wraps the JSON in the extra the screens read, for tests that open a screen directly
        // rather than through the page.
        return open(screen, new Intent(WebApp.sharedInstance(), screen).putExtra("ListDragJsonStr", json), listId);
    }

    static void layout(RecyclerView list) {
        // Fixed exact specs make RecyclerView lay out children without a window; the height is
        // enough for the 10 rows the add screen shows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /** The texts of the rows shown, headers and cells, top to bottom. */
    static List<String> rows(RecyclerView list) {
        // Lays out first so the attached children reflect the latest adapter changes; only
        // attached rows are counted.
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(firstText(list.getChildAt(i)));
        }
        return texts;
    }

    static View row(RecyclerView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(firstText(list.getChildAt(i)))) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists the rows that are present.
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /**
     * Searches depth first in child order and returns the first TextView's text, or null if the
     * view holds none.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    public void pageSortsRemovesAndAddsThenGetsTheSortedArray() throws Exception {
        CBJSWebView page = page();
        pageLoaded(page);
        String id = "sort1";
        // sendRaw lets the test fix the request id as sort1 and embed SECTIONS as a JSON array
        // rather than a quoted string.
        sendRaw(page, "{\"requestId\":\"" + id + "\",\"url\":\"" + url(R.string.do_list_sort, R.string.act_list_sort)
                + "\",\"data\":" + SECTIONS + "}");
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        CurrencyListDragActivity sort = open(CurrencyListDragActivity.class,
                shadowOf(activity).getNextStartedActivity(), R.id.slv_drag);
        assertEquals(sort.getString(R.string.title_activity_currency_drag), toolbarTitle(sort));
        RecyclerView list = sort.findViewById(R.id.slv_drag);
        // Only cells with isInterest 1 appear. Metals has none, so its header is left out too.
        assertEquals("[Majors, USDCNY, EURCNY, Others, JPYCNY, AUDCNY]", rows(list).toString());

        // Tapping a header collapses its section; the second tap opens it again.
        row(list, "Majors").performClick();
        assertEquals("[Majors, Others, JPYCNY, AUDCNY]", rows(list).toString());
        row(list, "Majors").performClick();
        // Removing EURCNY drops it from the list; the final array keeps the cell with isInterest
        // 0.
        row(list, "EURCNY").findViewById(R.id.iv_remove).performClick();
        assertEquals("[Majors, USDCNY, Others, JPYCNY, AUDCNY]", rows(list).toString());

        // Menu.FIRST + 10 opens the add screen for a result.
        shadowOf(sort).clickMenuItem(Menu.FIRST + 10);
        assertTrue(waitFor(() -> shadowOf(sort).peekNextStartedActivityForResult() != null, 5000));
        ShadowActivity.IntentForResult forAdd = shadowOf(sort).getNextStartedActivityForResult();
        CurrencyListAddActivity add = open(CurrencyListAddActivity.class, forAdd.intent, R.id.slv_add);
        RecyclerView addList = add.findViewById(R.id.slv_add);
        // Cells of interest show the check icon and others show the plus; tapping the plus on
        // HKDCNY turns it into a check.
        assertEquals(R.drawable.ic_currency_check, icon(row(addList, "USDCNY")));
        assertEquals(R.drawable.ic_currency_plus, icon(row(addList, "EURCNY")));
        row(addList, "HKDCNY").findViewById(R.id.iv_cell_add).performClick();
        idle();
        assertEquals(R.drawable.ic_currency_check, icon(row(addList, "HKDCNY")));

        add.onBackPressed();
        assertTrue(add.isFinishing());
        // The two screens were built separately, so the add screen's result code and intent are
        // passed to the sort screen with receiveResult. HKDCNY then appears last in Others.
        shadowOf(sort).receiveResult(forAdd.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals("[Majors, USDCNY, Others, JPYCNY, AUDCNY, HKDCNY]", rows(list).toString());

        sort.onBackPressed();
        // Back on the sort screen answers the page once with continue false. The array keeps every
        // cell in section order, GBPCNY and XAUCNY included, with EURCNY now 0 and HKDCNY now 1
        // and last in Others.
        JSONObject reply = reply(page, id);
        assertFalse(reply.getBoolean("continue"));
        assertEquals("[{\"name\":\"Majors\",\"data\":[" + cell("USDCNY", "1", "USD") + "," + cell("EURCNY", "0", "EUR") + ","
                + cell("GBPCNY", "0", "GBP") + "]},{\"name\":\"Others\",\"data\":[" + cell("JPYCNY", "1", "JPY") + ","
                + cell("AUDCNY", "1", "AUD") + "," + cell("HKDCNY", "1", "HKD") + "]},{\"name\":\"Metals\",\"data\":["
                + cell("XAUCNY", "0", "XAU") + "]}]", reply.getJSONArray("data").toString());
    }

    private static int icon(View row) {
        // Reports which drawable resource the add icon was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_cell_add)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void addScreenFiltersByText() throws Exception {
        CurrencyListAddActivity add = open(CurrencyListAddActivity.class, SECTIONS, R.id.slv_add);
        RecyclerView list = add.findViewById(R.id.slv_add);
        // 10 rows are 3 headers plus all 7 cells, regardless of interest.
        assertEquals(10, rows(list).size());
        assertEquals(add.getString(R.string.title_activity_currency_add), toolbarTitle(add));
        SearchView search = add.findViewById(R.id.sv);
        assertEquals(View.GONE, search.getVisibility());

        // On this screen the same menu id reveals the hidden search view.
        shadowOf(add).clickMenuItem(Menu.FIRST + 10);
        assertEquals(View.VISIBLE, search.getVisibility());
        // The lowercase query matches HKDCNY only, and its Others header stays, leaving 2 rows.
        search.setQuery("hk", false);
        assertTrue(waitFor(() -> rows(list).size() == 2, 5000));
        assertEquals("[Others, HKDCNY]", rows(list).toString());

        // An empty query brings all 10 rows back.
        search.setQuery("", false);
        assertTrue(waitFor(() -> rows(list).size() == 10, 5000));
    }

    @Test
    public void addScreenWithoutListDataClosesAndLoadsNothing() throws Exception {
        Intent none = new Intent(WebApp.sharedInstance(), CurrencyListAddActivity.class);
        // Covers both a missing extra and an empty one; each screen is finishing right after setup
        // and sets no adapter within the wait.
        for (Intent intent : new Intent[] {none, new Intent(none).putExtra("ListDragJsonStr", "")}) {
            CurrencyListAddActivity add = Robolectric.buildActivity(CurrencyListAddActivity.class, intent).setup().get();
            assertTrue(add.isFinishing());
            RecyclerView list = add.findViewById(R.id.slv_add);
            assertFalse(waitFor(() -> list.getAdapter() != null, 1000));
        }
    }

    @Test
    public void dragStaysInsideItsSection() throws Exception {
        CurrencyListDragActivity sort = open(CurrencyListDragActivity.class, SECTIONS, R.id.slv_drag);
        RecyclerView list = sort.findViewById(R.id.slv_drag);
        assertEquals("[Majors, USDCNY, EURCNY, Others, JPYCNY, AUDCNY]", rows(list).toString());

        // EUR down over the Others header onto JPY: refused, nothing moves
        drag(list, "EURCNY", "JPYCNY");
        // order reads the data source, so it shows the model is unchanged, not just the views.
        assertEquals("Majors[USD, EUR] Others[JPY, AUD] ", order(list));

        // USD down onto EUR in its own section: moved
        drag(list, "USDCNY", "EURCNY");
        assertEquals("Majors[EUR, USD] Others[JPY, AUD] ", order(list));
        assertEquals("[Majors, EURCNY, USDCNY, Others, JPYCNY, AUDCNY]", rows(list).toString());
    }

    /** Drags a row by small steps from its centre to the centre of another row, then drops it. */
    private static void drag(RecyclerView list, String from, String to) {
        // dragManager and mDataSource are private fields of the list, read by reflection.
        DragManager manager = ReflectionHelpers.getField(list, "dragManager");
        View source = row(list, from);
        // Starts at the source row's centre; a row from 100 to 200 starts y at 150.
        float y = (source.getTop() + source.getBottom()) / 2f;
        float endY = (row(list, to).getTop() + row(list, to).getBottom()) / 2f;
        String before = order(list);
        manager.onDrag(list, event(DragEvent.ACTION_DRAG_STARTED, y, source));
        // Moves down by 5 at a time, never past endY, and stops as soon as the model order
        // changes. A permitted move therefore ends at its first step, while a refused drag runs to
        // the target.
        while (y < endY && before.equals(order(list))) {
            y = Math.min(y + 5, endY);
            manager.onDrag(list, event(DragEvent.ACTION_DRAG_LOCATION, y, source));
        }
        manager.onDrag(list, event(DragEvent.ACTION_DRAG_ENDED, y, source));
        // Lets the work the drop posted to the main looper run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static DragEvent event(int action, float y, View source) {
        // x stays at 240, the middle of the 480-wide list, and the source row travels as local
        // state.
        return DragEventBuilder.newBuilder().setAction(action).setX(240).setY(y).setLocalState(source).build();
    }

    private static String order(RecyclerView list) {
        StringBuilder text = new StringBuilder();
        // dragResult gives the sections with their cells in the current order; each section
        // renders as its title, its codes and a space, as in Majors[USD, EUR] followed by a space.
        for (ZxSectionData section : ((ZxListDragDataSource) ReflectionHelpers.getField(list, "mDataSource")).dragResult()) {
            List<String> codes = new ArrayList<>();
            for (ZxCellData cell : section.items) {
                codes.add(cell.currencyCode);
            }
            text.append(section.title).append(codes).append(' ');
        }
        return text.toString();
    }
}
