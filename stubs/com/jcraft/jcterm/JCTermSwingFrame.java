/*
 * A stand-in for the JCTerm terminal component, written for this project from what SshPanel uses:
 * a panel that opens an SSH shell with JSch, sends the typed keys to it and shows its output in a
 * text area. The session closes when the panel leaves the screen.
 */
package com.jcraft.jcterm;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

public class JCTermSwingFrame extends JPanel implements UserInfo, ActionListener
{
   private final JTextArea area = new JTextArea(24, 80);
   private final JMenuBar menuBar = new JMenuBar();
   private String user;
   private String host;
   private int port;
   private String password;
   private Session session;
   private ChannelShell channel;
   private OutputStream out;
   /** A '\r' was the last character shown: the next one, unless '\n', rewrites the line. */
   private boolean carriageReturn;

   public JCTermSwingFrame()
   {
      super(new BorderLayout());
      area.setEditable(false);
      area.setFont(new Font("Monospaced", Font.PLAIN, 12));
      // Tab goes to the remote shell, not to the next component.
      area.setFocusTraversalKeysEnabled(false);
      area.addKeyListener(new KeyAdapter()
      {
         public void keyTyped(KeyEvent e)
         {
            char c = e.getKeyChar();
            send(c == '\n' ? "\r" : c == '\b' ? "\u007f" : String.valueOf(c));
         }

         public void keyPressed(KeyEvent e)
         {
            if (e.getKeyCode() == KeyEvent.VK_UP)
               send("\u001b[A");
            else if (e.getKeyCode() == KeyEvent.VK_DOWN)
               send("\u001b[B");
         }
      });
      add(new JScrollPane(area), BorderLayout.CENTER);

      JMenu menu = new JMenu("Session");
      JMenuItem open = new JMenuItem("Open...");
      open.setActionCommand("Open");
      open.addActionListener(this);
      JMenuItem close = new JMenuItem("Close");
      close.setActionCommand("Close");
      close.addActionListener(this);
      menu.add(open);
      menu.add(close);
      menuBar.add(menu);
   }

   public JMenuBar getJMenuBar()
   {
      return menuBar;
   }

   /**
    * @param userHost user@host or user@host:port; without a user the login name is taken
    */
   public void setUserHost(String userHost)
   {
      int at = userHost.indexOf('@');
      int colon = userHost.indexOf(':', at + 1);
      user = at == -1 ? System.getProperty("user.name") : userHost.substring(0, at);
      host = colon == -1 ? userHost.substring(at + 1) : userHost.substring(at + 1, colon);
      port = colon == -1 ? 22 : Integer.parseInt(userHost.substring(colon + 1));
   }

   /**
    * Connects to the host set by setUserHost and starts a shell; a failure is shown in the area.
    */
   public void openSession()
   {
      closeSession();
      try
      {
         session = new JSch().getSession(user, host, port);
         // Host key and password questions are asked through the UserInfo methods below.
         session.setUserInfo(this);
         session.connect(30000);
         channel = (ChannelShell)session.openChannel("shell");
         channel.setPtyType("dumb");
         final Reader in = new InputStreamReader(channel.getInputStream(), "UTF-8");
         out = channel.getOutputStream();
         channel.connect();
         Thread reader = new Thread(new Runnable()
         {
            public void run()
            {
               char[] buf = new char[4096];
               try
               {
                  for (int n = in.read(buf); n != -1; n = in.read(buf))
                     show(new String(buf, 0, n));
               }
               catch (Exception ex)
               {
                  // The stream ends with an exception when the session is closed.
               }
               show("\n[Connection closed]\n");
            }
         });
         reader.setDaemon(true);
         reader.start();
         area.requestFocus();
      }
      catch (Exception ex)
      {
         closeSession();
         show("Cannot connect to " + user + "@" + host + ":" + port + ": " + ex.getMessage() + "\n");
      }
   }

   public void closeSession()
   {
      if (channel != null)
         channel.disconnect();
      if (session != null)
         session.disconnect();
      channel = null;
      session = null;
      out = null;
   }

   /**
    * SshPanel closes nothing itself: the session ends when the panel is taken off the screen.
    */
   public void removeNotify()
   {
      closeSession();
      super.removeNotify();
   }

   public void actionPerformed(ActionEvent e)
   {
      if (e.getActionCommand().equals("Close"))
      {
         closeSession();
         return;
      }
      String userHost = JOptionPane.showInputDialog(this, "user@host[:port]", "Open SSH Session",
                                                    JOptionPane.QUESTION_MESSAGE);
      if (userHost != null && !userHost.equals(""))
      {
         setUserHost(userHost);
         openSession();
      }
   }

   private void send(String keys)
   {
      if (out == null)
         return;
      try
      {
         out.write(keys.getBytes("UTF-8"));
         out.flush();
      }
      catch (Exception ex)
      {
         show("\n" + ex.getMessage() + "\n");
      }
   }

   /**
    * Appends remote output on the event thread. Escape sequences and bells are dropped, '\b' takes
    * back a character and a lone '\r' starts the line anew.
    */
   private void show(final String output)
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            String text = output.replaceAll("\u001b\\[[0-9;?]*[A-Za-z]|\u001b\\][^\u0007]*\u0007|\u0007", "");
            StringBuffer plain = new StringBuffer();
            for (int i = 0; i < text.length(); i++)
            {
               char c = text.charAt(i);
               if (c == '\r')
               {
                  carriageReturn = true;
                  continue;
               }
               if (c == '\b' || (carriageReturn && c != '\n'))
               {
                  area.append(plain.toString());
                  plain.setLength(0);
                  try
                  {
                     int end = area.getDocument().getLength();
                     int lineStart = area.getLineStartOffset(area.getLineCount() - 1);
                     area.replaceRange("", carriageReturn ? lineStart : Math.max(lineStart, end - 1), end);
                  }
                  catch (BadLocationException ex)
                  {
                  }
               }
               if (c != '\b')
                  plain.append(c);
               carriageReturn = false;
            }
            area.append(plain.toString());
            area.setCaretPosition(area.getDocument().getLength());
         }
      });
   }

   // ------------------------------------------------------------ UserInfo

   public String getPassword()
   {
      return password;
   }

   public boolean promptPassword(String message)
   {
      JPasswordField field = new JPasswordField(20);
      if (JOptionPane.showConfirmDialog(this, field, message, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
         return false;
      password = new String(field.getPassword());
      return true;
   }

   public String getPassphrase()
   {
      return null;
   }

   /**
    * No key files are added, so there is never a passphrase to ask.
    */
   public boolean promptPassphrase(String message)
   {
      return false;
   }

   public boolean promptYesNo(String message)
   {
      return JOptionPane.showConfirmDialog(this, message, "SSH", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
   }

   public void showMessage(String message)
   {
      JOptionPane.showMessageDialog(this, message);
   }
}
