package ch.talterio.jastine.pub.gr.nat.upload;

import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.ActionButton;

import java.awt.LayoutManager;

/**
 * Base class for all upload steps. 
 */
public class UploadStepBase extends BasePanel
{

  /**
   * Every flag defaults to true, so a step that calls none of the setters is numbered, required,
   * collapsible and skippable.
   */
  private boolean m_Numbered = true;
  private boolean m_Required = true;
  private boolean m_Collapsible = true;
  private boolean m_Skippable = true;
  /**
   * Title, description and number hold resource bundle keys rather than display text, and stay
   * null until a subclass sets them.
   */
  private String m_Title = null;
  private String m_Description = null;
  private String m_Number = null;
  /**
   * Stays null until setParentDialog is called; message boxes built from this reference then have
   * no owner.
   */
  private BaseDialog m_ParentDialog = null;
  

  /**
   * The constructors only pass their arguments on to BasePanel and leave every flag at its
   * default.
   */
  public UploadStepBase()
  { super();
  }
  public UploadStepBase(boolean isDoubleBuffered)
  { super(isDoubleBuffered);
  }
  public UploadStepBase(LayoutManager layoutManager)
  { super(layoutManager);
  }
  public UploadStepBase(LayoutManager layoutManager, boolean isDoubleBuffered)
  { super(layoutManager, isDoubleBuffered);
  }

  /**
   * Gets if the step required a number
   *
   * @return true if step is allowed to have a step number
   */
  private boolean m_LayoutDone = false;

  /**
   * Builds the step's content; called once, when the step is first shown.
   */
  protected void initLayout()
  {
  }

  @Override
  public void addNotify()
  { if (!m_LayoutDone)
    { m_LayoutDone = true;
      initLayout();
    }
    super.addNotify();
  }

  public boolean isNumbered()
  { return m_Numbered;
  }
  /**
   * Sets if the step required a number
   *
   * @param numbered boolean
   */
  public void setNumbered(boolean numbered)
  { m_Numbered = numbered;
  }

  /**
   * Gets if the step is required
   *
   * @return true if step is required
   */
  public boolean isRequired()
  { return m_Required;
  }
  /**
   * Sets if the step is required
   *
   * @param required boolean
   */
  public void setRequired(boolean required)
  { this.m_Required = required;
  }

  /**
   * Gets if the step can be collapsed
   *
   * @return true if step is collapsible
   */
  public boolean isCollapsible()
  { return m_Collapsible;
  }
  /**
   * Sets if the step can be collapsed
   *
   * @param collapsible boolean
   */
  public void setCollapsible(boolean collapsible)
  { m_Collapsible = collapsible;
  }
  
  /**
   * Gets the step title
   * @return Returns the bundle key.
   */
  public String getTitle()
  { return m_Title;
  }
  /**
   * Sets the step title
   * @param titleKey The bundle key.
   */
  public void setTitle(String titleKey)
  { m_Title = titleKey;
  }
  
  /**
   * Gets the step description
   * @return Returns the bundle key.
   */
  public String getDescription()
  { return m_Description;
  }
  /**
   * Sets the step description
   * @param descriptionKey The bundle key.
   */
  public void setDescription(String descriptionKey)
  { m_Description = descriptionKey;
  }

  /**
   * Gets the step number label
   * @return Returns the bundle key.
   */
  public String getNumber()
  { return m_Number;
  }
  /**
   * Sets the step number label
   * @param numberKey The bundle key.
   */
  public void setNumber(String numberKey)
  { m_Number = numberKey;
  }

  /**
   * Returns the parent dialog. 
   * @return The BaseDialog reference of the parent, or null if none is set.
   */
  public BaseDialog getParentDialog()
  { return m_ParentDialog;
  }
  /**
   * Sets the parent dialog.
   * @param parentDialog BaseDialog
   */
	public void setParentDialog(BaseDialog parentDialog)
	{ m_ParentDialog=parentDialog;
	}
	
	
	/**
	 * Gets the button of this step, or null if there is none. 
	 * 
	 */
	public ActionButton getButtonPanel()
	{	return null;
	}
	/**
	 * @param skippable The skippable to set.
	 */
	public void setSkippable(boolean skippable)
	{	m_Skippable = skippable;
	}
	/**
	 * @return Returns the skippable.
	 */
	public boolean isSkippable()
	{	return m_Skippable;
	}
}
