/*
 * Shows a small window for one job, with a text label, a progress bar and a Cancel button. The
 * constructor builds and shows the frame at once. A caller then adds to the bar with
 * setProgressValue, changes the label with setProgressText and polls getCancelStatus to learn
 * whether the user cancelled, before ending with setCloseFrame. Static counters shared by all
 * instances shift each new window, so windows opened one after another do not sit exactly on top
 * of each other.
 */
package IXVOZA;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class ixvoZaProgress extends JPanel{
	/**
	 * Each constructor call advances wVar and hVar and wraps them back to 1 after 5, giving
	 * offsets of 30 to 150 pixels across and 50 to 250 pixels down.
	 */
	public static int wVar;										//!< move frame X + 30 pixels
	public static int hVar;										//!< move frame Y + 50 pixels
	public JButton cpButton;									//!< main cancel button to close frame and end transmission	
	private boolean cancelStatus=false;							//!< is the current job canceled from client?						
	private int FRAME_WIDTH=420,								//!< default window size 	
		FRAME_HEIGHT=130;
	/**
	 * Starts at 1, so the bar is already one step in when the window appears; each
	 * setProgressValue call adds to this running total.
	 */
	private int currentProgressValue=1;							//!< keep track of incoming buffer writes to indicate incremental progress
	private int progressEnd;									//!< the end of the progress bar
	private String progressText;									//!< description of the current progress job
	JFrame frame;												//!< initial window frame
	private JLabel progressLabel=null;							//!< label to hold progress bar description
	private JProgressBar progressBar=null;						//!< indicate bar to show incoming buffers ow client progress
	

	public ixvoZaProgress(int pe, String pt, String title) {
		
		progressEnd=pe;
		progressText=pt;
		
		 EmptyBorder eb = new EmptyBorder(2,2,2,2);
		 TitledBorder tb = new TitledBorder(BorderFactory.createRaisedBevelBorder(),null,TitledBorder.CENTER,TitledBorder.TOP);
		 CompoundBorder cpBorder = new CompoundBorder(tb,eb);
		

		Toolkit theKit = Toolkit.getDefaultToolkit();           
	      Image wbIcon = theKit.getImage("redx.gif");                                    
	      theKit.prepareImage(wbIcon, 5, 5, null);  
	      

		Dimension d;
		d = Toolkit.getDefaultToolkit().getScreenSize();
		frame = new JFrame(title);
		frame.setIconImage(wbIcon);
		
		wVar++;
		if(wVar > 5)
			wVar=1;
		hVar++;
		if(hVar > 5)
			hVar=1;
	
		// Centers the frame, then adds the shared offset: on a 1920x1080 screen with wVar=hVar=1
		// the corner lands at 960-210+30=780, 540-65+50=525.
		frame.setLocation(d.width / 2 - FRAME_WIDTH / 2 + wVar*30, d.height / 2 - FRAME_HEIGHT / 2 + hVar*50);
		
		// The overridden getInsets gives the panel fixed margins of 10 pixels at the top and 5 on
		// the other sides.
		final JPanel panel = new JPanel(new BorderLayout()) {
		 public Insets getInsets() {
		        return new Insets(10, 5, 5, 5); 
		      }         
		 };
		
		// Replaces the BorderLayout given above, so the label, spacer, bar and button row stack
		// vertically.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS)); 
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		
		Dimension maxSize = new Dimension(400, 20);
		progressLabel = new JLabel(progressText);
		progressLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		progressLabel.setMaximumSize(maxSize);
		progressLabel.setPreferredSize(maxSize);
		panel.add(progressLabel);
		panel.add(Box.createRigidArea(new Dimension(30,10)));
		
		// An end of 0 would leave the bar with an empty range; raising it to 1 means the starting
		// value of 1 already shows the bar as full.
		if(progressEnd==0)
			progressEnd++;
		progressBar = new JProgressBar(0, progressEnd);
		progressBar.setStringPainted(true);
		progressLabel.setLabelFor(progressBar);
		progressBar.setValue(currentProgressValue);
		progressBar.setAlignmentX(Component.CENTER_ALIGNMENT);
		panel.add(progressBar);
																				
		JPanel bp = new JPanel(new FlowLayout());
	    bp.setBackground(new Color(255,255,215));
	    cpButton = new JButton("Cancel");
	    cpButton.setBorder(cpBorder);
	    cpButton.setMaximumSize(new Dimension(200,170));
	    cpButton.setToolTipText("Click here to cancel current job transmission!");
	    cpButton.setBackground(new Color(255,100,100));
	    cpButton.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		cancelRequest();
	        }
	      });
	    bp.add(cpButton);
	    panel.add(bp);
		
		panel.setBackground(new Color(255,255,215));
		
		// Closing the window does not dispose it; the listener below asks first, and on Yes only
		// sets the cancel flag, leaving the frame open until setCloseFrame.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE); //close operation executed from windowClosing
			
		frame.addWindowListener(new WindowAdapter() {
					  public void windowClosing(WindowEvent e) {
					    if(JOptionPane.showConfirmDialog(frame,
					        ("Closing this window will cancel file transmission!\n Do you want to continue?"),
					        "Select an Option", 
					        JOptionPane.YES_NO_OPTION)== JOptionPane.YES_OPTION)
					    {	
					    	cancelRequest();
					    }
					  }
					});
					frame.setSize(FRAME_WIDTH, FRAME_HEIGHT);
					frame.setVisible(true);
				}
	
	//*****************************************************************************************
	// cancelRequest()
	//*****************************************************************************************	
		public void cancelRequest() {
			// Only recolors the button and sets the flag; nothing stops until a caller polls
			// getCancelStatus. Calling it again changes nothing further.
			cpButton.setToolTipText("Job transmission canceled at your request!");
		    cpButton.setBackground(Color.green);
		    cancelStatus=true;
		}
	
	//*****************************************************************************************
	// setProgressValue()
	//*****************************************************************************************
	public void setProgressValue(int val) {
		// val is an increment, not a position; JProgressBar's model clamps totals past progressEnd
		// to the maximum.
		currentProgressValue+=val;
		progressBar.setValue(currentProgressValue);
	}
	
	//*****************************************************************************************
	// setProgressText()
	//*****************************************************************************************
	public void setProgressText(String str) {
		progressLabel.setText(str);
	}
	
	//*****************************************************************************************
	// setCloseFrame()
	//*****************************************************************************************
	public void setCloseFrame(boolean val) {
		// With false nothing happens; with true the calling thread waits 4.8 seconds, so the final
		// label text stays visible, then the frame is disposed.
		if(val) {
			try {
			  Thread.sleep(4800);
			} 
			catch (Exception ignored) {
			}
			frame.dispose();
		}
	}
	
	//*****************************************************************************************
	// getCancelStatus()
	//*****************************************************************************************
	public boolean getCancelStatus() {
		// Once set, the flag stays true; no method resets it.
		return cancelStatus;
	}
}
