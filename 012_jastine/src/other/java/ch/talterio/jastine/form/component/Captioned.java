package ch.talterio.jastine.form.component;

/**
 * Component carrying a caption text separate from its displayed text.
 */
public interface Captioned
{
	/**
	 * gets the title or caption of a GUI component.
	 * 
	 * @return String containing the caption of the component
	 */
	String getCaption();
	
	/**
	 * sets the title or caption of a GUI component.
	 * 
	 * @param sNewCaption
	 */
	void setCaption(String sNewCaption);
}
