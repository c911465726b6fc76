package IXVOZA;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;

import javax.swing.Timer;

/**
 * Runs one request per thread. It either streams a file to the server or sends a printer query and
 * echoes the reply lines.
 */
public class ixvoZaSocket extends Thread{
	
       static boolean debug=false;							//!< toogle DSI control output messgages to console
       static final String QUERY_PRINTER="QP";				//!< DSI control code to tell server to query DSI printer
       public static final int ONE_SECOND = 1000; 			//!< 1 seconds 
       public static final int THREE_SECOND = 3000; 		//!< 3 seconds 
       public static final int TIMER_SECONDS = 5000; 		//!< 5 seconds
       private Timer timer;									//!< timer to signify print job is dead or incomplete
	   int bytesSent = 0; 	                  				//!< cumulative bytes sent to server 
	   int servPort;										//!< dsiServer listening port
	   byte[] buf = new byte[4096];                 		//!< dsiSocket write buffer                     
	   String response;										//!< ALWAYS initially from server at connection and NOT EOF
	   String servAddr;										//!< dsiServer IP address
	   String request;										//!< QP or path to filename
	   int bufferSize;										//!< size of initial reply buffer
	   Socket openSocket=null;								//!< core dsi-socket
	   BufferedOutputStream socketWriter;					//!< buffered out stream to server & socket
	   BufferedReader socketReader;							//!< buffered in stream to server & socket  
	   BufferedInputStream inFile; 				    		//!< buffered stream from input file & socket 
	   File inFileFD;										//!< file desriptor for the file being sent
	   ixvoZaProgress progressWindow;					//!< window to show client job transmission progress                    
	   ixvoZa.Console clientConsole;						//!< ixvoZa.java console logging window
	   
	   public ixvoZaSocket(String addr, int port,int bufSize, String req,ixvoZa.Console console) {
	      servAddr=addr;
	      servPort=port;
	      bufferSize=bufSize;
	      request=req;
	      clientConsole=console;
	      
	   }
	   
//*****************************************************************************************
// run()
//*****************************************************************************************	   
	public void run() {
 
		if(debug)
			clientConsole.PrintOut(new Date() + " **ixvoZaSocket START: "+"thread id=" + this.getName() + " " + servAddr+" "+servPort+" "+request);
		
	    //--------------------------------------------------------------
	    // if QP used, then there is no input file to load
	    //-------------------------------------------------------------- 
		if(request!=QUERY_PRINTER) {
			// The file is opened before any connection, so a missing file ends the thread without
			// contacting the server.
			try {
				inFileFD = new File(request);
				inFile = new BufferedInputStream(new FileInputStream(inFileFD));
			}catch(FileNotFoundException fnfe) {
				clientConsole.PrintOut(fnfe.toString());
				return;
			}catch(IOException ioe) {
			    clientConsole.PrintOut(ioe.toString());
			    return;
			}
		}	    
	    try {
	    	if(request==QUERY_PRINTER)
	    		clientConsole.PrintOut(new Date() + " **ixvoZa "+ "querying printer status...");
	    	else
	    		clientConsole.PrintOut(new Date() + " **ixvoZa "+ "submittimg print job...");
	    	
	        InetAddress addr = InetAddress.getByName(servAddr);	        
	        openSocket = new Socket(addr, servPort);
	        socketWriter = new BufferedOutputStream(openSocket.getOutputStream());
	        
	        //-----------------------------------
	        //run if a print job is submitted
	        //-----------------------------------
	        if(request!=QUERY_PRINTER){
	        	int readLen;
		        // The local port of this connection serves as the job id in messages and in the
		        // progress title.
		        int connID=openSocket.getLocalPort();
		        String cancel="";
		        String progressMsg="**ixvoZa completed transmission for cid ( " +connID+" )";
		        
	        	//-----------------------------------
		        //configure GUI file statistics
		        //-----------------------------------
		        if(ixvoZa.guiMode) {
		        	clientConsole.PrintOut(new Date() + " **ixvoZaSocket START SUBMIT: "+servAddr+" "+servPort+" "+request);		        		            	
		        	// One bar step per 4096-byte buffer. A 10000-byte file gives an end of 2 by
		        	// integer division, while three reads occur.
		        	progressWindow=new ixvoZaProgress(
		        			(int) (inFileFD.length() / buf.length), 
		        			"Transmitting file "+ request,
		        			"ixvoZa - Progress of cid ( " +connID+" )"
		        		);
		        }
	        	
	        	//-----------------------------------
		        //read input file and write to 
		        //buffered output stream to dsiServer
		        //-----------------------------------
		        while ((readLen = inFile.read(buf,0,buf.length)) > -1){
		        	
		        	//set a 'gauge' and check for user cancel request
		        	if(ixvoZa.guiMode) {
		        		// Progress and cancel are checked before the write. On cancel, the buffer
		        		// just read is neither sent nor counted in bytesSent.
		        		progressWindow.setProgressValue(1);
				        if(progressWindow.getCancelStatus()) {
				        	cancel="(CANCELED) ";
				        	progressMsg="**ixvoZa canceled cid ( " +connID+" ) at your request!";
				        	break;
				        }
		        	}
		            
		        	//continue with sending bytes 
		        	bytesSent += readLen;	                  
		            socketWriter.write(buf, 0, readLen);
		         }
		        
		        //write final message to progress panel
		        if(ixvoZa.guiMode)
		        	progressWindow.setProgressText(progressMsg);
		        
	        	//clean up connection, close streams and write final job status message
		        clientConsole.PrintOut(
		        	"\n"+(new Date())+" **ixvoZa "+cancel+"sent "+bytesSent+" bytes of "+inFileFD.length()+" from file ( "+request +" ) --"+
		        	"\n\t\tto dsiServer @"+addr+":"+servPort+" cid( " +connID+" )"
		        );
    	        //-----------------------------------
    	        //close I/O streams and socket
    	        //-----------------------------------	
    	        inFile.close();			
    	        // Closing the writer flushes the bytes still buffered, so it must come before the
    	        // socket is closed.
    	        socketWriter.close();
    	        openSocket.close();		        
		            clientConsole.PrintOut("\t **Printer connection closed.");
	        
	        clientConsole.PrintOut(new Date() + " **ixvoZaSocket END: "+servAddr+" "+servPort+" "+request);
    		//tell GUI to kill current frame 
	        if(ixvoZa.guiMode)
	        	progressWindow.setCloseFrame(true);
	        
		    // File jobs end here. The code below runs only for printer queries.
		    return; 
	        }
	        
	  	  	//-----------------------------------
	        // must be a  QP job, so continue
	        //-----------------------------------		       
	        // The request is the text "QP". Flushing pushes it out at once instead of waiting for
	        // the buffer to fill, before the reply is read.
	        socketWriter.write(request.getBytes());
	        socketWriter.flush();
 
	        //direct buffered socket to dsiServer
	        socketReader = new BufferedReader(new InputStreamReader(openSocket.getInputStream())); 
	        
	        //-----------------------------------
	        // create and timer if no responses
	        //-----------------------------------         
	        timer = new Timer(TIMER_SECONDS, new ActionListener(){
	        	// Swing runs this on the event thread 5 s after start. The count is not reset when
	        	// lines arrive, so a reply still streaming at that point is cut off. Stopping the
	        	// timer keeps it from firing again.
	        	public void actionPerformed(ActionEvent evt) {
	        		Toolkit.getDefaultToolkit().beep();
			        timer.stop();
			        // getDelay() is in milliseconds, so this prints 5.
			        clientConsole.PrintOut("\t **Timeout value reached (Time="+timer.getDelay()/ONE_SECOND+" sec).");
			        try{
			        	clientConsole.PrintOut("\t **The server may not support this request.");
			        	clientConsole.PrintOut("\t **Forcing a connection shutdown...");
			        	// Closing the socket here makes the readLine blocked in run() fail with an
			        	// IOException, which ends the read loop.
			        	socketWriter.close();
			        	socketReader.close();
			        	openSocket.close();
	        		}catch(IOException e){}
			    }
	          
	        });	        
	        timer.start();
	        
	        //-----------------------------------
	        // begin reading input stream from socket
	        //-----------------------------------	        
	        try{ 
	        	// readLine returns null once the server closes its side of the connection.
	        	while ((response = socketReader.readLine()) != null) {
	        		clientConsole.PrintOut(response);  
	        	}
			} //while
	        catch(IOException e) {
	        	// The return still runs the finally block, which closes everything.
	        	return; //finally section will end job processing
	        }finally {
	        	// The answer is read (or the timeout fired): the timer must not fire after it.
	        	timer.stop();
                //-----------------------------------
	            //close I/O streams and socket for QP requests
                //-----------------------------------
                socketWriter.close();
                // These may already have been closed by the timeout. A second close has no further
                // effect.
                socketReader.close();
                openSocket.close();
                clientConsole.PrintOut("\t **Printer connection closed.");
	        }
		} //try 
	    catch (IOException e) {
	    	// Reached for unknown hosts, refused connections and write failures during a file job.
	    	clientConsole.PrintOut(new Date() + " **I/O error occured when connecting to server. " 
	    		+"\n\t(ADDR="+servAddr+", PORT="+servPort+")"
	    	);
	    	// The input file, the socket and the progress window that the failed job opened are
	    	// released. Closing one that is already closed has no further effect.
	    	try {
	    		if(inFile!=null)
	    			inFile.close();
	    		if(openSocket!=null)
	    			openSocket.close();
	    	}catch(IOException ce) {}
	    	if(progressWindow!=null)
	    		progressWindow.setCloseFrame(true);
	    }
	    catch(Exception re) {
	    	// Any other failure is only logged. The thread ends either way.
	    	clientConsole.PrintOut(re.toString());
	    }
	}//run() 
} //ixvoZaSocket()
