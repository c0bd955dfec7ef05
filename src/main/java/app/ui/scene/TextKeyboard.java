/*
 * Builds an on-screen text entry panel of 98 buttons and turns key presses, hardware keys and
 * touches into edits of one line of text. The constructor places every key: a lowercase letter
 * layer, an uppercase layer at the same positions, a digit and symbol layer with shifted partners,
 * a punctuation row and a fixed control row. refreshKeys later decides which layer is enabled from
 * shiftOn and symbolsOn, and moves focus to the matching key in the newly shown layer. Submitting
 * sends the text to textListener.onMessage and disables the panel, a cancel key calls onRefresh
 * instead, and reset2 enables it again. The static block builds one unit quad in direct buffers
 * that all instances share.
 */
package app.ui.scene;

import android.view.KeyEvent;

import app.input.KeyInput;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.assets.BufferUtil;
import app.assets.Scene;
import app.assets.Screen;
import app.input.TouchEvent;
import app.layout.Color;
import app.layout.Quad;
import app.layout.SceneNode2;
import app.layout.TextLabel;
import app.render.ImageTexture;
import app.render.sprite.PanelRenderer;

/**
 * Acts as both the button container and the listener of its own keys. Every key registers this
 * object as its listener, so presses arrive in onApply.
 */
public final class TextKeyboard extends MenuGroup implements NodeBehavior
{
    /**
     * Receives onMessage with the typed text on submit and onRefresh on a hardware cancel. It must
     * be set before either can happen.
     */
    public Scene textListener;
    /**
     * Shown in white in messageLabel before each key press is handled, and again by reset2. This
     * replaces any earlier maximum-length warning.
     */
    public String hintText;
    public SceneNode2 inputArea = new SceneNode2();
    /**
     * White rectangle that extends 2 units beyond inputArea on every side: x is 3 instead of 5,
     * width is 6 less than the panel instead of 10, y is 5 instead of 7, and height is kh + 4
     * instead of kh.
     */
    public Quad cursorArea = new Quad(0, 0);
    /**
     * Replaces the hint, in yellow, when a character or space is refused because the text is full.
     */
    public String maxLengthMessage = "Text already at maximum text size!";
    /**
     * Compared against the int text length. With 10.0 a key is accepted while the length is 0 to 9
     * and refused at 10. Back and setText ignore this limit.
     */
    public float maxLength = 10.0f;
    public TextLabel titleLabel;
    public TextLabel messageLabel;
    public TextLabel textLabel;
    /**
     * Together with symbolsOn, picks the enabled layer in refreshKeys: lowercase when both are
     * off, uppercase with shift only, and the symbol rows or their shifted partners when symbols
     * are on.
     */
    public boolean shiftOn = false;
    public boolean symbolsOn = false;
    /**
     * When true, symbol mode shows only the digit row 26..35 or its shifted partners 46..55. The
     * row 36..45, its partners and the punctuation row 62..66 stay disabled.
     */
    public boolean hideUnusedKeys = true;
    /**
     * Exclusive end indices into items, each row starting where the previous one ends: 0..9,
     * 10..18 and 19..25 are lowercase rows, 26..35 and 36..45 are symbol rows, 46..61 are their
     * shifted partners and 62..66 is punctuation. Layout and refreshKeys pair layers with the
     * literal offsets 20 and 67, not with these fields. Moving a boundary therefore also needs
     * those offsets and the setItemText order changed.
     */
    public int firstRowEnd = 10;
    public int secondRowEnd = 19;
    public int thirdRowEnd = 26;
    public int fourthRowEnd = 36;
    public int fifthRowEnd = 46;
    public int sixthRowEnd = 62;
    public int seventhRowEnd = 67;
    /**
     * First of the five control keys 93..97: Back, Shift, the 123.../ABC... toggle, Space and Go!.
     * refreshKeys never changes their enabled flag.
     */
    public int bottomRowStart = 93;
    /**
     * One quad: four corners at z 0.5 spanning -0.5..0.5, one texture coordinate pair per corner,
     * and two triangles 0-1-3 and 0-3-2 that share a diagonal.
     */
    public static float[] VERTICES;
    public static float[] NORMALS;
    public static float[] TEX_COORDS;
    public static byte[] INDICES;
    public static FloatBuffer vertexBuffer6;
    public static FloatBuffer texCoordBuffer;
    public static FloatBuffer normalBuffer;
    public static ByteBuffer indexBuffer;

    // Unit quad geometry shared by all instances
    static
    {
        float[] vertices = VERTICES = new float[]{-0.5f, -0.5f, 0.5f, 0.5f, -0.5f, 0.5f, -0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f};
        NORMALS = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f, 0.0f, -1.0f, 0.0f};
        TEX_COORDS = new float[]{0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};
        INDICES = new byte[]{0, 1, 3, 0, 3, 2};
        // Each float buffer gets the array length times 4 bytes of direct memory, one float being
        // 4 bytes. It is filled and then rewound to position 0, so a later reader starts at the
        // first value rather than past the end.
        if (vertexBuffer6 == null)
        {
            (vertexBuffer6 = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect(vertices.length * 4))).put(VERTICES);
            ((Buffer) vertexBuffer6).position(0);
            (texCoordBuffer = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect(TEX_COORDS.length * 4))).put(TEX_COORDS);
            ((Buffer) texCoordBuffer).position(0);
            ByteBuffer normalBytes = ByteBuffer.allocateDirect(NORMALS.length * 4);
            (normalBuffer = BufferUtil.asFloatBuffer(normalBytes)).put(NORMALS);
            ((Buffer) normalBuffer).position(0);
            // Indices are single bytes, so this buffer needs exactly INDICES.length bytes, which
            // is 6.
            indexBuffer = ByteBuffer.allocateDirect(INDICES.length);
            normalBytes.order(ByteOrder.nativeOrder());
            indexBuffer.put(INDICES);
            ((Buffer) indexBuffer).position(0);
        }
    }

    /**
     * The three key images are applied to every key. When focusedImage is null, setFocusedImage is
     * skipped for all keys. inputBounds becomes the input box's bounds and listener becomes
     * textListener.
     */
    public TextKeyboard(String title, ImageTexture stateImage, ImageTexture disabledImage, ImageTexture focusedImage, ImageTexture inputBounds, Scene listener)
    {
        // 98 items, one for each setItemText call below, indices 0..97.
        super(98, Screen.screenWidth, Screen.screenHeight);
        // Like the exit dialog: invalidateScenes leaves it hidden until reset2 shows it.
        this.needsUpload = true;
        this.textListener = listener;
        // Key labels double as the typed values. onApply appends any one-character label and
        // treats longer labels as commands, so a typed key must have exactly one character and a
        // control key more than one.
        this.setItemText(0, "q");
        this.setItemText(1, "w");
        this.setItemText(2, "e");
        this.setItemText(3, "r");
        this.setItemText(4, "t");
        this.setItemText(5, "y");
        this.setItemText(6, "u");
        this.setItemText(7, "i");
        this.setItemText(8, "o");
        this.setItemText(9, "p");
        this.setItemText(10, "a");
        this.setItemText(11, "s");
        this.setItemText(12, "d");
        this.setItemText(13, "f");
        this.setItemText(14, "g");
        this.setItemText(15, "h");
        this.setItemText(16, "j");
        this.setItemText(17, "k");
        this.setItemText(18, "l");
        this.setItemText(19, "z");
        this.setItemText(20, "x");
        this.setItemText(21, "c");
        this.setItemText(22, "v");
        this.setItemText(23, "b");
        this.setItemText(24, "n");
        this.setItemText(25, "m");
        this.setItemText(26, "1");
        this.setItemText(27, "2");
        this.setItemText(28, "3");
        this.setItemText(29, "4");
        this.setItemText(30, "5");
        this.setItemText(31, "6");
        this.setItemText(32, "7");
        this.setItemText(33, "8");
        this.setItemText(34, "9");
        this.setItemText(35, "0");
        this.setItemText(36, "-");
        this.setItemText(37, "/");
        this.setItemText(38, ":");
        this.setItemText(39, ";");
        this.setItemText(40, "(");
        this.setItemText(41, ")");
        this.setItemText(42, "$");
        this.setItemText(43, "&");
        this.setItemText(44, "@");
        this.setItemText(45, "\"");
        // 46..61 are the shifted partners of 26..41, each 20 indices later, placed in the same
        // slots by the layout below.
        this.setItemText(46, "[");
        this.setItemText(47, "]");
        this.setItemText(48, "{");
        this.setItemText(49, "}");
        this.setItemText(50, "#");
        this.setItemText(51, "%");
        this.setItemText(52, "^");
        this.setItemText(53, "*");
        this.setItemText(54, "+");
        this.setItemText(55, "=");
        this.setItemText(56, "_");
        this.setItemText(57, "\\");
        this.setItemText(58, "|");
        this.setItemText(59, "~");
        this.setItemText(60, "<");
        this.setItemText(61, ">");
        // 62..66 form the punctuation row, which has no shifted partner.
        this.setItemText(62, ".");
        this.setItemText(63, ",");
        this.setItemText(64, "?");
        this.setItemText(65, "!");
        this.setItemText(66, "'");
        // Uppercase letters start at 67 in the same q..m order as 0..25, so index + 67 is always
        // the partner of a lowercase key.
        this.setItemText(67, "Q");
        this.setItemText(68, "W");
        this.setItemText(69, "E");
        this.setItemText(70, "R");
        this.setItemText(71, "T");
        this.setItemText(72, "Y");
        this.setItemText(73, "U");
        this.setItemText(74, "I");
        this.setItemText(75, "O");
        this.setItemText(76, "P");
        this.setItemText(77, "A");
        this.setItemText(78, "S");
        this.setItemText(79, "D");
        this.setItemText(80, "F");
        this.setItemText(81, "G");
        this.setItemText(82, "H");
        this.setItemText(83, "J");
        this.setItemText(84, "K");
        this.setItemText(85, "L");
        this.setItemText(86, "Z");
        this.setItemText(87, "X");
        this.setItemText(88, "C");
        this.setItemText(89, "V");
        this.setItemText(90, "B");
        this.setItemText(91, "N");
        this.setItemText(92, "M");
        this.setItemText(93, "Back");
        this.setItemText(94, "Shift");
        this.setItemText(95, "123...");
        this.setItemText(96, "Space");
        this.setItemText(97, "Go!");
        this.items[97].color = Color.LIGHT_GREEN;
        this.titleLabel = new TextLabel(title, 15.0f, 15.0f);
        this.messageLabel = new TextLabel("", 15.0f, 15.0f);
        this.textLabel = new TextLabel("", 15.0f, 15.0f);
        this.bounds = PanelRenderer.instance;
        this.enabled = false;
        // This value is also used below as every key's text alignment, so changing it changes key
        // text alignment too.
        this.defaultFocus = 2;
        this.titleLabel.alignment = 2;
        this.titleLabel.posX = Screen.screenWidth * 0.5f;
        this.titleLabel.posY = Screen.screenHeight * 0.05f;
        float ts1 = this.sizeXScale * 0.05f;
        float ts2 = this.sizeYScale * 0.05f;
        // Title text size is 5% of the smaller of the two panel dimensions. At 800 × 480 that is
        // min(40, 24) = 24.
        float ts3 = (this.sizeXScale < this.sizeYScale) ? ts1 : ts2;
        this.titleLabel.setTextSize(ts3);
        this.messageLabel.posX = 5.0f;
        this.messageLabel.posY = 10.0f + ts3;
        this.messageLabel.setTextSize(ts3 * 0.8f);
        // Keys use the bottom 70% of the panel height, split into six row heights, of which rows
        // 1..4 hold keys. Example at height 480: fullRowSize 336, kh 56, base 144, key rows at y
        // 200, 256, 312 and 368, with the last ending at 424.
        float fullRowSize = this.sizeYScale * 0.7f;
        this.posY = 0.0f;
        float kh = fullRowSize / 6.0f;
        // Each key is a tenth of the panel width, and its text size ks is half of that. At width
        // 800, kw is 80 and ks is 40.
        float kw = this.sizeXScale / 10.0f;
        float ks = kw * 0.5f;
        this.inputArea.bounds = inputBounds;
        this.inputArea.posX = 5.0f;
        // Places the input box just below the message line, at 7 + 2 × ts3.
        this.inputArea.posY = 7.0f + ts3 * 2.0f;
        this.inputArea.sizeXScale = this.sizeXScale - 10.0f;
        this.inputArea.sizeYScale = kh;
        this.cursorArea.posX = 3.0f;
        this.cursorArea.posY = 5.0f + ts3 * 2.0f;
        this.cursorArea.sizeXScale = this.sizeXScale - 6.0f;
        this.cursorArea.sizeYScale = kh + 4.0f;
        this.cursorArea.color = Color.WHITE;
        this.textLabel.alignment = 0;
        this.textLabel.posX = 30.0f;
        // Vertically centres text of size ks in the kh-high box. With kh 56 and ks 40 it sits 8
        // below the box top.
        this.textLabel.posY = (kh - ks) * 0.5f + this.inputArea.posY;
        this.textLabel.setTextSize(ks);
        int i = 0;
        // The loop first disables every key, then on reaching the end of items lays them all out
        // and returns. Every key placed below gets the same images, size kw × kh, text size ks,
        // listener and ready = false. Only its position and enabled flag differ.
        while (true)
        {
            if (i >= this.items.length)
            {
                int first2ndW = this.firstRowEnd;
                // Gap between neighbouring keys: the width left after ten keys and a 5-unit margin
                // on each side, spread over nine gaps. Because kw is exactly a tenth of the width,
                // this is -10/9, about -1.11, so adjacent keys overlap slightly.
                float extraWSpaceFirst2ndRow = (this.sizeXScale - kw * first2ndW - 10.0f) / (first2ndW - 1);
                int extraWSpacePrev = (fourthRowEnd - thirdRowEnd);
                // Centres a row of n keys at half of what remains after n widths and n - 1 gaps.
                // For the 10-key digit row at width 800: (800 - 800 + 10) / 2 = 5, the same left
                // margin as the q..p row.
                float startX = (sizeXScale - kw * extraWSpacePrev - (extraWSpacePrev - 1) * extraWSpaceFirst2ndRow) * 0.5f;
                int k = 0;
                int l = thirdRowEnd;
                // Digits 26..35 and their shifted partners 46..55 share the first key row's slots.
                // All start disabled because letters are the initial layer.
                while (l < fourthRowEnd)
                {
                    this.items[l].setStateImages(stateImage);
                    this.items[l].setDisabledImage(disabledImage);
                    if (focusedImage != null) this.items[l].setFocusedImage(focusedImage);
                    this.items[l].ready = false;
                    this.items[l].posX = startX + k * kw + k * extraWSpaceFirst2ndRow;
                    this.items[l].posY = this.sizeYScale - fullRowSize + kh + 0.0f;
                    this.items[l].sizeXScale = kw;
                    this.items[l].sizeYScale = kh;
                    this.items[l].text.setTextSize(ks);
                    this.items[l].text.alignment = defaultFocus;
                    this.items[l].enabled = false;
                    this.items[l].addListener(this);
                    this.items[l + 20].setStateImages(stateImage);
                    this.items[l + 20].setDisabledImage(disabledImage);
                    if (focusedImage != null) this.items[l + 20].setFocusedImage(focusedImage);
                    this.items[l + 20].ready = false;
                    this.items[l + 20].posX = startX + k * kw + k * extraWSpaceFirst2ndRow;
                    this.items[l + 20].posY = this.sizeYScale - fullRowSize + kh + 0.0f;
                    this.items[l + 20].sizeXScale = kw;
                    this.items[l + 20].sizeYScale = kh;
                    this.items[l + 20].text.setTextSize(ks);
                    this.items[l + 20].text.alignment = defaultFocus;
                    this.items[l + 20].enabled = false;
                    this.items[l + 20].addListener(this);
                    ++k;
                    ++l;
                }
                int extraWSpaceSecond = (fifthRowEnd - fourthRowEnd);
                startX = (sizeXScale - kw * extraWSpaceSecond - (extraWSpaceSecond - 1) * extraWSpaceFirst2ndRow) * 0.5f;
                k = 0;
                // Second symbol row 36..45. Only partners below sixthRowEnd (56..61) exist, so the
                // last four slots of this row have no shifted key.
                for (l = this.fourthRowEnd; l < this.fifthRowEnd; ++k,++l)
                {
                    this.items[l].setStateImages(stateImage);
                    this.items[l].setDisabledImage(disabledImage);
                    if (focusedImage != null) this.items[l].setFocusedImage(focusedImage);
                    this.items[l].ready = false;
                    this.items[l].posX = startX + k * kw + k * extraWSpaceFirst2ndRow;
                    this.items[l].posY = this.sizeYScale - fullRowSize + kh + kh;
                    this.items[l].sizeXScale = kw;
                    this.items[l].sizeYScale = kh;
                    this.items[l].text.setTextSize(ks);
                    this.items[l].text.alignment = defaultFocus;
                    this.items[l].enabled = false;
                    this.items[l].addListener(this);
                    if (l + 20 < this.sixthRowEnd)
                    {
                        this.items[l + 20].setStateImages(stateImage);
                        this.items[l + 20].setDisabledImage(disabledImage);
                        if (focusedImage != null) this.items[l + 20].setFocusedImage(focusedImage);
                        this.items[l + 20].ready = false;
                        this.items[l + 20].posX = startX + k * kw + k * extraWSpaceFirst2ndRow;
                        this.items[l + 20].posY = this.sizeYScale - fullRowSize + kh + kh;
                        this.items[l + 20].sizeXScale = kw;
                        this.items[l + 20].sizeYScale = kh;
                        this.items[l + 20].text.setTextSize(ks);
                        this.items[l + 20].text.alignment = defaultFocus;
                        this.items[l + 20].enabled = false;
                        this.items[l + 20].addListener(this);
                    }
                }
                int extraWSpaceThird = (seventhRowEnd - sixthRowEnd);
                startX = (sizeXScale - kw * extraWSpaceThird - (extraWSpaceThird - 1) * extraWSpaceFirst2ndRow) * 0.5f;
                k = 0;
                // Punctuation row 62..66: five keys centred on the third key row.
                for (l = this.sixthRowEnd; l < this.seventhRowEnd; ++k,++l)
                {
                    this.items[l].setStateImages(stateImage);
                    this.items[l].setDisabledImage(disabledImage);
                    if (focusedImage != null) this.items[l].setFocusedImage(focusedImage);
                    this.items[l].ready = false;
                    this.items[l].posX = startX + k * kw + k * extraWSpaceFirst2ndRow;
                    this.items[l].posY = this.sizeYScale - fullRowSize + kh + kh + kh;
                    this.items[l].sizeXScale = kw;
                    this.items[l].sizeYScale = kh;
                    this.items[l].text.setTextSize(ks);
                    this.items[l].text.alignment = defaultFocus;
                    this.items[l].enabled = false;
                    this.items[l].addListener(this);
                }
                // The q..p row is left-aligned at x 5 rather than centred. Lowercase keys are
                // enabled and their uppercase partners at +67 are disabled.
                for (l = 0; l < this.firstRowEnd; ++l)
                {
                    this.items[l].setStateImages(stateImage);
                    this.items[l].setDisabledImage(disabledImage);
                    if (focusedImage != null) this.items[l].setFocusedImage(focusedImage);
                    this.items[l].ready = false;
                    this.items[l].posX = 5.0f + l * kw + l * extraWSpaceFirst2ndRow;
                    this.items[l].posY = this.sizeYScale - fullRowSize + kh + 0.0f;
                    this.items[l].sizeXScale = kw;
                    this.items[l].sizeYScale = kh;
                    this.items[l].text.setTextSize(ks);
                    this.items[l].text.alignment = defaultFocus;
                    this.items[l].enabled = true;
                    this.items[l].addListener(this);
                    this.items[l + 67].setStateImages(stateImage);
                    this.items[l + 67].setDisabledImage(disabledImage);
                    if (focusedImage != null) this.items[l + 67].setFocusedImage(focusedImage);
                    this.items[l + 67].ready = false;
                    this.items[l + 67].posX = 5.0f + l * kw + l * extraWSpaceFirst2ndRow;
                    this.items[l + 67].posY = this.sizeYScale - fullRowSize + kh + 0.0f;
                    this.items[l + 67].sizeXScale = kw;
                    this.items[l + 67].sizeYScale = kh;
                    this.items[l + 67].text.setTextSize(ks);
                    this.items[l + 67].text.alignment = defaultFocus;
                    this.items[l + 67].enabled = false;
                    this.items[l + 67].addListener(this);
                }
                extraWSpaceSecond = (secondRowEnd - firstRowEnd);
                // Row a..l has nine keys. At width 800, startX = (800 - 720 + 8.89) / 2 ≈ 44.4.
                startX = (sizeXScale - kw * extraWSpaceSecond - (extraWSpaceSecond - 1) * extraWSpaceFirst2ndRow) * 0.5f;
                k = 0;
                for (l = this.firstRowEnd; l < this.secondRowEnd; ++k,++l)
                {
                    this.items[l].setStateImages(stateImage);
                    this.items[l].setDisabledImage(disabledImage);
                    if (focusedImage != null) this.items[l].setFocusedImage(focusedImage);
                    this.items[l].ready = false;
                    this.items[l].posX = startX + k * kw + k * extraWSpaceFirst2ndRow;
                    this.items[l].posY = this.sizeYScale - fullRowSize + kh + kh;
                    this.items[l].sizeXScale = kw;
                    this.items[l].sizeYScale = kh;
                    this.items[l].text.setTextSize(ks);
                    this.items[l].text.alignment = defaultFocus;
                    this.items[l].enabled = true;
                    this.items[l].addListener(this);
                    this.items[l + 67].setStateImages(stateImage);
                    this.items[l + 67].setDisabledImage(disabledImage);
                    if (focusedImage != null) this.items[l + 67].setFocusedImage(focusedImage);
                    this.items[l + 67].ready = false;
                    this.items[l + 67].posX = startX + k * kw + k * extraWSpaceFirst2ndRow;
                    this.items[l + 67].posY = this.sizeYScale - fullRowSize + kh + kh;
                    this.items[l + 67].sizeXScale = kw;
                    this.items[l + 67].sizeYScale = kh;
                    this.items[l + 67].text.setTextSize(ks);
                    this.items[l + 67].text.alignment = defaultFocus;
                    this.items[l + 67].enabled = false;
                    this.items[l + 67].addListener(this);
                }
                extraWSpaceThird = (thirdRowEnd - secondRowEnd);
                // Row z..m has seven keys, so startX = (800 - 560 + 6.67) / 2 ≈ 123.3. After the
                // loop k is 7, which Back's position uses.
                startX = (sizeXScale - kw * extraWSpaceThird - (extraWSpaceThird - 1) * extraWSpaceFirst2ndRow) * 0.5f;
                k = 0;
                for (l = this.secondRowEnd; l < this.thirdRowEnd; ++k,++l)
                {
                    this.items[l].setStateImages(stateImage);
                    this.items[l].setDisabledImage(disabledImage);
                    if (focusedImage != null) this.items[l].setFocusedImage(focusedImage);
                    this.items[l].ready = false;
                    this.items[l].posX = startX + k * kw + k * extraWSpaceFirst2ndRow;
                    this.items[l].posY = this.sizeYScale - fullRowSize + kh + kh + kh;
                    this.items[l].sizeXScale = kw;
                    this.items[l].sizeYScale = kh;
                    this.items[l].text.setTextSize(ks);
                    this.items[l].text.alignment = defaultFocus;
                    this.items[l].enabled = true;
                    this.items[l].addListener(this);
                    this.items[l + 67].setStateImages(stateImage);
                    this.items[l + 67].setDisabledImage(disabledImage);
                    if (focusedImage != null) this.items[l + 67].setFocusedImage(focusedImage);
                    this.items[l + 67].ready = false;
                    this.items[l + 67].posX = startX + k * kw + k * extraWSpaceFirst2ndRow;
                    this.items[l + 67].posY = this.sizeYScale - fullRowSize + kh + kh + kh;
                    this.items[l + 67].sizeXScale = kw;
                    this.items[l + 67].sizeYScale = kh;
                    this.items[l + 67].text.setTextSize(ks);
                    this.items[l + 67].text.alignment = defaultFocus;
                    this.items[l + 67].enabled = false;
                    this.items[l + 67].addListener(this);
                }
                this.items[this.bottomRowStart].setStateImages(stateImage);
                this.items[this.bottomRowStart].setDisabledImage(disabledImage);
                if (focusedImage != null) this.items[this.bottomRowStart].setFocusedImage(focusedImage);
                this.items[this.bottomRowStart].ready = false;
                // Back follows m in the same row, using startX and k left over from the z..m loop.
                // At width 800 it starts near 675.6, and its width startX - gap ≈ 124.4 carries it
                // to 800, the right edge.
                this.items[this.bottomRowStart].posX = startX + k * kw + k * extraWSpaceFirst2ndRow;
                this.items[this.bottomRowStart].posY = this.sizeYScale - fullRowSize + kh + kh + kh;
                this.items[this.bottomRowStart].sizeXScale = startX - extraWSpaceFirst2ndRow;
                this.items[this.bottomRowStart].sizeYScale = kh;
                this.items[this.bottomRowStart].text.setTextSize(ks);
                this.items[this.bottomRowStart].text.alignment = defaultFocus;
                this.items[this.bottomRowStart].enabled = true;
                this.items[this.bottomRowStart].addListener(this);
                this.items[this.bottomRowStart + 1].setStateImages(stateImage);
                this.items[this.bottomRowStart + 1].setDisabledImage(disabledImage);
                if (focusedImage != null) this.items[this.bottomRowStart + 1].setFocusedImage(focusedImage);
                this.items[this.bottomRowStart + 1].ready = false;
                // Shift takes the left side of the same row at x 5, with the same width as Back.
                this.items[this.bottomRowStart + 1].posX = 5.0f + 0 * kw + 0 * extraWSpaceFirst2ndRow;
                this.items[this.bottomRowStart + 1].posY = this.sizeYScale - fullRowSize + kh + kh + kh;
                this.items[this.bottomRowStart + 1].sizeXScale = startX - extraWSpaceFirst2ndRow;
                this.items[this.bottomRowStart + 1].sizeYScale = kh;
                this.items[this.bottomRowStart + 1].text.setTextSize(ks);
                this.items[this.bottomRowStart + 1].text.alignment = defaultFocus;
                this.items[this.bottomRowStart + 1].enabled = true;
                this.items[this.bottomRowStart + 1].addListener(this);
                // Width of one bottom-row unit: the width after two gaps and the margins, divided
                // by four. The toggle key gets one unit, Space two and Go! one. At width 800 this
                // is (800 + 2.22 - 10) / 4 ≈ 198.1.
                float subBtnW = (sizeXScale - 2 * extraWSpaceFirst2ndRow - 10) / 4.0f;
                this.items[this.bottomRowStart + 2].setStateImages(stateImage);
                this.items[this.bottomRowStart + 2].setDisabledImage(disabledImage);
                if (focusedImage != null) this.items[this.bottomRowStart + 2].setFocusedImage(focusedImage);
                this.items[this.bottomRowStart + 2].ready = false;
                this.items[this.bottomRowStart + 2].posX = 5.0f + 0 * subBtnW + 0 * extraWSpaceFirst2ndRow;
                this.items[this.bottomRowStart + 2].posY = this.sizeYScale - fullRowSize + kh + kh + kh + kh;
                this.items[this.bottomRowStart + 2].sizeXScale = subBtnW;
                this.items[this.bottomRowStart + 2].sizeYScale = kh;
                this.items[this.bottomRowStart + 2].text.setTextSize(ks);
                this.items[this.bottomRowStart + 2].text.alignment = defaultFocus;
                this.items[this.bottomRowStart + 2].enabled = true;
                this.items[this.bottomRowStart + 2].addListener(this);
                this.items[this.bottomRowStart + 3].setStateImages(stateImage);
                this.items[this.bottomRowStart + 3].setDisabledImage(disabledImage);
                if (focusedImage != null) this.items[this.bottomRowStart + 3].setFocusedImage(focusedImage);
                this.items[this.bottomRowStart + 3].ready = false;
                this.items[this.bottomRowStart + 3].posX = 5.0f + 1 * subBtnW + 1 * extraWSpaceFirst2ndRow;
                this.items[this.bottomRowStart + 3].posY = this.sizeYScale - fullRowSize + kh + kh + kh + kh;
                this.items[this.bottomRowStart + 3].sizeXScale = subBtnW + subBtnW;
                this.items[this.bottomRowStart + 3].sizeYScale = kh;
                this.items[this.bottomRowStart + 3].text.setTextSize(ks);
                this.items[this.bottomRowStart + 3].text.alignment = defaultFocus;
                this.items[this.bottomRowStart + 3].enabled = true;
                this.items[this.bottomRowStart + 3].addListener(this);
                this.items[this.bottomRowStart + 4].setStateImages(stateImage);
                this.items[this.bottomRowStart + 4].setDisabledImage(disabledImage);
                if (focusedImage != null) this.items[this.bottomRowStart + 4].setFocusedImage(focusedImage);
                this.items[this.bottomRowStart + 4].ready = false;
                // Go! starts after the toggle key's one unit and Space's two, plus two gaps.
                this.items[this.bottomRowStart + 4].posX = 5.0f + 3 * subBtnW + 2 * extraWSpaceFirst2ndRow;
                this.items[this.bottomRowStart + 4].posY = this.sizeYScale - fullRowSize + kh + kh + kh + kh;
                this.items[this.bottomRowStart + 4].sizeXScale = subBtnW;
                this.items[this.bottomRowStart + 4].sizeYScale = kh;
                this.items[this.bottomRowStart + 4].text.setTextSize(ks);
                this.items[this.bottomRowStart + 4].text.alignment = defaultFocus;
                this.items[this.bottomRowStart + 4].enabled = true;
                this.items[this.bottomRowStart + 4].addListener(this);
                this.color = Color.BLACK;
                this.scaleX = 0.6f;
                this.nestedNavigation = true;
                return;
            }
            else
            {
                this.items[i].enabled = false;
                ++i;
            }
        }
    }

    @Override
    public void onBegin()
    {

    }

    @Override
    public void onStep()
    {

    }

    @Override
    public void onDetach(UiNode b)
    {

    }

    /**
     * Handles a press of any key registered in the constructor. b must be a TextButton because it
     * is cast directly.
     */
    @Override
    public void onApply(UiNode b)
    {
        TextButton fb = (TextButton) b;
        String t = fb.text.text;
        // Every press first restores the hint, so a maximum-length warning lasts only until the
        // next key.
        this.messageLabel.setText(this.hintText);
        this.messageLabel.color = Color.WHITE;
        // Labels longer than one character are commands matched by exact text, and an unmatched
        // long label does nothing. One-character labels are appended as typed, subject to
        // maxLength.
        if (t.length() > 1)
        {
            if ("Shift".equals(t))
            {
                this.shiftOn = !this.shiftOn;
                this.refreshKeys();
            }
            // The same key shows either 123... or ABC...; its label flips to the other one. Shift
            // is cleared so symbol mode opens on the base layer.
            if ("123...".equals(t) || "ABC...".equals(t))
            {
                this.symbolsOn = !this.symbolsOn;
                if (t.startsWith("123")) fb.setText("ABC...");
                else fb.setText("123...");
                this.shiftOn = false;
                this.refreshKeys();
            }
            if ("Back".equals(t))
            {
                String s = this.textLabel.text;
                // Back on empty text leaves it unchanged.
                if (s.length() >= 1) this.textLabel.setText(s.substring(0, s.length() - 1));
            }
            if ("Space".equals(t))
            {
                if (this.textLabel.text.length() < this.maxLength) this.textLabel.setText(this.textLabel.text + " ");
                else
                {
                    this.messageLabel.setText(maxLengthMessage);
                    this.messageLabel.color = Color.YELLOW;
                }
            }
            // Disables the panel before calling the listener, so further input is ignored until
            // reset2 runs.
            if ("Go!".equals(t))
            {
                this.enabled = false;
                this.textListener.onMessage(this.textLabel.text);
            }
        }
        else if (this.textLabel.text.length() < this.maxLength) this.textLabel.setText(this.textLabel.text + t);
        else
        {
            this.messageLabel.setText(maxLengthMessage);
            this.messageLabel.color = Color.YELLOW;
        }
    }

    /**
     * Codes 59 and 60 toggle shift on release, like the on-screen Shift key. The toggle and
     * refreshKeys run even while the panel is disabled. The return value is whether the panel is
     * enabled.
     */
    @Override
    public boolean onKeyUp(KeyInput ev)
    {
        super.onKeyUp(ev);
        int iKey = ev.getKeyCode();
        if (iKey == 59 || iKey == 60)
        {
            this.shiftOn = !this.shiftOn;
            this.refreshKeys();
        }
        return this.enabled;
    }

    /**
     * Handles hardware keys only while enabled, yet returns true on every path, including when
     * disabled.
     */
    @Override
    public boolean onKeyDown(KeyInput ev)
    {
        int iKey = ev.getKeyCode();
        super.onKeyDown(ev);
        if (!this.enabled) return true;
        // Codes 23, 66 and 108 submit just like Go!. Codes 4 and 109 disable the panel and call
        // onRefresh without sending any text.
        if (iKey == 23 || iKey == 66 || iKey == 108)
        {
            this.enabled = false;
            this.textListener.onMessage(this.textLabel.text);
        } else if (iKey == 4 || iKey == 109)
        {
            this.enabled = false;
            this.textListener.onRefresh();
        } else
        {
            // The checks for 110, 67/97 and 100 are plain ifs, so after any of them flow still
            // reaches the character branch below. That branch appends the key's Unicode character
            // if the key has one.
            if (iKey == 110)
            {
                this.symbolsOn = !this.symbolsOn;
                String t;
                if (this.symbolsOn) t = "ABC...";
                else t = "123...";
                // Item 95 is the toggle key; its label flips here to match the mode, as onApply
                // does for touches.
                this.items[95].setText(t);
                this.shiftOn = false;
                this.refreshKeys();
            }
            if (iKey == 67 || iKey == 97)
            {
                String t = this.textLabel.text;
                if (t.length() >= 1) this.textLabel.setText(t.substring(0, t.length() - 1));
            }
            if (iKey == 100)
            {
                this.shiftOn = !this.shiftOn;
                this.refreshKeys();
            }
            // Space is appended only when there is room. When the text is full, flow drops to the
            // warning at the end.
            if (iKey == 62)
            {
                if (this.textLabel.text.length() < this.maxLength)
                {
                    this.textLabel.setText(this.textLabel.text + " ");
                    return true;
                }
            }
            else
            {
                // The character comes from the Android KeyEvent itself, not from shiftOn or
                // symbolsOn, so the on-screen layer does not affect hardware typing. A missing
                // event or a value of 0 or less is consumed without change.
                char uChar;
                KeyEvent kev = (KeyEvent) ev.keyEvent;
                int iChar;
                if (kev != null) iChar = kev.getUnicodeChar();
                else iChar = 0;
                if (iChar <= 0) return true;
                kev = (KeyEvent) ev.keyEvent;
                if (kev != null) uChar = (char) kev.getUnicodeChar();
                else uChar = 0;
                String t = Character.valueOf(uChar).toString();
                if (this.textLabel.text.length() < this.maxLength)
                {
                    this.textLabel.setText(this.textLabel.text + t);
                    return true;
                }
            }
            // Reached only when a space or a character was refused because of length.
            this.messageLabel.setText(maxLengthMessage);
            this.messageLabel.color = Color.YELLOW;
        }
        return true;
    }

    /**
     * While disabled, touches are reported as unhandled. Otherwise the touched key, if any, gets
     * focus and the event, and the touch is consumed even when it hits no key.
     */
    @Override
    public boolean onMotionDown(TouchEvent ev)
    {
        if (!this.enabled) return false;
        UiNode touchChild = this.findTouchedChild(ev);
        if (touchChild != null)
        {
            this.setFocusedChild(touchChild);
            touchChild.onMotionDown(ev);
        }
        return true;
    }

    /**
     * Same routing as onMotionDown, so dragging moves focus from key to key.
     */
    @Override
    public boolean onMotionMove(TouchEvent ev)
    {
        if (!this.enabled) return false;
        UiNode touchChild = this.findTouchedChild(ev);
        if (touchChild != null)
        {
            this.setFocusedChild(touchChild);
            touchChild.onMotionMove(ev);
        }
        return true;
    }

    /**
     * Same routing as onMotionDown.
     */
    @Override
    public boolean onScroll(TouchEvent ev)
    {
        if (!this.enabled) return false;
        UiNode touchChild = this.findTouchedChild(ev);
        if (touchChild != null)
        {
            this.setFocusedChild(touchChild);
            touchChild.onScroll(ev);
        }
        return true;
    }

    /**
     * Lifting outside every key clears focus, so no key keeps focus after such a release.
     */
    @Override
    public boolean onMotionUp(TouchEvent ev)
    {
        if (!this.enabled) return false;
        UiNode touchChild = this.findTouchedChild(ev);
        if (touchChild != null)
        {
            this.setFocusedChild(touchChild);
            touchChild.onMotionUp(ev);
        }
        else this.clearFocus();
        return true;
    }

    /**
     * Reports the panel as active exactly while it accepts input.
     */
    @Override
    public boolean isActiveState()
    {
        return (this.enabled);
    }

    /**
     * Enables one layer, disables the others and carries focus to the key at the same position in
     * the new layer. The control keys 93..97 are never changed here.
     */
    public void refreshKeys()
    {
        if (this.symbolsOn)
        {
            int i0 = 0;
            // ifoc is read once, so every comparison below uses the focus at entry even if
            // setFocusedChild changes focusIndex.
            int ifoc = this.focusIndex;
            for (i0 = 0; i0 < this.thirdRowEnd; ++i0)
            {
                this.items[i0 + 67].enabled = false;
                this.items[i0].enabled = false;
            }
            // Example with shiftOn and hideUnusedKeys true and focus on 28 ('3'): 46..55 are
            // enabled and focus moves to 48 ('{'). The next loop then disables 26..45.
            for (i0 = this.thirdRowEnd; i0 < this.fifthRowEnd; ++i0)
            {
                if (!this.hideUnusedKeys || i0 < this.fourthRowEnd)
                {
                    if (this.shiftOn)
                    {
                        if (i0 + 20 < this.sixthRowEnd) this.items[i0 + 20].enabled = true;
                        if (ifoc == i0 && i0 + 20 < this.sixthRowEnd) this.setFocusedChild(this.items[ifoc + 20]);
                    }
                    else
                    {
                        this.items[i0].enabled = true;
                        if (ifoc == i0 + 20 && i0 + 20 < this.sixthRowEnd) this.setFocusedChild(this.items[ifoc - 20]);
                    }
                }
            }
            // Disables the layer not chosen above. Partners at 62 and beyond do not exist, hence
            // the bound check.
            for (i0 = this.thirdRowEnd; i0 < this.fifthRowEnd; ++i0)
            {
                if (this.shiftOn) this.items[i0].enabled = false;
                else if (i0 + 20 < this.sixthRowEnd) this.items[i0 + 20].enabled = false;
            }
            // With hideUnusedKeys set, the punctuation row keeps its current flags, which are
            // disabled after the constructor or after the letter branch.
            if (this.hideUnusedKeys) return;
            for (i0 = this.sixthRowEnd; i0 < this.seventhRowEnd; ++i0)
            {
                this.items[i0].enabled = true;
            }
        }
        else
        {
            // Letter mode: first all symbol and punctuation keys 26..66 are disabled, then the
            // lowercase or uppercase layer is enabled. With shiftOn and focus on 4 ('t'), focus
            // moves to 71 ('T').
            int ifoc = this.focusIndex;
            int i0 = 0;
            for (i0 = this.thirdRowEnd; i0 < this.fifthRowEnd; ++i0)
            {
                if (i0 + 20 < this.sixthRowEnd) this.items[i0 + 20].enabled = false;
                this.items[i0].enabled = false;
            }
            for (i0 = this.sixthRowEnd; i0 < this.seventhRowEnd; ++i0)
            {
                this.items[i0].enabled = false;
            }
            for (i0 = 0; i0 < this.thirdRowEnd; ++i0)
            {
                if (this.shiftOn)
                {
                    this.items[i0 + 67].enabled = true;
                    if (ifoc == i0) this.setFocusedChild(this.items[ifoc + 67]);
                }
                else
                {
                    this.items[i0].enabled = true;
                    if (ifoc == i0 + 67) this.setFocusedChild(this.items[ifoc - 67]);
                }
            }
            // Disables whichever letter layer was not enabled above.
            for (i0 = 0; i0 < this.thirdRowEnd; ++i0)
            {
                if (this.shiftOn) this.items[i0].enabled = false;
                else this.items[i0 + 67].enabled = false;
            }
        }
    }

    /**
     * Replaces the typed text directly, without the maxLength check that key input applies.
     */
    public void setText(String i)
    {
        this.textLabel.setText(i);
    }

    /**
     * Shows the panel for a new entry: restores the hint, clears focus and enables input. Typed
     * text, shiftOn and symbolsOn keep their previous values.
     */
    public void reset2()
    {
        this.messageLabel.setText(this.hintText);
        this.messageLabel.color = Color.WHITE;
        this.clearFocus();
        this.enabled = true;
    }

}
