/*
 * Fetches an array of CrawlItems one after another in the background, one SwingWorker per item,
 * and repaints the owner after each fetch. start() runs only when the setting is enabled, items
 * are set and no crawl is running; it resets the index and launches the first worker. Each
 * worker's done() calls crawlNext, which starts the next item or clears running at the end. stop()
 * only clears the flag, so the current fetch finishes but no further item starts.
 */
package ch.talterio.jastine.startpanel;

import ch.talterio.jfw.Settings;

import javax.swing.JComponent;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

public class StartPanelFileCrawler {

    /**
     * Logger, der fuer diese Klasse verwendet wird.
     */
    static final Logger logger = Logger.getLogger("jastine.gui.startPanel.JstStartPanelFileCrawler");

    private JComponent owner;

    private CrawlItem[] items;
    /**
     * Index of the next item to fetch; it stays -1 until start() sets it to 0.
     */
    private int index = -1;
    private boolean running = false;

    public StartPanelFileCrawler(JComponent c) {
      owner = c;
    }

    /**
     * @param items the items to crawl
     */
    public void setItems(CrawlItem[] items){
      stop();
      this.items = items;
    }


    public void start() {

      if (!Settings.getInstance().getBoolean("startpanel.crawler.enabled")) {
        return;
      }
      if (items == null || isRunning()) {
        return;
      }
      logger.info("StartPanelFileCrawler: started");
      setRunning(true);
      index = 0;
      crawlNext();
    }

    public void stop() {
      if (isRunning()) {
        logger.info("StartPanelFileCrawler: stopped");
        setRunning(false);
      }
    }


    private synchronized void crawlNext() {

      if (items == null || index < 0 || index >= items.length) {
        setRunning(false);
        return;
      }
      if (!isRunning()) {
        return;
      }

      // Ausfuehren Crawling
      new CrawlWorker(items[index++]).execute();
    }

    private synchronized void setRunning(boolean value) {
      running = value;
    }

    private synchronized boolean isRunning(){
      return running;
    }





    /**
     * Fetches a single item in the background and then continues with the next one.
     */
    private class CrawlWorker extends SwingWorker<Boolean, Integer> {

      CrawlItem item;

      public CrawlWorker(CrawlItem item) {
        super();
        this.item = item;
      }


      @Override
      protected Boolean doInBackground() throws Exception {
        logger.debug("Fetch Accomplished: " + item.getAbsolutePath());
        item.fetch();
        return item.isFetched();
      }

      @Override
      protected void done() {
        // done() runs on the Swing event thread; the next fetch is launched before the owner is
        // repainted.
        crawlNext();
        owner.repaint();
      }

    }


}
