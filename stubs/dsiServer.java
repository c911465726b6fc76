// Stand-in for the printer's DSI server, for trying the client on this machine: it keeps each
// print job as a file in a spool folder and answers job-status requests ("QP") from what it kept.
// It drives no printer and prints nothing on paper.
//
// Run: java stubs/dsiServer.java [port] [spool folder]     (7834 and ./spool by default)

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class dsiServer {

	static final byte[] QUERY_PRINTER="QP".getBytes();	//!< first bytes of a job-status request
	static List<String> jobs=new ArrayList<>();			//!< one status line per job kept in this run

	public static void main(String[] args) throws Exception {
		int port=args.length > 0 ? Integer.parseInt(args[0]) : 7834;
		Path spool=Paths.get(args.length > 1 ? args[1] : "spool");
		Files.createDirectories(spool);
		try (ServerSocket server=new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
			System.out.println("dsiServer stand-in listening on 127.0.0.1:"+port+", spool folder "+spool.toAbsolutePath());
			while (true) {
				try (Socket client=server.accept()) {
					serve(client, spool);
				} catch (Exception e) {
					System.out.println("connection failed: "+e);
				}
			}
		}
	}

	// One connection: a status request when its first two bytes are "QP", else a print job.
	static void serve(Socket client, Path spool) throws Exception {
		Date received=new Date();
		InputStream in=client.getInputStream();
		byte[] head=in.readNBytes(QUERY_PRINTER.length);
		if (Arrays.equals(head, QUERY_PRINTER)) {
			PrintWriter out=new PrintWriter(client.getOutputStream(), true);
			if (jobs.isEmpty())
				out.println("dsiServer: no job kept");
			for (String job : jobs)
				out.println(job);
			return;
		}
		int jobNumber=jobs.size()+1;
		Path spoolFile=spool.resolve("job"+jobNumber+".prn");
		long bytes;
		try (OutputStream file=Files.newOutputStream(spoolFile)) {
			file.write(head);
			bytes=head.length+in.transferTo(file);
		}
		jobs.add("job "+jobNumber+": "+bytes+" bytes, received "+received+", "+spoolFile);
		System.out.println("job "+jobNumber+" from "+client.getInetAddress().getHostAddress()+":"+client.getPort()
			+": "+bytes+" bytes, "+spoolFile);
	}
}
