/*
 * Builds a Swing panel that reads capsule test records from a CATBASE table and shows them one
 * record at a time: a chart of measured resolutions against specification lines, and a text log of
 * the record's fields. InitPanel picks the table from the highest CATBASE action version, fills
 * the barcode list and lays out the controls, chart and log. actionPerformed drives everything
 * else. Choosing a barcode loads its centers, and "Do plot/log" runs the query into vTests and
 * points iterator at the newest row. The four step buttons move iterator, and each move calls
 * displayLog and then generateChart, which builds three datasets from the same row. The step
 * buttons work only while dataGenerated is OK, and Init sets it back whenever the barcode, the
 * center or Clear resets the view.
 */
import constdb.browser.Common.PluginInterface;
import constdb.browser.Components.BBToolbar;
import constdb.db.connect.DBConnection;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.block.BlockContainer;
import org.jfree.chart.block.BorderArrangement;
import org.jfree.chart.block.EmptyBlock;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.title.CompositeTitle;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

/**
 * ResCapsV0 is a repository browser that allows the user to browse
 * the capsule resolutions obtained from the CATBASE action:
 * the user chooses a barcode and a center, then steps through the tests,
 * each one displayed as a chart and a log.
*/
public class ResCapsV0 extends JPanel implements PluginInterface, ActionListener {
    
    /**
     * Connection obtained once in InitPanel and reused for every query the panel runs.
     */
    private DBConnection db;
    /**
     * jcBarcode lists "None" plus each distinct object_id in the capsule table; jcCenter is
     * rebuilt for each chosen barcode, with "*" standing for all centers.
     */
    private JComboBox jcBarcode,jcCenter;
    private JLabel jlDate;
    private JButton jbStepBack;
    private JButton jbStepForward;
    private JButton jbRewind;
    private JButton jbFastForward;
    private JPanel panelPlot; 
    private JPanel thePlot;
    private JButton jbCreate;
    private JButton jbClear;
    /**
     * Single chart created once in InitPanel; generateChart, clearPlot and Init refill or empty
     * its plot, title and subtitles instead of building a new chart.
     */
    private JFreeChart jfreechart;
    /**
     * Read-only log that displayLog rewrites for the current row; its popup menu changes the font
     * size.
     */
    private JTextArea jtLog;
    private JMenuItem menuItemI;
    private JMenuItem menuItemD;
    /**
     * Preferred panel size: a tenth of the first screen's width less 200, and a tenth of its
     * height.
     */
    private int nW, nH;

    final int OK = 1, toDO = 0;
    private int dataGenerated = toDO;
    /**
     * Rows from the Do plot/log query, each a Vector of 39 column strings in select order: 0
     * tdate, 11 LabellingCode, 12 to 15 energy labels, 16 to 19 nominal resolutions, 20 to 23
     * measured resolutions, 24 object_id, then descriptive fields up to 38.
     */
    private Vector vTests = null;    
    /**
     * Index of the row on display in vTests; -1 before the first query, then kept between 0 and
     * size-1 by the step buttons.
     */
    private int iterator = -1;
    /**
     * True when the labelling convention had to be guessed from a partial or missing code, false
     * when the code matched one of the exact strings.
     */
    private boolean guessed=false;
    /**
     * The tdate text must follow this pattern for generateChart to parse it into the chart title.
     */
    final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Capsule table name chosen from the CATBASE version; it stays "unknown" when the version is
     * neither 1 nor 3, and that name then goes into the queries as is.
     */
    private String catbaseTable = "unknown"; 
    /*---end of attributes---------------------------------------------------*/
    
    /*---methods-------------------------------------------------------------*/
    public ResCapsV0() {
        // Any failure while building, including a failed database lookup, is only printed, so the
        // panel can end up partly built or empty.
        try{
            InitPanel();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    
     /**
      * Order matters: the table name must be set from the CATBASE version before the barcode query
      * below uses it.
      */
     public void InitPanel() throws Exception{   
        db = DBConnection.getConnection();
        
        /*--Check if the action CATBASE exists----------------------------*/
        String maxV="select max(action_version) from action_description where action='CATBASE'";
        // Highest registered CATBASE version, returned as a single word; it decides which capsule
        // table is read.
        String VerCAT=db.queryOneWord(maxV);
        
        // The lookup's no-result answer is compared literally, quotes included; in that case an
        // error is shown and nothing else is built, leaving the panel blank.
        if (VerCAT.equals("'NOT FOUND'")) {
            Error("The CAT action does not exist on this database, you can't use this ResCaps plugin.");    
            return;
        } else {
            // Only versions 3 and 1 map to a table, and the two tests cannot both match.
            if ( VerCAT.equals("3"))
                catbaseTable = "catbase_3_capsule_";
            if ( VerCAT.equals("1"))
                catbaseTable = "catbase_1_capsule_";
        }
        
        // Create main panel
        JPanel panel = new JPanel(new BorderLayout());
        panel.setToolTipText("ResCaps V0.3");
        
        // Create panel northright:
        JPanel panelNorthRight = new JPanel(new GridBagLayout());
        // One constraints object is reused for every cell in both control rows, and its fields
        // keep their last values; gridy stays 0 and fill stays horizontal unless set again.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL; 
        c.weightx = 1.0;
        c.gridx=0; c.gridy=0; c.anchor = GridBagConstraints.LINE_START; 
        panelNorthRight.add(new JLabel("Barcode of the capsule:", SwingConstants.RIGHT),c);
        c.gridx=0; c.gridy=1; 
        // Empty label in row 1 adds a blank second row under the barcode label.
        panelNorthRight.add(new JLabel(" "),c);
        jcBarcode = new JComboBox();
        AutoCompletion.enable(jcBarcode);
        c.gridx=1; c.gridy=0; 
        panelNorthRight.add(jcBarcode, c);
        c.gridx=2; 
        panelNorthRight.add(new JLabel("Center of the CAT:", SwingConstants.RIGHT),c);
        jcCenter = new JComboBox();
        c.gridx=3; 
        panelNorthRight.add(jcCenter, c);
        
        // Get barcodes from CATbase for ``capsule''
        Vector vBarcodes=db.query("SELECT distinct object_id from "+catbaseTable+" order by object_id");
        jcBarcode.addItem("None");
        for (int i=0; i<vBarcodes.size();i++) 
            jcBarcode.addItem( (String)((Vector)vBarcodes.get(i)).get(0));
        // The listener is added after the items are filled in, so filling the list does not run
        // the barcode handler.
        jcBarcode.addActionListener(this);
        // Centers are loaded only once a barcode is picked; until then the list holds only "None".
        jcCenter.addItem("None");
        jcCenter.addActionListener(this);        
        
        c.gridx=4; 
        panelNorthRight.add(new JLabel(""),c);    
        // Buttons get weightx 0 so that spare width goes to the labels, the combos and the spacer
        // at gridx 4.
        c.gridx=5; c.weightx = 0.0; 
        jbCreate = new JButton("Do plot/log");
        jbCreate.addActionListener(this);
        panelNorthRight.add(jbCreate,c);
        c.gridx=6;
        jbClear = new JButton("Clear plot/log");
        jbClear.addActionListener(this);
        panelNorthRight.add(jbClear, c);

        // Add panel with the buttons to step through the tests
        JPanel panelRange = new JPanel(new GridBagLayout());
        // Icons come from the system class loader's classpath under constdb/icons.
        jbRewind = new JButton(new ImageIcon( ClassLoader.getSystemResource("constdb/icons/Rewind.gif")));
        jbRewind.addActionListener(this);
        jbStepBack = new JButton(new ImageIcon( ClassLoader.getSystemResource("constdb/icons/StepBack.gif")));
        jbStepBack.addActionListener(this);
        jbStepForward = new JButton(new ImageIcon( ClassLoader.getSystemResource("constdb/icons/StepForward.gif")));
        jbStepForward.addActionListener(this);
        jbFastForward = new JButton(new ImageIcon( ClassLoader.getSystemResource("constdb/icons/FastForward.gif")));
        jbFastForward.addActionListener(this);
        // Step buttons sit in one row, left to right: oldest, previous, next, newest.
        c.gridx=0; c.weightx = 0.0;
        panelRange.add(jbRewind, c);
        c.gridx=1; 
        panelRange.add(jbStepBack, c);
        c.gridx=2; 
        panelRange.add(jbStepForward, c);
        c.gridx=3; 
        panelRange.add(jbFastForward, c);        

        // Draw graphic panel for the resolutions
        jfreechart = ChartFactory.createBarChart(
        		"Capsule Resolution",      // chart title
                "Channel (AGATA labelling convention)",            // domain axis label
                "Value in keV",               // range axis label
                null,                  // data
                PlotOrientation.VERTICAL,           // orientation
                false,                  // include legend
                true,                  // tooltips?
                false);                // URLs?
        // ChartPanel listens to the chart, so later changes to jfreechart repaint here without
        // replacing the panel.
        thePlot = new ChartPanel(jfreechart);
        
        /*-Compute nW,nH values--*/
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        // Example: on a 1920 by 1080 first screen, width is 1720 and the preferred size becomes
        // 172 by 108; the surrounding scroll panes let content larger than that be scrolled.
        double width= gs[0].getDisplayMode().getWidth()-200;
        double height= gs[0].getDisplayMode().getHeight();
        nW = (int) (0.10*width);
        nH = (int) (0.10*height);

        /*-ends------------------*/        
        thePlot.setVisible(true);
        panelPlot = new JPanel();
        panelPlot.setLayout(new BorderLayout());
        panelPlot.add(thePlot,BorderLayout.CENTER);

         // Create text area for the log field       
         jtLog = new JTextArea(6, 60);
         // Log text wraps at word boundaries so long field values stay within the visible width.
         jtLog.setEditable(false);
         jtLog.setFont(new Font("Serif", Font.ITALIC, 12));
         jtLog.setLineWrap(true);
         jtLog.setWrapStyleWord(true);
         // Must run after jtLog is created, since the popup listener is attached to it.
         createPopupMenu();
         JScrollPane textAreaScrollPane = new JScrollPane(jtLog,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);


        // Create mid panel first add the plot panel
        JPanel panelMid = new JPanel(new BorderLayout());
        panelMid.add(panelPlot,BorderLayout.CENTER);
        panelMid.add(panelRange,BorderLayout.SOUTH);
        // Fill main panel
        panel.add(panelNorthRight,BorderLayout.NORTH);
        panel.add(panelMid, BorderLayout.CENTER);


        // SOUTH holds only the "Log Area:" caption; the log itself is the lower pane of the split
        // below.
        panel.add(new JLabel("Log Area:"), BorderLayout.SOUTH);
        JScrollPane scrollPane = new JScrollPane(panel);
        // Controls, chart and step buttons form the upper pane and the log the lower one, with
        // one-touch arrows to collapse either.
        JSplitPane jsplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPane, textAreaScrollPane);
        jsplit.setOneTouchExpandable(true);
        JScrollPane scrollPaneFinal= new JScrollPane(jsplit, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // add plot panel to the mainframe
        this.setLayout(new BorderLayout());
        this.add(scrollPaneFinal, BorderLayout.CENTER);
        this.setPreferredSize(new Dimension(nW, nH));
     }
 	private void Init(){
 		if (jfreechart !=null){
 			jfreechart.clearSubtitles();
 			CategoryPlot newPlot = (CategoryPlot) jfreechart.getPlot();
 			newPlot.setDataset(0,null);
 			newPlot.setDataset(1, null);
 			newPlot.setDataset(2, null);
 			jfreechart.setTitle("Capsule resolution");
 			jtLog.setText(null);
 			dataGenerated=toDO;
		}

 	}
 	
 	/**
 	 * Chart-only reset, used when a row cannot be plotted; the log and the loaded rows stay, so
 	 * stepping still works.
 	 */
 	private void clearPlot (){
 		if (jfreechart !=null){
 			jfreechart.clearSubtitles();
 			CategoryPlot newPlot = (CategoryPlot) jfreechart.getPlot();
 			newPlot.setDataset(0,null);
 			newPlot.setDataset(1, null);
 			newPlot.setDataset(2, null);
 			jfreechart.setTitle("Capsule resolution");
		}
 	}
    
 	/*----oneResValIsEmpty ---------------------------------------------------*/
 	private boolean oneResValIsEmpty (int it){
 		// Columns 12 to 23 hold the four energy labels and the four nominal and four measured
 		// resolutions, all read by the chart builders; a null in any of them keeps the row from
 		// being plotted. Empty strings pass this check.
 		for ( int i=12; i<=23; i++) 
 			if (( ((Vector) vTests.get(it)).get(i) )==null) return true;
 		return false;
 	}

 	/*----checkLabellingConvention --------------------------------------------*/
 	private int checkLabellingConvention(int it){
 		// Returns 1 for any of the three exact codes; otherwise 2, 3 or 4 when the upper-cased
 		// code contains IKP, CANBERRA or AGATA, tested in that order; 0 for null or anything else.
 		// Example: "ikp v2" gives 2, and a code containing both IKP and AGATA also gives 2.
 		if (((Vector) vTests.get(it)).get(11)==null) return 0;
 		String ck=(String) ((Vector) vTests.get(it)).get(11);
 		if (ck.equals("IKP labelling convention: A1=1 A6=6 F6=36")) return 1;
 		else if (ck.equals("CANBERRA labelling convention: A1=1 A6=6 F6=36")) return 1;
 	 	else if (ck.equals("AGATA labelling convention: A1=1 A6=6 F6=36")) return 1;
 		else if (ck.toUpperCase().contains("IKP")) return 2;
 		else if (ck.toUpperCase().contains("CANBERRA")) return 3;
 		else if (ck.toUpperCase().contains("AGATA")) return 4;
 		else return 0;
 	}

 	/*--displayLog----------------------------------------------------------*/
	private void displayLog(int it) {
		// Prints every column of the row in a grouped order rather than select order: test and
		// tool fields, then the resolution block, then descriptive fields, with object_id last.
		// Null columns print as "null".
		if (it>=0 && vTests != null) { 
			jtLog.setText(null);
			jtLog.append("tdate: "+(String)((Vector)vTests.get(it)).get(0)+"\n");
			jtLog.append("test_id: "+(String)((Vector)vTests.get(it)).get(1)+"\n");
			jtLog.append("status: "+(String)((Vector)vTests.get(it)).get(2)+"\n" );
			jtLog.append("Tool: "+(String)((Vector)vTests.get(it)).get(5)+", "+(String)((Vector)vTests.get(it)).get(6)+", "+
												(String)((Vector)vTests.get(it)).get(7)+", "+(String)((Vector)vTests.get(it)).get(8)+", "+
												(String)((Vector)vTests.get(it)).get(9)+ "\n");
			jtLog.append("CATBASE_val: "+(String)((Vector)vTests.get(it)).get(3)+"\n");
			jtLog.append("operator: "+(String)((Vector)vTests.get(it)).get(10)+"\n");
			jtLog.append("tcomment: "+(String)((Vector)vTests.get(it)).get(4)+"\n");
			jtLog.append("--------------------------------------------------------------------------------------------\n");
			jtLog.append("Labelling code: "+ (String) ((Vector) vTests.get(it)).get(11)+"\n");
			jtLog.append("ELowCor: "+(String)((Vector)vTests.get(it)).get(12)+"\n" );
			jtLog.append("EHighCore: "+(String)((Vector)vTests.get(it)).get(13)+"\n" );
			jtLog.append("ELowSeg: "+(String)((Vector)vTests.get(it)).get(14)+"\n" );
			jtLog.append("EHighSeg: "+(String)((Vector)vTests.get(it)).get(15)+"\n" );
			jtLog.append("NomiResLowCor: "+(String)((Vector)vTests.get(it)).get(16)+"\n" );
			jtLog.append("NomiResHighCor: "+(String)((Vector)vTests.get(it)).get(17)+"\n" );
			jtLog.append("NomiResLowSeg: "+(String)((Vector)vTests.get(it)).get(18)+"\n" );
			jtLog.append("NomiResHighSeg: "+(String)((Vector)vTests.get(it)).get(19)+"\n" );
			jtLog.append("ResLowCor: "+(String)((Vector)vTests.get(it)).get(20)+"\n" );
			jtLog.append("ResHighCor: "+(String)((Vector)vTests.get(it)).get(21)+"\n" );
			jtLog.append("ResLowSeg: "+(String)((Vector)vTests.get(it)).get(22)+"\n" );
			jtLog.append("ResHighSeg: "+(String)((Vector)vTests.get(it)).get(23)+"\n" );
			jtLog.append("Efficiency: "+(String)((Vector)vTests.get(it)).get(25)+"\n" );
			jtLog.append("StatusCaps : "+(String)((Vector)vTests.get(it)).get(26)+"\n" );
			jtLog.append("Report : "+(String)((Vector)vTests.get(it)).get(27)+"\n" );
			jtLog.append("Authors : "+(String)((Vector)vTests.get(it)).get(28)+"\n" );
			jtLog.append("Preamplifiers : "+(String)((Vector)vTests.get(it)).get(29)+"\n" );
			jtLog.append("MainAmplifier : "+(String)((Vector)vTests.get(it)).get(30)+"\n" );
			jtLog.append("ShapingTime : "+(String)((Vector)vTests.get(it)).get(31)+"\n" );
			jtLog.append("MCAType : "+(String)((Vector)vTests.get(it)).get(32)+"\n" );
			jtLog.append("CapsPosition : "+(String)((Vector)vTests.get(it)).get(33)+"\n" );
			jtLog.append("HighVoltage : "+(String)((Vector)vTests.get(it)).get(34)+"\n" );
			jtLog.append("TestCryostat : "+(String)((Vector)vTests.get(it)).get(35)+"\n" );
			jtLog.append("PT100 : "+(String)((Vector)vTests.get(it)).get(36)+"\n" );
			jtLog.append("Sources : "+(String)((Vector)vTests.get(it)).get(37)+"\n" );
			jtLog.append("Channel : "+(String)((Vector)vTests.get(it)).get(38)+"\n" );
			jtLog.append("object_id: "+(String)((Vector)vTests.get(it)).get(24)+"\n" );
			// Moves the caret to the start so the scroll pane shows the top of the new text.
			jtLog.setCaretPosition(0);
		} else Error("it<0 or vTests is null");
	}
    /*---displayLog ends-----------------------------------------------------*/
	
	/*---CreateHistos-------------------------------------------------------*/
    private CategoryDataset createHistos(int it) {
    	// Builds two bar series of measured resolution: low energy from ResLowCor and ResLowSeg,
    	// high energy from ResHighCor and ResHighSeg, spread over 43 categories.
    	DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    	// Label name for LowSegments
    	String otherLabelName=(String)((Vector)vTests.get(it)).get(14);
      	String otherLabelName2=(String)((Vector)vTests.get(it)).get(15);
       	// These category names must match the ones built in the two specification builders, so all
       	// three datasets share the same axis positions.
       	Vector categories = new Vector();

   		// Label name for Core and Highsement
    	String CoreLabelName=(String)((Vector)vTests.get(it)).get(12);
    	String CoreLabelName2=(String)((Vector)vTests.get(it)).get(13); 
   		// Series names come from the energy labels. If segment and core energies match, both
   		// "1332" for example, the name is "1332 keV". A segment energy of "122" with a core of
   		// "1332" gives "122 keV (Core at 1332 keV)".
   		if  ( otherLabelName.compareTo(CoreLabelName)==0 ) 
    		otherLabelName=otherLabelName.concat(" keV");
    	else otherLabelName=otherLabelName.concat(" keV (Core at ").concat(CoreLabelName).concat(" keV)");
	   	if ( otherLabelName2.compareTo(CoreLabelName2)==0 ) 
    		otherLabelName2=otherLabelName2.concat(" keV");
    	else otherLabelName2=otherLabelName2.concat(" keV (Core at ").concat(CoreLabelName2).concat(" keV)");

    	// Label names for quadrants
    	categories.addElement("Core");
    	// Category positions: 0 is Core, then each quadrant letter followed by its six segments,
    	// so A is 1, A1 to A6 are 2 to 7, B is 8, and F6 is 42.
    	categories.addElement("A");
    	for (int i=1;i<=6;i++) categories.addElement("A".concat(Integer.toString(i)) );
    	categories.addElement("B");
    	for (int i=1;i<=6;i++) categories.addElement("B".concat(Integer.toString(i)) );
    	categories.addElement("C");
    	for (int i=1;i<=6;i++) categories.addElement("C".concat(Integer.toString(i)) );
    	categories.addElement("D");
    	for (int i=1;i<=6;i++) categories.addElement("D".concat(Integer.toString(i)) );
    	categories.addElement("E");
    	for (int i=1;i<=6;i++) categories.addElement("E".concat(Integer.toString(i)) );
    	categories.addElement("F");
    	for (int i=1;i<=6;i++) categories.addElement("F".concat(Integer.toString(i)) );
    	
   	   	/* Values for the core are taken from columns number 20 and 21         */
       	String coreZero = (String)((Vector)vTests.get(it)).get(20);
       	String coreOne = (String)((Vector)vTests.get(it)).get(21);
       	// An empty core value only warns and leaves that bar out; a non-numeric one throws
       	// NumberFormatException, which generateChart catches.
       	if  ( coreZero.isEmpty()  ) {
    		Warning("The field ResLowCor is empty");
       	} else {
           	dataset.addValue(Double.parseDouble(coreZero),otherLabelName,(String)categories.elementAt(0));   		
       	}
       	if  ( coreOne.isEmpty()  ) {
    		Warning("The field ResHighCor is empty");
    	} else {
    		dataset.addValue(Double.parseDouble(coreOne),otherLabelName2,(String)categories.elementAt(0));
    	}
       	// Compute histogram for segment values, but check if the number of values is 36!
    	String vLabellingCode=(String)((Vector)vTests.get(it)).get(11);
       	String vLow0 = (String)((Vector)vTests.get(it)).get(22);
       	// Segment values arrive as one space-separated string and exactly 36 tokens are required;
       	// a doubled space or a missing value changes the count, and the whole series is skipped
       	// with a warning.
       	String [] temp= vLow0.split(" ");    
       	if (temp.length==36) {
        	String [] agataValues=temp;
        	// Both checks remap from the original tokens, so the last matching convention wins;
        	// with no match the values are taken as already in AGATA order.
        	if ( (vLabellingCode != null) && vLabellingCode.toUpperCase().contains("IKP"))
       			agataValues=IKPtoAgataLabellingConvention(temp);
        	if ( (vLabellingCode != null) && vLabellingCode.toUpperCase().contains("CANBERRA"))
           		agataValues=CanberratoAgataLabellingConvention(temp);

    		int k=1;
       		// A zero at a quadrant-letter category puts that letter on the axis with no visible
       		// bar.
       		dataset.addValue(0.0,otherLabelName2,(String)categories.elementAt(k));

    		// k counts the quadrant letters passed, so i+k+1 skips them. At i 0 to 5 the values
    		// land on 2 to 7 (A1 to A6). At i 6, k becomes 2, a zero goes to 8 (B) and the value
    		// to 9 (B1). At i 35, k is 6 and the value lands on 42 (F6).
    		for (int i=0;i<36;i++) {
    			String s = agataValues[i];
    			if ((i%6 == 0) && i!=0) {
    				k++;
    				dataset.addValue(0.0,otherLabelName,(String)categories.elementAt(i+k));
    				dataset.addValue(Double.parseDouble(s),otherLabelName,(String)categories.elementAt(i+k+1));
    			} else dataset.addValue(Double.parseDouble(s),otherLabelName,(String)categories.elementAt(i+k+1));
    		} 
    	} else {
    		Warning("The number of values of the field ResLowSeg is not 36,\n the corresponding histogram won't be displayed.");
    	}
       	// Compute histogram for segment values, but check if the number of values is 36!
       	String vHigh0 = (String)((Vector)vTests.get(it)).get(23);
       	// Same layout and index arithmetic as the low-energy segments, for the high-energy series.
       	temp=vHigh0.split(" ");
       	if (temp.length==36) {
        	String [] agataValues=temp;
        	if ( (vLabellingCode != null) && vLabellingCode.toUpperCase().contains("IKP"))
       			agataValues=IKPtoAgataLabellingConvention(temp);        	
        	if ( (vLabellingCode != null) && vLabellingCode.toUpperCase().contains("CANBERRA"))
           		agataValues=CanberratoAgataLabellingConvention(temp);

           int k=1;
    		dataset.addValue(0.0,otherLabelName2,(String)categories.elementAt(k));
    		for (int i=0;i<36;i++) {
    			String s = agataValues[i];
    			if ((i%6 == 0) && i!=0) {
    				k++;
    				dataset.addValue(0.0,otherLabelName2,(String)categories.elementAt(i+k));
    				dataset.addValue(Double.parseDouble(s),otherLabelName2,(String)categories.elementAt(i+k+1));
    			} else dataset.addValue(Double.parseDouble(s),otherLabelName2,(String)categories.elementAt(i+k+1));
    		} 
       	}  else {
      		Warning("The number of values of the field ResHighSeg is not 36,\n the corresponding histogram won't be displayed.");
    	}

    	return dataset;
    }
    /*--CreateHistos ends---------------------------------------------------*/
 	
    
    private String [] IKPtoAgataLabellingConvention (String [] ikpConvention) {
       	// Regroups IKP order into AGATA order. AGATA A takes IKP values 30 to 35, and each later
       	// AGATA quadrant takes the IKP quadrant before it. So IKP value 0 becomes B1 and value 29
       	// becomes F6.
       	String [] agataConvention = new String [36];
       	for (int i=0;i<6;i++) {
       		agataConvention[i]=ikpConvention[30+i];							// A
       		agataConvention[6+i]=ikpConvention[i];							// B
       		agataConvention[12+i]=ikpConvention[6+i];					// C
       		agataConvention[18+i]=ikpConvention[12+i];				// D
       		agataConvention[24+i]=ikpConvention[18+i];				// E
       		agataConvention[30+i]=ikpConvention[24+i];				// F
       	}
    	return agataConvention;
    }
    
    private String [] CanberratoAgataLabellingConvention (String [] CanberraConvention) {
       	// Keeps quadrants A and D in place and reverses the rest: AGATA B takes Canberra values 30
       	// to 35, C takes 24 to 29, E takes 12 to 17 and F takes 6 to 11; Canberra value 6, for
       	// instance, becomes F1.
       	String [] agataConvention = new String [36];
       	for (int i=0;i<6;i++) {
       		agataConvention[i]=CanberraConvention[i];						// A
       		agataConvention[6+i]=CanberraConvention[30+i];			// B
       		agataConvention[12+i]=CanberraConvention[24+i];		// C
       		agataConvention[18+i]=CanberraConvention[18+i];		// D
       		agataConvention[24+i]=CanberraConvention[12+i];		// E
       		agataConvention[30+i]=CanberraConvention[6+i];			// F
       	}
    	return agataConvention;
    }
    
    /*---CreateSpecifLowEnergy-----------------------------------------------*/
    private CategoryDataset createSpecifLowEnergy(int it) {
    	// Builds the low-energy specification: NomiResLowCor as one point at Core, and
    	// NomiResLowSeg repeated at every other category, quadrant letters included, so it draws
    	// as a flat line.
    	String series1 = "Specification low and high energy";
       	Vector categories = new Vector();

    	// Label names for quadrants
    	categories.addElement("Core");
       	categories.addElement("A");
       	for (int i=1;i<=6;i++) categories.addElement("A".concat(Integer.toString(i)) );
       	categories.addElement("B");
       	for (int i=1;i<=6;i++) categories.addElement("B".concat(Integer.toString(i)) );
       	categories.addElement("C");
       	for (int i=1;i<=6;i++) categories.addElement("C".concat(Integer.toString(i)) );
       	categories.addElement("D");
       	for (int i=1;i<=6;i++) categories.addElement("D".concat(Integer.toString(i)) );
       	categories.addElement("E");
       	for (int i=1;i<=6;i++) categories.addElement("E".concat(Integer.toString(i)) );
       	categories.addElement("F");
       	for (int i=1;i<=6;i++) categories.addElement("F".concat(Integer.toString(i)) );
       	
    	DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    	String vZero = (String)((Vector)vTests.get(it)).get(16);
    	String vOne = (String)((Vector)vTests.get(it)).get(18);
    	
    	/*---Empty values are skipped------*/
    	if  ( !vZero.isEmpty()  ) dataset.addValue(Double.parseDouble(vZero),series1,(String)categories.elementAt(0));
    	if  ( !vOne.isEmpty()  ) for (int i=1; i<categories.size();i++){
    		dataset.addValue(Double.parseDouble(vOne),series1,(String)categories.elementAt(i));
    	}
    	
    	return dataset;
    }
    /*---CreateSpecifLowEnergy ends------------------------------------------*/
    
    
    /*--CreateSpecifHighEnergy----------------------------------------------*/
    private CategoryDataset createSpecifHighEnergy(int it) {
    	// Same as the low-energy builder but from NomiResHighCor and NomiResHighSeg; it lives in
    	// its own dataset, so the shared series name does not merge the two lines.
    	String series1 = "Specification low and high energy";
      	Vector categories = new Vector();

    	// Label names for quadrants
    	categories.addElement("Core");
       	categories.addElement("A");
       	for (int i=1;i<=6;i++) categories.addElement("A".concat(Integer.toString(i)) );
       	categories.addElement("B");
       	for (int i=1;i<=6;i++) categories.addElement("B".concat(Integer.toString(i)) );
       	categories.addElement("C");
       	for (int i=1;i<=6;i++) categories.addElement("C".concat(Integer.toString(i)) );
       	categories.addElement("D");
       	for (int i=1;i<=6;i++) categories.addElement("D".concat(Integer.toString(i)) );
       	categories.addElement("E");
       	for (int i=1;i<=6;i++) categories.addElement("E".concat(Integer.toString(i)) );
       	categories.addElement("F");
       	for (int i=1;i<=6;i++) categories.addElement("F".concat(Integer.toString(i)) );
       	
    	DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    	String vZero = (String)((Vector)vTests.get(it)).get(17);
    	String vOne = (String)((Vector)vTests.get(it)).get(19);
    	
    	/*---Empty values are skipped----------*/
    	if ( !vZero.isEmpty()  ) dataset.addValue(Double.parseDouble(vZero),series1,(String)categories.elementAt(0));
    	if ( !vOne.isEmpty()   ) for (int i=1; i<categories.size();i++){
    		dataset.addValue(Double.parseDouble(vOne),series1,(String)categories.elementAt(i));
    	}
    	return dataset;
    }
    /*---CreateSpecifHighEnergy ends--------------------------------------*/
    
    
    /*---generateChart (main)-----------------------------------------------*/
    /*-  building final chart                                               */
    /*----------------------------------------------------------------------*/
    private JFreeChart  generateChart (int it){
    		if (jfreechart!=null) {
    			try{
    				// Drops the previous row's legend so legends do not pile up as the user steps
    				// through rows.
    				jfreechart.clearSubtitles();
    				String objId = (String)((Vector)vTests.get(it)).get(24);
    				Date date=null;

    				final SimpleDateFormat sdformat = new SimpleDateFormat(DATE_FORMAT);
    				try {
    					date = sdformat.parse((String)((Vector)vTests.get(it)).get(0));
    				} catch (ParseException e) {
    					e.printStackTrace();
    				}
    				// The tdate text parsed with DATE_FORMAT is shown in medium date-time style
    				// with an English locale, after the object_id in the title.
    				DateFormat f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM,new Locale("EN","en"));
    				jfreechart.setTitle("Capsule "+objId+" resolution at "+f.format(date) );
    				CategoryPlot newPlot = (CategoryPlot) jfreechart.getPlot();
    
    				CategoryDataset set1 = createHistos(it);
    				CategoryDataset set2 = createSpecifLowEnergy(it);
    				CategoryDataset set3 = createSpecifHighEnergy(it);
    
    				// Dataset slots fix the roles: 0 holds the measured bars, 1 the low-energy
    				// specification and 2 the high-energy one; Init and clearPlot empty these same
    				// three slots.
    				newPlot.setDataset(0,set1);
    				newPlot.setDataset(1, set2);
    				newPlot.setDataset(2, set3);
    				// Both specification datasets use the bar dataset's axis, so all values read
    				// on one keV scale.
    				newPlot.mapDatasetToRangeAxis(1, 0);
    				newPlot.mapDatasetToRangeAxis(2, 0);
    				newPlot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.DOWN_45);
    
    				// One line renderer with point shapes hidden serves datasets 1 and 2; renderer
    				// 0 stays the bar renderer from createBarChart.
    				LineAndShapeRenderer lsr = new LineAndShapeRenderer();
    				lsr.setBaseShapesVisible(false);
    				lsr.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
    
    				newPlot.setRenderer(1, lsr);
    				newPlot.setRenderer(2, lsr);
    				// FORWARD draws dataset 0 first, so the specification lines are painted over
    				// the bars.
    				newPlot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
    				
    				LegendTitle legend1 = new LegendTitle(newPlot.getRenderer(0));
    				legend1.setMargin(new RectangleInsets(2, 2, 2, 2));
    				legend1.setFrame(new BlockBorder());
    
    				LegendTitle legend2 = new LegendTitle(newPlot.getRenderer(1));
    				legend2.setMargin(new RectangleInsets(2, 2, 2, 2));
    				legend2.setFrame(new BlockBorder());
    
    				LegendTitle legend3 = new LegendTitle(newPlot.getRenderer(2));
    				legend3.setMargin(new RectangleInsets(2, 2, 2, 2));
    				legend3.setFrame(new BlockBorder());
    
    				// Legends built from the renderers go into a border-arranged container, which
    				// CompositeTitle turns into a single subtitle at the bottom of the chart.
    				BlockContainer container = new BlockContainer(new BorderArrangement());
    				container.add(legend1, RectangleEdge.LEFT);
    				container.add(legend2, RectangleEdge.RIGHT);
    				container.add(legend3, RectangleEdge.RIGHT);
    				container.add(new EmptyBlock(2000.0, 0.0));
    
    				CompositeTitle legendtitle = new CompositeTitle(container);
    				legendtitle.setPosition(RectangleEdge.BOTTOM);
    				jfreechart.addSubtitle(legendtitle);
    				// Reapplies the current chart theme after the plot and legend changes.
    				ChartUtilities.applyCurrentTheme(jfreechart);
    			}  catch (ResCapsException | NumberFormatException e) {
    		        // Restore the pointer.
    		    	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    		    	// On a bad number or a ResCapsException the plot is emptied and the message
    		    	// shown; resetting the cursor matters because the Do plot/log handler sets the
    		    	// wait cursor before charting.
    		    	clearPlot();
    				Error (e.getMessage());
    			}
    		}
    		// Returns the shared chart even after a failure; callers here ignore the value.
    		return jfreechart;
    }
    /*--- GenerateChart ends----------------------------------------------*/

	class ResCapsException extends RuntimeException {
        /**
         * Unchecked, so the action handler can throw and catch it without a throws clause.
         */
        public ResCapsException(String s) {
            super(s);
        }
	}
	
	// Doubles single quotes so the value can be embedded in an SQL string literal
	private String escapeSql(Object value) {
		// Example: AB'C becomes AB''C; a null value becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}
	
	/*---actionPerformed------------------------------------------*/
	@Override
	public void actionPerformed(ActionEvent ae) {
	    // Each source check below is a separate if; every event comes from one component, so at
	    // most one branch runs.
	    String strSql;
	    Vector vCenters;

	    /*-- jbCreate -------------------------------------------------*/
	    if (ae.getSource() == jbCreate){
	    	if  (jcBarcode.getSelectedItem()=="None") { 
	    		Warning("You must select a barcode.");
	    	} else {
	    		try {
	    	        // Set the pointer to Wait CURSOR
	    	    	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    			// Selects 39 columns, joining capsule rows to their tool by tool_id and
	    			// filtering on the chosen barcode; the column positions fixed here are the
	    			// indexes every other method reads.
	    			strSql = "select c.tdate,c.test_id,c.status,c.catbase_val,c.tcomment,t.tool_id,t.tool,t.center,t.operation_type,t.description,c.operator,c.LabellingCode,c.ELowCor,c.EHighCor,c.ELowSeg,c.EHighSeg,c.NomiResLowCor,c.NomiResHighCor,c.NomiResLowSeg,c.NomiResHighSeg,c.ResLowCor,c.ResHighCor,c.ResLowSeg,c.ResHighSeg,c.object_id,c.Efficiency,c.StatusCaps,c.Report,c.Authors,c.Preamplifiers,c.MainAmplifier,c.ShapingTime,c.MCAType,c.CapsPosition,c.HighVoltage,c.TestCryostat,c.PT100,c.Sources,c.Channel  from ".concat(catbaseTable).concat(" c,tool_description t where c.object_id=").concat("'").concat(escapeSql(jcBarcode.getSelectedItem())).concat("'").concat(" and c.tool_id=t.tool_id");
	    			// "*" means all centers, so the center filter is added only when a named
	    			// center is chosen.
	    			if (!(( (String)jcCenter.getSelectedItem()).equals("*")) )
	    					strSql=strSql.concat(" and t.center=").concat("'").concat(escapeSql(jcCenter.getSelectedItem())).concat("'");   
	    			// Ascending date order makes index 0 the oldest test and the last index the
	    			// newest.
	    			strSql=strSql.concat(" order by tdate asc");
	    			vTests=db.query(strSql);
	    			// Starts on the newest test; an empty result throws ResCapsException, and the
	    			// catch below shows the message and restores the cursor.
	    			iterator=vTests.size()-1;
	    			if (iterator<0) throw new ResCapsException("There is no test for this barcode at this center.");
	
	    			// The log is shown even when the row cannot be plotted.
	    			displayLog(iterator);
	    			if (oneResValIsEmpty(iterator)) {clearPlot(); Warning("One necessary resolution field is null, the plot can't be displayed");}
	    			else 
		    			if (checkLabellingConvention(iterator)==0) {
		    				Warning("The field LabellingCode is null or not valid:\n we guess the convention to be used is AGATA one's,\notherwise, please contact your AGATA DB administrator");
		    				guessed = true;
		    				generateChart(iterator);
		    			}	
						else if (checkLabellingConvention(iterator)==2) {	
		    					Info("The field LabellingCode contains IKP but is different from\n'IKP labelling convention: A1=1 A6=6 F6=36':\nwe guess this lattest convention must be used,\notherwise, please contact your AGATA DB administrator");
		    					guessed = true;
		    					generateChart(iterator);
		    			} else if (checkLabellingConvention(iterator)==3) {	
		    				Info("The field LabellingCode contains CANBERRA but is different from\n'CANBERRA labelling convention: A1=1 A6=6 F6=36':\nwe guess this lattest convention must be used,\notherwise, please contact your AGATA DB administrator");
		    				guessed = true;
		    				generateChart(iterator);
		    			} else if (checkLabellingConvention(iterator)==4) {	
		    				Info("The field LabellingCode contains AGATA but is different from\n'AGATA labelling convention: A1=1 A6=6 F6=36':\nwe guess this lattest convention must be used,\notherwise, please contact your AGATA DB administrator");
		    				guessed = true;
		    				generateChart(iterator);
						}	
		    			else {
		    				guessed = false;
		    				generateChart(iterator);
		    			}
	    			// Set only after a successful query, which unlocks the step buttons; an
	    			// exception thrown above skips it.
	    			dataGenerated=OK;
	            	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    		} catch (ResCapsException e) {
			        // Restore the pointer.
			    	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					Error (e.getMessage());
				}
	    	}		
	    }
	    /*--- jbCreate ends and jbClear -----------------------*/
	    if (ae.getSource() == jbClear) Init();
	    
	    /*--ActionPerformed on jcBarcode ----*/
		if (ae.getSource() == jcBarcode) {
			// Resets first, so a new barcode never shows the previous barcode's chart and cannot
			// step through its rows.
			Init();
			if  ( !( (String) jcBarcode.getSelectedItem()).equals("None")) {
				// Centers are reloaded from the tools used with this barcode; "*" is added first,
				// so it becomes the selection and the default query covers all centers.
				jcCenter.removeAllItems();
				jcCenter.addItem("*");
				vCenters=db.query("SELECT distinct t.center from tool_description t, "+catbaseTable+" c where t.tool_id=c.tool_id and c.object_id="+"'"+escapeSql(jcBarcode.getSelectedItem())+"'"+" order by t.center ");
				for (int i=0; i<vCenters.size();i++) jcCenter.addItem((String)((Vector)vCenters.get(i)).get(0));
			}
		}
		/*--ActionPerformed on jcBarcode ends --------*/
		
		if (ae.getSource() == jcCenter) Init();
	    
		// Rewind jumps to the oldest row; every step button then repeats the same log-and-chart
		// sequence as Do plot/log for its new index.
		if (ae.getSource() == jbRewind) {
			if (dataGenerated==toDO) {Warning("You must generate the data");} else {
				iterator=0;
				displayLog(iterator);
				if (oneResValIsEmpty(iterator)) {clearPlot(); Warning("One necessary resolution field is null, the plot can't be displayed");}
				else 
					if (checkLabellingConvention(iterator)==0) {
	    				Warning("The field LabellingCode is null or not valid:\n we guess the convention to be used is AGATA one's,\notherwise, please contact your AGATA DB administrator");
	    				guessed = true;
	    				generateChart(iterator);
					}
					else if (checkLabellingConvention(iterator)==2) {	
							Info("The field LabellingCode contains IKP but is different from\n'IKP labelling convention: A1=1 A6=6 F6=36':\nwe guess this lattest convention must be used,\notherwise, please contact your AGATA DB administrator");
							guessed = true;
							generateChart(iterator);
					} else if (checkLabellingConvention(iterator)==3) {	
						Info("The field LabellingCode contains CANBERRA but is different from\n'CANBERRA labelling convention: A1=1 A6=6 F6=36':\nwe guess this lattest convention must be used,\notherwise, please contact your AGATA DB administrator");
						guessed = true;
						generateChart(iterator);
					} else if (checkLabellingConvention(iterator)==4) {	
						Info("The field LabellingCode contains AGATA but is different from\n'AGATA labelling convention: A1=1 A6=6 F6=36':\nwe guess this lattest convention must be used,\notherwise, please contact your AGATA DB administrator");
						guessed = true;
						generateChart(iterator);
					}
					else {
					guessed = false;
					generateChart(iterator);
				}
			}
		} 		
		if (ae.getSource() == jbStepBack) {
			if (dataGenerated==toDO) {Warning("You must generate the data");} else {
				// Stays at index 0 at the start, so pressing at the oldest row just shows it
				// again.
				if (iterator>0) iterator=iterator-1;
				displayLog(iterator);
	  			if (oneResValIsEmpty(iterator)) {clearPlot(); Warning("One necessary resolution field is null, the plot can't be displayed");}
				else 
					if (checkLabellingConvention(iterator)==0) {
	    				Warning("The field LabellingCode is null or not valid:\n we guess the convention to be used is AGATA one's,\notherwise, please contact your AGATA DB administrator");
	    				guessed = true;
	    				generateChart(iterator);
					}
					else if (checkLabellingConvention(iterator)==2) {	
							Info("The field LabellingCode contains IKP but is different from\n'IKP labelling convention: A1=1 A6=6 F6=36':\nwe guess this lattest convention must be used,\notherwise, please contact your AGATA DB administrator");
							guessed = true;
							generateChart(iterator);
					} else if (checkLabellingConvention(iterator)==3) {	
						Info("The field LabellingCode contains CANBERRA but is different from\n'CANBERRA labelling convention: A1=1 A6=6 F6=36':\nwe guess this lattest convention must be used,\notherwise, please contact your AGATA DB administrator");
						guessed = true;
						generateChart(iterator);
					} else if (checkLabellingConvention(iterator)==4) {	
						Info("The field LabellingCode contains AGATA but is different from\n'AGATA labelling convention: A1=1 A6=6 F6=36':\nwe guess this lattest convention must be used,\notherwise, please contact your AGATA DB administrator");
						guessed = true;
						generateChart(iterator);
					}
					else {
					guessed = false;
					generateChart(iterator);
				}
			}
		}
		if (ae.getSource() == jbStepForward) {
			if (dataGenerated==toDO) {Warning("You must generate the data");} else {
				// Stays at the last index in the same way, so the newest row is never passed.
				if (iterator<vTests.size()-1) iterator=iterator+1;
				displayLog(iterator);
				if (oneResValIsEmpty(iterator)) {clearPlot(); Warning("One necessary resolution field is null, the plot can't be displayed");}
				else 
					if (checkLabellingConvention(iterator)==0) {
	    				Warning("The field LabellingCode is null or not valid:\n we guess the convention to be used is AGATA one's,\notherwise, please contact your AGATA DB administrator");
	    				guessed = true;
	    				generateChart(iterator);
					}
					else if (checkLabellingConvention(iterator)==2) {	
							Info("The field LabellingCode contains IKP but is different from\n'IKP labelling convention: A1=1 A6=6 F6=36':\nwe guess this lattest convention must be used,\notherwise, please contact your AGATA DB administrator");
							guessed = true;
							generateChart(iterator);
					} else if (checkLabellingConvention(iterator)==3) {	
						Info("The field LabellingCode contains CANBERRA but is different from\n'CANBERRA labelling convention: A1=1 A6=6 F6=36':\nwe guess this lattest convention must be used,\notherwise, please contact your AGATA DB administrator");
						guessed = true;
						generateChart(iterator);
					} else if (checkLabellingConvention(iterator)==4) {	
						Info("The field LabellingCode contains AGATA but is different from\n'AGATA labelling convention: A1=1 A6=6 F6=36':\nwe guess this lattest convention must be used,\notherwise, please contact your AGATA DB administrator");
						guessed = true;
						generateChart(iterator);
					}
					else {
					guessed = false;
					generateChart(iterator);
				}
			}
		}    
		if (ae.getSource() == jbFastForward) {
			if (dataGenerated==toDO) {Warning("You must generate the data");} else {
				// Jumps to the newest row, the same one Do plot/log shows first.
				iterator=vTests.size()-1;
				displayLog(iterator);
				if (oneResValIsEmpty(iterator)) {clearPlot(); Warning("One necessary resolution field is null, the plot can't be displayed");}
				else 
					if (checkLabellingConvention(iterator)==0) {
	    				Warning("The field LabellingCode is null or not valid:\n we guess the convention to be used is AGATA one's,\notherwise, please contact your AGATA DB administrator");
	    				guessed = true;
	    				generateChart(iterator);
					}
					else if (checkLabellingConvention(iterator)==2) {	
							Info("The field LabellingCode contains IKP but is different from\n'IKP labelling convention: A1=1 A6=6 F6=36':\nwe guess this lattest convention must be used,\notherwise, please contact your AGATA DB administrator");
							guessed = true;
							generateChart(iterator);
					} else if (checkLabellingConvention(iterator)==3) {	
						Info("The field LabellingCode contains CANBERRA but is different from\n'CANBERRA labelling convention: A1=1 A6=6 F6=36':\nwe guess this lattest convention must be used,\notherwise, please contact your AGATA DB administrator");
						guessed = true;
						generateChart(iterator);
					} else if (checkLabellingConvention(iterator)==4) {	
						Info("The field LabellingCode contains AGATA but is different from\n'AGATA labelling convention: A1=1 A6=6 F6=36':\nwe guess this lattest convention must be used,\notherwise, please contact your AGATA DB administrator");
						guessed = true;
						generateChart(iterator);
					}
					else {
					guessed = false;
					generateChart(iterator);
				}
			}
		} 	
		
		if ( ae.getSource()==menuItemI ){
			Font f=jtLog.getFont();
			int sizeF=f.getSize();
			// Each click changes the log font by two points while keeping it Serif italic.
			jtLog.setFont(new Font("Serif", Font.ITALIC, sizeF+2));
		} 
		if (ae.getSource()==menuItemD ){
			Font f=jtLog.getFont();
			int sizeF=f.getSize();
			jtLog.setFont(new Font("Serif", Font.ITALIC, sizeF-2));
		}
		
	} // end actionPerformed	

	
    /**
     * Builds the log's context menu; both items report to actionPerformed, which tells them apart
     * through menuItemI and menuItemD.
     */
    public void createPopupMenu() {
        JPopupMenu popup = new JPopupMenu();
        menuItemI = new JMenuItem("Increase police size");
        menuItemI.addActionListener(this);
        popup.add(menuItemI);   
        menuItemD= new JMenuItem("Decrease police size");
        menuItemD.addActionListener(this);
        popup.add(menuItemD);  
        PopupListener popupListener = new PopupListener(popup);
        jtLog.addMouseListener(popupListener);
    }    
    
    class PopupListener extends MouseAdapter {
        JPopupMenu popup;

        PopupListener(JPopupMenu popupMenu) {
            popup = popupMenu;
        }

        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            // Checked on both press and release because platforms differ in which of the two
            // events is the popup trigger.
            if (e.isPopupTrigger()) {
                popup.show(e.getComponent(),
                           e.getX(), e.getY());
            }
        }
    }


    
	/* -- Warning --------------------------------------------------------*/ 
	private void Warning(String s) {
    	// Titled Warning but shown with the information icon, like Info.
    	JOptionPane.showMessageDialog(this, s,"Warning",
			    JOptionPane.INFORMATION_MESSAGE);
	}
	
	
	/*--Message-- */
	private int Message(String s) {
		// Returns the chosen option's index, YES_OPTION or NO_OPTION, or CLOSED_OPTION when the
		// dialog is closed without a choice.
		return JOptionPane.showOptionDialog(this, s,"Message",
			    JOptionPane.YES_NO_OPTION,
			    JOptionPane.WARNING_MESSAGE,
			    null,
			    null,
			    null);
	}

	/*--Error-- */
	private void Error(String s) {
    	JOptionPane.showMessageDialog(this,s , "Error",
			    JOptionPane.ERROR_MESSAGE);
	}
	
	/*---Info-- */
	private void Info(String s){
    	JOptionPane.showMessageDialog(this,s , "Information",
			    JOptionPane.INFORMATION_MESSAGE);		
	}
	
    /**
     * Returns this panel itself as the plugin's component.
     */
    public JPanel buildIt() {
        return this;
    }

    /**
     * No toolbar changes are made for this plugin.
     */
    public void switchTBContext(BBToolbar toolbar) {}
}
