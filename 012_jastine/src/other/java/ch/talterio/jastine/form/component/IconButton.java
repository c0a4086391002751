package ch.talterio.jastine.form.component;

import ch.talterio.jfw.ColorScheme;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.swing.BaseButton;
import ch.talterio.jfw.tools.ImageUtil;

import java.awt.Color;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Button which is generated at runtime to display icons determined by the
 * pathnames of the normal and rollover icons
 */
public abstract class IconButton
	extends BaseButton
	implements ValueHolder, ActionListener
{
	private ImageIcon icon = null;
	private ImageIcon rolloverIcon = null;
	private String iconPath = null;
	private String rolloverIconPath = null;

	@Override
	protected void initComponent()
	{
		super.initComponent();
		setMargin(new Insets(1, 1, 1, 1));
		setStyle(null);
		addActionListener(this);
	}

	public abstract void actionPerformed(ActionEvent e);

	/**
	 * gets the normal icon, loading and tinting it from the icon path on first use
	 */
	public Icon getNormalIcon()
	{
		// Icons load lazily on first request; with no path, null is returned and nothing is
		// cached.
		if (null == icon)
		{
			if (null == iconPath)
				return null;
			else
			{
				icon = new ImageIcon(ResourceLoader.getInstance().loadImage(iconPath));
				// Normal icons take the button background colour, rollover icons the focus border
				// colour.
				icon = tintIcon(icon, "color.bg.button");
				super.setIcon(icon);
			}
		}
		return icon;
	}

	/**
	 * @see javax.swing.AbstractButton#getRolloverIcon()
	 */
	public Icon getRolloverIcon()
	{
		if (null == rolloverIcon)
		{
			if (null == rolloverIconPath)
				return null;
			else
			{
				rolloverIcon = new ImageIcon(ResourceLoader.getInstance().loadImage(rolloverIconPath));
				rolloverIcon = tintIcon(rolloverIcon, "color.border.focus");
				super.setRolloverIcon(rolloverIcon);
			}
		}
		return rolloverIcon;
	}

	/**
	 * @see javax.swing.AbstractButton#setIcon(javax.swing.Icon)
	 */
	public void applyIcon(ImageIcon nIcon)
	{
		icon = nIcon;
		super.setIcon(nIcon);
	}

	/**
	 * @see javax.swing.AbstractButton#setRolloverIcon(javax.swing.Icon)
	 */
	public void applyRolloverIcon(ImageIcon nRolloverIcon)
	{
		rolloverIcon = nRolloverIcon;
		super.setRolloverIcon(nRolloverIcon);
	}

	/**
	 * gets the path to the normal icon
	 * 
	 * @return String path
	 */
	public String getIconPath()
	{
		return iconPath;
	}

	/**
	 * sets the path to the normal icon
	 * 
	 * @param nPath
	 */
	public void setIconPath(String nPath)
	{
		iconPath = nPath;
	}

	/**
	 * gets the path to the rollover icon
	 * 
	 * @return String path
	 */
	public String getRolloverIconPath()
	{
		return rolloverIconPath;
	}

	/**
	 * sets the path to the rollover icon
	 * 
	 * @param nPath
	 */
	public void setRolloverIconPath(String nPath)
	{
		rolloverIconPath = nPath;
	}

	/**
	 * tints an icon by replacing red with a color of the color scheme
	 * 
	 * @param nIcon the icon to be tinted.
	 * @param sColorSchemeEntry key of the color scheme entry to use
	 */
	public ImageIcon tintIcon(ImageIcon nIcon, String sColorSchemeEntry)
	{
		Color originalColor = null;

		originalColor = Color.RED;

		Color targetColor = ColorScheme.getInstance().getColor(sColorSchemeEntry);
		
		// for undefined colors, use white color
		if (targetColor == null) {
			targetColor = Color.WHITE;
		}

		Image icon =
			ImageUtil.replaceColor(
				nIcon.getImage(),
				nIcon.getImage().getWidth(this),
				nIcon.getImage().getHeight(this),
				originalColor,
				targetColor);

		return new ImageIcon(icon);
	}
}
