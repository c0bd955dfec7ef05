/*
 * Attaches emoji handling to an EditText. The constructor rejects a null view, installs an
 * EmojiTextWatcher on it and sets a single shared EmojiEditableFactory as the view's editable
 * factory.
 */
package app.text.emoji;

import android.widget.EditText;

import app.util.Checks;

public final class EmojiEditTextHelper {
	
	public static class EditTextHelperBase {
		
		public EditTextHelperBase() {}
	}
	
  public final DefaultEditTextHelper helper;
  
  public EmojiEditTextHelper(EditText editText) {
    Checks.notNull(editText, "editText cannot be null");
    
    helper = new DefaultEditTextHelper(editText);
  }
  
  public static final class DefaultEditTextHelper extends EditTextHelperBase {
    
    public final EmojiTextWatcher watcher;
    public final EditText editText;
    
    public DefaultEditTextHelper(EditText editText) {
      this.editText = editText;
      this.watcher = new EmojiTextWatcher(this.editText);
      this.editText.addTextChangedListener(this.watcher);
      // The factory is created lazily; the second null check under sInstanceLock stops two threads
      // that both saw null from each creating one.
      if(EmojiEditableFactory.sInstance == null) {
        synchronized(EmojiEditableFactory.sInstanceLock) {
          if(EmojiEditableFactory.sInstance == null) {
            EmojiEditableFactory.sInstance = new EmojiEditableFactory();
          }
        }
      }
      this.editText.setEditableFactory(EmojiEditableFactory.sInstance);
    }
  }
}
