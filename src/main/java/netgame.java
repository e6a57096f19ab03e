/*
 * Runs one side of a two-player network board game on a 21-point board whose piece colours live in
 * the static arrays state, center and neighbor. init loads sounds and the background image. start
 * waits for a user name, adds the ControlPanel, connects to port 4444 on the local host, starts
 * the reader thread and sends the name and a "$w" request. The reader thread in run dispatches '$'
 * commands from the peer, while mouse handlers drag a piece to an empty neighbour, remove
 * surrounded opponent groups through consider and die, and send the board with send_state.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class netgame extends Applet implements Runnable {
ControlPanel Control;                       //控制面板
GridBagLayout gridbag = new GridBagLayout();         //New layout
String name="";
int otherId;
/**
 * Search marks for die, rebuilt by each consider call: -1 unvisited, -2 on the current search
 * path, -3 known to reach an empty point; the moved piece holds its colour instead.
 */
public static int travel[];
/**
 * Union of the opponent groups captured by the last move; 1 means the point is cleared.
 */
int final_die[]=new int[21];
public final int diameter=34;                //直径

/**
 * turn is the colour whose move it is (1 or 2), and 0 after a win, which matches no colour and so
 * blocks mouseDown; myturn is this client's colour, and the shown code only ever sets it to 1.
 */
int turn=1,myturn=1;                                     //轮到行棋用户
int mode=idle;                               //连接状态

/**
 * Values for mode; mouseDown acts only while mode equals play.
 */
static int play=1;                             //网络连接状态
static int calling=-2;                                  //通话状态
static int idle=0;
static int called=-1;

public int height=0;                        //透析窗宽与高 
public int width=0;
Image offscreen;                                  
Graphics offGraph;
Image pic;                                                        //图片背景
//声音变量申明
AudioClip a_one;
AudioClip a_back;
AudioClip a_eat;
AudioClip a_eatted;
AudioClip a_win;
AudioClip a_start;
AudioClip a_your_turn;
AudioClip a_lose;

loginframe namedlg;

//动画线程定义 
Thread m_mygame =null;            
boolean m_fAllLoaded=false; 

/**
 * Pixel centres inside the 380x380 board image, which paint draws at (250,5) to the right of the
 * control panel.
 */
public static Point center[]=new Point[21];                        //交叉点坐标
public static int state[]=new int[21];                        //0=none, 1=blue, 2=red, 负数=正在拖动
/**
 * Lists are padded with -1 only at the end, so die stops scanning at the first -1.
 */
public static int neighbor[][]=new int[21][4];                    //相邻点，-1表示无
/**
 * Current drag position in board coordinates; non-null exactly while a piece is lifted.
 */
Point now_point=null;
int now_id=-1;


//套接字
Socket sock;
DataInputStream datain;
DataOutputStream dataout;

/**
 * Resets turn, mode and the partner id, fills the coordinates and the adjacency table (every link
 * is listed from both ends), then lays out the starting pieces.
 */
public void ini_global()
{
 int i;
 myturn=1;mode=idle; otherId=-1;turn=1;
 for(i=0;i<21;i++) center[i]=new Point(0,0);
 center[0].x=190;center[0].y=21;center[1].x=131;center[1].y=32;center[2].x=254;center[2].y=35;
 center[3].x=190;center[3].y=81;center[4].x=32;center[4].y=129;center[5].x=190;center[5].y=127;
 center[6].x=346;center[6].y=129;center[7].x=22;center[7].y=190;center[8].x=85;center[8].y=190;
 center[9].x=130;center[9].y=190;center[10].x=190;center[10].y=190;center[11].x=255;center[11].y=190;
 center[12].x=300;center[12].y=190;center[13].x=358;center[13].y=190;center[14].x=35;center[14].y=252;
 center[15].x=190;center[15].y=250;center[16].x=345;center[16].y=250;center[17].x=190;center[17].y=295;
 center[18].x=130;center[18].y=345;center[19].x=253;center[19].y=343;center[20].x=190;center[20].y=355;
 neighbor[0][0]=1;neighbor[0][1]=2;neighbor[0][2]=3;neighbor[0][3]=-1;
 neighbor[1][0]=0;neighbor[1][1]=3;neighbor[1][2]=4;neighbor[1][3]=-1;
 neighbor[2][0]=0;neighbor[2][1]=3;neighbor[2][2]=6;neighbor[2][3]=-1;
 neighbor[3][0]=0;neighbor[3][1]=1;neighbor[3][2]=2;neighbor[3][3]=5;
 neighbor[4][0]=1;neighbor[4][1]=7;neighbor[4][2]=8;neighbor[4][3]=-1;
 neighbor[5][0]=3;neighbor[5][1]=9;neighbor[5][2]=10;neighbor[5][3]=11;
 neighbor[6][0]=2;neighbor[6][1]=12;neighbor[6][2]=13;neighbor[6][3]=-1;
 neighbor[7][0]=4;neighbor[7][1]=8;neighbor[7][2]=14;neighbor[7][3]=-1;
 neighbor[8][0]=4;neighbor[8][1]=7;neighbor[8][2]=9;neighbor[8][3]=14;
 neighbor[9][0]=5;neighbor[9][1]=8;neighbor[9][2]=10;neighbor[9][3]=15;
 neighbor[10][0]=5;neighbor[10][1]=9;neighbor[10][2]=11;neighbor[10][3]=15;
 neighbor[11][0]=5;neighbor[11][1]=10;neighbor[11][2]=12;neighbor[11][3]=15;
 neighbor[12][0]=6;neighbor[12][1]=11;neighbor[12][2]=13;neighbor[12][3]=16;
 neighbor[13][0]=6;neighbor[13][1]=12;neighbor[13][2]=16;neighbor[13][3]=-1;
 neighbor[14][0]=7;neighbor[14][1]=8;neighbor[14][2]=18;neighbor[14][3]=-1;
 neighbor[15][0]=9;neighbor[15][1]=10;neighbor[15][2]=11;neighbor[15][3]=17;
 neighbor[16][0]=12;neighbor[16][1]=13;neighbor[16][2]=19;neighbor[16][3]=-1;
 neighbor[17][0]=15;neighbor[17][1]=18;neighbor[17][2]=19;neighbor[17][3]=20;
 neighbor[18][0]=14;neighbor[18][1]=17;neighbor[18][2]=20;neighbor[18][3]=-1;
 neighbor[19][0]=16;neighbor[19][1]=17;neighbor[19][2]=20;neighbor[19][3]=-1;
 neighbor[20][0]=17;neighbor[20][1]=18;neighbor[20][2]=19;neighbor[20][3]=-1;

init_circle();
}

/**
 * Points 0-6 get the other colour and points 14-20 get myturn, after which 5 and 15 are emptied,
 * leaving six pieces a side; with myturn 1, red (2) starts at the top and blue (1) at the bottom.
 */
public void init_circle()
{
 int i;
 turn=1;
 for(i=0;i<21;i++) state[i]=0;
 for(i=0;i<=6;i++) state[i]=myturn%2+1;
 for(i=14;i<=20;i++) state[i]=myturn;
 state[5]=0;state[15]=0;
 repaint();
}

public void destroy()
{
 // The host calls stop first; a second stop would find the control panel gone.
 if(Control!=null) stop();
}


/**
 * The offscreen buffer matches the 380x380 board; if waiting for the image is interrupted,
 * m_fAllLoaded stays false.
 */
public void init() {
        height=380;width=380;
        namedlg=new loginframe(this,"User Name");                   //对话测试
       
        //装入声音与重画单元
        a_start=getAudioClip(getCodeBase(),"start.au");
        a_one=getAudioClip(getCodeBase(),"one.au");
        a_back=getAudioClip(getCodeBase(),"back.au");
        a_your_turn=getAudioClip(getCodeBase(),"your_turn.au");
        a_eat=getAudioClip(getCodeBase(),"eat.au");
        a_eatted=getAudioClip(getCodeBase(),"eatted.au");
        a_win=getAudioClip(getCodeBase(),"win.au");
        a_lose=getAudioClip(getCodeBase(),"lose.au");
        
      //装入游戏图片
        pic=getImage(getCodeBase(),"ft.jpg");

        
       //装入二行缓冲区
       offscreen=createImage(width,height);
		 offGraph=offscreen.getGraphics();        
        
        //动画准备
		 MediaTracker tracker = new MediaTracker(this);
		 tracker.addImage(pic,0);  
		 try {
			 tracker.waitForAll();
			 m_fAllLoaded = !tracker.isErrorAny();   
		 } catch (InterruptedException e) {
		 }         
  }


public void start() {
	//变数初始化 连接建立标记设置
    ini_global();
    now_id=-1;
    height=380;width=380;
	 // Polls every two seconds, blocking the calling thread until a name is set or the login
	 // dialog reports ok.
	 try {while (name.equals("") && (!namedlg.ok)) {Thread.sleep(2000);}} catch (InterruptedException e) {System.out.println(e.toString());}

        
        //新建一面板   
        setLayout(new BorderLayout());
        // The panel takes the left 250 pixels, which is why paint and the mouse handlers offset
        // the board by (250,5).
        Control = new ControlPanel(this);
        setBackground(new Color(172,148,136));
        add("West",Control);
        Control.reshape(0,5,250,384);

        // Falls back to playing the clip straight from its URL when it could not be loaded.
        if(a_start==null) play(getCodeBase(),"start.au");
        else a_start.play();           

       try {
         sock=new Socket(InetAddress.getLocalHost(),4444);
         datain=new DataInputStream(sock.getInputStream());
         dataout=new DataOutputStream(sock.getOutputStream());
         // The thread must exist before the two messages below, because message suspends and
         // resumes it; a failed connection is swallowed and leaves the streams null.
         if (m_mygame == null)  {m_mygame = new Thread(this);m_mygame.start();} 
         message("$n"+name+"\n");
         message("$w\n");
         }
       catch(Exception e)
         {}
        
  }




public void stop() {
	// Tells the peer this side is leaving; the peer handles it in the 'b' case of run.
	message("$b\n");
	if (m_mygame != null) {m_mygame.stop();m_mygame = null;}
	// Clearing Control makes destroy skip a second stop.
	Control.Message=null;Control.Outgoing=null; Control.who=null; Control=null;
	try {if(dataout!=null) dataout.close();if(datain!=null) datain.close();if(sock!=null) sock.close();} catch (IOException e) {} 
  }
  
/**
 * Lines not starting with '$' are chat text. Otherwise the second char selects the command;
 * malformed or unknown lines are ignored and the loop continues. It ends when the connection
 * closes or a read fails.
 */
public void run()
{
 while(true){try
          {
            String data=datain.readLine();
            // A null line means the peer closed the stream, which ends the thread.
            if(data==null) return;
            if(data.charAt(0)!='$')
            {Control.Message.appendText(data+"\r\n");continue;}
            switch(data.charAt(1))
            {
             case 'm': receive_state(data.substring(2));continue;           //other state
             case 'r': {Control.u_button(0,1,1,0,0);                        //calling
                        // otherId is parsed from the text after the command letter, so a
                        // non-number lands in the generic catch.
                        otherId=Integer.parseInt(data.substring(2));        //otherId
                        mode=called;continue; }  
             case 'a': {Control.u_button(1,0,0,1,1);                        //回应对方请求
                        Control.Message.appendText("** Your partner requested to restart.\r\n");
                        init_circle();continue;}    
             case 'b': {Control.u_button(1,0,0,0,0);                        //用户正在挂断通话
                        myturn=1;Control.Message.appendText("** Your partner quitted.\r\n");
                        init_circle();mode=idle;continue;}                      //返回通话状态 
             case 's': {Control.u_button(1,0,0,0,0);                        //is busy reject request
                        Control.Message.appendText("** Your partner is busy.\r\n");
                        mode=idle;continue;}               
             case 'u': {Control.u_button(1,0,0,0,0);                        //is rejecting request
                        Control.Message.appendText("** Your partner rejected your request.\r\n");
                        mode=idle;continue;}
             // The requester becomes blue and keeps turn 1, so it makes the first move.
             case 'y': {Control.u_button(1,0,0,1,1);                        //accept request
                        Control.Message.appendText("** Your partner accepted your request.\r\n");
                        Control.Message.appendText("** Starting the game.\r\n");
                        Control.Message.appendText("** You are blue (the first player).\r\n");
                        Control.Message.appendText("** It is your turn now.\r\n");
                        mode=play;continue;}   
             case 'w': {Control.do_who(data.substring(2));continue;}                    
            }//end switch                     
          }//end try
        catch(IOException e) {return;}
        catch(Exception e)
           {
            }
    }//end while
}//end Run

/**
 * Character i sets point 20-i, turning the board half a turn about its centre so each player's own
 * pieces stay at the bottom; for example the sender's point 4 arrives as point 16. Characters
 * other than 0, 1 and 2 leave a point unchanged, and fewer than 21 characters throw into run's
 * catch.
 */
public void receive_state(String data)
{
 int i;
 for(i=0;i<21;i++) {
               if(data.charAt(i)=='1') state[20-i]=1;
                else if(data.charAt(i)=='0') state[20-i]=0;
                else if(data.charAt(i)=='2') state[20-i]=2;
                }
 repaint();
 Control.Message.appendText("** Your Turn.\r\n");
 turn=turn%2+1;
}

public void message(String msg)
{try{
    // The reader thread is paused around the write, so m_mygame must be non-null; otherwise the
    // exception is caught and only logged.
    m_mygame.suspend();
    dataout.writeBytes(msg);
    dataout.flush();
    m_mygame.resume();
    }
    catch(Exception e)
    {System.out.println("Send Message error : "+msg);}
}
                

/**
 * (x,y) is the piece centre; the disc spans diameter 34 from x-17. The shadow is drawn only when
 * faint is 0, that is for pieces at rest. abs(id) picks the colour, so a lifted (negative) piece
 * keeps its colour, and any other value keeps the previous colour. White arcs give an upper-left
 * highlight and light gray arcs a lower-right one.
 */
public void paint_circle(Graphics g,int x,int y,int id,int faint)            
{int ii,jj,j;
 if(faint==0)
 {
  g.setColor(new Color(171,118,46));                        //阴影颜色     
  g.fillOval(x-2,y+8,24,10);
 }

 j=Math.abs(id);
 if(j==1) g.setColor(Color.blue);                  //填充颜色
 else if(j==2) g.setColor(Color.red);             //填充颜色

 ii=x-17;
 jj=y-17;          
 g.fillOval(ii,jj,diameter,diameter);          
 ii=x-13;
 jj=y-13;           
 g.setColor(Color.white);
 g.drawArc(ii,jj,27,27,100,70); 
 g.drawArc(ii,jj,28,28,100,70);
 g.drawArc(ii,jj,26,26,100,70); 
 g.drawArc(ii,jj,29,29,100,70);
 g.setColor(Color.lightGray);
 g.drawArc(ii,jj,27,27,286,35);
 g.drawArc(ii,jj,26,26,286,35);
 g.drawArc(ii,jj,25,25,286,33);
}

public void paint (Graphics g)                                                            
{        
 // Remembers the lifted piece, which is drawn last so it sits above the others.
 int index=-1;
 offGraph.drawImage(pic,0,0,this);
 
 for(int i=0;i<21;i++) {
   if(state[i]>0) paint_circle(offGraph,center[i].x,center[i].y,state[i],0);
   else if(state[i]<0) index=i;
               }
  
 if(index!=-1) paint_circle(offGraph,now_point.x,now_point.y,-state[index],1);
 g.drawImage(offscreen,250,5,this);
}

/**
 * Skips the default background clear, since paint redraws the whole board from the buffer.
 */
public void update(Graphics g)                                                        
{paint(g);}


/**
 * Hit test by row band on y, then by a square of half-side diameter/2 = 17 around each point in
 * that band. Bands: y<100 points 0-3, <150 4-6, <210 7-13, <270 14-16, else 17-20.
 */
public int find_which(int x,int y)
{
 if(y<100) 
   {for(int i=0;i<=3;i++)
       if(Math.abs(center[i].x-x)<diameter/2 && Math.abs(center[i].y-y)<diameter/2)
       return i;
    return -1;
   }
 // Example: a click at (190,127) falls in this band and hits point 5; a distance of exactly 17
 // misses because the test is strict.
 if(y<150) 
   {for(int i=4;i<=6;i++)
       if(Math.abs(center[i].x-x)<diameter/2 && Math.abs(center[i].y-y)<diameter/2)
         return i;
    return -1;
   }
 if(y<210) 
   {for(int i=7;i<=13;i++)
       if(Math.abs(center[i].x-x)<diameter/2 && Math.abs(center[i].y-y)<diameter/2)
         return i;
     return -1;
   }
 if(y<270)
   {for(int i=14;i<=16;i++)
       if(Math.abs(center[i].x-x)<diameter/2 && Math.abs(center[i].y-y)<diameter/2)
          return i;
     return -1;
   }            
 for(int i=17;i<=20;i++)
   if(Math.abs(center[i].x-x)<diameter/2 && Math.abs(center[i].y-y)<diameter/2)
    return i;    
 return -1;
}

/**
 * Returns 1 or 0 rather than a boolean; -1 padding never matches a valid point.
 */
public int is_neighbor(int p,int id)
{
 for(int i=0;i<4;i++)
      if(neighbor[p][i]==id) return 1;
 return 0;
}
/**
 * Called after player moved a piece to id. It runs die on each neighbour slot from 3 down to 0 and
 * merges every captured group into final_die. Those points are then cleared, and if no opponent
 * piece (colour player%2+1) remains it reports a win. Example: blue moves next to a lone red piece
 * on point 4 whose neighbours 1, 7 and 8 are all blue, so die marks 4 and it is removed.
 */
public boolean consider(int player,int id)
{
 int i,j; boolean eattingout=false,iswin=false;
 int eatting[]=new int[21]; travel=new int[21];
 for(i=0;i<21;i++) {travel[i]=-1;eatting[i]=0;final_die[i]=0;}
 travel[id]=state[id];
 
 i=3; 
 while(i>=0)
 {                           
  if(die(player,neighbor[id][i],eatting)==1) 
      {for(j=0;j<21;j++) if(eatting[j]==1) final_die[j]=1; eattingout=true;}
  i--;
 }
 
 i=0; 
 for(j=0;j<21;j++)
    { if(final_die[j]==1) state[j]=0;                      
      if(state[j]==(player%2+1)) i++;
    }

   if(i==0)   
     {Control.Message.appendText("\n** Game Over.\n");
     Control.Message.appendText("\n** You win.\n");                                                     
     iswin=true;} 
   
   if(iswin==true) a_win.play();
   else if(eattingout==true) a_eat.play();
   return iswin;
}

//检查从id开始的对方棋子群是否被围：被围返回1并在eatting中标记，有空位返回-1，非对方棋子返回0
public int die(int player,int id,int eatting[]) 
{
int i,j,r;
if(id==-1) return 0;
 if(state[id]==player || travel[id]==-2)   return 0;  
 else 
 {
  if(state[id]!=0 && travel[id]!=-3) 
   {
    int eatting1[]=new int[21]; 
    for(i=0;i<21;i++) {eatting1[i]=0;}
    
    if(travel[id]==-1) travel[id]=-2;
    i=0;
    while(i<4 && neighbor[id][i]>=0) 
      {  
       if(travel[neighbor[id][i]]!=-1 && travel[neighbor[id][i]]==-2) {i++; continue;}
       r=die(player,neighbor[id][i],eatting); 
       if(r==-1) {for(i=0;i<21;i++) {eatting[i]=0;}; travel[id]=-3; return -1;} 
       if(r==1) {for(j=0;j<21;j++) {if(eatting[j]!=0) eatting1[j]=1;}}                  
       i++;
      }//end while                          
    
    for(i=0;i<21;i++) eatting[i]=eatting1[i]; 
    eatting[id]=1; travel[id]=-1;
    return 1;
   }//end if
  else return -1;       
 }//end else    
}//end die         

public boolean mouseDown(Event evt,int x,int y)                    
{
 // Converts applet coordinates to board coordinates, matching where paint draws the board.
 x-=250;y-=5;
 int which=-1;
 // Ignores clicks while dragging, out of turn or outside a game.
 if(now_point!=null || turn!=myturn || mode!=play) return true;
 which=find_which(x,y);
 if(which==-1) return true;
 // Any point that is not this player's own piece, empty ones included, plays a_back and is
 // ignored.
 if(state[which]==0 || state[which]!=myturn) 
      {if(state[which]!=myturn) a_back.play(); return true;}
 else 
 {
  now_point=new Point(x,y);
  now_id=which;
  // A negative state marks the piece as lifted, so paint draws it at now_point instead of at its
  // centre.
  state[now_id]=-state[now_id];
 }
 return true;
}

public boolean mouseUp(Event evt,int x,int y)
{
 x-=250;y-=5;
 if(now_point!=null)
 {
  int p;
  p=find_which(x,y);
  // A drop is valid only on an empty point adjacent to the origin; otherwise the negation is
  // undone and the piece returns.
  if(p==-1 || state[p]!=0||is_neighbor(p,now_id)!=1) 
       {
         state[now_id]=-state[now_id];now_point=null;now_id=-1;
         a_one.play();
         repaint();
         return true;
       }
  a_one.play();
  // Negating again stores the positive colour at the target.
  state[p]=-state[now_id];state[now_id]=0;now_point=null;now_id=-1;
  if(consider(turn,p)==false) turn=(turn%2+1);
  else turn=0;
  repaint();
  send_state();
 }
 return true;
}
/**
 * Sends "$m", then one digit per point in index order, then a newline; the receiver reverses the
 * order.
 */
public void send_state()
{try{
     StringBuffer data=new StringBuffer();
     data.append("$m");
     for(int i=0;i<21;i++)
        {if(state[i]==1) data.append('1');
         else if(state[i]==2) data.append('2');
         else if(state[i]==0) data.append('0');
        }
     data.append("\n");
     message(data.toString());
     Control.Message.appendText("** The other"+"'s Turn **\r\n");
    }
   catch(Exception e)
   {}
}
public boolean mouseDrag(Event evt,int x,int y)
{
 x-=250;y-=5;
 // Only moves the lifted piece; the board changes on mouseUp.
 if(now_point!=null) 
  {
   now_point.x=x; now_point.y=y;
   repaint();
  }
 return true;
}

}
