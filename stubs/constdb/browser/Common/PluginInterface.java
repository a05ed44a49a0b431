// Stand-in for the ConstDB browser's plug-in interface: the two methods that its plug-ins implement.
package constdb.browser.Common;

import javax.swing.JPanel;

import constdb.browser.Components.BBToolbar;

public interface PluginInterface {
    JPanel buildIt();

    void switchTBContext(BBToolbar toolbar);
}
