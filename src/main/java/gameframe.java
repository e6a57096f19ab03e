import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Frame of the game's dialogs, and the GridBagLayout helper that ControlPanel and loginframe use.
 */
class gameframe extends Frame
{
    public gameframe(String title)
    {
        super(title);
    }

    // Gives component these constraints (the last four are the insets) and adds it to container.
    public static void constrain(Container container,Component component,int gridx,int gridy,
	int gridwidth,int gridheight,int fill,int anchor,double weightx,double weighty,
	int top,int left,int bottom,int right)
    {
	// The container must already use a GridBagLayout, or the cast below throws ClassCastException.
	// A fresh constraints object per call keeps one component's settings from carrying over to the
	// next.
	GridBagConstraints c=new GridBagConstraints();
	c.gridx=gridx; c.gridy=gridy;
	c.gridwidth=gridwidth; c.gridheight=gridheight;
	c.fill=fill; c.anchor=anchor;
	c.weightx=weightx; c.weighty=weighty;
	c.insets=new Insets(top,left,bottom,right);
	((GridBagLayout)container.getLayout()).setConstraints(component,c);
	container.add(component);
    }
}
