/*
 * Builds a Swing panel that sends print files to a DSI server over sockets and asks that server
 * for job status. The panel holds editable host and port combo boxes, a drop-zone button and a
 * scrolling console. Files dropped on the button go to the selected host and port, one
 * ixvoZaSocket per file. Clicking the button starts a GetPrinterStatus thread, which sends a "QP"
 * request the same way. The combo boxes, button and console are static and shared by the
 * listeners, the status thread and main, so the constructor must run before anything reads them.
 * main builds the window when given no arguments, or sends one file named by three command-line
 * arguments without a window.
 */
package IXVOZA;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintStream;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class ixvoZa extends JPanel
{
  /**
   * Gates diagnostic output; most of it goes to the console panel, and a few lines go to
   * System.out or System.err.
   */
  static boolean debug        = false;       // true for debug output
  /**
   * Set to false only by main's command-line branch.
   */
  static boolean guiMode      = true;        // graphical user interface mode
  /**
   * Window size that main passes to setSize.
   */
  static int FRAME_WIDTH    = 400;
  static int FRAME_HEIGHT   = 360;

  /**
   * Tooltip texts for the drop zone: dzInitial when idle, dzXferFiles while a drag is over it, and
   * dzQP while a status request is being started.
   */
  static String dzInitial     = "Drop files to be printed here, or click for job status.";
  static String dzXferFiles   = "Sending data to the printer.";
  static String dzQP          = "Waiting for DP65 to return job status output.";

  static JFrame     frame;
  /**
   * Static so that the anonymous listeners, DZListener and the static GetPrinterStatus thread can
   * all reach the same widgets without an instance.
   */
  static JButton dzButton;
  static JComboBox hcb;
  static JComboBox pcb;

  static PrintStream dsiConsole;

  /**
   * Created when the class loads, before any panel exists, so main and command-line mode can log
   * to it even when no window is shown.
   */
  static Console clientConsole = new Console();

  // TitledBorder around a LineBorder for the drop zone box.
  static Border  dzBorder = new TitledBorder(BorderFactory.createTitledBorder(
     new LineBorder(Color.red, 1), "Xerox Printer Drop Zone",TitledBorder.CENTER,TitledBorder.TOP));

  /**
   * This is a bit mask; drag and drop checks AND the offered action with it, so copy or move
   * passes and link alone gives zero and is rejected.
   */
  private int acceptableActions = DnDConstants.ACTION_COPY_OR_MOVE;
  private DropTarget dropZone; 
  private DropTargetListener dtListener; 
  /**
   * Written by dragEnter, dragOver and dragExit just before showBorder(true) reads it for the
   * border colour.
   */
  private Color borderColor;

  static int SIZE_2K        = 2048;
  static int SIZE_32K       = 32768;
  static int SIZE_64K       = 65536;
  /**
   * bufferSize, 2048 here, is passed to every ixvoZaSocket this class creates.
   */
  static int bufferSize = SIZE_2K;

  /**
   * Stacks three rows vertically: the host and port row titled with prompt, the drop-zone button
   * row and the console row; the DropTarget is bound last, once dzButton exists.
   */
  public ixvoZa(String prompt) 
  {
    if (debug == true) clientConsole.PrintOut( "ixvoZa at constructor" );
    // Created first so that it is ready when the DropTarget is bound at the end of the
    // constructor.
    dtListener = new DZListener(); 

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    JPanel titleStuff = new JPanel(false);
    titleStuff.setLayout(new BoxLayout(titleStuff,BoxLayout.X_AXIS));
    add(titleStuff);

  // 5 pixel margins on every side
  EmptyBorder emptyBorders       = new EmptyBorder( 5,  5,  5,  5);

  // Raised Bevel
  TitledBorder border1        = 
    new TitledBorder(BorderFactory.createRaisedBevelBorder(), null, TitledBorder.CENTER, TitledBorder.TOP);
  // cb1, a raised bevel with 5-pixel padding, frames the drop-zone row; cb2, titled with prompt,
  // frames the host and port row.
  CompoundBorder   cb1           = new CompoundBorder(border1 ,emptyBorders);

  // Titled panel border
  TitledBorder border2        = 
    new TitledBorder(null, prompt, TitledBorder.CENTER, TitledBorder.TOP);
  CompoundBorder   cb2           = new CompoundBorder(border2 ,emptyBorders);

  titleStuff.setBorder( cb2 );

     JPanel ppHost = new JPanel(false);
     // Caps the size so BoxLayout does not stretch the host box across the row.
     ppHost.setMaximumSize(  new Dimension(150,50) );
     ppHost.setBorder(BorderFactory.createTitledBorder("DSI Server Host"));
     ppHost.setLayout(new BoxLayout(ppHost,BoxLayout.X_AXIS));
     ppHost.add( Box.createRigidArea( new Dimension(5,1) ));
     hcb = new JComboBox();
     // Editable so a host that is not listed can be typed in; the listener below then adds it to
     // the list.
     hcb.setEditable( true );
     hcb.addItem("printserver.example");
     hcb.addItem("203.0.113.115");
     hcb.addItem("203.0.113.41");
     hcb.getAccessibleContext().setAccessibleName("DSI Server host address");
     hcb.getAccessibleContext().setAccessibleDescription("DSI Server host address: host name or IP address");
     hcb.setSelectedItem("203.0.113.41");
     // On each "comboBoxChanged" event, the selected text is logged and is appended if no item
     // equals it, so a typed host is kept for the session. For example, typing a new address adds
     // it once; choosing it again finds the match and adds nothing.
     hcb.addActionListener( new ActionListener() 
      {
       public void actionPerformed( ActionEvent e ) 
        {
         JComboBox cb = (JComboBox)e.getSource();
         String    hostAddress = (String)cb.getSelectedItem();
         if (e.getActionCommand().equals("comboBoxChanged"))
           {
            clientConsole.PrintOut( "\t **Server address= " + hostAddress);
            boolean found = false;
            for( int j = 0; j < cb.getItemCount(); j++ )
              {
               // equals gives an exact, case-sensitive match against the stored item; the loop
               // keeps scanning after a hit, and only the found flag matters.
               if( cb.getItemAt( j ).equals( hostAddress ) ) found = true;
              }
            if( found == false)
              {
               clientConsole.PrintOut( "\t **Adding Server address (" + hostAddress + ") to list.");
               cb.addItem(hostAddress);
              }
           }
        }
   
      });
     ppHost.add(hcb);
     ppHost.add( Box.createRigidArea( new Dimension(5,1) ));
     titleStuff.add(ppHost);
  
     titleStuff.add(Box.createVerticalStrut(5));

     JPanel ppPort = new JPanel();
     ppPort.setMaximumSize( new Dimension(150,50));
     ppPort.setBorder(BorderFactory.createTitledBorder("DSI Server Port"));
     ppPort.setLayout(new BoxLayout(ppPort,BoxLayout.X_AXIS));
     ppPort.add( Box.createRigidArea( new Dimension(5,1) ));
     pcb = new JComboBox();
     pcb.setEditable( true );
     pcb.addItem("7834");
     pcb.addItem("9100");
     pcb.addItem("7835");
     pcb.getAccessibleContext().setAccessibleName("DSI Server Port");
     pcb.getAccessibleContext().setAccessibleDescription("DSI Server Port number for socket connect.");
     pcb.setSelectedItem("7834");
     // Same remember-on-change logic as the host box. The port stays a String here and is parsed
     // only when a request or a drop is sent.
     pcb.addActionListener( new ActionListener() 
      {
       public void actionPerformed( ActionEvent e ) 
        {
         JComboBox cb = (JComboBox)e.getSource();
         String    port = (String)cb.getSelectedItem();
         if (e.getActionCommand().equals("comboBoxChanged"))
           {
            clientConsole.PrintOut( "\t **Server port= " + port);
            boolean found = false;
            for( int j = 0; j < cb.getItemCount(); j++ )
             {
              if( cb.getItemAt( j ).equals( port ) ) found = true;
             }
            if( found == false)
              {
               clientConsole.PrintOut( "\t **Adding Server port (" + port + ") to list.");
               cb.addItem(port);
              }
           }
        }
      });
      
     ppPort.add( pcb );
     ppPort.add( Box.createRigidArea( new Dimension(5,1) ));
     titleStuff.add(ppPort);

  JPanel dropStuff = new JPanel( false );  
  dropStuff.setLayout(new BoxLayout(dropStuff,BoxLayout.X_AXIS));
  dropStuff.setBorder( cb1 );
  add(dropStuff);

  // The String constructor of ImageIcon reads the image from a file-system path.
  ImageIcon dsiImage = new ImageIcon("/IXVOZA/icons/dp65btm.gif");        
  dzButton = new JButton( dsiImage );

  dzButton.setMaximumSize(  new Dimension(370,170) );
  dzButton.setBorder( dzBorder );  
  dzButton.setLayout( new BoxLayout(dzButton,BoxLayout.X_AXIS)); 
  dzButton.setToolTipText( dzInitial );
  dzButton.setBackground( Color.white );       
  // A click sets the waiting tooltip and cursor, then hands the request to GetPrinterStatus so the
  // socket work runs off the event thread; that thread restores the idle state.
  dzButton.addActionListener( new ActionListener() 
   {
    public void actionPerformed( ActionEvent e ) 
   {
    dzButton.setToolTipText( dzQP );
    dzButton.setCursor( new Cursor( Cursor.WAIT_CURSOR ));
    // validate and repaint are needed so the new cursor and tooltip show at once.
    getParent().validate();
    repaint();
    new GetPrinterStatus( ixvoZa.this ).start();
   }
  });
  dropStuff.add( dzButton );

  clientConsole.getDocument();
  clientConsole.setEditable(false);
  // A fixed-width font keeps columns in the server output lined up.
  clientConsole.setFont(new Font("Courier", Font.PLAIN, 11));

  JPanel splitPanel = new JPanel(false); 
  splitPanel.setLayout(new BoxLayout(splitPanel,BoxLayout.X_AXIS)); 
  add(splitPanel);

     JPanel clientConsolePanel = new JPanel(false);
     // A large width limit lets the console row fill the window width, while its height stays
     // capped at 650.
     clientConsolePanel.setMaximumSize(new Dimension(32767, 650));
     clientConsolePanel.setBorder(BorderFactory.createTitledBorder("DSI Client Console"));
     TitledBorder cpBorder = (TitledBorder)clientConsolePanel.getBorder();
     cpBorder.setTitlePosition( TitledBorder.TOP );
     cpBorder.setTitleJustification( TitledBorder.CENTER );
     clientConsolePanel.add(Box.createRigidArea(new Dimension(5,5)));
     clientConsolePanel.setLayout(new BoxLayout(clientConsolePanel,BoxLayout.X_AXIS));    

     // clientConsole is one static instance; adding it to a second panel would take it out of the
     // first, because a Swing component has only one parent.
     clientConsolePanel.add( new JScrollPane(clientConsole) );
     clientConsolePanel.add(Box.createRigidArea(new Dimension(5,5)));
     splitPanel.add( clientConsolePanel );

   // set the drop target
   dropZone   = new DropTarget( dzButton, acceptableActions, dtListener, true); 
  }

  /**
   * Sets the drop zone button's border, tooltip and cursor.
   * @param raised Boolean value that is "true" if a dragged item is over the drop zone.
   */
  private void showBorder(boolean raised)  
  {
    if (debug == true) clientConsole.PrintOut( "ixvoZa at showBorder" );
    // When raised, the button gets a 15-pixel line border in borderColor (green if the drag is
    // accepted, red if it is rejected), the transfer tooltip and a wait cursor. Otherwise
    // dzBorder, the idle tooltip and the default cursor are restored.
    if (raised) 
      {
       dzButton.setToolTipText( dzXferFiles );
       dzButton.setBorder(BorderFactory.createLineBorder(borderColor,15));
       dzButton.setCursor( new Cursor( Cursor.WAIT_CURSOR ));
      } else 
        {
         dzButton.setToolTipText( dzInitial );
         dzButton.setBorder( dzBorder );
         dzButton.setCursor( Cursor.getDefaultCursor() );
        }
    // getParent requires the panel to have been added to a container already.
    getParent().validate();
    repaint();
  }

  /**
   * Reads the host and port from the static boxes when the thread runs, so it uses the values at
   * that moment, and sends "QP" where a drop would pass a file path.
   */
  static class GetPrinterStatus extends Thread 
   {
    /**
     * The panel is kept only so it can be revalidated and repainted once the request has started.
     */
    private final ixvoZa owner;
    GetPrinterStatus(ixvoZa dc) 
   {
    owner = dc;
   }
  public void run() 
   {
    String targetIP     = (String)hcb.getSelectedItem(); 
    String targetPort   = (String)pcb.getSelectedItem(); 
    // The port text must be a decimal integer for Integer.parseInt; anything else typed into the
    // editable box is logged and no request is sent.
    try 
     {
      int    SERV_PORT    = Integer.parseInt( targetPort );
      new ixvoZaSocket( targetIP, SERV_PORT, bufferSize, "QP", clientConsole).start();
     } catch (NumberFormatException nfe) 
        {
         clientConsole.PrintOut( "\t **Invalid Server port (" + targetPort + ").");
        }
    // Runs whether the port parsed or not, right after the request is started, so the idle tooltip
    // and cursor come back without waiting for the status reply.
    dzButton.setToolTipText(dzInitial);
    dzButton.setCursor( Cursor.getDefaultCursor() );
    owner.getParent().validate();
    owner.repaint();
   }
  }
  /* Drop Listener for the drop zone button; dropped files are sent to the DSI server. */
    
  class DZListener implements DropTargetListener 
  { 

    /**
     * Only javaFileListFlavor counts, so a drag of text or any other flavour is rejected and shows
     * the red border.
     */
    private boolean isDragFlavorSupported(DropTargetDragEvent e) 
      { 
       if (debug == true) clientConsole.PrintOut( "DZListener at isDragFlavorSupported, event=" + e);
       boolean ok    = false;
       if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) 
        { 
         if (debug == true) clientConsole.PrintOut( "DZListener at isDragFlavorSupported, javaFileListFlavor");
         ok = true;
        }
       return ok; 
      } 
       
    /**
     * Returns null when the drop carries no file list; drop then rejects it.
     */
    private DataFlavor chooseDropFlavor(DropTargetDropEvent e) 
      {
       if (debug == true) clientConsole.PrintOut( "DZListener at chooseDropFlavor, event=" + e);
       DataFlavor chosen = null; 
       if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) 
        {
         if (debug == true) clientConsole.PrintOut( "DZListener at chooseDropFlavor, javaFileListFlavor");
         chosen = DataFlavor.javaFileListFlavor;
        }
       return chosen; 
      }
       
    /**
     * A drag passes only if it offers a file list and its drop action overlaps acceptableActions.
     * For example, ACTION_COPY (1) & ACTION_COPY_OR_MOVE (3) gives 1 and is accepted, while
     * ACTION_LINK alone ANDs to 0 and is rejected.
     */
    private boolean isDragOk( DropTargetDragEvent e) 
      {
       if ( debug == true )  clientConsole.PrintOut( "DZListener at isDragOk, event=" + e);
       if (!isDragFlavorSupported(e)) 
         {
          if (debug == true) clientConsole.PrintOut("isDragOk:no flavors chosen");
          return false;
         }
       int da = e.getDropAction();
       if (debug == true) System.out.print("dt drop action " + da);
       if (debug == true) clientConsole.PrintOut(" my acceptable actions " + acceptableActions);
       if ((da & acceptableActions) ==  0) 
        {
         return false;
        }
       return true;
      }
       
    /**
     * Both branches set borderColor before calling showBorder(true), so the raised border is green
     * for an acceptable drag and red otherwise.
     */
    public void dragEnter(DropTargetDragEvent e) 
      { 
       if (debug == true) clientConsole.PrintOut("dtlistener dragEnter");
       if ( !isDragOk( e ) ) 
        {
         if (debug == true) clientConsole.PrintOut("enter not ok");
         borderColor = Color.red;
         showBorder( true );  // show red border
         e.rejectDrag(); 
         return;
        }
       borderColor = Color.green;
       showBorder( true );  // show green border
       if (debug == true) clientConsole.PrintOut("dt enter: accepting " + e.getDropAction());
       e.acceptDrag( e.getDropAction() );
      }
       
    /**
     * Re-checks the drag on every move and turns the border red on failure. On success it leaves
     * borderColor and the border unchanged.
     */
    public void dragOver(DropTargetDragEvent e) 
     { 
      if (debug == true) clientConsole.PrintOut( "DZListener at dragOver, event=" + e); 
      if ( !isDragOk( e ) ) 
       {
        // Unlike most messages in this listener, this one prints even when debug is off.
        clientConsole.PrintOut("dtlistener dragOver not ok");
        borderColor = Color.red;
        showBorder( true );  // show red border
        e.rejectDrag(); 
        return;
       }
      if (debug == true) clientConsole.PrintOut("dt over: accepting");
      e.acceptDrag( e.getDropAction() ); 
     }
       
    /**
     * Only accepts or rejects the new action; the border is left as it is.
     */
    public void dropActionChanged(DropTargetDragEvent e) 
     { 
      if (debug == true) clientConsole.PrintOut( "DZListener at dropActionChanged, event=" + e); 
      if (!isDragOk( e )) 
       {
        clientConsole.PrintOut("dtlistener changed not ok");
        e.rejectDrag();
        return;
       }
      if (debug == true) clientConsole.PrintOut("dt changed: accepting" + e.getDropAction());
      e.acceptDrag( e.getDropAction() );
     }
       
    public void dragExit(DropTargetEvent e) 
     { 
      if (debug == true) clientConsole.PrintOut("dtlistener dragExit"); 
      // Resets the colour to green for the next drag; showBorder(false) itself does not read it.
      borderColor = Color.green;
      showBorder( false );  // restore the default border
     }
    
    /**
     * Chooses the flavour, checks the source actions, accepts the drop, reads the data, parses the
     * port and starts one ixvoZaSocket per regular file. Each failure path ends with rejectDrop or
     * dropComplete(false) and restores the idle border.
     */
    public void drop(DropTargetDropEvent e) 
     {  
      if (debug == true) clientConsole.PrintOut("dtlistener drop");
      DataFlavor chosen = chooseDropFlavor(e);
      if (chosen == null) 
       {
        if (debug == true) System.err.println("No flavor match found");
        e.rejectDrop();
        return;
       }
      if (debug == true) System.err.println("Chosen data flavor is " + chosen.getMimeType());

      int da = e.getDropAction();
      int sa = e.getSourceActions();
      if (debug == true) clientConsole.PrintOut("drop: sourceActions: " + sa);
      if (debug == true) clientConsole.PrintOut("drop: dropAction: "   + da);
      // Tests the source's offered actions here, not the drop action that isDragOk tests.
      if ((sa & acceptableActions) == 0) 
        {
         if (debug == true) System.err.println("No action match found");
         e.rejectDrop();
         showBorder( false );  // restore the default border
         return;
        }

      Object  data  = null;
      try 
        {
         // The drop must be accepted before getTransferData can read the dropped data.
         e.acceptDrop(acceptableActions);
         data = e.getTransferable().getTransferData( chosen );
         if (data == null) 
           {
            // Turning a null result into an exception lets the catch below treat it like any other
            // read failure.
            throw new NullPointerException();
           }
        } catch (Throwable t) 
             {
              // getMessage may be null here, and then the log line ends in "null".
              clientConsole.PrintOut("Couldn't get transfer data: " + t.getMessage());
              t.printStackTrace();

              e.dropComplete(false);
              showBorder( false );  // restore the default border
              return;
             }

      if (debug == true) clientConsole.PrintOut("Got data: " + data.getClass().getName());
      if (debug == true) clientConsole.PrintOut("data = " + data);

      // javaFileListFlavor yields a List of File objects; any other type fails the drop.
      if ( data instanceof List ) 
       {
        ListIterator droppedFiles = ((List)data).listIterator();

        if (debug == true) clientConsole.PrintOut("Got list class: " + droppedFiles.getClass().getName());
        String targetIP   = (String)hcb.getSelectedItem();
        String targetPort = (String)pcb.getSelectedItem();
        int    SERV_PORT;
        try 
          {
           SERV_PORT  = Integer.parseInt( targetPort );
          } catch (NumberFormatException nfe) 
               {
                // A port typed into the editable box that is not a number ends the drop here.
                clientConsole.PrintOut( "\t **Invalid Server port (" + targetPort + ").");
                e.dropComplete(false);
                showBorder( false );  // restore the default border
                return;
               }

        while (droppedFiles.hasNext()) 
         {
          // toString on a File gives its path, which becomes the name passed to ixvoZaSocket.
          String datafile = droppedFiles.next().toString();
          File   dataFile = new File( datafile );
          if (debug == true) clientConsole.PrintOut("Item # " + (droppedFiles.nextIndex()) + " datafile=" + datafile);
          // Only regular files are sent; directories and paths that no longer exist are skipped
          // without a message. Each file gets its own ixvoZaSocket, all using the host and port
          // read once before the loop.
          if (dataFile.isFile())
            {
             new ixvoZaSocket( targetIP, SERV_PORT, bufferSize, datafile, clientConsole).start();
            }
         }
        // Reports success once the sockets have been started, even if no entry was a regular file.
        e.dropComplete( true );
        showBorder( false );  // restore the default border
       } else
           {
            if (debug == true) clientConsole.PrintOut("drop: rejecting");
            // Data that is not a List fails the drop and restores the idle border.
            e.dropComplete(false);
            showBorder(false);
           }
     }
  }

  /**
   * No arguments open the window. Exactly three arguments (host, port, file path) send that one
   * file with no window. Any other count prints usage and returns.
   */
  static public void main(String[] args) 
   { 
    if (debug == true) clientConsole.PrintOut( "ixvoZa at main" );

    if (args.length <1 ) 
      {  // start GUI mode
        // This local frame is the one shown and the one the close dialog uses.
        JFrame frame = new JFrame();  
        frame.setTitle("Xerox Direct Socket Interface (DSI) Print Client");  
        Container contentPane = frame.getContentPane(); 
        ixvoZa dc = new ixvoZa("DSI Server Connection Panel");  
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Loads the window icon from a file name relative to the working directory; prepareImage
        // starts loading it scaled to 10 by 10.
        Image img = toolkit.getImage("redx.gif");
        toolkit.prepareImage(img,10,10,null);
        frame.setIconImage(img);
 
        contentPane.add( dc );
        // DO_NOTHING_ON_CLOSE keeps the window open until windowClosing gets a Yes.
        frame.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
        frame.addWindowListener( new WindowAdapter() 
        {
         public void windowClosing(WindowEvent e) 
         {
          int confirm = JOptionPane.showConfirmDialog(frame,
            "Are you sure you want to terminate this\n ixvoZa?", "Select an Option", JOptionPane.YES_NO_OPTION);
          // No or dismissing the dialog keeps the client running.
          if (confirm == JOptionPane.YES_OPTION)  System.exit(0);
         }
        });
        frame.setSize(FRAME_WIDTH,FRAME_HEIGHT);   
        // show() is the older form of setVisible(true).
        frame.show(); 

        // Stamps the console with the start time.
        clientConsole.PrintOut(new Date() + " **ixvoZa Started:" );
        // END GUI
      } else                        // command line mode       
        {
         if (args.length != 3) 
           {
            System.err.println("Usage: java ixvoZa <dsiServer IP addr> <dsiServer Port number> <inputfile>");
            return;
           } else
           {
            guiMode       = false;  
            // args[1] must be a decimal port; args[0] is the host and args[2] is the file sent as
            // the single job.
            int SERV_PORT = Integer.parseInt(args[1]);
            new ixvoZaSocket( args[0], SERV_PORT, bufferSize, args[2], clientConsole).start();
           }
         }
       }  

  /**
   * A read-only text area used as a log: PrintOut appends one line and scrolls to it, while
   * PrintErr writes to standard output and not to the area.
   */
  static class Console extends JTextArea 
   {  
    /**
     * Because it is declared void, Java treats this as an ordinary method named Console, so the
     * class keeps its implicit default constructor.
     */
    public void Console() {}
    void PrintOut( String s )  
     {
      this.append( s + "\n");
      // Putting the caret at the end of the document makes the enclosing scroll pane follow the
      // newest line.
      this.setCaretPosition( this.getDocument().getLength() ); 
     } 
    void PrintErr( String s )  
     {
      System.out.println( s );
     } 
   }  
 }
