/*
 * Base tax model that holds a data model V, layout and font settings, a reporting year with
 * optional start and end dates, and three lists of listeners. It also coordinates recalculation
 * with change notification. Ĝ() runs the superclass calculation and then notifies the fields
 * queued through A(Observable) by calling ň(). It then turns the Į() flag off and publishes an
 * event, and update() lets any observed change start this whole sequence. setChanged() reaches
 * plain observers only while Į() is false, and setDirty() reaches dirty listeners only while ĺ()
 * is true. Construction registers localization and image classes with a shared registry.
 */
package ch.talterio.jastine.E;

import ch.talterio.jastine.pdftax.JstAbxBarcodeDefinition;
import ch.talterio.jfw.L_2;
import ch.talterio.jfw.P.bA;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public abstract class P extends Z
  implements t {
  private static Logger LOG = Logger.getLogger( "Taxmodel" );
  private V model;
  private Y helper;
  private double hMargin = 10.0;
  private double vMargin = 15.0;
  private double lineSpacing = 10.5;
  private double fontSize = 10.5;
  private int defaultWidth = 90;
  private boolean flag = false;
  /**
   * Fields queued by A(Observable) that wait for ň() to notify them; pending holds the snapshot
   * being notified at the time.
   */
  private HashSet observables = new HashSet(3000);
  private HashSet pending = new HashSet( 3000 );
  private ArrayList observers = new ArrayList();
  private boolean dirty = false;
  private ArrayList dirtyListeners = new ArrayList();
  private int year;
  private String code = "XX";
  private int index = 0;
  private String fontName = null;
  /**
   * Despite its name, ŀ() passes this value to Font as the point size, while fontStyle0 is passed
   * as the style.
   */
  private int fontStyle = 10;
  private int fontStyle0 = 0;
  private String fontName2 = null;
  private int fontSize2 = 10;
  private int fontStyle2 = 0;
  private String fontName3 = null;
  private int fontSize3 = 10;
  private int fontStyle3 = 0;
  private int pageNumber = -1;
  private int count = 0;
  private boolean flagB = false;
  private Date fromDate = null;
  private Date toDate = null;

  protected ArrayList items = new ArrayList();
  private boolean calculated = false;
  private boolean flagC = false;
  private boolean enabled = true;
  private boolean active = true;
  /**
   * Read by Į(). setChanged() does nothing while it is true, and both Ĝ() and clearChanged() set
   * it to false.
   */
  private boolean notifying = true;

  /**
   * Only this constructor creates the helper returned by ľ(); calling the one-argument constructor
   * directly leaves helper null.
   */
  public P() {
    this( null );
    helper = new Y( this );
  }

  public P( String id ) {
    super( null, id );
    
    LOG.debug( "Taxmodel " + hashCode() + " is beeing created." );
    
    // These calls run inside the superclass constructor chain, so they run before any subclass
    // field initializers.
    ł();
    ī();
    ı();
  }

  public final boolean Ĵ() {
    return active;
  }

  /**
   * Switching to inactive walks the whole child tree through refresh(null). Switching to active,
   * or passing the current value, does nothing more.
   */
  public final void W(boolean active) {
    if (this.active == active) {
      return;
    }
    this.active = active;
    if (!active)
      refresh(null);
  }

  /**
   * Recursive walk that starts at node, or at this model when node is null. Each G child gets
   * b(ġ()), and each child whose đ() is true is descended into in turn.
   */
  private void refresh(K node)
  {
    if (node == null) {
      node = this;
    }
    LinkedHashMap c = node.ę();

    Iterator localIterator = c.keySet().iterator();
    while (localIterator.hasNext()) {
      Object localObject = localIterator.next();
      K x = (K)c.get(localObject);

      if ((x instanceof G)) {
        G group = (G)x;
        group.b(group.ġ());
      }

      if (x.đ())
        refresh(x);
    }
  }

  public void Ĝ()
  {
    // Set before the superclass calculation so that Ļ() already reports true to anything it
    // triggers, and reset once the queued fields are notified.
    calculated = true;

    super.Ĝ();
    ň();
    calculated = false;

    // Turning the Į() flag off here lets later setChanged() calls reach the observers.
    Z( false );
    // After each full calculation an event of kind 2 is sent through the shared dispatcher, so
    // listeners outside the model learn of it.
    ch.talterio.jastine.L.K event = new ch.talterio.jastine.L.K( this, 2 );
    ch.talterio.jfw.R.C.伪().A( event );
    
    LOG.debug( "calculateAll() executed." );
  }

  public boolean Ļ() {
    return calculated;
  }

  /**
   * Any observed change starts a full recalculation through Ĝ(); both arguments are ignored.
   */
  public void update(Observable o, Object arg) {
    Ĝ();
  }

  public void A(Observable obs) {
    observables.add(obs);
  }

  /**
   * Notifies every field queued through A(Observable) once, then removes them from the queue.
   */
  public void ň() {
    if (observables.size() > 0) {
      // Iterates over a copy, so fields that queue themselves during notifyObservers do not
      // disturb the loop; only the notified entries are removed below, the others stay queued.
      pending = (HashSet)observables.clone();
      Iterator iter = pending.iterator();
      while (iter.hasNext()) {
        E element = (E)iter.next();
        element.notifyObservers();
      }
      observables.removeAll(pending);
      pending.clear();
    }
  }

  /**
   * newModel must be non-null, because A(this) is called on it at once to register this model with
   * it.
   */
  public void B(V newModel) {
    model = newModel;
    model.A(this);
  }

  public V ŉ() {
    return model;
  }

  public Y ľ() {
    return helper;
  }

  public void s(int newYear) {
    year = newYear;
  }

  public int Ň() {
    return year;
  }

  public void setChanged() {
    // Observers get update(null, null) only on the transition into the changed state, and only
    // while Į() is false. Repeated calls before clearChanged() therefore notify just once.
    if ( (!Į()) && (!hasChanged())) {
      super.setChanged();
      Iterator it = observers.iterator();
      while (it.hasNext()) {
        Observer o = (Observer)it.next();
        o.update(null, null);
      }
    }
  }

  /**
   * Clearing also sets dirty to false, which fires the dirty listeners, and turns the Į() flag
   * off.
   */
  public void clearChanged() {
    super.clearChanged();

    setDirty(false);
    Z( false );
  }

  public void B(Observer observer) {
    observers.add( observer);
  }

  public void A(Observer observer) {
    observers.remove( observer );
  }

  public void A(bA listener) {
    dirtyListeners.add(listener);
  }
  public void B(bA listener) {
    dirtyListeners.remove(listener);
  }
  /**
   * Does nothing while ĺ() is false, so disabling the model silences dirty notifications.
   */
  private void fireDirtyListeners() {
    if (!ĺ()) {
      return;
    }
    // Runs backwards by index, so a listener that removes itself during its callback does not
    // cause the next one to be skipped. Each listener gets ḇ() when dirty and Ḇ() otherwise.
    for (int i = dirtyListeners.size() - 1; i >= 0; i--)
      if (isDirty())
        ((bA)dirtyListeners.get(i)).ḇ();
      else
        ((bA)dirtyListeners.get(i)).Ḇ();
  }

  public void setDirty(boolean dirty)
  {
    this.dirty = dirty;
    fireDirtyListeners();
  }

  public boolean isDirty() {
    return dirty;
  }

  public void Y(boolean value) {
    enabled = value;
  }

  public boolean ĺ() {
    return enabled;
  }

  public double ķ()
  {
    return vMargin;
  }

  public double Ĭ() {
    return hMargin;
  }

  public void K(double margin) {
    vMargin = margin;
  }

  public void H(double margin) {
    hMargin = margin;
  }

  public double œ() {
    return lineSpacing;
  }

  public void J(double spacing) {
    lineSpacing = spacing;
  }

  public double İ() {
    return fontSize;
  }

  public void I(double size) {
    fontSize = size;
  }

  public int Ŀ() {
    return defaultWidth;
  }

  public void k(int width) {
    defaultWidth = width;
  }

  public void ___2(boolean value)
  {
    flag = value;
  }

  public boolean Œ() {
    return flag;
  }



  /**
   * Builds the primary font from name ņ(), style Ŏ() and size ŋ(). With no name set, it uses the
   * registry font "font.text.form".
   */
  public Font ŀ()
  {
    Font font;
    if (ņ() != null)
      font = new Font(ņ(), 
      Ŏ(), 
      ŋ());
    else {
      font = defaultFont();
    }
    // When D.i() holds, fonts whose names start with Serif or Mono are swapped for Times New Roman
    // or Courier New, keeping their style and size.
    if (ch.talterio.jfw.D.i()) {
      if (font.getFontName().startsWith("Serif"))
        font = new Font("Times New Roman", font.getStyle(), font.getSize());
      else if (font.getFontName().startsWith("Mono"))
        font = new Font("Courier New", font.getStyle(), font.getSize());
    }
    else if (ch.talterio.jfw.D.V())
    {
    }

    return font;
  }

  private Font defaultFont()
  {
    return (L_2.伯().Ŀ( "font.text.form" ));
  }

  /**
   * Builds the second font from ō(), ő() and Ł(). Without a name it falls back to ŀ(), which has
   * already applied the same substitution.
   */
  public Font ļ()
  {
    Font font;
    if (ō() != null)
      font = new Font(ō(), 
      ő(), 
      Ł());
    else {
      font = ŀ();
    }
    if (ch.talterio.jfw.D.i()) {
      if (font.getFontName().startsWith("Serif"))
        font = new Font("Times New Roman", font.getStyle(), font.getSize());
      else if (font.getFontName().startsWith("Mono"))
        font = new Font("Courier New", font.getStyle(), font.getSize());
    }
    else if (ch.talterio.jfw.D.V())
    {
    }

    return font;
  }

  /**
   * Builds the third font from Ņ(), Ĳ() and Ĺ(), with the same fallback to ŀ().
   */
  public Font Ř()
  {
    Font font;
    if (Ņ() != null)
      font = new Font(Ņ(), 
      Ĳ(), 
      Ĺ());
    else {
      font = ŀ();
    }
    if (ch.talterio.jfw.D.i()) {
      if (font.getFontName().startsWith("Serif"))
        font = new Font("Times New Roman", font.getStyle(), font.getSize());
      else if (font.getFontName().startsWith("Mono"))
        font = new Font("Courier New", font.getStyle(), font.getSize());
    }
    else if (ch.talterio.jfw.D.V())
    {
    }

    return font;
  }

  public void e(String n)
  {
    fontName = n;
  }

  public String ņ() {
    return fontName;
  }

  public void r(int size) {
    fontStyle = size;
  }

  public int ŋ() {
    return fontStyle;
  }

  public void l(int style)
  {
    fontStyle0 = style;
  }

  public int Ŏ() {
    return fontStyle0;
  }
  public void d(String n) {
    fontName2 = n;
  }

  public String ō() {
    return fontName2;
  }

  public void q(int style) {
    fontStyle2 = style;
  }

  public int ő() {
    return fontStyle2;
  }

  public void o(int size) {
    fontSize2 = size;
  }

  public int Ł() {
    return fontSize2;
  }

  public void f(String name) {
    fontName3 = name;
  }

  public String Ņ() {
    return fontName3;
  }

  public void p(int size) {
    fontSize3 = size;
  }

  public int Ĺ() {
    return fontSize3;
  }

  public void j(int style) {
    fontStyle3 = style;
  }

  public int Ĳ() {
    return fontStyle3;
  }

  public void n(int page) {
    pageNumber = page;
  }

  public int ĳ() {
    return pageNumber;
  }

  public Iterator ń() {
    return items.iterator();
  }

  public void A(JstAbxBarcodeDefinition definition, Hashtable tKeys)
    throws Exception
  {
  }

  public String Ľ()
  {
    return null;
  }

  public void c(String value) throws Exception
  {
  }

  public void D(E field)
  {
  }

  /**
   * Joins code and year; for example, the defaults "XX" and 0 give "XX 0".
   */
  public String į() {
    return Ŗ() + " " + Ň();
  }

  /**
   * Walks every registry entry and hands it to the model field whose id matches entry.H().Y(),
   * marking each entry by the field's answer.
   */
  public void ŗ() {
    Iterator it = ch.talterio.jastine.L_2.仢().仰().B();
    while (it.hasNext()) {
      s entry = (s)it.next();
      String id = entry.H().Y();
      e f = ŉ().E(id);

      // The field must exist. In addition, either entry.H().d() is null and neither tools.E.A
      // check on entry.H().f() with 2 or 8 holds, or the field's class is not exactly z and the
      // tools.E.A check on entry.J() with 1 holds.
      if ((f != null) && (((entry.H().d() == null) && (!ch.talterio.jfw.tools.E.A(entry.H().f(), 2)) && (!ch.talterio.jfw.tools.E.A(entry.H().f(), 8))) || ((f.getClass() != z.class) && (ch.talterio.jfw.tools.E.A(entry.J(), 1)))))
      {
        // When f.B accepts the entry, the entry is marked with E(1); otherwise it gets A(1).
        if (f.B(entry)) {
          entry.E(1);
          continue;
        }
        entry.A(1);
      }
    }
  }

  public boolean Į()
  {
    return notifying;
  }

  public void Z(boolean k)
  {
    notifying = k;
  }

  public void Ĕ()
  {
  }

  public String Ŗ() {
    return code;
  }

  public void g(String n) {
    code = n;
  }

  public int ĭ() {
    return index;
  }

  public void t(int newIndex) {
    index = newIndex;
  }

  public String Ń() {
    return null;
  }

  /**
   * Registers the localization class and the image class with the shared registry. The error is
   * logged only when ch.talterio.F.C itself can be loaded; if that is missing too, both steps are
   * skipped silently.
   */
  public void ł()
  {
    try
    {
      Class cls = Class.forName("ch.talterio.F.C.A", true, 
        getClass().getClassLoader());
      ch.talterio.jfw.A_2.伫().D(cls);
    } catch (ClassNotFoundException localClassNotFoundException1) {
      try {
        Class.forName("ch.talterio.F.C", true, 
          getClass().getClassLoader());
        LOG.error( "Class not found. Cannot register Localization-Resources of Taxmodel." );
      }
      catch (ClassNotFoundException localClassNotFoundException2)
      {
      }
    }try
    {
      Class cls = Class.forName("ch.talterio.F.J.A", true, 
        getClass().getClassLoader());
      ch.talterio.jfw.A_2.伫().E(cls);
    } catch (ClassNotFoundException localClassNotFoundException3) {
      try {
        Class.forName("ch.talterio.F.C", true, 
          getClass().getClassLoader());
        LOG.error( "Class not found. Cannot register Image-Resources of Taxmodel." );
      }
      catch (ClassNotFoundException localClassNotFoundException4)
      {
      }
    }
  }

  /**
   * Passes the same two classes to methods B and C of the registry. When a class is missing, the
   * error is logged only if ch.talterio.F.C can be loaded, as in ł().
   */
  public void ı()
  {
    try {
      Class cls = Class.forName("ch.talterio.F.C.A", true, 
        getClass().getClassLoader());
      ch.talterio.jfw.A_2.伫().B(cls);
    } catch (ClassNotFoundException localClassNotFoundException1) {
      try {
        Class.forName("ch.talterio.F.C", true, 
          getClass().getClassLoader());
        LOG.error( "Class not found. Cannot unregister Localization-Resources of Taxmodel." );
      }
      catch (ClassNotFoundException localClassNotFoundException2)
      {
      }
    }try
    {
      Class cls = Class.forName("ch.talterio.F.J.A", true, 
        getClass().getClassLoader());
      ch.talterio.jfw.A_2.伫().C(cls);
    } catch (ClassNotFoundException localClassNotFoundException3) {
      try {
        Class.forName("ch.talterio.F.C", true, 
          getClass().getClassLoader());
        LOG.error( "Class not found. Cannot unregister Image-Resources of Taxmodel." );
      }
      catch (ClassNotFoundException localClassNotFoundException4)
      {
      }
    }
  }

  public void finalize() {
    LOG.debug( "Taxmodel " + hashCode() + " is beeing garbage-collected." );
  }

  public void m(int value) {
    count = value;
  }

  public int ŕ() {
    return count;
  }

  public void X(boolean value) {
    flagB = value;
  }

  public boolean Ŋ() {
    return flagB;
  }

  // Resolves a '|'-separated path of child ids starting at this model.
  public K b(String id)
  {
    K x = null;
    if (id != null) {
      StringTokenizer tokenizer = new StringTokenizer(id, "|");

      x = this;
      while ((x != null) && (tokenizer.hasMoreElements())) {
        x = x.E(tokenizer.nextToken());
      }
    }
    return x;
  }

  public Date ĸ()
  {
    if (null != fromDate) {
      return fromDate;
    }
    // Without an explicit start date, January 1 of Ň() is built anew on each call; months are
    // zero-based, so 0 is January.
    return new GregorianCalendar( Ň(), 0, 1 ).getTime();
  }
  
  public void B(Date date) {
    fromDate = date;
  }

  public Date Ŕ()
  {
    if (null != toDate) {
      return toDate;
    }
    // Month 11 is December, so the default end is December 31 of Ň().
    return new GregorianCalendar( Ň(), 11, 31 ).getTime();
  }

  public void A(Date date) {
    toDate = date;
  }

  /**
   * Returns null while no model has been set through B(V).
   */
  public Locale ŏ() {
    V current = ŉ();
    if (null == current) {
      return null;
    }
    return(current.C());
  }

  protected void b(boolean value) {
    flagC = value;
  }

  protected boolean ś()
  {
    return flagC;
  }
}
