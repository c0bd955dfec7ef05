/*
 * Pairs a text string with a size; empty text counts as none.
 */
package app.font2;

public final class LabelValue 
{
	public String text = new String();

	public int size = 0;
	
	public boolean hasText() 
	{
		return !text.isEmpty();
	}

}
