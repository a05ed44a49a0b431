/*
 * Runs the shared plug-in tests against ResCapsV0 and adds tests of its resolution log and bar
 * chart. Rows have fixed energies and nominal resolutions, plus low-energy resolutions and
 * labelling codes that the tests vary. The chart's category datasets are read back by column name:
 * Core or a segment label such as A1 or F6.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.category.CategoryDataset;
import org.junit.Test;

import constdb.browser.Common.PluginInterface;

public class ResCapsV0Test extends PluginTestBase {
    static final String AGATA = "AGATA labelling convention: A1=1 A6=6 F6=36";
    /**
     * Segment k holds k, so the value shown at a label tells which field position was drawn there:
     * with AGATA labelling, F6 shows 36.
     */
    static final String SEGMENTS = "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32 33 34 35 36";

    public ResCapsV0Test() {
        super("ResCaps", "Capsule resolution");
    }

    protected PluginInterface create() {
        return new ResCapsV0();
    }

    /**
     * Rows for the shared tests use AGATA labelling and valid resolutions.
     */
    protected void insert(String table, String barcode, int tool, int day) throws Exception {
        insert(table, barcode, tool, day, AGATA, "1.1", SEGMENTS);
    }

    /** A test whose resolutions are 1.1 (core) and SEGMENTS (segments) at low energy, 2.2 and SEGMENTS at high. */
    void insert(String table, String barcode, int tool, int day, String labelling, String resLowCor, String resLowSeg)
            throws Exception {
        // The date is 2024-03-0 followed by the day, so day must be 1 to 9. ResHighCor is always
        // 2.2 and ResHighSeg always SEGMENTS.
        sql("insert into " + table + " (object_id,tool_id,tdate,test_id,LabellingCode,ELowCor,EHighCor,ELowSeg,"
                + "EHighSeg,NomiResLowCor,NomiResHighCor,NomiResLowSeg,NomiResHighSeg,ResLowCor,ResHighCor,ResLowSeg,"
                + "ResHighSeg) values ('" + barcode + "'," + tool + ",'2024-03-0" + day + " 10:00:00'," + day + ","
                + quote(labelling) + ",'122','1332','60','1332','1.35','2.35','1.3','2.3'," + quote(resLowCor)
                + ",'2.2'," + quote(resLowSeg) + ",'" + SEGMENTS + "')");
    }

    void insert(int day, String labelling) throws Exception {
        insert("catbase_3_capsule_", "TEST-R", 9001, day, labelling, "1.1", SEGMENTS);
    }

    CategoryDataset dataset(int index) {
        // Dataset 0 holds measured values, low energy in row 0 and high energy in row 1. The tests
        // read nominal values from datasets 1 and 2.
        return ((CategoryPlot) chart().getPlot()).getDataset(index);
    }

    /** The low energy resolution shown for this channel. */
    double low(String channel) {
        // getValue gives null for a missing value, which would fail in doubleValue, so tests of
        // missing values read the dataset directly.
        return dataset(0).getValue(0, dataset(0).getColumnIndex(channel)).doubleValue();
    }

    @Test
    public void doPlotShowsNewestTestAsLogAndBarChart() throws Exception {
        // Inserted newest first, so showing day 2 proves the test is chosen by date, not by insert
        // order.
        insert(2, AGATA);
        insert(1, AGATA);
        open();
        assertEquals(List.of("Warning: You must select a barcode."), press("Do plot/log"));
        choose(0, "TEST-R");
        assertEquals(List.of(), press("Do plot/log"));
        assertShowsTest(2);
        assertTrue(log().getText().contains("Tool: 9001, Cryostat T1, Koeln, CAT, test tool\n"));
        assertTrue(log().getText().contains("ResLowSeg: " + SEGMENTS + "\n"));
        assertEquals("Capsule TEST-R resolution at Mar 2, 2024, 10:00:00 AM", chart().getTitle().getText());
        assertEquals(1.1, low("Core"), 0);
        // 2.2 is the core at high energy. 1.35 is NomiResLowCor at the core, and 2.3 is
        // NomiResHighSeg at F6.
        assertEquals(2.2, dataset(0).getValue(1, 0).doubleValue(), 0);
        assertEquals(36, low("F6"), 0);
        assertEquals(1.35, dataset(1).getValue(0, 0).doubleValue(), 0);
        assertEquals(2.3, dataset(2).getValue(0, dataset(2).getColumnIndex("F6")).doubleValue(), 0);
    }

    @Test
    public void ikpAndCanberraSegmentsAreShownInAgataOrder() throws Exception {
        // Do plot/log shows day 3 (AGATA), Rewind day 1 (IKP) and StepForward day 2 (CANBERRA).
        // The same field values give A1 and B1 a different value under each code.
        insert(1, "IKP labelling convention: A1=1 A6=6 F6=36");
        insert(2, "CANBERRA labelling convention: A1=1 A6=6 F6=36");
        insert(3, AGATA);
        open();
        choose(0, "TEST-R");
        press("Do plot/log");
        assertEquals(1, low("A1"), 0);
        assertEquals(7, low("B1"), 0);
        assertEquals(List.of(), press("Rewind"));
        assertEquals(31, low("A1"), 0);
        assertEquals(1, low("B1"), 0);
        assertEquals(List.of(), press("StepForward"));
        assertEquals(1, low("A1"), 0);
        assertEquals(31, low("B1"), 0);
    }

    @Test
    public void guessedLabellingAndBadFieldsAreReported() throws Exception {
        // From the newest: day 7 fails to parse, day 6 has 3 low-energy segment values, and day 5
        // a null core resolution. Days 4 to 2 have codes guessed from a word, and day 1 has no
        // code.
        insert(1, null);
        insert(2, "ikp order");
        insert(3, "Canberra order");
        insert(4, "agata order");
        insert("catbase_3_capsule_", "TEST-R", 9001, 5, AGATA, null, SEGMENTS);
        insert("catbase_3_capsule_", "TEST-R", 9001, 6, AGATA, "1.1", "1 2 3");
        insert("catbase_3_capsule_", "TEST-R", 9001, 7, AGATA, "1,1", SEGMENTS);
        open();
        choose(0, "TEST-R");
        assertEquals(List.of("Error: For input string: \"1,1\""), press("Do plot/log"));
        assertEquals(List.of("Warning: The number of values of the field ResLowSeg is not 36,\n"
                + " the corresponding histogram won't be displayed."), press("StepBack"));
        // Only the low-energy segment row is dropped; the high-energy row still shows 36 at F6.
        assertNull(dataset(0).getValue(0, dataset(0).getColumnIndex("F6")));
        assertEquals(36, dataset(0).getValue(1, dataset(0).getColumnIndex("F6")).doubleValue(), 0);
        assertEquals(List.of("Warning: One necessary resolution field is null, the plot can't be displayed"),
                press("StepBack"));
        assertNull(dataset(0));
        assertShown(press("StepBack"), "Information: The field LabellingCode contains AGATA but");
        assertShowsTest(4);
        assertShown(press("StepBack"), "Information: The field LabellingCode contains CANBERRA but");
        assertEquals(31, low("B1"), 0);
        assertShown(press("StepBack"), "Information: The field LabellingCode contains IKP but");
        assertEquals(31, low("A1"), 0);
        assertShown(press("StepBack"), "Warning: The field LabellingCode is null or not valid");
        // With no valid code, B1 shows 7, as for the AGATA test.
        assertEquals(7, low("B1"), 0);
        // Going back to day 7 repeats the parse error and leaves no dataset.
        assertEquals(List.of("Error: For input string: \"1,1\""), press("FastForward"));
        assertNull(dataset(0));
    }
}
