/*
 * A Swing plugin panel for browsing capsule crosstalk test results stored in a database. InitPanel
 * picks the capsule table from the highest CATBASE action version, fills the barcode list and
 * builds the controls, chart and log area. actionPerformed then handles every button, combo box
 * and menu event: "Do plot/log" loads the chosen capsule's tests in date order into vTests, and
 * the four arrow buttons move iterator through them. For each row, displayLog writes its fields as
 * text, and generateChart plots the core and segment-sum energies. Changing the barcode or center,
 * or clearing, resets dataGenerated, so the arrow buttons refuse to work until the data is loaded
 * again.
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
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYDotRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * The same instance is the plugin component, the action listener for all its controls and the
 * owner of the loaded rows, so all state below is shared by the event handlers.
 */
public class XTalkCapsV0 extends JPanel implements PluginInterface, ActionListener 
{


private DBConnection db;
private JComboBox jcBarcode;
private JComboBox jcCenter;
private JButton jbStepBack;
private JButton jbStepForward;
private JButton jbRewind;
private JButton jbFastForward;
private JPanel panelPlot;
private JPanel thePlot;
private JButton jbCreate;
private JButton jbClear;
private JFreeChart jfreechart;
private JTextArea jtLog;
private JMenuItem menuItemI;
private JMenuItem menuItemD;
private int nW;
private int nH;
final int OK=1;
final int toDO=0;
private int dataGenerated=toDO;
/**
 * Each inner vector holds the 29 columns of the query in actionPerformed, in SELECT order: 0
 * tdate, 13 XTalkDataCor, 14 XTalkDataSeg, 15 object_id, and so on; every index used by displayLog
 * and generateChart depends on that order.
 */
private Vector vTests = null;  // vecteur de vecteurs contenant une ligne de resultat
/**
 * Stays -1 until the first load; after it, it stays within 0..vTests.size()-1.
 */
private int iterator = -1;    // indice dans le vecteur de vecteurs
/**
 * The tdate column text must match this pattern, or generateChart cannot parse the title date.
 */
static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
/**
 * Prefix of the capsule table name, put straight into the SQL; it keeps "unknown" when the CATBASE
 * version is neither 1 nor 3.
 */
private String catbaseTable="unknown";

	

public XTalkCapsV0()
	{
	// Any exception from the database or the UI setup is only printed, so the panel can come up
	// partly built.
	try {
		InitPanel();
	   }
	catch(Exception e) 
	{
	e.printStackTrace();
	}
	}

public void InitPanel() throws Exception {
		db = DBConnection.getConnection();

  String sql="select max(action_version) from action_description where action='CATBASE'";
  String version=db.queryOneWord(sql);
  // When the query returns the literal 'NOT FOUND' marker, the error dialog is shown and the
  // method returns before adding any components, leaving the panel empty.
  if (version.equals("'NOT FOUND'")){
    Error("The CAT action does not exist on this database, you can't use this XTalkCaps plugin.");
    return;
  }
  if (version.equals("3"))   // this plugin works for version 3	
        catbaseTable="catbase_3_capsule_";
  if (version.equals("1"))   // and version 1
        catbaseTable="catbase_1_capsule_";
  
	JPanel panelTop = new JPanel(new BorderLayout());
	panelTop.setToolTipText("XTalkCaps V0.3");
	
	JPanel panelPar = new JPanel(new GridBagLayout());
  GridBagConstraints gbConst = new GridBagConstraints();
  gbConst.fill=GridBagConstraints.HORIZONTAL;
  gbConst.weightx=1.0;
     
  gbConst.gridx=0;
  gbConst.gridy=0;
  gbConst.anchor=GridBagConstraints.LINE_START;
  JLabel jlBarcode = new JLabel("Barcode of the capsule:",SwingConstants.RIGHT);
  panelPar.add(jlBarcode,gbConst);
  gbConst.gridx=0;
  gbConst.gridy=1;
  panelPar.add(new JLabel(" "),gbConst);
  jcBarcode = new JComboBox();
  AutoCompletion.enable(jcBarcode);
  gbConst.gridx=1;
  gbConst.gridy=0;
  panelPar.add(jcBarcode,gbConst);
  gbConst.gridx=2;
  JLabel jlCenter = new JLabel("Center of the CAT:",SwingConstants.RIGHT);
  panelPar.add(jlCenter,gbConst);
  jcCenter = new JComboBox();
  gbConst.gridx=3;
  panelPar.add(jcCenter,gbConst);


 
  
  
  // Each result row is a vector, and only its first column, the barcode, goes into the combo box
  // after the "None" entry.
  String sqlQRY = "SELECT distinct object_id from " +  catbaseTable + " order by object_id"; 
  Vector v = db.query(sqlQRY);
  jcBarcode.addItem("None");
  for(int i= 0; i < v.size(); i++)
     jcBarcode.addItem((String)((Vector) v.get(i)).get(0));
  // The listener is attached only after the items are added, so filling the list does not trigger
  // the barcode handler.
  jcBarcode.addActionListener(this);
  jcCenter.addItem("None");
  jcCenter.addActionListener(this);

  
  gbConst.gridx=4;
  panelPar.add(new JLabel(""),gbConst);
  gbConst.gridx=5;
  gbConst.weightx=0.0;
  jbCreate = new JButton("Do plot/log");
  jbCreate.addActionListener(this);
  panelPar.add(jbCreate,gbConst);
  gbConst.gridx=6;
  jbClear = new JButton("Clear plot/log");
  jbClear.addActionListener(this);
  panelPar.add(jbClear,gbConst);

	JPanel panelButtons = new JPanel(new GridBagLayout());

    // The icons are loaded through the system class loader, so these GIF resources must be on the
    // application class path.
    jbRewind = new JButton(new ImageIcon(ClassLoader.getSystemResource("constdb/icons/Rewind.gif")));
    jbRewind.addActionListener(this);
    jbStepBack = new JButton(new ImageIcon(ClassLoader.getSystemResource("constdb/icons/StepBack.gif")));
    jbStepBack.addActionListener(this);
    jbStepForward = new JButton(new ImageIcon(ClassLoader.getSystemResource("constdb/icons/StepForward.gif")));
    jbStepForward.addActionListener(this);
    jbFastForward = new JButton(new ImageIcon(ClassLoader.getSystemResource("constdb/icons/FastForward.gif")));
    jbFastForward.addActionListener(this);
    gbConst.gridx=0;
    gbConst.weightx=0.0;
  panelButtons.add(jbRewind,gbConst);
    gbConst.gridx=1;
  panelButtons.add(jbStepBack,gbConst);
    gbConst.gridx=2;
  panelButtons.add(jbStepForward,gbConst);
    gbConst.gridx=3;
  panelButtons.add(jbFastForward,gbConst);
 
 
// size of graphics
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] gs = ge.getScreenDevices();
    // The preferred size is 10% of the first screen, after 200 pixels are taken off the width; a
    // 1920x1080 display gives reelW 1720, so nW is 172 and nH is 108.
    double reelW=gs[0].getDisplayMode().getWidth()-200;
    double reelH=gs[0].getDisplayMode().getHeight();

     nW=(int)(reelW*0.1);
     nH=(int)(reelH*0.1);

//   creating empty plot
    
    jfreechart = ChartFactory.createScatterPlot( 
                 "Crosstalk", "Segment1*36+Segment2", "Energy",null, PlotOrientation.VERTICAL, true, true, false);
  
    // The chart object is created once and kept; later plots only swap its dataset and title, and
    // the ChartPanel redraws it.
    thePlot = new ChartPanel(jfreechart);
    thePlot.setVisible(true);
    
    panelPlot= new JPanel();
    panelPlot.setLayout(new BorderLayout());
    panelPlot.add(thePlot,BorderLayout.CENTER);
  
   
//    creating text area for Log
    jtLog = new JTextArea("",6,60);
    jtLog.setEditable(false);
    jtLog.setFont(new Font("Serif", Font.ITALIC, 12));
    jtLog.setLineWrap(true);
    jtLog.setWrapStyleWord(true);
    // Must follow the creation of jtLog, because the popup listener is attached to that text area.
    createPopupMenu();

    JScrollPane jspLog=new JScrollPane(jtLog,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
       
    // Main panel creating
    JPanel panelMainBottom= new JPanel();
    panelMainBottom.setLayout(new BorderLayout());
    panelMainBottom.add(panelPlot, BorderLayout.CENTER);
    panelMainBottom.add(panelButtons,BorderLayout.SOUTH);
    panelTop.add(panelPar, BorderLayout.NORTH);
    panelTop.add(panelMainBottom, BorderLayout.CENTER);
    panelTop.add(new JLabel("Log Area:"),BorderLayout.SOUTH);
    
    
    JScrollPane jsp=new JScrollPane(panelTop);
    // The log sits in the lower half of a split pane, so it can be resized or collapsed apart from
    // the plot area.
    JSplitPane mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jsp, jspLog);
    mainSplitPane.setOneTouchExpandable(true);
    JScrollPane jspMain= new JScrollPane(mainSplitPane,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    
    setLayout(new BorderLayout());
    add(jspMain, BorderLayout.CENTER);
    setPreferredSize(new Dimension(nW,nH));

  return;
}


/**
 * Full reset used for Clear and for barcode or center changes: it empties the plot and the log,
 * and marks the data as not loaded, which disables the arrow buttons.
 */
private void Init() {
   if (jfreechart!=null) {
           ((XYPlot)jfreechart.getPlot()).setDataset(null);
           jfreechart.setTitle("Crosstalk");
           jtLog.setText(null);
           dataGenerated=toDO;
         }
}

/**
 * Empties only the plot and title; the log and the loaded rows stay, so the user can still move to
 * other tests.
 */
private void clearPlot() {
   if (jfreechart!=null) {
           ((XYPlot)jfreechart.getPlot()).setDataset(null);
           jfreechart.setTitle("Crosstalk");
         }
}


/**
 * Checks columns 13 and 14 (core and segment data) of row pos, and returns true if either is null
 * or its text contains "null", in which case callers skip the chart.
 */
private boolean oneResValIsEmpty(int pos) {
   for (int i=13; i<=14; i++)
       if ((((Vector) vTests.get(pos)).get(i)==null)||(((String) ((Vector) vTests.get(pos)).get(i)).contains("null")))
           return true;
   return false;
}

/**
 * Rewrites the whole log from row pos, and maps each column index to its label; the tool line
 * joins columns 5 to 9, and object_id (column 15) is printed last.
 */
private void displayLog(int pos) {
    if (pos>=0 && vTests!=null) {
           jtLog.setText(null);
           jtLog.append("tdate: "+(String) ((Vector) vTests.get(pos)).get(0)+"\n");
           jtLog.append("test_id: "+(String) ((Vector) vTests.get(pos)).get(1)+"\n");
           jtLog.append("status: "+(String) ((Vector) vTests.get(pos)).get(2)+"\n");
           jtLog.append("Tool: "+(String) ((Vector) vTests.get(pos)).get(5)+", "+
                        (String) ((Vector) vTests.get(pos)).get(6)+", "+(String) ((Vector) vTests.get(pos)).get(7)+
                        ", "+(String) ((Vector) vTests.get(pos)).get(8)+", "+(String) ((Vector) vTests.get(pos)).get(9)+"\n");
           jtLog.append("CATBASE_val: "+(String) ((Vector) vTests.get(pos)).get(3)+"\n");
           jtLog.append("operator: "+(String) ((Vector) vTests.get(pos)).get(10)+"\n");
           jtLog.append("tcomment: "+(String) ((Vector) vTests.get(pos)).get(4)+"\n");
           jtLog.append("--------------------------------------------------------------------------------------------"+"\n");
           jtLog.append("XTalkMethod: "+(String) ((Vector) vTests.get(pos)).get(11)+"\n");
           jtLog.append("XTalkModule: "+(String) ((Vector) vTests.get(pos)).get(12)+"\n");
           jtLog.append("XTalkDataCor: "+(String) ((Vector) vTests.get(pos)).get(13)+"\n");
           jtLog.append("XTalkDataSeg: "+(String) ((Vector) vTests.get(pos)).get(14)+"\n");
           jtLog.append("Efficiency: "+(String) ((Vector) vTests.get(pos)).get(16)+"\n");
           jtLog.append("StatusCaps : "+(String) ((Vector) vTests.get(pos)).get(17)+"\n");
           jtLog.append("FullReport : "+(String) ((Vector) vTests.get(pos)).get(18)+"\n");
           jtLog.append("Authors : "+(String) ((Vector) vTests.get(pos)).get(19)+"\n");
           jtLog.append("Preamplifiers : "+(String) ((Vector) vTests.get(pos)).get(20)+"\n");
           jtLog.append("MainAmplifier : "+(String) ((Vector) vTests.get(pos)).get(21)+"\n");
           jtLog.append("ShapingTime : "+(String) ((Vector) vTests.get(pos)).get(22)+"\n");
           jtLog.append("MCAType : "+(String) ((Vector) vTests.get(pos)).get(23)+"\n");
           jtLog.append("CapsPosition : "+(String) ((Vector) vTests.get(pos)).get(24)+"\n");
           jtLog.append("HighVoltage : "+(String) ((Vector) vTests.get(pos)).get(25)+"\n");
           jtLog.append("TestCryostat : "+(String) ((Vector) vTests.get(pos)).get(26)+"\n");
           jtLog.append("PT100 : "+(String) ((Vector) vTests.get(pos)).get(27)+"\n");
           jtLog.append("Sources : "+(String) ((Vector) vTests.get(pos)).get(28)+"\n");
           jtLog.append("object_id: "+(String) ((Vector) vTests.get(pos)).get(15)+"\n");
           // Scrolls the log back to the top after the appends, which leave the caret at the end.
           jtLog.setCaretPosition(0);

         } else Error("iterator<0 or vTests is null");
}


/**
 * Builds a new dataset from row pos and installs it on the shared chart, then returns that same
 * chart. Each data field is read as groups of four numbers; x is seg1*36+seg2, y is the fourth
 * value, and the third value is not plotted. For example, "2 5 100.0 98.5" gives the point (77,
 * 98.5).
 */
private JFreeChart generateChart( int pos) {

if (pos>=0 && vTests!=null) {
           if (jfreechart!=null) {
                try {
                   // A fresh collection is built on each call; a series is added only when its
                   // field passes the group-of-four check, so one series can appear without the
                   // other.
                   XYSeriesCollection chartCollection = new XYSeriesCollection( );
                   XYSeries cores = new XYSeries( "Core" );
                   String s=(String) ((Vector) vTests.get(pos)).get(13);
                   if (!s.equals("null")) {
                     String[] coreData = s.split(" ");
                     // split(" ") turns consecutive spaces into empty tokens; these still count
                     // toward the length, but make parseDouble throw NumberFormatException, which
                     // the catch below handles.
                     if (coreData.length%4!=0)
                         Warning("The field XTalkDataCor hasn't the right number of values (="+coreData.length+")."+
                                " The format must be seg1 seg2 core_energy1 core_energy2 ...");
                     else {
                         for( int i = 0; i < coreData.length/4; i++ ) {
                              String x=coreData[i*4];
                              String y=coreData[i*4+1];
                              cores.add(Double.parseDouble(x)*36+Double.parseDouble(y),Double.parseDouble(coreData[i*4+3]));
                              }
                         chartCollection.addSeries(cores);
                       }
                       }

// add plot for segments sum
                   XYSeries sumSegs = new XYSeries( "Sum of segments" );
                   // The same parsing is applied to the segment-sum column, 14.
                   s=(String) ((Vector) vTests.get(pos)).get(14);
                   if (!s.equals("null")) {
                     String[] segData = s.split(" ");
                     if (segData.length%4!=0)
                         Warning("The field XTalkDataSeg hasn't the right number of values (="+segData.length+")."+
                              " The format must be seg1 seg2 segsum_energy1 segsum_energy2 ...");
                     else {
                       for( int j = 0; j < segData.length/4; j++ ) {
                              String x2=segData[j*4];
                              String y2=segData[j*4+1];
                              sumSegs.add(Double.parseDouble(x2)*36+Double.parseDouble(y2),Double.parseDouble(segData[j*4+3]));
                              }
                       chartCollection.addSeries(sumSegs);
                       }
                       }                  
                   String objId=(String) ((Vector) vTests.get(pos)).get(15);
                   Date dStartTime = null;
                   SimpleDateFormat df= new SimpleDateFormat(DATE_FORMAT);
                   try {
                      // The title date comes from column 0, which is parsed with DATE_FORMAT and
                      // then reformatted below in the English medium date-time style.
                      dStartTime = df.parse((String) ((Vector) vTests.get(pos)).get(0));
                      } catch (ParseException e) {
                      e.printStackTrace();
                   }
// For the following change locale to EN to obtain an English date format
                   Locale currentLocale = new Locale("EN","en");
                   DateFormat outDF = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM,currentLocale);
                   jfreechart.setTitle("Crosstalk for capsule "+objId+" at " + outDF.format(dStartTime));
                   XYPlot xyplot = (XYPlot)jfreechart.getPlot();
                   xyplot.setDataset( chartCollection );
                   // The crosshairs are locked on data, so they snap to the nearest plotted point
                   // instead of following the raw click.
                   xyplot.setDomainCrosshairVisible(true);
                   xyplot.setDomainCrosshairLockedOnData(true);
                   xyplot.setRangeCrosshairVisible(true);
                   xyplot.setRangeCrosshairLockedOnData(true);
                   xyplot.setDomainZeroBaselineVisible(true);
                   xyplot.setRangeZeroBaselineVisible(true);
                   
                   
                   // The dots are 2x2 pixels, drawn by a dot renderer, which replaces the default
                   // scatter shapes.
                   XYDotRenderer xydotrenderer = new XYDotRenderer();
                   xydotrenderer.setDotWidth(2);
                   xydotrenderer.setDotHeight(2);
                   xyplot.setRenderer(xydotrenderer);
                   NumberAxis numberaxis = (NumberAxis)xyplot.getDomainAxis();
                   // Without this, the x axis would stretch to include zero, even though the data
                   // starts at larger x values; here the axis fits the data.
                   numberaxis.setAutoRangeIncludesZero(false);
                   }
                     catch (XTalkCapsException | NumberFormatException xtce)
                     { setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                       // On a bad number, the partly built plot is dropped so that no stale data
                       // is shown, and the message is reported.
                       clearPlot();
                       Error(xtce.getMessage());
                     }
             }
         } else { Error("iterator<0 or vTests is null"); }
   return jfreechart;                
 }

 
 
/**
 * Finds the control that fired by comparing ae.getSource() with each field in turn, so exactly one
 * of the blocks below applies to each event.
 */
public void actionPerformed( ActionEvent ae )
{
	
if (ae.getSource()==jbCreate) {          // Generate launch button
    try {
    if (jcBarcode.getSelectedItem()=="None")
          Warning("You must select a barcode.");
    else {
     
     // The wait cursor must be reset on both the success path and the catch path below; otherwise
     // it would stay set after an empty result.
     setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
     // Single quotes in the barcode are doubled before being put into the SQL literal, so a
     // barcode like O'1 becomes 'O''1'.
     String sql= "select c.tdate,c.test_id,c.status,c.catbase_val,c.tcomment,t.tool_id,t.tool,t.center,"+
                 "t.operation_type,t.description,c.operator,c.XTalkMethod,c.XTalkModule,c.XTalkDataCor,"+
                 "c.XTalkDataSeg,c.object_id,c.Efficiency,c.StatusCaps,c.Report,c.Authors,c.Preamplifiers,c.MainAmplifier,c.ShapingTime,"+
                 "c.MCAType,c.CapsPosition,c.HighVoltage,c.TestCryostat,c.PT100,c.Sources  "+
                 "from "+ catbaseTable +" c,tool_description t where c.object_id='"+
                  String.valueOf(jcBarcode.getSelectedItem()).replace("'","''")+"' and c.tool_id=t.tool_id";
     // "*" is the entry added by the barcode handler and means all centers, so no center condition
     // is appended.
     if (!((String)jcCenter.getSelectedItem()).equals("*"))
            sql=sql.concat(" and t.center='"+String.valueOf(jcCenter.getSelectedItem()).replace("'","''")+"'");
     // Ascending date order makes the last index the most recent test, which is where iterator
     // starts.
     sql=sql.concat(" order by tdate asc");
     vTests=db.query(sql);
     iterator = vTests.size()-1;
     // An empty result gives iterator -1; the exception jumps to the catch below, which resets the
     // cursor and shows the message, and leaves dataGenerated unchanged.
     if (iterator<0) throw new XTalkCapsException("There is no test for this barcode at this center.");
     displayLog(iterator);
     if (!(oneResValIsEmpty(iterator))) 
        generateChart( iterator );
     else { clearPlot();
      Warning("One necessary field is null, the plot can't be displayed");
     }
     // Only from here on do the arrow buttons work.
     dataGenerated=OK;
     setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
     }
   }
  catch (XTalkCapsException xtce)
    {      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
           Error(xtce.getMessage());
    }
 }

 if (ae.getSource()==jbClear) 
         Init();

 // A new barcode discards the loaded data and rebuilds the center list as "*" plus the centers
 // that have tests for that capsule; choosing "None" leaves the old center list in place.
 if (ae.getSource()==jcBarcode) {
         Init();
         if (!((String)jcBarcode.getSelectedItem()).equals("None")) {
            // jcCenter already has its listener at this point, so these changes can fire center
            // events, which only call Init again.
            jcCenter.removeAllItems();
            jcCenter.addItem("*");             
            String sqlQRY = "SELECT distinct t.center from tool_description t, "+ catbaseTable +" c where t.tool_id=c.tool_id and c.object_id='"+
                            String.valueOf(jcBarcode.getSelectedItem()).replace("'","''")+"' order by t.center "; 
            Vector vQRY = db.query(sqlQRY);
            for(int i= 0; i < vQRY.size(); i++)
                  jcCenter.addItem((String)((Vector) vQRY.get(i)).get(0));
          }
      }
      
  // Any center change also requires a new load before navigating.
  if (ae.getSource()==jcCenter) {
         Init();
      }
      
      
 if (ae.getSource()==jbRewind)  {         
    if (dataGenerated==toDO) Warning("You must generate the data");
    else { 
     // Moves to the oldest test.
     iterator = 0;
     displayLog(iterator);
     if (!(oneResValIsEmpty(iterator))) 
          generateChart( iterator );
     else {  clearPlot();
             Warning("One necessary field is null, the plot can't be displayed");
          }
    }
   }
         
 if (ae.getSource()==jbStepBack)  {         
    if (dataGenerated==toDO) Warning("You must generate the data");
    else { 
   // Clamped at 0, so at the first test this shows the same row again.
   if (iterator >  0 ) iterator--;
   displayLog(iterator);
   if (!(oneResValIsEmpty(iterator))) 
          generateChart( iterator );
   else {  clearPlot();
           Warning("One necessary field is null, the plot can't be displayed");
          }
    }
 }
 
         
 if (ae.getSource()==jbStepForward)  {         
    if (dataGenerated==toDO) Warning("You must generate the data");
    else { 
   // Clamped at the last index; with 3 rows and iterator 2, it stays 2.
   if (iterator <  (vTests.size()-1)) iterator++;
   displayLog(iterator);
   if (!(oneResValIsEmpty(iterator))) 
          generateChart( iterator );
   else {  clearPlot();
           Warning("One necessary field is null, the plot can't be displayed");
          }
    }
 }
         
 if (ae.getSource()==jbFastForward)  {         
    if (dataGenerated==toDO) Warning("You must generate the data");
    else { 
   // Moves to the newest test, the same row the load starts on.
   iterator = vTests.size()-1;
   displayLog(iterator);
   if (!(oneResValIsEmpty(iterator))) 
          generateChart( iterator );
   else {  clearPlot();
           Warning("One necessary field is null, the plot can't be displayed");
          }
    }
 }
 
 if (ae.getSource()==menuItemI) {
         Font currentF=jtLog.getFont();
         int newSize=currentF.getSize();
         // Each click changes the log font by 2 points, keeping the italic Serif style.
         jtLog.setFont(new Font("Serif", Font.ITALIC, newSize+2));
  }
  
  if (ae.getSource()==menuItemD) {
         Font currentF=jtLog.getFont();
         int newSize=currentF.getSize();
         jtLog.setFont(new Font("Serif", Font.ITALIC, newSize-2));
  }
  
}

// To create Exception
    class XTalkCapsException extends RuntimeException {
          /**
           * Unchecked, so the load code can throw it without declaring it; only the handler for
           * "Do plot/log" catches it.
           */
          public XTalkCapsException(String message) { super(message); }
          }

// For popup menu
              public void createPopupMenu() {
                    // One popup menu is shared by both font items; it is shown only on the log
                    // area.
                    JPopupMenu popup= new JPopupMenu();
                        menuItemI =new JMenuItem("Increase police size");
                        menuItemI.addActionListener(this);
                        popup.add(menuItemI);
                        menuItemD =new JMenuItem("Decrease police size");
                        menuItemD.addActionListener(this);
                        popup.add(menuItemD);
                        PopupListener popupListener= new PopupListener(popup);
                        jtLog.addMouseListener(popupListener);
}

 class PopupListener extends MouseAdapter {
              JPopupMenu popup;
              PopupListener(JPopupMenu popup) { this.popup = popup; }
              /**
               * Checks both press and release, because isPopupTrigger is true on press on some
               * platforms and on release on others.
               */
              public void mousePressed(MouseEvent e) { maybeShowPopup(e); }
              public void mouseReleased(MouseEvent e) { maybeShowPopup(e); }
              private void maybeShowPopup(MouseEvent e) {
              if (e.isPopupTrigger()) {
                        popup.show(e.getComponent(),e.getX(),e.getY()); } }
} 
 
 
private void Warning(String s) {
        // Shown as a modal dialog with the information icon, so the event handler waits until it
        // is dismissed.
        javax.swing.JOptionPane.showMessageDialog(this,s,"Warning",javax.swing.JOptionPane.INFORMATION_MESSAGE);
}
private int Message(String s) {
        // Returns the index of the button chosen in the yes/no dialog, or
        // JOptionPane.CLOSED_OPTION if it is closed.
        return javax.swing.JOptionPane.showOptionDialog(this,s,"Message",javax.swing.JOptionPane.YES_NO_OPTION,
           javax.swing.JOptionPane.WARNING_MESSAGE,null,null,null);
}
private void Error(String s) {
        javax.swing.JOptionPane.showMessageDialog(this,s,"Error",javax.swing.JOptionPane.ERROR_MESSAGE);
}

/**
 * The toolbar context switch from PluginInterface is accepted but does nothing.
 */
public void switchTBContext(BBToolbar bbtoolbar){};

/**
 * Hands back this already built panel instead of creating a new one, so every call returns the
 * same component and state.
 */
public JPanel buildIt(){
        return this;
    }

}
