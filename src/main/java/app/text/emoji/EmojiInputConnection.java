/*
 * Wraps an input connection so that deleting next to the cursor removes whole i_2 spans rather
 * than part of one. When d_2.c() and d_2.a().d() both hold and an EditorInfo is given, the
 * constructor also writes the metadata version and a replace-all flag of false into the editor's
 * extras. Both delete calls ask DeleteHelper first. They fall back to the wrapped connection only
 * when it returns false.
 */
package app.text.emoji;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.emoji2.text.d_2;
import androidx.emoji2.text.i_2;

import app.rentatia.FlatTable;

import java.nio.ByteBuffer;
import java.util.Objects;

public final class EmojiInputConnection extends InputConnectionWrapper {
	
  public final TextView textView;
  public final DeleteHelper deleter;
  
  public EmojiInputConnection(TextView textView, InputConnection inputConnection, EditorInfo editorInfo) {
    super(inputConnection, false);
    DeleteHelper helper = new DeleteHelper();
    this.textView = textView;
    this.deleter = helper;
    if(d_2.c()) {
      d_2 metadataList = d_2.a();
      if(metadataList.d() && editorInfo != null) {
        // Extras may be absent, so a Bundle is created before anything is written.
        if(editorInfo.extras == null) {
          editorInfo.extras = new Bundle();
        }
        
        d_2.a_2 metadataLoader = metadataList.e;
        Objects.requireNonNull(metadataLoader);
        // version field of the metadata table, 0 when the table has none
        FlatTable metadata = metadataLoader.c.a;
        int versionOffset = metadata.offset(4);
        editorInfo.extras.putInt("android.support.text.emoji.emojiCompat_metadataVersion",
          versionOffset != 0 ? ((ByteBuffer) metadata.buffer).getInt(versionOffset + metadata.position) : 0);
        Objects.requireNonNull(metadataLoader.a);
        editorInfo.extras.putBoolean("android.support.text.emoji.emojiCompat_replaceAll", false);
      }
    }
  }
  
  @Override
  public boolean deleteSurroundingText(int beforeLength, int afterLength) {
    // A true result from the span deletion short-circuits; otherwise the ordinary deletion of the
    // wrapped connection runs.
    return this.deleter.deleteEmojiSpans(this, this.textView.getEditableText(), beforeLength, afterLength, false) ? true : super.deleteSurroundingText(beforeLength, afterLength);
  }
  
  @Override
  public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
    return this.deleter.deleteEmojiSpans(this, this.textView.getEditableText(), beforeLength, afterLength, true) ? true : super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
  }
	
  public static final class DeleteHelper {
		
    public DeleteHelper() {
    }
    
    /**
     * Returns false, leaving the caller to delete normally, for null arguments or negative
     * lengths. It does the same when the selection is a range or missing, and when a code-point
     * walk meets a broken surrogate pair.
     */
    public boolean deleteEmojiSpans(InputConnection inputConnection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
      
			if (editable == null || inputConnection == null) {
				return false;
			}

			if (beforeLength < 0 || afterLength < 0) {
				return false;
			}

			int start = Selection.getSelectionStart(editable);
			int end = Selection.getSelectionEnd(editable);

			if (start != end || start == -1 || end == -1) {
				// only a valid, collapsed selection is handled
				return false;
			}

			// Code-point lengths become char indices by walking surrogate pairs; char lengths are
			// only clamped to the text bounds.
			if (inCodePoints) {
				start = findIndexBackward(editable, start, Math.max(beforeLength, 0));
			} else {
				start = Math.max(start - beforeLength, 0);
			}
			if (inCodePoints) {
				end = findIndexForward(editable, end, Math.max(afterLength, 0));
			} else {
				end = Math.min(end + afterLength, editable.length());
			}
			if (start == -1 || end == -1) {
				return false;
			}

			// Each i_2 span in the range widens it to the span's full extent. With the cursor at 5
			// after a span over 3..5 and beforeLength 1, range 4..5 grows to 3..5 and the whole
			// span is deleted. With no span, nothing is deleted here.
			i_2[] emojiSpans = editable.getSpans(start, end, i_2.class);
			if (emojiSpans != null && emojiSpans.length > 0) {
				for (i_2 span: emojiSpans) {
					final int spanStart = editable.getSpanStart(span);
					final int spanEnd = editable.getSpanEnd(span);
					start = Math.min(spanStart, start);
					end = Math.max(spanEnd, end);
				}
				start = Math.max(start, 0);
				end = Math.min(end, editable.length());
				inputConnection.beginBatchEdit();
				editable.delete(start, end);
				inputConnection.endBatchEdit();
				return true;
			}
			return false;
		}
    
    // Walks back over count code points from start; -1 when a surrogate pair is broken.
    private static int findIndexBackward(CharSequence charSequence, int start, int count) {
			int len = charSequence.length();
			if (start < 0 || len < start || count < 0) {
				return -1;
			}
			// A low surrogate sets waitingForHigh and is counted only once its high half is found.
			// For "a" then a pair, with start 3, count 1 returns 1 and count 2 returns 0. Running
			// out of text returns 0 unless a pair is half read.
			boolean waitingForHigh = false;
			int i = start;
			int cur = count;
			while (true) {
				if (cur == 0) {
					return i;
				}
				if (--i < 0) {
					return waitingForHigh ? -1 : 0;
				}
				final char c = charSequence.charAt(i);
				if (waitingForHigh) {
					if (!Character.isHighSurrogate(c)) {
						return -1;
					}
					waitingForHigh = false;
					cur--;
				} else if (!Character.isSurrogate(c)) {
					cur--;
				} else if (Character.isHighSurrogate(c)) {
					return -1;
				} else {
					waitingForHigh = true;
				}
			}
		}
    
    // Walks forward over count code points from start; -1 when a surrogate pair is broken.
    private static int findIndexForward(CharSequence charSequence, int start, int count) {
			int len = charSequence.length();
			if (start < 0 || len < start || count < 0) {
				return -1;
			}
			// A high surrogate waits for its low half, and the pair counts as one. For a pair then
			// "b" with start 0, count 1 returns 2. Reaching the end returns len unless a pair is
			// half read.
			boolean waitingForLow = false;
			int i = start;
			int cur = count;
			while (true) {
				if (cur == 0) {
					return i;
				}
				if (i >= len) {
					return waitingForLow ? -1 : len;
				}
				final char c = charSequence.charAt(i);
				if (waitingForLow) {
					if (!Character.isLowSurrogate(c)) {
						return -1;
					}
					waitingForLow = false;
					cur--;
					i++;
				} else if (!Character.isSurrogate(c)) {
					cur--;
					i++;
				} else if (Character.isLowSurrogate(c)) {
					return -1;
				} else {
					i++;
					waitingForLow = true;
				}
			}
		}
  }
}
