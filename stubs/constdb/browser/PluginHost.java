// Stand-in for the ConstDB browser's part in starting a plug-in: creates the plug-in whose class is named by
// the first argument, hands it a toolbar and shows the panel that buildIt() returns in a window.
package constdb.browser;

import javax.swing.JFrame;

import constdb.browser.Common.PluginInterface;
import constdb.browser.Components.BBToolbar;

public class PluginHost {
    public static void main(String[] args) throws Exception {
        PluginInterface plugin = (PluginInterface) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        plugin.switchTBContext(new BBToolbar());
        JFrame frame = new JFrame("ConstDB browser: " + args[0]);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(plugin.buildIt());
        frame.setSize(1200, 850);
        frame.setVisible(true);
    }
}
