// Stand-in for the game server that netgame connects to on port 4444, which can't be had here.
// It keeps who is on and passes the lines of the protocol between them: names, the player
// list, calls and their answers, moves, restarts, leaving, and chat.
// Start: java stubs/GameServer.java
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class GameServer extends Thread
{
	static ArrayList<GameServer> all=new ArrayList<>();
	static int count=0;

	int id=++count;
	String name="";
	GameServer partner;                    // the other side of a call or game
	BufferedReader in;
	Writer out;

	public static void main(String[] args) throws IOException
	{
		ServerSocket server=new ServerSocket(4444);
		while(true) new GameServer(server.accept()).start();
	}

	GameServer(Socket sock) throws IOException
	{
		in=new BufferedReader(new InputStreamReader(sock.getInputStream(),StandardCharsets.ISO_8859_1));
		out=new OutputStreamWriter(sock.getOutputStream(),StandardCharsets.ISO_8859_1);
	}

	public void run()
	{
		synchronized(all) {all.add(this);}
		try {
			String line;
			while((line=in.readLine())!=null) synchronized(all) {handle(line);}
		} catch(IOException e) {}
		synchronized(all) {all.remove(this); untie();}
	}

	void handle(String line)
	{
		String arg=line.length()>1 ? line.substring(2) : "";
		if(line.startsWith("$n")) name=arg;
		else if(line.startsWith("$w")) {
			ArrayList<String> names=new ArrayList<>();
			for(GameServer g:all) names.add(g.name);
			for(GameServer g:all) g.send("$w"+String.join("+",names));
		}
		else if(line.startsWith("$r")) {
			GameServer other=null;
			for(GameServer g:all) if(g.name.equals(arg)) other=g;
			if(other==null || other==this || other.partner!=null) send("$s");
			else {partner=other; other.partner=this; other.send("$r"+id);}
		}
		else if(line.startsWith("$y")) {GameServer g=byId(arg); if(g!=null) g.send("$y");}
		else if(line.startsWith("$u")) {GameServer g=byId(arg); if(g!=null) g.send("$u"); untie();}
		else if(line.startsWith("$m") || line.startsWith("$a")) {if(partner!=null) partner.send(line);}
		else if(line.startsWith("$b")) {if(partner!=null) partner.send(line); untie();}
		else for(GameServer g:all) g.send(name+": "+line);
	}

	GameServer byId(String arg)
	{
		for(GameServer g:all) if(String.valueOf(g.id).equals(arg)) return g;
		return null;
	}

	void untie()
	{
		if(partner!=null) partner.partner=null;
		partner=null;
	}

	void send(String line)
	{
		try {out.write(line+"\n"); out.flush();} catch(IOException e) {}
	}
}
