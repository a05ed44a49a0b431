// Stand-in for the ConstDB browser's toolbar, which the browser hands to each plug-in.
package constdb.browser.Components;

import javax.swing.JToolBar;

public class BBToolbar extends JToolBar {
}
