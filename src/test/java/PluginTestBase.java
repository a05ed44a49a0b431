/*
 * Gives each plug-in test class shared fixtures, helpers that drive the plug-in, and the tests
 * that apply to both plug-ins. Before each test it registers a toolkit-wide listener that records
 * and closes every JDialog as it opens, then inserts two tools and the CATBASE version 3 action.
 * After each test it undoes all of this. open() and act() run work on the event thread and return
 * the dialogs recorded meanwhile. find() and the lookups built on it read the live component tree
 * of the panel that open() last built.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import constdb.browser.Common.PluginInterface;
import constdb.db.connect.DBConnection;

/**
 * The jobs that both plug-ins share, tested for each through its subclass. Drives a plug-in as the browser and a
 * user do: opens it in a window, chooses items and presses buttons on the event thread, closes each dialog that it
 * opens and records it as "title: message". Test rows use barcodes that begin with TEST- and the tools 9001
 * (center Koeln) and 9002 (center Saclay); they are deleted after each test.
 */
public abstract class PluginTestBase {
    /**
     * Filled on the event thread by dialogCloser and cleared by act(). act() returns a copy, so a
     * later action cannot change an earlier result.
     */
    protected final List<String> dialogs = new ArrayList<>();
    /**
     * Disposing a modal dialog as soon as it opens ends the nested event loop of its show call, so
     * the plug-in's call returns and invokeAndWait in act() does not hang. The message is read
     * from the content pane's first component, which must be a JOptionPane, as in dialogs that
     * JOptionPane builds.
     */
    private final AWTEventListener dialogCloser = event -> {
        if (event.getID() == WindowEvent.WINDOW_OPENED && event.getSource() instanceof JDialog) {
            JDialog dialog = (JDialog) event.getSource();
            dialogs.add(dialog.getTitle() + ": " + ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage());
            dialog.dispose();
        }
    };
    private JFrame frame;
    protected JPanel panel;
    /** The plug-in's name in its messages, and the chart's title when it shows no test. */
    private final String name, emptyTitle;

    protected PluginTestBase(String name, String emptyTitle) {
        this.name = name;
        this.emptyTitle = emptyTitle;
    }

    @Before
    public void insertToolsAndAction() throws Exception {
        // Registered before any plug-in is built, so dialogs shown while opening are caught too.
        Toolkit.getDefaultToolkit().addAWTEventListener(dialogCloser, AWTEvent.WINDOW_EVENT_MASK);
        sql("insert into tool_description values (9001,'Cryostat T1','Koeln','CAT','test tool'),"
                + "(9002,'Cryostat T2','Saclay','CAT','test tool')");
        sql("insert into action_description values ('CATBASE',3)");
    }

    @After
    public void deleteRows() throws Exception {
        // The listener belongs to the whole toolkit, so it must be removed or it would go on
        // closing dialogs after this test.
        Toolkit.getDefaultToolkit().removeAWTEventListener(dialogCloser);
        if (frame != null) SwingUtilities.invokeAndWait(frame::dispose);
        sql("delete from catbase_3_capsule_ where object_id like 'TEST-%'");
        sql("delete from catbase_1_capsule_ where object_id like 'TEST-%'");
        sql("delete from tool_description where tool_id in (9001,9002)");
        // limit 1 removes at most one matching row: the one that @Before added.
        sql("delete from action_description where action='CATBASE' and action_version=3 limit 1");
    }

    /**
     * DBConnection.query prints an SQLException and returns no rows instead of throwing, so a
     * failed statement does not by itself fail the test.
     */
    protected static void sql(String sql) throws Exception {
        DBConnection.getConnection().query(sql);
    }

    /**
     * Turns null into SQL NULL and puts any other value between single quotes as it is, so the
     * value must hold no quote: quote(null) gives null, quote("1.1") gives '1.1'.
     */
    protected static String quote(String value) {
        return value == null ? "null" : "'" + value + "'";
    }

    /** Creates the plug-in under test. */
    protected abstract PluginInterface create();

    /** Inserts a test of the capsule, on day 'day' of March 2024, whose test_id is 'day' and whose fields all plot. */
    protected abstract void insert(String table, String barcode, int tool, int day) throws Exception;

    /** Opens the plug-in in a window as the browser does and returns the dialogs it showed. */
    protected List<String> open() throws Exception {
        // The old window is disposed before the new one is made, so at most one plug-in window is
        // open. Dialogs shown by buildIt() are part of the result.
        return act(() -> {
            panel = create().buildIt();
            if (frame != null) frame.dispose();
            frame = new JFrame();
            frame.add(panel);
            frame.setSize(1000, 700);
            frame.setVisible(true);
        });
    }

    /** Runs a user's action on the event thread and returns the dialogs that it showed. */
    protected List<String> act(Runnable action) throws Exception {
        // A dialog that opens after invokeAndWait returns is cleared by the next call and never
        // returned.
        dialogs.clear();
        SwingUtilities.invokeAndWait(action);
        return new ArrayList<>(dialogs);
    }

    protected <T extends Component> List<T> find(Class<T> type) {
        List<T> found = new ArrayList<>();
        find(panel, type, found);
        return found;
    }

    /**
     * Pre-order walk in which a container comes before its children, in their order. This order
     * fixes what index 0 or 1 means in box() and which text area log() gets. Before open(), panel
     * is null and nothing is found.
     */
    private static <T extends Component> void find(Component component, Class<T> type, List<T> found) {
        if (type.isInstance(component)) found.add(type.cast(component));
        if (component instanceof Container)
            for (Component child : ((Container) component).getComponents()) find(child, type, found);
    }

    /** The barcode box (0) or the center box (1). */
    protected JComboBox box(int index) {
        return find(JComboBox.class).get(index);
    }

    protected List<String> items(int index) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < box(index).getItemCount(); i++) items.add((String) box(index).getItemAt(i));
        return items;
    }

    protected List<String> choose(int index, String item) throws Exception {
        // setSelectedItem fires the box's listeners as a user's choice does.
        return act(() -> box(index).setSelectedItem(item));
    }

    /** Presses the button with this text, or with this icon (Rewind, StepBack, StepForward, FastForward). */
    protected List<String> press(String name) throws Exception {
        // The first match in tree order is clicked. An ImageIcon made from a URL has that URL as
        // its description, so an icon loaded from a path ending in /Rewind.gif matches Rewind.
        for (AbstractButton button : find(AbstractButton.class))
            if (name.equals(button.getText()) || button.getIcon() instanceof ImageIcon
                    && ((ImageIcon) button.getIcon()).getDescription().endsWith("/" + name + ".gif"))
                return act(button::doClick);
        throw new AssertionError("no button " + name);
    }

    /** Right-clicks the log and chooses this item of its popup menu. */
    protected void popupItem(String text) throws Exception {
        act(() -> {
            // A button-3 press at (5,5) with popupTrigger set lets the log's popup listener show
            // its menu. That menu is then the first element of the selection path. Every
            // sub-element must be a button, and each one whose text matches is clicked.
            log().dispatchEvent(new MouseEvent(log(), MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            for (MenuElement item : ((JPopupMenu) path[0]).getSubElements())
                if (text.equals(((AbstractButton) item).getText())) ((AbstractButton) item).doClick();
            // Closes the popup so it does not stay open into the next action.
            MenuSelectionManager.defaultManager().clearSelectedPath();
        });
    }

    protected JTextArea log() {
        return find(JTextArea.class).get(0);
    }

    protected JFreeChart chart() {
        return find(ChartPanel.class).get(0).getChart();
    }

    /** The dataset that the chart shows, null when it shows none. */
    protected Object shown() {
        Plot plot = chart().getPlot();
        // Only XY and category plots are expected, and the first dataset of each is taken as what
        // is shown.
        return plot instanceof XYPlot ? ((XYPlot) plot).getDataset() : ((CategoryPlot) plot).getDataset(0);
    }

    protected void assertShowsTest(int day) {
        // The trailing newline keeps day 1 from matching test_id: 12. The dates match those that
        // insert() writes: day 2 gives Mar 2, 2024.
        assertTrue(log().getText(), log().getText().contains("test_id: " + day + "\n"));
        assertTrue(chart().getTitle().getText(), chart().getTitle().getText().contains("Mar " + day + ", 2024"));
    }

    protected void assertCleared() {
        // The state after Clear plot/log, or after changing the barcode or center once data is
        // shown.
        assertEquals("", log().getText());
        assertNull(shown());
        assertEquals(emptyTitle, chart().getTitle().getText());
    }

    protected static void assertShown(List<String> dialogs, String start) {
        assertTrue(dialogs + " has no " + start, dialogs.stream().anyMatch(d -> d.startsWith(start)));
    }

    @Test
    public void opensWithNoneAndEveryBarcodeSorted() throws Exception {
        // The two TEST-1-B rows check that duplicates give one item. TEST-1-A is inserted last, so
        // its place before B comes from sorting, not from insert order.
        insert("catbase_3_capsule_", "TEST-1-B", 9001, 1);
        insert("catbase_3_capsule_", "TEST-1-B", 9001, 2);
        insert("catbase_3_capsule_", "TEST-1-A", 9001, 1);
        assertEquals(List.of(), open());
        List<String> items = items(0);
        assertEquals("None", items.get(0));
        assertTrue(items.indexOf("TEST-1-A") > 0 && items.indexOf("TEST-1-A") < items.indexOf("TEST-1-B"));
        assertEquals(1, Collections.frequency(items, "TEST-1-B"));
    }

    @Test
    public void barcodeBoxCompletesTypedStart() throws Exception {
        insert("catbase_3_capsule_", "TEST-2-CAPS", 9001, 1);
        open();
        // Replacing the whole editor text enters TEST-2 as typing does. The box must then select
        // the one barcode starting with it and fill the center box with * and the center of tool
        // 9001.
        act(() -> {
            JTextComponent editor = (JTextComponent) box(0).getEditor().getEditorComponent();
            editor.selectAll();
            editor.replaceSelection("TEST-2");
        });
        assertEquals("TEST-2-CAPS", box(0).getSelectedItem());
        assertEquals(List.of("*", "Koeln"), items(1));
    }

    @Test
    public void choosingBarcodeOrCenterFillsCentersAndClears() throws Exception {
        insert("catbase_3_capsule_", "TEST-3", 9002, 1);
        insert("catbase_3_capsule_", "TEST-3", 9001, 2);
        // Tool 9003 has no tool_description row, so this barcode has no center and only * is
        // offered.
        insert("catbase_3_capsule_", "TEST-3-NO-TOOL", 9003, 1);
        open();
        choose(0, "TEST-3-NO-TOOL");
        assertEquals(List.of("*"), items(1));
        assertEquals(List.of("Error: There is no test for this barcode at this center."), press("Do plot/log"));
        assertEquals(List.of("Warning: You must generate the data"), press("StepBack"));
        choose(0, "TEST-3");
        assertEquals(List.of("*", "Koeln", "Saclay"), items(1));
        press("Do plot/log");
        // Changing the center after a plot clears log and chart, and so does choosing the same
        // barcode again below.
        choose(1, "Koeln");
        assertCleared();
        press("Do plot/log");
        choose(0, "TEST-3");
        assertCleared();
    }

    @Test
    public void steppingRedrawsLogAndChart() throws Exception {
        for (int day = 1; day <= 3; day++) insert("catbase_3_capsule_", "TEST-6", 9001, day);
        open();
        choose(0, "TEST-6");
        for (String button : List.of("Rewind", "StepBack", "StepForward", "FastForward"))
            assertEquals(List.of("Warning: You must generate the data"), press(button));
        press("Do plot/log");
        // Do plot/log shows the newest test. Rewind goes to the oldest, FastForward to the newest,
        // and the single steps move one test at a time by date.
        press("Rewind");
        assertShowsTest(1);
        press("StepForward");
        assertShowsTest(2);
        press("FastForward");
        assertShowsTest(3);
        press("StepBack");
        assertShowsTest(2);
    }

    @Test
    public void steppingStopsAtFirstAndLastTest() throws Exception {
        insert("catbase_3_capsule_", "TEST-6", 9001, 1);
        insert("catbase_3_capsule_", "TEST-6", 9001, 2);
        open();
        choose(0, "TEST-6");
        press("Do plot/log");
        // Do plot/log shows day 2, the last test, so StepForward stays there. After Rewind,
        // StepBack stays at day 1.
        press("StepForward");
        assertShowsTest(2);
        press("Rewind");
        press("StepBack");
        assertShowsTest(1);
    }

    @Test
    public void clearEmptiesChartAndLog() throws Exception {
        insert("catbase_3_capsule_", "TEST-7", 9001, 1);
        open();
        choose(0, "TEST-7");
        press("Do plot/log");
        press("Clear plot/log");
        assertCleared();
        // After Clear, the stepping buttons only warn, as before the first Do plot/log.
        assertEquals(List.of("Warning: You must generate the data"), press("StepBack"));
    }

    @Test
    public void logPopupMenuChangesFontSize() throws Exception {
        open();
        // Each item changes the font by 2 points: 14 after increasing, 12 again after decreasing.
        popupItem("Increase police size");
        assertEquals(14, log().getFont().getSize());
        popupItem("Decrease police size");
        assertEquals(12, log().getFont().getSize());
    }

    @Test
    public void readsVersionOneTableAndReportsMissingAction() throws Exception {
        // Renames every CATBASE row, including the version 3 row from @Before, so the plug-in
        // finds no such action; the error names the plug-in by the constructor's name.
        sql("update action_description set action='CATBASE-hidden' where action='CATBASE'");
        try {
            assertEquals(List.of("Error: The CAT action does not exist on this database, you can't use this "
                    + name + " plugin."), open());
            // With only version 1 of the action, the plug-in reads the catbase_1_capsule_ table.
            sql("insert into action_description values ('CATBASE',1)");
            insert("catbase_1_capsule_", "TEST-V1", 9001, 1);
            open();
            choose(0, "TEST-V1");
            press("Do plot/log");
            assertShowsTest(1);
        } finally {
            // Runs even when an assertion fails, so @After and later tests find the version 3
            // action again.
            sql("delete from action_description where action='CATBASE' and action_version=1");
            sql("update action_description set action='CATBASE' where action='CATBASE-hidden'");
        }
    }

    @Test
    public void centerBoxChoosesAllOrOneCentersTests() throws Exception {
        // One test per center. * shows both, the newer day 2 at Saclay first. Each single center
        // then holds one test, so Rewind stays on it.
        insert("catbase_3_capsule_", "TEST-C", 9001, 1);
        insert("catbase_3_capsule_", "TEST-C", 9002, 2);
        open();
        choose(0, "TEST-C");
        press("Do plot/log");
        assertShowsTest(2);
        press("Rewind");
        assertShowsTest(1);
        choose(1, "Koeln");
        press("Do plot/log");
        assertShowsTest(1);
        choose(1, "Saclay");
        press("Do plot/log");
        press("Rewind");
        assertShowsTest(2);
    }
}
