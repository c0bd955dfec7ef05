/*
 * Measures text with a glyph batch and mirrors it into an Android TextView placed on an overlay,
 * positioned from the node's coordinates and Screen.uiScale. Every change to the view is a
 * Runnable posted on a Handler bound to the main looper, and tasks are posted only while active is
 * true; while inactive, the setters just record values. draw posts a refresh and attaches the
 * view, onResume reposts the placement, and update posts the view's removal.
 */
package app.layout;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.assets.Overlay;
import app.assets.Overlay.OverlayParams;
import app.assets.ResourceManager;
import app.assets.Screen;
import app.font2.GlyphBatch;
import app.render.TextRenderer2;

public final class TextLabel extends SceneNode2 {

  public String text;

  public String fontName;
  public GlyphBatch font;

  /**
   * Pixel bounds of the text, filled by refreshText through Paint.getTextBounds; layoutTask reuses
   * them without measuring again.
   */
  public Rect r;

  /**
   * scale multiplies textSize before it reaches the view, so the constructor's 0.7 turns a size of
   * 20 into 14 px.
   */
  public float scale, textSize;
  public int alignment;
  public float textWidth, textHeight;

  public TextView label;
  public Handler handler;

  public boolean pending;

  public static final TextRenderer2 renderer;

  static {
    renderer = new TextRenderer2();
  }

  public TextLabel(
    String text,
    float justification,
    float yPos
  ) {

    super(null, justification, yPos, 0);

    this.text = "";
    textSize = 0;
    fontName = "";
    font = null;

    textWidth = 0.0f;
    textHeight = 0.0f;

    pending = false;

    r = new Rect();

    label = null;
    scale = 0.7f;
    Context c = Screen.context;
    // Bound to the context's main looper, so every posted task touches the TextView on the UI
    // thread.
    handler = new Handler(c.getMainLooper());

    // Inactive at first, so the setText call below measures without posting a refresh. font is
    // still null then, so setText measures with ResourceManager.glyphBatch.
    this.active = false;

    this.bounds = renderer;
    if(text != null && text.length() > 0) {
      setText(text);
    }
    GlyphBatch batch = null;
    try {
      batch = ResourceManager.glyphBatch;
    }catch(Exception e) {}
    font = batch;
  }

  public final Runnable refreshTask = new Runnable() {

    @Override
    public void run() {
      refreshText(TextLabel.this);
    }
  };

  /**
   * Repeats only the placement step of refreshText, working from the bounds already in r, so it
   * picks up posX, posY and uiScale without measuring again.
   */
  public final Runnable layoutTask = new Runnable() {

    @Override
    public void run() {
      TextLabel label = TextLabel.this;
      float d = Screen.uiScale;
      int h = (int)((label.r.height()*2) * d);
      int w = (int)((label.r.width()*2) * d);
      int dx = (int)((Screen.screenWidth * (1.f-d)) * 0.5f);
      int dy = (int)((Screen.screenHeight*(1.f-d)) * 0.5f);
      final int x = (int)(label.posX * d);
      final int y = (int)(label.posY * d);
      final OverlayParams params;
      // alignment 2 centres the label, 1 aligns it right, anything else left
      if(label.alignment == 2) {
        params = new OverlayParams(
          w, h,  (int)(x - (w*0.5f) + dx), (int)(y + dy)
        );
        label.label.setGravity(Gravity.CENTER);
      }else
      if(label.alignment == 1) {
        params = new OverlayParams(
          w, h,  (int)(x - w + dx), (int)(y + dy)
        );
        label.label.setGravity(Gravity.RIGHT);
      }else{
        params = new OverlayParams(
          w, h,  (int)(x + dx), (int)(y + dy)
        );
        label.label.setGravity(Gravity.LEFT);
      }
      label.label.setLayoutParams(params);
    }
  };

  public final Runnable showTask = new Runnable() {

    @Override
    public void run() {
      label.setVisibility(View.VISIBLE);
    }
  };

  public final Runnable hideTask = new Runnable() {

    @Override
    public void run() {
      label.setVisibility(View.INVISIBLE);
    }
  };


  /**
   * Sizes the view at textSize*scale pixels, then measures the text with the paint at that size
   * times uiScale. It places a box twice the measured size times uiScale. dx and dy centre the
   * scaled area on the screen: with uiScale 0.5 on a 1000-pixel-wide screen dx is 250, and posX
   * 400 gives x 200.
   */
  public static void refreshText(TextLabel label) {
    float d = Screen.uiScale;
    float size = label.textSize;
    size *= label.scale;
    label.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    Paint p = label.label.getPaint();
    size *= d;
    p.setTextSize(size);
    p.getTextBounds(label.text, 0, label.text.length(), label.r);
    p.setTypeface(Typeface.DEFAULT_BOLD);
    p.setShadowLayer(4.f, 0, 0, 0xff000000);

    // Centring example: a measured width of 100 at uiScale 0.5 gives w 100, so the left edge is
    // 200 - 50 + 250 = 400.
    int h = (int)((label.r.height()*2) * d);
    int w = (int)((label.r.width()*2) * d);
    int dx = (int)((Screen.screenWidth * (1.f-d)) * 0.5f);
    int dy = (int)((Screen.screenHeight*(1.f-d)) * 0.5f);
    final int x = (int)(label.posX * d);
    final int y = (int)(label.posY * d);
    final OverlayParams params;
    // alignment 2 centres the label, 1 aligns it right, anything else left
    if(label.alignment == 2) {
      params = new OverlayParams(
        w, h,  (int)(x - (w*0.5f) + dx), (int)(y + dy)
      );
      label.label.setGravity(Gravity.CENTER);
    }else
    if(label.alignment == 1) {
      params = new OverlayParams(
        w, h,  (int)(x - w + dx), (int)(y + dy)
      );
      label.label.setGravity(Gravity.RIGHT);
    }else{
      params = new OverlayParams(
        w, h,  (int)(x + dx), (int)(y + dy)
      );
      label.label.setGravity(Gravity.LEFT);
    }
    label.label.setLayoutParams(params);
    label.label.setText(label.text);
    // White when no colour has been set.
    label.label.setTextColor(label.color == null ? 0xffffffff : label.color.toArgb());
    label.label.setTypeface(Typeface.DEFAULT_BOLD);
    label.label.setShadowLayer(4.f, 0, 0, 0xff000000);
  }

  /**
   * A show or hide task is posted only when the flag disagrees with the view. A GONE view counts
   * as not visible, so enabling it posts showTask.
   */
  @Override
  public void setEnabled(boolean e) {

    if(!this.active) {
      this.enabled = e;
    }else{
      this.enabled = e;
      int v = label.getVisibility();
      if((e && v != View.VISIBLE) || (!e && v == View.VISIBLE)) {
        if(enabled) {
          handler.post(showTask);
        }else{
          handler.post(hideTask);
        }
      }
    }
  }

  /**
   * Sums glyph advances from start, mapping characters outside the index table to 'M'. The first
   * newline that leaves a nonzero running total fixes the result; without one, the total up to the
   * end is returned. If letters advance 10 and the newline 0, "ab\ncdef" returns 20.
   */
  public float measureLine(int start) {

    GlyphBatch batch = this.font;
    if(batch == null) {
      try {
        batch = ResourceManager.glyphBatch;
      }catch(Exception e) {}
    }
    int len = text.length();
    float w = 0.0f;
    float maxWidth = 0.0f;
    for(int i = start; i < len; i++) {
      char c = text.charAt(i);
      if(c >= batch.indexByChar.length) { c = 'M'; }
      int index = batch.indexByChar[c];
      w += (float)batch.pageIndices[index];
      if(c == '\n') {
        if(maxWidth == 0.0f) {
          maxWidth = w;
        }
        w = 0.0f;
      }
    }
    return maxWidth == 0.0f
      ? w
      : maxWidth;
  }

  /**
   * Splits the fixed spec "ARIAL-20" on '-'. The token "20" parses and sets textSize to 20.
   * "ARIAL" fails to parse and loads ResourceManager.glyphBatch into font; any other non-numeric
   * token is skipped.
   */
  public void parseFontSpec() {

    String fontSpec = "ARIAL-20";

    String[] tokens = fontSpec.split("-");
    for(int i = 0; i < tokens.length; i++) {
      try {
        textSize = Integer.parseInt(tokens[i]);
      }catch(NumberFormatException e) {
        if(tokens[i].toUpperCase().equals("ARIAL")) {
          GlyphBatch batch = null;
          try {
            batch = ResourceManager.glyphBatch;
          }catch(Exception e2) {}
          font = batch;
        }
        continue;
      }
    }
  }

  /**
   * Null becomes empty. Characters past the index table count as a space. Height starts at one
   * baseline and adds one per newline, so "a\nb" is two baselines tall; width follows the same
   * first-line rule as measureLine.
   */
  public void setText(String text) {

    this.text = text == null ? "" : text;

    GlyphBatch batch = this.font;
    if(batch == null) {
      try {
        batch = ResourceManager.glyphBatch;
      }catch(Exception e) {}
    }

    String s = this.text;
    float lineHeight = batch.baseline;
    int len = s.length();
    float w = 0.0f;
    float maxWidth = 0.0f;
    for(int i = 0; i < len; i++) {
      char c = s.charAt(i);
      int index = batch.indexByChar[c >= batch.indexByChar.length ? ' ' : c];
      w += (float)batch.pageIndices[index];
      if(c == '\n') {
        lineHeight += batch.baseline;
        if(maxWidth == 0.0f) {
          maxWidth = w;
        }
        w = 0.0f;
      }
    }
    this.textWidth = maxWidth == 0.0f
      ? w : maxWidth;
    this.textHeight = lineHeight;

    if(active) {
      handler.post(refreshTask);
    }
  }

  /**
   * The posted task refreshes the view, sets it GONE and adds it to the overlay only while it has
   * no parent, so a second draw does not add it again.
   */
  @Override
  public void draw(Overlay overlay) {

    if(active) {
      Runnable r = new Runnable() {

        @Override
        public void run() {
          refreshText(TextLabel.this);
          label.setVisibility(View.GONE);
          if(label.getParent() == null) {
            overlay.addView(label);
          }
        }
      };
      handler.post(r);
    }
  }

  @Override
  public boolean isGroup() {
    return active;
  }

  @Override
  public void update(Overlay overlay) {
    if(active) {
      Runnable task = new RemoveViewTask(this, overlay);
      handler.post(task);
    }
  }

  @Override
  public void onResume() {

    if(active) {
      handler.post(layoutTask);
    }
  }

  public void setColorProvider(Color color) {
    this.color = color;
    if(label != null) {
      label.setTextColor(color.toArgb());
    }
  }

  /**
   * Negative sizes become positive and zero keeps the current size; an active label posts a
   * refresh either way.
   */
  public void setTextSize(float s) {
    if(s < 0) {
      s = -s;
    }
    if(s != 0.0f) {
      this.textSize = s;
    }
    if(active) {
      handler.post(refreshTask);
    }
  }
}
