/*
 * Runs the hosted applet's init and then start on the event thread.
 */
package drarozo.plugins.generic;

class AppletStarter implements Runnable {

  final AppletPanel panel;


  AppletStarter(AppletPanel panel) {
    this.panel = panel;
  }


  public void run() {
    panel.applet.init();
    panel.applet.start();
  }


}
