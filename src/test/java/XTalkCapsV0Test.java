/*
 * Runs the shared plug-in tests against XTalkCapsV0 and adds tests of its crosstalk log and
 * scatter plot. Each row holds a core field and a segment field of space-separated numbers. The
 * plot's XYSeriesCollection is read back as a Core series and a Sum of segments series.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.jfree.data.xy.XYSeriesCollection;
import org.junit.Test;

import constdb.browser.Common.PluginInterface;

public class XTalkCapsV0Test extends PluginTestBase {
    /**
     * Eight core values and four segment values, a shape that plots with no warning.
     */
    static final String CORE = "1 2 1332 90 3 4 1332 180";
    static final String SEGMENTS = "1 2 1332 40";

    public XTalkCapsV0Test() {
        super("XTalkCaps", "Crosstalk");
    }

    protected PluginInterface create() {
        return new XTalkCapsV0();
    }

    protected void insert(String table, String barcode, int tool, int day) throws Exception {
        insert(table, barcode, tool, day, CORE, SEGMENTS);
    }

    /**
     * XTalkMethod is always pulser. Day must be 1 to 9 for the date to be valid.
     */
    void insert(String table, String barcode, int tool, int day, String core, String segments) throws Exception {
        sql("insert into " + table + " (object_id,tool_id,tdate,test_id,XTalkMethod,XTalkDataCor,XTalkDataSeg) values ('"
                + barcode + "'," + tool + ",'2024-03-0" + day + " 10:00:00'," + day + ",'pulser'," + quote(core) + ","
                + quote(segments) + ")");
    }

    /**
     * Null when no dataset is shown.
     */
    XYSeriesCollection series() {
        return (XYSeriesCollection) shown();
    }

    @Test
    public void doPlotShowsNewestTestAsLogAndScatterPlot() throws Exception {
        // Day 1 holds only ones, so the expected points can come only from day 2, the newest.
        insert("catbase_3_capsule_", "TEST-X", 9001, 2);
        insert("catbase_3_capsule_", "TEST-X", 9001, 1, "1 1 1 1", "1 1 1 1");
        open();
        assertEquals(List.of("Warning: You must select a barcode."), press("Do plot/log"));
        choose(0, "TEST-X");
        assertEquals(List.of(), press("Do plot/log"));
        assertShowsTest(2);
        assertTrue(log().getText().contains("Tool: 9001, Cryostat T1, Koeln, CAT, test tool\n"));
        assertTrue(log().getText().contains("XTalkDataCor: " + CORE + "\nXTalkDataSeg: " + SEGMENTS + "\n"));
        assertEquals("Crosstalk for capsule TEST-X at Mar 2, 2024, 10:00:00 AM", chart().getTitle().getText());
        assertEquals("Core", series().getSeriesKey(0));
        // The core points are expected at y 90 and 180, the fourth and eighth core values.
        assertEquals(38.0, series().getXValue(0, 0), 0);
        assertEquals(90.0, series().getYValue(0, 0), 0);
        assertEquals(112.0, series().getXValue(0, 1), 0);
        assertEquals(180.0, series().getYValue(0, 1), 0);
        assertEquals("Sum of segments", series().getSeriesKey(1));
        assertEquals(40.0, series().getYValue(1, 0), 0);
    }

    @Test
    public void badValueCountsAndNullFieldsAreReported() throws Exception {
        // From the newest: day 5 fails to parse, day 4 has the text null as its segment field, and
        // day 3 has SQL NULL as its core field. Day 2 has five segment values and day 1 has three
        // core values.
        insert("catbase_3_capsule_", "TEST-X", 9001, 1, "1 2 3", SEGMENTS);
        insert("catbase_3_capsule_", "TEST-X", 9001, 2, CORE, "1 2 3 4 5");
        insert("catbase_3_capsule_", "TEST-X", 9001, 3, null, SEGMENTS);
        insert("catbase_3_capsule_", "TEST-X", 9001, 4, CORE, "null");
        insert("catbase_3_capsule_", "TEST-X", 9001, 5, "1 2 1332 1,5", SEGMENTS);
        open();
        choose(0, "TEST-X");
        assertEquals(List.of("Error: For input string: \"1,5\""), press("Do plot/log"));
        assertEquals(List.of("Warning: One necessary field is null, the plot can't be displayed"), press("StepBack"));
        assertNull(shown());
        // The text null is reported just like SQL NULL.
        assertEquals(List.of("Warning: One necessary field is null, the plot can't be displayed"), press("StepBack"));
        assertShown(press("StepBack"), "Warning: The field XTalkDataSeg hasn't the right number of values (=5).");
        // A bad count drops only that field's series, leaving one.
        assertEquals(1, series().getSeriesCount());
        assertEquals("Core", series().getSeriesKey(0));
        assertShown(press("StepBack"), "Warning: The field XTalkDataCor hasn't the right number of values (=3).");
        assertEquals(1, series().getSeriesCount());
        assertEquals("Sum of segments", series().getSeriesKey(0));
        assertEquals(List.of("Error: For input string: \"1,5\""), press("FastForward"));
        assertNull(shown());
    }
}
