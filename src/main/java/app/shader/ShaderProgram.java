package app.shader;

/**
 * One GLSL program: its sources, feature flags, GL object ids, attribute and uniform locations,
 * and its parameter lists (1 = float parameters, 2 = vector parameters, 3 = extra vectors).
 * ShaderRegistry.compilePrograms calls buildSources, then compiles, links and fills the
 * locations. A bare instance draws textured geometry with the sources below.
 */
public class ShaderProgram {
    public String name;
    public String className;
    /** -1 until compilePrograms has created the GL program. */
    public int programId = -1;
    public int vertexShader;
    public int fragmentShader;
    public String vertexSource;
    public String fragmentSource;

    // Feature flags: each one makes compilePrograms look up the matching attribute or uniforms.
    public boolean useTexCoords = true;
    public boolean useNormals, useTangents, useBinormals, useScreenSize, useLightDirection,
            useLightPosition, useEyeDirection, useEyePosition, useAbsolutePosition, useAddCoords,
            useColor, useDepthTexture, useFocus, useDepthRange, useAddTexture, useShadow,
            useBumpTexture, useMultTexture, useEnvironmentTexture, useTimer, useNormalMatrix,
            useModelView, useModelTransform;
    /** Set by the presets but read by nothing. */
    public boolean screenPass, useSpecular;

    public int positionLoc, texCoordLoc, normalLoc, tangentLoc, binormalLoc;
    public int transformLoc, heightLoc, widthLoc, textureLoc, lightLoc, lightPosLoc, eyeDirLoc,
            eyePosLoc, absPosLoc, addCoordsLoc, colorLoc, textureDpLoc, nearLoc, farLoc, focusLoc,
            lenLoc, perspectiveLoc, textureAddLoc, textureShadowLoc, shadowInfoLoc, textureBumpLoc,
            textureMultLoc, environmentLoc, timer1Loc, itvTransformLoc, modelViewLoc,
            simpleTransformLoc;
    /** Counts up once per body drawn with this program (fTimer1). */
    public float timeValue;

    public String[] uniformNames1 = new String[0], uniformNames2 = new String[0],
            uniformNames3 = new String[0], uniformNames4 = new String[0],
            uniformNames5 = new String[0], uniformNames6 = new String[0],
            uniformNames7 = new String[0];
    public int[] uniformLocations1 = new int[0], uniformLocations2 = new int[0],
            uniformLocations3 = new int[0], uniformLocations4 = new int[0],
            uniformLocations5 = new int[0], uniformLocations6 = new int[0],
            uniformLocations7 = new int[0];
    /** Default values of the float parameters (names in uniformNames1). */
    public float[] uniformValues1 = new float[0];
    /** Default values of the vector parameters (names in uniformNames2). */
    public float[][] uniformValues2 = new float[0][];
    /** Values of the extra vectors (names in uniformNames3). */
    public float[][] uniformValues3 = new float[0][];

    public ShaderProgram(String name) {
        this.name = name;
    }

    public final void addFloatUniforms(String[] names, float[] values) {
        uniformNames1 = names;
        uniformValues1 = values;
        uniformLocations1 = new int[names.length];
    }

    public final void addVectorUniforms(String[] names, float[][] values) {
        uniformNames2 = names;
        uniformValues2 = values;
        uniformLocations2 = new int[names.length];
    }

    /**
     * Sets vertexSource and fragmentSource. Subclasses pick theirs from fields set in their
     * constructors, which is why this runs at compile time and not from this constructor.
     */
    public void buildSources() {
        vertexSource = "uniform highp mat4 mTransform;\n"
                + "attribute highp vec4 vPosition;\n"
                + "attribute mediump vec2 vTexCoord;\n"
                + "varying mediump vec2 varTexCoord;\n"
                + "void main() {\n"
                + "   gl_Position = mTransform * vPosition;\n"
                + "   varTexCoord = vTexCoord;\n"
                + "}\n";
        fragmentSource = "precision mediump float;\n"
                + "uniform sampler2D sTexture;\n"
                + "varying mediump vec2 varTexCoord;\n"
                + "void main() {\n"
                + "   gl_FragColor = texture2D(sTexture, varTexCoord);\n"
                + "}\n";
    }
}
