/*
 * Shows a small login window that asks for a user name and stores it in the shared game object's
 * name field. Either the OK button or Enter accepts a non-empty name, sets ok and hides the
 * window. Close requests are ignored, so entering a name is the only way to dismiss it.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.TextField;

class loginframe extends gameframe 
{
    boolean ok = false;
    netgame mp_game;
    Label msg;
    Button b_ok;
    TextField name;

    GridBagLayout gridbag=new GridBagLayout();


    public loginframe(netgame g,String s) 
    {
        super(s);

        mp_game=g;

        msg=new Label("Please enter user name!",Label.CENTER);
        b_ok=new Button("OK");
        name=new TextField(10);

        setLayout(gridbag);

	setBackground( new Color(172,148,136) );

	gameframe.constrain(this,msg,0,0,10,1,
		GridBagConstraints.HORIZONTAL,
		GridBagConstraints.NORTHWEST,1.0,0.0,5,3,2,3);
	gameframe.constrain(this,name,0,10,8,1,
		GridBagConstraints.HORIZONTAL,
		GridBagConstraints.CENTER,1.0,0.0,0,3,2,3);
	gameframe.constrain(this,b_ok,4,11,4,1,
		GridBagConstraints.NONE,
		GridBagConstraints.CENTER,1.0,0.0,0,3,5,3);


        name.setBackground( Color.white );
	name.setForeground( Color.black );
	name.setFont(new Font("System", Font.BOLD, 13));

	// pack sizes the window to its components, and show makes it visible, so constructing a
	// loginframe opens it.
	pack();

        show();
    }

    public boolean action(Event evt,Object arg)
    {
      if (evt.target instanceof Button) {
	mp_game.name=name.getText();
	// The name is written to mp_game even when it is empty; only a non-empty name closes the
	// window.
	if( !mp_game.name.equals("") ) { ok=true; hide(); }
      }

      // Returning false lets the event keep propagating.
      return false;
    }

    public boolean handleEvent(Event e) 
    { 
      switch(e.id) {
          // Returning true swallows the close request, so the window stays open.
          case Event.WINDOW_DESTROY: return true;

          case Event.KEY_PRESS: 
            if(e.key==Event.ENTER) {
	      mp_game.name=name.getText();
	      if( !mp_game.name.equals("") ) { ok=true; hide(); }
	      // The field is cleared after every Enter, even when the name was empty.
	      name.setText("");
            }; break;
       }
       return super.handleEvent(e); 
    }
}
