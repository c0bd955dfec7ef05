/*
 * Holds five LabelValue slots and exposes their text, their sizes and checks for non-empty text.
 */
package app.font2;

public final class TextSlots
{

	public LabelValue title, label, hint, caption, footer;
	/** Copied from the collision group the part belongs to. */
	public boolean dirty;
	{
		title = new LabelValue();
		label = new LabelValue();
		hint = new LabelValue();
		caption = new LabelValue();
		footer = new LabelValue();
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public String getLabel()
	{
		return label.text;
	}

	public int getLabelSize()
	{
		return label.size;
	}

	public String getCaption()
	{
		return this.caption.text;
	}

	public int getCaptionSize()
	{
		return caption.size;
	}

	public String getHint()
	{
		return hint.text;
	}

	public int getHintSize()
	{
		return hint.size;
	}

	public String getTitle()
	{
		return this.title.text;
	}

	/**
	 * These checks are true only when the slot's text is non-empty.
	 */
	public boolean hasLabel()
	{
		return this.label.hasText();
	}

	public boolean hasCaption()
	{
		return this.caption.hasText();
	}

	public boolean hasHint()
	{
		return this.hint.hasText();
	}

	public boolean hasTitle()
	{
		return this.title.hasText();
	}
}
