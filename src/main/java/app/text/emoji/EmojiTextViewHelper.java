/*
 * Adds or removes emoji handling on a TextView in two layers. EmojiTextViewHelperImpl leaves the
 * view untouched when d_2.c() is false and otherwise delegates to TextViewHelperImpl. The inner
 * helper keeps the enabled flag. On setEnabled it wraps or unwraps the transformation method and
 * rewrites the view's input filters to match.
 */
package app.text.emoji;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.emoji2.text.d_2;

import app.util.Checks;

public final class EmojiTextViewHelper {
	
	// the subclasses supply the behaviour
	public static class TextViewHelperBase {
		
		/**
		 * Each default throws, so any method called through this type must be overridden.
		 */
		public void updateTransformation(boolean enabled) {
			throw new NullPointerException();
		}
		
		public void setEnabled(boolean enabled) {
			throw new NullPointerException();
		}
		
		public InputFilter[] filter(InputFilter[] filters) {
			throw new NullPointerException();
		}
	}
	
  public final TextViewHelperBase impl;
	
  public EmojiTextViewHelper(TextView textView) {
    Checks.notNull(textView, "textView cannot be null");
    
    this.impl = new EmojiTextViewHelperImpl(textView);
  }
  
  public static final class EmojiTextViewHelperImpl extends TextViewHelperBase {
		
		public final TextViewHelperImpl impl;
    
    public EmojiTextViewHelperImpl(TextView textView) {
			impl = new TextViewHelperImpl(textView);
    }
    
    @Override
    public void updateTransformation(boolean enabled) {
      if(isUnsupported()) {
				return;
			}
      impl.updateTransformation(enabled);
    }
    
    
    @Override
    public void setEnabled(boolean enabled) {
      // When d_2.c() is false only the flag is stored and the view is left as it is.
      if(isUnsupported()) {
        impl.enabled = enabled;
      }else{
        impl.setEnabled(enabled);
      }
    }
    
    @Override
    public InputFilter[] filter(InputFilter[] filters) {
      return isUnsupported() ? filters : impl.filter(filters);
    }
    
    public boolean isUnsupported() {
      return !d_2.c();
    }
  }
  
  public static final class TextViewHelperImpl extends TextViewHelperBase {
		
		public final TextView textView;
    public boolean enabled;
    
    public final EmojiInputFilter emojiFilter;
    
    @Override
    public void updateTransformation(boolean enabled) {
      if(enabled) {
        updateTransformationMethod();
      }
    }
    
    /**
     * The flag must be set first, since the transformation method and the filters are both rebuilt
     * from it.
     */
    @Override
    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
      this.updateTransformationMethod();
      InputFilter[] filters = this.textView.getFilters();
      this.textView.setFilters(this.filter(filters));
    }
    
    @Override
    public InputFilter[] filter(InputFilter[] filters) {
      
      // Disabled: every EmojiInputFilter, not only this helper's, is dropped while the rest keep
      // their order, so [A, E, B] becomes [A, B]. With none present the same array comes back.
      if (!enabled) {	
        SparseArray emojiFilters = new SparseArray(1);
        for (int i = 0; i < filters.length; i++) {
          if (filters[i] instanceof EmojiInputFilter) {
            emojiFilters.put(i, filters[i]);
          }
        }
        if (emojiFilters.size() == 0) {
          return filters;
        }
        final int currLength = filters.length;
        final InputFilter[] newFilters =
          new InputFilter[filters.length - emojiFilters.size()];
        int newFiltersIndex = 0;
        for (int i = 0; i < currLength; i++) {
          if (emojiFilters.indexOfKey(i) >= 0) {
            continue;
          }		
          newFilters[newFiltersIndex] = filters[i];
          newFiltersIndex++;
        }
        return newFilters;

      } else {
        // Enabled: this helper's own filter, found by identity, is appended once. So [A] becomes
        // [A, emojiFilter], and a second call returns the array unchanged.
        final int currLength = filters.length;
        for (int i = 0; i < currLength; i++) {
          final InputFilter inputFilter = filters[i];
          if (inputFilter == emojiFilter) {
            return filters;
          }
        }
        final InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, currLength);
        newFilters[currLength] = emojiFilter;
        return newFilters;
      }
    }
    
    /**
     * When enabled, the current method is wrapped in EmojiTransformationMethod unless it already
     * is one or is a password method, which stays unwrapped. When disabled, a wrapper is replaced
     * by its originalMethod.
     */
    public void updateTransformationMethod() {
      TransformationMethod transformationMethod =
        textView.getTransformationMethod();
      transformationMethod = enabled
				? (transformationMethod instanceof EmojiTransformationMethod || transformationMethod instanceof PasswordTransformationMethod)
					? transformationMethod
					: new EmojiTransformationMethod(transformationMethod)
				: transformationMethod instanceof EmojiTransformationMethod
					? ((EmojiTransformationMethod) transformationMethod).originalMethod
					: transformationMethod;

      textView.setTransformationMethod(transformationMethod);
    }

    /**
     * Starts enabled, with an emoji filter built for this view.
     */
    public TextViewHelperImpl(TextView textView) {
      this.textView = textView;
      this.enabled = true;
      this.emojiFilter = new EmojiInputFilter(this.textView);
    }
  }
}
