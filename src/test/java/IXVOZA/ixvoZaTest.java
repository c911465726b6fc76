/*
 * Tests drive the client's one shared window, opened once by main, through its server and port
 * boxes, its drop-zone button and its progress frame, against loopback peers that each test opens
 * on a free port. peer() starts an accept thread that gives each connection its own handler
 * thread, and handlers store what they read in received. The console text is shared by all tests,
 * so each test calls mark() before acting and reads only the text after it through logged().
 * pointAt must run before a drop or status click, because the client sends to whatever the two
 * boxes select.
 */
package IXVOZA;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job of the client, run through the window that main opens, against a loopback peer that the
 * test opens on 127.0.0.1.
 */
public class ixvoZaTest
{
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Runs on its own thread per connection, and the socket is closed when it returns.
   */
  interface Handler { void handle(Socket s) throws Exception; }

  /**
   * Closed after each test, which makes the blocked accept() throw and ends that peer's accept
   * thread.
   */
  List<ServerSocket> peers    = new ArrayList<>();
  /**
   * Copy-on-write because handler threads add entries while the test thread reads the list.
   */
  List<byte[]>       received = new CopyOnWriteArrayList<>();
  /**
   * Console length at the last mark(); logged() returns only the text after it.
   */
  int mark;

  @BeforeClass
  public static void startWindow()
  {
    // With no arguments main opens the window; every test in the class shares it and its static
    // boxes.
    ixvoZa.main(new String[0]);
  }

  @After
  public void closePeers() throws Exception
  {
    for (ServerSocket p : peers) p.close();
  }

  @Test
  public void startOpensTitledFrameAndLogs()
  {
    boolean shown = false;
    for (Frame f : Frame.getFrames())
      if (f.isShowing() && f.getTitle().equals("Xerox Direct Socket Interface (DSI) Print Client")) shown = true;
    assertTrue(shown);
    assertTrue(ixvoZa.clientConsole.getText().contains("**ixvoZa Started:"));
  }

  @Test
  public void typedServerIsLoggedAndListedOnce() throws Exception
  {
    // Removing any earlier entry makes the count start from zero, and typing the same address
    // twice checks that the second Enter adds no duplicate.
    mark();
    onEdt(() -> {
      ixvoZa.hcb.removeItem("127.0.0.1");
      type(ixvoZa.hcb, "127.0.0.1");
      type(ixvoZa.hcb, "127.0.0.1");
      type(ixvoZa.pcb, "7999");
    });
    String log = logged();
    assertTrue(log.contains("**Server address= 127.0.0.1"));
    assertEquals(1, count(log, "**Adding Server address (127.0.0.1) to list."));
    assertEquals(1, items(ixvoZa.hcb, "127.0.0.1"));
    assertTrue(log.contains("**Server port= 7999"));
    // The count covers every port-adding line, so 1 means only 7999 was added, and only once.
    assertEquals(1, count(log, "**Adding Server port"));
    assertEquals(1, items(ixvoZa.pcb, "7999"));
  }

  @Test
  public void dropSendsEachFileAndRejectsOtherData() throws Exception
  {
    // The handler reads each connection to its end, so each job sent gives one entry.
    pointAt(peer(s -> received.add(s.getInputStream().readAllBytes())));
    // The two sizes differ, so each payload can match only its own file.
    byte[] a = write("a.prn", 10000), b = write("b.prn", 300);
    File folder = tmp.newFolder("folder");
    mark();
    // The folder sits between the two files: both files must still arrive, and the folder's name
    // must not be logged; false means the drop was accepted.
    assertFalse(drop(files(new File(tmp.getRoot(), "a.prn"), folder, new File(tmp.getRoot(), "b.prn"))));
    waitUntil(() -> received.size() == 2);
    // Waits for the client's send threads to finish, so no late send overlaps the later steps.
    joinSockets();
    assertTrue(received.stream().anyMatch(r -> Arrays.equals(r, a)));
    assertTrue(received.stream().anyMatch(r -> Arrays.equals(r, b)));
    assertFalse(logged().contains("folder"));

    assertTrue(drop(new StringSelection("not a file")));
    // "78x4" is not a number, so the next drop must finish with dropComplete(false), log the
    // invalid port and open no connection; the sleep gives a stray send time to show up.
    onEdt(() -> ixvoZa.pcb.setSelectedItem("78x4"));
    assertFalse(drop(files(new File(tmp.getRoot(), "b.prn"))));
    assertEquals(Boolean.FALSE, completed);
    assertTrue(logged().contains("**Invalid Server port (78x4)."));
    Thread.sleep(500);
    assertEquals(2, received.size());
  }

  @Test
  public void cancelStopsTransmission() throws Exception
  {
    CountDownLatch canceled = new CountDownLatch(1);
    // The handler does not read until Cancel is clicked, so the client's writes stall once the
    // socket buffers fill.
    pointAt(peer(s -> { canceled.await(); received.add(s.getInputStream().readAllBytes()); }));
    // 32 << 20 is 33,554,432 bytes, far more than the buffers can hold, so the send cannot finish
    // before Cancel.
    byte[] big = write("big.prn", 32 << 20);
    // Frames that exist before the drop, so the new progress frame can be found by excluding them.
    List<Frame> before = Arrays.asList(Frame.getFrames());
    mark();
    drop(files(new File(tmp.getRoot(), "big.prn")));
    Frame[] progress = new Frame[1];
    waitUntil(() -> {
      for (Frame f : Frame.getFrames())
        if (!before.contains(f) && f.getTitle().startsWith("ixvoZa - Progress")) progress[0] = f;
      return progress[0] != null;
    });
    onEdt(() -> button(progress[0], "Cancel").doClick());
    // Released only after the click, so the handler then reads whatever arrived before the client
    // closed, which must be shorter than the file.
    canceled.countDown();
    waitUntil(() -> received.size() == 1);
    assertTrue(received.get(0).length < big.length);
    waitUntil(() -> logged().contains("(CANCELED)"));
  }

  @Test
  public void commandLineSendsFileOrPrintsUsage() throws Exception
  {
    ServerSocket peer = peer(s -> received.add(s.getInputStream().readAllBytes()));
    byte[] a = write("cli.prn", 5000);
    // The port goes in as text, as it would on a real command line.
    commandLine("127.0.0.1", "" + peer.getLocalPort(), new File(tmp.getRoot(), "cli.prn").getPath());
    assertEquals(1, received.size());
    assertArrayEquals(a, received.get(0));

    PrintStream err = System.err;
    ByteArrayOutputStream usage = new ByteArrayOutputStream();
    // Catches stderr, where the usage line is expected; the finally puts the real stream back even
    // if main throws.
    System.setErr(new PrintStream(usage, true));
    try
      {
       // Two arguments instead of three should print usage.
       ixvoZa.main(new String[] { "127.0.0.1", "7834" });
      } finally
        {
         System.setErr(err);
        }
    assertTrue(usage.toString().startsWith("Usage: java ixvoZa"));
  }

  @Test
  public void missingFileAndDeadPortAreLogged() throws Exception
  {
    // Any connection at all adds an entry, so zero entries proves the missing file caused no
    // connection.
    ServerSocket peer = peer(s -> received.add(new byte[0]));
    mark();
    commandLine("127.0.0.1", "" + peer.getLocalPort(), new File(tmp.getRoot(), "missing.prn").getPath());
    assertTrue(logged().contains("java.io.FileNotFoundException"));
    Thread.sleep(300);
    assertEquals(0, received.size());

    // Port 0 picks a free port; closing it right away leaves a port that should refuse
    // connections.
    ServerSocket dead = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    dead.close();
    write("dead.prn", 10);
    commandLine("127.0.0.1", "" + dead.getLocalPort(), new File(tmp.getRoot(), "dead.prn").getPath());
    assertTrue(logged().contains("I/O error occured when connecting to server"));
  }

  @Test
  public void statusClickEchoesAnswerWithoutTimeout() throws Exception
  {
    pointAt(peer(s -> {
      // Reads exactly the two request bytes, which must be "QP".
      received.add(s.getInputStream().readNBytes(2));
      // The handler then returns, which closes the socket and ends the answer.
      s.getOutputStream().write("job 1 printed\njob 2 waiting\n".getBytes());
    }));
    mark();
    onEdt(() -> ixvoZa.dzButton.doClick());
    waitUntil(() -> logged().contains("**Printer connection closed."));
    assertEquals("QP", new String(received.get(0)));
    assertTrue(logged().contains("job 1 printed\njob 2 waiting\n\t **Printer connection closed."));
    // Waits past the 5-second limit, so a timer still running would have logged a timeout.
    Thread.sleep(6000);
    assertFalse(logged().contains("Timeout"));
  }

  @Test
  public void statusTimeoutClosesSilentConnection() throws Exception
  {
    CountDownLatch closed = new CountDownLatch(1);
    pointAt(peer(s -> {
      // The peer never answers and reads until the client closes, so the only close can come from
      // the client's timeout.
      InputStream in = s.getInputStream();
      while (in.read() != -1) ;
      closed.countDown();
    }));
    mark();
    onEdt(() -> ixvoZa.dzButton.doClick());
    waitUntil(() -> closed.getCount() == 0);
    String log = logged();
    assertTrue(log.contains("**Timeout value reached (Time=5 sec)."));
    assertTrue(log.contains("**Forcing a connection shutdown..."));
  }

  // --- helpers ---

  interface Step { void run() throws Exception; }

  static void onEdt(Step step) throws Exception
  {
    // Blocks until the step has run on the event thread; checked exceptions are wrapped so they
    // can leave the Runnable.
    SwingUtilities.invokeAndWait(() -> {
      try { step.run(); } catch (Exception e) { throw new RuntimeException(e); }
    });
  }

  static void waitUntil(BooleanSupplier done) throws InterruptedException
  {
    // Polls every 50 ms and fails after 20 seconds.
    for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50))
      if (System.currentTimeMillis() > end) fail("timed out");
  }

  /** Waits for every request thread to end. */
  static void joinSockets() throws InterruptedException
  {
    // Joins each live ixvoZaSocket thread, waiting at most 20 seconds for each one.
    for (Thread t : Thread.getAllStackTraces().keySet())
      if (t instanceof ixvoZaSocket) t.join(20000);
  }

  void mark()    { mark = ixvoZa.clientConsole.getText().length(); }
  String logged() { return ixvoZa.clientConsole.getText().substring(mark); }

  /**
   * The -1 limit keeps trailing empty pieces, so a match at the end still counts: "a,b," split on
   * "," gives 3 pieces, so 2 matches.
   */
  static int count(String text, String part) { return text.split(java.util.regex.Pattern.quote(part), -1).length - 1; }

  static int items(JComboBox box, String item)
  {
    int n = 0;
    for (int j = 0; j < box.getItemCount(); j++) if (box.getItemAt(j).equals(item)) n++;
    return n;
  }

  /** Types text into the editable box and presses Enter. */
  static void type(JComboBox box, String text)
  {
    // The editable box's editor is cast to JTextField; postActionEvent fires the same action as
    // pressing Enter.
    JTextField editor = (JTextField)box.getEditor().getEditorComponent();
    editor.setText(text);
    editor.postActionEvent();
  }

  static JButton button(Container c, String text)
  {
    for (Component child : c.getComponents())
      {
       if (child instanceof JButton && text.equals(((JButton)child).getText())) return (JButton)child;
       // Depth-first search through nested containers; the first matching button wins.
       JButton found = child instanceof Container ? button((Container)child, text) : null;
       if (found != null) return found;
      }
    return null;
  }

  ServerSocket peer(Handler handler) throws Exception
  {
    ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    // A small receive buffer makes a peer that does not read push back on the client sooner.
    server.setReceiveBufferSize(4096);
    peers.add(server);
    Thread accept = new Thread(() -> {
      try
        {
         while (true)
           {
            Socket s = server.accept();
            // try (s) closes the socket after the handler returns, and handler errors are dropped.
            new Thread(() -> { try (s) { handler.handle(s); } catch (Exception e) {} }).start();
           }
        } catch (Exception closed) {}
    });
    // Daemon, so a leftover accept thread cannot keep the JVM alive.
    accept.setDaemon(true);
    accept.start();
    return server;
  }

  static void pointAt(ServerSocket server) throws Exception
  {
    onEdt(() -> {
      ixvoZa.hcb.setSelectedItem("127.0.0.1");
      // The port is set as text to match the box's string items.
      ixvoZa.pcb.setSelectedItem("" + server.getLocalPort());
    });
  }

  byte[] write(String name, int size) throws Exception
  {
    byte[] data = new byte[size];
    // Seeded with the size, so files of equal size get the same bytes.
    new Random(size).nextBytes(data);
    try (OutputStream out = Files.newOutputStream(new File(tmp.getRoot(), name).toPath())) { out.write(data); }
    return data;
  }

  /** Runs main as the command line does, waits for its request, and returns to window mode. */
  static void commandLine(String... args) throws Exception
  {
    try
      {
       ixvoZa.main(args);
       joinSockets();
      } finally
        {
         // Resets window mode even if main or the join throws, so later tests still get window
         // behaviour.
         ixvoZa.guiMode = true;
        }
  }

  static Transferable files(File... list)
  {
    return new Transferable()
      {
       public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
       public boolean isDataFlavorSupported(DataFlavor f) { return DataFlavor.javaFileListFlavor.equals(f); }
       // Returns the list whatever flavor is asked for.
       public Object getTransferData(DataFlavor f) { return Arrays.asList(list); }
      };
  }

  /** The outcome that the last drop reported through dropComplete, null if it reported none. */
  static Boolean completed;

  /** Drops the data on the drop zone through its DropTarget; returns true when it was rejected. */
  static boolean drop(Transferable data) throws Exception
  {
    boolean[] rejected = new boolean[1];
    // Reset, so a drop that never calls dropComplete leaves null.
    completed = null;
    DropTarget target = ixvoZa.dzButton.getDropTarget();
    DropTargetDropEvent event = new DropTargetDropEvent(target.getDropTargetContext(), new Point(5, 5),
        DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE)
      {
       public boolean isDataFlavorSupported(DataFlavor f) { return data.isDataFlavorSupported(f); }
       public Transferable getTransferable() { return data; }
       // A no-op, so the drop needs no real drag session.
       public void acceptDrop(int action) {}
       public void rejectDrop() { rejected[0] = true; }
       public void dropComplete(boolean ok) { completed = ok; }
      };
    // Calls the drop listener registered on the button, on the event thread.
    onEdt(() -> target.drop(event));
    return rejected[0];
  }
}
