// Stand-in for the browser's applet viewer, the host that netgame was written for and that can't be
// had here. It does the host's part and no more: gives netgame its code base, images and sounds,
// shows it in a window, calls init and start, and stop and destroy when the window is closed.
// Start: java -cp target/classes stubs/AppletViewer.java
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

@SuppressWarnings("removal")
public class AppletViewer implements AppletStub, AppletContext
{
	URL base=netgame.class.getProtectionDomain().getCodeSource().getLocation();

	public static void main(String[] args)
	{
		netgame game=new netgame();
		game.setStub(new AppletViewer());
		Frame frame=new Frame("netgame");
		// A listener, not handleEvent: the input methods of a focused text field add their own
		// listener to the frame, and then its old-style WINDOW_DESTROY no longer comes.
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e) {try {game.stop();game.destroy();} finally {System.exit(0);}}
		});
		// The applet is hidden while init runs, as paint needs what init makes; the frame is shown
		// before it, as init's createImage gives null without a peer, and its dialog must come on top.
		game.hide();
		frame.add("Center",game);
		frame.setSize(650,430);
		frame.show();
		game.init();
		game.show();
		frame.validate();
		game.start();
		game.validate();
	}

	public URL getCodeBase() {return base;}
	public URL getDocumentBase() {return base;}
	public AppletContext getAppletContext() {return this;}
	public AudioClip getAudioClip(URL url) {return Applet.newAudioClip(url);}
	public Image getImage(URL url) {return Toolkit.getDefaultToolkit().getImage(url);}

	/**
	 * This stub always returns true, even after stop. A real applet host makes an applet inactive
	 * just before its stop method is called.
	 */
	public boolean isActive() {return true;}
	public String getParameter(String name) {return null;}
	public void appletResize(int width,int height) {}
	public Applet getApplet(String name) {return null;}
	public Enumeration<Applet> getApplets() {return null;}
	public void showDocument(URL url) {}
	public void showDocument(URL url,String target) {}
	public void showStatus(String status) {}
	public void setStream(String key,InputStream stream) {}
	public InputStream getStream(String key) {return null;}
	public Iterator<String> getStreamKeys() {return null;}
}
