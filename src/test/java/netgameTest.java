/*
 * Runs one applet through a whole session, with the test acting as the server on port 4444 and as
 * the partner bob, driving the applet's handlers on the event thread and reading and writing
 * protocol lines on the socket. The tests run in name order and share static state: the applet,
 * the socket streams and the control panel, each set up by an earlier test. Each test leaves the
 * applet in the mode the next one expects. For example, test05 ends in the called mode that test06
 * answers, and test12 ends in the finished game that test13 restarts.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One applet, hosted by the stand-in viewer, played through one session in order; the test
 * takes the game server's place on port 4444 and is the partner bob.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class netgameTest
{
	/**
	 * Each is the other reversed: blue's first character is the last of red's, so accepting a call
	 * (red) shows START_RED and a blue start shows START_BLUE.
	 */
	static final String START_BLUE="222220200000001011111", START_RED="111110100000002022222";
	static ServerSocket server;
	static BufferedReader in;
	static Writer out;
	static netgame game;
	static ControlPanel c;
	/**
	 * Board points as the applet draws them; drag and test12 add (250,5) to each before passing it
	 * as mouse coordinates.
	 */
	static Point[] at=netgame.center;

	@BeforeClass public static void open() throws Exception
	{
		// Bound before the viewer thread starts, so the applet's connect after login finds it
		// listening.
		server=new ServerSocket(4444);
		new Thread(()->AppletViewer.main(new String[0])).start();
		waitFor(()->{
			for(Frame f:Frame.getFrames())
				if(f.getComponentCount()>0 && f.getComponent(0) instanceof netgame) game=(netgame)f.getComponent(0);
			// Only returns true once the login dialog is up, since test01 drives that dialog.
			return game!=null && game.namedlg!=null && game.namedlg.isVisible();
		});
	}

	@AfterClass public static void close() throws Exception {server.close();}

	/**
	 * Clears the message area so that shown only matches text the current test produced.
	 */
	@Before public void clear() {if(game.Control!=null) game.Control.Message.setText("");}

	@Test public void test01_logIn() throws Exception
	{
		loginframe dlg=game.namedlg;
		// Enter with an empty name must leave the dialog open.
		onEdt(()->dlg.handleEvent(new Event(dlg.name,0,Event.KEY_PRESS,0,0,Event.ENTER,0)));
		assertTrue(dlg.isVisible());
		dlg.name.setText("ann");
		onEdt(()->dlg.action(new Event(dlg.b_ok,Event.ACTION_EVENT,"OK"),"OK"));
		assertFalse(dlg.isVisible());
		// The accept and read timeouts make a missing connection or line fail the test instead of
		// hanging it.
		server.setSoTimeout(10000);
		Socket sock=server.accept();
		sock.setSoTimeout(5000);
		in=new BufferedReader(new InputStreamReader(sock.getInputStream(),StandardCharsets.ISO_8859_1));
		out=new OutputStreamWriter(sock.getOutputStream(),StandardCharsets.ISO_8859_1);
		c=game.Control;
		assertTrue(c.Message.getText().contains("Welcome ann!"));
		assertEquals(START_BLUE,board());
	}

	@Test public void test02_join() throws Exception
	{
		// Login sends the name and then asks for the player list, in that order.
		assertEquals("$nann",in.readLine());
		assertEquals("$w",in.readLine());
		send("$wann+bob");
		waitFor(()->c.who.getItemCount()==2);
		assertEquals("bob",c.who.getItem(1));
		netgame g=started("cy");
		// The second applet's reader thread must end when its input reaches end of stream.
		server.accept().shutdownOutput();                  // the server ends this one's connection
		g.m_mygame.join(5000);
		assertFalse(g.m_mygame.isAlive());
	}

	@Test public void test03_chat() throws Exception
	{
		enter("hello bob");
		assertEquals("hello bob",in.readLine());
		send("bob: hi ann");
		shown("bob: hi ann");
	}

	@Test public void test04_rename() throws Exception
	{
		enter("$nanna");
		assertEquals("$nanna",in.readLine());
		assertEquals("$w",in.readLine());
		assertEquals("anna",game.name);
	}

	@Test public void test05_call() throws Exception
	{
		send("$wanna+bob");
		waitFor(()->c.who.getItem(0).equals("anna"));
		// Pressing with nothing selected, then with the user's own name selected (item 0), must
		// send nothing.
		press(c.b_call);
		c.who.select(0);
		press(c.b_call);
		nothingSent();
		call();
		// While a call is pending, every button is disabled until the answer comes.
		assertFalse(c.b_call.isEnabled() || c.b_accept.isEnabled() || c.b_reject.isEnabled() || c.b_exit.isEnabled());
		send("$s");
		waitFor(()->game.mode==netgame.idle);
		shown("** Your partner is busy.");
		assertTrue(c.b_call.isEnabled());
		// A call arrives with id 7, which accepting or rejecting must echo back.
		send("$r7");
		waitFor(()->game.mode==netgame.called);
		assertTrue(c.b_accept.isEnabled() && c.b_reject.isEnabled());
	}

	@Test public void test06_accept() throws Exception
	{
		press(c.b_accept);
		assertEquals("$y7",in.readLine());
		// The accepting side plays second and its board starts as START_RED.
		assertEquals(2,game.myturn);
		assertEquals(START_RED,board());
		send("$b");
		waitFor(()->game.mode==netgame.idle);
		call();
		send("$y");
		waitFor(()->game.mode==netgame.play);
		shown("** You are blue (the first player).");
		assertEquals(game.myturn,game.turn);
	}

	@Test public void test07_reject() throws Exception
	{
		send("$b");
		send("$r7");
		waitFor(()->game.mode==netgame.called);
		press(c.b_reject);
		assertEquals("$u7",in.readLine());
		call();
		send("$u");
		waitFor(()->game.mode==netgame.idle);
		shown("** Your partner rejected your request.");
	}

	@Test public void test08_move() throws Exception
	{
		call();
		send("$y");
		waitFor(()->game.mode==netgame.play);
		drag(at[17],at[15]);
		// The move goes out as the mover's own board, point 17 emptied and point 15 filled, not
		// reversed.
		assertEquals("$m222220200000001110111",in.readLine());
		assertEquals(2,game.turn);
	}

	@Test public void test09_boardReceivedMirrored() throws Exception
	{
		// An incoming board is stored reversed: the 1 at index 0 here ends up at index 20.
		send("$m111011100000002220222");
		waitFor(()->game.turn==game.myturn);
		assertEquals("222022200000001110111",board());
		shown("** Your Turn.");
	}

	@Test public void test10_illegalDropsPutThePieceBack() throws Exception
	{
		String before=board();
		drag(at[20],new Point(-150,95));                    // off the board
		drag(at[18],at[14]);                                 // occupied
		drag(at[14],at[9]);                                  // not adjacent
		assertEquals(before,board());
		assertEquals(game.myturn,game.turn);
		nothingSent();
	}

	@Test public void test11_enclosedGroupsAreTaken()
	{
		assertEquals("011100000000000000002",take("211100000000000000002"));   // lone piece
		assertEquals("001110000000000000002",take("221110000000000000002"));    // two-piece group
		assertEquals("221100000000000000002",take("221100000000000000002"));    // empty neighbour: stays
	}

	@Test public void test12_captureAndWin() throws Exception
	{
		send("$b");
		// From here the applet is the accepting, red player 2, so its pieces are the 2s.
		accepted();
		send("$m000000000000000200221");
		waitFor(()->game.turn==game.myturn);
		drag(at[5],at[3]);
		assertEquals("$m022200000000000000000",in.readLine());
		shown("** You win.");
		// After the win a press on one of its own pieces picks nothing up.
		onEdt(()->game.mouseDown(null,at[2].x+250,at[2].y+5));
		assertNull(game.now_point);
	}

	@Test public void test13_restart() throws Exception
	{
		// Once a game has finished, the call button asks for a restart and resets the board at
		// once.
		press(c.b_call);
		assertEquals("$a",in.readLine());
		assertEquals(START_RED,board());
		assertEquals(1,game.turn);
		// The partner's board is replaced here so that the following $a is seen to reset it again.
		send("$m000000000000000000000");
		waitFor(()->board().equals("000000000000000000000"));
		send("$a");
		waitFor(()->board().equals(START_RED));
		shown("** Your partner requested to restart.");
	}

	@Test public void test14_exit() throws Exception
	{
		press(c.b_exit);
		assertEquals("$b",in.readLine());
		// Leaving drops to idle locally without waiting for any reply.
		assertEquals(netgame.idle,game.mode);
		accepted();
		send("$b");
		waitFor(()->game.mode==netgame.idle);
		shown("** Your partner quitted.");
	}

	@Test public void test15_destroy() throws Exception
	{
		// Stop must tell the partner it quit and then close the socket, which the null read
		// proves.
		onEdt(game::stop);                                 // the host calls stop, then destroy
		assertEquals("$b",in.readLine());
		assertNull(in.readLine());
		onEdt(game::destroy);
		server.close();
		// Stop and destroy must still return when no connection was ever made.
		netgame g=started("cy");                           // no server: the connection fails
		onEdt(g::stop);
		onEdt(g::destroy);
	}

	// A second applet, started by the host with its name entered.
	static netgame started(String name)
	{
		// Started without init or the login dialog; setting the name first lets start connect
		// straight away.
		netgame g=new netgame();
		g.setStub(new AppletViewer());
		g.name=name;
		g.start();
		return g;
	}

	// Player 1 moves onto point 3 of the given board; returns the board after the captures.
	static String take(String b)
	{
		// Writes the shared static board, overwriting the live game's, which test12 then replaces
		// by sending a new one.
		for(int i=0;i<21;i++) netgame.state[i]=b.charAt(i)-'0';
		assertFalse(game.consider(1,3));
		return board();
	}

	static String board()
	{
		StringBuilder b=new StringBuilder();
		for(int s:netgame.state) b.append(s);
		return b.toString();
	}

	static void call() throws Exception
	{
		c.who.select(1);
		press(c.b_call);
		assertEquals("$rbob",in.readLine());
	}

	static void accepted() throws Exception
	{
		send("$r7");
		waitFor(()->game.mode==netgame.called);
		press(c.b_accept);
		assertEquals("$y7",in.readLine());
	}

	static void press(Button b) throws Exception
	{
		onEdt(()->c.action(new Event(b,Event.ACTION_EVENT,b.getLabel()),b.getLabel()));
	}

	static void enter(String line) throws Exception
	{
		c.Outgoing.setText(line);
		onEdt(()->c.handleEvent(new Event(c.Outgoing,0,Event.KEY_PRESS,0,0,Event.ENTER,0)));
	}

	static void drag(Point from,Point to) throws Exception
	{
		onEdt(()->{
			game.mouseDown(null,from.x+250,from.y+5);
			game.mouseDrag(null,to.x+250,to.y+5);
			game.mouseUp(null,to.x+250,to.y+5);
		});
	}

	static void send(String line) throws Exception {out.write(line+"\n"); out.flush();}

	/**
	 * A line has to have arrived within 200 ms to count as sent.
	 */
	static void nothingSent() throws Exception {Thread.sleep(200); assertFalse(in.ready());}

	static void shown(String text) {waitFor(()->c.Message.getText().contains(text));}

	/**
	 * Blocks until the runnable has run, so the assertions that follow see its effects.
	 */
	static void onEdt(Runnable r) throws Exception {EventQueue.invokeAndWait(r);}

	static void waitFor(BooleanSupplier done)
	{
		// Polls every 20 ms and fails after 10 seconds.
		for(long end=System.currentTimeMillis()+10000;!done.getAsBoolean();) {
			assertTrue("timed out",System.currentTimeMillis()<end);
			try {Thread.sleep(20);} catch(InterruptedException e) {}
		}
	}
}
