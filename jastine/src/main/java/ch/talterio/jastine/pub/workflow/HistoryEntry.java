/*
 * History item whose owner is the public configuration from TaxManager and whose payload is a
 * PageReference, either given or built from a FormPage. setItem ignores any other type, which
 * keeps the casts in equals valid, and two entries are equal when their references have equal
 * keys, whatever their other fields.
 */
package ch.talterio.jastine.pub.workflow;

import ch.talterio.jastine.PageReference;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.FormPage;
import ch.talterio.jfw.history.DefaultHistoryItem;

public class HistoryEntry
  extends DefaultHistoryItem
{
  public HistoryEntry(FormPage anFp) {
    super(TaxManager.getInstance().getPublicConfig(), new PageReference(anFp));
  }

  public HistoryEntry(PageReference fpe) {
    super(TaxManager.getInstance().getPublicConfig(), fpe);
  }

  @Override
  public void setItem(Object anItem)
  {
    if (anItem instanceof PageReference)
    {
      super.setItem(anItem);
    }
  }

  @Override
  public boolean equals(Object joA)
  {
    if (joA != null && joA instanceof HistoryEntry)
    {
      HistoryEntry other = (HistoryEntry) joA;
      PageReference mine = (PageReference) getItem();
      PageReference his = (PageReference) other.getItem();

      return mine.getKey().equals(his.getKey());
    }
    return false;
  }
}
