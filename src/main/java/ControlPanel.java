/*
 * Builds the game's message panel: a read-only message log, an input line, four command buttons
 * and a player list, all tied to the shared netgame object. Button presses arrive in action, which
 * picks a handler by the button's label. Each handler sends a command string through
 * mp_game.message, updates mp_game's mode and turn fields, logs a line and resets the buttons
 * through u_button. The Call button is relabelled Restart by u_button, so that one button reaches
 * do_call or do_restart depending on the last flag given. do_who refills the player list from a
 * '+' separated string.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;

class ControlPanel extends Panel
{
   /**
    * Handlers read name and otherId from this object and write mode, turn and myturn into it.
    */
   public netgame mp_game=null;

   GridBagLayout gridbag=new GridBagLayout();

   TextArea Message;
   TextField Outgoing;
   Button b_call,b_accept,b_reject,b_exit;
   List who;

   public Font cf; // common used font

   public ControlPanel(netgame g)
   {
	setBackground( new Color(172,148,136) );

        mp_game=g;

	setLayout(gridbag);

        // Create components
        Message=new TextArea("** Message Panel **"+"\r\n",8,30);
        // The constructor reads g's name here, so g must not be null.
        Message.appendText("Welcome "+ mp_game.name+"!"+"\r\n");
        Message.setEditable(false);
	Message.setBackground( Color.black );
	Message.setForeground( Color.green );
        Message.setFont(new Font("System", Font.PLAIN, 13));

        Outgoing=new TextField(30);
	Outgoing.setBackground( Color.darkGray );
	Outgoing.setForeground( Color.white );
        Outgoing.setFont(new Font("System", Font.PLAIN, 13));
	
        b_call=new Button(" Call "); 
	b_call.setBackground( new Color(172,148,136) );
	b_call.setForeground( new Color(240,168,56) );
        b_accept=new Button("Accept");
        b_reject=new Button("Reject");
        b_exit=new Button(" Exit ");  
        b_call.setFont(new Font("System", Font.PLAIN, 13));  
        b_accept.setFont(new Font("System", Font.PLAIN, 13));  
        b_reject.setFont(new Font("System", Font.PLAIN, 13));  
        b_exit.setFont(new Font("System", Font.PLAIN, 13));  

        who=new List(4,false);
	who.setBackground( new Color(220,32,48) );  
	who.setForeground( Color.white );
        who.setFont(new Font("System", Font.PLAIN, 13));


	gameframe.constrain(this,Message,0,0,4,10,GridBagConstraints.HORIZONTAL,
		GridBagConstraints.NORTHWEST,1.0,0.0,0,5,4,5);
	gameframe.constrain(this,Outgoing,0,11,4,1,GridBagConstraints.HORIZONTAL,
		GridBagConstraints.NORTHWEST,1.0,0.0,0,5,4,5);
	gameframe.constrain(this,b_call,0,12,1,1,GridBagConstraints.HORIZONTAL,
		GridBagConstraints.NORTHWEST,1.0,0.0,0,5,0,0);
	gameframe.constrain(this,b_accept,1,12,1,1,GridBagConstraints.HORIZONTAL,
		GridBagConstraints.NORTHWEST,1.0,0.0,0,5,0,0);
	gameframe.constrain(this,b_reject,2,12,1,1,GridBagConstraints.HORIZONTAL,
		GridBagConstraints.NORTHWEST,1.0,0.0,0,5,0,0);
	gameframe.constrain(this,b_exit,3,12,1,1,GridBagConstraints.HORIZONTAL,
		GridBagConstraints.NORTHWEST,1.0,0.0,0,5,0,5);
	gameframe.constrain(this,who,0,13,4,4,GridBagConstraints.BOTH,
		GridBagConstraints.SOUTH,1.0,1.0,4,5,0,5);


	// Initialize buttons
	u_button(1,0,0,0,0);
   }

   /**
    * Each of the first four arguments enables its button when it is 1 and disables it for any
    * other value. A flag of 1 relabels Call as Restart. Example: u_button(1,0,0,1,1) shows
    * Restart, enables it and Exit, and disables Accept and Reject.
    */
   public void u_button(int b1,int b2,int b3,int b4,int flag)
   {
	if(flag==1) b_call.setLabel("Restart");
	else b_call.setLabel(" Call ");

	if(b1==1) b_call.enable();
	else b_call.disable();
	if(b2==1) b_accept.enable();
	else b_accept.disable();
	if(b3==1) b_reject.enable();
	else b_reject.disable();
	if(b4==1) b_exit.enable();
	else b_exit.disable();
   }

    /**
     * AWT passes the button label as arg, so labels must match exactly, including the padding
     * spaces in " Call " and " Exit ". Returning true stops the event here, and list clicks are
     * consumed as well.
     */
    public boolean action(Event events,Object arg)
    {
       if (events.target instanceof Button) {
          String target=(String)arg;

	  if( target.equals("Accept") ) do_accept(); 
	  if( target.equals("Reject") ) do_reject();
	  if( target.equals(" Call ") ) do_call();
	  // The Call button carries this label only after u_button is called with flag 1.
	  if( target.equals("Restart") ) do_restart();
	  if( target.equals(" Exit ") ) do_byebye();

	  return true;
       } else if (events.target instanceof List) {
	 return true;
       }

       return false;
    }

   public void do_restart()
   {
	u_button(1,0,0,1,1);
	mp_game.message("$a"+"\n");
        mp_game.init_circle();
        Message.appendText("** You restart the game."+"\r\n");
   }

   /**
    * Goes back to idle and sends the reject command tagged with otherId; afterwards only Call
    * stays enabled.
    */
   public void do_reject()
   {
	mp_game.mode=netgame.idle;
	mp_game.message("$u"+mp_game.otherId+"\n");
	u_button(1,0,0,0,0);
        Message.appendText("** You reject the call."+"\r\n");
   }

   // Call the selected player
   public void do_call()
   {
	// Nothing happens when no player is selected or when the selected player is oneself.
	if( who.getSelectedIndex() != -1 ) {
	   // Skip own name

	   if( !who.getSelectedItem().equals(mp_game.name) ) {
		try {
	   		// All buttons are disabled while calling, and nothing in this method enables them
	   		// again. An exception anywhere in the block is dropped silently, so the later steps
	   		// may be skipped after the buttons are already off.
	   		u_button(0,0,0,0,0);
	   		mp_game.mode=netgame.calling;
            	   	String nick=who.getSelectedItem();
	   		mp_game.message("$r"+nick+"\n");
        	   	Message.appendText("** Calling "+nick+"."+"\r\n");
		} catch(Exception e) {}
            }
        }
   }

   // Leave the game
   public void do_byebye()
   {
       try {
        	// If message throws here, none of the remaining steps run and the buttons stay as they
        	// were.
        	mp_game.message("$b"+"\n");
		u_button(1,0,0,0,0);
		mp_game.myturn=1; mp_game.init_circle();
		mp_game.mode=netgame.idle;
        	Message.appendText("** You have left the game.\r\n");
       } catch(Exception e) {}
   }

   // Accept call
   public void do_accept()
   {
	// With myturn 2 and turn 1, the first move belongs to the other side, matching the log line
	// below. The board is reset and repainted before the acceptance is sent.
	mp_game.myturn=2; // I am red
	mp_game.turn=1;
	mp_game.init_circle();  mp_game.repaint();

	mp_game.message("$y"+mp_game.otherId+"\n");

        Message.appendText("** Starting the game."+"\r\n");
	Message.appendText("** You are red (the second player)."+"\r\n");

	// When start a game, we can only restart it
	u_button(1,0,0,1,1);
	// Mode switches to play only after the reply has been sent and the log updated.
	mp_game.mode=netgame.play;
   }


   // Fill the player list from a '+' separated string
   public void do_who(String w)
   {
	int len=w.length();
	int j=0;
	int i;

	// The list is emptied first, so a refill replaces the old entries instead of adding to them.
	who.clear();

	// Each pass cuts the first name and its '+' off w; the pass that finds no '+' adds what
	// remains and breaks. Example: "ann+bob" adds "ann", leaves w as "bob", then adds "bob". Two
	// adjacent '+' signs produce an empty entry.
	for(i=0;i<len;i=j,i++) {
	   j=w.indexOf('+');

	   if( j==-1 ) {
	   	// The last name, with no '+' after it; an empty string never gets here.
	   	who.addItem(w);
	   	break;
	   } else {
	   	who.addItem(w.substring(0,j));
		w=w.substring(j+1);
	   }
	}
   }

    /**
     * Pressing Enter sends the input text with a newline appended and then clears the field; empty
     * text is not sent.
     */
    public boolean handleEvent(Event e) { 
          switch(e.id) { 
            case Event.KEY_PRESS:

              if(e.key==Event.ENTER) {
                try {
                  if( !Outgoing.getText().equals("") ) {
		    // Text starting with $n is sent as typed, and it also renames the local player to the
		    // text after those two characters.
		    mp_game.message(Outgoing.getText()+"\n");

		    // name change command
		    if( Outgoing.getText().indexOf("$n") == 0 ) {
		    	// ask for user list
			mp_game.name=Outgoing.getText().substring(2);
			mp_game.message("$w"+"\n");
		    }

		    // The field is cleared only when sending succeeded; an exception skips this and leaves
		    // the text in place.
		    Outgoing.setText(""); 
                  }
                } catch(Exception me) {}
              }

              // The key press still goes to the superclass so normal text editing keeps working.
              return super.handleEvent(e);

            case Event.LIST_SELECT:
	      // List selections are consumed here; choosing a player has no effect until Call is
	      // pressed.
	      return true;

            default: 
              return super.handleEvent(e);
          } 
    }

}
